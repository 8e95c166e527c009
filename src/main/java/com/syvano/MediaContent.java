/*
 * Holds an integer code with a kind tag ("image" or "text") and a payload string. The constructor
 * is private, so instances come only from the two factories. equals and hashCode both use all
 * three fields, so equal objects hash alike.
 */
package com.syvano;

public class MediaContent {
     public int code;
     public String type = "";
     public String value = "";

    private MediaContent(int code, String type, String value) {
        this.type = type;
        this.value = value;
        this.code = code;
    }

    public static MediaContent createImage(int code, String imageUrl) {
        return new MediaContent(code, "image", imageUrl);
    }

    public static MediaContent createText(int code, String text) {
        return new MediaContent(code, "text", text);
    }

    public boolean isImage() {
        return "image".equalsIgnoreCase(type);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MediaContent that = (MediaContent) o;

        // Null-aware comparison of type and value: two nulls count as equal, while a null against
        // a non-null does not. The code must also match.
        return code == that.code && !(type != null ? !type.equals(that.type) : that.type != null) && !(value != null ? !value.equals(that.value) : that.value != null);
    }

    @Override
    public int hashCode() {
        int result = code;
        // A null field contributes 0, mirroring the null handling in equals.
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }
}
