// Stand-in for com.simple.database.listener.QueryListener of the outside "com.simple" library (not served by any registry).
package com.simple.database.listener;

/**
 * Receives a query result on the main thread.
 */
public interface QueryListener<T> {
    void onQueryComplete(T result);
}
