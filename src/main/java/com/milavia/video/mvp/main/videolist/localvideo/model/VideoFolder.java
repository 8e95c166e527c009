package com.milavia.video.mvp.main.videolist.localvideo.model;

import com.syvano.localvideo.LocalVideoFolder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class VideoFolder {
  public boolean selectable;

  /**
   * The list is copied, so removing empty folders leaves the caller's list untouched.
   */
  public VideoFolder(List<LocalVideoFolder> videos, boolean selectable) {
    this.videos = new LinkedList<>(videos);
    this.selectable = selectable;
    // Drop folders without videos
    for (Iterator<LocalVideoFolder> iterator = this.videos.iterator(); iterator.hasNext();) {
      LocalVideoFolder videoFolder = iterator.next();
      if (videoFolder.getVideoCount() == 0) {
        iterator.remove();
      }
    }
  }

  public final List<LocalVideoFolder> videos;

  /**
   * Counts new videos, not all videos, across the folders that remain after filtering.
   */
  public int videoCount() {
    int count = 0;
    for (LocalVideoFolder folder : videos) {
      count += folder.getNewCount();
    }
    return count;
  }
}
