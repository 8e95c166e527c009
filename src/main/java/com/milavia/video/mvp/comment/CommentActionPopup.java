/*
 * Shows a small popup of comment actions (reply, report, delete) next to an anchor view, and turns
 * button taps into ActionListener calls. It works through one shared instance. The two public show
 * methods pass a type to showPopup, which picks the layout and vertical offset from that type,
 * wires whichever of the three buttons the layout contains, and shows the window in one of two
 * directions. The popupWindow field holds the last window shown, so a show call made while it is
 * open only closes it. release closes the window and clears both fields; CommentsListFragment
 * calls release when its view is destroyed.
 */
package com.milavia.video.mvp.comment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.video.yoha.R;
import com.syvano.widgets.RelativePopupWindow;

public class CommentActionPopup {

    /**
     * These type values are only compared inside getLayoutRes and getPopupOffset; neither is
     * exposed.
     */
    private static final int TYPE_COMMON = 0x101;
    private static final int TYPE_DELETE = 0x102;

    private RelativePopupWindow popupWindow;
    private LinearLayoutManager layoutManager;

    public interface ActionListener {
        void onReply();
        void onReport();
        void onDelete();
    }

    /**
     * Created lazily on the first getInstance call and then shared, so every caller works on the
     * same popupWindow.
     */
    private static CommentActionPopup instance = null;

    /**
     * Only TYPE_DELETE selects the delete layout; any other value, TYPE_COMMON included, gets the
     * common layout.
     */
    private int getLayoutRes(int type) {
        return type == TYPE_DELETE ? R.layout.layout_comment_action_delete : R.layout.layout_comment_action;
    }

    public static CommentActionPopup getInstance() {
        if (instance == null) {
            instance = new CommentActionPopup();
        }
        return instance;
    }

    /**
     * The position is only used to pick the direction, and the dismiss listener is handed to the
     * window unchanged.
     */
    private void showPopup(int type, View anchor, int position, final ActionListener actionListener,
                            PopupWindow.OnDismissListener listener) {
        // Acts as a toggle: if a popup is already open, this call closes it and shows nothing, so
        // a second tap on a row closes the menu instead of stacking a new one.
        if (dismissIfShowing()) {
            return;
        }

        Context context = anchor.getContext();
        View popupView = LayoutInflater.from(context).inflate(getLayoutRes(type), null);
        // Each button is looked up and wired only if it exists, because the two layouts need not
        // contain all three ids.
        View replyButton = popupView.findViewById(R.id.iv_reply);
        if (replyButton != null) {
            replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every button closes the popup before it calls the listener, and a null
                    // listener just closes it.
                    dismissIfShowing();
                    if (actionListener != null) {
                        actionListener.onReply();
                    }
                }
            });
        }

        View reportButton = popupView.findViewById(R.id.iv_report);
        if (reportButton != null) {
            reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissIfShowing();

                    if (actionListener != null) {
                        actionListener.onReport();
                    }
                }
            });
        }

        View deleteButton = popupView.findViewById(R.id.iv_delete);
        if (deleteButton != null) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissIfShowing();
                    if (actionListener != null) {
                        actionListener.onDelete();
                    }
                }
            });
        }

        popupWindow = new RelativePopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // PopupWindow needs a background drawable for setOutsideTouchable to close the window on
        // outside taps; a transparent one keeps the layout's own look.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(listener);

        // Direction 1 is used when isNearBottom holds, otherwise direction 2.
        int direction = isNearBottom(position) ? 1 : 2;
        popupWindow.showOnAnchor(anchor, direction, getPopupOffset(type), true);
    }

    /**
     * The delete layout uses offset 3 and the common layout uses 4.
     */
    private int getPopupOffset(int type) {
        return (type == TYPE_DELETE) ? 3 : 4;
    }

    /**
     * Returns true only when a visible window was actually closed; a null or hidden window gives
     * false.
     */
    private boolean dismissIfShowing() {
        boolean dismissed = false;

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            dismissed = true;
        }

        return dismissed;
    }

    /**
     * True when the position lies before the first visible item. Example: with first visible index
     * 5, position 4 gives 4 <= 4, true, and position 5 gives false. A null layoutManager always
     * gives false.
     */
    private boolean isNearBottom(int position) {
        return layoutManager != null && position <= layoutManager.findFirstVisibleItemPosition() - 1;
    }

    public void showCommentPopup(View anchor, int absPosition, ActionListener actionListener,
                  PopupWindow.OnDismissListener listener) {
        showPopup(TYPE_COMMON, anchor, absPosition, actionListener, listener);
    }

    /**
     * Closes any open window, then drops both references so the shared instance keeps no views
     * from the destroyed screen.
     */
    public void release() {
        dismissIfShowing();
        popupWindow = null;
        layoutManager = null;
    }

    public void showDeletePopup(View anchor, int position, ActionListener actionListener,
                  PopupWindow.OnDismissListener listener) {
        showPopup(TYPE_DELETE, anchor, position, actionListener, listener);
    }

}
