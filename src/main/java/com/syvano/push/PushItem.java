/*
 * Parcelable holder of a push's fields, so that it can travel inside an Intent. writeToParcel and
 * the Parcel constructor must keep the same field order, so a new field has to go in at the same
 * place in both. Android rebuilds the object through CREATOR.
 */
package com.syvano.push;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A received push, handed to the screen it opens as the "key_push_item" extra.
 */
public class PushItem implements Parcelable {

    public String pushId;
    /**
     * Notification id marked read when the push is opened.
     */
    public String itemId;
    public String pushType;
    public String feedId;
    public String feedType;
    public String lang;
    public boolean discard;

    public PushItem() {
    }

    protected PushItem(Parcel in) {
        pushId = in.readString();
        itemId = in.readString();
        pushType = in.readString();
        feedId = in.readString();
        feedType = in.readString();
        lang = in.readString();
        // discard travels as a byte: it is written as 1 for true and 0 for false, and any non-zero
        // byte reads back as true.
        discard = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pushId);
        dest.writeString(itemId);
        dest.writeString(pushType);
        dest.writeString(feedId);
        dest.writeString(feedType);
        dest.writeString(lang);
        dest.writeByte((byte) (discard ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<PushItem> CREATOR = new Creator<PushItem>() {
        @Override
        public PushItem createFromParcel(Parcel in) {
            return new PushItem(in);
        }

        @Override
        public PushItem[] newArray(int size) {
            return new PushItem[size];
        }
    };
}
