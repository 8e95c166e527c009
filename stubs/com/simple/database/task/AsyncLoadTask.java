// Stand-in for com.simple.database.task.AsyncLoadTask of the outside "com.simple" library (not served by any registry).
package com.simple.database.task;

import android.os.Handler;
import android.os.Looper;

/**
 * A {@link CacheTask} whose result is handed to onPostExecute on the main thread.
 */
public abstract class AsyncLoadTask extends CacheTask {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected void onPostExecute(Object result) {
    }

    @Override
    void done(final Object result) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onPostExecute(result);
            }
        });
    }
}
