/*
 * Builds the parameters of a push click both as an app Event and as an analytics Bundle, with the
 * same keys from one shared filler. Each builder passes itself to fillClickParams with null for
 * the other target, then adds click_at.
 */
package com.syvano.push;

import android.os.Bundle;

import com.syvano.events.Event;
import com.syvano.storage.UserProfileManager;

/**
 * 推送点击事件参数构建
 */
public class PushClickEvents {

  /**
   * A null item gives an event with only click_at.
   */
  public static Event buildClickEvent(PushItem item , long clickTime) {
    Event event = new Event( "push_click" );
    fillClickParams( null , event , item );
    event.putData( "click_at" , clickTime );
    return event;
  }

  /**
   * Fills whichever of bundle and event is non-null. push_sdk is always "gcm". user_id
   * dereferences the current profile, so that profile must not be null. push_enable is true when
   * PushRuntime has no context yet.
   */
  private static void fillClickParams(Bundle bundle , Event event , PushItem item) {
    if( event != null && item != null ) {

      event.putData( "push_id" , item.pushId );
      event.putData( "session_id" , Event.sessionId );
      event.putData( "feed_id" , item.feedId );
      event.putData( "feed_type" , item.feedType );
      event.putData( "push_type" , item.pushType );
      event.putData( "push_sdk" , "gcm" );
      event.putData( "lang" , item.lang );
      event.putData( "user_id" , UserProfileManager.getInstance( ).getCurrentProfile( ).id );
      event.putData( "push_enable" , PushSettings.areNotificationsEnabled( PushRuntime.getContext( ) ) );
      event.putData( "discard" , item.discard );
    }

    if( bundle != null && item != null ) {
      bundle.putString( "push_id" , item.pushId );
      bundle.putString( "session_id" , Event.sessionId );
      bundle.putString( "feed_id" , item.feedId );
      bundle.putString( "feed_type" , item.feedType );
      bundle.putString( "push_type" , item.pushType );
      bundle.putString( "push_sdk" , "gcm" );
      bundle.putString( "lang" , item.lang );
      bundle.putString( "user_id" , UserProfileManager.getInstance( ).getCurrentProfile( ).id );
      bundle.putBoolean( "push_enable" , PushSettings.areNotificationsEnabled( PushRuntime.getContext( ) ) );
      bundle.putBoolean( "discard" , item.discard );
    }

  }

  /**
   * Same keys as buildClickEvent, with booleans for push_enable and discard and a long for
   * click_at.
   */
  public static Bundle buildClickBundle(PushItem item , long clickTime) {
    Bundle bundle = new Bundle( );
    fillClickParams( bundle , null , item );
    bundle.putLong( "click_at" , clickTime );
    return bundle;
  }
}
