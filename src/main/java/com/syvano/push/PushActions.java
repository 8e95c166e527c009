/*
 * Static push handlers: one logs a tapped push as an app event and as an analytics event, one
 * marks its notification read.
 */
package com.syvano.push;

import android.content.Context;

import com.milavia.video.app.analytics.AnalyticsRegistry;
import com.syvano.api.NotificationApi;
import com.syvano.events.EventManager;

public class PushActions {

    public static void startPushService(Context context) {
    }

    public static void trackPushClick(PushItem item)
    {
        if(item == null) return;
        // One timestamp goes into both the app event and the analytics bundle, so their click_at
        // values match.
        long clickTime = System.currentTimeMillis();
        EventManager.getInstance().send(PushClickEvents.buildClickEvent(item,clickTime));
        AnalyticsRegistry.getApi().logEvent("push_click",PushClickEvents.buildClickBundle(item,clickTime));
    }

    public static void handlePushAction(PushItem item)
    {
        if(item == null) return;
      // Sends the item's itemId and pushType, with null as the third argument.
      new NotificationApi( ).markNotificationRead( item.itemId , item.pushType , null );
    }
}
