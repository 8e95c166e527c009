/*
 * Creates and clears temporary output files for cropped images, all kept in a crop_images folder
 * under the app's cache directory. createOutputUri picks the extension from the compress format
 * and returns a file URI, or null if the file cannot be created. clearCache removes that folder
 * and everything inside it.
 */
package com.syvano.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.theartofdev.edmodo.cropper.CropImageOptions;

import java.io.File;
import java.io.IOException;

public class CropFiles {

    public static Uri createOutputUri(Context context, CropImageOptions options) {
        // JPEG maps to .jpg and PNG to .png; any other format falls through to .webp.
        String fileExt = options.outputCompressFormat == Bitmap.CompressFormat.JPEG ? ".jpg" : options.outputCompressFormat == Bitmap.CompressFormat.PNG ? ".png" : ".webp";
        Uri outputUri = null;
        try {
            File rootFolder = new File(context.getCacheDir() + File.separator + "crop_images");
            if (!rootFolder.exists()) {
                rootFolder.mkdir();
            }
            // createTempFile inserts a generated part between the prefix and the suffix, so a call
            // never returns a file that already exists in the folder.
            outputUri = Uri.fromFile(File.createTempFile("cropped_", fileExt, rootFolder));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputUri;
    }

    public static void clearCache(Context context) {
        File rootFolder = new File(context.getCacheDir() + File.separator + "crop_images");
        if (rootFolder.exists()) {
            deleteRecursively(rootFolder);
        }
    }

    private static boolean deleteRecursively(File dir) {
        // Because && short-circuits, the folder itself is deleted only if every entry inside it
        // was.
        return deleteContents(dir) && dir.delete();
    }

    private static boolean deleteContents(File dir) {
        File[] files = dir.listFiles();
        boolean success = true;
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Subdirectories are emptied first because File.delete fails on a non-empty
                    // directory; a failure anywhere in the tree turns success false for the whole
                    // call.
                    success &= deleteContents(file);
                }
                if (!file.delete()) {
                    Log.w("", "Failed to delete " + file);
                    success = false;
                }
            }
        }
        return success;
    }
}
