package com.syvano.task;

import android.os.AsyncTask;

/**
 * Runs doInBackground on a worker thread and hands its result to onPostExecute on the main
 * thread.
 */
public abstract class BackgroundTask {

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    public void execute() {
        // A new AsyncTask on each call, so one BackgroundTask may be executed more than once.
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                return BackgroundTask.this.doInBackground();
            }

            @Override
            protected void onPostExecute(Object result) {
                BackgroundTask.this.onPostExecute(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
