/*
 * Tests the main screen under Robolectric against the test server: the starting tab and its feeds,
 * back navigation, tapping the trending tab again, switching the feed language, and the publish
 * flow through login, storage permission and the video chooser. Tab fragments are found by the tag
 * "tab:" plus the tab index, and their feed list by searching their view tree. Server traffic is
 * checked through the recorded request lines, such as "GET /v1/feeds/te/trending/".
 */
package com.video.yoha.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aspsine.irecyclerview.EndlessRecyclerView;
import com.milavia.video.config2.LocalVideoConfig;
import com.milavia.video.mvp.login.LoginActivity;
import com.milavia.video.mvp.main.MainActivity;
import com.milavia.video.mvp.main.videolist.BaseFeedsFragment;
import com.milavia.video.mvp.main.videolist.status.StatusTagFragment;
import com.syvano.Feed;
import com.syvano.VideoChooseDialog;
import com.syvano.storage.UserProfileManager;
import com.video.yoha.AppTestBase;
import com.video.yoha.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class MainActivityTest extends AppTestBase {

    /**
     * Both storage permissions in the order the screen is expected to request them. The first is
     * compared with the request, and the pair is passed back as the permission result.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The feed list of a tab (not e.g. trending's local-video folder row). */
    private static RecyclerView list(View view) {
        // Depth-first search that returns the first match. Only EndlessRecyclerView is matched, so
        // any other RecyclerView in the tab is passed over and its children searched like those of
        // an ordinary ViewGroup.
        if (view instanceof EndlessRecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns 0 while the fragment, its view, its list or its adapter does not exist yet, so it
     * can be polled from the moment the activity is set up.
     */
    private static int feedCount(MainActivity activity, int tab) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("tab:" + tab);
        RecyclerView list = fragment == null || fragment.getView() == null ? null : list(fragment.getView());
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Opens the language popup and picks its first other language; returns that language's name. */
    private static String pickOtherLanguage(MainActivity activity) {
        activity.findViewById(R.id.change_language_imageview).performClick();
        // The popup is taken as the latest one the application shadow recorded, so the click must
        // open it synchronously.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView item = (TextView) ((LinearLayout) popup.getContentView().findViewById(R.id.content_list)).getChildAt(0);
        String name = item.getText().toString();
        item.performClick();
        return name;
    }

    @Test
    public void startsOnTrendingTabWithFeeds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Page index 1 is trending; the pager is expected to start there rather than on page 0.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(await(() -> feedCount(activity, 1) > 0));
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("/trending/")));
    }

    @Test
    public void backFinishesAndDestroysTheMainScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Also waits for a StatusTagFragment to be attached, so back and destroy run with that
        // tab's fragment in place.
        assertTrue(await(() -> feedCount(main.get(), 1) > 0 && main.get().getFragmentManager().getFragments()
                .stream().anyMatch(f -> f instanceof StatusTagFragment)));
        main.get().onBackPressed();
        assertTrue(main.get().isFinishing());
        main.pause().stop().destroy();
        // Runs whatever destroy posted to the main looper, so a failure in it shows up in this
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingTheTrendingTabAgainAddsNoFeedAlreadyShown() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(await(() -> feedCount(activity, 1) > 0));
        int shownBefore = feedCount(activity, 1);
        // Moves the shadow clock on an hour so that the second tap comes well after the first
        // load.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
        assertTrue(await(() -> feedCount(activity, 1) > shownBefore));
        List<Feed> shown = ((BaseFeedsFragment) activity.getFragmentManager().findFragmentByTag("tab:1")).getFeedAdapter().getItems();
        // The feed count equals the number of distinct ids only if no feed id is listed twice
        // after the reload.
        assertEquals(shown.size(), shown.stream().map(f -> f.id).distinct().count());
    }

    @Test
    public void switchingToTeluguPostsItAndReloadsTabsInIt() {
        // With the language set to "ta", the popup's first other entry is expected to be the one
        // for code "te".
        UserProfileManager.getInstance().setLanguage("ta");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The request count is taken before the switch, so skip(before) looks only at requests the
        // switch caused.
        int before = server.requests().size();
        assertEquals("తెలుగు", pickOtherLanguage(activity));
        assertTrue(await(() -> server.requests().stream().skip(before).anyMatch(r -> r.startsWith("GET /v1/feeds/te/trending/"))));
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST /v1/users/mine/lang/")));
        assertEquals("te", UserProfileManager.getInstance().getLanguage());
    }

    @Test
    public void switchingLanguageWithLocalVideosTurnedOffReloadsTrending() {
        // Turns local videos off through their preferences. The key is removed at the end so that
        // later tests read the default again.
        LocalVideoConfig.getInstance(RuntimeEnvironment.getApplication()).getPreferences().edit().putBoolean("enabled", false).commit();
        UserProfileManager.getInstance().setLanguage("ta");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int before = server.requests().size();
        pickOtherLanguage(activity);
        assertTrue(await(() -> server.requests().stream().skip(before).anyMatch(r -> r.startsWith("GET /v1/feeds/te/trending/"))));
        assertEquals("te", UserProfileManager.getInstance().getLanguage());
        LocalVideoConfig.getInstance(RuntimeEnvironment.getApplication()).getPreferences().edit().remove("enabled").commit();
    }

    @Test
    public void failedLanguageSwitchKeepsLanguageAndShowsError() {
        UserProfileManager.getInstance().setLanguage("te");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Failing is switched on after setup, so the initial load succeeds and only the language
        // switch fails.
        server.setFailing(true);
        pickOtherLanguage(activity);
        assertTrue(await(() -> activity.getString(R.string.connection_failed).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("te", UserProfileManager.getInstance().getLanguage());
    }

    @Test
    public void publishAsksForLoginThenPermissionThenOpensPicker() {
        // With no SMS login, tapping publish has to go through login first.
        UserProfileManager.getInstance().clearSms();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.publish_video_btn).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // Main is paused while login is in front and resumed afterwards, following the lifecycle
        // it would have on a device.
        main.pause();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone_num)).setText("9876543210");
        login.findViewById(R.id.get_verified_code).performClick();
        // The server keys sent codes by the typed number with "32" in front, which here gives
        // "329876543210".
        String account = "32" + "9876543210";
        assertTrue(await(() -> server.lastSmsCode(account) != null));
        ((EditText) login.findViewById(R.id.et_verify_code)).setText(server.lastSmsCode(account));
        login.findViewById(R.id.btn_login_land).performClick();
        assertTrue(await(() -> UserProfileManager.getInstance().isSmsLoggedIn()));

        // Resuming after login is what makes the screen go on to request storage permission.
        main.resume();
        assertEquals(STORAGE[0], shadowOf(main.get()).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 1 with both permissions granted is expected to open the chooser dialog.
        main.get().onRequestPermissionsResult(1, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowDialog.getLatestDialog() instanceof VideoChooseDialog);
    }

    @Test
    public void deniedStoragePermissionPointsToSettingsInsteadOfPicker() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the first permission is denied, and that is enough for a dialog other than the
        // chooser to appear.
        activity.onRequestPermissionsResult(1, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertFalse(ShadowDialog.getLatestDialog() instanceof VideoChooseDialog);
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void statusTabHidesPublishButton() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(0);
        // Page 0 hides the publish button and page 2 shows it again, so its visibility follows the
        // selected page in both directions.
        assertEquals(View.GONE, activity.findViewById(R.id.publish_video_btn).getVisibility());
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.publish_video_btn).getVisibility());
    }
}
