/*
 * Feed list for one tag: the id given to newInstance drives cache loading, refresh and load more,
 * while the presenter's filter id is set to "fresh" and events are reported under "tag_feeds".
 */
package com.milavia.video.mvp.main.tag;

import com.milavia.video.mvp.main.videolist.VideoFeedsFragment;

public class TagFeedsFragment extends VideoFeedsFragment {
    public static TagFeedsFragment newInstance(String tagId) {
        TagFeedsFragment fragment = new TagFeedsFragment();
        fragment.tagId = tagId;
        return fragment;
    }

    @Override
    protected void onInflated() {
        super.onInflated();
        if(presenter != null) {
            presenter.setTagId("fresh");
        }
    }

    @Override
    protected String getSourceName() {
        return "tag_feeds";
    }
}
