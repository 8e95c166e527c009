package com.milavia.video.download;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

/**
 * Listener whose callbacks all do nothing; subclasses override only the ones they need.
 */
public class DownloadAdapter extends FileDownloadListener {
    @Override
    public void a(BaseDownloadTask task) {

    }

    @Override
    protected void a(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    public void a(BaseDownloadTask task, Throwable e) {

    }

    @Override
    protected void b(BaseDownloadTask task) {

    }

    @Override
    public void b(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    public void c(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }
}
