/*
 * Loads the follow feed through feedApi and passes each result to onFeedsLoaded together with the
 * direction and tagId it was requested with. A refresh asks for "next" with an empty cursor, while
 * paging asks for "prev" with the id of the last shown feed. Each request also fires a tracking
 * event named after its kind. When a user is unfollowed, removeUserFeeds edits the view adapter's
 * item list directly.
 */
package com.milavia.video.mvp.main.videolist.follow;

import com.milavia.video.mvp.main.videolist.FeedsPresenter;
import com.syvano.Feed;
import com.syvano.ValueItem;
import com.syvano.callback2.FavoritesCallback;
import com.syvano.events.EventTracker;
import com.syvano.list.adapter.BaseRecyclerAdapter;

import java.util.Iterator;
import java.util.List;

/**
 * Presenter for the follow feed; refresh and paging both use fetchFollowFeeds and differ only in
 * direction and cursor.
 */
public class FollowFeedPresenter extends FeedsPresenter {
    /**
     * The anonymous callback captures direction and tagId, so the result is handed on with the
     * same values the request was made with.
     */
    private void fetchFeeds(final String tagId, final String direction, String cursor) {
        this.feedApi.fetchFollowFeeds(direction, cursor, new FavoritesCallback() {
            @Override
            public void onResult(ValueItem valueItem, List<Feed> items) {
                FollowFeedPresenter.this.onFeedsLoaded(valueItem, items, direction, tagId);
            }
        });
    }

    @Override
    public void refreshTag(String tagId) {
        fetchFeeds(tagId, "next", "");
        EventTracker.track("refresh", resolveSource(tagId));
    }

    @Override
    public void loadMore(String tagId) {
        FeedsView view = (FeedsView) getView();
        // Paging needs at least one shown feed, because the cursor is the id of the adapter's last
        // item and last.id is read without a null check.
        Feed last = (Feed) view.getFeedAdapter().getLastItem();
        fetchFeeds(tagId, "prev", last.id);
        EventTracker.track("load_more", resolveSource(tagId));
    }

    /**
     * Removes every shown feed whose user id equals userId, ignoring case; feeds with no user or
     * user id are kept.
     */
    public void removeUserFeeds(String userId) {
        FeedsView view = (FeedsView) getView();
        BaseRecyclerAdapter adapter = view.getFeedAdapter();
        if (adapter != null) {
            // The count is taken before removal, so the adapter is notified only if at least one
            // feed was actually removed.
            int size = adapter.getItemCount();
            Iterator iterator = adapter.getItems().iterator();
            while (iterator.hasNext()) {
                Feed feed = (Feed) iterator.next();
                if (feed.user != null && feed.user.userId != null && feed.user.userId.equalsIgnoreCase(userId)) {
                    // Removal goes through the iterator, because removing from the list during
                    // iteration would throw ConcurrentModificationException.
                    iterator.remove();
                    feedDao.findFirst("id=?", new String[]{feed.id});
                }
            }
            if (size != adapter.getItemCount()) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
