/*
 * Recycler adapter over local gallery files, built on BaseRecyclerAdapter, which passes items to
 * bindViewHolder and holds itemClickListener. Each cell loads its picture from the file path
 * through ImageLoader with the shared displayOptions, which GalleryPickerAdapter and
 * PublishVideoDialog also use. Clicks are throttled, and a video over the size limit gets a toast
 * instead of reaching the listener.
 */
package com.syvano.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.milavia.video.utils.ClickThrottle;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvano.domain.GalleryItem;
import com.syvano.list.adapter.BaseRecyclerAdapter;
import com.video.yoha.R;

import java.io.File;

/**
 * @Description: Holds a list of gallery items.
 */
@Deprecated
public class GalleryAdapter extends BaseRecyclerAdapter {
    /**
     * RGB_565 uses two bytes per pixel instead of four. Images are cached in memory only, with one
     * placeholder while loading and another on failure.
     */
    public static final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true).cacheOnDisk(false)
            .showImageOnLoading(R.drawable.image_loading)
            .showImageOnFail(R.drawable.category_item_bg)
            .build();

    public GalleryViewHolder inflateHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gallery_item_layout,
                viewGroup, false);
        return new GalleryViewHolder(itemView);
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, int position, Object obj) {
        bindItem((GalleryViewHolder) holder, position, (GalleryItem) obj);
    }


    protected void bindItem(GalleryViewHolder holder, int position, final GalleryItem item) {
        Context ctx = holder.imageView.getContext();
        String uri = "file://" + item.path;
        // Items that are neither video nor image get no image load, so the cell keeps whatever it
        // showed before.
        if (item.isVideo()) {
            ImageLoader.getInstance().displayImage(uri, holder.imageView, displayOptions);
        } else if (item.isImage()) {
            ImageLoader.getInstance().displayImage(uri, holder.imageView, displayOptions);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prevent quick click.
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                // Without a listener a click does nothing, not even the size toast.
                if (itemClickListener != null) {
                    if (item.isVideo() && isTooBig(item)) {
                        Toast.makeText(ctx, R.string.video_too_big, Toast.LENGTH_SHORT).show();
                    } else {
                        itemClickListener.onItemClick(item, position);
                    }
                }
            }
        });
    }

    protected boolean isTooBig(final GalleryItem item) {
        // The max allowed video size is 15MB.
        boolean tooBig = false;
        File file = new File(item.path);
        // 15 * 1024 * 1024 = 15,728,640 bytes. A file that does not exist never counts as too big,
        // so it is passed to the listener.
        if (file.exists() && file.length() > 15 * 1024 * 1024) {
            tooBig = true;
        }
        return tooBig;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup, i);
    }

    static class GalleryViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView checkView;
        TextView dateView; // 日期
        /**
         * Mirrors the drawable shown in checkView, so isChecked can be answered without querying
         * the ImageView.
         */
        int checkState = R.drawable.video_unchecked;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_imageview);
            checkView = itemView.findViewById(R.id.item_checkview);
            dateView = itemView.findViewById(R.id.tv_img_date);
        }

        void setCheckState(int state) {
            // Layouts without a check view leave checkState at unchecked, so isChecked stays false
            // for them.
            if (checkView != null) {
                checkView.setImageResource(state);
                checkState = state;
            }
        }

        boolean isChecked() {
            return checkState == R.drawable.video_checked;
        }
    }
}
