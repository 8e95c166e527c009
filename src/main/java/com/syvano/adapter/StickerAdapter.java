/*
 * Recycler adapter for a sticker grid whose first entry, ResultInfo(-1), is added in the
 * constructor, so the list is never empty. Binding picks the cell image from the item: a message
 * is loaded as an image URI through ImageLoader, a failure shows a fixed drawable, and otherwise
 * code is used as a drawable resource id. A click on position 0, or on an item already in the disk
 * cache, goes straight to the listener. Otherwise the click shows the donut progress and downloads
 * the image, and a later click then finds the cached file.
 */
package com.syvano.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.syvano.domain.ResultInfo;
import com.video.yoha.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: Holds a list of stickers.
 */
public class StickerAdapter extends RecyclerView.Adapter {
    /**
     * Position 0 holds the constructor's placeholder entry, which handleClick and bindHolder treat
     * specially.
     */
    private final List<ResultInfo> items = new ArrayList<ResultInfo>();
    private AdapterView.OnItemClickListener itemClickListener;

    public StickerAdapter() {
        items.add(new ResultInfo(-1));
    }

    private void handleClick(final StickerViewHolder holder, final View view, final int position) {
        final ResultInfo info = getItem(position);
        // Load the image first if it is not cached yet.
        if (itemClickListener != null) {
            // The disk cache is keyed by the message URI. A null or missing file means the image
            // has not been downloaded yet.
            File file = ImageLoader.getInstance().getDiskCache().get(info.message);
            // Position 0 reaches the listener without any cache check or download.
            if ((file != null && file.exists()) || position == 0) {
                itemClickListener.onItemClick(null, view, position, position);
            } else {
                // The listener is not called when this download finishes; the user has to click
                // again.
                holder.progressView.setVisibility(View.VISIBLE);
                loadThumbnail(holder, info);
            }
        }
    }

    private void loadThumbnail(final StickerViewHolder holder, final ResultInfo info) {
        // Each terminal callback (cancelled, complete, failed) hides the progress, so it never
        // stays shown after the load ends.
        ImageLoader.getInstance().displayImage(info.message, holder.imageView, null, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                holder.progressView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.progressView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                holder.progressView.setVisibility(View.GONE);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current,
                                         int total) {
                // The donut shows a percent of the total bytes.
                holder.progressView.setProgress((int) (current * 100L / total));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup, i);
    }

    public StickerViewHolder inflateHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sticker_item_simple_layout,
                viewGroup, false);
        return new StickerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((StickerViewHolder) holder, position);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void bindHolder(final StickerViewHolder holder, final int position) {
        final ResultInfo info = getItem(position);
        // Branch order matters: an item with a message always loads by URI, even if isFailure
        // would also hold.
        if (info.hasMessage()) {
            ImageLoader.getInstance().displayImage(info.message, holder.imageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    holder.progressView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.progressView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.progressView.setVisibility(View.GONE);
                }

            });
        } else if (info.isFailure()) {
            holder.imageView.setImageResource(R.drawable.create_text_btn);
        } else {
            holder.imageView.setImageResource(info.code);
        }

        // Hides a progress that has reached 100, and always hides it on position 0. A download
        // still in progress keeps its donut across rebinds.
        if ((holder.progressView.isShown() && holder.progressView.getProgress() >= 100f) || position == 0) {
            holder.progressView.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time and passed to handleClick, which looks the
                // item up again.
                handleClick(holder, v, position);
            }
        });
    }

    public ResultInfo getItem(int position) {
        return items.get(position);
    }

    static class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        DonutProgress progressView;

        public StickerViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.item_imageview);
            this.progressView = itemView.findViewById(R.id.progress_view);
        }
    }
}
