/*
 * Turns "yyyy-MM-dd HH:mm:ss" strings into short labels relative to now, through one lazily
 * created shared instance.
 */
package com.syvano.timeformat;

import android.text.TextUtils;

import java.text.DateFormat;
import java.util.Date;

/**
 * Formats elapsed time as minutes, hours or days
 */
public class RelativeTimeFormatter extends TimeFormatter {
  private static volatile RelativeTimeFormatter instance = null;

  public static RelativeTimeFormatter getInstance() {
    if (instance == null) {
      synchronized (RelativeTimeFormatter.class) {
        if (instance == null) {
          instance = new RelativeTimeFormatter();
        }
      }
    }
    return instance;
  }

  private RelativeTimeFormatter() {
  }

  /**
   * Under a minute gives the just-now text, under an hour whole minutes, else whole hours, e.g. 90
   * minutes (5,400,000 ms) gives "1h"; a negative difference also reads as just now.
   */
  @Override protected String formatElapsed(long timeDifference) {
    if (timeDifference < MINUTE_MILLIS) {
      return getJustNowText();
    }
    if (timeDifference < HOUR_MILLIS) {
      long minutes = timeDifference / MINUTE_MILLIS;
      return minutes + getMinuteUnit();
    }
    long hours = timeDifference / HOUR_MILLIS;
    return hours + getHourUnit();
  }

  @Override public String formatDisplayTime(String s) {
    if (TextUtils.isEmpty(s)) {
      return "";
    }
    try {
      Date time = getDateFormat().parse(s);
      Date currentTime = now();
      // Compares calendar days, not elapsed time: 00:10 against 23:50 the day before gives "1d"
      // after only 20 minutes; a later day gives a negative count and, like a parse failure, ends
      // in "".
      final int diffDays = daysBetween(currentTime, time);
      if (diffDays == 0) {
        return formatElapsed(timeDifference(currentTime, time));
      } else {
        if (diffDays > 0) {
          return String.valueOf(diffDays) + getDayUnit();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return "";
  }

  public DateFormat getDateFormat() {
    return FullDateFormat.getFullDateFormat();
  }

  @Override protected String getMinuteUnit() {
    return "m";
  }

  @Override protected String getHourUnit() {
    return "h";
  }

  @Override protected String getDayUnit() {
    return "d";
  }
}
