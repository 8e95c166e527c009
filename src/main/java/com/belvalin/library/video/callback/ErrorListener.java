package com.belvalin.library.video.callback;

/**
 * Told when the source at url could not be played.
 */
public interface ErrorListener {
    /**
     * In Mp4ExoPlayerView, url is the string last given to setSource.
     */
    void onVideoError(String url);
}
