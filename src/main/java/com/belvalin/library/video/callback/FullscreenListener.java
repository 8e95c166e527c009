package com.belvalin.library.video.callback;

/**
 * Told when a player view switches between normal and full screen mode.
 */
public interface FullscreenListener {
    void onEnterFullscreen(boolean force, boolean allowedDirection);

    void onExitFullscreen();
}
