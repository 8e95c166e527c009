/*
 * Binds one comment row: the text, the relative time, the avatar and reply quotes, a long-press
 * delete popup and the sending status. bindComment fills the shared parts and ends with
 * bindSendStatus, which subclasses override to change what a row offers. The text width limit
 * comes from the screen width minus getMaxWidthDp, which subclasses also override. Popup actions
 * do not change the list directly. They post FeedItem events on EventBus with a numeric code for
 * the screen to handle.
 */
package com.milavia.video.mvp.comment.holder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.milavia.video.app.AlaskaApp;
import com.milavia.video.events.FeedItem;
import com.milavia.video.image.DisplayOptions;
import com.milavia.video.mvp.comment.CommentActionPopup;
import com.milavia.video.mvp.usercenter.ProfileActivity;
import com.milavia.video.utils.DeviceInfo;
import com.milavia.video.widgets.CommentTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.video.yoha.R;
import com.syvano.Comment;
import com.syvano.list.holder.RecyclerHolder;
import com.syvano.storage.UserProfileManager;
import com.syvano.timeformat.RelativeTimeFormatter;
import com.syvano.widgets.CircleImageView;

import de.greenrobot.event.EventBus;

public class CommentViewHolder extends RecyclerHolder {

  public CommentTextView commentText;
  public CircleImageView avatar;
  public ImageView sendStatusIcon;
  public ProgressBar sendProgress;
  public View msgLayout;

  private static int grayColor = 0;
  private int textMaxWidth = 0;

  public CommentViewHolder(View view) {
    super(view);

    if (textMaxWidth == 0) {
      // getMaxWidthDp is called from the constructor, so a subclass override sets the limit for
      // its rows. For example, if dpToPx turns 150 dp into 450 on a 1080-pixel-wide screen, the
      // limit is 630.
      textMaxWidth = DeviceInfo.getScreenWidth(getContext()) - DeviceInfo.dpToPx(getContext(), getMaxWidthDp());
    }
    if (grayColor == 0) {
      grayColor = Color.parseColor("#999999");
    }

    commentText = findView(R.id.comment_text_view);
    avatar = view.findViewById(R.id.iv_user_avatar);
    sendStatusIcon = view.findViewById(R.id.btn_comment_success);
    sendProgress = view.findViewById(R.id.posting);
    msgLayout = view.findViewById(R.id.ll_comment_msg);
  }

  public void bindComment(final int position, final Comment comment) {
    commentText.setMaxViewWidth(textMaxWidth);
    // Own comments show no author name. OtherCommentViewHolder sets the name later in its
    // bindSendStatus.
    commentText.setName("");
    commentText.setContent(comment.text);
    commentText.setTime(RelativeTimeFormatter.getInstance().formatTimestamp(comment.timestamp));

    String avatarUrl = comment.user.avatarUrl;
    // When the current profile is not the SMS type, the disabled placeholder is set first. A
    // non-empty URL then loads over it.
    if (!UserProfileManager.getInstance().getCurrentProfile().isSmsType()) {
      avatar.setImageResource(R.drawable.login_avatar_disabled);
    }
    if (!TextUtils.isEmpty(avatarUrl)) {
      ImageLoader.getInstance().displayImage(avatarUrl, avatar, DisplayOptions.getDefaultOptions());
    }

    avatar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ProfileActivity.start(getContext(), comment.user);
      }
    });

    // Each bind replaces this listener. OtherCommentViewHolder swaps it for a reply/report popup
    // on comments by other users.
    msgLayout.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {

        DeviceInfo.vibrate(AlaskaApp.getInstance(), 50L);
        // The row is highlighted while the popup is open, and the dismiss listener puts the
        // default background back.
        setMsgBackground(R.drawable.ic_comment_mine_selected);

        CommentActionPopup.getInstance().showDeletePopup(msgLayout, position,
            new CommentActionPopup.ActionListener() {
              @Override
              public void onReply() {

              }

              @Override
              public void onReport() {

              }

              @Override
              public void onDelete() {
                // Deleting only posts the comment with code 1; removing the row is left to whoever
                // handles the event.
                EventBus.getDefault().post(FeedItem.create(comment, 1));
              }
            }, new PopupWindow.OnDismissListener() {
              @Override
              public void onDismiss() {
                setMsgBackground(R.drawable.ic_comment_mine_def);
              }
            });
        return false;
      }
    });
    // Runs last, so a subclass override can overwrite the name and long-press wiring set above.
    bindSendStatus(comment, position);
  }

  protected void bindReply(Comment comment) {
    // Reply details are set only when the comment has a parent comment.
    if (comment.parent != null) {
      commentText.setNameTextColor(getContext().getResources().getColor(R.color.reply_current_color));
      commentText.setRepliedName(comment.parent.user.name);
      commentText.setRepliedContent(comment.parent.text);
      commentText.setRepliedTime(RelativeTimeFormatter.getInstance().formatTimestamp(comment.parent.timestamp));
    }
  }

  /**
   * The retry listener is cleared before the status is bound, so a recycled row never keeps a
   * retry action from an earlier failed comment.
   */
  protected void bindSendStatus(final Comment comment, final int position) {
    bindReply(comment);

    // Layouts that lack the progress or status views skip the status display entirely.
    if (sendProgress == null || sendStatusIcon == null) {
      return;
    }
    sendStatusIcon.setOnClickListener(null);

    // status 2: still sending, -1: sending failed
    if (comment.status == 2) {
      sendProgress.setVisibility(View.VISIBLE);
      sendStatusIcon.setVisibility(View.GONE);
    } else {
      sendProgress.setVisibility(View.GONE);
      sendStatusIcon.setVisibility(View.VISIBLE);

      int icon = R.drawable.ic_comment_sended;
      if (comment.status == -1) {
        icon = R.drawable.ic_comment_refresh;
        sendStatusIcon.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The retry posts code 5 and switches straight to the spinner, without waiting for a
            // new bind.
            EventBus.getDefault().post(FeedItem.create(comment, 5));
            sendProgress.setVisibility(View.VISIBLE);
            sendStatusIcon.setVisibility(View.GONE);
          }
        });
      }
      sendStatusIcon.setImageResource(icon);
    }
  }

  protected boolean isOwnComment(Comment comment) {
    if (comment != null && comment.user != null) {
      return comment.user.userId.equals(UserProfileManager.getInstance().getCurrentProfile().id);
    }
    return false;
  }

  protected void setMsgBackground(int resid) {
    if (msgLayout != null) {
      // The padding is saved and restored because setting a background drawable can replace the
      // view's padding with the drawable's own padding.
      int[] pads = new int[]{
          msgLayout.getPaddingLeft(),
          msgLayout.getPaddingTop(),
          msgLayout.getPaddingRight(),
          msgLayout.getPaddingBottom()
      };
      msgLayout.setBackgroundResource(resid);
      msgLayout.setPadding(pads[0], pads[1], pads[2], pads[3]);
    }
  }

  protected float getMaxWidthDp() {
    return 150;
  }
}
