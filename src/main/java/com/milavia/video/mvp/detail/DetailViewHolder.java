/*
 * Shows one video feed on the detail page: title, user, follow, like, share, report or delete, a
 * download button, and a player that is created once per holder and reattached to the container on
 * each bind. bindPosition resets play tracking, derives the proxy URL and preloads the video muted
 * with preloading set. When the player then reports state 3, the listener pauses it and restores
 * the saved volume. startPlayback clears preloading and plays the path again, so the next state 3
 * reports a play begin. reportPlayEnd pauses playback and sets preloading again, so exoPlayer must
 * come from a prior bind.
 */
package com.milavia.video.mvp.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.milavia.video.download.DownloadAdapter;
import com.milavia.video.image.DisplayOptions;
import com.milavia.video.image.ImageHelper;
import com.milavia.video.mvp.share.ShareProgressDialog;
import com.milavia.video.mvp.main.adapter.holder.FeedPlaybackCallback;
import com.milavia.video.mvp.main.adapter.holder.FeedViewHolder;
import com.milavia.video.mvp.mainlist.video.cache.FeedProxyCache;
import com.milavia.video.mvp.mainlist.video.cache.ProxyCacheProvider;
import com.milavia.video.mvp.mainlist.video.player.Mp4VideoPlayer;
import com.milavia.video.mvp.mainlist.video.exoplayer.Mp4ExoPlayerView;
import com.milavia.video.utils.ClickThrottle;
import com.milavia.video.utils.DeviceInfo;
import com.milavia.video.utils.ImageSizeUtil;
import com.milavia.video.utils.ToastUtils;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.like.LikeButton;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.belvalin.library.video.DogPlayerView;
import com.belvalin.library.video.PlayerViewContainer;
import com.belvalin.library.video.callback.PlayerStateListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.video.yoha.R;
import com.syvano.Feed;
import com.syvano.User;
import com.syvano.events.EventTracker;
import com.syvano.storage.UserProfileManager;

/**
 * Detail page item that owns one video player, preloads the video muted and paused,
 * and reports play begin and end events.
 */
public class DetailViewHolder extends FeedViewHolder implements View.OnClickListener, FeedPlaybackCallback {

    /**
     * Package-visible so the adapter can collect it for release; the constructor sets it to repeat
     * all, so a finished video loops.
     */
    Mp4VideoPlayer playerManager = Mp4VideoPlayer.newInstance();
    private DogPlayerView playerView;
    private String videoPath = "";
    /**
     * Milliseconds when a begin was reported; 0 means none yet, which reportPlayBegin and
     * reportPlayEnd both check.
     */
    private long playStartTime;

    // UI references
    private PlayerViewContainer container;
    private ProgressBar progressBar;

    private ImageView avatarView;
    private TextView userNameView;

    private TextView followView;
    private LikeButton likeButton;
    private TextView likeCountView;

    private TextView titleView;

    private TextView shareView;
    private View downloadLayout;
    private TextView downloadView;
    private ImageView reportView;
    private View backButton;
    private ImageView pauseIcon;

    private OnFeedActionListener listener;
    /**
     * Volume read back from the player before the muted preload; it is restored when the preloaded
     * video becomes ready or playback starts.
     */
    private float savedVolume = 0;
    /**
     * Assigned in preloadVideo; startPlayback and the state listener use it, so a bind must have
     * run before startPlayback.
     */
    private SimpleExoPlayer exoPlayer;

    /**
     * True while a preload is in flight; the ready state then pauses and restores the volume instead
     * of counting as a real play start.
     */
    private boolean preloading = false;
    /**
     * Set by setAutoPlay or startPlayback; while false, every state 3 callback pauses playback.
     */
    private boolean autoPlay = false;
    /**
     * Copied from the adapter at creation; in delete mode the report icon becomes a delete action
     * and the download label shows the delete text.
     */
    private boolean showDelete = false;
    /**
     * Drives the download button, with "detail" as its source; setLastPage forwards the page name
     * to it.
     */
    private DetailStatus status = new DetailStatus("detail");

    /**
     * Together with playStartTime it allows one begin event per bind, even though the video loops,
     * until reportPlayEnd clears it.
     */
    private boolean playBegun = false;
    private String lastPage = "";

