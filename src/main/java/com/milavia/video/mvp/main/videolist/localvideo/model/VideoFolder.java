/*
 * Wraps a scan result: a private copy of the folder list with every folder that has no videos
 * removed, and a flag that says whether the scan has finished.
 */
package com.milavia.video.mvp.main.videolist.localvideo.model;

import com.syvano.localvideo.LocalVideoFolder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class VideoFolder {
  public boolean scanFinished;

  public VideoFolder(List<LocalVideoFolder> folders, boolean scanFinished) {
    // The list is copied into a LinkedList so that removing through the iterator changes only this
    // copy, never the caller's list.
    this.folders = new LinkedList<>(folders);
    this.scanFinished = scanFinished;
    // Drop folders without videos
    for (Iterator<LocalVideoFolder> iterator = this.folders.iterator(); iterator.hasNext();) {
      LocalVideoFolder videoFolder = iterator.next();
      if (videoFolder.getVideoCount() == 0) {
        iterator.remove();
      }
    }
  }

  public final List<LocalVideoFolder> folders;

  /**
   * Counts new folders, not all folders, across the folders that remain after filtering.
   */
  public int newVideoCount() {
    // This sums each folder's getNewCount; folders with zero videos have already been filtered
    // out, so they add nothing.
    int count = 0;
    for (LocalVideoFolder folder : folders) {
      count += folder.getNewCount();
    }
    return count;
  }
}
