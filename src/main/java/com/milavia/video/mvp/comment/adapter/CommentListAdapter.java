/*
 * Builds the comment list shown under a video and picks one row type per comment: the current
 * user's own comment, someone else's comment, or a trailing "view more" placeholder.
 * getItemViewType sorts each item into a type code, and createCommentHolder turns that code into a
 * holder. Binding hands each Comment to its holder, which wires its own taps and long presses. One
 * view-more holder is kept in a field, so resetViewMore can put it back into its idle state after
 * a load.
 */
package com.milavia.video.mvp.comment.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.milavia.video.mvp.comment.holder.CommentViewHolder;
import com.milavia.video.mvp.comment.holder.OtherCommentViewHolder;
import com.milavia.video.mvp.comment.holder.ViewMoreViewHolder;
import com.milavia.video.utils.ListUtils;
import com.video.yoha.R;
import com.syvano.Comment;
import com.syvano.list.adapter.BaseRecyclerAdapter;
import com.syvano.storage.UserProfileManager;

import java.util.List;

public class CommentListAdapter extends BaseRecyclerAdapter {

  private ViewMoreViewHolder viewMoreHolder;

  /**
   * Scans the items in order and returns the index of the first comment whose key equals
   * commentId, or -1 when the list is empty or nothing matches. commentId must be non-null because
   * equals is called on it.
   */
  public int indexOfComment(String commentId) {
    List<Comment> list = getItems();
    if (ListUtils.isNotEmpty(list)) {
      for (int k = 0; k < list.size(); k++) {
        if (commentId.equals(((Comment) getItem(k)).key)) {
          return k;
        }
      }
    }
    return -1;
  }


  public CommentViewHolder createCommentHolder(ViewGroup parent, int type) {
    CommentViewHolder holder;
    // 257: own comment, 258: "view more" row, otherwise someone else's comment
    if (type == 257) {
      holder = new CommentViewHolder(inflateView(R.layout.comments_mine_item, parent));
    } else if (type == 258) {
      // The view-more holder is created once and then reused, so resetViewMore always reaches the
      // same instance that is on screen.
      if (viewMoreHolder == null) {
        viewMoreHolder = new ViewMoreViewHolder(inflateView(R.layout.layout_view_more_comments, parent));
      }
      holder = viewMoreHolder;
    } else {
      holder = new OtherCommentViewHolder(inflateView(R.layout.comments_others_item, parent));
    }
    return holder;
  }

  @Override
  protected void bindViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
    // Each holder built by createCommentHolder extends CommentViewHolder, so this cast holds for
    // every view type this adapter produces.
    bindComment((CommentViewHolder) holder, position, (Comment) item);
  }

  protected void bindComment(final CommentViewHolder holder, final int position, final Comment comment) {
    holder.bindComment(position, comment);
  }


  @Override
  public int getItemViewType(int position) {
    Comment comment = (Comment) getItem(position);
    // A comment with type -1 is the placeholder row. Otherwise the author id is compared with the
    // current profile id, ignoring case. For example, author "abc" with profile "ABC" gives 257,
    // and an empty author id gives 256.
    if (comment.type == -1) {
      return 258;
    }
    if (TextUtils.isEmpty(comment.user.userId) || !comment.user.userId.equalsIgnoreCase(UserProfileManager.getInstance().getCurrentProfile().id)) {
      return 256;
    }
    return 257;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createCommentHolder(parent, viewType);
  }

  public void resetViewMore() {
    if (viewMoreHolder != null) {
      viewMoreHolder.showViewMore();
    }
  }
}
