/*
 * Decodes base64-encoded thumbnails off the main thread and fades them into ImageViews.
 * displayImage queues work on one shared single-thread executor, so decodes run one at a time in
 * submission order. Decoded bitmaps are kept in ImageMemoryCache by id, and results are posted
 * back through a Handler on the main looper. A view tag records which URL a view expects, so a
 * result arriving after the view was bound to another URL is dropped, and its listener is not
 * called. Otherwise the listener is called on the main thread when the image is shown or when
 * there was nothing to decode.
 */
package com.milavia.video.mvp.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.milavia.video.mvp.mainlist.cache.ImageMemoryCache;
import com.milavia.video.utils.BitmapUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.video.yoha.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoaderHelper {

    protected static ExecutorService executor;

    protected static Handler mainHandler;

    static {
        // A single worker thread keeps decodes serial, so an earlier request finishes before a
        // later one for the same view.
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private ImageLoaderHelper() {
    }

    /**
     * Checks the cache by id first; a failed decode returns null and is not cached, so the next
     * request tries again.
     */
    private Bitmap loadBitmap(String id, String fileUrl) {
        Bitmap decodeBitmap = ImageMemoryCache.getInstance().getBitmap(id);
        if (decodeBitmap == null) {
            decodeBitmap = BitmapUtil.decodeBase64Bitmap(fileUrl);
            if (decodeBitmap != null) {
                ImageMemoryCache.getInstance().putBitmap(id, decodeBitmap);
            }
        }
        return decodeBitmap;
    }

    private static ImageLoaderHelper instance = null;

    /**
     * Creates the one instance lazily; the second null check inside the lock lets only the first
     * thread to take it create the object.
     */
    public static ImageLoaderHelper getInstance() {
        if (instance == null) {
            synchronized (ImageLoaderHelper.class) {
                if (instance == null) {
                    instance = new ImageLoaderHelper();
                }
            }
        }
        return instance;
    }

    private void showBitmap(final ImageView iv, final String id, final String url, final String fileUrl,
                            final ImageLoadingListener listener) {
        // Runs on the executor thread, so the decode stays off the main thread.
        final Bitmap bitmap = loadBitmap(id, fileUrl);
        // Records the URL this view now expects; a later call for the same view replaces it.
        iv.setTag(R.id.glide_fucking_id, url);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // skip if the view has been bound to another url in the meantime
                Object tag = iv.getTag(R.id.glide_fucking_id);
                if (tag instanceof String && ((String) tag).equalsIgnoreCase(url)) {
                    // The view drops to half opacity and fades back over 300ms, and the bitmap is
                    // set only when the fade ends, so the fade runs over the old content (the
                    // placeholder from loadCover); a null bitmap from a failed decode clears the
                    // view.
                    iv.setAlpha(0.5f);
                    iv.animate().alpha(1f).setInterpolator(new AccelerateDecelerateInterpolator())
                            .setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            iv.setAlpha(1f);
                            iv.setImageBitmap(bitmap);
                            if (listener != null) {
                                // The listener gets an empty URI and no bitmap; BaseCardHolder
                                // uses it only as a signal to load the full image.
                                listener.onLoadingComplete("", iv, null);
                            }
                        }
                    }).start();
                }
            }
        });
    }

    private void notifyComplete(final ImageLoadingListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // No view or bitmap is passed; this only signals that there was nothing to
                    // decode.
                    listener.onLoadingComplete("", null, null);
                }
            }
        });
    }

    public void displayImage(final String id, final String url, final String fileUrl, final ImageView iv,
                             final ImageLoadingListener listener) {
        // With no view nothing is queued and the listener is never called.
        if (iv != null) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    // With no thumbnail, or when ImageLoader already holds the image for url in
                    // memory, nothing is decoded and the listener is only notified.
                    if (!TextUtils.isEmpty(fileUrl)) {
                        Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(url);
                        if (bitmap == null) {
                            showBitmap(iv, id, url, fileUrl, listener);
                        } else {
                            notifyComplete(listener);
                        }
                    } else {
                        notifyComplete(listener);
                    }
                }
            });
        }
    }
}
