/*
 * Shows one user's followers in a refreshable list and keeps follow states in step with changes
 * made elsewhere. The user id comes from the fragment arguments; onAfterInit attaches the
 * presenter and starts the first load, and the presenter answers each page through onDataLoaded or
 * onLoadComplete. Later pages are requested with the last row's oid as the cursor. Each row gets
 * the listed user's id as its presenter's source, and TextFlag events received on the main thread
 * update matching rows.
 */
package com.milavia.video.mvp.follow;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.milavia.video.events.TextFlag;
import com.milavia.video.utils.ListUtils;
import com.video.yoha.R;
import com.syvano.User;
import com.syvano.list.RefreshFragment;
import com.syvano.list.adapter.BaseRecyclerAdapter;

import java.util.Iterator;
import java.util.List;

import de.greenrobot.event.EventBus;

public class FansFragment extends RefreshFragment<User> {
    /**
     * One presenter serves every list load; it is attached to this fragment in onAfterInit, before
     * the first request is sent.
     */
    protected FollowPresenter presenter = new FollowPresenter();
    protected String userId = "";

    public static FansFragment newInstance(String user_id) {
        FansFragment fragment = new FansFragment();
        fragment.setUserId(user_id);
        return fragment;
    }

    /**
     * The id is kept in the arguments too, so a fragment that the system recreates lists the
     * same user.
     */
    protected void setUserId(String user_id) {
        userId = user_id;
        Bundle args = new Bundle();
        args.putString("user_id", user_id);
        setArguments(args);
    }

    @Override
    protected void onAfterInit() {
        super.onAfterInit();
        // After the system recreates the fragment the field is back to "", so the id stored in the
        // arguments wins; without arguments the field value is kept.
        userId = getArguments() != null ? getArguments().getString("user_id", "") : userId;

        presenter.attachView(getActivity(), this);
        // The presenter must already be attached when onRefresh runs, because its callbacks
        // deliver results only while a view is attached.
        refreshLayout.setRefreshing(true);
        onRefresh();
        // Registered for TextFlag so follow changes made elsewhere update rows here;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initRecyclerView(View parent) {
        super.initRecyclerView(parent);
        // Each row that appears gets the listed user's id as its presenter's source, so TextFlag
        // events posted from that row carry that id.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                if (holder instanceof FollowAdapter.FollowViewHolder) {
                    FollowAdapter.FollowViewHolder viewHolder = (FollowAdapter.FollowViewHolder) holder;
                    if (viewHolder != null) {
                        viewHolder.getPresenter().setSource(userId);
                    }
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });

        recyclerView.setOnEmptyViewListener(new com.aspsine.irecyclerview.OnEmptyViewListener() {
            @Override
            public void onEmptyViewShown(View view) {
                if (view != null) {
                    TextView textView = view.findViewById(R.id.empty_tips_text);
                    if (textView != null) {
                        // The message comes from getEmptyTipsResId, so a subclass changes the
                        // empty text by overriding that one method.
                        textView.setText(getEmptyTipsResId());
                    }
                }
            }
        });
    }

    @Override
    public void onDataLoaded(List<User> data, boolean loadMore) {
        super.onDataLoaded(data, loadMore);

        if (ListUtils.isNotEmpty(data)) {
            // Users equal to rows already shown are removed first, so overlapping pages add no
            // duplicates; the caller's list is changed in place.
            data.removeAll(adapter.getItems());
            // A load with a cursor appends at the end; a refresh, whose cursor is "", places the
            // new rows above the existing ones.
            if (loadMore) {
                adapter.addItems(data);
            } else {
                adapter.addItemsToTop(data);
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {

    }

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        return new FollowAdapter("followers_page");
    }

    protected int getEmptyTipsResId() {
        return R.string.no_fans_yet;
    }

    @Override
    protected void onRefresh() {
        // An empty cursor asks for the first page, which the presenter then reports with loadMore
        // false.
        presenter.loadFollowers(userId, "");
    }

    /**
     * The paging cursor is the last row's oid field, not its userId; an empty list gives "",
     * which the presenter treats as a first-page load.
     */
    protected String getLastUserId() {
        User user = (User) adapter.getLastItem();
        return user != null ? user.oid : "";
    }

    @Override
    protected void onLoadMore() {
        presenter.loadFollowers(userId, getLastUserId());
    }

    @Override
    public void onLoadComplete() {
        super.onLoadComplete();
        // When a load ends with no rows at all, the list is redrawn so its empty state shows.
        if (adapter.getItemCount() == 0) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onAfterInit; without it the bus would keep this destroyed
        // fragment registered.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Matches rows by userId, ignoring case, and copies the new follow state into followed.
     */
    public void onEventMainThread(TextFlag flag) {
        // Events without a user id are ignored; otherwise every matching row is updated and the
        // whole list redrawn, even when nothing matched.
        if (!TextUtils.isEmpty(flag.userId)) {
            Iterator<User> iterator = ((FollowAdapter) adapter).getItems().iterator();
            while (iterator.hasNext()) {
                User user = iterator.next();
                if (user.userId.equalsIgnoreCase(flag.userId)) {
                    user.followed = flag.followed;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
