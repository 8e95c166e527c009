// Stand-in for com.simple.context.BaseModel of the outside "com.simple" library (not served by any registry).
package com.simple.context;

/**
 * Marker for the views a {@link WeakContextHolder} presenter drives.
 */
public interface BaseModel {
}
