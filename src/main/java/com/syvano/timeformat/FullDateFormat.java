/*
 * Lazily creates and shares one SimpleDateFormat for the "yyyy-MM-dd HH:mm:ss" pattern in the US
 * locale, which the time formatters use both to parse and to format timestamps.
 */
package com.syvano.timeformat;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Utility class for date format
 */
public class FullDateFormat {
  private static SimpleDateFormat fullFormat = null;
  private static SimpleDateFormat secondaryFormat = null;

  public static SimpleDateFormat getFullDateFormat() {
    if (fullFormat == null) {
      synchronized (FullDateFormat.class) {
        if (fullFormat == null) {
          fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        }
      }
    }
    return fullFormat;
  }
}
