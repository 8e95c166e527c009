package com.belvalin.library.video.util;

import java.util.Locale;

/**
 * Formats playback times given in milliseconds as mm:ss, or h:mm:ss from one hour on.
 */
public final class TimeFormatter {

    /**
     * The cast drops fractions of a millisecond.
     */
    public static String format(double millis) {
        return formatTime((long) millis);
    }

    public static String formatTime(long millis) {
        // Partial seconds are cut off: 59999 ms gives 00:59, and 3723000 ms gives 1:02:03.
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            // Hours are neither padded nor capped.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
