/*
 * Reports whether the app may show notifications and holds two static string maps keyed by id.
 */
package com.syvano.push;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import java.util.HashMap;
import java.util.Map;

public class PushSettings {

  public static final Map<String /* id */ , String /* tm */> pendingTokens = new HashMap<>( );
  public static final Map<String /* id */ , String /* tm */> sentTokens = new HashMap<>( );

  /**
   * API版本兼容
   */
  public static boolean areNotificationsEnabled(Context context) {
    if( context != null ) {
      return NotificationManagerCompat.from( context ).areNotificationsEnabled( );
    }
    // With no context the answer is true, so push_enable reads true before PushRuntime.init.
    return true;
  }
}
