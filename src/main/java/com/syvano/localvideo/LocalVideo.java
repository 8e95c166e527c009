/*
 * Wraps a video file path and duration, with a new flag and dimensions, and converts it into a
 * Feed. Identity is the file's absolute path: equals and hashCode both use it. So two instances
 * for the same path count as one in collections such as LocalVideoFolder's list.
 */
package com.syvano.localvideo;

import com.syvano.CateTag;
import com.syvano.Feed;
import com.syvano.FeedCategory;

import java.io.File;
import java.net.URLEncoder;

/**
 * local video file
 */
public class LocalVideo {
    public final File file;
    public final long duration;

    /**
     * 1 means new and 0 means not; setNew writes only these two values.
     */
    public int newFlag;

    public int width;
    public int height;

    public LocalVideo(String path, long duration) {
        this.file = new File(path);
        this.duration = duration;
    }

    /**
     * The feed id is the URL-encoded absolute path and fileUrl is the raw path; tag fills both
     * CateTag arguments.
     */
    public Feed toFeed(String url, String tag) {
        Feed f = Feed.create();
        f.id = URLEncoder.encode(getPath());
        f.type = "video";
        f.fileUrl = getPath();
        f.category = new FeedCategory();
        f.category.addTag(new CateTag(tag, tag));
        return f;
    }


    public String getPath() {
        return file.getAbsolutePath();
    }

    public void setNew(boolean isNew) {
        this.newFlag = isNew ? 1 : 0;
    }

    public boolean isNew() {
        return newFlag == 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalVideo that = (LocalVideo) o;

        String path = getPath();
        return path != null ? path.equals(that.getPath()) : that.getPath() == null;
    }

    @Override
    public int hashCode() {
        // Uses the same absolute path as equals, which keeps the hash consistent with equality.
        String path = file.getAbsolutePath();
        return path != null ? path.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "LocalVideo{" +
                "path='" + getPath() + '\'' +
                ", duration=" + duration +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
