/*
 * Starts the app the way its launcher does, waits for the home feed request and a short settling
 * time, then walks the visible views to print their texts and draws the window into a PNG. It then
 * pauses and stops the activity and waits for the logs and push-binding requests before printing
 * every request line the server recorded. The server is the shared one from AppTestBase, already
 * running because the test application starts it in onCreate.
 */
package com.video.yoha;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the app as its launcher does, against the stand-in
 * server, prints the texts on the screen and saves a picture of it to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Prints which Application class was actually created and which server URL it talks to.
        System.out.println("app started: " + RuntimeEnvironment.getApplication().getClass().getName()
                + " against " + server.baseUrl());
        // The launch intent comes from the package manager, so the activity started is whichever
        // one the manifest marks as the launcher; with no such entry the intent is null and
        // getComponent throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher class is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the window is attached
        // before anything is drawn.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        Activity activity = controller.get();
        // The result is ignored: if no "/trending/" request arrives within await's ten seconds,
        // the run still goes on to capture the screen.
        await(() -> server.requests().stream().anyMatch(r -> r.contains("/trending/")));
        // This await only lets time pass: it keeps idling the main looper for two seconds so
        // answers that arrive on network threads can reach the views.
        long until = System.currentTimeMillis() + 2000;
        await(() -> System.currentTimeMillis() > until);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // createBitmap throws on a zero width or height, so the decor view must have been laid out
        // by this point.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // With the class in native graphics mode, draw renders real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        // Creates the target directory relative to the working directory when it is missing; the
        // boolean result is not checked.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + png.getAbsolutePath());
        // leaving the screen sends the pending events; the push token is bound after start-up
        controller.pause().stop();
        // Both requests must be seen before the timeout, but again a failure here only shortens
        // the printed list.
        await(() -> server.requests().stream().anyMatch(r -> r.contains("/logs/"))
                && server.requests().stream().anyMatch(r -> r.contains("/binding/gcm/")));
        // Prints every request line in the order the server recorded it.
        for (String request : server.requests()) {
            System.out.println("server: " + request);
        }
    }

    /**
     * Depth-first walk in child order; an INVISIBLE or GONE view is skipped along with its whole
     * subtree, so texts inside a hidden container are never printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("screen: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
