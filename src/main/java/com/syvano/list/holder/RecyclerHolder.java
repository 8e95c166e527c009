/*
 * ViewHolder base with helpers to get the item's context, set one click listener on the whole
 * item, and look up child views by id, cast to the caller's type.
 */
package com.syvano.list.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerHolder extends RecyclerView.ViewHolder {

    public RecyclerHolder(View itemView) {
        super(itemView);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        itemView.setOnClickListener(clickListener);
    }

    protected <T extends View> T findView(int id) {
        View view = null;
        if(itemView != null) {
            view = itemView.findViewById(id);
        }
        // An unchecked cast, so a wrong type fails with ClassCastException at the caller's
        // assignment; the result is null when no view has that id.
        return (T) view;
    }
}
