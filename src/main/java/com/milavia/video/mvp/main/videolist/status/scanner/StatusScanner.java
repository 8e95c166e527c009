/*
 * Contract for a status source that is cleared and scanned by key.
 */
package com.milavia.video.mvp.main.videolist.status.scanner;

public interface StatusScanner {
    void clear();
    void startScan(String key);
}
