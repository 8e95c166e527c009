/*
 * Base RecyclerView adapter over an owned list of D items, with helpers to append, prepend, remove
 * and clear that send the matching change notifications. onBindViewHolder is final: it looks up
 * the item by position and hands it to the subclass's bindViewHolder. bindClick wires a row to the
 * optional item click listener.
 */
package com.syvano.list.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.video.utils.ListUtils;
import com.syvano.list.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<D, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {

    protected final List<D> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected View inflateView(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public final void onBindViewHolder(V holder, int position) {
        bindViewHolder(holder, position, getItem(position));
    }

    protected abstract void bindViewHolder(V holder, int position, D data);

    /**
     * item and position are captured at bind time, so a click reports the position the row had
     * when it was bound; the listener is read at click time, so setting it later still works.
     */
    protected void bindClick(V holder, final D item, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item, position);
                }
            }
        });
    }


    protected OnItemClickListener<D> itemClickListener;

    public void setOnItemClickListener(OnItemClickListener<D> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void addItem(D item) {
        if (item == null) {
            return;
        }
        int start = items.size();
        items.add(item);
        notifyItemRangeInserted(start, 1);
    }

    /**
     * Appending to a non-empty list notifies only the new range, while starting from empty redraws
     * everything; input that ListUtils treats as empty is ignored.
     */
    public void addItems(List<D> newItems) {
        if (ListUtils.isNotEmpty(newItems)) {
            int start = items.size();
            items.addAll(newItems);
            if (start > 0) {
                notifyItemRangeInserted(start, newItems.size());
            } else {
                notifyDataSetChanged();
            }
        }
    }

    public void addItemToTop(D item) {
        if (item == null) {
            return;
        }
        items.add(0, item);
        notifyItemRangeInserted(0, 1);
    }

    /**
     * Prepends the batch in its own order; on an empty list it falls back to a full redraw.
     */
    public void addItemsToTop(List<D> newItems) {
        if (ListUtils.isNotEmpty(newItems)) {
            if (items.size() > 0) {
                items.addAll(0, newItems);
                notifyItemRangeInserted(0, newItems.size());
            } else {
                items.addAll(newItems);
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Removes the first equal element, if any, and redraws the whole list rather than one slot.
     */
    public void removeItem(D item) {
        this.items.remove(item);
        notifyDataSetChanged();
    }

    public D getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Returns the live backing list; changing it directly sends no notification.
     */
    public List<D> getItems() {
        return items;
    }

    public void removeItemAt(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        this.items.remove(position);
        notifyItemRemoved(position);
    }

    public D getLastItem() {
        int itemCount = items.size();
        if (itemCount >= 1) {
            return items.get(itemCount - 1);
        }
        return null;
    }

    public D getFirstItem() {
        return items.size() > 0 ? items.get(0) : null;
    }

    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

}
