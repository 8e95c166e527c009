package com.belvalin.library.video;

/**
 * Basic playback controls of a player.
 */

public interface PlayerControl {
    /**
     * Set the video source
     *
     * @param source video source
     */
    void setSource(String source, int country);

    /**
     * Start playback
     */
    void start();

    /**
     * Pause playback
     */
    void pause();

    /**
     * Stop playback
     */
    void stop();

    /**
     * Seek the video
     *
     * @param ms position
     */
    void seekTo(long ms);

    /**
     * release player
     */
    void release();

}
