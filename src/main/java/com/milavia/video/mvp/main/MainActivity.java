/*
 * Drives the main screen: a three-page pager of status, trending and follow feeds under a tab
 * strip, a profile or login entry, a language popup and a publish button. Setup runs through
 * prepareActivity, which applies the stored language, and then initWidgets, which builds the tabs
 * and profile views, attaches the language presenter and schedules the post guide. Tab changes
 * pass through selectTab, which keeps currentTab, the publish button and analytics in step.
 * Publishing needs an SMS login and, from API 23, storage permission; waitingForLogin carries an
 * attempt across the login screen to onResume, and onRequestPermissionsResult finishes it by
 * opening the video chooser.
 */
package com.milavia.video.mvp.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milavia.video.base.VideoBaseActivity;
import com.milavia.video.config.AppConfig;
import com.milavia.video.events.UnusedModel;
import com.milavia.video.events.EmptyModel;
import com.milavia.video.language.Language;
import com.milavia.video.language.LanguagePopupWindow;
import com.milavia.video.mvp.adapter.TabsAdapter;
import com.milavia.video.mvp.login.LoginActivity;
import com.milavia.video.mvp.main.presenter.VideoListPresenter;
import com.milavia.video.mvp.main.videolist.VideoFeedsFragment;
import com.milavia.video.mvp.main.videolist.follow.MyFollowNewsFragment;
import com.milavia.video.mvp.main.videolist.status.StatusFragment;
import com.milavia.video.mvp.main.videolist.trending.TrendingVideoFragment;
import com.milavia.video.mvp.usercenter.ProfileActivity;
import com.milavia.video.utils.AppInitializer;
import com.milavia.video.utils.DeviceInfo;
import com.milavia.video.utils.ToastUtils;
import com.milavia.video.widgets.tab.PagerSlidingTabStrip;
import com.milavia.video.widgets.tab.TabTextProvider;
import com.video.yoha.R;
import com.syvano.VideoChooseDialog;
import com.syvano.events.EventManager;
import com.syvano.events.EventTracker;
import com.syvano.data.IntBox;
import com.syvano.notifications.PostNotifier;
import com.syvano.push.PushTokenManager;
import com.syvano.storage.UserProfileManager;
import com.syvano.helper.DialogUtils;
import com.syvano.util.ScreenUtils;

public class MainActivity extends VideoBaseActivity implements VideoListPresenter.VideoListView {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private VideoFeedsFragment followFragment;
    private VideoFeedsFragment trendingFragment;
    private StatusFragment statusFragment;
    private ImageView avatarView;
    private TextView loginButton;
    /**
     * Sends the chosen language to the server and calls back into onLanguageChanged, showLoading,
     * hideLoading and showLoadError.
     */
    private VideoListPresenter languageManager = new VideoListPresenter();
    private LanguagePopupWindow languagePopup;
    private ProgressDialog progressDialog;

    /**
     * Index of the shown page, where 0 is status, 1 is trending and 2 is follow, as fixed by the
     * tab order in setupViewPager; it is read as last_tab before being overwritten.
     */
    private int currentTab;
    /**
     * Set only once, in initWidgets, so it marks when the screen was built rather than when the
     * tab last changed.
     */
    private long lastTabSwitchTime;

    private View publishButton;
    private ImageView writeGuideView;

    /**
     * Requested with code 1 from both onPublishClicked and onResume; onRequestPermissionsResult
     * handles every result without checking the code.
     */
    String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Set when publish is tapped while logged out, so that onResume can carry on with publishing
     * after LoginActivity returns.
     */
    private boolean waitingForLogin = false;
    private Handler handler = new Handler();

    /**
     * prevents reopening the popup right after it was dismissed
     */
    private long lastPopupDismissTime;
    private boolean popupHidden = false;

