/*
 * Posts upload notifications for started, failed and succeeded posts, plus push notifications,
 * through one lazily created shared instance. The icon set through the chained setter is read by
 * later notifications. The three upload notifications for one post share an id computed from its
 * title and media item, so each new state replaces the last and cancelNotification can remove it.
 * Tapping a failure notification broadcasts a retry to PostActionReceiver; tapping a success
 * notification broadcasts to PostSuccessReceiver.
 */
package com.syvano.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.syvano.app.AppContext;
import com.syvano.device.RomInfo;
import com.syvano.domain.GalleryItem;
import com.video.yoha.R;

public final class PostNotifier {
  private static final String CHANNEL_ID = "post";
  private static final String PUSH_CHANNEL_ID = "push";
  /**
   * Zero until setIcon is called; shown in the custom layout's icon view and passed by
   * createBuilder as the small icon.
   */
  private int icon;
  private String defaultTitle = "";
  private static PostNotifier instance = null;

  public static PostNotifier getInstance() {
    if (instance == null) {
      synchronized (PostNotifier.class) {
        if (instance == null) {
          instance = new PostNotifier();
        }
      }
    }
    return instance;
  }

  private PostNotifier() {
  }

  /**
   * Builds the custom RemoteViews layout, attaches it as the big and heads-up views where the
   * platform version supports them, and posts it under notificationId; any Throwable is caught and
   * printed, so a failure never reaches the caller.
   */
  private void showNotification(final int notificationId, final String title,
      PendingIntent contentIntent, int layout, int priority) {
    try {
      RemoteViews content =
          new RemoteViews(AppContext.getContext().getPackageName(), layout);
      // The small icon set on this chain replaces the one createBuilder took from the icon field.
      NotificationCompat.Builder builder = createBuilder(CHANNEL_ID,
          R.string.upload_channel, priority).setContent(content)
          .setAutoCancel(true)
          .setShowWhen(true)
          .setSmallIcon(R.drawable.small_icon)
          .setWhen(System.currentTimeMillis())
          .setContentIntent(contentIntent);
      content.setImageViewResource(R.id.notification_icon, icon);
      content.setTextViewText(R.id.notification_title, title);
      if (layout == R.layout.notification_post_failed_layout
          || layout == R.layout.notification_post_failed_no_bg_layout) {
        content.setTextViewText(R.id.try_again_tv,
            getString(R.string.please_try_again));
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        builder.setTicker(title);
      }
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
        builder.setCustomBigContentView(content);
      }
      String contentTitle = TextUtils.isEmpty(title) ? defaultTitle : title;
      builder.setContentTitle(contentTitle).setContentText(contentTitle);
      Notification notification = builder.build();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        notification.headsUpContentView = content;
      }
      getNotificationManager().notify(notificationId, notification);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  private NotificationManager getNotificationManager() {
    return (NotificationManager) AppContext.getContext()
        .getSystemService(Context.NOTIFICATION_SERVICE);
  }

  private String getString(int resId) {
    return AppContext.getContext().getResources().getString(resId);
  }

