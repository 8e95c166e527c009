/*
 * Holds the profile fields shown for a user. writeToParcel and the protected Parcel constructor
 * move them through a Parcel in one fixed order. CREATOR is the entry point the framework uses to
 * rebuild instances. The helper checks for account type, gender and avatar read the string fields
 * as they stand.
 */
package com.syvano;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Parcelable user profile. Equality and hashing use only userId and accountType, so two objects
 * with different counts or names still compare equal.
 */
public class User implements Parcelable {

    public String userId = "";
    public String name = "";
    public String signature = "";
    public String accountType = "";
    public String avatarUrl = "";
    public boolean followed = false;
    public String oid = "";

    public boolean mustFollow = false;
    public String gender = "";

    public int followCount;
    public int fansCount;
    public int feedCount;
    public int score;

    public User() {
    }

    public User(String userId, String avatarUrl) {
        this.userId = userId;
        this.avatarUrl = avatarUrl;
    }

    @Override
    public int describeContents() {
        // 0 because only strings and ints are written, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.name);
        dest.writeString(this.signature);
        // A null avatarUrl is written as "", so it comes back as ""; other null strings come back
        // null.
        dest.writeString(this.avatarUrl != null ? this.avatarUrl.toString() : "");
        dest.writeInt(this.mustFollow ? 1 : 0);
        dest.writeInt(this.followed ? 1 : 0);
        dest.writeString(this.accountType);
        dest.writeInt(this.followCount);
        dest.writeInt(this.fansCount);
        dest.writeInt(this.feedCount);
        dest.writeString(this.oid);
        dest.writeString(this.gender);
        dest.writeInt(this.score);
    }

    /**
     * Reads must follow writeToParcel's order exactly: userId, name, signature, avatarUrl, two
     * flags, accountType, three counts, oid, gender, score. A new field has to be added at the
     * same place in both.
     */
    protected User(Parcel in) {
        this.userId = in.readString();
        this.name = in.readString();
        this.signature = in.readString();
        this.avatarUrl = in.readString();
        // Booleans travel as ints, 1 for true and 0 for false.
        this.mustFollow = in.readInt() == 1;
        this.followed = in.readInt() == 1;
        this.accountType = in.readString();
        this.followCount = in.readInt();
        this.fansCount = in.readInt();
        this.feedCount = in.readInt();
        this.oid = in.readString();
        this.gender = in.readString();
        this.score = in.readInt();
    }

    /**
     * Parcelable needs this public static field named CREATOR to rebuild users from a parcel.
     */
    public static final Creator CREATOR = new Creator() {

        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public boolean isAndroid() {
        // Case-insensitive match, so "Android" and "ANDROID" both count; a null accountType gives
        // false.
        return "android".equalsIgnoreCase(accountType);
    }

    public boolean isBoy() {
        // Case-insensitive; any gender other than "boy" or "girl", or null, makes both isBoy and
        // isGirl false.
        return "boy".equalsIgnoreCase(gender);
    }

    public boolean isGirl() {
        return "girl".equalsIgnoreCase(gender);
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        User user = (User) o;

        if (userId != null ? !userId.equals(user.userId) : user.userId != null) {
            return false;
        }
        if (accountType != null ? !accountType.equals(user.accountType) : user.accountType != null) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Combines the same two fields equals compares, 31 * hash(userId) + hash(accountType),
        // with 0 for a null field, so equal users hash alike.
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + (accountType != null ? accountType.hashCode() : 0);
        return result;
    }

    public boolean hasAvatar() {
        // False for a null or empty avatarUrl.
        return !TextUtils.isEmpty(avatarUrl);
    }
}
