/*
 * Keeps the comment list for CommentsActivity on top of RefreshFragment and CommentListAdapter.
 * Server pages arrive through onDataLoaded, which relabels the parents of removed comments and
 * decides on a trailing load-more placeholder by comparing counts with the feed's commentCount. It
 * then appends the page. Local rows are put at the top and later replaced in place or marked
 * failed, found by key through indexOfComment. removedComments and confirmedCount persist across
 * pages and feed the placeholder arithmetic.
 */
package com.milavia.video.mvp.comment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.milavia.video.mvp.comment.adapter.CommentListAdapter;
import com.milavia.video.utils.ListUtils;
import com.video.yoha.R;
import com.syvano.Comment;
import com.syvano.Feed;
import com.syvano.list.RefreshFragment;
import com.syvano.list.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommentsListFragment extends RefreshFragment<Comment> {

    private ProgressBar loadingBar;
    private CommentListAdapter commentAdapter;

    /**
     * Every comment passed to removeComment; never cleared. Later pages use it to relabel parents,
     * and its size is added to the placeholder total.
     */
    private List<Comment> removedComments = new ArrayList<>();
    /**
     * Raised on every addOrUpdateComment call with a non-empty fakeId, whether or not a matching
     * row was found.
     */
    private int confirmedCount = 0;

    /**
     * Changes only the parent text of replies in the incoming page; the removed comments
     * themselves are not filtered out here.
     */
    private void markDeletedParents(List<Comment> comments) {
        for (Comment removed : removedComments) {
            for (Comment server : comments) {
                // mark parent deleted.
                if ((server.parent != null) && removed.key.equals(server.parent.key)) {
                    server.parent.text = getString(R.string.comment_deleted);
                }
            }
        }
    }

    /**
     * Copies into the existing object, so the row keeps its position; nothing happens when no row
     * has the fakeId as key.
     */
    private void replaceLocalComment(Comment newItem, String fakeId) {
        int index = commentAdapter.indexOfComment(fakeId);
        if (index != -1) {
            Comment old = (Comment) commentAdapter.getItem(index);
            old.copyFrom(newItem);
            commentAdapter.notifyItemChanged(index);
        }
    }

    /**
     * The total is taken before the new page is added. Example: 20 rows, 0 removed, 0 confirmed
     * and a feed count of 50 give 20 < 50, so a placeholder follows the page. The placeholder
     * takes the last comment's key, so loading more continues after it. No placeholder is added
     * for an empty page, and the list must accept add.
     */
    private void appendPlaceholder(List<Comment> comments) {
        // drop the trailing load-more placeholder before deciding on a new one
        Comment lastComment = (Comment) commentAdapter.getLastItem();
        if (lastComment != null && lastComment.type == -1) {
            int index = commentAdapter.getItemCount() -1;
            commentAdapter.removeItemAt(index);
        }

        int total = commentAdapter.getItemCount() + removedComments.size();
        Comment placeholder = null;
        if (total == 0) {
            if (ListUtils.isNotEmpty(comments) && comments.size() < getFeedCommentCount()) {
                placeholder = Comment.createPlaceholder();
            }
        } else if (total > 0 && total - confirmedCount < getFeedCommentCount()) {
            placeholder = Comment.createPlaceholder();
        }

        if (placeholder != null && ListUtils.isNotEmpty(comments)) {
            Comment last = comments.get(comments.size() - 1);
            placeholder.key = last.key;
            comments.add(placeholder);
        }
    }

    /**
     * Gives 0 when no CommentsActivity or feed is attached, which rules out any placeholder.
     */
    private int getFeedCommentCount() {
        Feed feed = getFeed();
        return feed != null ? feed.commentCount : 0;
    }

    public static CommentsListFragment newInstance() {
        return new CommentsListFragment();
    }

    private Feed getFeed() {
        CommentsActivity activity = getCommentsActivity();
        return activity != null ? activity.getFeed() : null;
    }

    private CommentsActivity getCommentsActivity() {
        return getActivity() != null && getActivity() instanceof CommentsActivity
                ? ((CommentsActivity) getActivity()) : null;
    }

    @Override
    protected void initRecyclerView(View rootView) {
        super.initRecyclerView(rootView);
    }

    /**
     * Removes the row whose key equals the comment's key; a null comment or an unknown key does
     * nothing.
     */
    public void removeLocalComment(Comment comment) {
        if (comment != null) {
            int index  = commentAdapter.indexOfComment(comment.key);
            if (index != -1) {
                commentAdapter.removeItemAt(index);
            }
        }
    }

    /**
     * An empty fakeId adds a new row at the top; any other value replaces the row keyed by it.
     * Either way the content view is hidden and the list scrolls to the top.
     */
    public void addOrUpdateComment(Comment comment, String fakeId) {
        if (comment == null) {
            return;
        }

        if (TextUtils.isEmpty(fakeId)) {
            commentAdapter.addItemToTop(comment);
        } else {
            replaceLocalComment(comment, fakeId);
            confirmedCount++;
        }

        if (contentView != null && contentView.isShown()) {
            contentView.setVisibility(View.GONE);
        }
        recyclerView.scrollToPosition(0);
    }

    /**
     * Sets status -1 on the row found by fakeId and redraws only that row.
     */
    public void markFailed(String fakeId) {
        int index = commentAdapter.indexOfComment(fakeId);
        if (index != -1) {
            Comment old = (Comment) commentAdapter.getItem(index);
            old.status = -1;
            commentAdapter.notifyItemChanged(index);
        }
    }

    @Override
    public void onDataLoaded(List<Comment> items, boolean hasMore) {
        super.onDataLoaded(items, hasMore);
        if (adapter != null && adapter.getItemCount() <= 0) {
            adapter.notifyDataSetChanged();
        }

        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }

        markDeletedParents(items);
        appendPlaceholder(items);
        // A null or empty page adds nothing, but resetViewMore still runs.
        if (ListUtils.isNotEmpty(items)) {
            commentAdapter.addItems(items);
        }

        commentAdapter.resetViewMore();
    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.refresh_fragment_loading;
    }

    /**
     * A reply is removed on its own. Removing a top-level comment rebuilds the list: the comment's
     * own row is dropped, replies to it get deleted text as their parent, and type -1 rows skip
     * both checks and stay. comment.key must be non-null.
     */
    public void removeComment(Comment comment) {
        if (comment == null) {
            return;
        }

        removedComments.add(comment);
        if (comment.parent != null) {  // it's a reply.
            commentAdapter.removeItem(comment);
            commentAdapter.notifyDataSetChanged();
        } else {
            List<Comment> copyList = new ArrayList<>();
            copyList.addAll(commentAdapter.getItems());
            commentAdapter.clearItems();

            for (final Iterator<Comment> iterator = copyList.iterator(); iterator.hasNext(); ) {
                final Comment old = iterator.next();
                if (old.type == -1) {
                    continue;
                }

                if (old.parent != null) {
                    if (comment.key.equals(old.parent.key)) {
                        old.parent.text = getString(R.string.comment_deleted);
                    }
                } else {
                    if (comment.key.equals(old.key)) {
                        iterator.remove();
                    }
                }
            }

            commentAdapter.addItems(copyList);
        }
    }

    @Override
    protected void onInflated() {
        super.onInflated();
        loadingBar = rootView.findViewById(R.id.refresh_loading);
    }

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        if (commentAdapter == null) {
            commentAdapter = new CommentListAdapter();
        }
        return commentAdapter;
    }

    @Override
    public void onDestroyView() {
        // Releases the shared popup here so its window and references do not outlive this list's
        // view.
        CommentActionPopup.getInstance().release();
        super.onDestroyView();
    }
}
