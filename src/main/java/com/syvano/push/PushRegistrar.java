/*
 * Starts FCM registration: a background thread fetches the Firebase token. An empty token
 * schedules another attempt five seconds later from the main looper, at most four times in a row.
 * A non-empty token resets the counter and goes to PushTokenUploader.
 */
package com.syvano.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.syvano.push.services.PushTokenUploader;
import com.syvano.util.LogUtils;

public final class PushRegistrar {

    /**
     * Static counter shared by every fetch thread; only a non-empty token resets it.
     */
    private static int retryCount = 0;

    private static void registerGcm(Context context) {
        try {
            // isPushSupported always returns true, so the branch that calls startPushService is
            // never taken.
            if( isPushSupported( context ) ) {
                uploadGcmToken( "start_up" );
            }else {
              PushActions.startPushService( context );
            }
        } catch (Throwable ex) {
            LogUtils.d("REG-PUSH" , "### registerGcm exception : " + ex.getMessage( ) );
        }
    }

    //打印
    public static void logAndStartPushService(Context context, String tag) {
        LogUtils.d("REG-PUSH", tag + ": 调用startPushService");
        registerGcm( context );
    }

    public static void uploadGcmToken(String tag) {
        LogUtils.d("REG-PUSH", tag + ":调用uploadGcmToken");
        // Each call starts a new thread, because the token fetch can block.
        new TokenFetchThread().start();
    }

    private static class TokenFetchThread extends Thread {

        @Override
        public void run() {
            try {
                String tk = FirebaseInstanceId.getInstance( ).getToken( );
                Log.e("REG-PUSH" , "spring ### tk >> " + tk);
                // Post-increment: counts 0 to 3 retry and 4 stops, so after the first empty result
                // there are four retries, then none until a non-empty token resets the count.
                if( TextUtils.isEmpty( tk ) ) {
                    if( retryCount ++ <= 3 )
                      scheduleRetry( );
                }else {
                    retryCount = 0;
                    PushTokenUploader.uploadToken( tk );
                }
            } catch (Exception ex) {
              Log.e("REG-PUSH" , "get gcm tk error : " + ex);
              ex.printStackTrace();
            }
        }

        private void scheduleRetry() {
            // Delay runs on the main looper; when it fires, uploadGcmToken starts a fresh thread.
            new Handler(Looper.getMainLooper( ))
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadGcmToken("get_retry");
                        }
                    } , 5000);
        }
    }

    private static boolean isPushSupported(Context context) {
        return true;
    }
}
