/*
 * Checks the share dialog against Robolectric's package manager. Five apps are registered as
 * handlers for a plain-text ACTION_SEND, and the dialog is shown for such a share. The test then
 * waits for the dialog's grid to fill, lays the grid out and checks the order of the labels.
 * Finally it taps the third entry and checks that the dialog closes and that the started intent
 * goes to that app with the text kept.
 */
package com.video.yoha.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.syvano.dialog.ShareDialog;
import com.video.yoha.AppTestBase;
import com.video.yoha.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The share sheet: installed apps that take a text share, four known ones first, and the share sent to the tapped one. */
public class ShareSheetTest extends AppTestBase {

    /**
     * Registers one activity under the given label and gives it an ACTION_SEND, DEFAULT,
     * text/plain filter, so a query for a plain-text share finds it.
     */
    private static void install(String pkg, String activity, String label) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName name = new ComponentName(pkg, activity);
        pm.addActivityIfNotPresent(name).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        pm.addIntentFilterForActivity(name, filter);
    }

    @Test
    public void shareSheetListsShareAppsAndSendsTheIntentToTheTappedOne() throws Exception {
        install("com.example.notes", "com.example.notes.ShareActivity", "Notes");
        install("com.bsb.hike", "com.bsb.hike.ui.ComposeChatActivity", "Hike");
        install("com.twitter.android", "com.twitter.android.composer.ComposerActivity", "Twitter");
        install("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias", "Facebook");
        install("com.whatsapp", "com.whatsapp.ContactPicker", "WhatsApp");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Watch this on Yoha");
        ShareDialog dialog = new ShareDialog(host, share);
        dialog.show();

        GridView grid = dialog.findViewById(R.id.grid_system_app);
        // The grid fills after show returns, so the test polls. The await result is asserted, so a
        // grid that never reaches five entries fails the test.
        assertTrue(await(() -> grid.getCount() == 5));
        // Child views exist only after a layout pass, so the window is measured 1080 wide and laid
        // out before getChildAt is used.
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        // WhatsApp, Facebook, Twitter and Hike must come first in this fixed order, which is the
        // reverse of the order they were installed in, and the other app, Notes, must come after
        // them.
        String[] labels = {"WhatsApp", "Facebook", "Twitter", "Hike", "Notes"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((TextView) grid.getChildAt(i).findViewById(R.id.tv_app_name)).getText().toString());
        }
        // Position 2 is Twitter in the expected order, so the started intent must name the Twitter
        // package.
        grid.performItemClick(grid.getChildAt(2), 2, grid.getItemIdAtPosition(2));

        assertFalse(dialog.isShowing());
        // The share is started through the host activity, whose shadow records the intent.
        Intent sent = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.twitter.android", sent.getPackage());
        assertEquals("Watch this on Yoha", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
