/*
 * Keeps the list of status tags and one child fragment per tag, showing one at a time in the
 * view's container. attachView first reads tags from the local database, falling back to a single
 * placeholder tag, and hands them to the view. It then fetches tags for the user's language,
 * stores them in the background and, when the view is hidden or an update is forced, replaces the
 * view's tags. selectTag maps a tag to a fragment through fragmentCache, keyed by tag index, and
 * switchFragment hides the previous fragment and adds or shows the new one. The shared
 * fragmentTransaction collects removals from several methods until the next switch commits them.
 */
package com.milavia.video.mvp.main.videolist.status;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.util.SparseArray;

import com.milavia.video.base.BasePresenter;
import com.milavia.video.utils.ListUtils;
import com.simple.context.BaseModel;
import com.simple.database.dao.provider.DaoProvider;
import com.simple.database.listener.QueryListener;
import com.simple.database.task.CacheTask;
import com.video.yoha.R;
import com.syvano.Category;
import com.syvano.ValueItem;
import com.syvano.api.CategoryApi;
import com.syvano.callback2.ResultCallback;
import com.syvano.dao.WaStatusCategoryDao;
import com.syvano.storage.UserProfileManager;

import java.util.LinkedList;
import java.util.List;

public class StatusPresenter extends BasePresenter<StatusPresenter.StatusView> {
    /**
     * Database-backed tag store; loadTags replaces its rows for the current language.
     */
    private DaoProvider<Category> tagCache = DaoProvider.forClass(WaStatusCategoryDao.class);
    private CategoryApi tagRequester = new CategoryApi();
    /**
     * Taken from the view in attachView, so selectTag must not run before attachView.
     */
    private FragmentManager fragmentManager;
    /**
     * Pending transaction, opened lazily by whichever method first needs it and committed by
     * switchFragment, so removals queued elsewhere are applied with the next switch.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * The fragment on screen; switchFragment compares against it, so selecting the shown tag
     * commits nothing.
     */
    private Fragment currentFragment;
    /**
     * Fragments by tag index; cleared whenever a new tag list reaches the view, since the indices
     * then refer to other tags.
     */
    private final SparseArray<Fragment> fragmentCache = new SparseArray<>();

    /**
     * Hides from and adds or shows to on the pending transaction, which also carries the removals
     * queued by getOrCreateFragment; a null to or the current fragment is a no-op. State loss is
     * allowed because tag switches can come from async callbacks.
     */
    private void switchFragment(Fragment from, Fragment to, String tag) {
        if (to == null) {
            return;
        }

        if (currentFragment != to) {
            currentFragment = to;
            if (fragmentTransaction == null) {
                fragmentTransaction = fragmentManager.beginTransaction();
            }

            // A fragment not yet added is put into the container under the tag-index string; one
            // already added is only shown again, keeping its views and state.
            if (!to.isAdded()) {
                int containerId = getView().getContainerId();
                // On the first selection there is no previous fragment to hide.
                if (from == null) {
                    fragmentTransaction.add(containerId, to, tag).commitAllowingStateLoss();
                } else {
                    fragmentTransaction.hide(from).add(containerId, to, tag).commitAllowingStateLoss();
                }
            } else {
                fragmentTransaction.hide(from).show(to).commitAllowingStateLoss();
            }
            // A committed transaction takes no more operations, so the next switch begins anew.
            fragmentTransaction = null;
        }
    }

    /**
     * Returns the cached fragment for tag.index or creates one with StatusTagFragment.newInstance;
     * it opens the pending transaction first so removals of evicted fragments can be queued on it.
     */
    private Fragment getOrCreateFragment(Category tag) {
        if (fragmentTransaction == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
        }

        Fragment to = fragmentCache.get(tag.index);
        if (fragmentCache.get(tag.index) == null) {
            StatusTagFragment created = StatusTagFragment.newInstance(tag);
            fragmentCache.put(tag.index, created);

            // keep only the neighbouring tags' fragments once the cache grows
            if (fragmentCache.size() > 3) {
                for (int i = 0; i < fragmentCache.size(); i++) {
                    if (i < tag.index - 1 || i > tag.index + 1) {
                        if (fragmentCache.get(i) != null) {
                            fragmentManager.saveFragmentInstanceState(fragmentCache.get(i));
                            fragmentTransaction.remove(fragmentCache.get(i));
                            fragmentCache.remove(i);
                        }
                    }
                }
            }
            to = created;
        }
        return to;
    }

