/*
 * Turns ExoPlayer events into the view's PlaybackStates codes and pushes each change to the
 * controls and the player listener. The ExoPlayer is made lazily. setSource resets the per-source
 * flags, reports 1 and prepares with autoplay; stop releases the player, while release only clears
 * its media so the same player serves the next source. updateState reads the player after each
 * playback-state or play-when-ready change, and an error is reported as -1 together with the
 * failing url.
 */
package com.milavia.video.mvp.mainlist.video.exoplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belvalin.library.video.DogPlayerView;
import com.belvalin.library.video.controller.PlayerControls;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.video.VideoSize;
import com.video.yoha.R;

/**
 * Player view backed by an ExoPlayer that renders into a {@link ResizeTextureView}, with the
 * PlayerControls overlay on top. ExoPlayer states are reported as PlaybackStates codes: 1 while
 * preparing, 2 prepared but not yet started, 3 playing, 4 paused, 5/6 buffering while playing or
 * paused, 8 completed, -1 error, 0 idle.
 */
public class Mp4ExoPlayerView extends DogPlayerView {
    private final ResizeTextureView textureView;
    // mp4 sources are read with the mp4 extractor only; other sources try every container format.
    private final ExtractorsFactory extractorsFactory;
    private SimpleExoPlayer exoPlayer;
    private String source;
    /**
     * Set when the current source first reaches STATE_READY; it lets later buffering count as 5 or
     * 6 instead of preparing.
     */
    private boolean prepared;
    /**
     * Set once the source has been ready while playing, which tells paused (4) apart from prepared
     * but never started (2).
     */
    private boolean started;

    private final Player.Listener exoListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            updateState();
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            updateState();
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // updateState returns early while the player holds an error, so this -1 is not
            // overwritten by later state events.
            setState(-1);
            if (errorListener != null) {
                errorListener.onVideoError(source);
            }
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            // Both sides are checked to be positive before dividing; a 1920x1080 picture with
            // square pixels gives an aspect of 1920 * 1 / 1080, about 1.78.
            if (videoSize.width > 0 && videoSize.height > 0) {
                textureView.setVideoAspect(videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height);
            }
        }
    };

    public Mp4ExoPlayerView(Context context, boolean isMp4) {
        super(context);
        this.extractorsFactory = isMp4 ? Mp4Extractor.FACTORY : new DefaultExtractorsFactory();
        LayoutInflater.from(context).inflate(R.layout.mp4_exo_player_view, this, true);
        textureView = findViewById(R.id.texture_view);
        controls = new PlayerControls(this, this);
        // Shows the full-screen button, which PlayerControls keeps hidden until told the mode.
        controls.updateFullScreenIcon(displayMode);
    }

    /**
     * The player is made on first use and again after {@link #stop()} released it.
     */
    public SimpleExoPlayer getExoPlayer() {
        if (exoPlayer == null) {
            // The listener and texture view are attached only when a player is made, so a player
            // rebuilt after stop gets them too.
            exoPlayer = new SimpleExoPlayer.Builder(getContext()).build();
            exoPlayer.addListener(exoListener);
            exoPlayer.setVideoTextureView(textureView);
        }
        return exoPlayer;
    }

    public ResizeTextureView getTextureView() {
        return textureView;
    }

    private void updateState() {
        SimpleExoPlayer player = getExoPlayer();
        if (player.getPlayerError() != null) {
            return;
        }
        int state;
        switch (player.getPlaybackState()) {
            case Player.STATE_BUFFERING:
                // Before the first ready state, buffering means preparing (1); afterwards it is 5
                // while set to play and 6 while paused, for example after a seek.
                state = !prepared ? 1 : (player.getPlayWhenReady() ? 5 : 6);
                break;
            case Player.STATE_READY:
                prepared = true;
                if (player.getPlayWhenReady()) {
                    started = true;
                    state = 3;
                } else {
                    // For example, a pause before the source was ever ready gives 2 once it is
                    // ready, and a pause during playback gives 4.
                    state = started ? 4 : 2;
                }
                break;
            case Player.STATE_ENDED:
                state = 8;
                break;
            default:
                // Covers STATE_IDLE, such as after release has stopped the player.
                state = 0;
                break;
        }
        // Only changes are reported, so repeated ExoPlayer callbacks that map to the same state do
        // not reach the listeners twice.
        if (state != playbackState) {
            setState(state);
        }
    }

    private void setState(int state) {
        playbackState = state;
        if (controls != null) {
            controls.onStateChanged(state);
        }
        if (playerListener != null) {
            playerListener.onStateChanged(state);
        }
    }

    @Override
    public void setSource(String source, int country) {
        this.source = source;
        // The flags are cleared and 1 is reported before preparing, so the new source's first
        // buffering maps to preparing rather than to 5.
        prepared = false;
        started = false;
        setState(1);
        SimpleExoPlayer player = getExoPlayer();
        player.setMediaSource(new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(getContext()), extractorsFactory)
                .createMediaSource(MediaItem.fromUri(source)));
        player.prepare();
        player.setPlayWhenReady(true);
    }

    @Override
    public void start() {
        getExoPlayer().setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        getExoPlayer().setPlayWhenReady(false);
    }

    /**
     * Ends playback for good: the ExoPlayer is released, and a new one is made if the view is used
     * again.
     */
    @Override
    public void stop() {
        // Nulling the field makes the next getExoPlayer build a new player; the duration, position
        // and buffer getters return 0 until then.
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
        source = null;
        controls.reset();
        setState(0);
    }

    @Override
    public void seekTo(long ms) {
        getExoPlayer().seekTo(ms);
    }

    /**
     * Drops the current source and resets the controls; the ExoPlayer and its settings (repeat
     * mode, volume) are kept for the next source.
     */
    @Override
    public void release() {
        SimpleExoPlayer player = getExoPlayer();
        // Stopping alone would keep the media item; clearing it leaves the player idle and empty,
        // ready for setSource.
        player.stop();
        player.clearMediaItems();
        source = null;
        prepared = false;
        started = false;
        controls.reset();
        setState(0);
    }

    public boolean isBuffering() {
        return isBufferingPlaying() || isBufferingPaused();
    }

    public boolean isPrepared() {
        // True only in state 2, so it turns false once playback has started, even if the player is
        // paused later.
        return playbackState == 2;
    }

    @Override
    public long getDuration() {
        long duration = exoPlayer == null ? C.TIME_UNSET : exoPlayer.getDuration();
        // An unknown duration, or no player at all, is reported as 0.
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    @Override
    public long getCurrentPosition() {
        return exoPlayer == null ? 0 : exoPlayer.getCurrentPosition();
    }

    @Override
    public int getBufferPercentage() {
        return exoPlayer == null ? 0 : exoPlayer.getBufferedPercentage();
    }

    @Override
    public View getDoubleClickView() {
        return controls.getPanel();
    }
}
