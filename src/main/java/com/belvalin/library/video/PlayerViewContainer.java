/*
 * FrameLayout that hosts a DogPlayerView filling its whole area and remembers the most recently
 * added player and its source code. addPlayer attaches the player and stamps the source on it.
 * removePlayer takes it out and fires the player's own detach listener. reparent moves a player
 * from whatever parent it has into this container, reusing the last stored source. Separately, the
 * container reports its own window detachment to a DetachListener.
 */
package com.belvalin.library.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class PlayerViewContainer extends FrameLayout {

    /**
     * Static, so every container shares one params object; addPlayer sets its gravity each time
     * before use.
     */
    private final static FrameLayout.LayoutParams fullSizeParams = new FrameLayout
            .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private DogPlayerView playerView;
    private DetachListener detachListener;
    private int playerSource;

    public PlayerViewContainer(Context context) {
        this(context, null);
    }

    public PlayerViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void removePlayer(DogPlayerView player) {
        if (player != null) {
            super.removeView(player);
            // Clears the stored reference even if the removed player was not the one last added.
            playerView = null;
            player.notifyDetached();
        }
    }

    public void addPlayer(DogPlayerView player, int source) {
        if (player != null) {
            this.playerSource = source;
            fullSizeParams.gravity = Gravity.CENTER;
            super.addView(player, fullSizeParams);
            playerView = player;
            player.setPlayerSource(source);
        }
    }

    public void reparent(DogPlayerView playerView) {
        // The view must leave its current parent first, because ViewGroup.addView throws
        // IllegalStateException for a child that already has a parent.
        ViewGroup parent = (ViewGroup) playerView.getParent();
        if (parent != null) {
            parent.removeView(playerView);
        }
        // re-add player to this container
        addPlayer(playerView, playerSource);
    }

    /**
     * return player double click view,
     * if player is not set, return original view.
     *
     * @return double click view
     */
    public View getDoubleClickView() {
        return playerView != null ? playerView.getDoubleClickView() : this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Fires when the container itself leaves the window, independently of the player's own
        // detach listener.
        if (detachListener != null) {
            detachListener.onDetach();
        }
    }

    public void setOnDetachListener(DetachListener listener) {
        this.detachListener = listener;
    }

    public interface DetachListener {
        void onDetach();
    }
}
