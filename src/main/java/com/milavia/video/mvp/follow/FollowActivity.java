/*
 * Hosts either the followers list or the following list for one user, chosen by the "fans_page"
 * extra, under a matching title. An intent carrying a push item is first rewritten to show the
 * signed-in user's followers, after the push is tracked and handled. The list fragment is added
 * only when the container is still empty.
 */
package com.milavia.video.mvp.follow;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.video.yoha.R;
import com.syvano.activity.BaseActivity;
import com.syvano.push.PushActions;
import com.syvano.push.PushItem;
import com.syvano.storage.UserProfileManager;

public class FollowActivity extends BaseActivity {
    private TextView titleView;

    /**
     * isFans true opens the user's followers; false opens the people that user follows.
     */
    public static void start(Context context, String user_id, boolean isFans) {
        Intent intent = new Intent(context, FollowActivity.class);
        intent.putExtra("user_id", user_id);
        intent.putExtra("fans_page", isFans);
        context.startActivity(intent);
    }

    /**
     * Rewrites this activity's own intent extras, so it has to run before initViews reads
     * "user_id" and "fans_page"; a push item overrides any id passed in.
     */
    private void handlePushIntent() {
        PushItem pushItem = (PushItem) getIntent().getParcelableExtra("key_push_item");
        if (pushItem != null) {
            getIntent().putExtra("user_id", UserProfileManager.getInstance().getCurrentProfile().userId);
            getIntent().putExtra("fans_page", true);
            PushActions.trackPushClick(pushItem);
            PushActions.handlePushAction(pushItem);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_container;
    }

    @Override
    protected void initViews() {
        super.initViews();
        applyStatusBar();

        View backButton = findViewById(R.id.btn_back);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        titleView = findViewById(R.id.title_view);

        handlePushIntent();
        // Without the extra the page defaults to the following list.
        boolean isFans = getIntent().getBooleanExtra("fans_page", false);
        String user_id = getIntent().getStringExtra("user_id");

        titleView.setText(isFans ? R.string.followers : R.string.following);
        // commitAllowingStateLoss lets the add go through even after state is saved; if that
        // happens, the fragment is lost on restore. A recreated activity keeps its restored list.
        if (fragmentManager.findFragmentById(R.id.fragment_container_id) == null) {
            fragmentManager.beginTransaction().add(R.id.fragment_container_id, isFans ? FansFragment.newInstance(user_id) : FollowingFragment.newFollowingInstance(user_id)).commitAllowingStateLoss();
        }
    }
}
