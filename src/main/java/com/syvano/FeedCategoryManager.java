/*
 * Process-wide singleton holding the in-memory list of feed categories. loadCategoriesAsync starts
 * a worker thread that reads default_categories.json from the assets, keeps entries whose lang
 * matches the user's language, parses them, and posts the list update and callback to the main
 * thread. setCategories replaces the list, but only with a non-empty one. saveCategories replaces
 * the stored rows for one language in the database on a background CacheTask. getCategories hands
 * out the live list, so callers see later changes.
 */
package com.syvano;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.syvano.app.AppContext;
import com.milavia.video.utils.ListUtils;
import com.simple.database.dao.provider.DaoProvider;
import com.simple.database.task.CacheTask;
import com.syvano.callback2.CategoryCallback;
import com.syvano.dao.CategoryDao;
import com.syvano.json.parser.CategoryParser;
import com.syvano.storage.UserProfileManager;
import com.syvano.util.StreamUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedCategoryManager {

    /**
     * Created eagerly when the class loads; the constructor is private, so this is the only
     * instance.
     */
    private static final FeedCategoryManager instance = new FeedCategoryManager();

    private DaoProvider<FeedCategory> categoryDao = DaoProvider.forClass(CategoryDao.class);

    /**
     * Changed by the posted runnable on the main thread and by setCategories on whatever thread
     * calls it.
     */
    private final List<FeedCategory> categories = new ArrayList<FeedCategory>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FeedCategoryManager() {
    }

    public static FeedCategoryManager getInstance() {
        return instance;
    }

    /**
     * Runs on a worker thread; only the list update and callback are posted to the main thread.
     * A matching entry is added only while the list is still empty, so a second load started
     * before the first one's update adds nothing; every matching entry still means a callback.
     */
    public void loadDefaultCategories(Context context, final CategoryCallback callback) {
        try {
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open("default_categories.json");
            JSONArray jsonArray = new JSONArray(StreamUtils.readString(inputStream));
            if (jsonArray != null) {
                UserProfileManager up = UserProfileManager.getInstance();
                String language = up.getLanguage();
                for (int i = 0, size = jsonArray.length(); i < size; i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    // Language match ignores case, so "EN" matches "en"; an entry with no lang
                    // field compares as "".
                    if (jsonObject != null && jsonObject.optString("lang", "").equalsIgnoreCase(language)) {
                        final List<FeedCategory> parsed = CategoryParser.parseCategories(jsonObject);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isCategoriesEmpty()) {
                                    categories.addAll(parsed);
                                }
                                if (callback != null) {
                                    // The callback gets a null error and the shared list itself,
                                    // not a copy.
                                    callback.onResult(null, categories);
                                }
                            }
                        });
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure, such as a missing asset or malformed JSON, is printed and no callback
            // is made.
            e.printStackTrace();
        }
    }

    public void loadCategoriesAsync(final CategoryCallback callback){
        // Checked on the calling thread; a load not yet posted leaves the list empty, so a second
        // call can start a second thread.
        if (isCategoriesEmpty()) {
            Thread t = new Thread("default_categories_thread") {

                public void run() {
                    loadDefaultCategories(AppContext.getContext(), callback);
                }
            };
            t.start();
        }
    }

    public void setCategories(List<FeedCategory> categories) {
        // A null or empty list is ignored and the current list stays.
        if (categories != null && categories.size() > 0) {
            this.categories.clear();
            this.categories.addAll(categories);
        }
    }

    public void saveCategories(final List<FeedCategory> categories, final String language) {
        // Both a non-empty list and a non-empty language are required, or nothing is saved.
        if (!ListUtils.isEmpty(categories) && !TextUtils.isEmpty(language)) {
            new CacheTask() {

                protected Void doWork() {
                    CategoryDao dao = (CategoryDao) categoryDao.getDao();
                    // Delete then insert, so rows for this language are replaced and other
                    // languages keep theirs; the list is read later on the background thread.
                    dao.delete("lang=?", new String[]{language});
                    dao.insertAll(categories);

                    return null;
                }

                @Override
                protected Object doInBackground() {
                    return doWork();
                }
            }.execute();
        }
    }

    public List<FeedCategory> getCategories() {
        // The live list, not a copy.
        return categories;
    }

    public boolean isCategoriesEmpty() {
        return ListUtils.isEmpty(categories);
    }
}
