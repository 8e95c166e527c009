/*
 * ViewPager adapter that holds every tab's fragment for the pager's lifetime. instantiateItem and
 * destroyItem record add, attach and detach steps in one lazily opened transaction, and
 * finishUpdate commits and runs it, so each pager update becomes a single fragment transaction.
 * setPrimaryItem tracks the visible page and moves menu visibility and the user-visible hint to
 * it.
 */
package com.milavia.video.mvp.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of framework fragments with string-resource titles; every fragment is kept once added
 * and only detached when its page leaves the pager.
 */
public class TabsAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private final Context context;
    /**
     * Parallel to titles: index i holds the fragment and the title resource of page i, both
     * appended by addTab.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<Integer> titles = new ArrayList<>();
    /**
     * Open only between the first add or detach of a pager update and finishUpdate; null
     * otherwise.
     */
    private FragmentTransaction transaction;
    private Fragment primaryFragment;

    public TabsAdapter(FragmentManager fragmentManager, Context context) {
        this.fragmentManager = fragmentManager;
        this.context = context;
    }

    public void addTab(Fragment fragment, int titleRes) {
        fragments.add(fragment);
        titles.add(titleRes);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(titles.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = fragments.get(position);
        // A fragment detached earlier is still added to the manager, so it is reattached rather
        // than added a second time.
        if (fragment.isAdded()) {
            transaction.attach(fragment);
        } else {
            // The tag is the page position, for example "tab:2" for the third page.
            transaction.add(container.getId(), fragment, "tab:" + position);
        }
        // Pages other than the current one start hidden; setPrimaryItem shows the page the pager
        // settles on.
        if (fragment != primaryFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primaryFragment) {
            if (primaryFragment != null) {
                primaryFragment.setMenuVisibility(false);
                primaryFragment.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            primaryFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Commit is allowed even after the state was saved, and executePendingTransactions
            // runs it at once so the fragments' views exist when the pager calls isViewFromObject.
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
