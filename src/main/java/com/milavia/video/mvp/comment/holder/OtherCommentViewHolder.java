/*
 * Row holder for comments by other users: it shows the author name and offers reply and report,
 * through buttons and through a long-press popup. It overrides bindSendStatus, which
 * CommentViewHolder.bindComment calls last, so no sending status is shown and the base delete
 * popup is replaced. Actions are posted as FeedItem events, with code 2 for reply and 0 for
 * report. Its narrower getMaxWidthDp of 130 leaves more text width than the 150 used for own
 * comments.
 */
package com.milavia.video.mvp.comment.holder;

import android.view.View;
import android.widget.PopupWindow;

import com.milavia.video.app.AlaskaApp;
import com.milavia.video.events.FeedItem;
import com.milavia.video.mvp.comment.CommentActionPopup;
import com.milavia.video.utils.DeviceInfo;
import com.video.yoha.R;
import com.syvano.Comment;

import de.greenrobot.event.EventBus;

public class OtherCommentViewHolder extends CommentViewHolder {

  public View flagButton;
  public View replyButton;

  public OtherCommentViewHolder(View view) {
    super(view);
    flagButton = findView(R.id.btn_comment_flag);
    replyButton = findView(R.id.btn_comment_reply);
  }

  @Override
  protected void bindSendStatus(final Comment comment, final int position) {
    commentText.setName(comment.user.name);
    bindReply(comment);
    // If the author matches the current profile, the delete long-press set by the base bindComment
    // is left in place. Otherwise it is swapped for this reply/report popup.
    if (!isOwnComment(comment)) {
      msgLayout.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

          DeviceInfo.vibrate(AlaskaApp.getInstance(), 50L);
          // The other-user highlight drawable is shown while the popup is open, and the dismiss
          // listener restores the default drawable.
          setMsgBackground(R.drawable.ic_comment_other_selected);

          CommentActionPopup.getInstance().showCommentPopup(msgLayout, position,
              new CommentActionPopup.ActionListener() {
                @Override
                public void onReply() {
                  EventBus.getDefault().post(FeedItem.create(comment, 2));
                }

                @Override
                public void onReport() {
                  EventBus.getDefault().post(FeedItem.create(comment, 0));
                }

                @Override
                public void onDelete() {
                }
              }, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                  setMsgBackground(R.drawable.ic_comment_other_def);
                }
              });
          return false;
        }
      });
    }
    // The buttons post the same codes as the popup actions, so both paths reach the same handler.
    replyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        EventBus.getDefault().post(FeedItem.create(comment, 2));
      }
    });
    flagButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EventBus.getDefault().post(FeedItem.create(comment, 0));
      }
    });
  }

  @Override
  protected float getMaxWidthDp() {
    return 130;
  }
}
