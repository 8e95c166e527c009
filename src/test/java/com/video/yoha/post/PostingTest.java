/*
 * Tests posting from the app: picking a video in the chooser, titling and publishing it, the
 * upload-failure notification and its retry, the chooser's response to media store changes, and an
 * image post with a category, a tag and SMS verification. A fake media store provider replaces the
 * system one and serves rows from a static list that each test fills. Published posts are checked
 * by reading the user's feed list back from the test server as JSON and matching on title.
 */
package com.video.yoha.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.milavia.video.mvp.main.MainActivity;
import com.syvano.FeedCategory;
import com.syvano.PublishVideoDialog;
import com.syvano.VideoChooseDialog;
import com.syvano.adapter.CategoryAdapter;
import com.syvano.adapter.GalleryPickerAdapter;
import com.syvano.domain.GalleryItem;
import com.syvano.phoneverify.VerifyCodeDialog;
import com.syvano.post.ChooseCategoryDialog;
import com.syvano.storage.UserProfileManager;
import com.video.yoha.AppTestBase;
import com.video.yoha.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

public class PostingTest extends AppTestBase {

    /** The media store as the picker reads it: one video row per file, no thumbnails; a changed store notifies its readers. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Shared by all tests through a static field, so each test clears it before adding rows.
         */
        static final List<Object[]> videos = new ArrayList<>();
        /** The last thread off the main one that read a video list. */
        static volatile Thread reader;

        static void add(long id, File file) {
            // Row columns follow query's cursor: id, path, date_added as id × 100, media_type 3
            // (MediaStore's video type), mime type and file name. For example, add(2, f) gives
            // date_added 200, so a higher id is a newer row.
            videos.add(new Object[] {id, file.getAbsolutePath(), id * 100, 3, "video/mp4", file.getName()});
        }

        /**
         * Notifies observers of the external files URI. Cursors returned by query registered for
         * that URI, so an open chooser sees the change and reloads.
         */
        static void changed() {
            RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Thumbnail queries get an empty cursor, so no video has a thumbnail.
            if (uri.getPath().contains("thumbnails")) {
                return new MatrixCursor(new String[] {"video_id", "_data"});
            }
            MatrixCursor list = new MatrixCursor(new String[] {"_id", "_data", "date_added", "media_type", "mime_type", "title"}) {
                // Any check of this cursor from a thread other than the main one records that
                // thread, which lets a test find the background loader and wait for it to end.
                @Override public boolean isClosed() {
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        reader = Thread.currentThread();
                    }
                    return super.isClosed();
                }
            };
            videos.forEach(list::addRow);
            list.setNotificationUri(getContext().getContentResolver(), uri);
            return list;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Writes a zero-filled file of the given size into the app cache. No duration is registered
     * for it, so a metadata lookup finds none.
     */
    private static File file(String name, int size) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    private static File video(String name, int size, long durationMs) throws Exception {
        File f = file(name, size);
        ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return f;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // await runs here with an always-true condition, the same step used elsewhere to run what
        // the click posted; its result is ignored.
        await(() -> true);
    }

    private static JSONArray myFeeds() throws Exception {
        String id = UserProfileManager.getInstance().getCurrentProfile().id;
        try (InputStream in = new URL(server.baseUrl() + "v1/users/" + id + "/feeds/").openStream()) {
            // The "\A" delimiter makes the Scanner return the whole response body as a single
            // token, which is parsed as an object holding a "feeds" array.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("feeds");
        }
    }

