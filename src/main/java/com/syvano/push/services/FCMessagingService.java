package com.syvano.push.services;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Incoming FCM data messages are received and dropped here.
 */
public class FCMessagingService extends FirebaseMessagingService {

  // 接收到FCM服务发送的消息
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
  }

}
