/*
 * Drives one player view for the feed list, with subclasses choosing the view type in
 * createPlayerView. init builds the view once and wires weakly held state and error adapters plus
 * a PlayerFullscreenHelper. attachToContainer then moves the view into a feed's container and
 * records that feed as currentItem, and play sets the source. State callbacks update
 * PlaybackFlags, tell the feed when playback runs and go on to the listeners, while an error or
 * state 8 ends in reset, which pauses playback, releases the view and lets the feed go. init must
 * come before attach and play.
 */
package com.milavia.video.mvp.mainlist.video.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.milavia.video.app.AlaskaApp;
import com.milavia.video.mvp.main.adapter.holder.FeedPlaybackCallback;
import com.milavia.video.mvp.mainlist.video.exoplayer.Mp4ExoPlayerView;
import com.milavia.video.utils.DeviceInfo;
import com.milavia.video.utils.ToastUtils;
import com.belvalin.library.video.DogPlayerView;
import com.belvalin.library.video.PlayerViewContainer;
import com.belvalin.library.video.callback.ErrorListener;
import com.belvalin.library.video.callback.PlayerStateListener;
import com.belvalin.library.video.callback.base.WeakReferenceHolder;
import com.video.yoha.R;

/**
 * Controller class of the player
 */
public abstract class VideoPlayerController {

    protected DogPlayerView playerView;
    protected String url = "";
    protected int lastState;
    protected FeedPlaybackCallback currentItem;         // The video item list is playing now
    protected PlayerStateListener playerStateListener;  // Player state listener
    private PlayerStateListener secondaryStateListener;
    private PlayerFullscreenHelper fullscreenHelper;
    private boolean autoPlay = true;
    private PlaybackMarker playbackMarker = new PlaybackMarker();
    private PlaybackFlags playerFlags = new PlaybackFlags();

    /**
     * lastState stores the last state value, not the source type returned by getPlayerSource.
     */
    private void onStateChanged(int state) {
        lastState = state;
        switch (state) {
            case 1:
                playerFlags.setPrepared();
                break;
            case 3:
                playerFlags.setStarted();
                if (currentItem != null && !isMp4Source()) {
                    // Non-mp4 sources tell the feed that playback runs when state 3 arrives.
                    currentItem.onPlaying();
                }
                // Handing the feed to the fullscreen helper lets a detach outside fullscreen tell
                // that feed its playback stopped.
                if (fullscreenHelper != null) {
                    fullscreenHelper.setFeedItem(currentItem);
                }
                break;
            case 8:
                playerFlags.reset();
                // The listener hears state 8 here because reset() below sets both listeners to
                // null, so the forwarding after the switch reaches neither of them for this state.
                if (playerStateListener != null) {
                    playerStateListener.onStateChanged(8);
                }
                reset();

                break;
            default:
                break;
        }
        if (playerStateListener != null) {
            playerStateListener.onStateChanged(state);
        }
        if (secondaryStateListener != null) {
            secondaryStateListener.onStateChanged(state);
        }
    }

    /**
     * Only an Mp4ExoPlayerView is touched, by seeking to its own current position; the fullscreen
     * helper calls this after each move between containers.
     */
    public static void savePosition(DogPlayerView playerView) {
        if (playerView != null && playerView instanceof Mp4ExoPlayerView) {
            playerView.seekTo(playerView.getCurrentPosition());
        }
    }

    private void onError(String url) {
        Log.e("video#error", "url-->" + url);
        // The report log runs only for an error on the current url while a feed is playing; reset
        // and the toast follow for any error. Example: an error for an older url after play
        // switched urls still resets the current playback.
        if (!TextUtils.isEmpty(url)
                && this.url.equals(url)
                && currentItem != null
                && currentItem.getPlayingFeed() != null) {
            Log.e("ytb#error","error-->report : "+url);
        }
        reset();
        showErrorTip();
    }

    private void releasePlayerView() {
        if (playerView != null) {
            playerView.release();
        }
    }

    private void showErrorTip() {
        Context context = AlaskaApp.getInstance();
        String errorStr = context.getString(R.string.video_error_tips);
        // The no_network text replaces video_error_tips when the device is offline.
        ToastUtils.show(context, !DeviceInfo.isNetworkConnected(AlaskaApp.getInstance()) ? context.getString(R.string.no_network) : errorStr, Toast.LENGTH_LONG);
    }

    /**
     * After init this goes through the fullscreen helper, so the returned view has already been
     * removed from its container.
     */
    public DogPlayerView getPlayerView() {
        if (fullscreenHelper != null) {
            return fullscreenHelper.getPlayerView();
        }
        return playerView;
    }

