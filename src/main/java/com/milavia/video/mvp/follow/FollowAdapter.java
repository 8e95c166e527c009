/*
 * Binds user rows that each carry a follow button, for either the followers page or the following
 * page. The page type given to the constructor is handed to every row's holder on each bind, and
 * from there to its FollowButton.
 */
package com.milavia.video.mvp.follow;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.video.yoha.R;
import com.syvano.User;
import com.syvano.list.adapter.BaseRecyclerAdapter;

public class FollowAdapter extends BaseRecyclerAdapter {
    String pageType = "";

    public FollowAdapter(String pageType) {
        this.pageType = pageType;
    }

    /**
     * Every view type gets the same row layout.
     */
    public FollowViewHolder createHolder(ViewGroup parent, int type) {
        View view = inflateView(R.layout.follower_item_layout, parent);
        return new FollowViewHolder(view);
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
        bindHolder((FollowViewHolder) holder, position, (User) item);
    }

    protected void bindHolder(FollowViewHolder holder, int position, User item) {
        if (holder != null) {
            // The source must be set before bind, because bind copies it into the button at that
            // moment.
            holder.setSource(pageType);
            holder.bind(item, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Owns one FollowButton for its whole life; the button finds its views once here and is
     * rebound to a new user on each bind.
     */
    public static class FollowViewHolder extends RecyclerView.ViewHolder {
        private FollowButton followButton = new FollowButton();
        private String source = "";

        public FollowViewHolder(View itemView) {
            super(itemView);
            followButton.bindViews(itemView);
        }

        public void bind(User content, int position) {
            followButton.setSource(source);
            followButton.bindUser(content, position);
        }

        public void setSource(String source) {
            this.source = source;
        }

        /**
         * Exposes the button's presenter so the list fragment can set the event source when the
         * row is attached.
         */
        public FollowPresenter getPresenter() {
            return followButton.getPresenter();
        }

    }
}
