package com.milavia.video.app.analytics;

/**
 * Holds the one analytics client the app logs its events to.
 */
public final class AnalyticsRegistry {

    /**
     * Made when the class loads; getApi and AlaskaApp.getEventLogger all share it.
     */
    private static final EventLogger api = new EventLogger();

    public static EventLogger getApi() {
        return api;
    }
}
