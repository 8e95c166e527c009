package com.milavia.video.widgets.tab;

import android.view.View;

/**
 * Colours and callbacks of a {@link PagerSlidingTabStrip}.
 */
public interface TabTextProvider {

    /**
     * Used for the indicator only when setIndicatorColors was not given two or more colours.
     */
    int getIndicatorColor();

    int getUnselectedColor();

    /**
     * Colour of the tab at the selected position; every other tab gets getUnselectedColor.
     */
    int getSelectedColor();

    /**
     * A tab was tapped, also when it already was the current one.
     */
    void onTabSelected(int position);

    /**
     * The current page changed from the tab oldView to the tab currentView.
     */
    void onCurrentTabChanged(View oldView, View currentView);
}
