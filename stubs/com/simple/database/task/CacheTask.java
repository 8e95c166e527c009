// Stand-in for com.simple.database.task.CacheTask of the outside "com.simple" library (not served by any registry).
package com.simple.database.task;

import com.simple.database.thread.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on the one database worker thread; tasks run in the order they are executed.
 */
public abstract class CacheTask {

    static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(
            new NamedThreadFactory(Thread.NORM_PRIORITY, "db-task-"));

    protected abstract Object doInBackground();

    public void execute() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                done(doInBackground());
            }
        });
    }

    void done(Object result) {
    }
}
