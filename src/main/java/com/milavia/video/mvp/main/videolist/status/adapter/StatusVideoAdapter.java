/*
 * Lists status feeds in rows three quarters of the screen width high. getItemViewType splits image
 * feeds from video feeds, the holder factory builds a row for either type, and bindVideo sizes the
 * row before binding the feed to it.
 */
package com.milavia.video.mvp.main.videolist.status.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.milavia.video.mvp.main.videolist.status.holder.StatusFeedHolder;
import com.syvano.Feed;
import com.syvano.util.ScreenUtils;
import com.syvano.list.adapter.BaseRecyclerAdapter;

public class StatusVideoAdapter extends BaseRecyclerAdapter {

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position, Object data) {
        bindVideo((StatusFeedHolder) viewHolder,position, (Feed) data);
    }

    protected void bindVideo(StatusFeedHolder viewHolder, int position, Feed data) {
        int screenWidth = ScreenUtils.getScreenWidth(viewHolder.getContext());
        // On a screen 1080 pixels wide, 1080 * 0.75 gives rows 810 pixels high; setHeight ignores
        // a result that is not positive.
        viewHolder.setHeight((int) (screenWidth * 0.75f));
        viewHolder.bind(data,position);
    }

    @Override
    public int getItemViewType(int position) {
        // The cast assumes every item in this adapter is a Feed.
        Feed feed = (Feed) getItem(position);
        // 10086: image status, 10087: video status
        if(feed.isImage()) {
            return 10086;
        }
        return 10087;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVideoHolder(parent,viewType);
    }

    public StatusFeedHolder createVideoHolder(ViewGroup parent, int viewType) {
        // Returns null for any type but 10086 and 10087.
        return StatusViewHolderFactory.createViewHolder(parent,viewType);
    }

}
