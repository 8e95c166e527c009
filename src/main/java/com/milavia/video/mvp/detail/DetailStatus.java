package com.milavia.video.mvp.detail;

import com.milavia.video.events.FeedCallback;
import com.milavia.video.mvp.main.videolist.status.holder.video.DownloadButtonController;

/**
 * Download button controller for the detail item whose idle, downloading and downloaded labels all
 * show the feed's download count.
 */
public class DetailStatus extends DownloadButtonController {
    private DetailViewHolder holder;
    private String lastPage;

    public DetailStatus(String source) {
        super(source);
    }

    @Override
    protected String getIdleText() {
        // Falls back to "0" when no feed is bound yet.
        return feed != null ? String.valueOf(feed.downloadCount) : "0";
    }

    public void setHolder(DetailViewHolder holder) {
        this.holder = holder;
    }

    /**
     * Stores the page name later returned by getPageName.
     */
    public void setLastPage(String lastPage) {
        this.lastPage = lastPage;
    }

    @Override
    protected String getDownloadingText() {
        return feed != null ? String.valueOf(feed.downloadCount) : "0";
    }

    @Override
    protected String getDownloadedText() {
        return feed != null ? String.valueOf(feed.downloadCount) : "0";
    }

    @Override
    protected FeedCallback createDownloadEvent() {
        // The holder is attached as the event callback, so setHolder must run before a download
        // starts or the callback is null.
        FeedCallback event = super.createDownloadEvent();
        event.callback = holder;

        return event;
    }

    @Override
    protected String getPageName() {
        return lastPage;
    }
}
