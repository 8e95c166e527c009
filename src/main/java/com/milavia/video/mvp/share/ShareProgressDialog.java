/*
 * Bottom-anchored dialog that shows share progress as a bar and a percentage. The static show
 * methods build and display it, updateProgress moves the bar, and finishProgress sets 100 percent
 * and dismisses it. The cancel button reports a "cancel_share" event for the feed with its source,
 * then cancels the dialog.
 */
package com.milavia.video.mvp.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.video.yoha.R;
import com.syvano.Feed;
import com.syvano.events.EventTracker;

public class ShareProgressDialog extends Dialog {

  private ProgressBar progressBar;
  private TextView progressText;
  private String source;
  private Feed feed;
  private String lastPage;

  public ShareProgressDialog(Context context, Feed feed, String source) {
    super(context, R.style.no_anim_dialog_style);
    this.feed = feed;
    this.source = source;
  }

  public ShareProgressDialog(Context context, Feed feed, String source, String lastPage) {
    super(context, R.style.no_anim_dialog_style);
    this.feed = feed;
    this.source = source;
    this.lastPage = lastPage;
  }

  public static ShareProgressDialog show(Context context, Feed feed, String source) {
    ShareProgressDialog dialog = new ShareProgressDialog(context, feed, source);
    dialog.show();
    return dialog;
  }

  public static ShareProgressDialog show(Context context, Feed feed, String source, String lastPage) {
    ShareProgressDialog dialog = new ShareProgressDialog(context, feed, source, lastPage);
    dialog.show();
    return dialog;
  }

  /**
   * Reports the feed id, category tag, refresh id and source. last_page is added only when it is
   * non-empty, so dialogs built without it leave that field out.
   */
  private void reportCancel() {
    Bundle bundle = new Bundle();
    bundle.putString("vid", feed.id);
    bundle.putString("tag_id", feed.getCategoryTag());
    bundle.putString("refresh_id", feed.refreshId);
    bundle.putString("source", source);
    if (!TextUtils.isEmpty(lastPage)) {
      bundle.putString("last_page", lastPage);
    }
    EventTracker.trackWithSource("cancel_share", source, bundle);
  }

  public void finishProgress() {
    // The bar reaches 100 percent before the dialog is dismissed.
    updateProgress(100);
    dismiss();
  }

  public void updateProgress(int progress) {
    // Calls made before onCreate has found the views do nothing, because progressBar is still
    // null. For example, 42 sets the bar to 42 and the text to "42%".
    if (progressBar != null) {
      progressBar.setProgress(progress);
      progressText.setText(progress + "%");
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.share_progress_dialog_layout);
    TextView cancelBtn = findViewById(R.id.tv_cancel);
    progressText = findViewById(R.id.tv_progress);
    progressBar = findViewById(R.id.loading_progressbar);
    Window window = getWindow();
    if (window != null) {
      // Gravity is set only when the dialog has a window.
      window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }
    cancelBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        reportCancel();
        // cancel() runs any installed cancel listener and dismisses the dialog after the event is
        // reported.
        cancel();
      }
    });
  }

  /**
   * Only installs the listener; the cancel event is reported by the cancel button.
   */
  @Override
  public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
    super.setOnCancelListener(listener);
  }
}
