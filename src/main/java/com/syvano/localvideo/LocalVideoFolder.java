/*
 * Groups LocalVideo entries under a folder name and a set of relative paths, and counts how many
 * were added as new. addVideo drops duplicates by path and raises the new count, and resetNewFlags
 * clears the count and every video's flag. containsFile checks a file's absolute path against the
 * relative paths.
 */
package com.syvano.localvideo;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class LocalVideoFolder {
    private final List<String> relativePaths = new LinkedList<>();
    private final List<LocalVideo> videos = new LinkedList<>();
    public final String folderName;
    private int newCount = 0;


    public LocalVideoFolder(String folderName) {
        this.folderName = folderName;
    }

    public LocalVideoFolder(String folderName, String relativeParentPath) {
        this.folderName = folderName;
        addRelativePath(relativeParentPath);
    }

    public int getVideoCount() {
        return videos.size();
    }

    /**
     * A video counts as new when it comes from a live scan, or when a database entry was already
     * marked new. A duplicate is ignored and its flag stays as it is.
     */
    public void addVideo(LocalVideo v, boolean scanFromDB) {
        Log.e("LocalDebug", "fromDatabase:" + scanFromDB + " CurrentSize:" + videos.size() + " isNew:" + v.isNew() + Thread.currentThread());
        // Equality is by absolute path, so the same file added twice counts once.
        if (!videos.contains(v)) {
            if (!scanFromDB || v.isNew()) {
                newCount++;
                v.setNew(true);
            }
            videos.add(v);
        }
    }

    public final void addRelativePath(String relativePath) {
        // Empty and repeated paths are skipped, which keeps relativePaths distinct.
        if (!TextUtils.isEmpty(relativePath) && !relativePaths.contains(relativePath)) {
            relativePaths.add(relativePath);
        }
    }

    public boolean containsFile(File f) {
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        for (String rel : relativePaths) {
            if (f != null && f.exists() && !TextUtils.isEmpty(rel) && !TextUtils.isEmpty(rootPath)) {
                // The first relative path found in the file's path decides the result; later paths
                // are not tried, and String.split reads rel as a regular expression. Example:
                // /sdcard/Movies/a.mp4 with rel Movies leaves /a.mp4, stripped to a.mp4, which
                // matches the name. /sdcard/Movies/x/a.mp4 leaves xa.mp4 and fails.
                String[] split = f.getAbsolutePath().split(rel);
                if (split != null && split.length > 1) {
                    String dName = split[1];
                    if (!TextUtils.isEmpty(dName)) {
                        dName = dName.replace(File.separator, "");
                    }
                    return !TextUtils.isEmpty(dName) && dName.equalsIgnoreCase(f.getName());
                }
            }
        }
        return false;
    }

    public int getNewCount() {
        return newCount;
    }

    public void resetNewFlags() {
        newCount = 0;
        for (LocalVideo v : videos) {
            v.setNew(false);
        }
    }

    /**
     * Returns the live list, so callers' changes reach this folder without updating the new count.
     */
    public List<LocalVideo> getVideos() {
        return videos;
    }

    @Override
    public String toString() {
        return "LocalVideoFolder{" +
                "folderName='" + folderName + '\'' +
                ", path='" + relativePaths + '\'' +
                '}';
    }
}
