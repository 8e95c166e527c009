/*
 * Turns a list of Feed items into detail-page rows, each a DetailViewHolder that owns its own
 * video player. Every holder created is added to the players list, so releasePlayers can reset and
 * destroy all of them in one pass. The delete flag reaches a holder only when it is created. The
 * last-page value and the action listener are pushed on every bind. So setShowDelete must be
 * called before rows are created to affect them.
 */
package com.milavia.video.mvp.detail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.video.mvp.mainlist.video.player.Mp4VideoPlayer;
import com.video.yoha.R;
import com.syvano.Feed;
import com.syvano.list.adapter.BaseRecyclerAdapter;

import java.util.LinkedList;
import java.util.List;

public class DetailAdapter extends BaseRecyclerAdapter {
    /**
     * Grows by one entry for each holder created; releasePlayers walks it in creation order.
     */
    private List<Mp4VideoPlayer> players = new LinkedList<>();

    private boolean showDelete = false;
    private String lastPage = "";

    /**
     * postType is not used, so every view type gets the same layout and holder class.
     */
    public DetailViewHolder createHolder(ViewGroup parent, int postType) {
        View view = inflateView(R.layout.video_detail_item,  parent);
        DetailViewHolder holder = new DetailViewHolder(view);
        holder.setShowDelete(showDelete);
        players.add(holder.playerManager);
        return holder;
    }

    private OnFeedActionListener actionListener;

    public void setOnItemClickListener(OnFeedActionListener actionListener) {
        this.actionListener = actionListener;
    }

    protected void bindHolder(DetailViewHolder vh, int index, Feed feed) {
        if (vh != null) {
            // Last page is set before bindPosition, since the preload and the events reported
            // during the bind read it.
            vh.setLastPage(lastPage);
            vh.bindPosition(index, feed);
            vh.setListener(actionListener);
        }
    }

    public void setLastPage(String lastPage) {
        this.lastPage = lastPage;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the feed's kind, or 0 when there is no item at that position.
        Feed feed = (Feed) getItem(position);

        if (feed == null) {
            return 0;
        } else {
            return feed.getKind();
        }
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, int index, Object model) {
        bindHolder((DetailViewHolder) holder, index, (Feed) model);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void releasePlayers() {
        for (Mp4VideoPlayer player : players) {
            if (player != null) {
                player.reset();
                player.destroyPlayer();
            }
        }
    }
}
