/*
 * Moves one DogPlayerView between its feed container and a full-window container. bindListeners
 * hooks weakly held adapters to the player, so its fullscreen enter and exit events run
 * startFullscreen and exitFullscreenMode, and its detach event runs notifyFeedStopped. Entering
 * finds the Activity from the player's parent, detaches the player while remembering its
 * container, places it in a fullscreen container over android.R.id.content and sets the window
 * flags. Exiting restores the window and reparents the player into the remembered container. The
 * isFullscreen flag spans the move, so detaches caused by the move do not end the feed's playback.
 */
package com.milavia.video.mvp.mainlist.video.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.milavia.video.mvp.main.adapter.holder.FeedPlaybackCallback;
import com.belvalin.library.video.DogPlayerView;
import com.belvalin.library.video.PlayerViewContainer;
import com.belvalin.library.video.callback.FullscreenListener;
import com.belvalin.library.video.callback.base.WeakReferenceHolder;
import com.syvano.statusbar.StatusBarHelper;

public class PlayerFullscreenHelper {

    /**
     * Shared MATCH_PARENT params, so the fullscreen container covers the whole content view.
     */
    private final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private DogPlayerView playerView;
    private ViewGroup contentView;
    private Activity activity;
    /**
     * Every getPlayerView call sets this to the container the player was just removed from, or to
     * null when it had none; restoreLayout puts the player back there.
     */
    private PlayerViewContainer originalContainer;
    private PlayerViewContainer fullscreenContainer;
    private boolean isFullscreen = false;
    private FeedPlaybackCallback feedItem;

