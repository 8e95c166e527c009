/*
 * Shares a feed to WhatsApp. share stores the feed, position, source and last page as pending
 * state, builds an ACTION_SEND intent and starts a ShareThread. The thread finds a local file off
 * the main thread, then starts the share activity for result with request code 4321. If no file or
 * context is found, it posts a type-9 FeedCallback instead. onActivityResult counts a return 3 s
 * to 3 min after the thread began as a completed share, records it through FeedActionPresenter and
 * tracks share_success.
 */
package com.milavia.video.mvp.main.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.milavia.video.events.FeedCallback;
import com.milavia.video.mvp.detail.DetailViewHolder;
import com.milavia.video.mvp.mainlist.video.cache.ProxyCacheProvider;
import com.milavia.video.utils.BitmapUtil;
import com.milavia.video.utils.DeviceInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.video.yoha.R;
import com.syvano.Feed;
import com.syvano.util.FileCopier;
import com.syvano.events.EventTracker;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;

public class ShareHelper {

    /**
     * Set by ShareThread to the simple class name of the starting context. While it is empty,
     * isTargetClass is false for any non-empty name.
     */
    private String targetClassName = "";

    private final FeedActionPresenter actionPresenter = new FeedActionPresenter();
    private String pendingSource;
    private String pendingLastPage;
    private Feed pendingFeed;
    private int pendingPosition;
    private DetailViewHolder detailView;
    /**
     * Written when ShareThread starts running, not when share is called; onActivityResult measures
     * its window from here.
     */
    private long shareStartTime;

    /**
     * Tries, in order: a non-http fileUrl that exists on disk; the proxy cache's file for fileUrl;
     * the image loader's disk-cache entry for getUrl(), copied next to itself with an extension.
     * Returns null when none applies. The proxy-cache file is returned without an existence check.
     */
    public static File resolveLocalFile(Feed newsFeed) {
        Log.e("", "### parseLocalFile : " + newsFeed.fileUrl);
        File file = null;
        if (!newsFeed.fileUrl.startsWith("http")) {
            file = new File(newsFeed.fileUrl);
            if (file != null && file.exists()) {
                return file;
            }
        }
        if (ProxyCacheProvider.getProxyCache().isCached(newsFeed.fileUrl)) {
            file = ProxyCacheProvider.getProxyCache().getCachedFile(newsFeed.fileUrl);
        } else {
            ImageLoader imageLoader = ImageLoader.getInstance();
            file = imageLoader.getDiskCache().get(newsFeed.getUrl());
            if (file != null && file.exists()) {
                String name = file.getName();
                String extension = newsFeed.extension;
                // A missing or literal "null" extension falls back to webp; the dot is added
                // below.
                if (TextUtils.isEmpty(extension) || "null".equalsIgnoreCase(extension)) {
                    extension = "webp";
                }
                // Example: a cache file named abc with extension mp4 is copied to abc.mp4 in the
                // same folder, and with no extension it becomes abc.webp. The copy is made on each
                // call that reaches this branch.
                File target = new File(file.getParent(), name + "." + extension);
                FileCopier.copyFile(file, target);
                file = target;
            } else {
                file = null;
            }
        }
        return file;
    }

    /**
     * The source page goes into the bundle and is also the tracker's source argument.
     */
    private static void reportShareSuccess(Feed feed, String sourcePage, String lastPage) {
        Bundle localBundle = new Bundle();
        localBundle.putString("vid", feed.id);
        localBundle.putString("tag_id", feed.getCategoryTag());
        localBundle.putString("refresh_id", feed.refreshId);
        localBundle.putString("source", sourcePage);
        if (!TextUtils.isEmpty(lastPage)) {
            localBundle.putString("last_page", lastPage);
        }
        EventTracker.trackWithSource("share_success", sourcePage, localBundle);
    }

    /**
     * Same first two steps as resolveLocalFile but with no image-cache fallback. A video found
     * neither on disk nor in the proxy cache yields null.
     */
    public static File resolveDownloadedFile(Feed newsFeed) {
        Log.e("", "### parseLocalFile : " + newsFeed.fileUrl);
        File file = null;
        if (!newsFeed.fileUrl.startsWith("http")) {
            file = new File(newsFeed.fileUrl);
            if (file != null && file.exists()) {
                return file;
            }
        }
        if (ProxyCacheProvider.getProxyCache().isCached(newsFeed.fileUrl)) {
            file = ProxyCacheProvider.getProxyCache().getCachedFile(newsFeed.fileUrl);
        } else {
            file = null;
        }
        return file;
    }

    public FeedActionPresenter getActionPresenter() {
        return actionPresenter;
    }

    public ShareHelper setShareStartTime(long shareStartTime) {
        this.shareStartTime = shareStartTime;
        return this;
    }

    public ShareHelper setDetailView(final DetailViewHolder detailView) {
        this.detailView = detailView;
        return this;
    }

