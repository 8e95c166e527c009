package com.syvano.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Folders of the app on external storage (the app's files folder when no storage is mounted).
 */
public class DirectoryHelper {

    public static File getDirectory(Context context, String name) {
        // Uses the shared external storage root when mounted. Otherwise it uses the app's private
        // files folder.
        File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : context.getFilesDir();
        File dir = new File(root, name);
        // The folder is returned whether or not it could be created.
        dir.mkdirs();
        return dir;
    }
}
