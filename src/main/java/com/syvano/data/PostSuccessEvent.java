package com.syvano.data;

/**
 * Posted on the bus when the user taps the "post succeeded" notification.
 */
public class PostSuccessEvent {
}
