// Stand-in for com.simple.database.callback.DataCallback of the outside "com.simple" library (not served by any registry).
package com.simple.database.callback;

/**
 * Receives loaded data on the main thread.
 */
public interface DataCallback<T> {
    void onLoaded(T value);
}
