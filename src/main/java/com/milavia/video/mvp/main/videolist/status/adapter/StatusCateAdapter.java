/*
 * Shows each category as a single text row. onCreateViewHolder inflates the item layout and uses
 * its root as the label. bindViewHolder casts the item to Category, wires the row's click, then
 * sets the title and the selected state.
 */
package com.milavia.video.mvp.main.videolist.status.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.video.yoha.R;
import com.syvano.Category;
import com.syvano.list.adapter.BaseRecyclerAdapter;
import com.syvano.list.holder.RecyclerHolder;

public class StatusCateAdapter extends BaseRecyclerAdapter {

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position, Object data) {
        bindCate((CateHolder) viewHolder,position,(Category) data);
    }

    protected void bindCate(CateHolder viewHolder, int position, Category cate) {
        bindClick(viewHolder,cate,position);
        viewHolder.label.setText(cate.title);
        // Setting this on every bind also clears the selected state on a reused row whose new
        // category is not selected.
        viewHolder.label.setSelected(cate.selected);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCateHolder(parent,viewType);
    }

    public CateHolder createCateHolder(ViewGroup parent, int viewType) {
        View view = inflateView(R.layout.status_cate_item_layout,parent);
        return new CateHolder(view);
    }

    public static class CateHolder extends RecyclerHolder {
        public TextView label;
        public CateHolder(View itemView) {
            super(itemView);
            // The cast requires the item layout's root view to be a TextView, or construction
            // throws ClassCastException.
            label = (TextView) itemView;
        }
    }

}
