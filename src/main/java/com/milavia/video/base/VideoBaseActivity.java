/*
 * Base activity for video screens that ties the lifecycle to the shared Mp4VideoPlayer and the
 * default EventBus. It registers on the bus during widget setup and unregisters on destroy; a
 * ShareHelper posted on the bus is held weakly until the next activity result, which is forwarded
 * only when the helper targets this activity's class. Pause flushes pending events and pauses
 * playback, destroy resets the player, and back leaves full screen before normal navigation.
 */
package com.milavia.video.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.milavia.video.mvp.main.presenter.ShareHelper;
import com.milavia.video.mvp.mainlist.video.player.Mp4VideoPlayer;
import com.syvano.activity.BaseActivity;
import com.syvano.events.EventManager;
import com.syvano.storage.UserProfileManager;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class VideoBaseActivity extends BaseActivity {

    private WeakReference<ShareHelper> targetRef;

    @Override
    protected void initWidgets() {
        super.initWidgets();
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    protected void releasePlayer() {
        Mp4VideoPlayer.getInstance().reset();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // forward the result to the helper that targets this activity class
        if (targetRef != null && targetRef.get() != null
                && targetRef.get().isTargetClass(getClass().getSimpleName())) {
            targetRef.get().onActivityResult(requestCode, resultCode, data);
        }
        // Cleared after every result, forwarded or not, so one posted helper receives at most one
        // result.
        targetRef = null;
    }

    @Override
    public void onBackPressed() {
        // While full screen, back only exits full screen; a second press then navigates back.
        if(Mp4VideoPlayer.getInstance().isFullScreen()) {
            Mp4VideoPlayer.getInstance().exitFullScreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyLanguage(UserProfileManager.getInstance().getLanguage());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        releasePlayer();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ShareHelper shareHelper) {
        if (shareHelper != null) {
            targetRef = new WeakReference<ShareHelper>(shareHelper);
            Log.e("", "### onEventMainThread mTargetActivityClz : " + shareHelper);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventManager.getInstance().flushPending();

        Mp4VideoPlayer.getInstance().pauseVideo();
    }
}
