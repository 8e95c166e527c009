/*
 * Splits a list of events into fixed-size upload batches. Each batch also carries a retry counter
 * and the URL path it is posted to. toJson turns a batch into the array of its events' JSON
 * payloads.
 */
package com.syvano.events;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

import com.milavia.video.utils.ListUtils;

public class EventBatch {
    public List<Event> events;
    public int retryCount = 0;
    public String path = "";

    private static EventBatch subBatch(List<Event> events, int fromIndex, int toIndex) {
        final EventBatch batch = new EventBatch();
        // subList returns a view over the caller's list, so the batch shares its elements with the
        // source list rather than owning a copy.
        batch.events = events.subList(fromIndex, toIndex);
        return batch;
    }

    public static List<EventBatch> split(List<Event> events, int batchSize) {
        // Null or empty input returns the immutable empty list, so callers must not add to the
        // result.
        List<EventBatch> batches = Collections.emptyList();
        if (!ListUtils.isEmpty(events)) {
            batches = new ArrayList<EventBatch>();
            // batchSize must be positive; the callers pass 10 or 3. Example: 7 events with size 3
            // give batchCount 2 and remainder 1, so the batches are [0,3), [3,6) and [6,7). With 2
            // events and size 3, batchCount is 0 and one batch of 2 is produced.
            int batchCount = events.size() / batchSize;
            int remainder = events.size() % batchSize;
            if (batchCount == 0 && events.size() > 0) {
                batches.add(subBatch(events, 0, events.size()));
            } else {
                for (int i = 0; i < batchCount; i++) {
                    batches.add(subBatch(events, i * batchSize, (i + 1) * batchSize));
                }
                if (remainder > 0) {
                    batches.add(subBatch(events, batchCount * batchSize, batchCount * batchSize + remainder));
                }
            }
        }

        return batches;
    }

    public JSONArray toJson() {
        final JSONArray body = new JSONArray();
        for (Event event : this.events) {
            body.put(event.getData());
        }
        return body;
    }

    /**
     * retryCount starts at 0 and rises by one before each retry. This allows the first attempt
     * plus retries at counts 1 and 2; at count 3 uploadBatch stops.
     */
    public boolean isRetryExhausted() {
        return retryCount > 2;
    }
}
