package com.belvalin.library.video.callback;

/**
 * Receives the player's state codes, as listed in PlaybackStates.
 */
public interface PlayerStateListener {
    /**
     * Mp4ExoPlayerView reports only changed codes from playback, but setSource, stop and release
     * report theirs every time.
     */
    void onStateChanged(int state);
}
