/*
 * Checks the feeds cache read path and category loading. Feeds written through FeedDao are read
 * back filtered by category tag and language. The category presenter still delivers categories
 * when the server fails, and two overlapping default loads through the shared FeedCategoryManager
 * leave no duplicate ids. The tests share singleton state, namely the profile's language and the
 * manager's category list, so each one sets what it relies on before acting.
 */
package com.video.yoha.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvano.FeedCategory;
import com.syvano.FeedCategoryManager;
import com.syvano.Feed;
import com.syvano.category.CategoryPresenter;
import com.syvano.dao.FeedDao;
import com.syvano.storage.UserProfileManager;
import com.video.yoha.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The local database (feeds cache) and the category fall-back. */
public class DatabaseTest extends AppTestBase {

    /**
     * Builds a cached feed whose user id is derived from its id ("a" gives "u-a"). Every feed made
     * here carries the trending tag, so all of them match a trending query and only language,
     * group and index tell them apart.
     */
    private static Feed feed(String id, String lang, int group, int index) {
        Feed feed = Feed.create();
        feed.id = id;
        feed.lang = lang;
        feed.group = group;
        feed.groupIndex = index;
        feed.user.userId = "u-" + id;
        feed.category.addTag(new com.syvano.CateTag("trending", "trending"));
        return feed;
    }

    @Test
    public void feedPageReadsBackByCategoryAndLanguageNewestGroupFirst() {
        FeedDao dao = new FeedDao();
        List<Feed> page = new ArrayList<>();
        page.add(feed("a", "ta", 1, 0));
        page.add(feed("b", "ta", 1, 1));
        page.add(feed("c", "ta", 2, 0));
        page.add(feed("d", "te", 3, 0));
        dao.insertAll(page);
        // With language ta and limit 2, d is excluded by its language. c from group 2 comes before
        // the group 1 feeds, and a (index 0) comes before b (index 1), so b falls past the limit.
        List<Feed> read = dao.queryCategoryLang("trending", "ta", 2);
        assertEquals(2, read.size());
        assertEquals("c", read.get(0).id);
        assertEquals("a", read.get(1).id);
        // The user id shows that the nested user object survives the round trip, not only the feed
        // row.
        assertEquals("u-c", read.get(0).user.userId);
    }

    @Test
    public void categoriesComeFromTheAssetWhenServerAndTableHaveNone() {
        // The language is set before the load, and the server is made to fail, so the categories
        // cannot come from the server.
        UserProfileManager.getInstance().setLanguage("te");
        server.setFailing(true);
        // The last delivered list and the number of deliveries are kept in atomics, so the view
        // callback and the await conditions can share them without further locking.
        AtomicReference<List<FeedCategory>> shown = new AtomicReference<>();
        AtomicInteger shows = new AtomicInteger();
        CategoryPresenter presenter = new CategoryPresenter();
        presenter.attachView(RuntimeEnvironment.getApplication(), new CategoryPresenter.CategoryView() {
            @Override
            public void showCategories(String tag, List<FeedCategory> categories) {
                shown.set(categories);
                shows.incrementAndGet();
            }

            @Override
            public void showLoading() {
            }

            @Override
            public void hideLoading() {
            }
        });
        presenter.loadCategories("te", false);
        assertTrue(await(() -> shown.get() != null && !shown.get().isEmpty()));
        // The first category must carry tags, not merely exist.
        assertTrue(shown.get().get(0).getTags().size() > 0);
        // a second failed fetch still shows the categories held from the first
        int before = shows.get();
        // Because the count was captured just above, only a delivery that follows this second load
        // satisfies the next await.
        presenter.loadCategories("te", false);
        assertTrue(await(() -> shows.get() > before));
        assertTrue(shown.get() != null && !shown.get().isEmpty());
    }

    @Test
    public void twoDefaultLoadsStartedTogetherKeepOneCopyOfEachCategory() {
        UserProfileManager.getInstance().setLanguage("ta");
        FeedCategoryManager manager = FeedCategoryManager.getInstance();
        // The shared manager's list is emptied first, so anything in it afterwards comes from the
        // two loads below.
        manager.getCategories().clear();
        AtomicInteger calls = new AtomicInteger();
        // Both loads are started back to back without waiting, so they overlap; each callback
        // bumps calls once.
        manager.loadCategoriesAsync((item, categories) -> calls.incrementAndGet());
        manager.loadCategoriesAsync((item, categories) -> calls.incrementAndGet());
        assertTrue(await(() -> calls.get() == 2));
        // After both callbacks, the number of distinct ids must equal the list size. For example,
        // 5 distinct ids among 5 entries passes, while 5 among 10 fails because some category was
        // added twice.
        assertEquals(manager.getCategories().stream().map(c -> c.id).distinct().count(),
                manager.getCategories().size());
    }
}
