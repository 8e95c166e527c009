/*
 * ListView-style BaseAdapter for D items that reuses rows through a holder stored as the row
 * view's tag. getView creates a holder only when no recycled view is given, then rebinds it to the
 * current position's item every time. Subclasses supply the items, holder creation and binding.
 */
package com.syvano.list.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syvano.list.holder.BaseHolder;

import java.util.List;

public abstract class SimpleListAdapter<D, VH extends BaseHolder> extends BaseAdapter {

    public List<D> getItems() {
        return this.items;
    }

    /**
     * Not initialised here; a subclass has to assign it before any other method runs.
     */
    protected List<D> items;

    public void addItems(List<D> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public D getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder = null;
        if (convertView == null) {
            holder = createViewHolder(parent, getItem(position));
            convertView = holder.itemView;
            convertView.setTag(holder);
        } else {
            // Relies on each recycled row having come from this adapter, whose tag is the holder
            // set above.
            holder = (VH)convertView.getTag();
        }

        bindViewHolder(holder, position, getItem(position));
        return convertView;
    }

    protected View inflateView(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    protected abstract VH createViewHolder(ViewGroup parent, D data);

    protected abstract void bindViewHolder(VH holder, int position, D data);

}
