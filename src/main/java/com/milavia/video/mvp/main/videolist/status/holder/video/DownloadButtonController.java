/*
 * Drives the download button of a feed item view. bind stores the feed, wires the item and its
 * label to one click handler, and shows the downloaded or idle look depending on whether
 * DownloadCache already holds the feed. A tap does one of four things: it re-counts a download
 * whose cache entry is gone, shows a toast when the feed is already cached, copies a local file
 * into a status-saver folder on a worker thread, or starts or cancels a remote download through
 * DownloadCache. The download callbacks ignore tasks whose URL is not the bound feed's, update the
 * views unless silent, and on completion count the download once per bind. The flags downloading,
 * downloaded, silent and clickPending are shared by the click path and the callbacks, which also
 * use the views found in bind, so bind must run first.
 */
package com.milavia.video.mvp.main.videolist.status.holder.video;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.milavia.video.download.DownloadAdapter;
import com.milavia.video.download.DownloadCache;
import com.milavia.video.events.FeedCallback;
import com.milavia.video.mvp.mainlist.video.cache.ProxyCacheProvider;
import com.milavia.video.utils.ClickThrottle;
import com.milavia.video.utils.FileUtils;
import com.milavia.video.utils.ToastUtils;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.video.yoha.R;
import com.syvano.Feed;
import com.syvano.api.FeedActionApi;
import com.syvano.events.EventTracker;
import com.syvano.storage.DirectoryHelper;
import com.syvano.util.FileCopier;

import java.io.File;
import java.lang.ref.WeakReference;

import de.greenrobot.event.EventBus;

public class DownloadButtonController {

    protected WeakReference<Context> contextRef;
    private ImageView iconView;
    private TextView labelView;
    /**
     * True from startDownload until showDownloaded or showIdle; handleClick reads it to decide
     * whether a tap starts or cancels.
     */
    private boolean downloading = false;
    private DonutProgress progressView;
    protected Feed feed;
    private DownloadFinishCallback finishCallback;
    private int position;
    private DownloadAdapter downloadListener;
    private FeedActionApi feedStore = new FeedActionApi();
    private final String pageName;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Recomputed from DownloadCache.hasCache on each bind and set true after the first counted
     * completion, so the count bump and event fire only once per bind.
     */
    private boolean downloaded = false;
    /**
     * When true, startDownload skips tracking and the downloading visuals, and the callbacks skip
     * toasts and view updates unless clickPending is set.
     */
    private boolean silent = false;
    /**
     * Set by every tap that passes the throttle and cleared only in showDownloaded; lets a silent
     * download still draw progress and the downloaded state once the user has tapped.
     */
    private boolean clickPending = false;

