/*
 * Binds a video card: the cover goes through the base class's cached loader, and the author
 * avatar, title and like count are filled from the feed. A click on the avatar opens the author's
 * profile. bindViews finds the views, and setCoverView can replace the cover view afterwards. The
 * feed is stored so the avatar listener always uses the most recently bound feed.
 */
package com.milavia.video.mvp.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.video.image.ImageHelper;
import com.milavia.video.image.DisplayOptions;
import com.milavia.video.mvp.usercenter.ProfileActivity;
import com.video.yoha.R;
import com.syvano.Feed;

public class VideoCardHolder extends BaseCardHolder<Feed> {

    private TextView titleView;
    private ImageView coverView;
    private ImageView avatarView;
    public TextView likeCountView;
    private Feed feed;
    View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (feed != null) {
                ProfileActivity.start(v.getContext(), feed.user);
            }
        }
    };

    public void bindViews(View itemView) {
        if (itemView != null) {
            titleView = itemView.findViewById(R.id.video_title_tv);
            coverView = itemView.findViewById(R.id.video_cover_imageview);
            avatarView = itemView.findViewById(R.id.avatar_imageview);
            likeCountView = itemView.findViewById(R.id.video_like_count_tv);
        }
    }

    public void setCoverView(ImageView coverView) {
        this.coverView = coverView;
    }

    /**
     * A null feed is ignored completely, so the previous feed and view contents stay.
     */
    public void bindFeed(Feed feed, int position) {
        if (feed != null) {
            this.feed = feed;
            if (coverView != null) {
                loadCover(feed, coverView);
            }
            if (avatarView != null && feed.user != null && !TextUtils.isEmpty(feed.user.avatarUrl)) {
                // The avatar uses the default options rather than getDisplayOptions and skips the
                // cover's cache chain.
                ImageHelper.getInstance().display(feed.user.avatarUrl, avatarView, DisplayOptions.getDefaultOptions());
            }
            if (avatarView != null) {
                avatarView.setOnClickListener(avatarClickListener);
            }
            if (titleView != null) {
                bindTitle(titleView, feed);
            }
            if (likeCountView != null) {
                // A count of zero or less shows empty text; e.g. 12 shows "12".
                likeCountView.setText(feed.favCount > 0 ? String.valueOf(feed.favCount) : "");
            }
        }
    }
}
