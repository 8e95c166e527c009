/*
 * Mutable record of a media entry's fields. Strings default to empty so readers can skip null
 * checks; user is the only reference left null by default. isImage and isVideo classify the entry
 * by mediaType, ignoring case.
 */
package com.syvano;

import android.text.TextUtils;

/**
 * A notification as the notifications API returns it (see NotificationParser).
 */
public class MediaDetail {
    public String id = "";
    public String name = "";
    public String path = "";
    public int kind = 0;
    public String thumbnailUrl = "";
    public String mediaType = "";
    public String coverUrl = "";
    public String description = "";
    public String title = "";
    public String type = "";
    public int status;
    public String url = "";
    public String thumbnail = "";
    public String feedId = "";
    public String feedType = "";
    public User user; //may be null!

    public boolean isImage() {
        // TextUtils.isEmpty also covers null. Any other mediaType makes both checks false, so an
        // entry can be neither image nor video.
        return !TextUtils.isEmpty(mediaType) && "image".equalsIgnoreCase(mediaType);
    }

    public boolean isVideo() {
        return !TextUtils.isEmpty(mediaType) && "video".equalsIgnoreCase(mediaType);
    }
}
