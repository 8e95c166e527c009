/*
 * List item holder that plays a status video inline. bind shows the cover and title, sets videoUrl
 * to the local path or a proxy cache URL, and routes taps from the cover, start button and loading
 * view to onCoverClick. Playback runs in startPlayer: it initialises the shared Mp4VideoPlayer
 * singleton, attaches its view into playerContainer, gives it the cover's size, then shows loading
 * and plays videoUrl. playerStateListener turns player states into begin, end and paused events
 * using the shared playing and startTime fields, which onPlayStop and releasePlayer also reset;
 * releasePlayer runs when the container detaches.
 */
package com.milavia.video.mvp.main.videolist.status.holder.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.video.app.AlaskaApp;
import com.milavia.video.mvp.holder.VideoCardHolder;
import com.milavia.video.mvp.main.adapter.holder.FeedPlaybackCallback;
import com.milavia.video.mvp.main.videolist.status.holder.StatusFeedHolder;
import com.milavia.video.mvp.mainlist.listener.DoubleTapClickListener;
import com.milavia.video.mvp.mainlist.video.cache.FeedProxyCache;
import com.milavia.video.mvp.mainlist.video.cache.ProxyCacheProvider;
import com.milavia.video.mvp.mainlist.video.exoplayer.Mp4ExoPlayerView;
import com.milavia.video.mvp.mainlist.video.player.Mp4VideoPlayer;
import com.milavia.video.mvp.mainlist.video.player.VideoPlayerController;
import com.milavia.video.utils.ClickThrottle;
import com.milavia.video.utils.FileUtils;
import com.milavia.video.widgets.VideoLoadingView;
import com.belvalin.library.video.DogPlayerView;
import com.belvalin.library.video.PlaybackStates;
import com.belvalin.library.video.PlayerViewContainer;
import com.belvalin.library.video.callback.PlayerStateListener;
import com.video.yoha.R;
import com.syvano.Feed;
import com.syvano.events.EventTracker;

import de.greenrobot.event.EventBus;

public class StatusVideoHolder extends StatusFeedHolder implements FeedPlaybackCallback {

    /**
     * A separate card holder used only to load the cover; bindCover hands it coverView before each
     * bind.
     */
    private VideoCardHolder coverLoader = new StatusCoverLoader();
    private DogPlayerView playerView;
    private View startButton;
    private String videoUrl;
    private View reportButton;
    private VideoLoadingView loadingView;
    private ImageView coverView;
    private TextView titleView;
    private View playerLayout;
    private PlayerViewContainer playerContainer;
    /**
     * Copied from the cover's layout params in bindCover, then applied to playerLayout in bind and
     * to the attached player view in startPlayer.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Holds the x and y of the last ACTION_DOWN on the loading view or double-click view.
     */
    private int[] touchPos = {0,0};
    /**
     * Wall-clock milliseconds when playback first reached state 3; 0 means there is no running
     * play to report.
     */
    private long startTime;
    private int playerState;
    boolean playing = false;

    /**
     * A single tap goes through the fast-click throttle to onCoverClick; a double tap does
     * nothing.
     */
    DoubleTapClickListener clickListener =new DoubleTapClickListener(){

        @Override
        public void onSingleClick(View v) {
            if (!ClickThrottle.isFastClick()) {
                onCoverClick(v, boundFeed);
            }
        }

        @Override
        public void onDoubleClick(View v) {
        }
    };

