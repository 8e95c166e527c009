/*
 * Extends FeedsPresenter for a single status tag, choosing per tab between a device scan and the
 * server. When the view's isWhatsAppSelected is true, loadLocal starts the scanner created in
 * attachView, and refreshTag and loadMore do nothing. Other tabs load local feeds through the
 * superclass and fetch pages from feedApi, passing each result to onFeedsLoaded with its direction
 * and tag. detachView clears the scanner and any pending handler tasks.
 */
package com.milavia.video.mvp.main.videolist.status;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.milavia.video.mvp.main.videolist.FeedsPresenter;
import com.milavia.video.mvp.main.videolist.status.scanner.StatusScanner;
import com.milavia.video.mvp.main.videolist.status.scanner.WhatsAppStatusScanner;
import com.syvano.Feed;
import com.syvano.ValueItem;
import com.syvano.callback2.FavoritesCallback;
import com.syvano.events.EventTracker;
import com.syvano.list.adapter.BaseRecyclerAdapter;

import java.util.List;

public class StatusTagPresenter extends FeedsPresenter {
    /**
     * Created in attachView for the attached view, so loadLocal must be called after attachView.
     */
    private StatusScanner whatsAppScanner;
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface StatusTagView extends FeedsView {
        void onWhatsAppFeedAdded(Feed feed);
        boolean isWhatsAppSelected();
    }

    /**
     * Also false while no view is attached, so a late callback cannot start a server request.
     */
    private boolean isRemoteTab() {
        return isViewAttached() && !((StatusTagView) getView()).isWhatsAppSelected();
    }

    @Override
    protected String resolveSource(String source) {
        // Every source reported by this presenter is "status", whatever the argument.
        return "status";
    }

    @Override
    public void detachView() {
        super.detachView();
        if (whatsAppScanner != null) {
            whatsAppScanner.clear();
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void attachView(Context context, FeedsView feedsView) {
        super.attachView(context, feedsView);
        whatsAppScanner = new WhatsAppStatusScanner(feedsView);
    }

    @Override
    public void loadLocal(String category) {
        handler.removeCallbacksAndMessages(null);
        if (((StatusTagView) getView()).isWhatsAppSelected()) {
            whatsAppScanner.startScan(category);
        } else {
            super.loadLocal(category);
        }
    }

    @Override
    public void refreshTag(final String categoryId) {
        if (isRemoteTab()) {
            Bundle extras = new Bundle();
            extras.putString("tag_id", categoryId);
            EventTracker.trackWithSource("refresh", "status", extras);
            // A refresh always requests direction "next" from seqId 0, regardless of what is
            // shown; the callback passes the same direction and tag to onFeedsLoaded.
            feedApi.fetchFeeds(categoryId, "next", 0L,
                    new FavoritesCallback() {
                        @Override
                        public void onResult(ValueItem resultInfo, List<Feed> feeds) {
                            onFeedsLoaded(resultInfo, feeds, "next", categoryId);
                        }
                    });
        }
    }

    @Override
    public void loadMore(final String categoryId) {
        // isRemoteTab already includes the attachment check, so the first condition adds nothing.
        if (isViewAttached() && isRemoteTab()) {
            Bundle extras = new Bundle();
            extras.putString("tag_id", categoryId);
            EventTracker.trackWithSource("load_more", "status", extras);
            BaseRecyclerAdapter<Feed, ?> adapter = getView().getFeedAdapter();
            Feed lastFeed = adapter.getLastItem();
            // Load-more pages "prev" from the last shown feed's seqId; for example, a last feed
            // with seqId 120 requests "prev" from 120, and an empty list requests from 0.
            feedApi.fetchFeeds(categoryId, "prev",
                    lastFeed != null ? lastFeed.seqId : 0L,
                    new FavoritesCallback() {
                        @Override
                        public void onResult(ValueItem resultInfo, List<Feed> feeds) {
                            onFeedsLoaded(resultInfo, feeds, "prev", categoryId);
                        }
                    });
        }
    }
}
