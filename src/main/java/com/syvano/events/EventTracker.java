/*
 * Static entry points that app code calls to record events. Each track variant funnels into
 * trackWithSource, which logs to AnalyticsRegistry and queues an Event built by EventFactory on
 * EventManager. When AppContext is not yet initialized, the work is deferred once by one second on
 * the main looper, with no further check. Events are only queued here; they go out when
 * EventManager flushes or sends.
 */
package com.syvano.events;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.syvano.app.AppContext;
import com.milavia.video.app.analytics.AnalyticsRegistry;
import com.syvano.Feed;

public final class EventTracker {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Bundle buildFeedBundle(Feed feed, int position) {
        Bundle bundle = new Bundle();
        // A null feed yields an empty bundle. The position is stored as an int under "pos".
        if (feed != null) {
            bundle.putString("vid", feed.id);
            bundle.putString("tag_id", feed.getCategoryTag());
            bundle.putString("refresh_id", feed.refreshId);
            bundle.putInt("pos", position);
        }
        return bundle;
    }

    public static Bundle buildFeedBundle(Feed feed, int position, String lastPage) {
        Bundle bundle = buildFeedBundle(feed, position);
        // Added even when the feed was null, so the bundle may hold only "last_page".
        bundle.putString("last_page", lastPage);
        return bundle;
    }

    public static void sendEvent(final Event event) {
        if (AppContext.initialized) {
            EventManager.getInstance().addEvent(event);
        } else {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventManager.getInstance().addEvent(event);
                }
            }, 1000);
        }
    }

    public static void track(String eventName) {
        // Passes an empty source, which reaches trackWithSource with a fresh Bundle and so adds no
        // "source" key.
        track(eventName, "");
    }

    public static void track(String eventName, Bundle data) {
        trackWithSource(eventName, "", data);
    }

    public static void track(String eventName, String source) {
        trackWithSource(eventName, source, new Bundle());
    }

    public static void trackWithSource(final String eventName, String source, final Bundle data) {
        // data must be non-null, because it is dereferenced here. A "source" already in the bundle
        // wins over the argument.
        if (!TextUtils.isEmpty(source) && !data.containsKey("source")) {
            data.putString("source", source);
        }
        if (AppContext.initialized) {
            AnalyticsRegistry.getApi().logEvent(eventName, data);
            EventManager.getInstance().addEvent(EventFactory.createEvent(eventName, data));
        } else {
            // The same Bundle object is used when the delayed runnable runs, so changes the caller
            // makes within that second are included.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnalyticsRegistry.getApi().logEvent(eventName, data);
                    EventManager.getInstance().addEvent(EventFactory.createEvent(eventName, data));
                }
            }, 1000);

        }
    }

}
