/*
 * Handles the retry broadcast that PostNotifier.showPostFailed attaches to its failure
 * notification: it removes that notification and starts the upload again with the title and media
 * item taken from the intent extras.
 */
package com.syvano.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvano.domain.GalleryItem;
import com.syvano.post.PostPresenter;

public class PostActionReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    if ("com.milavia.video.post.failed".equalsIgnoreCase(intent.getAction())) {
      String title = intent.getStringExtra("title");
      GalleryItem item = intent.getParcelableExtra("media");
      PostNotifier.getInstance().cancelNotification(title, item);
      new PostPresenter().startUpload(item, title);
    }
  }
}
