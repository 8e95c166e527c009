package com.syvano.push.services;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * GOOGLE FCM Token 重新生成时被回调
 */
public class FCInstanceIDService extends FirebaseInstanceIdService {

  /**
   * Token refreshes are ignored; new tokens come only from PushRegistrar's fetch.
   */
  @Override
  public void onTokenRefresh() { }
}
