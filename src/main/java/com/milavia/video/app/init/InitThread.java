/*
 * Thread subclass named InitThread, created at maximum scheduling priority.
 */
package com.milavia.video.app.init;

public class InitThread extends Thread {

    public InitThread() {
        super("InitThread");
        setPriority(Thread.MAX_PRIORITY);
    }
}
