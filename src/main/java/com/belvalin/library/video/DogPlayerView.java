/*
 * Abstract FrameLayout base for a video player view that keeps the shared full-screen and
 * playback-state bookkeeping, while subclasses supply playback itself and the double-click view.
 * enterFullScreen and exitFullScreen check displayMode (100 normal, 101 full screen) and route to
 * applyFullScreen or applyNormalMode. Those notify every registered FullscreenListener, flip the
 * mode, then refresh the controls' icon when controls is set. State queries compare playbackState
 * with the codes PlaybackStates.stateToString names, for example 3 PLAYING and 4 PAUSED. The
 * remaining setters only store a value or forward it to controls.
 */
package com.belvalin.library.video;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.belvalin.library.video.controller.PlayerControls;
import com.belvalin.library.video.callback.ErrorListener;
import com.belvalin.library.video.callback.FullscreenListener;
import com.belvalin.library.video.callback.PlayerStateListener;

import java.util.HashSet;
import java.util.Set;

public abstract class DogPlayerView extends FrameLayout implements VideoPlayer {
    /**
     * A HashSet, so adding the same listener twice keeps one entry, and notification order is not
     * the registration order.
     */
    protected final Set<FullscreenListener> listeners = new HashSet<>();
    /**
     * May be null; every use below checks for null before calling it.
     */
    protected PlayerControls controls;
    protected PlayerStateListener playerListener;
    protected ErrorListener errorListener;
    /**
     * Holds the playback-state codes listed in PlaybackStates; only the query methods below read
     * it here.
     */
    protected int playbackState;
    // 100: normal mode, 101: full screen mode
    protected int displayMode = 100;
    private OnDetachListener detachListener;
    /**
     * Written by PlayerViewContainer.addPlayer so the view carries the source code it was attached
     * with.
     */
    private int playerSource;

    public DogPlayerView(Context context) {
        super(context);
    }

    public DogPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DogPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void enterFullScreen(boolean force) {
        // Calling this while already in full screen does nothing, so listeners are not told twice.
        if (!isFullScreen()) {
            applyFullScreen(force);
        }
    }

    @Override
    public final boolean exitFullScreen() {
        // Returns false when already in normal mode, letting callers tell whether anything
        // changed.
        if (this.isFullScreen()) {
            applyNormalMode();
            return true;
        }
        return false;
    }

    public boolean addListener(FullscreenListener listener) {
        // Returns false when the listener was already registered.
        return listeners.add(listener);
    }

    /**
     * Listeners are told before displayMode flips, so during onEnterFullscreen isFullScreen() still
     * reports the old mode.
     */
    protected void applyFullScreen(boolean force) {
        // isFullScreenAllowed returns false here, so listeners receive allowedDirection false
        // unless a subclass overrides it.
        notifyModeChanged(force, isFullScreenAllowed());
        this.displayMode = 101;
        if (controls != null) {
            controls.updateFullScreenIcon(this.displayMode);
        }
        Log.d("", "MODE_FULL_SCREEN");
    }

    protected boolean isFullScreenAllowed() {
        return false;
    }

    /**
     * Listeners hear onExitFullscreen before displayMode returns to 100, matching the order used for
     * full screen.
     */
    protected void applyNormalMode() {
        notifyNormalScreen();
        this.displayMode = 100;
        if (controls != null) {
            controls.updateFullScreenIcon(this.displayMode);
        }
        Log.d("", "MODE_NORMAL");
    }

    protected void notifyNormalScreen() {
        for (FullscreenListener listener : listeners) {
            // A HashSet accepts one null element, so a null passed to addListener is skipped here
            // rather than called.
            if (listener != null) {
                listener.onExitFullscreen();
            }
        }
    }

    protected void notifyModeChanged(boolean force, boolean allowedDirection) {
        for (FullscreenListener listener : listeners) {
            if (listener != null) {
                listener.onEnterFullscreen(force, allowedDirection);
            }
        }
    }

    @Override
    public boolean isFullScreen() {
        return displayMode == 101;
    }

    @Override
    public boolean isBufferingPlaying() {
        return playbackState == 5;
    }

    @Override
    public boolean isBufferingPaused() {
        return playbackState == 6;
    }

    @Override
    public int getBufferPercentage() {
        // Subclasses that track buffering override this; PlayerControls turns the percentage into
        // the seek bar's secondary progress.
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return playbackState == 3;
    }

    @Override
    public boolean isPaused() {
        return playbackState == 4;
    }

    @Override
    public boolean isNormalScreen() {
        return displayMode == 100;
    }

    public abstract View getDoubleClickView();

    /**
     * Continues a paused playback.
     */
    public void resume() {
        // Delegates to start, so resume and start behave alike unless a subclass overrides one of
        // them.
        start();
    }

    /**
     * PlayerViewContainer.removePlayer calls this after taking the view out of its layout.
     */
    public void notifyDetached() {
        if (detachListener != null) {
            detachListener.onDetach();
        }
    }

    public void setDetachListener(OnDetachListener listener) {
        this.detachListener = listener;
    }

    public void setPlayerListener(PlayerStateListener listener) {
        this.playerListener = listener;
    }

    public int getPlayerSource() {
        return playerSource;
    }

    public void setPlayerSource(int source) {
        this.playerSource = source;
    }

    public void setTitle(String title) {
        if (controls != null) {
            controls.setTitle(title);
        }
    }

    public void setVideoErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public interface OnDetachListener {
        void onDetach();
    }

    /**
     * Defaults to 0; stored for subclasses, which read it when sizing the video.
     */
    protected float videoMaxHeight = 0;
    public void setVideoMaxHeight(float max) {
        this.videoMaxHeight = max;
    }
}
