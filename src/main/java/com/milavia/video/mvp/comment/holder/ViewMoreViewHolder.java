/*
 * Placeholder row at the end of the comment list that asks for more comments. Binding hides the
 * "view more" text, shows a spinner and posts the placeholder comment with FeedItem code 4.
 * showViewMore, called through the adapter's resetViewMore, brings the text back once loading
 * ends.
 */
package com.milavia.video.mvp.comment.holder;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milavia.video.events.FeedItem;
import com.video.yoha.R;
import com.syvano.Comment;

import de.greenrobot.event.EventBus;

public class ViewMoreViewHolder extends CommentViewHolder {

  private TextView viewMoreText;
  private ProgressBar loadingProgress;

  public ViewMoreViewHolder(View view) {
    super(view);
    viewMoreText = findView(R.id.tv_view_more_comments);
    loadingProgress = findView(R.id.pb_loading_progress);
  }

  @Override
  public void bindComment(final int position, final Comment object) {
    viewMoreText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        viewMoreText.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
        EventBus.getDefault().post(FeedItem.create(object, 4));
      }
    });
    // The click is fired on bind, so each time the row is bound a load request is posted without
    // any user tap.
    viewMoreText.performClick();
  }

  public void showViewMore() {
    viewMoreText.setVisibility(View.VISIBLE);
    loadingProgress.setVisibility(View.GONE);
  }
}
