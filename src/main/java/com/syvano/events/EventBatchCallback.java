/*
 * Called with the events of a batch once the server has accepted its upload; EventManager uses it
 * to delete those events from the store.
 */
package com.syvano.events;

import java.util.List;

public interface EventBatchCallback {

    void onBatchUploaded(List<Event> events);

}
