/*
 * A Parcelable description of one media item, typed by the MediaStore image and video constants,
 * created through static factories or rebuilt from a Parcel through CREATOR. writeToParcel and the
 * Parcel constructor must keep the same field order. equals and hashCode rest on type and path
 * only, so items with different ids but the same type and path are equal. isImage also requires
 * flag 1, which each factory sets and withPath copies.
 */
package com.syvano.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore.Files.FileColumns;

public class GalleryItem implements Parcelable {
    /**
     * Declared with the raw Creator type; createFromParcel and newArray delegate to the typed
     * helpers so callers still get GalleryItem objects.
     */
    public static final Creator<GalleryItem> CREATOR = new Creator() {
        public GalleryItem createItem(Parcel parcel) {
            return new GalleryItem(parcel);
        }

        public GalleryItem[] createArray(int size) {
            return new GalleryItem[size];
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return createItem(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }
    };
    public int duration;
    public int flag;
    public int height;
    public long id;
    public String name = "";
    /**
     * Starts as "", but after unparcelling it can be null if null was written, which equals and
     * hashCode handle.
     */
    public String path = "";
    public String thumbnailUri = "";
    public int type;
    public int width;

    private GalleryItem() {
    }

    /**
     * Must read fields in the same order writeToParcel writes them. The thumbnailUri field is not
     * parcelled and comes back as its default "".
     */
    protected GalleryItem(Parcel parcel) {
        this.id = parcel.readLong();
        this.type = parcel.readInt();
        this.path = parcel.readString();
        this.name = parcel.readString();
        this.flag = parcel.readInt();
        this.width = parcel.readInt();
        this.height = parcel.readInt();
        this.duration = parcel.readInt();
    }

    /**
     * The type is taken as given; for example MEDIA_TYPE_VIDEO makes isVideo true and getMediaType
     * return "video".
     */
    public static GalleryItem create(long id, int type, String path) {
        GalleryItem galleryItem = new GalleryItem();
        galleryItem.id = id;
        galleryItem.type = type;
        // flag 1 together with the image type is what isImage tests for.
        galleryItem.flag = 1;
        galleryItem.path = path;
        return galleryItem;
    }

    /**
     * id is 0 because a path-only item has no MediaStore row id.
     */
    public static GalleryItem createImage(String path) {
        GalleryItem galleryItem = new GalleryItem();
        galleryItem.id = 0;
        galleryItem.type = FileColumns.MEDIA_TYPE_IMAGE;
        galleryItem.flag = 1;
        galleryItem.path = path;
        return galleryItem;
    }

    public static GalleryItem createVideo(String path) {
        GalleryItem galleryItem = new GalleryItem();
        galleryItem.id = 0;
        galleryItem.type = FileColumns.MEDIA_TYPE_VIDEO;
        galleryItem.flag = 1;
        galleryItem.path = path;
        return galleryItem;
    }

    /**
     * Any item that is not a video is reported as "image", including items of other MediaStore
     * types.
     */
    public String getMediaType() {
        return isVideo() ? "video" : "image";
    }

    public boolean isVideo() {
        return this.type == FileColumns.MEDIA_TYPE_VIDEO;
    }

    // Videos keep their original path; other items are copied with the new path
    public GalleryItem withPath(String path) {
        if (isVideo()) {
            return this;
        }
        // width, height, duration and thumbnailUri are not copied, so the copy has 0 for the sizes
        // and duration and "" for the thumbnail.
        GalleryItem galleryItem = new GalleryItem();
        galleryItem.id = this.id;
        galleryItem.type = this.type;
        galleryItem.flag = this.flag;
        galleryItem.name = this.name;
        galleryItem.path = path;
        return galleryItem;
    }

    public boolean isImage() {
        // An item of the image type whose flag is not 1 does not count as an image.
        return this.type == FileColumns.MEDIA_TYPE_IMAGE && this.flag == 1;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Example: two image items with path "/a.jpg" but ids 5 and 9 are equal, while an image and a
     * video with the same path are not.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        GalleryItem other = (GalleryItem) obj;
        if (this.type != other.type) {
            return false;
        }
        boolean equal = true;
        String ownPath = this.path;
        String otherPath = other.path;
        if (ownPath != null) {
            equal = ownPath.equals(otherPath);
        } else if (otherPath != null) {
            equal = false;
        }
        return equal;
    }

    /**
     * Matches equals by mixing only type and path. Example: an image (type 1) with a null path
     * hashes to 31.
     */
    public int hashCode() {
        int hash = this.type * 31;
        String ownPath = this.path;
        return hash + (ownPath != null ? ownPath.hashCode() : 0);
    }

    /**
     * Only id and path are shown, so items differing in other fields can print the same.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("GalleryItem{");
        sb.append("id=").append(this.id);
        sb.append(", path='").append(this.path).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * thumbnailUri is deliberately left out, matching what the Parcel constructor reads back.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.id);
        parcel.writeInt(this.type);
        parcel.writeString(this.path);
        parcel.writeString(this.name);
        parcel.writeInt(this.flag);
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        parcel.writeInt(this.duration);
    }
}