    /**
     * Other request codes leave the pending state untouched. Example: coming back after 2 s or 4
     * min does not count, while 10 s does.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 4321 is the request code used when starting the share activity
        if (requestCode == 4321) {
            long time = System.currentTimeMillis() - shareStartTime;
            // a return after 3 seconds to 3 minutes counts as a completed share
            boolean success = time >= 3000 && time <= 180000;
            if (success && pendingFeed != null) {
                actionPresenter.setDetailView(detailView);
                // The API source is fixed as "whatsapp"; the analytics event uses the pending
                // source instead.
                actionPresenter.addShare(pendingFeed, pendingPosition, "whatsapp");
                reportShareSuccess(pendingFeed, pendingSource, pendingLastPage);
            }
            // Cleared on every 4321 result so a later result cannot count the same share twice.
            pendingFeed = null;
            pendingPosition = 0;
        }
    }

    /**
     * Each call overwrites the previous pending share. If WhatsApp is not enabled, nothing happens
     * beyond storing the pending fields, which stay set.
     */
    public void share(final Context context, Feed newsFeed, int position, String source, String lastPage) {
        pendingSource = source;
        pendingLastPage = lastPage;
        pendingFeed =newsFeed;
        pendingPosition = position;
        if (DeviceInfo.isPackageEnabled(context, "com.whatsapp")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.whatsapp");
            String label = context.getResources().getString(R.string.share_whats_app_text);
            String url = newsFeed.fid;
            // The shared text is the localized label, a space, then the feed's fid.
            intent.putExtra(Intent.EXTRA_TEXT, label + " " + url);
            new ShareThread(context, newsFeed, intent, this).start();
        }
    }

    public boolean isTargetClass(final String className) {
        Log.e("", "### target class : " + className + ", my class : " + targetClassName);
        // Case-insensitive match against the name ShareThread recorded; both names are logged.
        return !TextUtils.isEmpty(className) && className.equalsIgnoreCase(targetClassName);
    }

    /**
     * Holds the context and helper weakly so either can be collected while file lookup, copying
     * and thumbnail decoding run on this thread.
     */
    private static class ShareThread extends Thread {
        final WeakReference<Context> contextRef;
        Feed feed;
        Intent intent;
        final WeakReference<ShareHelper> helperRef;
        /**
         * Bound to the main looper so the toast below is shown on the UI thread.
         */
        Handler handler = new Handler(Looper.getMainLooper());

        public ShareThread(final Context context, final Feed feed, final Intent intent, final ShareHelper helper) {
            contextRef = new WeakReference<>(context);
            this.feed = feed;
            this.intent = intent;
            this.helperRef = new WeakReference<>(helper);
        }

        @Override
        public void run() {
            try {
                if (helperRef.get() != null) {
                    // Set before the file lookup, so lookup time counts toward the 3-second
                    // minimum.
                    helperRef.get().setShareStartTime(System.currentTimeMillis());
                }
                File file;
                final Context context = contextRef.get();
                if (feed.isVideo()) {
                    file = resolveDownloadedFile(feed);
                    intent.setType("video/*");
                    // The toast only informs the user; the code still goes on to post the type-9
                    // event below.
                    if (file == null && context != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, R.string.video_not_downloaded, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    file = resolveLocalFile(feed);
                    intent.setType("image/*");
                    // Image fallback: reuse the cached id_thumbnail.jpg in the thumbnails folder,
                    // or else decode the feed's base64 thumbnail into that file.
                    if (file == null && context != null) {
                        File directory = StorageUtils.getOwnCacheDirectory(context, "thumbnails");
                        File thumbnail = new File(directory, feed.id + "_thumbnail.jpg");
                        if (thumbnail.exists()) {
                            file = thumbnail;
                        } else if (BitmapUtil.saveBase64AsJpeg(feed.getThumbnail(), thumbnail)) {
                            file = thumbnail;
                        }
                    }
                }
                if (file == null || context == null) {
                    // Type 9 carries the helper's pending position, not a value taken from the
                    // thread.
                    EventBus.getDefault().post(
                            new FeedCallback(feed, 9,
                                    helperRef.get().pendingPosition));
                } else {
                    if (helperRef.get() != null) {
                        Log.e("", "### share mTargetActivityClz : " + context + ", class name : " + context.getClass().getSimpleName());
                        // Set before the helper is posted, so a subscriber calling isTargetClass
                        // sees the starting context's name.
                        helperRef.get().targetClassName = context.getClass().getSimpleName();
                    }
                    EventBus.getDefault().post(helperRef.get());
                    // What AndPermission.getFileUri(context, file) does on API 24+; that call does not
                    // compile without androidx Fragment, the type of its other overload.
                    Uri uri = com.yanzhenjie.permission.FileProvider.getUriForFile(context, context.getPackageName() + ".file.path.share", file);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    ((Activity) context).startActivityForResult(intent, 4321);
                }
            } catch (Throwable e) {
                // Every Throwable ends here and is only printed; no event is posted for it, and
                // the pending state stays as set.
                e.printStackTrace();
            }

        }
    }


}
