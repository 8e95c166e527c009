/*
 * Callback that delivers a list of Comment items with a ValueItem.
 */
package com.syvano.callback2;

import com.syvano.Comment;

import java.util.List;

public interface CommentListCallback extends ResultCallback<List<Comment>> {
}
