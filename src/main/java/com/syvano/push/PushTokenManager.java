/*
 * Decides whether a channel's push token must be bound on the server, then binds it and saves it.
 * uploadToken skips the bind only when the token is unchanged and the last upload was under 24
 * hours ago. Failed binds retry immediately up to five times per manager instance, and success
 * saves the token and the time through the channel.
 */
package com.syvano.push;

import android.text.TextUtils;

import com.syvano.ValueItem;
import com.syvano.api.BindingApi;
import com.syvano.callback2.BooleanCallback;
import com.syvano.timeformat.TimeFormatter;
import com.syvano.util.LogUtils;

/**
 * 推送token管理
 */
public class PushTokenManager {

  /**
   * Per instance, and each create() makes a new instance, so every upload gets its own five
   * retries.
   */
  private int failCount = 0;
  private BindingApi api;

  private PushTokenManager() {
    api = new BindingApi( );
  }

  public static PushTokenManager create() {
    return new PushTokenManager( );
  }

  // 1. 上传条件 == > token变化 || 时间超出上次上传时间24小时间隔
  private boolean isUploadDue(long lastUploadTime) {
    // 推送token上传间隔 hours
    if( lastUploadTime <= 0 )
      return true;
    // If diffHours gives 30 hours since the last upload, 30 >= 24 and the upload is due; with 23
    // it is not.
    long diff = TimeFormatter.diffHours( System.currentTimeMillis( ) , lastUploadTime );
    return diff >= 24;
  }

  private boolean isTokenChanged(String newTk , String oldTk) {
    // An empty new token never counts as changed.
    return !TextUtils.isEmpty( newTk ) && !newTk.equals( oldTk );
  }

  // 2. 上传token
  private void bindToken(final PushChannel channel , final String token) {
    LogUtils.d("REG-PUSH", "### 1. 绑定 push tk :: " + channel.getName( ));
    api.bindPushToken( channel.getName( ) , token , new BooleanCallback( ) {
      @Override
      public void onResult(ValueItem item , Boolean result) {
        // A null result counts as failure.
        if( result != null && result ) {
          // 上传token成功,记录&保存(本地Token&上传时间）
          channel.saveUploadedToken( token );
          LogUtils.d("REG-PUSH", "### 2. 绑定 push tk 成功::: " + channel.getName( ) + "==> tk ::" + token);
        }
        else {
          // 上传token失败,重试
          if( failCount < 5 ) {
            failCount ++;
            // Retries at once with no delay; after five failures it stops silently.
            bindToken( channel , token );
            LogUtils.d("REG-PUSH", "### 重试~绑定 push tk :: " + channel.getName( ));
          }
        }
      }
    } );
  }

  // 1. 上传token
  public void uploadToken(final PushChannel channel , final String token) {
    // Skipped only when both are false: same non-empty token and an upload less than 24 hours old.
    if( !isTokenChanged( token , channel.getToken( ) ) &&
            !isUploadDue( channel.getUploadTime( ) ) ) {
      LogUtils.d("REG-PUSH", "### token/时间 不符合上传条件 :: " + channel.getName( ));
      return;
    }
    // 绑定推送token
    bindToken( channel , token );
  }

  public void rebindPushToken() {
    // Clearing both saved tokens makes the next token count as changed, so it is bound even within
    // 24 hours.
    PushConfig.getInstance( ).setGcmToken( "" );
    PushConfig.getInstance( ).setXiaomiToken( "" );
    PushRegistrar.logAndStartPushService( PushRuntime.getContext( ) , "PushTokenManager#rebindPushToken" );
    LogUtils.d("" , "### =====> tk rebind start ");
  }

}