    /**
     * Called for each page selection through the pager listener. The status tab at index 0 clears
     * its badge and hides the publish button and write guide, while other tabs show the publish
     * button; any open language popup is closed.
     */
    private void selectTab(int index) {
        AppConfig.getInstance().setMainTab(index);
        if (index == 0) {
            tabStrip.setShowStatusTabBadge(false);
            if (publishButton != null) {
                writeGuideView.setVisibility(View.GONE);
                publishButton.setVisibility(View.GONE);
            }
        } else {
            if (publishButton != null) {
                publishButton.setVisibility(View.VISIBLE);
            }
        }

        // Logs a switch only once more than 1000 ms have passed since initWidgets, so any page
        // selection made during setup is not logged; currentTab still holds the previous tab here
        // because it is updated last.
        if (System.currentTimeMillis() - lastTabSwitchTime > 1_000) {
            Bundle bundle = new Bundle();
            bundle.putInt("last_tab", currentTab);
            bundle.putInt("cur_tab", index);
            EventTracker.track("tab_switch", bundle);
        }
        dismissLanguagePopup();
        currentTab = index;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new  ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {
            selectTab(i);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {


        }
    };

    private TabTextProvider tabTextProvider = new TabTextProvider() {
        @Override
        public int getIndicatorColor() {
            return getResources().getColor(R.color.color_ff5252);
        }

        @Override
        public int getUnselectedColor() {
            return Color.BLACK;
        }

        @Override
        public int getSelectedColor() {
            return getResources().getColor(R.color.color_ff5252);
        }

        // Fires on a tab tap: a tap on trending or follow scrolls that feed to the top and reloads
        // it, while the status tab at index 0 is left as it is.
        @Override
        public void onTabSelected(int position) {
            if (position == 1) {
                if (trendingFragment != null) {
                    trendingFragment.scrollToTopAndRefresh();
                }
            }
            if (position == 2) {
                if (followFragment != null) {
                    followFragment.scrollToTopAndRefresh();
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("last_tab", currentTab);
            bundle.putInt("cur_tab", position);
            EventTracker.track("tab_click", bundle);
            currentTab = position;
        }

        @Override
        public void onCurrentTabChanged(View oldView, View currentView) {

            // The tab being left is reset to 1.0 and the new tab is scaled up to 1.08, each over
            // 100 ms.
            if (!oldView.equals(currentView)) {
                oldView.animate().scaleY(1.0f).scaleX(1.0f).setDuration(100).start();
                currentView.animate().scaleY(1.08f).scaleX(1.08f).setDuration(100).start();
            }

        }
    };

    public static void start(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        context.startActivity(starter);
    }

    /**
     * Fragments are created only while still null, so a second call reuses them. The addTab order
     * fixes the indices the rest of the class relies on: 0 for status, 1 for trending and 2 for
     * follow.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabsAdapter adapter = new TabsAdapter(getFragmentManager(), this);
        if (followFragment == null) {
            followFragment = MyFollowNewsFragment.newInstance();
        }
        if (trendingFragment == null) {
            trendingFragment = TrendingVideoFragment.newInstance();
        }
        if (statusFragment == null) {
            statusFragment = new StatusFragment();
        }


        adapter.addTab(statusFragment, R.string.whats_app_status);
        adapter.addTab(trendingFragment, R.string.for_u_cate);
        adapter.addTab(followFragment, R.string.follow);
        viewPager.setAdapter(adapter);
    }

    /**
     * Builds a fresh popup 150 dp wide on each open and dims the whole window to half alpha; the
     * dismiss listener restores full alpha and records lastPopupDismissTime.
     */
    private void toggleLanguagePopup(View view) {

        if (!popupHidden) {
            languagePopup = new LanguagePopupWindow(this);
            languagePopup.setWidth(ScreenUtils.dpToPx(this, 150));
            languagePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 0.5f;
            getWindow().setAttributes(params);

            languagePopup.setListener(new LanguagePopupWindow.OnLanguageSelectedListener() {
                @Override
                public void onLanguageSelected(Language language) {
                    languageManager.changeLanguage(language.code);
                    Bundle data = new Bundle();
                    data.putString("lang", language.code);
                    EventTracker.track("switch_lang_main", data);
                }
            });

            languagePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                    layoutParams.alpha = 1.0f;
                    getWindow().setAttributes(layoutParams);
                    lastPopupDismissTime = System.currentTimeMillis();
                }
            });

            // With TOP | RIGHT gravity, the popup sits 17 dp in from the right edge and 40 dp
            // below the status bar.
            int xOffset = ScreenUtils.dpToPx(this, 17);
            int yOffset = DeviceInfo.getStatusBarHeight(this) + DeviceInfo.dpToPx(this, 40);
            languagePopup.showAtLocation(tabStrip, Gravity.TOP | Gravity.RIGHT, xOffset, yOffset);
        } else {
            languagePopup.dismiss();
            popupHidden = false;
        }
    }

