package com.belvalin.library.video.callback;

/**
 * Display mode switches of a player.
 */
public interface PlaybackCallbacks {
    void enterFullScreen(boolean force);

    /**
     * Returns false when the player was not in full screen.
     */
    boolean exitFullScreen();

    boolean isFullScreen();
}
