/*
 * Binds list cards: it sizes a cover ImageView to half the screen width, fills a title, and loads
 * cover images through a chain of caches. loadCover first looks in the ImageLoader memory cache
 * under the feed URL, then in ImageMemoryCache under the feed id. Only if both miss does it show a
 * grey placeholder, let ImageLoaderHelper decode the feed's thumbnail in the background, and then
 * load the full URL. Subclasses find their own views and call these helpers, while autoSize and
 * maxHeight are per-holder state read by adjustCoverSize.
 */
package com.milavia.video.mvp.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.video.image.ImageHelper;
import com.milavia.video.image.DisplayOptions;
import com.milavia.video.mvp.mainlist.cache.ImageMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.syvano.Feed;
import com.syvano.util.ScreenUtils;

public abstract class BaseCardHolder<T> {
    /**
     * Upper bound for the cover height in pixels; 0 means no bound, and setMaxHeight ignores
     * non-positive values, so once set it cannot go back to unbounded.
     */
    private int maxHeight;

    /**
     * Two columns share the screen width minus 10dp of spacing; e.g. a 1080px screen at density 3
     * gives (1080 - 30) / 2 = 525px.
     */
    protected int getColumnWidth(Context context) {
        return (ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 10f)) / 2;
    }

    /**
     * When true, loadCover resizes the cover to the column width before any image is shown.
     */
    protected boolean autoSize = true;

    public void setMaxHeight(int height) {
        if (height > 0) {
            maxHeight = height;
        }
    }

    protected void bindTitle(TextView title, final Feed feed) {
        if (title != null) {
            // A null or empty title clears the text and uses INVISIBLE rather than GONE, so the
            // card keeps the title's space.
            if (!TextUtils.isEmpty(feed.title)) {
                title.setText(feed.title);
                title.setVisibility(View.VISIBLE);
            } else {
                title.setText("");
                title.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected final ColorDrawable placeholder = new ColorDrawable(Color.LTGRAY);

    protected void loadCover(final Feed feed, final ImageView view) {
        if (autoSize) {
            adjustCoverSize(feed, view);
        }
        // A hit here means the full image is already decoded, so nothing else is loaded.
        Bitmap memCached = ImageLoader.getInstance().getMemoryCache().get(feed.getUrl());
        if (memCached != null) {
            view.setImageBitmap(memCached);
            return;
        }
        // A cached decoded thumbnail shows at once, and the full image at the feed URL then loads
        // over it.
        memCached = ImageMemoryCache.getInstance().getBitmap(feed.id);
        if (memCached != null) {
            view.setImageBitmap(memCached);
            loadImage(feed.getUrl(), view);
            return;
        }
        // Both caches missed, so the full URL is requested only after ImageLoaderHelper reports
        // completion, whether or not it had a thumbnail to decode.
        view.setImageDrawable(placeholder);
        ImageLoaderHelper.getInstance().displayImage(feed.id, feed.fileUrl, feed.getThumbnail(), view, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View loadedView, Bitmap loadedBitmap) {
                loadImage(feed.getUrl(), view);
            }
        });
    }

    protected void loadImage(final String url, final ImageView view) {
        loadImageWithListener(url, view, null);
    }

    protected void loadImageWithListener(String url, final ImageView view, ImageLoadingListener listener) {
        try {
            // A URL equal to the text "null", in any case, is not loaded.
            if (!"null".equalsIgnoreCase(url)) {
                ImageHelper.getInstance().display(url, view, getDisplayOptions(), listener);
            }
        } catch (OutOfMemoryError oom) {
            ImageHelper.getInstance().clearCache(); // clear cache to free more memory.
        }
    }

    /**
     * Falls back from getWidth/getHeight to the width/height fields, and to the column width when
     * both are non-positive, then scales the height by the factor that brings the width to the
     * column width. E.g. column 525 with a 1050x1400 image gives a scale of 0.5 and a height of
     * 700; with maxHeight 600 the height becomes 600. A view without layout params is left
     * unchanged and null is returned.
     */
    public ViewGroup.LayoutParams adjustCoverSize(Feed feed, ImageView view) {
        final int width = getColumnWidth(view.getContext());
        int imageWidth = feed.getWidth() > 0 ? feed.getWidth() : feed.width;
        int imageHeight = feed.getHeight() > 0 ? feed.getHeight() : feed.height;
        if (imageHeight <= 0) {
            imageHeight = width; // default to the column width
        }
        if (imageWidth <= 0) {
            imageWidth = width;
        }
        float scaleRate = 1.0f * width / imageWidth;
        //bound the layout params of cover view
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = (int) (imageHeight * scaleRate);
            if (maxHeight > 0 && params.height > maxHeight) {
                //bound cover height
                params.height = Math.min(maxHeight, params.height);
            }
            view.setLayoutParams(params);
        }
        return params;
    }

    /**
     * Subclasses override this to load card images with other options.
     */
    protected DisplayImageOptions getDisplayOptions() {
        return DisplayOptions.getPlainOptions();
    }

    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }
}
