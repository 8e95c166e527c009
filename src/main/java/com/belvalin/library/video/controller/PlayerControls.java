/*
 * Binds a player's overlay views to a VideoPlayer. Taps on the panel, play button and full-screen
 * button toggle overlay visibility, play/pause and full-screen mode, and seek-bar drags pause,
 * seek and restart playback. onStateChanged drives the overlay from playback-state codes, starting
 * a 300 ms progress poll and a 5-second auto-hide while playing. The poll runs on a
 * java.util.Timer thread but posts each update to the main looper, since views may only be touched
 * on the UI thread.
 */
package com.belvalin.library.video.controller;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvalin.library.video.VideoPlayer;
import com.belvalin.library.video.callback.PlayerStateListener;
import com.belvalin.library.video.util.TimeFormatter;
import com.video.player.R;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerControls implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        PlayerStateListener {
    private final VideoPlayer player;

    private final View panel;
    private final View controlsRoot;
    private final SeekBar seekBar;
    private final TextView titleView;
    private final TextView currentTimeView;
    private final TextView durationView;
    private final ImageView playButton;
    private final ImageView fullscreenButton;
    private final ProgressBar loadingView;

    /**
     * Created once and reused; CountDownTimer can be started again after cancel.
     */
    private CountDownTimer hideTimer;
    /**
     * Tracks whether the overlay is meant to be visible; toggleControls flips it.
     */
    private boolean controlsShown;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Recreated on every start, because a cancelled Timer cannot schedule further tasks.
     */
    private Timer progressTimer;

    private TimerTask progressTask;
    /**
     * True while the user drags the seek bar; updateProgress skips its work meanwhile so the thumb
     * isn't moved under the finger.
     */
    private boolean seeking = false;

    public PlayerControls(VideoPlayer player, View rootView) {
        this.player = player;
        this.panel = rootView.findViewById(R.id.panel);
        this.controlsRoot = rootView.findViewById(R.id.controls_root);
        // The overlay, full-screen button and title start hidden; updateFullScreenIcon later makes
        // the button visible, while setTitle changes only the text.
        this.controlsRoot.setVisibility(View.GONE);
        this.titleView = rootView.findViewById(R.id.video_title);
        this.currentTimeView = rootView.findViewById(R.id.video_current_time);
        this.durationView = rootView.findViewById(R.id.video_duration);
        this.playButton = rootView.findViewById(R.id.play_button);
        this.fullscreenButton = rootView.findViewById(R.id.fullscreen_button);
        this.fullscreenButton.setVisibility(View.GONE);
        this.titleView.setVisibility(View.GONE);
        this.seekBar = rootView.findViewById(R.id.seek_bar);
        this.loadingView = rootView.findViewById(R.id.loading);
        this.seekBar.setOnSeekBarChangeListener(this);

        this.panel.setOnClickListener(this);
        // Stores this controller as the panel's tag so it can be fetched from the view alone.
        this.panel.setTag(this);
        this.playButton.setOnClickListener(this);
        this.fullscreenButton.setOnClickListener(this);
    }

    /**
     * Modes other than 100 and 101 make the tap do nothing.
     */
    private void toggleFullScreen(boolean force) {
        if (player.isNormalScreen()) {
            player.enterFullScreen(force);
        } else if (player.isFullScreen()) {
            player.exitFullScreen();
        }
    }

    // show or hide controls
    private void setControlsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        controlsRoot.setVisibility(visibility);
        controlsShown = visible;

        if (visible) {
            // While paused, no hide is scheduled, so the overlay stays until tapped again.
            if (!player.isPaused() && !player.isBufferingPaused()){
                scheduleHide();
            }
        } else {
            cancelHide();
        }
    }

    // toggle pause/start
    private void togglePlayPause() {
        // In other states, such as idle, preparing, error or completed, the tap has no effect.
        if (player.isPlaying() || player.isBufferingPlaying()) {
            player.pause();
        } else if (player.isPaused() || player.isBufferingPaused()) {
            player.start();
        }
    }

    private void toggleControls() {
        setControlsVisible(!controlsShown);
    }

    private void updateProgress() {
        if (seeking) {
            return;
        }
        // Example: 40 percent with a max of 120000 gives 48000; widening to long first keeps
        // buffer times max from overflowing int.
        int buffer = player.getBufferPercentage();
        // The buffer comes as a percentage and the bar's scale is the duration in ms.
        seekBar.setSecondaryProgress((int) ((long) buffer * seekBar.getMax() / 100));
        if (player == null || !player.isPlaying()) {
            return;
        }
        long pos = player.getCurrentPosition();
        long duration = player.getDuration();
        seekBar.setProgress((int) pos);
        // The max tracks the duration in ms, so progress values and seekTo positions share one
        // unit.
        seekBar.setMax((int) duration);
        currentTimeView.setText(TimeFormatter.format(pos));
        durationView.setText(TimeFormatter.format(duration));
    }

    // 更新进度条进度
    private void startProgressUpdates() {
        // Stopping first keeps repeated PLAYING states from stacking timers; because it nulls both
        // fields, the checks below always build fresh objects.
        stopProgressUpdates();
        if (this.progressTimer == null) {
            this.progressTimer = new Timer();
        }
        if (this.progressTask == null) {
            this.progressTask = new TimerTask() {
                @Override
                public void run() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress();
                        }
                    });
                }
            };
        }
        // A delay of 0 gives an immediate first update, then one every 300 ms.
        progressTimer.schedule(progressTask, 0, 300);
    }

    private void stopProgressUpdates() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    // 5秒后隐藏提示面板
    private void scheduleHide() {
        // Cancel before start restarts the countdown, so each call gives the overlay a full 5
        // seconds again.
        cancelHide();
        if (this.hideTimer == null) {
            // Interval equals the total, so only onFinish does any work.
            this.hideTimer = new CountDownTimer(5000, 5000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    setControlsVisible(false);
                }
            };
        }
        hideTimer.start();
    }

    private void cancelHide() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
    }

    public View getPanel() {
        return panel;
    }

    @Override
    public void onStateChanged(int state) {
        // Codes not handled here (-2, 2, 7) leave the overlay unchanged.
        switch (state) {
            case -1:
                stopProgressUpdates();
                setControlsVisible(false);
                break;
            // Idle resets both time labels to zero.
            case 0:
                currentTimeView.setText(TimeFormatter.format(0.0F));
                durationView.setText(TimeFormatter.format(0.0F));
                break;
            case 5:
                loadingView.setVisibility(View.VISIBLE);
                playButton.setImageResource(R.drawable.ic_pause_36dp);
                scheduleHide();
                break;
            // Buffering while paused shows the spinner and cancels auto-hide so the controls stay
            // up.
            case 6:
                loadingView.setVisibility(View.VISIBLE);
                playButton.setImageResource(R.drawable.ic_play_36dp);
                cancelHide();
                break;
            case 1:
                // Hides the overlay directly without changing controlsShown or the hide timer.
                controlsRoot.setVisibility(View.GONE);
                break;
            case 3:
                loadingView.setVisibility(View.GONE);
                playButton.setImageResource(R.drawable.ic_pause_36dp);
                startProgressUpdates();
                scheduleHide();
                break;
            case 4:
                loadingView.setVisibility(View.GONE);
                playButton.setImageResource(R.drawable.ic_play_36dp);
                // In full screen the overlay is shown and starts its countdown; in normal mode it
                // is only marked hidden, and its visibility is left as it was.
                if (player.isFullScreen()) {
                    controlsRoot.setVisibility(View.VISIBLE);
                    controlsShown = true;
                    scheduleHide();
                } else  {
                    controlsShown = false;
                    cancelHide();
                }
                break;
            // Completion is handled exactly like an error: polling stops and the overlay hides.
            case 8:
                stopProgressUpdates();
                setControlsVisible(false);
                break;
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Returns the overlay to its constructed state; the full-screen icon is reset but its
     * visibility is left alone.
     */
    public void reset() {
        controlsShown = false;
        stopProgressUpdates();
        cancelHide();
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        fullscreenButton.setImageResource(R.drawable.ic_fullscreen_24dp);
        loadingView.setVisibility(View.GONE);
        controlsRoot.setVisibility(View.GONE);
    }

    // 100: normal mode, 101: full screen mode
    public void updateFullScreenIcon(int mode) {
        // Mode codes other than 100 and 101 leave the button untouched.
        switch (mode) {
            case 100:
                fullscreenButton.setImageResource(R.drawable.ic_fullscreen_24dp);
                fullscreenButton.setVisibility(View.VISIBLE);
                break;
            case 101:
                fullscreenButton.setVisibility(View.VISIBLE);
                fullscreenButton.setImageResource(R.drawable.ic_fullscreen_exit_24dp);
                break;
        }
    }

    /*------------------------------------------
     *
     * listeners
     *
     *------------------------------------------*/

    @Override
    public void onClick(View v) {
        // Views are matched by identity; the full-screen button always passes force true.
        if (v == panel) {
            toggleControls();
        } else if (v == playButton) {
            togglePlayPause();
        } else if (v == fullscreenButton) {
            toggleFullScreen(true);
        }
    }

    /*------------------------------------------
     *
     * onSeekBarChangedListener
     *
     *------------------------------------------*/
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pauses only from PLAYING, so a drag that starts while buffering leaves playback running.
        if (player.isPlaying()) {
            player.pause();
        }
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is in ms because the max was set to the duration in updateProgress.
        player.seekTo(seekBar.getProgress());
        seeking = false;
        // Playback restarts whenever the player is paused here, even if it was already paused
        // before the drag began.
        if (player.isBufferingPaused() || player.isPaused()) {
            player.start();
        }
        // Restarts the 5-second countdown after every drag, even when playback stays paused.
        scheduleHide();
    }
}