    @Override
    public void attachView(Context context, StatusView statusView) {
        super.attachView(context, statusView);
        // Must be set before onTagsLoaded runs below, because the view immediately calls
        // selectTag, which uses the manager.
        fragmentManager = statusView.getFragmentManager();
        tagCache.queryAll(new QueryListener<List<Category>>() {
            @Override
            public void onQueryComplete(List<Category> result) {
                // The query finishes asynchronously; if the view has detached by then, the result
                // is dropped.
                if (isViewAttached()) {
                    // With no cached tags, a single placeholder tag with id "-1" and a localized
                    // title is shown, so the strip has an entry before the server replies.
                    if (ListUtils.isEmpty(result)) {
                        result = new LinkedList<>();
                        Category firstTag = new Category();
                        firstTag.id = "-1";
                        firstTag.title = context.getResources().getString(R.string.whats_app_status_tag);
                        result.add(firstTag);
                    }

                    // Cached fragments are keyed by indices of the earlier list, so they are
                    // forgotten before the view selects tag 0.
                    fragmentCache.clear();
                    getView().onTagsLoaded(result);
                    // Passing false means the server's tags replace these only while the view is
                    // not visible to the user.
                    loadTags(false);
                }
            }
        });
    }

    public void selectTag(Category tag) {
        Fragment fragment = getOrCreateFragment(tag);
        switchFragment(currentFragment, fragment, String.valueOf(tag.index));
    }

    public void loadTags(final boolean update) {
        // The language is read once and used both for the request and for deleting that language's
        // rows, so each language keeps its own cached tags.
        final String language = UserProfileManager.getInstance().getLanguage();
        tagRequester.fetchCategoryTags(language, new ResultCallback<List<Category>>() {
            @Override
            public void onResult(ValueItem resultInfo, final List<Category> list) {
                if (ListUtils.isNotEmpty(list)) {
                    // Delete and insert run off the main thread; the view update below does not
                    // wait for them.
                    new CacheTask() {
                        @Override
                        protected Void doInBackground() {
                            tagCache.getDao().delete("lang=?", new String[] {language});
                            tagCache.getDao().insertAll(list);
                            return null;
                        }
                    }.execute();

                    if (isViewAttached()) {
                        StatusView statusView = getView();
                        // Tags are swapped when the view is a StatusFragment the user cannot see,
                        // or when update is true, as from StatusFragment.refreshTags.
                        if ((statusView instanceof StatusFragment
                                && !statusView.getUserVisibleHint()) || update) {
                            // The old list's fragments are removed with the next switch, as the
                            // new list gets fragments of its own.
                            if (fragmentTransaction == null) {
                                fragmentTransaction = fragmentManager.beginTransaction();
                            }
                            for (int i = 0; i < fragmentCache.size(); i++) {
                                fragmentTransaction.remove(fragmentCache.valueAt(i));
                            }
                            fragmentCache.clear();
                            // onTagsLoaded then selects the first tag, whose switch commits the
                            // removals queued above together with the new fragment.
                            statusView.onTagsLoaded(list);
                        }
                    }
                }
            }
        });
    }

    /**
     * Contract the host fragment fulfils: it receives tag lists, names the container for tag
     * fragments, and supplies the FragmentManager and visibility hint this presenter relies on.
     */
    public interface StatusView extends BaseModel {
        void onTagsLoaded(List<Category> statusTags);

        int getContainerId();

        FragmentManager getFragmentManager();
        boolean getUserVisibleHint();
    }
}
