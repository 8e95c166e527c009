package com.syvano.timeformat;

import android.content.Context;

import com.syvano.app.AppContext;
import com.video.yoha.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Base for elapsed-time formatters; subclasses supply the minute, hour and day unit suffixes.
 */
public abstract class TimeFormatter {
  static long MINUTE_MILLIS = 60 * 1000L;
  static long HOUR_MILLIS = MINUTE_MILLIS * 60;

  private Context appContext;

  /**
   * Diff hours between two timestamps.
   *
   * @param time1 timestamp in milliseconds.
   * @param time2 timestamp in milliseconds.
   * @return hours
   */
  public static int diffHours(long time1, long time2) {
    // Integer division truncates toward zero, so 90 minutes gives 1 hour and a negative difference
    // rounds up toward zero.
    final long diff = time1 - time2;
    return millisToHours(diff);
  }

  /**
   * Milliseconds are not cleared, so two day-starts can differ by up to 999 ms; millisToDays still
   * rounds that to whole days.
   */
  private static void clearTimeOfDay(Calendar instance) {
    instance.set(Calendar.HOUR_OF_DAY, 0);
    instance.set(Calendar.MINUTE, 0);
    instance.set(Calendar.SECOND, 0);
  }

  /**
   * Positive when before is the later date; a DST day of 23 or 25 hours still counts as one day.
   */
  public static int daysBetween(Date before, Date after) {
    long diff = dayDifferenceMillis(before, after);
    return millisToDays(diff);
  }

  private static int millisToDays(long millis) {
    return (int) Math.round(millis / (1000.0 * 60 * 60 * 24));
  }

  public static long dayDifferenceMillis(Date before, Date after) {
    Calendar beforeInstance = Calendar.getInstance();
    beforeInstance.setTime(before);
    Calendar afterInstance = Calendar.getInstance();
    afterInstance.setTime(after);
    clearTimeOfDay(beforeInstance);
    clearTimeOfDay(afterInstance);
    return beforeInstance.getTimeInMillis() - afterInstance.getTimeInMillis();
  }

  private static int millisToHours(long millis) {
    return (int) (millis / (1000 * 60 * 60));
  }

  protected long timeDifference(Date currentTime, Date time) {
    return currentTime.getTime() - time.getTime();
  }

  /**
   * Formats elapsed time.
   *
   * @param elapsedTime elapsed time in millisecond.
   * @return formatted elapsed time.
   */
  protected String formatElapsed(long elapsedTime) {
    return null;
  }

  /**
   * Formats a date string for display; by default it is returned unchanged.
   */
  public String formatDisplayTime(String dateString) {
    return dateString;
  }

  /**
   * The timestamp is in seconds and is multiplied by 1000 before formatting, then passed through
   * formatDisplayTime.
   */
  public String formatTimestamp(long timestamp) {
    return formatDisplayTime(FullDateFormat.getFullDateFormat()
        .format(new Date(timestamp * 1000)));
  }

  protected abstract String getMinuteUnit();

  protected abstract String getHourUnit();

  protected abstract String getDayUnit();

  /**
   * The formatted result is discarded; the method just returns the current time.
   */
  public Date now() {
    Date date = new Date();
    FullDateFormat.getFullDateFormat()
        .format(date);
    return date;
  }

  protected String getJustNowText() {
    return getContext().getString(R.string.just_now);
  }

  public Context getContext() {
    if (appContext == null) {
      appContext = AppContext.getContext();
    }
    return appContext;
  }
}
