package com.milavia.video.events;

/**
 * Posted on the bus after an SMS login succeeds, so a screen can retry the action that needed it.
 */
public class LoginEvent {
}
