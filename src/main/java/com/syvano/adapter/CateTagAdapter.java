/*
 * Feeds category tags to a flow layout from a private copy of the caller's list. When
 * showCreateTag is on, the shared CREATE_TAG is kept as the last entry. That entry gets a fixed
 * label and background and is never recoloured on selection. A non-zero color builds rounded tint
 * and white backgrounds for selected and unselected tags; with color 0 selection leaves
 * backgrounds untouched.
 */
package com.syvano.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvano.CateTag;
import com.video.yoha.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: Holds a list of category tags.
 */
public class CateTagAdapter extends TagAdapter {
    /**
     * One instance shared by every adapter: createTagView writes its label into this object's name
     * each time the create entry is drawn.
     */
    public static final CateTag CREATE_TAG = new CateTag("create-id", "");

    private final List<CateTag> tags = new ArrayList<CateTag>();

    /**
     * whether to display create tag as the last item.
     */
    private boolean showCreateTag = false;

    public CateTagAdapter(List<CateTag> tags, int color) {
        this(tags, color, true);
    }


    public CateTagAdapter(List<CateTag> tags, int color, boolean showCreateTag) {
        // The superclass receives the caller's list, but getCount and getItem read this.tags, the
        // copy that may carry the create entry.
        super(tags);
        if (tags != null) {
            this.tags.addAll(tags);
        }
        this.showCreateTag = showCreateTag;
        // Runs after the copy so the create entry lands at the end, where isCreateTagPosition
        // looks for it.
        addCreateTagIfNeeded();
        if (color != 0) {
            this.color = color;
            tintDrawable = new GradientDrawable();
            tintDrawable.setColor(color);
            tintDrawable.setCornerRadius(10);

            whiteDrawable = new GradientDrawable();
            whiteDrawable.setColor(Color.WHITE);
            whiteDrawable.setCornerRadius(10);
        }
    }

    /**
     * Add the create tag
     */
    private void addCreateTagIfNeeded() {
        if (showCreateTag) {
            tags.add(CREATE_TAG);
        }
    }


    int color;
    GradientDrawable tintDrawable;
    GradientDrawable whiteDrawable;

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public View getView(FlowLayout parent, int position, Object obj) {
        return createTagView(parent, position, (CateTag) obj);
    }

    public CateTag getTag(int position) {
        return tags.get(position);
    }

    public View createTagView(FlowLayout parent, int position, CateTag tag) {
        TextView tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_flow_item_layout,
                parent, false);

        if (isCreateTagPosition(position)) {
            // At this position the tag is CREATE_TAG, so the name set here is what the
            // null-guarded setText below shows.
            tag.name = parent.getContext().getString(R.string.find_tag);
            tv.setTextColor(Color.WHITE);
            tv.setBackgroundResource(R.drawable.tag_item_create);
        }

        if (tag != null) {
            tv.setText(tag.name);
        }
        return tv;
    }

    @Override
    public void onSelected(int position, View selectView) {
        if (tintDrawable != null) {
            if (!isCreateTagPosition(position)) {
                selectView.setBackground(tintDrawable);
            }
        }
    }

    /**
     * Add a new category tag.
     */
    public void addTag(CateTag selectedTag) {
        // Inserting at index 0 keeps the create entry at the end. On an empty list both branches
        // give the same one-element result.
        if (tags.size() > 0) {
            tags.add(0, selectedTag);
        } else {
            tags.add(selectedTag);
        }
        notifyDataChanged();
    }

    public void setTags(List<CateTag> tags) {
        // Clearing also drops the create entry, and addCreateTagIfNeeded re-adds it once, so it
        // never appears twice.
        this.tags.clear();
        if (tags != null) {
            this.tags.addAll(tags);
        }
        addCreateTagIfNeeded();
        notifyDataChanged();
    }

    @Override
    public void unSelected(int position, View selectView) {
        if (whiteDrawable != null) {
            if (!isCreateTagPosition(position)) {
                selectView.setBackground(whiteDrawable);
            }
        }
    }

    public boolean isCreateTagPosition(int position) {
        // Purely positional. With 4 tags plus the create entry, size is 5 and only position 4
        // matches; with showCreateTag off, no position matches.
        return position == tags.size() - 1 && showCreateTag;
    }

    @Override
    public Object getItem(int position) {
        return getTag(position);
    }
}
