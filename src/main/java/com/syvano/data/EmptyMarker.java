package com.syvano.data;

/**
 * Posted when a post has been submitted; it closes the category chooser.
 */
public class EmptyMarker {
}
