/*
 * FileDownloadListener whose callbacks, including completed, progress, error and paused, all have
 * empty bodies, so a subclass overrides only the events it handles; DownloadCache.download takes
 * this type as its listener.
 */
package com.milavia.video.download;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

public class DownloadAdapter extends FileDownloadListener {
    @Override
    public void completed(BaseDownloadTask task) {

    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    public void error(BaseDownloadTask task, Throwable e) {

    }

    @Override
    protected void blockComplete(BaseDownloadTask task) {

    }

    @Override
    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    protected void warn(BaseDownloadTask task) {

    }
}
