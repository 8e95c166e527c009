/*
 * Hands a non-empty FCM token to PushTokenManager on the GCM channel. If that call throws, it
 * sleeps three seconds on the calling thread and tries again, for at most three tries in all.
 */
package com.syvano.push.services;

import android.text.TextUtils;

import com.syvano.push.PushChannel;
import com.syvano.push.PushRuntime;
import com.syvano.push.PushTokenManager;
import com.syvano.util.LogUtils;

public class PushTokenUploader {

  /**
   * Static and reset on each new token, so a fresh token gets its own three tries.
   */
  private static int uploadRetries = 0;

  private static String lastError = "";

  public static void uploadToken(final String token) {
    if( !TextUtils.isEmpty( token ) ) {
      uploadRetries = 0;
      uploadWithRetry(token);
    }
  }

  /**
   * Counts 0, 1 and 2 each make one try; at 3 it gives up, so three tries at most.
   */
  private static void uploadWithRetry(final String token) {
    // 重试3次后放弃
    if( uploadRetries >= 3 ) {
      onRetryExhausted( );
      return;
    }else {
      try {
        // Only exceptions thrown synchronously land here; a bind that fails inside its callback is
        // retried by PushTokenManager.
        bindGcmToken( token );
        uploadRetries = 0;
      }catch (Exception e) {
        lastError = e.getMessage( );
        if( PushRuntime.debugMode )
          e.printStackTrace( );
        try {   // 每次重试间隔3秒
          // Blocks the calling thread for three seconds; in this code that is TokenFetchThread,
          // not the UI thread.
          Thread.sleep( 3000 );
        } catch (Exception ex) {
          LogUtils.d("" , ex.getLocalizedMessage( ));
        }

        uploadRetries ++;
        uploadWithRetry( token );
      }
    }
  }

  private static void onRetryExhausted() {}

  private static void bindGcmToken(String token) {
    PushTokenManager.create( ).uploadToken( PushChannel.GCM , token );
  }
}