    private PlayerStateListener playerStateListener = new PlayerStateListener() {
        @Override
        public void onStateChanged(int playbackState) {
            // Only state 3 is handled; other states leave the progress bar and background as they
            // are.
            if (playbackState == 3) {
                progressBar.setVisibility(View.GONE);
                playerView.setBackgroundColor(Color.BLACK);

                if (!preloading) {
                    reportPlayBegin();
                }

                // A row whose tag is not its feed URL, or whose autoplay is off, is paused each
                // time state 3 arrives.
                if (!isTagMatching() || !autoPlay) {
                    pausePlayer();
                }
                // Even with autoplay on, a preload is paused, so the first state 3 after a bind
                // never keeps playing.
                if (preloading) {
                    pausePlayer();
                    // Restoring the volume after the pause leaves the preloaded video waiting with
                    // sound.
                    exoPlayer.setVolume(savedVolume);
                    preloading = false;
                }
            }
        }
    };

    public DetailViewHolder(View view) {
        super(view);

        backButton = view.findViewById(R.id.btn_back);
        titleView = view.findViewById(R.id.title_tv);

        // container refs
        container = view.findViewById(R.id.container);
        progressBar = view.findViewById(R.id.progress_view);

        // user
        avatarView = view.findViewById(R.id.avatar_imageview);
        userNameView = view.findViewById(R.id.user_name_tv);

        // follow
        followView = view.findViewById(R.id.detail_follow_textview);

        likeButton = view.findViewById(R.id.like_button);
        likeCountView = view.findViewById(R.id.like_tv);
        shareView = view.findViewById(R.id.share_tv);
        downloadLayout = findView(R.id.video_download_layout);
        downloadView = downloadLayout.findViewById(R.id.download_tv);
        reportView = view.findViewById(R.id.report_imageview);
        pauseIcon = view.findViewById(R.id.pause_icon);

        // Initialised once per holder; binds reuse this player and only change the path and the
        // container.
        playerManager.init(view.getContext(), false);
        ((Mp4ExoPlayerView) playerManager.getPlayerView()).getExoPlayer().setRepeatMode(Player.REPEAT_MODE_ALL);
    }

    public DogPlayerView getPlayerView() {
        return this.playerView;
    }

    private void bindInfo() {
        backButton.setOnClickListener(this);

        // The text is set even when the title is empty; visibility then hides the view.
        titleView.setText(feed.title);
        if (!TextUtils.isEmpty(feed.title)) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        titleView.setOnClickListener(this);

        // With an empty avatar URL nothing is loaded, so the view keeps whatever image it last
        // showed.
        if (!TextUtils.isEmpty(feed.user.avatarUrl)) {
            ImageHelper.getInstance().display(feed.user.avatarUrl,
                    avatarView, DisplayOptions.getDefaultOptions());
        }

        avatarView.setOnClickListener(this);

        shareView.setOnClickListener(this);
        progressBar.setVisibility(View.GONE);

        // The follow button is hidden on the viewer's own feeds and gets the click listener only
        // when shown.
        if (isCurrentUser(feed.user)) {
            followView.setVisibility(View.GONE);
        } else {
            followView.setVisibility(View.VISIBLE);
            followView.setOnClickListener(this);
        }
    }

    private void resizePlayer() {
        Mp4ExoPlayerView playerView = (Mp4ExoPlayerView) this.playerView;
        // calculateSize turns the feed's width and height into a display size; the container, the
        // texture view and the player view all get that same width and height.
        ImageSize size = ImageSizeUtil.calculateSize(getContext(), feed.width, feed.height);
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.width = size.getWidth();
        layoutParams.height = size.getHeight();
        playerView.getTextureView().setVideoSize(size.getWidth(), size.getHeight());
        container.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParams2 = playerView.getLayoutParams();
        layoutParams2.width = layoutParams.width;
        layoutParams2.height = layoutParams.height;
        playerView.setLayoutParams(layoutParams2);
    }