    private void setupReportButton() {
        // Image feeds get no report button; video feeds report with source "status" and an empty
        // extra string.
        if (boundFeed.isImage()) {
            reportButton.setVisibility(View.GONE);
        } else {
            reportButton.setVisibility(View.VISIBLE);
            reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionHelper.getActionPresenter().reportFeed(boundFeed, boundPosition, "status", "");
                }
            });
        }
    }

    private void playIfReady() {
        if (!TextUtils.isEmpty(videoUrl)) {
            startPlayer();
        }
    }

    private void startPlayer() {

        // Order matters: the player is initialised, attached to this holder's container, given the
        // state listener and sized before play is called.
        initPlayer();
        playerView = getPlayerManager().attachToContainer(this, playerContainer, getPlayerType());
        getPlayerManager().setPlayerStateListener(playerStateListener);
        applyVideoSize(playerView);
        Mp4ExoPlayerView exoPlayerView = (Mp4ExoPlayerView) playerView;
        if (exoPlayerView != null) {
            exoPlayerView.getTextureView().setVideoSize(videoWidth, videoHeight);
        }
        View doubleClickView = playerContainer.getDoubleClickView();
        if (doubleClickView != null){
            doubleClickView.setOnClickListener(clickListener);
            doubleClickView.setOnTouchListener(touchListener);
        }

        playOrDownload();
    }

    private void initPlayer() {
        getPlayerManager().init(AlaskaApp.getInstance(), true);
        playerView = getPlayerManager().getPlayerView();

        // Posts the plain string "play" on the EventBus for any subscriber that reacts to playback
        // starting.
        EventBus.getDefault().post("play");
    }

    private VideoPlayerController getPlayerManager() {
        return Mp4VideoPlayer.getInstance();
    }

    private final void releasePlayer() {
        // The player is stopped and reset only when its source is 1, it holds this holder's
        // videoUrl and its current item is this holder, so detaching one item does not stop a
        // player another item now uses.
        if (isStatusSource() && isCurrentUrl() && isCurrentPlayer()) {
            onPlayStop();
            getPlayerManager().reset();
        }
        playing = false;
        startTime = 0L;
    }

    private PlayerStateListener playerStateListener = new PlayerStateListener() {
        @Override
        public void onStateChanged(int state) {
            if (boundFeed == null) return;
            playerState = state;
            Log.e("", "### video state : " + PlaybackStates.stateToString(playerState));

            Bundle bundle = EventTracker.buildFeedBundle(boundFeed, boundPosition);

            // Only the first state 3 after a reset counts as a start, because playing stays true
            // until state 8, releasePlayer or a new bind.
            if (state == 3 && !playing) {
                playing = true;
                startTime = System.currentTimeMillis();
                EventTracker.trackWithSource("play_video_begin", "status", bundle);
                titleView.setVisibility(View.GONE);
            }

            // Clearing startTime prevents onPlayStop from reporting a second "play_video_end".
            if (state == 8) {
                putDuration(bundle);
                EventTracker.trackWithSource("play_video_end", "status", bundle);
                startTime = 0;
                playing = false;
                titleView.setVisibility(View.VISIBLE);
            }

            if (state == 4) {
                EventTracker.trackWithSource("play_video_paused", "status", bundle);
            }

        }
    };

    private boolean isStatusSource() {
        return getPlayerManager().getPlayerSource() == 1;
    }

    private boolean isCurrentUrl() {
        return getPlayerManager().isCurrentUrl(videoUrl);
    }

    private boolean isCurrentPlayer() {
        return equals(getPlayerManager().getCurrentItem());
    }

    private void putDuration(Bundle bundle) {
        final long now = System.currentTimeMillis();
        // Example: startTime 10000 and now 25500 give 15500 ms, and integer division by 1000 gives
        // 15 seconds.
        bundle.putLong("duration", (now - startTime) / 1000);
    }

    private void applyVideoSize(View playerView) {
        if (playerView != null) {
            ViewGroup.LayoutParams params = playerView.getLayoutParams();
            params.width = videoWidth;
            params.height= videoHeight;
            playerView.setLayoutParams(params);
        }
    }

    private void onCoverClick(View v, final Feed feed) {
        // A view tagged with an OnClickListener runs that listener instead of starting playback.
        if (v.getTag() != null && v.getTag() instanceof View.OnClickListener) {
            ((View.OnClickListener)v.getTag()).onClick(v);
        } else {
            playIfReady();
        }
        // playerView stays null if no playback started and none was attached earlier; such a tap
        // is not counted.
        if (playerView != null && !playerView.isPlaying()) {
            EventTracker.trackWithSource("click_video", "status",EventTracker.buildFeedBundle(feed,boundPosition));
            actionHelper.getActionPresenter().recordPlay(feed);
        }
    }

    public StatusVideoHolder(View itemView) {
        super(itemView);
        this.coverView = findView(R.id.video_cover);
        this.titleView = findView(R.id.tv_news_title);
        this.startButton = findView(R.id.video_start);
        this.playerLayout = findView(R.id.news_video_player);
        this.loadingView = findView(R.id.video_loading_view);
        this.playerContainer = findView(R.id.container);
        this.reportButton = findView(R.id.video_report_button);
    }

    private void bindTitle(Feed feed) {
        if (titleView != null) {
            if (TextUtils.isEmpty(feed.title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(feed.title);
                titleView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindCover(final Feed feed, int position) {
        if (coverView != null) {
            coverLoader.setCoverView(coverView);
            coverLoader.bindFeed(feed, position);

            // The player size is read from the cover only after coverLoader.bindFeed has run for
            // this feed.
            ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
            if (layoutParams != null) {
                videoWidth = layoutParams.width;
                videoHeight = layoutParams.height;
            }

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCoverClick(coverView, feed);
                }
            };

            coverView.setOnClickListener(listener);
        }
    }

    public void showLoading() {
        loadingView.showLoading();
        Log.e("","### startLoading");
    }

    @Override
    public void onPlayStop() {
        // An end event is sent only for a play that started and has a player view; the start
        // button, startTime and title are reset either way, while playing is left for
        // releasePlayer or bind to clear.
        if (startTime > 0 && playerView != null && playing) {
            Bundle bundle = EventTracker.buildFeedBundle(boundFeed, boundPosition);
            putDuration(bundle);
            EventTracker.trackWithSource("play_video_end", "status", bundle);
        }
        loadingView.showStartButton();
        startTime = 0;
        titleView.setVisibility(View.VISIBLE);
        Log.e("","### resetView");
    }

    /**
     * Passed to attachToContainer; subclasses can override it to ask for another player type.
     */
    protected int getPlayerType() {
        return 1;
    }

    @Override
    public void onPlayerRemoved() {
        // Empties the container so the player view no longer sits inside this item.
        if (playerContainer != null) {
            playerContainer.removeAllViews();
        }
        titleView.setVisibility(View.VISIBLE);
        Log.e("","### removePlayer");
    }

    @Override
    public void onPlaying() {
        if (loadingView != null) {
            loadingView.hideAll();
        }

    }

    @Override
    public Feed getPlayingFeed() {
        return boundFeed;
    }

    @Override
    public void bind(Feed feed, int position) {
        // super.bind comes first because the rest reads boundFeed and boundPosition.
        super.bind(feed, position);
        bindCover(feed, position);
        bindTitle(feed);
        FeedProxyCache.getInstance().recordFeed(boundFeed);
        playing = false;
        startTime = 0L;
        // Local files play from their path; remote ones go through the proxy cache URL.
        videoUrl = FileUtils.isLocalFile(boundFeed.fileUrl) ? boundFeed.fileUrl : ProxyCacheProvider.getProxyCache().getProxyUrl(boundFeed.fileUrl);

        loadingView.setOnClickListener(clickListener);
        loadingView.setOnTouchListener(touchListener);

        startButton.setOnClickListener(clickListener);

        // When the container leaves the window, the player is released if it still belongs to this
        // item.
        playerContainer.setOnDetachListener(new PlayerViewContainer.DetachListener() {
            @Override
            public void onDetach() {
                releasePlayer();
            }
        });

        applyVideoSize(playerLayout);

        setupReportButton();
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                touchPos[0] = (int) motionEvent.getX();
                touchPos[1] = (int) motionEvent.getY();
            }
            return false;
        }
    };

    /**
     * Hook for subclasses; here it always goes straight to downloadAndPlay.
     */
    protected void playOrDownload() {
        downloadAndPlay();
    }

    /**
     * Shows the loading view before play so it is visible until onPlaying hides it.
     */
    protected final void downloadAndPlay() {
        showLoading();
        getPlayerManager().play(videoUrl);
    }
}