    private static JSONObject myFeed(String title) throws Exception {
        JSONArray feeds = myFeeds();
        // Returns the first feed whose title matches, or null when there is none.
        for (int i = 0; i < feeds.length(); i++) {
            if (title.equals(feeds.getJSONObject(i).optString("title"))) {
                return feeds.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean listed(String title) {
        try {
            return myFeed(title) != null;
        } catch (Exception e) {
            return false;
        }
    }

    private static View holderView(RecyclerView list, int position) {
        // Measures and lays out the list at 1080×1920 first, since view holders only exist after
        // layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The video chooser on the main screen, over the media store's current videos. */
    private static Dialog openChooser() {
        // Registers the fake under the authority "media", MediaStore's authority, so the chooser's
        // queries reach it.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        VideoChooseDialog.show(Robolectric.buildActivity(MainActivity.class).setup().get());
        return ShadowDialog.getLatestDialog();
    }

    private static List<String> listedPaths(RecyclerView gallery) {
        List<String> paths = new ArrayList<>();
        for (Object item : ((GalleryPickerAdapter) gallery.getAdapter()).getItems()) {
            paths.add(((GalleryItem) item).path);
        }
        return paths;
    }

    private static void publish(Dialog publishDialog, String title) {
        ((EditText) publishDialog.findViewById(R.id.title_edit)).setText(title);
        click(publishDialog, R.id.publish_btn);
    }

    @Test
    public void pickedVideoIsTitledPublishedAndListed() throws Exception {
        assertTrue(await(() -> UserProfileManager.getInstance().isLoggedIn()));
        FakeMediaStore.videos.clear();
        // The higher id and date_added put newer.mp4 at position 0, as the clicks below assume.
        FakeMediaStore.add(2, video("newer.mp4", 2048, 5000));
        FakeMediaStore.add(1, video("older.mp4", 1024, 90000));
        Dialog chooser = openChooser();
        RecyclerView gallery = (RecyclerView) chooser.findViewById(R.id.gallery_view);
        assertTrue(await(() -> gallery.getAdapter().getItemCount() == 2));
        View next = chooser.findViewById(R.id.publish_next_btn);

        holderView(gallery, 1).performClick(); // the 90 s video is refused
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.one_minute_tips), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // After the refusal no video is selected, so the next button stays hidden.
        assertTrue(next.getVisibility() != View.VISIBLE);

        holderView(gallery, 0).performClick();
        assertTrue(next.isEnabled());
        click(chooser, R.id.publish_next_btn);
        Dialog publishDialog = ShadowDialog.getLatestDialog();
        assertTrue(publishDialog instanceof PublishVideoDialog);

        publish(publishDialog, "My first clip");
        assertTrue(await(() -> listed("My first clip")));
        assertEquals("video", myFeed("My first clip").getString("type"));
        // Publishing also closes the chooser that led to it.
        assertTrue(!chooser.isShowing());
    }

    @Test
    public void unreadableVideoIsSkippedAndAStoreChangeAddsOnlyTheNewVideo() throws Exception {
        FakeMediaStore.videos.clear();
        // This file has no registered duration, so it is expected to be left out of the gallery.
        FakeMediaStore.add(3, file("no-duration.mp4", 512));
        File kept = video("kept.mp4", 1024, 4000);
        FakeMediaStore.add(2, kept);
        RecyclerView gallery = (RecyclerView) openChooser().findViewById(R.id.gallery_view);
        assertTrue(await(() -> gallery.getAdapter().getItemCount() == 1));

        File added = video("added.mp4", 1024, 6000);
        FakeMediaStore.add(1, added);
        FakeMediaStore.changed();
        assertTrue(await(() -> listedPaths(gallery).contains(added.getAbsolutePath())));
        // The exact list shows that kept is not duplicated and that the unreadable file is still
        // left out after the reload, with the new video placed after kept.
        assertEquals(Arrays.asList(kept.getAbsolutePath(), added.getAbsolutePath()), listedPaths(gallery));
    }

    @Test
    public void emptyStoreShowsNoVideosAfterEachLoad() throws Exception {
        FakeMediaStore.videos.clear();
        RecyclerView gallery = (RecyclerView) openChooser().findViewById(R.id.gallery_view);
        ViewGroup frame = (ViewGroup) gallery.getParent();
        String noVideos = RuntimeEnvironment.getApplication().getString(R.string.no_videos);
        // Child 1 of the gallery's parent is the empty-state text, which must show the no_videos
        // string.
        assertTrue(await(() -> frame.getChildAt(1) instanceof TextView && noVideos.equals(((TextView) frame.getChildAt(1)).getText().toString())));

        // The reader is cleared so that only the reload triggered below can set it.
        FakeMediaStore.reader = null;
        FakeMediaStore.changed();
        // Waits until the background reader has finished, not just started, before the posted
        // result is run.
        assertTrue(await(() -> FakeMediaStore.reader != null && !FakeMediaStore.reader.isAlive()));
        await(() -> true); // runs what the finished load posted
        // After a second empty load, the message is still visible.
        assertEquals(View.VISIBLE, frame.getChildAt(1).getVisibility());
    }

    @Test
    public void failedUploadNotifiesAndItsRetryPublishes() throws Exception {
        assertTrue(await(() -> UserProfileManager.getInstance().isLoggedIn()));
        Application app = RuntimeEnvironment.getApplication();
        GalleryItem item = GalleryItem.createVideo(video("retry.mp4", 4096, 3000).getAbsolutePath());
        // Failing is switched on before publishing, so the upload fails.
        server.setFailing(true);
        PublishVideoDialog.show(Robolectric.buildActivity(Activity.class).setup().get(), item);
        publish(ShadowDialog.getLatestDialog(), "Second try");

        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        String failedText = app.getString(R.string.upload_failed);
        // Exactly one notification, titled with the upload_failed string.
        assertTrue(await(() -> shadowOf(nm).size() == 1
                && failedText.equals(shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE))));
        Notification failed = shadowOf(nm).getAllNotifications().get(0);

        server.setFailing(false);
        // Sending the failed notification's content intent retries the upload. With the server
        // back, the post is listed, and the single notification now carries the success title.
        failed.contentIntent.send();
        assertTrue(await(() -> listed("Second try")));
        String successText = app.getString(R.string.upload_success);
        assertTrue(await(() -> shadowOf(nm).size() == 1
                && successText.equals(shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE))));
    }

    @Test
    public void imagePostWithCategoryAndTagReachesServer() throws Exception {
        assertTrue(await(() -> UserProfileManager.getInstance().isLoggedIn()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File image = new File(activity.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 40×30 JPEG, so decoding the image succeeds.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ChooseCategoryDialog chooser = new ChooseCategoryDialog(activity, null, GalleryItem.createImage(image.getAbsolutePath()), false);
        chooser.show();
        RecyclerView categories = (RecyclerView) chooser.findViewById(R.id.category_recyclerview);
        // When no categories show yet, the empty-state view is clicked to load them; the wait
        // below covers both cases.
        if (categories.getAdapter().getItemCount() == 0) {
            click(chooser, R.id.empty_cate_tv);
        }
        assertTrue(await(() -> categories.getAdapter().getItemCount() > 0));
        FeedCategory category = ((CategoryAdapter) categories.getAdapter()).getCategory(0);
        ((EditText) chooser.findViewById(R.id.category_textview)).setText("Sunset at the lake");
        holderView(categories, 0).performClick();

        // Tapping a category opens the tag dialog, taken as the latest dialog.
        Dialog tagDialog = ShadowDialog.getLatestDialog();
        ViewGroup tags = (ViewGroup) tagDialog.findViewById(R.id.tag_flowlayout);
        String tagName = ((TextView) tags.getChildAt(0)).getText().toString();
        tags.getChildAt(0).performClick();
        tags.getChildAt(0).performClick(); // deselected: the post button sends nothing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(tagDialog, R.id.post_btn);
        // Posting with no tag selected opens no new dialog, so the tag dialog is still the latest.
        assertEquals(tagDialog, ShadowDialog.getLatestDialog());
        tags.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the double-tap guard
        click(tagDialog, R.id.post_btn);

        // not logged in by SMS yet: the phone dialogs come first, then the post goes on
        Dialog phoneDialog = ShadowDialog.getLatestDialog();
        ((EditText) phoneDialog.findViewById(R.id.phone_edit)).setText("98765432");
        click(phoneDialog, R.id.yes_btn);
        // The server keys sent codes by the typed number with "32" in front.
        String phone = "3298765432";
        assertTrue(await(() -> server.lastSmsCode(phone) != null));
        assertTrue(await(() -> !phoneDialog.isShowing()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the code dialog opens 50 ms later
        // The code dialog is searched for among all shown dialogs rather than taken as the latest
        // one.
        Dialog codeDialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof VerifyCodeDialog).findFirst().get();
        ((EditText) codeDialog.findViewById(R.id.code_edit)).setText(server.lastSmsCode(phone));
        click(codeDialog, R.id.yes_btn);

        assertTrue(await(() -> listed("Sunset at the lake")));
        JSONObject feed = myFeed("Sunset at the lake");
        assertEquals("image", feed.getString("type"));
        // The post carries the first category's id and the title of the tag that was selected.
        assertEquals(category.id, feed.getJSONObject("category").getString("id"));
        assertEquals(tagName, feed.getJSONObject("category").getJSONArray("tags").getJSONObject(0).getString("title"));
        // Once the post is made, both the category chooser and the tag dialog are closed.
        assertTrue(await(() -> !chooser.isShowing() && !tagDialog.isShowing()));
    }
}
