package com.belvalin.library.video;

import com.belvalin.library.video.callback.PlaybackCallbacks;

/**
 * This interface provides player controls as well as
 * queries of the player's state.
 *
 */
public interface VideoPlayer extends PlayerControl, PlaybackCallbacks {
    /**
     * Queries map onto the integer codes named in PlaybackStates, for example 3 for playing and 4
     * for paused.
     */
    boolean isPlaying();

    boolean isPaused();

    boolean isBufferingPlaying();

    boolean isBufferingPaused();

    boolean isNormalScreen();

    long getDuration();

    long getCurrentPosition();

    int getBufferPercentage();
}
