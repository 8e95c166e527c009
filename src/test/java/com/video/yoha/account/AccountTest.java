/*
 * Drives SMS login, profile editing, followers lists, the profile page and the follow push through
 * real activities against the test server. login fills LoginActivity, reads the code the server
 * recorded for that number and submits it; loginId also waits for the activity to finish and
 * returns the stored user id, so each call switches the current account. followersOf opens
 * FollowActivity through its own start method, and row keeps laying out the window until a row
 * with the given user name appears. profileOf and followNote call the API classes directly and
 * wait for their callbacks, so screens can be compared with server state.
 */
package com.video.yoha.account;

import static com.video.yoha.comment.CommentsTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.milavia.video.mvp.follow.FollowActivity;
import com.milavia.video.mvp.login.EditProfileActivity;
import com.milavia.video.mvp.login.LoginActivity;
import com.milavia.video.mvp.usercenter.ProfileActivity;
import com.syvano.MediaDetail;
import com.syvano.Profile;
import com.syvano.api.NotificationApi;
import com.syvano.api.UserApi;
import com.syvano.push.services.FCMessagingService;
import com.syvano.storage.UserProfileManager;
import com.video.yoha.AppTestBase;
import com.video.yoha.R;
import com.video.yoha.comment.CommentsTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** SMS login, profile editing, followers lists, the profile page and the follower push. */
public class AccountTest extends AppTestBase {

    /**
     * Phone numbers without the country code; login adds "91" when it asks the server for a code.
     * NEWCOMER is the number the first-login test expects to open the profile editor.
     */
    private static final String KAVYA = "9876500001", RAVI = "9876500002", SRAVANI = "9876500003", KARTHIK = "9876500004",
            NEWCOMER = "9876500099";

    private static UserProfileManager profiles() {
        return UserProfileManager.getInstance();
    }

