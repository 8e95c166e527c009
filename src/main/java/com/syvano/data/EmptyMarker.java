package com.syvano.data;

/**
 * Marker type with no members.
 */
public class EmptyMarker {
}
