/*
 * Feed holder backed by a VideoCardHolder. The constructor sets the card's sizing and binds its
 * views to the item view. Each bindPosition then fills the card and logs a content-view event.
 */
package com.milavia.video.mvp.main.adapter.holder;

import android.view.View;

import com.milavia.video.app.AlaskaApp;
import com.milavia.video.mvp.holder.VideoCardHolder;
import com.syvano.Feed;
import com.syvano.util.ScreenUtils;

public class VideoViewHolder extends FeedViewHolder {

    private VideoCardHolder cardHolder = new VideoCardHolder();

    public VideoViewHolder(View view) {
        this(view, true);
    }

    public VideoViewHolder(View view, boolean autoSize) {
        super(view);
        cardHolder.setAutoSize(autoSize);
        // Caps card height at 0.625 of the screen width. For example, a 1080 px wide screen gives
        // 675 px, and the cast truncates any fraction.
        cardHolder.setMaxHeight((int) (ScreenUtils.getScreenWidth(getContext()) * 0.625d));
        cardHolder.bindViews(view);
    }

    @Override
    public void bindPosition(int position, Feed feed) {
        super.bindPosition(position, feed);
        cardHolder.bindFeed(feed, position);
        // Logged on every bind, so a recycled row that is bound again logs another event.
        AlaskaApp.getEventLogger().track("fb_mobile_content_view");
    }
}