    /**
     * Measures and lays out the decor view at exactly 1080 by 1920 so that lists bind their rows;
     * the await with an always-true condition idles the main looper once, running whatever the
     * layout posted, and then returns.
     */
    private static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        await(() -> true);
    }

    /** Fills LoginActivity with a +91 number, asks for a code and submits it (or a wrong one). */
    private static LoginActivity login(String phone, boolean rightCode) {
        // Every login waits until isLoggedIn holds, so the start-up account already exists when
        // the SMS flow begins.
        assertTrue(await(() -> profiles().isLoggedIn()));
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((Spinner) a.findViewById(R.id.spinner_login_select_area)).setSelection(1);
        layout(a);
        ((EditText) a.findViewById(R.id.et_login_phone_num)).setText(phone);
        // Remembers the code from any earlier login of this number, so the wait below only ends
        // once a new code has been recorded, not when an old one is still present.
        String before = server.lastSmsCode("91" + phone);
        a.findViewById(R.id.get_verified_code).performClick();
        assertTrue(await(() -> server.lastSmsCode("91" + phone) != null && !server.lastSmsCode("91" + phone).equals(before)));
        String code = server.lastSmsCode("91" + phone);
        ((EditText) a.findViewById(R.id.et_verify_code)).setText(rightCode ? code : code.equals("111111") ? "222222" : "111111");
        a.findViewById(R.id.btn_login_land).performClick();
        return a;
    }

    /**
     * Once the activity finishes, the logged-in profile has replaced the previous one, so the id
     * returned belongs to this phone.
     */
    private static String loginId(String phone) {
        LoginActivity a = login(phone, true);
        assertTrue(await(a::isFinishing));
        return profiles().getCurrentProfile().userId;
    }

    /**
     * Waits for the callback to store a non-null profile; if the call fails and passes null, await
     * runs out after ten seconds and the assert fails.
     */
    private static Profile profileOf(String userId) {
        AtomicReference<Profile> ref = new AtomicReference<>();
        new UserApi().getProfile(userId, (e, p) -> ref.set(p));
        assertTrue(await(() -> ref.get() != null));
        return ref.get();
    }

    /** The list row showing this user name, once the list has loaded it. */
    /** The followers page of a user, opened through FollowActivity.start as the profile page opens it. */
    private static ActivityController<FollowActivity> followersOf(String userId) {
        // A blank host activity records the intent that FollowActivity.start sends, and the page
        // is then built from that same intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FollowActivity.start(host, userId, true);
        return Robolectric.buildActivity(FollowActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    /**
     * Each poll lays the window out again before searching, so rows that the list binds during
     * layout can be found. The view returned is two levels above the name text, which the tests
     * treat as the row that holds follow_btn and iv_user_desc.
     */
    private static View row(Activity a, String name) {
        AtomicReference<View> ref = new AtomicReference<>();
        await(() -> {
            layout(a);
            ref.set(find(a.getWindow().getDecorView(), name));
            return ref.get() != null;
        });
        assertNotNull("row " + name, ref.get());
        return (View) ref.get().getParent().getParent();
    }

    /**
     * Depth-first search in child order that returns the first name view whose text equals the
     * name exactly; null when none matches.
     */
    private static View find(View v, String name) {
        if (v.getId() == R.id.iv_user_name && name.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void phoneLoginStoresSmsProfileAndOpensProfileEditorOnFirstLoginOnly() {
        // A number logging in for the first time gets EditProfileActivity started next. A known
        // number below gets its server name, is stored under the "sms" key and starts nothing.
        LoginActivity first = login(NEWCOMER, true);
        assertTrue(await(first::isFinishing));
        assertEquals(EditProfileActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        LoginActivity a = login(RAVI, true);
        assertTrue(await(a::isFinishing));
        Profile me = profiles().getCurrentProfile();
        assertTrue(me.isSmsType());
        assertEquals("Ravi", me.name);
        assertTrue(profiles().getString("sms", "").contains(me.userId));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void wrongCodeShowsServerErrorAndStaysLoggedOut() {
        // Clears any SMS profile left from earlier, so the logged-out check below tests this login
        // alone.
        profiles().clearSms();
        LoginActivity a = login(RAVI, false);
        assertTrue(await(() -> ShadowToast.getLatestToast() != null));
        // The server's rejection of the code is shown with the connection_failed text.
        assertEquals(a.getString(R.string.connection_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(profiles().isSmsLoggedIn());
        assertFalse(a.isFinishing());
    }

    @Test
    public void invalidPhoneShowsPhoneErrorAndReenablesCodeButton() {
        assertTrue(await(() -> profiles().isLoggedIn()));
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_login_phone_num)).setText("12");
        a.findViewById(R.id.get_verified_code).performClick();
        assertTrue(await(() -> ShadowToast.getLatestToast() != null));
        assertEquals(a.getString(R.string.phone_num_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.get_verified_code).isEnabled());
    }

    @Test
    public void codeRequestWithoutNetworkReenablesCodeButton() {
        assertTrue(await(() -> profiles().isLoggedIn()));
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_login_phone_num)).setText(RAVI);
        // With no active network the toast is checked without await, so it must be shown during
        // the click itself.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.findViewById(R.id.get_verified_code).performClick();
        assertEquals(a.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.get_verified_code).isEnabled());
    }

    @Test
    public void savingNewNameReachesServerAndStoredProfile() {
        // The new name is checked in three places: the current profile, the stored "sms" JSON and
        // the server's copy.
        String id = loginId(KAVYA);
        EditProfileActivity e = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        ((EditText) e.findViewById(R.id.et_name)).setText("Kavya R");
        e.findViewById(R.id.btn_save).performClick();
        assertTrue(await(e::isFinishing));
        assertEquals("Kavya R", profiles().getCurrentProfile().name);
        assertTrue(profiles().getString("sms", "").contains("Kavya R"));
        assertEquals("Kavya R", profileOf(id).name);
    }

    @Test
    public void nameOverTwentyCharactersCannotBeSaved() {
        loginId(SRAVANI);
        EditProfileActivity e = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        EditText name = e.findViewById(R.id.et_name);
        // "Aarav Krishnamoorthy" is exactly 20 characters, so save stays visible; the added "1"
        // makes 21 and hides it. With no valid change to keep, back then finishes at once.
        name.setText("Aarav Krishnamoorthy");
        assertEquals(View.VISIBLE, e.findViewById(R.id.btn_save).getVisibility());
        name.setText("Aarav Krishnamoorthy1");
        assertEquals(View.GONE, e.findViewById(R.id.btn_save).getVisibility());
        e.onBackPressed();
        assertTrue(e.isFinishing());
    }

    @Test
    public void backWithUnsavedNameAsksAndCancelDiscards() {
        loginId(KARTHIK);
        String name = profiles().getCurrentProfile().name;
        EditProfileActivity e = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        ((EditText) e.findViewById(R.id.et_name)).setText("Someone else");
        e.onBackPressed();
        // Pressing the dialog's no button closes the page without saving, so the stored name stays
        // as it was.
        ShadowDialog.getLatestDialog().findViewById(R.id.no_btn).performClick();
        assertTrue(e.isFinishing());
        assertEquals(name, profiles().getCurrentProfile().name);
    }

    @Test
    public void followingFromFollowersListChangesBothCounts() {
        // Three logins: the last one makes KARTHIK the current user, while the counts are taken
        // before the follow so both can be checked to rise by exactly one.
        String raviId = loginId(RAVI);
        String kavyaId = loginId(KAVYA);
        loginId(KARTHIK);
        int following = profiles().getCurrentProfile().followCount;
        int fans = profileOf(raviId).fansCount;
        FollowActivity f = followersOf(kavyaId).get();
        TextView button = row(f, "Ravi").findViewById(R.id.follow_btn);
        assertEquals("Hi, I am Ravi", ((TextView) row(f, "Ravi").findViewById(R.id.iv_user_desc)).getText().toString());
        assertEquals(f.getString(R.string.follow), button.getText().toString());
        button.performClick();
        assertTrue(await(() -> f.getString(R.string.followed).equals(button.getText().toString())));
        assertEquals(following + 1, profiles().getCurrentProfile().followCount);
        assertEquals(fans + 1, profileOf(raviId).fansCount);
    }

    @Test
    public void aFollowAnsweredAfterItsRowShowsAnotherUserLeavesThatUserAlone() throws Exception {
        // Creates a user with no phone to own the followers list; the token argument is null for
        // this call.
        String ownerId = call("POST", "v1/users/", null, "{\"user_info\":{\"source\":\"android\"}}").getString("id");
        for (int i = 0; i <= 18; i++) { // Ravi and 18 new users without a signature follow the owner
            // i = 0 uses RAVI's number; i = 1 gives "919800000311" and i = 18 gives
            // "919800000328", so each of the other followers is a new user.
            String phone = i == 0 ? "91" + RAVI : "9198000003" + (10 + i);
            call("POST", "v1/users/" + ownerId + "/fans/", CommentsTest.login(phone).getString("token"), null);
        }
        // The viewer is a number outside the nineteen followers.
        CommentsTest.login("919800000399");
        FollowActivity f = followersOf(ownerId).get();
        RecyclerView list = f.findViewById(R.id.recycler_view);
        // Each poll advances the main looper clock by 50 ms so scheduled list work runs, until
        // adapter position 4 has a bound holder.
        assertTrue(await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.findViewHolderForAdapterPosition(4) != null;
        }));
        View tappedRow = list.findViewHolderForAdapterPosition(4).itemView;
        TextView tapped = tappedRow.findViewById(R.id.follow_btn);
        tapped.performClick();
        tapped.animate().cancel(); // the tap's short pulse is over; a row still animating is not reused
        list.scrollBy(0, 100000); // the row is reused for a user further down before the answer comes
        // Confirms the tapped row view now shows a later position, meaning it was reused before
        // the follow answer came back.
        assertTrue(list.getChildAdapterPosition(tappedRow) > 4);
        // Ravi, the last row, shows his signature in a row reused from a user without one
        assertEquals(View.VISIBLE, ((View) find(list, "Ravi").getParent()).findViewById(R.id.iv_user_desc).getVisibility());

        // The button is enabled again once the follow answer has been handled; the extra 100 ms
        // then lets any updates that were posted afterwards run.
        assertTrue(await(tapped::isEnabled));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After the late answer, no row in view may show followed; children without a follow
        // button are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView button = list.getChildAt(i).findViewById(R.id.follow_btn);
            assertTrue(button == null || f.getString(R.string.follow).equals(button.getText().toString()));
        }
    }

    @Test
    public void aRecreatedFollowersPageShowsOneListOfTheSameUser() {
        String kavyaId = loginId(KAVYA);
        ActivityController<FollowActivity> screen = followersOf(kavyaId);
        row(screen.get(), "Ravi");
        // recreate destroys and rebuilds the activity with its saved state; the count check makes
        // sure the restored fragment is not joined by a second one in the container.
        screen.recreate();
        row(screen.get(), "Ravi");
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.fragment_container_id)).getChildCount());
    }

    @Test
    public void profilePageShowsUserVideosAndCounts() {
        LoginActivity a = login(SRAVANI, true);
        assertTrue(await(a::isFinishing));
        String id = profiles().getCurrentProfile().userId;
        // Takes away any activity the login started, so the next started activity read below is
        // the profile page.
        shadowOf(a).getNextStartedActivity();
        ProfileActivity.start(a, profiles().getCurrentProfile());
        Intent intent = shadowOf(a).getNextStartedActivity();
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        android.support.v7.widget.RecyclerView list = p.findViewById(R.id.recycler_view);
        // Counts are compared only after the video list holds at least one item, by which time the
        // page has loaded.
        assertTrue(await(() -> list.getAdapter().getItemCount() > 0));
        Profile server = profileOf(id);
        assertEquals(String.valueOf(server.fansCount), ((TextView) p.findViewById(R.id.tv_fans_count)).getText().toString());
        assertEquals(String.valueOf(server.followCount), ((TextView) p.findViewById(R.id.tv_follow_count)).getText().toString());
        assertEquals(String.valueOf(server.postCount), ((TextView) p.findViewById(R.id.tv_post_count)).getText().toString());
        // The list can hold fewer videos than the post count, but never more.
        assertTrue(server.postCount >= list.getAdapter().getItemCount());
        // On one's own profile the follow button is hidden.
        assertEquals(View.GONE, p.findViewById(R.id.follow_btn).getVisibility());
    }

    /**
     * Reads the first notifications page with empty arguments and returns the first note of type
     * "follow", or null when there is none.
     */
    private static MediaDetail followNote() {
        AtomicReference<List<MediaDetail>> ref = new AtomicReference<>();
        new NotificationApi().fetchNotificationsPage("", "", (e, list) -> ref.set(list));
        assertTrue(await(() -> ref.get() != null));
        for (MediaDetail note : ref.get()) {
            if ("follow".equals(note.type)) {
                return note;
            }
        }
        return null;
    }

    /**
     * KARTHIK follows KAVYA through the API, and KAVYA then logs in again to read the unread
     * follow note (status 0). A push built from that note goes to FCMessagingService and must show
     * one notification; its content intent opens KAVYA's followers page, which lists KARTHIK, and
     * the note's status turns to 1.
     */
    @Test
    public void followerPushOpensOwnFollowersAndMarksNotificationRead() throws Exception {
        String kavyaId = loginId(KAVYA);
        loginId(KARTHIK);
        AtomicReference<Boolean> followed = new AtomicReference<>();
        new UserApi().followUser(kavyaId, (e, ok) -> followed.set(ok));
        assertTrue(await(() -> followed.get() != null));
        loginId(KAVYA);
        MediaDetail note = followNote();
        assertEquals(0, note.status);
        Application app = RuntimeEnvironment.getApplication();
        Intent message = new Intent(app, FCMessagingService.class).putExtra("push_id", "p1")
                .putExtra("item_id", note.id).putExtra("push_type", note.type).putExtra("title", note.title);
        // The push fields are handed to the service as its start intent, and startCommand runs the
        // code that shows the notification.
        Robolectric.buildService(FCMessagingService.class, message).create().startCommand(0, 1);
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(note.title, shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        shown.get(0).contentIntent.send();
        Intent intent = shadowOf(app).getNextStartedActivity();
        FollowActivity f = Robolectric.buildActivity(FollowActivity.class, intent).setup().get();
        assertEquals(f.getString(R.string.followers), ((TextView) f.findViewById(R.id.title_view)).getText().toString());
        row(f, "Karthik");
        assertTrue(await(() -> followNote().status == 1));
    }
}
