/*
 * Dialog that lists the device's videos in a three-column grid so the user can pick one to
 * publish. The constructor starts loader 1, whose query reads the media store's video files,
 * newest first. Each delivered cursor is handed to a VideoQueryThread. That thread checks each
 * file exists, reads its duration and looks up a thumbnail, then posts each item and finally an
 * empty-state check through handler. Selecting an item fades the next button in, deselecting fades
 * it out, and the button opens PublishVideoDialog. The dialog joins EventBus in onCreate and
 * leaves it in dismiss, which also destroys the loader and drops pending posts.
 */
package com.syvano;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toast;

import com.syvano.app.AppContext;
import com.milavia.video.utils.IoUtils;
import com.syvano.activity.BaseActivity;
import com.syvano.adapter.GalleryPickerAdapter;
import com.syvano.domain.GalleryItem;
import com.syvano.events.EventTracker;
import com.syvano.data.EmptyMarker;
import com.video.yoha.R;
import com.milavia.video.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;

public class VideoChooseDialog extends Dialog implements LoaderManager.LoaderCallbacks {

    private RecyclerView recyclerView;
    private GalleryPickerAdapter adapter;
    private View nextButton;
    private GalleryItem selectedItem;
    private LoaderManager loaderManager;
    private ViewStub emptyViewStub;
    /**
     * Bound to the looper of the thread that builds the dialog, which for show(activity) is the
     * main thread; all worker-thread updates reach the views through it.
     */
    private final Handler handler = new Handler();

    public VideoChooseDialog(Context context, LoaderManager loaderManager) {
        super(context, R.style.DialogNoSoftInput);
        this.loaderManager = loaderManager;
        if (this.loaderManager != null) {
            // The id 1 must match the one destroyed in dismiss.
            this.loaderManager.initLoader(1, null, this);
        }
    }

    private void initViews() {
        recyclerView = findViewById(R.id.gallery_view);
        // Three columns; the span lookup below lets view type 0 take a full row.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GalleryPickerAdapter();
        adapter.setSelectionListener(new GalleryPickerAdapter.SelectionListener() {

            @Override
            public void onVideoTooLong() {
                showToast(getContext().getResources().getString(R.string.one_minute_tips));
            }

            @Override
            public void onSelected(GalleryItem item, int position) {
                selectedItem = item;
                // Fades in only when the button is hidden or partly faded, as in a fade-out;
                // picking another item while it is fully shown just updates selectedItem.
                if (nextButton.getVisibility() != View.VISIBLE || nextButton.getAlpha() < 1.0f) {
                    nextButton.clearAnimation();
                    nextButton.setEnabled(true);
                    // Starts from alpha 0 so the 360 ms animation runs from invisible to opaque.
                    nextButton.setAlpha(0.0f);
                    nextButton.setVisibility(View.VISIBLE);
                    nextButton.animate().alpha(1f).setDuration(360).setListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            nextButton.setAlpha(1.0f);
                            nextButton.setVisibility(View.VISIBLE);
                        }
                    }).start();
                }
                EventTracker.track("select_video");
            }

