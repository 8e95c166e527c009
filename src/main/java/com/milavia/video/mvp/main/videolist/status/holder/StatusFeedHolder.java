/*
 * Base row for a status feed that drives the share button. bind stores the feed and its position
 * and hands the download area to the download controller. A share click checks that WhatsApp is
 * enabled and logs the click. It then calls the share helper at once if the file exists locally,
 * or downloads the file first. A download started from share shows a progress dialog and shares
 * when the download completes, and cancelling the dialog cancels the download. The controller's
 * downloading and downloaded states choose among these paths.
 */
package com.milavia.video.mvp.main.videolist.status.holder;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.milavia.video.app.AlaskaApp;
import com.milavia.video.download.DownloadAdapter;
import com.milavia.video.mvp.share.ShareProgressDialog;
import com.milavia.video.mvp.main.presenter.ShareHelper;
import com.milavia.video.mvp.main.videolist.status.holder.video.DownloadButtonController;
import com.milavia.video.utils.ClickThrottle;
import com.milavia.video.utils.DeviceInfo;
import com.milavia.video.utils.FileUtils;
import com.milavia.video.utils.ToastUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.video.yoha.R;
import com.syvano.Feed;
import com.syvano.events.EventTracker;
import com.syvano.list.holder.RecyclerHolder;

public abstract class StatusFeedHolder extends RecyclerHolder {
    protected Feed boundFeed;
    protected int boundPosition;
    protected ShareHelper actionHelper = new ShareHelper();
    protected DownloadButtonController downloadButton = new DownloadButtonController("status");
    private TextView shareText;
    private View shareLayout;
    private View downloadLayout;
    /**
     * Stays 0 until setHeight receives a positive value.
     */
    protected int height;

    public StatusFeedHolder(View itemView) {
        super(itemView);
        shareText = findView(R.id.status_share_tv);
        shareLayout = findView(R.id.status_share_layout);
        downloadLayout = findView(R.id.video_download_layout);
        actionHelper.getActionPresenter().attachView(itemView.getContext(), null);
    }

    public void setHeight(int height) {
        if(height > 0) {
            this.height = height;
        }
    }


    private View.OnClickListener shareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks that ClickThrottle reports as fast are ignored entirely, including the
            // tracking event.
            if(!ClickThrottle.isFastClick()) {
                if(DeviceInfo.isPackageEnabled(getContext(),"com.whatsapp")) {
                    reportClick(boundFeed, boundPosition,"status","status",true);
                    // A file already at fileUrl is shared directly; otherwise shareOrDownload
                    // chooses between a running, finished or new download.
                    if (FileUtils.exists(boundFeed.fileUrl)) {
                        actionHelper.share(v.getContext(), boundFeed, boundPosition, "status", "status");
                    } else {
                        shareOrDownload();
                    }
                }else{
                    reportClick(boundFeed, boundPosition,"status","status",false);
                    ToastUtils.show(getContext(),getContext().getResources().getString(R.string.no_whatsapp_installed),Toast.LENGTH_SHORT);
                }
            }
        }
    };

    private static void reportClick(Feed feed, int position, String source, String lastPage, boolean isWhatsappInstalled) {
        Bundle bundle = new Bundle();
        bundle.putString("vid",feed.id);
        bundle.putString("tag_id",feed.getCategoryTag());
        bundle.putString("refresh_id",feed.refreshId);
        bundle.putBoolean("is_installed",isWhatsappInstalled);
        bundle.putString("source",source);
        // last_page is left out of the event when it is null or empty.
        if(!TextUtils.isEmpty(lastPage)) {
            bundle.putString("last_page", lastPage);
        }
        EventTracker.trackWithSource("click_share",source,bundle);
    }

    private void shareOrDownload() {
        // A running download still goes through downloadAndShare, which opens the progress dialog
        // and passes a listener that shares on completion, and a downloading toast is shown as
        // well.
        if(downloadButton.isDownloading()) {
            downloadAndShare();
            ToastUtils.show(getContext(),getContext().getResources().getString(R.string.downloading),Toast.LENGTH_SHORT);
        }else if(downloadButton.isDownloaded()) {
            actionHelper.share(getContext(),boundFeed,boundPosition, "status","status");
        }else{
            downloadAndShare();
        }
    }

    private void downloadAndShare() {
        final ShareProgressDialog dialog = ShareProgressDialog.show(getContext(),boundFeed,"status");
        downloadButton.startDownload(getContext(), true, new DownloadAdapter(){
            @Override
            public void completed(BaseDownloadTask task) {
                actionHelper.share(getContext(), boundFeed, boundPosition, "status", "status");
                dialog.finishProgress();
            }

            @Override
            public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                // Percent of bytes received, so 512 of 2048 bytes gives 25; values of 1 or less
                // leave the dialog unchanged.
                float percent = soFarBytes * 100f / totalBytes;
                if(percent > 1) {
                    dialog.updateProgress((int) percent);
                }

            }
        });
        // Cancelling the dialog tells the controller to cancel the download.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloadButton.cancelDownload(true);
            }
        });
    }



    /**
     * Runs on every bind, reused rows included, so the feed and position that the shared click
     * listener reads at click time match the current item.
     */
    public void bind(Feed feed, int position) {
        this.boundFeed = feed;
        this.boundPosition = position;
        downloadButton.bind(downloadLayout, feed, position);
        shareText.setText(R.string.share);
        shareLayout.setOnClickListener(shareClick);
        AlaskaApp.getEventLogger().logEvent("fb_mobile_content_view");
    }

}
