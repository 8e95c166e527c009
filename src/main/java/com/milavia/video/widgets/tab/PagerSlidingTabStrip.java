/*
 * Mirrors a ViewPager as a row of equal-width text tabs and draws a rounded indicator under them
 * that slides between tabs as the pager scrolls. setViewPager hooks a listener that records the
 * scroll position and offset for onDraw, restyles the tabs when a page is selected and forwards
 * every callback to the delegate listener. refresh rebuilds the tabs from the pager's adapter, so
 * setViewPager must run before it. updateTabStyles recolours the tabs from the text provider and
 * puts the badge dot on tab 0.
 */
package com.milavia.video.widgets.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.video.yoha.R;

/**
 * One text tab per page of a ViewPager, with an indicator under the current tab that follows
 * the scrolling and an optional badge dot on the status tab (page 0).
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF indicatorRect = new RectF();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegateListener;
    private TabTextProvider textProvider;
    private int[] indicatorColors;
    private int indicatorHeight;
    private boolean showStatusTabBadge;
    /**
     * currentPosition and currentOffset describe the live scroll for onDraw; selectedPosition is
     * the settled page used for the tab colours.
     */
    private int currentPosition;
    private float currentOffset;
    private int selectedPosition;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to at least the strip's width, so the zero-width weighted tabs
        // split it evenly.
        setFillViewport(true);
        // Without this the view group skips onDraw and no indicator appears.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        // The default is 3 dp, e.g. 9 px at density 3.0.
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
                if (delegateListener != null) {
                    delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The old tab is read before selectedPosition is overwritten. getChildAt returns
                // null for positions out of range, which skips the provider callback.
                View oldView = tabsContainer.getChildAt(selectedPosition);
                View currentView = tabsContainer.getChildAt(position);
                selectedPosition = position;
                currentPosition = position;
                // Zeroing the offset puts the indicator fully under the selected tab when it is
                // next drawn.
                currentOffset = 0;
                updateTabStyles();
                if (textProvider != null && oldView != null && currentView != null) {
                    textProvider.onCurrentTabChanged(oldView, currentView);
                }
                if (delegateListener != null) {
                    delegateListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegateListener != null) {
                    delegateListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Starting from the pager's current page makes the colours and the indicator match it
        // before any scroll event arrives.
        selectedPosition = pager.getCurrentItem();
        currentPosition = selectedPosition;
        refresh();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegateListener = listener;
    }

    public void setIndicatorColors(int[] colors) {
        this.indicatorColors = colors;
        invalidate();
    }

    public void setIndicatorHeight(int height) {
        this.indicatorHeight = height;
        // The bottom padding keeps the tab text clear of the strip along the bottom where the
        // indicator is drawn.
        tabsContainer.setPadding(0, 0, 0, height);
        invalidate();
    }

    public void setTextProvider(TabTextProvider provider) {
        this.textProvider = provider;
        updateTabStyles();
        invalidate();
    }

    public void setShowStatusTabBadge(boolean show) {
        this.showStatusTabBadge = show;
        updateTabStyles();
    }

    /**
     * Rebuilds the tabs from the adapter's titles, e.g. after the language changed.
     */
    public void refresh() {
        // Old tabs are dropped first, so calling this again does not duplicate them. Each click
        // listener captures its own final position.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(16);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                    if (textProvider != null) {
                        textProvider.onTabSelected(position);
                    }
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // Without a provider the text colours are left untouched.
            if (textProvider != null) {
                tab.setTextColor(i == selectedPosition ? textProvider.getSelectedColor() : textProvider.getUnselectedColor());
            }
            // 0 clears the end drawable, so turning the badge off removes the dot.
            int badge = (i == 0 && showStatusTabBadge) ? R.drawable.tab_badge_dot : 0;
            tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, badge, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        // getChildAt returns null past the last tab, so on the last page the indicator does not
        // move.
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (next != null && currentOffset > 0) {
            // Linear interpolation toward the next tab: with this tab at 0–200, the next at
            // 200–400 and an offset of 0.5, the span becomes 100–300.
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        // The indicator spans the middle third of the tab.
        float third = (right - left) / 3;
        // Continuing the example, third is about 66.7, so the bar runs from about 166.7 to 233.3
        // and fills the bottom indicatorHeight pixels of the view.
        indicatorRect.set(left + third, getHeight() - indicatorHeight, right - third, getHeight());
        // Two or more colours give a horizontal gradient across the bar. Otherwise the provider's
        // single colour is used, and with neither the paint keeps the shader and colour it last
        // had.
        if (indicatorColors != null && indicatorColors.length > 1) {
            indicatorPaint.setShader(new LinearGradient(indicatorRect.left, 0, indicatorRect.right, 0,
                    indicatorColors, null, Shader.TileMode.CLAMP));
        } else if (textProvider != null) {
            indicatorPaint.setShader(null);
            indicatorPaint.setColor(textProvider.getIndicatorColor());
        }
        // A corner radius of half the height gives fully rounded ends.
        canvas.drawRoundRect(indicatorRect, indicatorHeight / 2f, indicatorHeight / 2f, indicatorPaint);
    }
}
