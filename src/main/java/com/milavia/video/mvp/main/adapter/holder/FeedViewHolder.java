/*
 * Base holder for feed rows. It keeps the bound feed and position, routes row clicks to an
 * OnItemClickListener, and passes the source page to its FeedActionHolder and FollowButton.
 * Concrete subclasses add the views and extend bindPosition.
 */
package com.milavia.video.mvp.main.adapter.holder;

import android.text.TextUtils;
import android.view.View;

import com.milavia.video.mvp.holder.FeedActionHolder;
import com.milavia.video.mvp.follow.FollowButton;
import com.syvano.Feed;
import com.syvano.list.listener.OnItemClickListener;
import com.syvano.list.holder.RecyclerHolder;

public abstract class FeedViewHolder extends RecyclerHolder {

    protected Feed feed;
    private final FollowButton followButton = new FollowButton();
    protected final FeedActionHolder actionHolder = new FeedActionHolder();
    protected int position;

    public FeedViewHolder(View view) {
        super(view);
        // The tag lets code that holds only the item view get back to this holder through getTag.
        view.setTag(this);
    }

    public FollowButton getFollowButton() {
        return followButton;
    }

    public void bindPosition(int position, Feed feed) {
        this.feed = feed;
        this.position = position;
    }

    public void bindClickListener(final Feed feed, final OnItemClickListener<Feed> listener) {
        setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The feed is the one captured at bind time, but notifyItemClick reads the
                // position field, so the index is whatever the latest bindPosition set.
                notifyItemClick(feed, listener);
            }
        });
    }

    protected void notifyItemClick(Feed feed, OnItemClickListener<Feed> listener) {
        if (listener != null) {
            listener.onItemClick(feed, position);
        }
    }

    /**
     * The same page string goes to both the action holder, as its source, and the follow button.
     */
    public void bindLastPage(String lastPage) {
        actionHolder.setSource(lastPage);
        followButton.setLastPage(lastPage);
    }

    /**
     * Compares id with the bound feed's owner id, ignoring case, not with the feed id. Returns
     * false for an empty id or before any feed has been bound.
     */
    public boolean isCurrentFeed(String id) {
        return !TextUtils.isEmpty(id) && feed != null && id.equalsIgnoreCase(feed.getOwnerId());
    }
}
