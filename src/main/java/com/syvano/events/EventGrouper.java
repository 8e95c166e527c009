/*
 * Partitions events by their category and turns each partition into one EventBatch. The batch's
 * URL path is looked up from a static category-to-directory table, so the uploader posts each
 * category to its own path.
 */
package com.syvano.events;

import android.util.SparseArray;

import java.util.LinkedList;
import java.util.List;

public class EventGrouper {

    private final SparseArray<List<Event>> eventsByCategory = new SparseArray<>();

    /**
     * Only category 1 has a directory. Every other category maps to "", so its URL is baseUrl
     * directly followed by the query string.
     */
    private static SparseArray<String> categoryDirs = new SparseArray<>();

    static {
        categoryDirs.put(1, "logs/");
    }

    /**
     * Null entries are skipped. Within each category the events keep their input order.
     */
    public EventGrouper(List<Event> events) {
        for (Event event : events) {
            if (event == null) {
                continue;
            }
            List<Event> sameTypeEvents = this.eventsByCategory.get(event.category);
            if (sameTypeEvents == null) {
                sameTypeEvents = new LinkedList<>();
                this.eventsByCategory.put(event.category, sameTypeEvents);
            }
            sameTypeEvents.add(event);
        }
    }

    public final List<EventBatch> buildBatches() {
        final List<EventBatch> batches = new LinkedList<EventBatch>();
        // SparseArray keeps its keys sorted, so the batches come out in ascending category order.
        for (int i = 0; i < this.eventsByCategory.size(); i++) {
            final int key = this.eventsByCategory.keyAt(i);
            final EventBatch batch = new EventBatch();
            batch.events = this.eventsByCategory.get(key);
            batch.path = categoryDirs.get(key, "");
            batches.add(batch);
        }
        return batches;
    }

}
