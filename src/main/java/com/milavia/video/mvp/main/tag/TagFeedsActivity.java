/*
 * Screen that shows the feeds of one category tag passed in the intent, hosting a TagFeedsFragment
 * under a toolbar titled with the tag name. Without a tag extra it closes at once. The back key
 * first leaves full-screen playback of the shared player and only closes the screen when the
 * player is not full screen.
 */
package com.milavia.video.mvp.main.tag;

import android.view.View;
import android.widget.TextView;

import com.milavia.video.base.BaseActionBarActivity;
import com.milavia.video.mvp.mainlist.video.player.Mp4VideoPlayer;
import com.video.yoha.R;
import com.syvano.CateTag;

public class TagFeedsActivity extends BaseActionBarActivity {
    TagFeedsFragment feedsFragment;
    private CateTag cateTag;

    @Override
    protected void setupSeekBar() {
        // Binds the seek bar found inside the shared player's view; if the player has no view yet,
        // nothing is attached.
        Mp4VideoPlayer player = Mp4VideoPlayer.getInstance();
        View foundView = player.getPlayerView();
        if (foundView != null) {
            seekBarHelper.getController().attach(foundView.findViewById(R.id.seek_bar));
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        initTitleBar();
        cateTag = getIntent().getParcelableExtra("tag");
        if (cateTag == null) {
            // Everything below sits in the else branch, so without a tag no fragment is added and
            // the toolbar is left as it is.
            finish();
        } else {
            feedsFragment = TagFeedsFragment.newInstance(cateTag.tagId);
            fragmentManager.beginTransaction().add(R.id.fragment_layout, feedsFragment).commitAllowingStateLoss();
            findViewById(R.id.toolbar_left_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            TextView titleView = findViewById(R.id.title_view);
            titleView.setText(cateTag.name);
            findViewById(R.id.toolbar_right_button).setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tag_feed_activity;
    }

    @Override
    public void onBackPressed() {
        if (Mp4VideoPlayer.getInstance().isFullScreen()) {
            Mp4VideoPlayer.getInstance().exitFullScreen();
        } else {
            super.onBackPressed();
        }
    }
}