    /**
     * Clears any earlier pending attempt and marks the post guide as shown, so the guide never
     * appears once the button has been used. Logged-in users reach the chooser, through the
     * runtime permission request on API 23 and up; others are sent to LoginActivity with
     * waitingForLogin set.
     */
    private void onPublishClicked() {
        waitingForLogin = false;
        AppConfig.getInstance().markPostGuideShown();
        if (writeGuideView != null) {
            writeGuideView.setVisibility(View.GONE);
        }

        if (UserProfileManager.getInstance().isSmsLoggedIn()) {
            EventTracker.track("click_post_button");
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(storagePermissions, 1);
            } else {
                VideoChooseDialog.show(this);
            }
        } else {
            waitingForLogin = true;
            LoginActivity.start(this);
        }
    }

    /**
     * Runs 1 s after initWidgets, and only if the guide was never shown and the status tab is not
     * current. It marks the guide as shown at once, so it appears at most once even if never
     * tapped. After 10 * 1000 = 10000 ms it fades to alpha 0 but stays VISIBLE.
     */
    private void showWriteGuide() {
        if (!AppConfig.getInstance().isPostGuideShown()
                && currentTab != 0) {
            writeGuideView.setVisibility(View.VISIBLE);
            writeGuideView.animate().alpha(0.3f).alpha(1).setDuration(500).start();
            AppConfig.getInstance().markPostGuideShown();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    writeGuideView.animate()
                            .alpha(0).setDuration(500).start();
                }
            }, 10 * 1000);
        }
    }

    private void initTabs() {
        viewPager = findViewById(R.id.viewpager);
        // With three pages, a limit of 2 keeps every fragment alive whichever page is shown, so
        // switching tabs does not rebuild the feeds.
        viewPager.setOffscreenPageLimit(2);
        setupViewPager(viewPager);
        tabStrip = findViewById(R.id.tabs);
        if (tabStrip == null) {
            return;
        }

        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(pageChangeListener);
        tabStrip.setIndicatorColors(new int[]
                {getResources().getColor(R.color.color_ff5252),
                        getResources().getColor(R.color.color_ff5252)});
        tabStrip.setIndicatorHeight(ScreenUtils.dpToPx(this, 20));
        tabStrip.setTextProvider(tabTextProvider);
        viewPager.setCurrentItem(1);
        currentTab = 1;
        // The status tab keeps its badge until the status frame has been shown or selectTab(0)
        // clears it.
        if (!AppConfig.getInstance().isStatusFrameShown()) {
            tabStrip.setShowStatusTabBadge(true);
        }
    }

    private void dismissLanguagePopup() {
        if (languagePopup != null && languagePopup.isShowing()) {
            languagePopup.dismiss();
        }
    }

    private void initProfileViews() {
        loginButton = findViewById(R.id.tv_login);
        avatarView = findViewById(R.id.profile_imageview);
        updateAvatar();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.start(MainActivity.this);
                EventTracker.track("click_login_btn");
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserProfileManager.getInstance().isSmsLoggedIn()) {
                    EventTracker.track("click_user_avatar");
                    ProfileActivity.start(MainActivity.this, UserProfileManager.getInstance().getCurrentProfile());
                } else {
                    LoginActivity.start(MainActivity.this);
                    EventTracker.track("click_login_btn");
                }
            }
        });

        View switchLangView = findViewById(R.id.change_language_imageview);
        switchLangView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops taps within 300 ms of a dismissal; e.g. with the popup dismissed at t =
                // 1000 ms, a click at 1200 ms is ignored and a click at 1400 ms opens the popup
                // again.
                if (System.currentTimeMillis() - lastPopupDismissTime > 300) {
                    toggleLanguagePopup(view);
                }
            }
        });

        AppInitializer.init(getApplicationContext());
    }

    /**
     * The login text button is always hidden and the avatar always shown, so only the avatar image
     * tells the two states apart; its click handler sends logged-out users to login.
     */
    private void updateAvatar() {
        loginButton.setVisibility(View.GONE);
        avatarView.setVisibility(View.VISIBLE);

        if (UserProfileManager.getInstance().isSmsLoggedIn()) {
            avatarView.setImageResource(R.drawable.login_avatar);
        } else {
            avatarView.setImageResource(R.drawable.login_avatar_disabled);
        }
    }

    /**
     * Called after the server accepts the language. It reapplies the locale and redraws every
     * label and feed that depends on the language.
     */
    @Override
    public void onLanguageChanged(String lang) {
        applyLanguage(lang);
        loginButton.setText(R.string.login);
        UserProfileManager.getInstance().setLanguage(lang);
        tabStrip.refresh();
        // The cast holds because setupViewPager fills followFragment with
        // MyFollowNewsFragment.newInstance().
        if (followFragment != null) {
            ((MyFollowNewsFragment) followFragment).setEmptyTips();
        }
        if (statusFragment != null) {
            statusFragment.refreshTags();
        }

        if (trendingFragment != null) {
            trendingFragment.reloadFeeds();
        }
        EventManager.getInstance().flushPending();

        // Reloads the guide image under the new locale only while the guide is VISIBLE; a guide
        // faded to alpha 0 still counts as VISIBLE here.
        if (writeGuideView != null && writeGuideView.getVisibility() == View.VISIBLE) {
            writeGuideView.setImageResource(R.drawable.write_guide_icon);
        }
    }

    @Override
    protected void prepareActivity() {
        super.prepareActivity();
        // Applies the stored language during setup, so resources this activity reads afterwards
        // use it.
        applyLanguage(UserProfileManager.getInstance().getLanguage());
        PostNotifier.getInstance().setIcon(R.drawable.app_icon).setDefaultTitle(getResources().getString(R.string.share_app_name));
    }

    @Override
    protected void initWidgets() {
        super.initWidgets();
        // Stamped before initTabs, so the start-up page selection falls inside the 1000 ms window
        // in selectTab and is not tracked.
        lastTabSwitchTime = System.currentTimeMillis();
        initTabs();
        initProfileViews();
        languageManager.attachView(this, this);
        findViewById(R.id.publish_video_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPublishClicked();
            }
        });
        // Assigned after initTabs, so a page selection during setup can reach selectTab while
        // publishButton is still null, which is why it checks for null.
        writeGuideView = findViewById(R.id.write_guide_imageview);
        publishButton = findViewById(R.id.publish_video_btn);

        // The 1000 ms delay lets writeGuideView be assigned and the starting tab settle before
        // showWriteGuide checks currentTab.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showWriteGuide();
            }
        }, 1_000);
        EventTracker.track("enter_main_page");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void showLoading() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        DialogUtils.dismissDialog(progressDialog);
    }

    @Override
    public void showLoadError() {
        ToastUtils.show(this, R.string.connection_failed);
    }

    @Override
    public void onBackPressed() {
        if (languagePopup != null && languagePopup.isShowing()) {
            languagePopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        languageManager.detachView();
    }

    public void onEventMainThread(EmptyModel model) {
        dismissLanguagePopup();
    }

    public void onEventMainThread(UnusedModel model) {
        updateAvatar();
    }

    /**
     * Each of the three values is checked on its own, and any other value does nothing; value 6
     * moves the pager to index 1, the trending feed in setupViewPager order.
     */
    public void onEventMainThread(IntBox box) {
        if (box.value == 5) {
            PushTokenManager.create().rebindPushToken();
        }

        if (box.value == 6) {
            viewPager.setCurrentItem(1);
        }
        if (box.value == 3) {
            updateAvatar();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key while the popup is open, so the key only closes the popup and the
        // activity stays; onBackPressed applies the same check.
        if (keyCode == KeyEvent.KEYCODE_BACK && languagePopup != null && languagePopup.isShowing()) {
            languagePopup.dismiss();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        updateAvatar();
    }

    /**
     * Success needs at least one result and no DENIED entry. The loop stops at the first denial,
     * so at most one settings dialog appears; e.g. [GRANTED, DENIED] sets success to false at
     * index 1, and no chooser opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request returns no results, which grants nothing.
        boolean success = grantResults.length > 0;

        for (int i = 0; i < grantResults.length; i++) {

            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                success = false;

                //user not check never ask again
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {

                } else {
                    // shouldShowRequestPermissionRationale returns false once the user has chosen
                    // not to be asked again, so no prompt can appear anymore; this dialog opens
                    // the app's own settings page, where the permission can still be granted.
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.need_permission)
                            .setPositiveButton(R.string.go_to_setting, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package",
                                            getApplicationContext().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            })
                            .show();
                }
                break;
            }
        }


        //no permission was denied
        if (success) {
            VideoChooseDialog.show(this);
        }
    }

    /**
     * Runs when the user comes back from LoginActivity: if the login succeeded, the pending
     * publish goes straight on to the permission request or the chooser. The flag is cleared
     * either way, so a cancelled login drops the attempt rather than firing on a later resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (waitingForLogin && UserProfileManager.getInstance().isSmsLoggedIn()) {
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(storagePermissions, 1);
            } else {
                VideoChooseDialog.show(this);
            }
        }
        waitingForLogin = false;
    }
}
