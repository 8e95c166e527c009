/*
 * Loads and stores feed pages for one view. refreshTag and loadMore ask the feed API for a newer
 * ("next") or older ("prev") page; a successful page gets a group number, is written to the
 * database, handed to the view, recorded as a refresh and followed by a trim of the stored feeds,
 * and each result goes to reportLoad. loadLocal shows up to 16 stored feeds and starts a network
 * refresh when none exist or one is due. attachView sets up the resolver and refresh history these
 * steps use, and detachView clears them.
 */
package com.milavia.video.mvp.main.videolist;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;

import com.milavia.video.app.analytics.AnalyticsRegistry;
import com.milavia.video.base.BasePresenter;
import com.milavia.video.events.TextFlag;
import com.milavia.video.mvp.main.adapter.holder.FeedViewHolder;
import com.milavia.video.mvp.main.presenter.RefreshTimeCache;
import com.milavia.video.mvp.main.index.FeedIndexResolver;
import com.milavia.video.mvp.mainlist.cache.ImageMemoryCache;
import com.milavia.video.utils.ListUtils;
import com.simple.database.dao.provider.DaoProvider;
import com.simple.database.task.AsyncLoadTask;
import com.simple.database.task.CacheTask;
import com.syvano.Feed;
import com.syvano.ValueItem;
import com.syvano.api.FeedApi;
import com.syvano.callback2.FavoritesCallback;
import com.syvano.dao.FeedDao;
import com.syvano.events.EventFactory;
import com.syvano.events.EventTracker;
import com.syvano.events.impression.ImpressionTracker;
import com.syvano.list.RefreshView;
import com.syvano.list.adapter.BaseRecyclerAdapter;
import com.syvano.storage.UserProfileManager;

import java.net.URLEncoder;
import java.util.List;

public class FeedsPresenter extends BasePresenter<FeedsPresenter.FeedsView> {
    protected FeedApi feedApi = new FeedApi(ImageMemoryCache.getInstance());
    protected DaoProvider<Feed> feedDao = DaoProvider.forClass(FeedDao.class);
    /**
     * Built in attachView from the view's adapter; null after detachView.
     */
    private FeedIndexResolver indexResolver;
    private RefreshTimeCache tagHistory;
    private String tagId = "";
    /**
     * Set on the first trim and not cleared here, so one presenter trims the stored feeds at most
     * once.
     */
    private boolean trimScheduled = false;
    private boolean fromDetail = false;

    /**
     * View calls the presenter needs beyond RefreshView: starting a refresh after the cache load,
     * the adapter for group numbers and follow updates, and the list for finding visible holders.
     */
    public interface FeedsView extends RefreshView<Feed> {
        void startRefresh();

        BaseRecyclerAdapter<Feed, ?> getFeedAdapter();
        RecyclerView getRecyclerView();
    }

    private void requestFeeds(final String tag, final String direction, long lastId) {
        // The presenter's tagId goes to the API as a second filter beside the tag; the callback
        // passes on the direction and tag given here.
        feedApi.fetchFeedsByFilter(tag, tagId, direction, lastId, new FavoritesCallback() {
            @Override
            public void onResult(ValueItem result, List<Feed> feeds) {
                onFeedsLoaded(result, feeds, direction, tag);
            }
        });
    }

    /**
     * Sends nothing when the source is empty, which is the case for tags other than "trending" and
     * "follow" unless the detail flag was set.
     */
    public static void reportLoad(String tagId, List<Feed> feeds, boolean isLoadMore, String source) {
        if (!TextUtils.isEmpty(source)) {
            Bundle payload = new Bundle();
            String refreshId = "";
            String categoryTag = "";
            String type = isLoadMore ? "loadmore_done" : "refresh_done";
            payload.putString("source", source);
            String[] ids = null;

            if(ListUtils.isNotEmpty(feeds)) {
                Feed feed = feeds.get(0);
                categoryTag = feed.getCategoryTag();
                ids = new String[feeds.size()];
                for (int i = 0; i < ids.length; i++) {
                    feed = feeds.get(i);
                    // Ids of feeds whose category tag is "-1" are URL-encoded before sending;
                    // others go as they are.
                    ids[i] = "-1".equalsIgnoreCase(feed.getCategoryTag()) ? URLEncoder.encode(feed.id) : feed.id;
                    // refresh_id is that of the first feed that has one.
                    refreshId = TextUtils.isEmpty(refreshId) ? feed.refreshId : refreshId;
                }
                payload.putStringArray("vid", ids);
                payload.putInt("count", feeds.size());
            }

            payload.putString("refresh_id", refreshId);
            payload.putString("tag_id", tagId);
            AnalyticsRegistry.getApi().logEvent(type, payload);
            EventTracker.sendEvent(EventFactory.createVideoEvent(type, source, refreshId, ids, categoryTag));
        }
    }