    public DogPlayerView attachToContainer(FeedPlaybackCallback item, PlayerViewContainer container, int source) {
        DogPlayerView playerView = getPlayerView();
        // Because getPlayerView detached it, one view moves from feed to feed; source is passed to
        // the container unchanged.
        container.addPlayer(playerView, source);
        currentItem = item;
        if (fullscreenHelper != null) {
            fullscreenHelper.setFeedItem(item);
        }
        return playerView;
    }

    public void init(Context context, boolean isMp4) {
        // Only the first call builds the view; later calls keep it whatever isMp4 they pass, until
        // destroyPlayer clears it.
        if (playerView != null) {
            return;
        }
        playerView = createPlayerView(context, isMp4);
        // The video height is capped at 80% of the screen height: a 1920 px screen gives 1536.
        playerView.setVideoMaxHeight(DeviceInfo.getScreenHeight(context) * 0.8f);
        playerView.setPlayerListener(new PlayerListenerAdapter(this));
        playerView.setVideoErrorListener(new ErrorListenerAdapter(this));
        fullscreenHelper = new PlayerFullscreenHelper(playerView);
        fullscreenHelper.bindListeners();
    }

    public void setPlayerStateListener(PlayerStateListener playerStateListener) {
        this.playerStateListener = playerStateListener;
    }

    public void play(String videoUrl) {
        if (playerView != null) {
            // The url is kept for isCurrentUrl and onError; without a view nothing is recorded or
            // played.
            url = videoUrl;
            playerView.setSource(videoUrl, 0);
        }
    }

    public FeedPlaybackCallback getCurrentItem() {
        return currentItem;
    }

    abstract DogPlayerView createPlayerView(Context context, boolean isMp4);

    public boolean isCurrentUrl(String url) {
        return !TextUtils.isEmpty(this.url) && !TextUtils.isEmpty(url) && this.url.equals(url);
    }

    public int getPlayerSource() {
        return playerView != null ? playerView.getPlayerSource() : -1;
    }

    public void pauseVideo() {
        if (playerView != null) {
            playerView.pause();
        }
    }

    public boolean isFullScreen() {
        return playerView != null && playerView.isFullScreen();
    }

    public void exitFullScreen() {
        if (playerView != null) {
            playerView.exitFullScreen();
        }
    }

    public void reset() {
        // Order: pause, leave fullscreen and notify the feed, release the view, run the onReset
        // hook, then detach the feed, clear the url and listeners and empty the helper's
        // containers. playerView itself stays set, so a later init keeps the released view.
        releasePlayback();
        releasePlayerView();
        onReset();
        if (currentItem != null) {
            currentItem.onPlayStop();
            currentItem.onPlayerRemoved();
            currentItem = null;
        }
        url = "";
        playerStateListener = null;
        secondaryStateListener = null;
        if (fullscreenHelper != null) {
            fullscreenHelper.clearContainers();
        }
    }

    public void releasePlayback() {
        pauseVideo();
        if (isFullScreen()) {
            playerView.exitFullScreen();
        }
        if (currentItem != null) {
            currentItem.onPlayStop();
        }
    }

    public void destroyPlayer(){
        if (playerView != null) {
            // Clearing the reference lets the next init build a new view and fullscreen helper.
            playerView.stop();
            playerView = null;
        }
    }

    public boolean isMp4Source() {
        // Source value 2 is the one treated as mp4; it also decides whether onStateChanged calls
        // onPlaying.
        return playerView != null && playerView.getPlayerSource() == 2;
    }

    /**
     * Empty hook for subclasses, run by reset after the view is released and before the feed is
     * dropped.
     */
    public void onReset() {

    }

    /**
     * Both adapters hold the controller weakly, so the player view's listeners do not keep it
     * alive, and events after it is collected are dropped.
     */
    private static class PlayerListenerAdapter extends WeakReferenceHolder<VideoPlayerController> implements PlayerStateListener {
        public PlayerListenerAdapter(VideoPlayerController playerController) {
            super(playerController);
        }

        @Override public void onStateChanged(int state) {
            if (isReferenceAlive()) {
                getReference().onStateChanged(state);
            }
        }
    }

    private static class ErrorListenerAdapter extends WeakReferenceHolder<VideoPlayerController> implements ErrorListener {
        public ErrorListenerAdapter(VideoPlayerController playerController) {
            super(playerController);
        }

        @Override
        public void onVideoError(String url) {
            if (isReferenceAlive()) {
                getReference().onError(url);
            }
        }
    }
}