    /**
     * Starts loading with preloading set so the ready callback pauses rather than reporting a
     * play begin.
     */
    private void preloadVideo() {
        // Read on each bind so that later volume changes act on this holder's player.
        exoPlayer = ((Mp4ExoPlayerView) playerManager.getPlayerView()).getExoPlayer();
        // The current volume is saved before muting overwrites it.
        savedVolume = exoPlayer.getVolume();
        exoPlayer.setVolume(0f);
        preloading = true;
        // The listener is attached before play so that the state 3 callback for this load is
        // received.
        playerManager.setPlayerStateListener(playerStateListener);
        playerManager.play(videoPath);
        Log.e("", "### preload video: " + videoPath);
    }

    @Override
    public void onPlayStop() {
        // no op
    }

    @Override
    public void onPlayerRemoved() {
        // The player view is taken out of this item's container.
        if (container != null) {
            // Clears the container so the player view can be attached elsewhere.
            container.removeAllViews();
        }
    }

    @Override
    public void onPlaying() {
        // no op
    }

    private void reportPlayBegin() {
        // Both guards must allow it; bindPosition and reportPlayEnd are the places that reset
        // them.
        if (playStartTime == 0 && !playBegun) {
            playBegun = true;
            playStartTime = System.currentTimeMillis();
            Bundle params = EventTracker.buildFeedBundle(feed, position, lastPage);
            EventTracker.trackWithSource("play_video_begin", "detail", params);
        }
    }

    /**
     * Report play duration for tracking
     */
    public void reportPlayEnd() {
        // preloading is set again so the next ready state is treated as a preload rather than a
        // fresh play start.
        pausePlayer();
        preloading = true;

        // An end event is sent only after a reported begin. Duration is in seconds: a start 4500
        // ms ago gives 4.5.
        if (playStartTime > 0) {
            Bundle params = EventTracker.buildFeedBundle(feed, position, lastPage);
            params.putFloat("duration",
                    (float) (System.currentTimeMillis() - playStartTime) / 1000);
            EventTracker.trackWithSource("play_video_end", "detail", params);
        }
        // Resetting both lets the next startPlayback report a fresh begin.
        playStartTime = 0;
        playBegun = false;
    }

    @Override
    public Feed getPlayingFeed() {
        return feed;
    }

    private boolean isTagMatching() {
        Object tag = itemView.getTag();
        // Compares, ignoring case, the tag set in bindPosition with the URL of the feed now bound.
        return tag != null && feed != null && tag instanceof String &&
                ((String) tag).equalsIgnoreCase(feed.fileUrl);
    }


    /**
     * Share to WhatsApp, downloading the video first when it is not downloaded yet
     */
    private void shareToWhatsApp() {
        // The share click is tracked either way, with is_installed saying whether the package is
        // enabled.
        if (DeviceInfo.isPackageEnabled(getContext(), "com.whatsapp")) {
            reportShareClick(feed, position, "detail", lastPage, true);
            // While downloading, startDownload runs again and a downloading toast shows. Once
            // downloaded, the listener shares at once. Otherwise the download starts and sharing
            // happens when it completes.
            if (status.isDownloading()) {
                startDownload();
                ToastUtils.showToast(getContext(),
                        getContext().getResources().getString(R.string.downloading),
                        Toast.LENGTH_SHORT);
            } else if (status.isDownloaded()) {
                listener.onShare(feed, position);
            } else {
                startDownload();
            }
        } else {
            reportShareClick(feed, position, "detail", lastPage, false);
            ToastUtils.showToast(getContext(),
                    getContext().getResources().getString(R.string.no_whatsapp_installed),
                    Toast.LENGTH_SHORT);
        }
    }

