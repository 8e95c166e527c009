/*
 * Lets the user close an activity by dragging its content to the right. attachToActivity moves the
 * window's decor child inside this layout, whose scroll offset then moves all the content.
 * onInterceptTouchEvent decides whether a gesture may become a swipe and records its start;
 * onTouchEvent drags the content with the finger and on release animates it back or off screen,
 * after which computeScroll calls onBackPressed. The Scroller, contentView and touch coordinates
 * are shared by these steps, and each scroll step reports progress to the optional
 * OnSlideListener.
 */
package com.syvano.widgets.swipeback;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.syvano.util.LogUtils;

import java.util.LinkedList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {

    private static final String TAG = SwipeBackLayout.class.getSimpleName();
    private Activity activity;
    private Scroller scroller;
    /**
     * downX and downY hold the raw screen position of the accepted down event, lastX the raw x of
     * the previous event, and screenWidth this layout's width from the last changed layout.
     */
    private int downX, downY, lastX, touchSlop, screenWidth;
    /**
     * Set to the wrapped decor child's parent, which is this layout itself, so its scroll offset
     * moves all the content.
     */
    private View contentView;
    private List<ViewPager> viewPagers = new LinkedList<>();
    private boolean isSwiping;//按下后偏移过
    private boolean isFinishing;// 结束页面
    private boolean disableSwipe = false;
    View headerView;            // 该区域内不触发侧滑
    SwipeBackLayout.InterceptListener interceptListener;    // 拦截touch
    private float maxSlideDistance = 0;
    private OnSlideListener slideListener;
    private SlideStrategy slideStrategy;
    private Drawable shadowDrawable;

    public interface InterceptListener {
        boolean interceptTouch(MotionEvent event);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
        shadowDrawable = getResources().getDrawable(com.video.yoha.R.drawable.shadow_left);
        shadowDrawable.setAlpha(150);
    }

    /**
     * Returns the first pager whose hit rectangle contains the event's local x and y, or null when
     * none does.
     */
    private ViewPager findViewPagerAt(List<ViewPager> pagers, MotionEvent event) {
        if (pagers == null || pagers.size() == 0) {
            return null;
        }
        Rect rect = new Rect();
        for (ViewPager pager : pagers) {
            pager.getHitRect(rect);
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                return pager;
            }
        }
        return null;
    }

    /**
     * Depth-first search that appends each ViewPager found, without looking inside a ViewPager's
     * own children.
     */
    private void collectViewPagers(List<ViewPager> pagers, ViewGroup parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = parent.getChildAt(i);
            if (childAt instanceof ViewPager) {
                pagers.add((ViewPager) childAt);
            } else if (childAt instanceof ViewGroup) {
                collectViewPagers(pagers, (ViewGroup) childAt);
            }
        }
    }

    /**
     * 是否主动拦截侧滑
     */
    private boolean isSlideIntercepted(MotionEvent downEvent) {
        if (slideStrategy == null) {
            return false;
        } else {
            return slideStrategy.blocksSlide(downEvent);
        }
    }

    /**
     * 滑回到未滑动状态
     */
    private void scrollBack() {
        int scrollX = contentView.getScrollX();
        // Animates scrollX back to 0 over 350 ms; postInvalidate leads to computeScroll, which
        // applies each step.
        scroller.startScroll(contentView.getScrollX(), 0, -scrollX, 0, 350);
        postInvalidate();
    }

    private boolean isTouchInHeaderArea(MotionEvent event) {
        boolean isInHeader = false;
        if (headerView != null) {
            // Uses raw screen y against the header's screen position widened by 30 px each side,
            // e.g. a header at y 100 with height 150 blocks y from 70 to 279.
            int y = (int) event.getRawY();
            int[] locs = new int[2];
            headerView.getLocationOnScreen(locs);
            isInHeader = ((y >= locs[1] - 30) && (y < locs[1] + headerView.getHeight() + 30));
        }
        return isInHeader;
    }

    /**
     * Reports the offset as a fraction of the content width, e.g. scrollX -270 on a 1080 px width
     * reports 0.25.
     */
    private void notifySlide() {
        if (maxSlideDistance == 0) {
            maxSlideDistance = contentView.getWidth();
        }
        float scrollX = Math.abs(contentView.getScrollX());
        float reportSlide = scrollX / maxSlideDistance;
        if (slideListener != null) {
            slideListener.onSlide(reportSlide);
        }
    }

    private void setContentView(final View contentView) {
        this.contentView = (View) contentView.getParent();
    }

    /**
     * 调整header层级---头部区域不拦截侧滑
     */
    public SwipeBackLayout setHeaderView(View headerView) {
        this.headerView = headerView;
        return this;
    }

    /**
     * With width 1080 and scrollX -300, dx is 780 and the scroll ends at -1079, one pixel short of
     * the edge; computeScroll then calls onBackPressed.
     */
    public void scrollToFinish() {
        isFinishing = true;
        int dx = screenWidth + contentView.getScrollX();
        // 调用startScroll方法来设置一些滚动的参数，我们在computeScroll()方法中调用scrollTo来滚动item
        scroller.startScroll(contentView.getScrollX(), 0, -dx + 1, 0, 350);
        postInvalidate();
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
        // The theme's window background goes onto the moved decor child so the content carries it
        // while sliding; resource id 0 is used when the theme has none.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.windowBackground
        });
        int background = a.getResourceId(0, 0);
        a.recycle();
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup decorChild = (ViewGroup) decorView.getChildAt(0);
        decorChild.setBackgroundResource(background);
        // Order matters: decorChild must be inside this layout before setContentView reads its
        // parent, and this layout then takes its place in the decor view.
        decorView.removeView(decorChild);
        this.addView(decorChild);
        setContentView(decorChild);
        decorView.addView(this);
    }

    @Override
    public void computeScroll() {
        // Each frame moves the content to the scroller position; on the frame a scroll completes,
        // onBackPressed runs only if isFinishing is set.
        if (scroller.computeScrollOffset()) {
            contentView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            notifySlide();
            if (scroller.isFinished() && isFinishing) {
                activity.onBackPressed();
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadowDrawable != null && contentView != null) {
            // The shadow sits just left of the content's left edge, so it only comes into view
            // once the content is scrolled right.
            int left = contentView.getLeft() - shadowDrawable.getIntrinsicWidth();
            int right = left + shadowDrawable.getIntrinsicWidth();
            int top = contentView.getTop();
            int bottom = contentView.getBottom();
            shadowDrawable.setBounds(left, top, right, bottom);
            shadowDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A swipe is considered only when no ViewPager past its first page is under the touch,
        // swiping is enabled, and neither the strategy, the header area nor the InterceptListener
        // blocks it.
        ViewPager viewPager = findViewPagerAt(viewPagers, event);
        if (
            (viewPager == null || viewPager.getCurrentItem() == 0)
                    && !disableSwipe
                    && !isSlideIntercepted(event)
                    && !isTouchInHeaderArea(event)
                    ) {
            if (interceptListener == null || !interceptListener.interceptTouch(event)) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        int moveX = (int) event.getRawX();
                        // Taken over once the finger is more than touchSlop right of the down
                        // point and within touchSlop vertically; a leftward move never qualifies.
                        if (moveX - downX > touchSlop && Math.abs((int) event.getRawY() - downY) < touchSlop) {
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        downX = lastX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        break;
                }
                return super.onInterceptTouchEvent(event);
            }
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            screenWidth = getWidth();
            collectViewPagers(viewPagers, this);
            LogUtils.d(TAG, "swipe layout Layout : ViewPager size = " + viewPagers.size());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int currentX = (int) event.getRawX();
                // deltaX is negative when the finger moves right, so scrollBy makes scrollX
                // negative and the content shifts right with the finger.
                int deltaX = lastX - currentX;
                lastX = currentX;
                if (currentX - downX > touchSlop && Math.abs((int) event.getRawY() - downY) < touchSlop) {
                    isSwiping = true;
                }
                if (currentX - downX >= 0 && isSwiping) {
                    contentView.scrollBy(deltaX, 0);
                    notifySlide();
                }
                break;
            case MotionEvent.ACTION_UP:
                isSwiping = false;
                // Releasing past a quarter of the width finishes the page, e.g. with width 1080
                // any scrollX at or below -270; a shorter drag animates back to 0.
                if (contentView.getScrollX() <= -screenWidth / 4) {
                    isFinishing = true;
                    scrollToFinish();
                } else {
                    scrollBack();
                    isFinishing = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A drag taken away by the system scrolls back and does not finish the page.
                isSwiping = false;
                scrollBack();
                isFinishing = false;
                break;
        }
        return true;
    }

    /**
     * 禁用侧滑，默认开启
     */
    public void setDisableSwipe(boolean disableSwipe) {
        this.disableSwipe = disableSwipe;
    }

    /**
     * 设置侧滑拦截
     */
    public void setInterceptListener(SwipeBackLayout.InterceptListener listener) {
        this.interceptListener = listener;
    }

    /**
     * 设置侧滑回调
     */
    public void setOnSlideListener(OnSlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public interface OnSlideListener {
        void onSlide(float slideProcess);
    }

    /**
     * 设置侧滑策略
     */
    public void setSlideStrategy(SlideStrategy slideStrategy) {
        this.slideStrategy = slideStrategy;
    }

    /**
     * 侧滑策略
     */
    public interface SlideStrategy {
        /**
         * 返回true时本次触摸不触发侧滑
         */
        boolean blocksSlide(MotionEvent downEvent);
    }
}
