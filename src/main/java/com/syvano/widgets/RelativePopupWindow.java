package com.syvano.widgets;

import android.view.View;
import android.widget.PopupWindow;

/**
 * PopupWindow placed relative to an anchor view. Vertical positions: 0 center, 1 above, 2 below,
 * 3 align top, 4 align bottom. Horizontal positions: 0 center, 1 left of, 2 right of, 3 align
 * left, 4 align right.
 */
public class RelativePopupWindow extends PopupWindow {

    public RelativePopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    /**
     * fitInScreen lets the popup be clipped to the screen instead of drawn past it.
     */
    public void showOnAnchor(View anchor, int vertPos, int horizPos, boolean fitInScreen) {
        setClippingEnabled(fitInScreen);
        View content = getContentView();
        // Measuring with UNSPECIFIED specs gives the content its natural size before it has been
        // laid out, and every offset below depends on that size.
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();

        // Offsets are relative to the anchor's bottom-left corner, as showAsDropDown expects.
        int y;
        switch (vertPos) {
            case 1:
                // The popup's bottom meets the anchor's top. For example, an anchor 40 tall and a
                // popup 100 tall give y = -140.
                y = -anchorHeight - height;
                break;
            case 2:
                y = 0;
                break;
            case 3:
                y = -anchorHeight;
                break;
            case 4:
                y = -height;
                break;
            default:
                // Integer halves: an anchor 41 tall and a popup 100 tall give -20 - 50 = -70, so
                // odd sizes lose a pixel.
                y = -anchorHeight / 2 - height / 2;
                break;
        }
        int x;
        switch (horizPos) {
            case 1:
                x = -width;
                break;
            case 2:
                x = anchorWidth;
                break;
            case 3:
                x = 0;
                break;
            case 4:
                // The popup's right edge lines up with the anchor's right edge. With an anchor 200
                // wide and a popup 80 wide, x = 120.
                x = anchorWidth - width;
                break;
            default:
                x = anchorWidth / 2 - width / 2;
                break;
        }
        showAsDropDown(anchor, x, y);
    }
}