    private void startDownload() {
        // The progress dialog opens before the download starts; completion shares and then
        // finishes the dialog.
        final ShareProgressDialog d = ShareProgressDialog.show(getContext(), feed, "detail", lastPage);
        status.startDownload(getContext(), true, new DownloadAdapter() {
            @Override
            public void completed(BaseDownloadTask task) {
                listener.onShare(feed, position);
                d.finishProgress();
            }

            @Override
            public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                // Percent as a float: 512 of 2048 bytes gives 25. Values of 1 or less skip the
                // dialog update.
                float progress = soFarBytes*100f/totalBytes;
                if (progress > 1) {
                    d.updateProgress((int)progress);
                }
            }
        });
        // Cancelling the dialog calls cancelDownload with true, so dismissing the progress stops
        // the transfer.
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                status.cancelDownload(true);
            }
        });
    }

    private void pausePlayer() {
        // playerView is null until the first bind attaches it; the pause is skipped then.
        if (playerView != null && playerView.isPlaying()) {
            playerView.pause();
        }
    }

    private void animatePress(final View view) {
        // Grows 2% over 120 ms, and the end listener snaps the view back to full size.
        view.animate()
                .scaleX(1.02f)
                .scaleY(1.02f)
                .setDuration(120)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setScaleY(1f);
                        view.setScaleX(1f);
                    }
                })
                .start();
    }

    private static void reportShareClick(Feed feed, int position, String source, String lastPage,
                                         boolean installed) {
        Bundle params = new Bundle();
        params.putString("vid", feed.id);
        params.putString("tag_id", feed.getCategoryTag());
        params.putString("refresh_id", feed.refreshId);
        params.putBoolean("is_installed", installed);
        params.putString("source", source);
        // last_page is added only when it is non-empty.
        if (!TextUtils.isEmpty(lastPage)) {
            params.putString("last_page", lastPage);
        }
        EventTracker.trackWithSource("click_share", source, params);
    }

    private static boolean isCurrentUser(User u) {
        // False for a null user or an empty id; otherwise compares with the current profile id,
        // ignoring case.
        return u != null && !TextUtils.isEmpty(u.userId) && u.userId.equalsIgnoreCase(
                UserProfileManager.getInstance().getCurrentProfile().id);
    }

    private void bindActions(final int position) {
        // bindFeed skips the download label in this mode, so the delete text set below is not
        // overwritten.
        if (showDelete) {
            reportView.setImageResource(R.drawable.video_icon_delete);
            reportView.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  if (listener != null) {
                                                      listener.onDelete(feed, position);
                                                  }
                                              }
                                          }
            );
            downloadView.setText(R.string.delete);
        } else {
            reportView.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  // Reads the holder's position at click time, while
                                                  // the delete branch uses the position captured at
                                                  // bind.
                                                  listener.onReport(feed, DetailViewHolder.this.position);
                                              }
                                          }
            );
        }

        status.setHolder(this);
        // The holder is set first, so the download event built by the status carries this holder
        // as its callback.
        status.bind(downloadLayout, feed, position);
        status.setDownloadListener(new DownloadAdapter() {
            @Override
            public void completed(BaseDownloadTask task) {
                // A finished download starts the proxy URL only when this row still shows that
                // feed and its progress bar is visible.
                if (matchesFeed(feed) && progressBar.getVisibility() == View.VISIBLE) {
                    videoPath = ProxyCacheProvider.getProxyCache().getProxyUrl(feed.fileUrl);
                    playerManager.play(videoPath);
                }
            }
        });
    }

    public boolean matchesFeed(Feed feed) {
        return this.feed != null && feed != null && this.feed.equals(feed);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;

        // Enabling autoplay starts a player that is not playing; one already playing goes on.
        if (this.autoPlay && (playerView == null || !playerView.isPlaying())) {
            togglePlay();
        }
    }

    public void startPlayback() {
        // The progress bar stays visible until the state 3 callback hides it.
        progressBar.setVisibility(View.VISIBLE);
        pauseIcon.setVisibility(View.GONE);

        Log.e("","### startPlay " + this.position);

        // Clearing preloading lets the next ready state report a play begin and keep playing.
        preloading = false;
        autoPlay = true;

        // Restores the volume saved before muting, because a preload that never reached state 3
        // would still be silent.
        exoPlayer.setVolume(savedVolume);
        playerManager.setPlayerStateListener(playerStateListener);
        playerManager.play(videoPath);

        // Each call records the feed, including repeated calls for the same item.
        PlayedFeedRecorder.getInstance().record(feed);
    }

    public void togglePlay() {
        if (playerView != null) {
            // Pausing shows the pause icon and tracks a pause event; resuming hides the icon and
            // tracks nothing.
            if (playerView.isPlaying()) {
                playerView.pause();
                pauseIcon.setVisibility(View.VISIBLE);
                EventTracker.trackWithSource("play_video_paused", "detail", EventTracker.buildFeedBundle(feed, position, lastPage));
            } else {
                playerView.start();
                pauseIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped when there is no listener or the throttle sees a fast click. Title
        // and like-count clicks reach the default branch and do nothing.
        if (listener != null && !ClickThrottle.isFastClick()) {
            switch (v.getId()) {
                case R.id.detail_follow_textview:
                    animatePress(v);
                    this.listener.onFollow(feed, position);
                    break;
                case R.id.avatar_imageview:
                    this.listener.onProfile(feed, position);
                    break;
                case R.id.btn_back:
                    this.listener.onBack(feed, position);
                    break;
                case R.id.share_tv:
                    shareToWhatsApp();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void bindPosition(int position, Feed item) {
        super.bindPosition(position, item);
        // Tracking is reset first, so a recycled holder can report a new begin for its new feed.
        playStartTime = 0;

        FeedProxyCache.getInstance().recordFeed(feed);

        Log.e("", "### feed item position : " + position + ", info : " + item);
        playBegun = false;
        // The tag holds the feed URL that isTagMatching checks whenever state 3 arrives.
        itemView.setTag(feed.fileUrl);
        videoPath = ProxyCacheProvider.getProxyCache().getProxyUrl(feed.fileUrl);

        bindInfo();
        bindFeed(feed, position);
        // The preload starts before the player view is attached below. The listener pauses it when
        // state 3 arrives.
        preloadVideo();

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });

        // The returned view is what pause, toggle and resizePlayer use, so resizePlayer must come
        // after this.
        playerView = playerManager.attachToContainer(this, container, this.position);
        playerView.setBackgroundResource(R.drawable.video_waiting_loading);

        resizePlayer();
        bindActions(position);
    }

    public void setListener(OnFeedActionListener listener) {
        this.listener = listener;
    }

    public void onLikeFailed(Feed feed) {
        // Acts only when the failed feed equals the bound one. It resets the like state and count
        // from that feed and shows a failure toast.
        if (likeButton != null && this.feed != null && feed != null && this.feed.equals(feed)) {
            likeButton.clearAnimation();
            likeButton.setLiked(feed.favorited);
            likeCountView.setText(String.valueOf(feed.favCount));
            ToastUtils.showToast(getContext(),
                    getContext().getResources().getString(R.string.failed_to_like_the_video),
                    Toast.LENGTH_SHORT);
        }
    }

    public void bindFeed(Feed feed, int position) {
        // Updates arriving for any feed other than the bound one are ignored.
        if (this.feed != null && feed != null && this.feed.equals(feed)) {
            // The followed flag decides whether the follow button shows its followed or follow
            // state.
            if (feed.user.followed) {
                this.followView.setText(R.string.followed);
                this.followView.setCompoundDrawablesWithIntrinsicBounds(
                        getContext().getResources().getDrawable(R.drawable.detail_video_followed), null, null, null);
            } else {
                this.followView.setText(R.string.follow);
                this.followView.setCompoundDrawablesWithIntrinsicBounds(
                        getContext().getResources().getDrawable(R.drawable.detail_video_follow), null, null, null);
            }

            userNameView.setText(feed.user.name);

            likeButton.setLiked(feed.favorited);
            // Liking and unliking both call onLike with the holder's current feed and position.
            likeButton.setOnLikeListener(new com.like.OnLikeListener() {
                @Override
                public void liked(LikeButton l) {
                    listener.onLike(DetailViewHolder.this.feed, DetailViewHolder.this.position);
                }

                @Override
                public void unLiked(LikeButton l) {
                    listener.onLike(DetailViewHolder.this.feed, DetailViewHolder.this.position);
                }
            });

            likeCountView.setText(String.valueOf(feed.favCount));
            likeCountView.setOnClickListener(this);

            shareView.setText(String.valueOf(feed.shareCount));

            // In delete mode the label is left for bindActions, which sets the delete text.
            if (!showDelete) {
                downloadView.setText(String.valueOf(feed.downloadCount));
            }
        }
    }

    public void setLastPage(String lastPage) {
        this.lastPage = lastPage;
        // Forwarded so the status's page name matches the one used in this holder's events.
        status.setLastPage(lastPage);
    }

    public void setShowDelete(boolean showDelete) {
        // Takes effect on the next bindActions, which runs during bindPosition.
        this.showDelete = showDelete;
    }
}
