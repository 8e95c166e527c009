package com.syvano.list.holder;

import android.content.Context;
import android.view.View;

public class BaseHolder{

    public View itemView;
    protected Context context;

    public BaseHolder(View view){
        itemView = view;
        // A null view leaves context null, so subclasses must not assume a context exists.
        context = view != null ? view.getContext() : null;
    }

    /**
     * Asking for the wrong view type fails at the caller's assignment, not here.
     */
    protected <T extends View> T findView(int id) {
        return itemView.findViewById(id);
    }
}
