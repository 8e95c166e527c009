/*
 * Holds a category tag's id and name and lets the tag travel in a Parcel.
 */
package com.syvano;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag of a category: its id and its display name.
 */
public class CateTag implements Parcelable {

    public String tagId = "";
    public String name = "";

    public CateTag(String tagId, String name) {
        this.tagId = tagId;
        this.name = name;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, tagId then name. Changing one order
     * without the other swaps the values.
     */
    protected CateTag(Parcel in) {
        this.tagId = in.readString();
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tagId);
        dest.writeString(name);
    }

    /**
     * Lets Android rebuild tags, and arrays of tags, from a Parcel.
     */
    public static final Creator<CateTag> CREATOR = new Creator<CateTag>() {
        @Override
        public CateTag createFromParcel(Parcel source) {
            return new CateTag(source);
        }

        @Override
        public CateTag[] newArray(int size) {
            return new CateTag[size];
        }
    };
}