  /**
   * Returns true when the ROM name is empty or is none of the five listed names, matched exactly;
   * those five ROMs get the no-background layouts.
   */
  private static boolean isStandardRom() {
    String rom = RomInfo.getInstance().getRomName();
    if (TextUtils.isEmpty(rom)) {
      return true;
    } else if (!TextUtils.isEmpty(rom) && !rom.equals("EMUI") && !rom.equals("MIUI") && !rom.equals(
        "FLYME") && !rom.equals("VIVO") && !rom.equals("OPPO")) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * The same title and item give the same id, so started, failed and success notifications for one
   * upload replace each other; the int sum may overflow, which just wraps. item must not be null.
   */
  private static int notificationId(String title, GalleryItem item) {
    if (TextUtils.isEmpty(title)) {
      title = "";
    }
    return title.hashCode() + item.hashCode();
  }

  public PostNotifier setIcon(int icon) {
    this.icon = icon;
    return this;
  }

  public PostNotifier setDefaultTitle(String defaultTitle) {
    this.defaultTitle = defaultTitle;
    return this;
  }

  /**
   * Display a notification indicating a post has failed
   */
  public void showPostFailed(GalleryItem item, String title) {
    int notificationId = notificationId(title, item);
    // Removes the current notification for this upload before posting the failure under the same
    // id.
    getNotificationManager().cancel(notificationId);
    // Limited to this app's package; PostActionReceiver reads the title and media extras to retry.
    Intent retryIntent = new Intent("com.milavia.video.post.failed")
        .setPackage(AppContext.getContext().getPackageName());
    retryIntent.putExtra("title", title);
    retryIntent.putExtra("media", item);
    // The request code is the current time cut to an int, so pending intents made at different
    // moments do not share one set of extras through FLAG_UPDATE_CURRENT.
    PendingIntent contentIntent =
        PendingIntent.getBroadcast(AppContext.getContext(),
            (int) System.currentTimeMillis(), retryIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    showNotification(notificationId, getString(R.string.upload_failed),
        contentIntent, isStandardRom()
            ? R.layout.notification_post_failed_layout
            : R.layout.notification_post_failed_no_bg_layout,
        NotificationCompat.PRIORITY_MAX);
  }

  /**
   * Has no content intent and uses default priority, unlike the failure and success notifications.
   */
  public void showPostStarted(String title, GalleryItem item) {
    showNotification(notificationId(title, item),
        getString(R.string.starting_post), null, isStandardRom()
            ? R.layout.notification_layout
            : R.layout.notification_no_bg_layout,
        NotificationCompat.PRIORITY_DEFAULT);
  }

  /**
   * On Android O and later it creates the channel on every call, with high importance; the
   * platform accepts creating a channel that already exists.
   */
  protected NotificationCompat.Builder createBuilder(String channelId, int channelName, int priority) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      getNotificationManager().createNotificationChannel(new NotificationChannel(channelId,
          getString(channelName), NotificationManager.IMPORTANCE_HIGH));
    }
    NotificationCompat.Builder builder =
        new NotificationCompat.Builder(AppContext.getContext(), channelId).setAutoCancel(true)
            .setShowWhen(true)
            .setSmallIcon(icon)
            .setWhen(System.currentTimeMillis());
    builder.setPriority(priority).setDefaults(Notification.DEFAULT_ALL);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      // Each builder gets a group key from the current time, so notifications built in different
      // milliseconds are not grouped together.
      builder.setGroup(String.valueOf(System.currentTimeMillis()));
    }

    return builder;
  }

  /**
   * Displays a notification that a post has succeeded
   */
  public void showPostSuccess(String title, GalleryItem item) {
    int notificationId = notificationId(title, item);
    getNotificationManager().cancel(notificationId);
    Intent postSuccess = new Intent("com.milavia.video.post.success")
        .setPackage(AppContext.getContext().getPackageName());
    PendingIntent contentIntent =
        PendingIntent.getBroadcast(AppContext.getContext(),
            (int) System.currentTimeMillis(), postSuccess,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    showNotification(notificationId, getString(R.string.upload_success),
        contentIntent, isStandardRom()
            ? R.layout.notification_layout
            : R.layout.notification_no_bg_layout,
        NotificationCompat.PRIORITY_MAX);
  }

  /**
   * Displays a received push on its own channel; tapping it starts the given activity intent.
   */
  public void showPush(String title, String text, Intent intent) {
    // The current time serves as both notification id and request code, so pushes posted in
    // different milliseconds do not replace each other.
    int notificationId = (int) System.currentTimeMillis();
    PendingIntent activityPendingIntent = PendingIntent.getActivity(AppContext.getContext(),
        notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    Notification notification = createBuilder(PUSH_CHANNEL_ID, R.string.push_channel,
        NotificationCompat.PRIORITY_MAX).setSmallIcon(R.drawable.small_icon)
        .setContentTitle(title).setContentText(text).setContentIntent(activityPendingIntent).build();
    getNotificationManager().notify(notificationId, notification);
  }

  /**
   * Cancel post notification
   */
  public void cancelNotification(String title, GalleryItem item) {
    // Needs the same title and item used when the notification was shown, since the id is derived
    // from them.
    getNotificationManager().cancel(notificationId(title, item));
  }
}