    /**
     * The target folder name is the share_app_name string plus "_Status_Saver"; mkdir creates only
     * the last folder level. The worker thread treats feed.fileUrl as a file path, copies it into
     * that folder under the same file name, registers the copy, tracks success_download, then
     * posts showDownloaded to the main looper because views may only be touched on the UI thread.
     */
    private void downloadFeed(final Context context, final Feed feed) {

        final File dir = DirectoryHelper.getDirectory(context, context.getResources().getString(R.string.share_app_name) + "_Status_Saver");
        if (!dir.exists()) {
            dir.mkdir();
        }

        new Thread() {
            @Override
            public void run() {
                File sourceFile = new File(feed.fileUrl);
                File destFile = new File(dir, sourceFile.getName());

                Log.e("","### source file name : "+sourceFile.getName()+", dst : "+destFile.getAbsolutePath());

                FileCopier.copyFile(sourceFile,destFile);

                // A new Feed carries only id, type, format and the destination path, so the bound
                // feed keeps its original fileUrl.
                Feed feedTemp = Feed.create();
                feedTemp.id = feed.id;
                feedTemp.type = feed.type;
                feedTemp.fileUrl = destFile.getAbsolutePath();
                feedTemp.format = feed.format;

                FileUtils.onFeedDownloaded(context, feedTemp);
                EventTracker.trackWithSource("success_download", pageName, buildBundle(false));

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showDownloaded();
                    }
                });
            }
        }.start();
    }



    public DownloadButtonController(String pageName) {
        this.pageName = pageName;
    }

    /**
     * Toggles: an idle button starts a non-silent download with the current downloadListener, a
     * downloading one cancels with tracking.
     */
    private void handleClick(View v) {
        if (!downloading) {
            startDownload(v.getContext(), false, downloadListener);
        } else {
            cancelDownload(false);
        }
    }

    /**
     * The DownloadCache callbacks use this to drop events from a task whose URL does not match the
     * bound feed's fileUrl (case-insensitive), for example after bind swapped in another feed.
     */
    private boolean isHoldingFeed(String fileUrl) {
        return feed != null && !TextUtils.isEmpty(fileUrl)
                && fileUrl.equalsIgnoreCase(feed.fileUrl);
    }

    /**
     * last_page is added only when getPageName() differs from pageName ignoring case; here
     * getPageName returns pageName, so only a subclass that overrides it can add the key.
     */
    private Bundle buildBundle(boolean isShare) {
        Bundle bundle = EventTracker.buildFeedBundle(feed, position);
        bundle.putBoolean("from_share", isShare);
        if (!TextUtils.isEmpty(pageName)) {
            if (!TextUtils.isEmpty(getPageName())
                    && !pageName.equalsIgnoreCase(getPageName())) {
                bundle.putString("last_page", getPageName());
            }
        }
        return bundle;
    }

    /**
     * Show downloaded complete state
     */
    private void showDownloaded() {
        progressView.setProgress(0);
        iconView.setImageResource(R.drawable.video_icon_downloaded);
        labelView.setText(getDownloadedText());
        // Only the visual and click flags are reset here; the downloaded field is left unchanged.
        downloading = false;
        clickPending = false;
    }


    /**
     * Besides resetting the views, this drops finishCallback, so a download that ends in error or
     * is cancelled never calls it.
     */
    private void showIdle() {
        labelView.setText(getIdleText());
        progressView.setProgress(0);
        iconView.setImageResource(R.drawable.video_icon_download);
        downloading = false;
        finishCallback = null;
    }

    /**
     * Returns an empty string before bind has found iconView; subclasses can override the label
     * texts.
     */
    protected String getIdleText() {
        return iconView != null ? iconView.getContext().getString(R.string.download) : "";
    }


    /**
     * Does nothing when no feed is bound. The listener and silent arguments overwrite the fields,
     * and the callbacks of an earlier download read those fields, so a later call changes how that
     * earlier download reports too.
     */
    public void startDownload(final Context context, boolean silent, final DownloadAdapter listener) {
        this.downloadListener = listener;
        this.silent = silent;
        if (feed != null) {
            if (!this.silent) {
                EventTracker.trackWithSource("click_download", pageName, buildBundle(silent));
                labelView.setText(getDownloadingText());
                iconView.setImageResource(R.drawable.video_icon_downloading);
                // Progress starts at 1 so that the progress callback, which only draws values
                // above 1, leaves it there for the first percent.
                progressView.setProgress(1);
            }

            // Set even for silent downloads, so a tap during a silent download cancels it.
            downloading = true;

            DownloadCache.getInstance().download(feed, new DownloadAdapter() {
                @Override
                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    if (!DownloadButtonController.this.silent) {
                        ToastUtils.show(context,context.getResources().getString(R.string.downloading),Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    if (!isHoldingFeed(task.getUrl())) {
                        Log.e("", "### is not My Holding Feed");
                        return;
                    }
                    if (downloadListener != null) {
                        downloadListener.paused(task, soFarBytes, totalBytes);
                    }
                    finishCallback = null;
                }

                @Override
                public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    // Also drops progress after a cancel, because showIdle has already cleared
                    // downloading.
                    if (!isHoldingFeed(task.getUrl()) || !downloading) {
                        Log.e("", "### is not My Holding Feed");
                        return;
                    }
                    // Example: 512 of 2048 bytes gives 25, which is drawn; 10 of 2048 gives about
                    // 0.49 and is skipped.
                    float percent = (soFarBytes * 100f / totalBytes);
                    if (percent > 1 && (!DownloadButtonController.this.silent || clickPending)) {
                        progressView.setProgress((int) percent);
                    }

                    if (downloadListener != null) {
                        downloadListener.progress(task, soFarBytes, totalBytes);
                        Log.d("### Listener",downloadListener.toString());
                    }
                }

                @Override
                public void error(BaseDownloadTask task, Throwable e) {
                    if (!isHoldingFeed(task.getUrl())) {
                        Log.e("", "### is not My Holding Feed");
                        return;
                    }
                    if (downloadListener != null) {
                        downloadListener.error(task, e);
                    }
                    // Back to idle, so the next tap starts the download again.
                    showIdle();
                }

                @Override
                public void completed(BaseDownloadTask task) {
                    if (!isHoldingFeed(task.getUrl())) {
                        Log.e("", "### is not My Holding Feed");
                        return;
                    }

                    // A silent download shows the downloaded look only if the user tapped while it
                    // ran.
                    if (!DownloadButtonController.this.silent || clickPending) {
                        showDownloaded();
                    }

                    // WhatsApp status feeds are not counted as downloads
                    if (!TextUtils.isEmpty(feed.id)&&feed.id.toLowerCase().contains("whatsapp")){
                        return;
                    }

                    // The downloaded flag keeps the download count bump and the event post to once per
                    // bind, even if completed fires more than once.
                    if (!downloaded) {
                        feed.downloadCount = feed.downloadCount + 1;
                        EventBus.getDefault().post(createDownloadEvent());
                        if (!DownloadButtonController.this.silent) {
                            FileUtils.onFeedDownloaded(context.getApplicationContext(), feed);
                            EventTracker.trackWithSource("success_download", pageName, buildBundle(DownloadButtonController.this.silent));
                            feedStore.recordDownload(feed, null);
                        }
                        downloaded = true;
                    }
                    // The outside listener gets completed only for silent downloads; a visible
                    // download reports through the views instead.
                    if (downloadListener != null && DownloadButtonController.this.silent) {
                        downloadListener.completed(task);
                    }
                    if (finishCallback != null) {
                        finishCallback.onFinish();
                    }
                }

            });

        }
    }


    /**
     * A null itemView still replaces feed, position and finishCallback but keeps the views and
     * listeners from the previous bind.
     */
    public void bind(final View itemView, final Feed feed, int position) {
        this.feed = feed;
        this.position = position;
        this.finishCallback = null;
        if (itemView != null) {
            this.contextRef = new WeakReference<>(itemView.getContext());
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickThrottle.isFastClick()) {
                        return;
                    }
                    clickPending = true;
                    Context appContext = itemView.getContext().getApplicationContext();

                    // The flag says downloaded but the cache no longer has the file: the tap is
                    // counted as a fresh download, with count bump, event and record, without
                    // fetching the file again.
                    if (downloaded && !DownloadCache.getInstance().hasCache(feed)) {
                        showDownloaded();
                        DownloadButtonController.this.feed.downloadCount = DownloadButtonController.this.feed.downloadCount + 1;
                        EventBus.getDefault().post(createDownloadEvent());
                        FileUtils.onFeedDownloaded(appContext.getApplicationContext(), DownloadButtonController.this.feed);
                        feedStore.recordDownload(DownloadButtonController.this.feed, null);
                    } else if (downloaded) {
                        ToastUtils.show(appContext, R.string.you_had_downloaded);
                    } else if (FileUtils.isLocalFile(feed.fileUrl)) {
                        downloadFeed(appContext, feed);
                    } else
                    {
                        handleClick(v);
                    }
                }
            };

            itemView.setOnClickListener(listener);

            this.iconView = itemView.findViewById(R.id.video_download_start);
            this.labelView = itemView.findViewById(R.id.download_tv);
            this.progressView = itemView.findViewById(R.id.video_download_progress);
            labelView.setOnClickListener(listener);
            // Re-reading the cache here resets the once-per-bind guard used in completed.
            downloaded = DownloadCache.getInstance().hasCache(feed);
            if (downloaded) {
                showDownloaded();
            } else {
                showIdle();
            }
        }
    }

    public void setDownloadListener(DownloadAdapter listener) {
        this.downloadListener = listener;
    }

    /**
     * Needs a bound feed, since it cancels by feed.fileUrl; showIdle then clears downloading so
     * later progress events are ignored.
     */
    public void cancelDownload(boolean silent) {
        DownloadCache.getInstance().cancelDownload(feed.fileUrl);
        showIdle();
        if (!silent) {
            EventTracker.trackWithSource("cancel_download", pageName, EventTracker.buildFeedBundle(feed, position));
        }
    }

    protected String getDownloadingText() {
        return iconView != null ? iconView.getContext().getString(R.string.downloading) : "";
    }

    protected String getDownloadedText() {
        return iconView != null ? iconView.getContext().getString(R.string.downloaded) : "";
    }

    /**
     * Posted on the EventBus after each counted download; subclasses can override it to send a
     * different event.
     */
    protected FeedCallback createDownloadEvent() {
        return new FeedCallback(feed, 10, position);
    }

    protected String getPageName() {
        return pageName;
    }

    /**
     * Checks the proxy cache file for feed.fileUrl, not DownloadCache and not the downloaded
     * field, so the answer can differ from the button's state.
     */
    public boolean isDownloaded() {
        boolean b = false;
        if (feed != null) {
            File file = ProxyCacheProvider.getProxyCache().getCacheFile(feed.fileUrl);
            b = (file != null && file.exists());
        }
        return b;
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * Called at the end of a completed callback for the bound feed, when one is still set at that
     * point.
     */
    public interface DownloadFinishCallback {
        void onFinish();
    }
}
