/*
 * Callbacks for the buttons on one detail page, each given the page's Feed and its adapter
 * position.
 */
package com.milavia.video.mvp.detail;

import com.syvano.Feed;

public interface OnFeedActionListener {
  void onBack(Feed model, int position);

  void onProfile(Feed model, int position);

  void onFollow(Feed model, int position);

  void onLike(Feed model, int position);

  void onShare(Feed model, int position);

  void onDelete(Feed model, int position);

  void onReport(Feed model, int position);
}
