/*
 * Each field is read from the data payload by key; a key that is missing leaves that field null.
 */
package com.syvano.push.services;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.milavia.video.mvp.follow.FollowActivity;
import com.syvano.notifications.PostNotifier;
import com.syvano.push.PushItem;

import java.util.Map;

/**
 * Incoming FCM data messages become a PushItem and a notification that opens FollowActivity with it.
 */
public class FCMessagingService extends FirebaseMessagingService {

  // 接收到FCM服务发送的消息
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    Map<String, String> data = remoteMessage.getData();
    PushItem item = new PushItem();
    item.pushId = data.get("push_id");
    item.itemId = data.get("item_id");
    item.pushType = data.get("push_type");
    item.feedId = data.get("feed_id");
    item.feedType = data.get("feed_type");
    item.lang = data.get("lang");
    // parseBoolean gives false for a missing or non-"true" value.
    item.discard = Boolean.parseBoolean(data.get("discard"));
    // NEW_TASK is set because a service, not an activity, starts this intent.
    Intent intent = new Intent(this, FollowActivity.class).putExtra("key_push_item", item)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Title and body also come from the data map, not from a notification payload.
    PostNotifier.getInstance().showPush(data.get("title"), data.get("body"), intent);
  }

}
