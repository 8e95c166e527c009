/*
 * Reuses FeedListAdapter's view types, binding and keyword handling, but for kind 1 it inflates a
 * user-video cover layout and builds the holder with autoSize off.
 */
package com.milavia.video.mvp.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.video.mvp.main.adapter.holder.VideoViewHolder;
import com.video.yoha.R;

public class UserVideoListAdapter extends FeedListAdapter {

    @Override
    public VideoViewHolder createHolder(ViewGroup parent, int type) {
        VideoViewHolder holder = null;
        // only view type 1 gets a holder
        if (type == 1) {
            View view = inflateView(R.layout.user_video_cover_item, parent);
            // Passes false for autoSize; the one-argument constructor used by the parent adapter
            // passes true.
            holder = new VideoViewHolder(view, false);
        }
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createHolder(viewGroup, type);
    }
}