    /**
     * Does nothing without an activity; the status bar is restored only when a content view was
     * found, and orientation is forced back to portrait.
     */
    static void exitFullscreen(Activity activity, ViewGroup contentView) {
        if (activity != null) {
            if (contentView != null) {
                StatusBarHelper.setStatusBarVisibility(activity, View.VISIBLE);
            }
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * With animate false the activity turns to landscape; with animate true the orientation stays
     * and showFullscreenPlayer scales the container up instead. The screen is kept on until
     * exitFullscreen clears the flag.
     */
    static void enterFullscreen(Activity activity, ViewGroup contentView, boolean animate) {
        if (activity != null) {
            if (!animate) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            if (contentView != null) {
                StatusBarHelper.setStatusBarVisibility(activity, View.GONE);
            }
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public PlayerFullscreenHelper(DogPlayerView playerView) {
        this.playerView = playerView;
    }

    /**
     * The container is first removed from any earlier parent, because adding a view that still has
     * a parent throws. getPlayerView detaches the player and records originalContainer before the
     * player is added, and the animation grows the container from half size to full over 250 ms.
     */
    private void showFullscreenPlayer(boolean animate) {
        ViewGroup parent = (ViewGroup) fullscreenContainer.getParent();
        if (parent != null) {
            parent.removeView(fullscreenContainer);
        }
        fullscreenContainer.addPlayer(getPlayerView(), 3);
        contentView.addView(fullscreenContainer, layoutParams);
        VideoPlayerController.savePosition(playerView);
        if (animate) {
            fullscreenContainer.setScaleX(0.5f);
            fullscreenContainer.setScaleY(0.5f);
            fullscreenContainer.animate().scaleX(1).scaleY(1).setDuration(250).start();
        }
    }

    /**
     * isFullscreen is set even when no activity is found, so notifyFeedStopped is suppressed until
     * exit.
     */
    private void startFullscreen(boolean hadContainer, boolean animate) {
        isFullscreen = true;
        findActivity();

        if (activity != null && contentView != null) {
            if (fullscreenContainer == null) {
                fullscreenContainer = new PlayerViewContainer(activity);
            }
            showFullscreenPlayer(animate);
            enterFullscreen(activity, contentView, animate);
        }

        if (feedItem != null && feedItem.getPlayingFeed() != null) {
        }
    }

    /**
     * Both fields are cleared first, so a failed lookup leaves no stale values. Only a parent
     * context that is itself an Activity is used; otherwise startFullscreen moves nothing.
     */
    private void findActivity() {
        activity = null;
        contentView = null;
        if (playerView == null || playerView.getParent() == null) return;
        Context context = ((ViewGroup) playerView.getParent()).getContext();
        if (context != null && context instanceof Activity) {
            activity = (Activity) context;
            contentView = activity.findViewById(android.R.id.content);
        }
    }

    private void exitFullscreenMode() {
        // The layout is restored only if entry found an activity; the fields and the flag are
        // cleared either way.
        if (activity != null && contentView != null) {
            restoreLayout();
        }

        activity = null;
        contentView = null;
        isFullscreen = false;
    }

    private void restoreLayout() {
        // The window is restored before the player leaves the fullscreen container and rejoins its
        // original one, where its position is saved; with no original container the player stays
        // detached. The fullscreen container is then removed from the content view.
        exitFullscreen(activity, contentView);
        if (fullscreenContainer != null) {
            fullscreenContainer.removePlayer(playerView);
        }
        if (originalContainer != null) {
            originalContainer.reparent(playerView);
            VideoPlayerController.savePosition(playerView);
        }
        contentView.removeView(fullscreenContainer);
    }

    void bindListeners() {
        // Both adapters hold the helper weakly, so the player's listeners do not keep it alive,
        // and events that arrive after it is collected are ignored.
        playerView.addListener(new FullscreenListenerAdapter(this));
        playerView.setDetachListener(new DetachListenerAdapter(this));
    }

    public void setFeedItem(FeedPlaybackCallback item) {
        feedItem = item;
    }

    /**
     * Not a plain getter: each call pulls the player out of its current PlayerViewContainer and
     * overwrites originalContainer, so the caller must add the returned view somewhere.
     */
    DogPlayerView getPlayerView() {
        if (playerView != null) {
            originalContainer = detachFromContainer();
        }
        return playerView;
    }

    PlayerViewContainer detachFromContainer() {
        if (playerView == null) return null;
        ViewGroup parent = (ViewGroup) playerView.getParent();
        // A parent that is not a PlayerViewContainer is left alone and null is returned, with the
        // player still inside it.
        if (parent != null && parent instanceof PlayerViewContainer) {
            PlayerViewContainer container = (PlayerViewContainer) parent;
            container.removePlayer(playerView);
            return container;
        }
        return null;
    }

    public void notifyFeedStopped() {
        // On detach the feed is told playback stopped and then released, but not while fullscreen,
        // where the view detaches as part of the move.
        if (!isFullscreen && feedItem != null) {
            feedItem.onPlayStop();
            clearFeedItem();
        }
    }

    public void clearFeedItem() {
        feedItem = null;
    }

    /**
     * Empties and drops both containers, so the next entry builds a new fullscreen container and
     * restoreLayout has no original container to return the player to.
     */
    void clearContainers() {
        if (originalContainer != null) {
            originalContainer.removeAllViews();
            originalContainer = null;
        }
        if (fullscreenContainer != null) {
            fullscreenContainer.removeAllViews();
            fullscreenContainer = null;
        }
    }

    private static class FullscreenListenerAdapter extends WeakReferenceHolder<PlayerFullscreenHelper> implements FullscreenListener {
        public FullscreenListenerAdapter(PlayerFullscreenHelper fullscreenHelper) {
            super(fullscreenHelper);
        }

        @Override
        public void onEnterFullscreen(boolean hadContainer, boolean animate) {
            if (isReferenceAlive()) {
                getReference().startFullscreen(hadContainer, animate);
            }
        }

        @Override
        public void onExitFullscreen() {
            if (isReferenceAlive()) {
                getReference().exitFullscreenMode();
            }
        }
    }

    static class DetachListenerAdapter extends WeakReferenceHolder<PlayerFullscreenHelper> implements DogPlayerView.OnDetachListener {
        public DetachListenerAdapter(PlayerFullscreenHelper fullscreenHelper) {
            super(fullscreenHelper);
        }

        @Override
        public void onDetach() {
            if (isReferenceAlive()) {
                getReference().notifyFeedStopped();
            }
        }
    }
}
