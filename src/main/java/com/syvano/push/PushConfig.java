/*
 * Stores the GCM and Xiaomi push tokens and their last upload times in the "push-config"
 * preferences, for PushChannel to read and write. The single instance is made when the class first
 * loads, and its constructor takes PushRuntime's context, so PushRuntime.init must run before this
 * class is first used.
 */
package com.syvano.push;

import com.syvano.prefs.PreferenceStore;

/**
 * Push Sdk 配置类 用于记录push token\push token upload time
 */
public class PushConfig extends PreferenceStore {
  public final static String KEY_GCM_TOKEN = "gcm_token";
  public final static String KEY_XIAOMI_TOKEN = "xiaomi_token";
  public final static String KEY_GCM_UPLOAD_TOKEN_TIME = "gcm_token_upload_time";
  public final static String KEY_MI_UPLOAD_TOKEN_TIME = "mi_token_upload_time";

  /**
   * Built eagerly at class load, so the context must already be set at that point.
   */
  private static PushConfig instance = new PushConfig( );

  public PushConfig() {
    super( PushRuntime.getContext( ) , "push-config" );
  }

  public static PushConfig getInstance( ) {
    return instance;
  }

  public void setGcmToken(String token) {
    // apply() writes in the background; later reads in this process already see the new value.
    getPreferences( ).edit( ).putString( KEY_GCM_TOKEN , token ).apply( );
  }

  public String getGcmToken( ) {
    // An empty string means no token is saved; rebindPushToken also clears tokens to this value.
    return getPreferences( ).getString( KEY_GCM_TOKEN , "" );
  }

  public void setXiaomiToken(String token) {
    getPreferences( ).edit( ).putString( KEY_XIAOMI_TOKEN , token ).apply( );
  }

  public String getXiaomiToken( ) {
    return getPreferences( ).getString( KEY_XIAOMI_TOKEN , "" );
  }

  public void setGcmUploadTime( ) {
    // Stamps the current time, not a passed value, so it must be called when the upload has
    // succeeded.
    getPreferences( ).edit( ).putLong( KEY_GCM_UPLOAD_TOKEN_TIME , System.currentTimeMillis( ) ).apply( );
  }

  public long getGcmUploadTime( ) {
    // 0 when never uploaded; PushTokenManager treats values of 0 or below as due for upload.
    return getPreferences( ).getLong( KEY_GCM_UPLOAD_TOKEN_TIME , 0L );
  }

  public void setMiUploadTime( ) {
    getPreferences( ).edit( ).putLong( KEY_MI_UPLOAD_TOKEN_TIME , System.currentTimeMillis( ) ).apply( );
  }

  public long getMiUploadTime( ) {
    return getPreferences( ).getLong( KEY_MI_UPLOAD_TOKEN_TIME , 0L );
  }

}
