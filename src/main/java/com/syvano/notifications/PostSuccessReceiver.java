/*
 * Turns the broadcast sent when the upload-success notification is tapped into a PostSuccessEvent
 * on the default EventBus; other actions are ignored.
 */
package com.syvano.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvano.data.PostSuccessEvent;

import de.greenrobot.event.EventBus;

/**
 * Broadcast Receiver for post success notification
 */
public class PostSuccessReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    if ("com.milavia.video.post.success".equalsIgnoreCase(intent.getAction())) {
      EventBus.getDefault().post(new PostSuccessEvent());
    }
  }
}
