/*
 * Lists the users one user follows by reusing the followers screen, changing only the row page
 * type, the empty-list text and the presenter call used for the first and later pages.
 */
package com.milavia.video.mvp.follow;

import com.video.yoha.R;
import com.syvano.list.adapter.BaseRecyclerAdapter;

public class FollowingFragment extends FansFragment {
    public static FollowingFragment newFollowingInstance(String user_id) {
        FollowingFragment fragment = new FollowingFragment();
        fragment.setUserId(user_id);
        return fragment;
    }

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        return new FollowAdapter("following_page");
    }

    @Override
    protected int getEmptyTipsResId() {
        return R.string.not_following_yet;
    }

    @Override
    protected void onRefresh() {
        presenter.loadFollowing(userId, "");
    }

    @Override
    protected void onLoadMore() {
        // Pages with the same oid cursor from the last row as the followers list.
        presenter.loadFollowing(userId, getLastUserId());
    }

}
