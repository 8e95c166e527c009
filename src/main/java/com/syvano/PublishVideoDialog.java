/*
 * Dialog that lets the user title a picked gallery item and hand it to PostPresenter for upload.
 * onCreate inflates the layout and sets the window up so the keyboard shows and the layout resizes
 * around it. It then wires the close and publish buttons and loads a preview. Publishing reads the
 * trimmed title, starts the upload, records a tracking event, dismisses, and then posts an
 * EmptyMarker on the default EventBus.
 */
package com.syvano;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvano.adapter.GalleryAdapter;
import com.syvano.domain.GalleryItem;
import com.syvano.events.EventTracker;
import com.syvano.data.EmptyMarker;
import com.syvano.post.PostPresenter;
import com.video.yoha.R;

public class PublishVideoDialog extends Dialog {
    private View publishButton;
    private ImageView previewView;
    private EditText titleEdit;
    private GalleryItem item;

    private String titleText = "";

    private PostPresenter postPresenter = new PostPresenter();

    public PublishVideoDialog(Context context, GalleryItem item) {
        super(context, R.style.DialogSoftInput);
        this.item = item;
    }

    /**
     * Builds and shows the dialog in one call. The returned Dialog lets the caller dismiss it
     * later.
     */
    public static Dialog show(Context context, GalleryItem item) {
        Dialog dialog = new PublishVideoDialog(context, item);
        dialog.show();
        return dialog;
    }


    private void bindViews() {
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        publishButton = findViewById(R.id.publish_btn);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bindViews runs before titleEdit is looked up in onCreate. This works because the
                // field is read only at click time, after onCreate has finished.
                titleText = titleEdit.getText().toString().trim();
                postPresenter.startUpload(item, titleText);
                EventTracker.track("submit_post_video");
                dismiss();
                de.greenrobot.event.EventBus.getDefault().post(new EmptyMarker());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_edit_layout);
        getWindow().setWindowAnimations(R.style.DialogAnimations);
        // Clearing both flags lets the window take focus and talk to the input method. The
        // visible-keyboard soft input mode set next depends on that.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        bindViews();

        previewView = findViewById(R.id.video_preview);
        titleEdit = findViewById(R.id.title_edit);
        // titleText is set only by a publish click, so the field is prefilled only when onCreate
        // runs after such a click.
        if (!TextUtils.isEmpty(titleText)) {
            titleEdit.setText(titleText);
        }

        String uri = TextUtils.isEmpty(item.thumbnailUri) ? ("file://" + item.path) : (item.thumbnailUri);
        ImageLoader.getInstance().displayImage(uri, previewView, GalleryAdapter.displayOptions);
    }
}