            @Override
            public void onDeselected() {
                // Disabled at once, so taps during the 360 ms fade-out are ignored even though
                // selectedItem still holds the old item.
                nextButton.setEnabled(false);
                if (nextButton.getVisibility() == View.VISIBLE) {
                    nextButton.clearAnimation();
                    nextButton.animate().alpha(0f)
                            .setListener(new AnimatorListenerAdapter() {

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    nextButton.setVisibility(View.GONE);
                                    nextButton.setAlpha(1.0f);
                                }
                            }).setDuration(360).start();
                }
                EventTracker.track("unselect_video");
            }

            @Override
            public void onFileTooLarge() {
                showToast(getContext().getResources().getString(R.string.video_size_tips));
            }
        });
        recyclerView.setAdapter(adapter);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Type 0 spans all three columns; every other type takes one cell.
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 3;
                    default:
                        return 1;
                }
            }
        });

        // close this dialog
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VideoChooseDialog.this.dismiss();
            }
        });

        // show the next dialog for the selected video
        nextButton = findViewById(R.id.publish_next_btn);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Null until an item has been selected.
                if (selectedItem != null) {
                    PublishVideoDialog.show(getContext(), selectedItem);
                    EventTracker.track("select_video_next");
                }
            }
        });
        emptyViewStub = findViewById(R.id.vs_empty);
    }

    public static void show(BaseActivity activity) {
        // Uses the activity's support loader manager, so the media query follows the activity's
        // lifecycle.
        new VideoChooseDialog(activity, activity.getSupportLoaderManager()).show();
    }

    private void addItemToList(final GalleryItem item) {
        // Items come from the worker thread and must reach the adapter on the main thread. A
        // cursor delivered again after a media store change lists the same videos, which are
        // added once.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (!adapter.getItems().contains(item)) {
                    adapter.addItem(item);
                }
            }
        });
    }

    private void showToast(String text) {
        final Toast toast = ToastUtils.show(getContext(), text, Toast.LENGTH_LONG);
        // The toast is cut off after 5000 ms; if dismiss clears the handler first, the cancel
        // never runs.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                toast.cancel();
            }
        }, 5000);
    }

    private void showEmptyIfNeeded() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Posts run in order, and this one is queued after the item posts from the same
                // pass, so the count already includes every item found.
                if (adapter.getItemCount() == 0) {
                    // Inflates the stub on the first call and only shows its view after that, as a
                    // second load can end empty too.
                    emptyViewStub.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void onCursorLoaded(final Loader<Cursor> loader, final Cursor cursor) {
        // A new thread per delivered cursor keeps file checks and metadata reads off the main
        // thread.
        new VideoQueryThread(this, cursor).start();
    }

    final String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

    /**
     * The worker reads these by index: 0 for the id, 1 for the file path, 3 for the media type.
     */
    final String[] PROJECTION = new String[] {
            MediaStore.Files.FileColumns._ID, // 0
            MediaStore.Files.FileColumns.DATA, // 1
            MediaStore.Files.FileColumns.DATE_ADDED, // 2
            MediaStore.Files.FileColumns.MEDIA_TYPE, // 3
            MediaStore.Files.FileColumns.MIME_TYPE, // 4
            MediaStore.Files.FileColumns.TITLE, // 5
    };

    /**
     * Static with a weak reference, so the worker does not keep a collected dialog alive and stops
     * once the reference is cleared.
     */
    private static class VideoQueryThread extends Thread {

        final WeakReference<VideoChooseDialog> dialogRef;
        /**
         * attachThumbnail reads these by index: 0 the video id, 1 the thumbnail path.
         */
        private static final String[] THUMB_PROJECTION = new String[] {
                "video_id", "_data",
        };

        private Cursor cursor;

        public VideoQueryThread(VideoChooseDialog dialog, Cursor cursor) {
            super("QueryThread");
            this.cursor = cursor;
            this.dialogRef = new WeakReference<VideoChooseDialog>(dialog);
        }

        private void attachThumbnail(GalleryItem item, String[] projection) {
            Cursor cursor = null;
            try {
                cursor = AppContext.getContext().getContentResolver()
                        .query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection,
                                "video_id" + "=" + item.id, null, null);
                // No matching row leaves thumbnailUri unchanged; a failed query is caught below.
                if (cursor.moveToFirst()) {
                    long videoId = cursor.getLong(0);
                    String thumbPath = cursor.getString(1);
                    if (item.id == videoId && !TextUtils.isEmpty(thumbPath)) {
                        item.thumbnailUri = "file://" + thumbPath;
                        Log.e("", "### video path : " + item.path + ", thumb nail : " + item.thumbnailUri);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(cursor);
            }
        }

        /**
         * True until the dialog's weak reference has been cleared; a dismissed dialog still
         * referenced counts as alive.
         */
        private boolean isDialogAlive() {
            return dialogRef != null && dialogRef.get() != null;
        }

        @Override
        public void run() {
            // Nothing to do for a missing or closed cursor or a collected dialog, so no empty
            // check is posted either.
            if (cursor == null || cursor.isClosed() || !isDialogAlive()) {
                return;
            }
            // One retriever serves every file and is released in finally.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                // isClosed is checked on each step, so a cursor closed while the loop runs ends
                // it.
                while (!cursor.isClosed() && cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    String data = cursor.getString(1);
                    // Rows whose file no longer exists are skipped.
                    if (new File(data).exists()) {
                        GalleryItem item = GalleryItem.create(id, cursor.getInt(3), data);
                        item.flag = 1;
                        long start = System.currentTimeMillis();
                        try {
                            mmr.setDataSource(data);
                            // The duration is in milliseconds. A file that can't be read or has no
                            // duration is skipped, and the rest are still listed.
                            item.duration = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            Log.e("", "### video : " + item.path + ", duration : " + item.duration + ", takes " + (System.currentTimeMillis() - start));
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        // Once the dialog is gone the loop ends; finally still releases the
                        // retriever and skips the empty check.
                        if (isDialogAlive()) {
                            attachThumbnail(item, THUMB_PROJECTION);
                            dialogRef.get().addItemToList(item);
                        } else {
                            return;
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                try {
                    mmr.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
                // Runs after an error too, so a pass that fails early can still show the empty
                // view.
                if (isDialogAlive()) {
                    dialogRef.get().showEmptyIfNeeded();
                }
            }
        }
    }

    @Override
    public void dismiss() {
        // The loader is destroyed so no new cursor starts a worker; the handler is cleared so
        // queued adds, empty checks and toast cancels do not run.
        super.dismiss();
        if (loaderManager != null) {
            loaderManager.destroyLoader(1);
        }
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_photo_layout);
        getWindow().setWindowAnimations(R.style.DialogAnimations);
        initViews();
        // Registered after initViews, so event handlers find the adapter and views ready.
        EventBus.getDefault().register(this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the files table of the external volume, filtered to videos by selection.
        Uri queryUri = MediaStore.Files.getContentUri("external");
        return new CursorLoader(getContext(),
                queryUri,
                PROJECTION,
                selection, null,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks interface is used raw, so the data arrives as Object and is cast back to
        // Cursor.
        onCursorLoaded(loader, (Cursor) data);
    }

    public void onEventMainThread(EmptyMarker marker) {
        // Any EmptyMarker posted on EventBus closes the dialog.
        dismiss();
    }

    public void onEventMainThread(String path) {
        // Suffix match is case-sensitive: "a.jpg" is accepted, "a.JPG" and "a.png" are not.
        if (!TextUtils.isEmpty(path) && path.endsWith("jpg")) {
            GalleryItem item = GalleryItem.createImage(path);
            // With more than one item the image goes in at index 1, behind item 0; otherwise it is
            // appended. The list is changed directly, so the adapter is told afterwards.
            if(adapter.getItemCount() > 1) {
                adapter.getItems().add(1, item);
                adapter.notifyDataSetChanged();
            }else {
                adapter.addItem(item);
            }
        }
    }


    @Override
    public void onLoaderReset(Loader loader) {
    }
}
