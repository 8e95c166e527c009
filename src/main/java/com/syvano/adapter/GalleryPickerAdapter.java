/*
 * Turns the gallery adapter into a single-choice picker that mixes media cells with date headers
 * and a take-photo cell, chosen by each item's flag. A media click first rejects videos over the
 * size or duration limit through SelectionListener, then toggles selection. checkedPosition
 * survives recycling so bindItem can restore the check mark, while checkedHolder lets the previous
 * cell be cleared directly. Cells with flag 1 are sized to a third of the screen width less 15dp.
 */
package com.syvano.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.video.utils.DeviceInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvano.domain.GalleryItem;
import com.video.yoha.R;
import com.syvano.util.ScreenUtils;

import java.io.File;
import java.util.List;

/**
 * @Description: Holds a list of gallery items, with some item selectable.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class GalleryPickerAdapter extends GalleryAdapter {
    private GalleryViewHolder checkedHolder;
    private SelectionListener listener;
    // -1 means not yet computed. adjustThumbnailSize fills it once from the first holder's
    // context.
    private int thumbnailSize = -1;

    // -1 means nothing is selected. Otherwise it is the adapter position of the selected item.
    private int checkedPosition = -1;

    public interface SelectionListener {
        void onSelected(GalleryItem item, int position);

        void onDeselected();

        void onFileTooLarge();

        void onVideoTooLong();
    }

    /**
     * Setup the appropriate size for the thumb image.
     */
    private void adjustThumbnailSize(GalleryViewHolder holder, GalleryItem item) {
        if (holder != null) {
            if (thumbnailSize == -1) {
                Context context = holder.imageView.getContext();
                int w = DeviceInfo.getScreenWidth(context);
                w -= ScreenUtils.dpToPx(context, 15);
                // Example: a 1080px-wide screen with 15dp = 45px gives (1080 - 45) / 3 = 345px.
                thumbnailSize = w / 3;
            }
            if (item.flag == 1) {
                ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
                // Layout params are reassigned only when the size differs, which avoids a relayout
                // on every bind.
                if (params.width != thumbnailSize || params.height != thumbnailSize) {
                    params.width = thumbnailSize;
                    params.height = thumbnailSize;
                    holder.imageView.setLayoutParams(params);
                }
            }
        }
    }

    @Override
    public GalleryViewHolder inflateHolder(ViewGroup viewGroup, int i) {
        GalleryViewHolder holder = null;
        // The view type is the item's flag (see getItemViewType): 2 is the take-photo cell, 0 a
        // date header, and any other value the plain gallery cell.
        if (i == 2) {
            holder = new GalleryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gallery_take_photo_item,
                    viewGroup, false));
        } else if (i == 0) {
            holder = new GalleryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gallery_img_header_item,
                    viewGroup, false));

        } else {
            holder = super.inflateHolder(viewGroup, i);
        }
        return holder;
    }

    @Override
    protected void bindItem(GalleryViewHolder holder, final int position, final GalleryItem item) {
        String uri = TextUtils.isEmpty(item.thumbnailUri) ? ("file://" + item.path) : (item.thumbnailUri);
        ImageLoader.getInstance().displayImage(uri, holder.imageView, displayOptions);

        // Rebinding the selected row marks it checked and points checkedHolder at the holder now
        // showing it, since the earlier holder may have been recycled.
        if (checkedPosition >= 0 && position == checkedPosition) {
            holder.setCheckState(R.drawable.video_checked);
            checkedHolder = holder;
        } else {
            holder.setCheckState(R.drawable.video_unchecked);
        }
        holder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClicked(holder, position, item);
                    }
                }

        );
    }

    private void onItemClicked(GalleryViewHolder holder, int position, GalleryItem item) {
        // The limits are checked only when a listener is set; without one the whole click does
        // nothing.
        if (item.isVideo() && listener != null) {
            if (isTooBig(item)) { //file too big
                listener.onFileTooLarge();
                return;
            } else if (isLongVideo(item)) { //video duration is longer than 1 minute
                listener.onVideoTooLong();
                return;
            }
        }
        if (listener != null) {
            // A second click on the checked holder deselects it. If its mark was cleared in the
            // meantime, the click selects it again.
            if (checkedHolder == holder) {
                // deselect current item.
                if (holder.isChecked()) {
                    listener.onDeselected();
                    holder.setCheckState(R.drawable.video_unchecked);
                    checkedPosition = -1;
                } else {
                    selectItem(holder, position, item);
                }
            } else {
                if (checkedHolder != null) {
                    // Clears the previous cell's mark visually; selectItem then replaces
                    // checkedPosition with the new position.
                    checkedHolder.setCheckState(R.drawable.video_unchecked);
                }
                selectItem(holder, position, item);
            }
            // Kept even after a deselect, so the next click on this holder takes the same-holder
            // branch and reselects it.
            checkedHolder = holder;
        }
    }

    private boolean isLongVideo(final GalleryItem item) {
        // The max allowed video duration is one minute.
        boolean tooLong = false;
        // A missing file is never reported as too long, whatever its recorded duration.
        File file = new File(item.path);
        // The duration is in ms; over 30 * 2 * 1000 = 60,000 ms is too long.
        if (file.exists() && item.duration > 30 * 2 * 1000) {
            tooLong = true;
        }
        return tooLong;
    }

    private void selectItem(GalleryViewHolder holder, int position, GalleryItem item) {
        // select this item.
        holder.setCheckState(R.drawable.video_checked);
        // listener is non-null here because both callers run inside the listener != null branch of
        // onItemClicked.
        listener.onSelected(item, position);
        checkedPosition = position;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        // Overriding the payload variant means every bind, partial updates included, runs this
        // full path and ignores payloads.
        GalleryViewHolder holder = (GalleryViewHolder) viewHolder;
        GalleryItem item = (GalleryItem) getItem(position);
        // Every non-zero flag, the take-photo type 2 included, goes through bindItem and so gets
        // an image load and click handling. Only flag 1 is resized.
        if (item.flag != 0) { // a media item
            adjustThumbnailSize(holder, item);
            bindItem(holder, position, item);
        } else if (item.flag == 0) {
            // 0 is the date header of images
            holder.dateView.setText(String.valueOf(item.name));
        }
    }

    @Override
    public int getItemViewType(int position) {
        GalleryItem item = (GalleryItem) getItem(position);
        return item.flag;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup, i);
    }
}
