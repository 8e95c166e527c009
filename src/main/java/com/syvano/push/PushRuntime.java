/*
 * Shared push state: the application context for PushConfig and PushClickEvents, a debug switch
 * PushTokenUploader reads, and a five-minute rebind window that starts at init and clears
 * handledIds when it ends.
 */
package com.syvano.push;

import android.content.Context;
import android.os.Handler;

import java.util.HashSet;
import java.util.Set;

public class PushRuntime {
  public static boolean debugMode = false;           // 调试日志开关
  public static boolean registerEnabled = true;
  public static boolean inRebindWindow = false;
  public static final Set<String> handledIds = new HashSet<>( );

    private static Context appContext;
    public static Context getContext() { return appContext; }

  public static void init(Context context) {
    // Keeps the application context, so no activity is held.
    appContext = context.getApplicationContext( );

    // 5分钟后重置状态
    inRebindWindow = true;
    // Handler() binds to the calling thread's looper, so init must run on a thread that has one,
    // such as the main thread.
    new Handler( ).postDelayed( new Runnable( ) {
      @Override
      public void run() {
        // 300000 ms is five minutes after init.
        inRebindWindow = false;
        handledIds.clear( );
      }
    } , 300000 );


  }
}
