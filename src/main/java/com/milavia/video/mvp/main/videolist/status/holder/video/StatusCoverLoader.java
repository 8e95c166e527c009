/*
 * Loads status feed covers at full screen width. loadCover first shows any bitmap held in
 * ImageMemoryCache under the feed id. A local file then goes straight to Glide. A remote feed
 * calls loadImage right away when a memory bitmap was found, and otherwise shows the placeholder,
 * lets ImageLoaderHelper display the thumbnail, and calls loadImage once that finishes.
 * loadImageWithListener keeps the current drawable as Glide's placeholder and error image, so an
 * earlier thumbnail stays visible while the full image loads or if it fails.
 */
package com.milavia.video.mvp.main.videolist.status.holder.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.milavia.video.mvp.holder.ImageLoaderHelper;
import com.milavia.video.mvp.holder.VideoCardHolder;
import com.milavia.video.mvp.mainlist.cache.ImageMemoryCache;
import com.milavia.video.utils.FileUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.video.yoha.R;
import com.syvano.Feed;
import com.syvano.util.ScreenUtils;

import java.io.File;

public class StatusCoverLoader extends VideoCardHolder {
    @Override
    protected int getColumnWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }

    @Override
    protected void loadCover(final Feed feed, final ImageView view) {
        if (autoSize) {
            adjustCoverSize(feed, view);
        }

        // Showing the memory-cached bitmap first gives the view an image before any disk or
        // network load finishes.
        Bitmap bitmap = ImageMemoryCache.getInstance().getBitmap(feed.id);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }

        if (FileUtils.isLocalFile(feed.fileUrl)) {
            view.setTag(R.id.glide_fucking_id, feed.fileUrl);
            view.setImageDrawable(placeholder);
            File file = new File(feed.fileUrl);
            Glide.with(view.getContext())
                    .load(file)
                    .centerCrop()
                    .dontAnimate()
                    .placeholder(R.drawable.image_loading)
                    .into(view);
        } else {
            if (bitmap != null) {
                loadImage(feed.getUrl(), view);
            } else {
                view.setImageDrawable(placeholder);
                ImageLoaderHelper.getInstance().displayImage(feed.id, feed.fileUrl, feed.getThumbnail(), view, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view1, Bitmap loadedImage) {
                        loadImage(feed.getUrl(), view);
                    }
                });
            }
        }
    }

    @Override
    protected void loadImageWithListener(String url, ImageView view, ImageLoadingListener listener) {
        // Skips a null view and a URL that is the literal text "null" in any case.
        if (view != null && !"null".equalsIgnoreCase(url)) {
            view.setTag(R.id.glide_fucking_id, url);
            Glide.with(view.getContext())
                    .load(url)
                    .centerCrop()
                    .dontAnimate()
                    .error(view.getDrawable())
                    .placeholder(view.getDrawable())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(view);
        }
    }


}
