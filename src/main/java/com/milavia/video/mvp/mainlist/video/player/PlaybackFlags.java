/*
 * Records whether playback was prepared and started; the setters only turn the flags on, and only
 * reset() clears them.
 */
package com.milavia.video.mvp.mainlist.video.player;

public class PlaybackFlags {
    private boolean prepared = false;
    private boolean started = false;

    public void setPrepared() {
        if (!prepared) {
            prepared = true;
        }
    }

    public void setStarted() {
        if (!started) {
            started = true;
        }
    }

    public void reset() {
        prepared = false;
        started = false;
    }
}
