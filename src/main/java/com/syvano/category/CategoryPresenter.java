/*
 * Fetches feed categories for a tag through CategoryApi and caches non-empty results in the shared
 * FeedCategoryManager. It then hands a list to an attached CategoryView. loadCategories shows the
 * view's loading indicator and then calls requestCategories, whose callback hides it again. The
 * view is held through WeakContextHolder, so every view call is guarded by isViewAttached. The
 * cache update runs whether or not a view is still attached.
 */
package com.syvano.category;

import com.milavia.video.utils.ListUtils;
import com.simple.context.WeakContextHolder;
import com.syvano.FeedCategory;
import com.syvano.FeedCategoryManager;
import com.syvano.ValueItem;
import com.syvano.api.CategoryApi;
import com.syvano.callback.LifecycleListener;
import com.syvano.storage.UserProfileManager;
import com.syvano.callback2.CategoryCallback;

import java.util.List;

public class CategoryPresenter extends WeakContextHolder<CategoryPresenter.CategoryView> {

    final CategoryApi repository = new CategoryApi();

    public interface CategoryView extends LifecycleListener {
        void showCategories(String tag, List<FeedCategory> categories);
    }


    /**
     * Use this when the user should see progress; requestCategories alone fetches without showing
     * the loading indicator.
     */
    public void loadCategories(String tag, boolean fetchNew) {
        if (isViewAttached()) {
            getView().showLoading();
        }
        requestCategories(tag, fetchNew);
    }

    public void requestCategories(final String tag, boolean fetchNew) {

        repository.fetchCategory(tag, fetchNew, new CategoryCallback() {
            @Override
            public void onResult(ValueItem item, List<FeedCategory> categories) {

                // Only a non-empty result replaces the manager's categories and is saved under the
                // current language, so an empty or failed fetch never wipes earlier data.
                if (ListUtils.isNotEmpty(categories)) {
                    FeedCategoryManager.getInstance().setCategories(categories);
                    FeedCategoryManager.getInstance().saveCategories(categories, UserProfileManager.getInstance().getLanguage());
                }
                // The view may have been detached while the request was running, so no view method
                // is called unless it is still attached.
                if (isViewAttached()) {
                    getView().hideLoading();

                    // If the manager is still empty after the fetch, it loads categories
                    // asynchronously on its own. The view is checked again when that second
                    // callback arrives, because it may have detached in the meantime.
                    if (FeedCategoryManager.getInstance().isCategoriesEmpty()) {
                        FeedCategoryManager.getInstance().loadCategoriesAsync(new CategoryCallback() {
                            @Override
                            public void onResult(ValueItem item, List<FeedCategory> categories) {
                                if (isViewAttached()) {
                                    getView().showCategories(tag, categories);
                                }
                            }
                        });
                    }
                    else {
                        // An empty or failed fetch shows the categories the manager still holds.
                        getView().showCategories(tag, ListUtils.isNotEmpty(categories) ? categories
                                : FeedCategoryManager.getInstance().getCategories());
                    }
                }
            }
        });

    }
}