    private void markFeeds(List<Feed> feeds, boolean req, String cateTag) {
        // All feeds of one page share one group: a prev page takes one below the list's last
        // group, a next page one above its first.
        int likes = indexResolver.resolveIndex(req);
        boolean followed = "follow".equalsIgnoreCase(cateTag);
        boolean trending = "trending".equalsIgnoreCase(cateTag);
        for (Feed feed : feeds) {
            feed.group = likes;
            feed.followed = followed;
            feed.trending = trending;
        }
    }

    private void trimCache(final String tag) {
        if (!trimScheduled) {
            trimScheduled = true;
            new CacheTask() {

                protected Void compute() {
                    FeedDao fDao = (FeedDao) feedDao.getDao();
                    // Reads every stored feed for the tag in the user's language; beyond 16, all
                    // rows not among the 16 returned by queryCategoryLang, the query loadLocal
                    // shows, are deleted. Example: 40 stored rows keep 16 and delete 24.
                    List<Feed> min = fDao.queryCategoryLangWithLimit(tag, UserProfileManager.getInstance().getLanguage(), null);
                    if (min.size() > 16) {
                        List<Feed> saved = fDao.queryCategoryLang(tag, UserProfileManager.getInstance().getLanguage(), 16);
                        min.removeAll(saved);
                        fDao.deleteFeeds(min);
                    }
                    return null;
                }

                @Override
                protected Object doInBackground() {
                    return compute();
                }
            }.execute();
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        // Drops the resolver, which holds the old adapter, along with the refresh history.
        indexResolver = null;
        tagHistory = null;
    }

    @Override
    public void attachView(Context context, FeedsView view) {
        super.attachView(context, view);
        this.indexResolver = new FeedIndexResolver(view.getFeedAdapter());
        this.tagHistory = new RefreshTimeCache(context);

        FeedDao fDao = (FeedDao) this.feedDao.getDao();
        fDao.setImageCache(ImageMemoryCache.getInstance());
    }


    public void onFollowChanged(TextFlag event, int first, int last) {
        if (isDataReady() && !TextUtils.isEmpty(event.userId)) {
            BaseRecyclerAdapter<Feed, ?> adapter = getView().getFeedAdapter();
            boolean dataChanged = false;
            for (int i = 0; i < adapter.getItems().size(); i++) {
                Feed feed = adapter.getItem(i);
                String authId = feed.getOwnerId();
                if (feed != null && !TextUtils.isEmpty(authId) && authId.equalsIgnoreCase(event.userId)) {
                    feed.user.followed = event.followed;
                    if(event.followed) {
                        feed.user.followCount++;
                    } else {
                        // Unfollowing never takes the count below 0: 0 stays 0, 3 becomes 2.
                        feed.user.followCount = Math.max(0, feed.user.followCount - 1);
                    }
                    // Rows on screen get their follow button set directly, but only if the holder
                    // still shows this user.
                    if (i >= first && i <= last) {
                        RecyclerView recyclerView = getView().getRecyclerView();
                        FeedViewHolder holder = (FeedViewHolder)recyclerView.findViewHolderForAdapterPosition(i);
                        if(holder != null && holder.isCurrentFeed(event.userId)) {
                            if (holder.getFollowButton() != null) {
                                Log.e("", "### 更新 author 区域: " + feed.title);
                                holder.getFollowButton().setFollowed(event.followed);
                            }
                        }
                    }
                    dataChanged = true;
                    saveFeed(feed);
                }
            }
            // One full redraw after the loop, and only when at least one feed matched.
            if (dataChanged) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    public void saveFeed(Feed feed) {
        if(feed != null) {
            feedDao.update(feed, "id=?", new String[]{feed.id});
        }
    }

    protected void onFeedsLoaded(ValueItem result, List<Feed> feeds, String direction, String tag) {
        // "prev" is an older page placed at the end, so req is both the append flag for
        // onDataLoaded and the load-more flag for setRefreshing.
        boolean req = "prev".equalsIgnoreCase(direction);
        if (isDataReady()) {
            // A null result means success; an empty successful page calls setRefreshing(req),
            // which in VideoFeedsFragment tells the user on a load more that the list has ended.
            if (result == null && feeds != null && feeds.size() == 0) {
                getView().setRefreshing(req);
            }
            // Only a non-empty successful page is stored and shown; an error result, a null list
            // or an empty page ends loading through onLoadComplete.
            if (result == null && feeds != null && feeds.size() > 0) {
                this.markFeeds(feeds, req, tag);
                feedDao.insertAll(feeds);
                getView().onDataLoaded(feeds, req);
                tagHistory.recordRefresh(tag);
                trimCache(tag);
            } else {
                getView().onLoadComplete();
            }
        }
        // Reported even when no view is attached; resolveSource already ran in refreshTag or
        // loadMore, so a detail flag set before the request was used there, and this report falls
        // back to the tag's own source.
        reportLoad(tag, feeds, req, resolveSource(tag));
    }

    public void loadLocal(final String tag) {
        new AsyncLoadTask() {
            protected List<Feed> compute() {
                // Impressions for the tag are reset before its cached list is shown again.
                ImpressionTracker.getInstance().reset(tag);
                // Follow feeds are read with an empty language, other tags in the user's language,
                // at most 16 rows.
                String lang = "follow".equals(tag) ? "" : UserProfileManager.getInstance().getLanguage();
                return ((FeedDao) feedDao.getDao()).queryCategoryLang(tag, lang, 16);
            }
            @Override
            protected void onPostExecute(Object result) {
                handleResult((List<Feed>)result);
            }
            protected void handleResult(List<Feed> caches) {
                if (isDataReady()) {
                    if (caches != null && caches.size() > 0) {
                        getView().onDataLoaded(caches, false);
                    }
                    // A network refresh also starts after cached feeds were shown, when the
                    // refresh history says the tag is due.
                    if(ListUtils.isEmpty(caches) || tagHistory.isRefreshDue(tag)) {
                        getView().startRefresh();
                    }
                }
            }

            @Override
            protected Object doInBackground() {
                return compute();
            }
        }.execute();
    }

    public void setFromDetail(boolean fromDetail) {
        this.fromDetail = fromDetail;
    }

    public void deleteFeed(Feed feed) {
        if (feed != null) {
            feedDao.delete("id=?", new String[]{feed.id});
        }
    }

    public void refreshTag(String tag) {
        requestFeeds(tag, "next", 0);
        EventTracker.track("refresh", resolveSource(tag));
    }

    public void loadMore(String tag) {
        Feed feed = getView().getFeedAdapter().getLastItem();
        // The last item's cursor marks where the older page starts; an empty list asks from 0, the
        // same value refreshTag sends.
        requestFeeds(tag, "prev", feed != null ? feed.cursor : 0);
        EventTracker.track("load_more", resolveSource(tag));
    }

    public FeedsPresenter setTagId(String id) {
        tagId = id;
        return this;
    }

    protected String resolveSource(String tagId) {
        String source = "";
        // The detail source takes priority over the tag and is used once, since the flag is
        // cleared when read.
        if (fromDetail) {
            source = "detail";
            fromDetail = false;
        } else if ("trending".equals(tagId)) {
            source = "trending";
        } else if ("follow".equals(tagId)) {
            source = "follow";
        }
        return source;
    }
}
