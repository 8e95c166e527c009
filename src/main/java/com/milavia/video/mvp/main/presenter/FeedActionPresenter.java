/*
 * Runs user actions on a feed through FeedActionApi: counting a share, reporting, toggling a like,
 * deleting and recording a play. Outcomes are announced as FeedCallback events on the default
 * EventBus, tagged with an integer type and the list position. Report, play, like and delete first
 * check isDataReady and show a no-network toast when it fails. API failures go through
 * handleError. The weakly held DetailViewHolder is attached to every event except the one
 * handleError posts.
 */
package com.milavia.video.mvp.main.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.milavia.video.base.BasePresenter;
import com.milavia.video.events.FeedCallback;
import com.milavia.video.mvp.report.CommentFlagDialog;
import com.milavia.video.mvp.detail.DetailViewHolder;
import com.milavia.video.utils.ToastUtils;
import com.video.yoha.R;
import com.syvano.Feed;
import com.syvano.ValueItem;
import com.syvano.api.FeedActionApi;
import com.syvano.events.EventTracker;
import com.syvano.storage.UserProfileManager;
import com.syvano.callback2.BooleanCallback;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class FeedActionPresenter extends BasePresenter<Object> {
    private FeedActionApi feedApi = new FeedActionApi();
    /**
     * Held weakly so the presenter does not keep a closed detail view alive; getDetailView gives
     * null once it has been collected or if it was never set.
     */
    private WeakReference<DetailViewHolder> detailViewRef;

    /**
     * Common analytics arguments for a feed; feed.user must be non-null because its userId is read
     * directly.
     */
    public static Bundle buildFeedArgs(Feed feed) {
        Bundle bundle = new Bundle();
        bundle.putString("vid", feed.id);
        bundle.putString("author_id", feed.user.userId);
        bundle.putString("tag_id", feed.getCategoryTag());
        bundle.putString("refresh_id", feed.refreshId);
        return bundle;
    }

    /**
     * Only result code 82001 produces an event. Any other failure, a null feed or a null result
     * item posts nothing.
     */
    private void handleError(Feed feed, int position, ValueItem itemValueItem) {
        // error code 82001 is reported as event type 6
        if (feed != null && itemValueItem != null && itemValueItem.code == 82001) {
            EventBus.getDefault().post(new FeedCallback(feed, 6, position));
        }
    }

    /**
     * Has no network check. On success the local share count is raised before the type-5 event, so
     * listeners already see the new count.
     */
    public void addShare(final Feed feed, final int position, String source) {
        feedApi.shareFeed(feed, source, new BooleanCallback() {
            @Override
            public void onResult(final ValueItem itemValueItem, final Boolean aBoolean) {
                if (aBoolean != null && aBoolean) {
                    feed.shareCount++;
                    EventBus.getDefault().post(new FeedCallback(feed, 5, position, getDetailView()));
                } else {
                    handleError(feed, position, itemValueItem);
                }
            }
        });
    }

    /**
     * The click_flag event is tracked even when offline, before the readiness check decides
     * between a toast and the dialog.
     */
    public void reportFeed(final Feed feed, final int position, final String source, String lastPage) {
        final Bundle bundle = buildFeedArgs(feed);
        if (!TextUtils.isEmpty(lastPage)) {
            bundle.putString("last_page", lastPage);
        }
        EventTracker.trackWithSource("click_flag", source, bundle);
        if (!isDataReady()) {
            ToastUtils.showToast(getContext(), R.string.no_network);
        } else {
            // Submitting a reason tracks submit_flag and sends the report. Dismissing the dialog,
            // whether or not anything was submitted, posts the dialog itself and forces the soft
            // keyboard hidden.
            final CommentFlagDialog flagDialog = new CommentFlagDialog(getContext());
            flagDialog.setFlagListener(new CommentFlagDialog.FlagListener() {
                @Override
                public void onFlagSubmit(String reason) {
                    // Submit tracking uses its own smaller bundle with just vid, reason and
                    // refresh_id, not buildFeedArgs.
                    Bundle args = new Bundle();
                    args.putString("vid", feed.id);
                    args.putString("reason", reason);
                    args.putString("refresh_id", feed.refreshId);
                    EventTracker.trackWithSource("submit_flag", source, args);
                    feedApi.reportFeed(feed, reason, new BooleanCallback() {
                        @Override
                        public void onResult(final ValueItem itemValueItem, final Boolean aBoolean) {
                            if (aBoolean != null && aBoolean) {
                                // Marks the feed reported locally once the server accepts the
                                // report.
                                feed.reported = true;
                                // A confirmed report posts type 2.
                                EventBus.getDefault().post(new FeedCallback(feed, 2, position, getDetailView()));
                            } else {
                                handleError(feed, position, itemValueItem);
                            }
                        }
                    });
                }
            });
            flagDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {
                    // Posting the dialog lets EventBus subscribers for DialogInterface learn that
                    // it closed.
                    EventBus.getDefault().post(dialog);
                    Activity activity = findActivity(getContext());
                    if (activity != null) {
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                }
            });
            flagDialog.show();
        }

    }

    /**
     * Unwraps ContextWrapper layers until it meets an Activity. Returns null once the chain
     * reaches a context that is not a wrapper.
     */
    private Activity findActivity(Context context) {
        Context iterator = context;
        while(iterator instanceof ContextWrapper) {
            if (iterator instanceof Activity) {
                return (Activity)iterator;
            }
            iterator = ((ContextWrapper)iterator).getBaseContext();
        }
        return null;
    }

    public void onFeedChanged(final Feed feed, final int position) {

    }

    /**
     * When offline it only shows a toast and sends nothing.
     */
    public void recordPlay(final Feed feed) {
        if (!isDataReady()) {
            ToastUtils.showToast(getContext(), R.string.no_network);
            return;
        }
        // The result is ignored.
        feedApi.recordPlay(feed, null);
    }

    /**
     * Offline, it posts type 8 with no local change. Online, it posts an optimistic type-3 event,
     * then leaves the feed as it was until the server answers.
     */
    public void toggleLike(final Feed feed, final int position) {
        if (!isDataReady()) {
            ToastUtils.showToast(getContext(), R.string.no_network);
            // The type-8 event carries the feed unchanged.
            EventBus.getDefault().post(new FeedCallback(feed, 8, position, getDetailView()));
            return;
        }

        // toggle locally to notify the UI, then restore until the server confirms
        int favCount = feed.favCount;
        feed.favorited = !feed.favorited;
        feed.favCount = feed.favorited ? ++favCount : --favCount;
        EventBus.getDefault().post(new FeedCallback(feed, 3, position, getDetailView()));
        // Example: favorited false with count 10 becomes true and 11 for the event, then goes back
        // to false and 10. The undo works because both steps share the local counter.
        feed.favorited = !feed.favorited;
        feed.favCount = feed.favorited ? ++favCount : --favCount;

        // Assumes a current profile exists, since its id is read directly.
        feedApi.toggleFavorite(feed, UserProfileManager.getInstance().getCurrentProfile().id,
                new BooleanCallback() {
                    @Override
                    public void onResult(final ValueItem itemValueItem, final Boolean aBoolean) {
                        if (aBoolean != null && aBoolean) {
                            // On success the flip is reapplied from the feed's present state, for
                            // example false/10 to true/11. It is posted as type 3 with an extra
                            // true argument, unlike the optimistic event.
                            feed.favorited = !feed.favorited;
                            int favCount = feed.favCount;
                            feed.favCount = feed.favorited ? ++favCount : --favCount;
                            EventBus.getDefault().post(new FeedCallback(feed, 3, position, getDetailView(), true));
                        } else {
                            // A failure can post two events: handleError's type 6 for code 82001,
                            // and always type 8.
                            handleError(feed, position, itemValueItem);
                            EventBus.getDefault().post(new FeedCallback(feed, 8, position, getDetailView(), true));
                        }
                    }
                });
    }

    private DetailViewHolder getDetailView() {
        return detailViewRef != null ? detailViewRef.get() : null;
    }

    /**
     * Returns this so calls can chain; ShareHelper sets it just before addShare.
     */
    public FeedActionPresenter setDetailView(final DetailViewHolder detailView) {
        this.detailViewRef = new WeakReference<>(detailView);
        return this;
    }

    public void deleteFeed(final Feed feed, final int position) {
        if (!isDataReady()) {
            ToastUtils.showToast(getContext(), R.string.no_network);
            return;
        }
        // The tracking source is fixed as "detail" whichever screen calls this.
        Bundle bundle = EventTracker.buildFeedBundle(feed, position);
        EventTracker.trackWithSource("delete_video", "detail", bundle);
        // Success is treated as deleted (type 7).
        feedApi.deleteFeed(feed, new BooleanCallback() {
            @Override
            public void onResult(final ValueItem itemValueItem, final Boolean aBoolean) {
                if (aBoolean != null && aBoolean) {
                    EventBus.getDefault().post(new FeedCallback(feed, 7, position, getDetailView()));
                } else {
                    handleError(feed, position, itemValueItem);
                }
            }
        });
    }

}
