package com.syvano.push.services;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.syvano.push.PushRegistrar;

/**
 * GOOGLE FCM Token 重新生成时被回调
 */
public class FCInstanceIDService extends FirebaseInstanceIdService {

  /**
   * The new token is fetched and bound through PushRegistrar, as at start-up.
   */
  @Override
  public void onTokenRefresh() {
    PushRegistrar.uploadGcmToken( "token_refresh" );
  }
}
