/*
 * Base for fragments that inflate one layout by id and then set up their views. onCreateView is
 * final: it inflates into rootView, then calls initViews and afterViews in that order, so
 * subclasses can use findView in both. Subclasses change inflation only by overriding
 * inflateContentView.
 */
package com.syvano.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.video.util.ViewBinder;

public abstract class BaseFragment extends Fragment {

    protected ViewGroup rootView;

    protected abstract int getLayoutId();

    /**
     * Returns null before onCreateView has set rootView. The cast to T is unchecked, so a wrong
     * type fails at the caller.
     */
    protected <T extends View> T findView(int id) {
        if (rootView != null) {
            return rootView.findViewById(id);
        }
        return null;
    }
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(getLayoutId(), container, false);
    }
    protected abstract void initViews();
    protected void afterViews() {}


    /**
     * Returns the hosting Activity, which is null while the fragment is not attached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the inflated layout's root to be a ViewGroup; any other root type
        // throws ClassCastException here.
        rootView = (ViewGroup) inflateContentView(inflater, container);
        initViews();
        afterViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Views bound to this fragment are released before the superclass tears the view down.
        ViewBinder.unbind(this);
        super.onDestroyView();
    }
}
