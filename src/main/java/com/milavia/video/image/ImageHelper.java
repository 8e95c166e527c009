/*
 * Sends image display requests to the global image loader, and shows a placeholder instead when
 * the URL is empty or the literal text "null". If the loader is not yet initialised, the request
 * is re-posted on the main thread every 200 ms. Once the instance's shared retry counter reaches
 * 20, the application object initialises the loader and the image is shown at once. A single
 * instance holds both the counter and the handler.
 */
package com.milavia.video.image;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.milavia.video.app.AlaskaApp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.video.yoha.R;

/**
 * 图片加载帮助类
 */
public class ImageHelper {

    private static ImageHelper instance = null;

    private ImageHelper() {}

    public static ImageHelper getInstance() {
        if (instance == null) {
            synchronized (ImageHelper.class) {
                if (instance == null) {
                    instance = new ImageHelper();
                }
            }
        }
        return instance;
    }

    private int retryCount = 0;
    /**
     * Bound to the main looper so that retried displays run on the UI thread, where the ImageView
     * may be touched.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public void display(final String imageUrl, final ImageView imageView) {
        display(imageUrl, imageView, null);
    }

    public void display(final String imageUrl, final ImageView imageView, final DisplayImageOptions options) {
        display(imageUrl, imageView, options, null);
    }

    public void display(final String imageUrl, final ImageView imageView, final DisplayImageOptions options, final ImageLoadingListener listener) {
        // An empty URL, or one equal to "null" in any case, never reaches the loader. The options'
        // loading image, or a default loading drawable, is shown, and the listener gets
        // onLoadingFailed with a null reason.
        if (TextUtils.isEmpty(imageUrl) || "null".equalsIgnoreCase(imageUrl)) {
            if (options != null) {
                imageView.setImageDrawable(options.getImageOnLoading(imageView.getResources()));
            } else {
                imageView.setImageResource(R.drawable.image_loading);
            }

            if (listener != null) {
                listener.onLoadingFailed(imageUrl, imageView, null);
            }

            return;
        }

        // 200 / 10 allows 20 retries. The counter is compared before it is incremented, so calls
        // that see 0 to 19 re-post and the call that sees 20 initialises. The counter is shared by
        // all requests to this instance.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(imageUrl, imageView, options, listener);

        } else if (retryCount++ < 200 / 10) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    display(imageUrl, imageView, options, listener);
                }
            }, 200);

        } else {
            AlaskaApp.getInstance().initImageLoader();
            ImageLoader.getInstance().displayImage(imageUrl, imageView, options, listener);
        }
    }
    
    /**
     * Only the memory cache is cleared, and only when the loader is initialised, so a call before
     * setup does nothing.
     */
    public void clearCache() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }
}
