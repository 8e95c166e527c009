/*
 * Adapts a list of Feed items for a RecyclerView. getItemViewType reports each feed's kind, and
 * onCreateViewHolder passes that kind to createHolder. bindViewHolder casts each item to Feed and
 * hands it to bindFeed, which passes the keyword, the position and the base adapter's
 * itemClickListener to the holder.
 */
package com.milavia.video.mvp.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.video.mvp.main.adapter.holder.VideoViewHolder;
import com.milavia.video.utils.ListUtils;
import com.video.yoha.R;
import com.syvano.Feed;
import com.syvano.list.adapter.BaseRecyclerAdapter;

import java.util.List;

public class FeedListAdapter extends BaseRecyclerAdapter {

    /**
     * Starts empty, so holders receive a non-null last page until setKeyword is called.
     */
    private String keyword = "";

    /**
     * Inflates the video row only for kind 1 and returns null for every other kind;
     * UserVideoListAdapter overrides this to swap the layout.
     */
    public VideoViewHolder createHolder(ViewGroup parent, int type) {
        VideoViewHolder holder = null;
        // only view type 1 gets a holder
        if (type == 1) {
            View view = inflateView(R.layout.video_list_item, parent);
            holder = new VideoViewHolder(view);
        }
        return holder;
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, int position, Object data) {
        bindFeed((VideoViewHolder) holder, position, (Feed) data);
    }

    /**
     * Last page is bound first, then position and feed (in VideoViewHolder this also fills the
     * card), then a click listener that captures this feed.
     */
    protected void bindFeed(VideoViewHolder holder, int position, Feed newsFeed) {
        if (holder != null) {
            holder.bindLastPage(keyword);
            holder.bindPosition(position, newsFeed);
            holder.bindClickListener(newsFeed, itemClickListener);
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getItemViewType(int position) {
        Feed feed = (Feed) getItem(position);
        // A null item reports kind 0, which createHolder turns into no holder.
        return feed == null ? 0 : feed.getKind();
    }

    /**
     * Scans in order and compares refreshId with each feed's id field, not its refreshId. It
     * returns the first match, or -1 when nothing matches or the list is empty. refreshId must be
     * non-null because equals is called on it.
     */
    public int findPositionById(String refreshId) {
        List<Feed> feedList = getItems();
        if (ListUtils.isNotEmpty(feedList)) {
            int size = feedList.size();
            for (int i = 0; i < size; i++) {
                Feed feed = (Feed) getItem(i);
                if (refreshId.equals(feed.id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createHolder(viewGroup, type);
    }
}
