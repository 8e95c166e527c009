// Stand-in for ImmersionBar (com.gyf.barlibrary.BarHide, gyf-dev/ImmersionBar), not served by a registry.
package com.gyf.barlibrary;

/**
 * Which system bars ImmersionBar hides.
 */
public enum BarHide {
    FLAG_HIDE_STATUS_BAR,
    FLAG_HIDE_NAVIGATION_BAR,
    FLAG_HIDE_BAR,
    FLAG_SHOW_BAR
}
