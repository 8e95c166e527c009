/*
 * Load-more footer for an IRecyclerView list: a centred row holding a loading indicator and a text
 * label, whose visibility follows the Status it is given. It starts hidden in the GONE state.
 * setStatus shows it only for LOADING and hides it for GONE, THE_END and ERROR. isShowing lets the
 * list ask whether the footer is visible or a load is still marked in progress.
 */
package com.syvano.list.footerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.irecyclerview.LoadMoreFooter;

public class BelvaLinFooter extends LinearLayout implements LoadMoreFooter {

    /**
     * Kept apart from visibility so that isShowing still reports true for LOADING even if the view
     * has been hidden some other way.
     */
    private Status status;
    private SimpleViewSwitcher loadingSwitcher;
    private TextView label;

    private void hideFooter(){
        setVisibility(View.GONE);
        // Clearing the vertical offset means the footer reappears at its layout position the next
        // time it is shown.
        setTranslationY(0);
    }

    @Override
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE || status == Status.LOADING;
    }

    public BelvaLinFooter(Context context) {
        super(context);
        initView();
    }

    public BelvaLinFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView(){
        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        loadingSwitcher = new SimpleViewSwitcher(getContext());
        loadingSwitcher.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        LoadingIndicatorView progressView = new LoadingIndicatorView(getContext());
        progressView.setIndicatorColor(0xffb5b5b5);
        progressView.setIndicatorId(0);
        loadingSwitcher.setView(progressView);
        addView(loadingSwitcher);
        label = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        label.setLayoutParams(params);
        addView(label);
        status = Status.GONE;
        // The field and the visibility both start in the GONE state, so isShowing returns false
        // until setStatus is called.
        setVisibility(GONE);
    }

    @Override
    public void setStatus(Status status) {
        this.status = status;
        switch (status) {
            case GONE:
                hideFooter();
                break;
            case LOADING:
                setTranslationY(0);
                setVisibility(View.VISIBLE);
                break;
            case THE_END:
                // THE_END and ERROR only hide the view; unlike GONE, they leave any translation in
                // place.
                setVisibility(GONE);
                break;
            case ERROR:
                setVisibility(GONE);
                break;
            default:
                break;
        }
    }

}
