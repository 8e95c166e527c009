/*
 * Single coordinator that queues events in a static pending list and hands them to EventUploader
 * or EventStore. addEvent only queues. flushPending drains the queue and either uploads it in
 * batches of 10 on Wi-Fi or 3 otherwise, or persists it when there is no network. send and
 * sendDelayed queue, drain and upload after a delay on the main looper. syncStore reloads
 * persisted events and uploads them, and batchListener deletes each successfully uploaded batch
 * from the store. init must run first: until then uploadChunk drops events silently.
 */
package com.syvano.events;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.milavia.video.utils.DeviceInfo;
import com.milavia.video.utils.ListUtils;
import com.syvano.events.store.EventStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class EventManager {

    private static final Random random = new Random();

    private static EventManager instance = null;

    private EventUploader uploader;

    private String apiKey = "";

    protected static final List<Event> pendingEvents = new ArrayList<>();
    protected static Handler mainHandler = new Handler(Looper.getMainLooper());


    private Context context;

    /**
     * Creates the single instance lazily on the first call, under a class-level lock.
     */
    public static EventManager getInstance() {
        if (instance == null) {
            synchronized (EventManager.class) {
                if (instance == null) {
                    instance = new EventManager();
                }
            }
        }
        return instance;
    }

    private EventManager() {
    }

    /**
     * Only the first call creates the uploader; later calls, even with a different baseUrl, return
     * this unchanged. A store sync is scheduled between 10 ms and about two minutes later.
     */
    public EventManager init(Context context, String baseUrl) {
        if (uploader == null) {
            this.context = context.getApplicationContext();
            uploader = new EventUploader(this.context, baseUrl);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncStore();
                }
            }, randomDelay() + 10);
        }
        return this;
    }


    /**
     * Once a batch upload succeeds, its events are removed from the store.
     */
    private EventBatchCallback batchListener = new EventBatchCallback() {
        @Override
        public void onBatchUploaded(List<Event> events) {
            deleteFromStore(events);
        }
    };

    public EventManager setApiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    /**
     * Empty lists and calls made before init are dropped without persisting.
     */
    protected void uploadChunk(int chunk, List<Event> events, EventBatchCallback callback) {
        if (ListUtils.isEmpty(events)) {
            return;
        }
        if (uploader == null) {
            return;
        }
        uploader.upload(events, callback);
    }

    public void addEvent(Event event) {
        // contains relies on Event.equals, so an event with the same session key and serial number
        // is queued once.
        if (event != null && !pendingEvents.contains(event)) {
            pendingEvents.add(event);
        }
    }

    public void sendDelayed(final Event event, int delay) {
        // Drains the whole pending list, not just this event, so anything queued through addEvent
        // is uploaded along with it.
        final List<Event> events = addAndDrain(event);
        if (events != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadChunk(0, events, EventManager.this.batchListener);
                }
            }, delay);
        }
    }

    protected void persist(final List<Event> events) {
        EventStore.save(events);
    }

    private List<Event> addAndDrain(Event event) {
        // Returns null only for a null event, and in that case nothing is scheduled.
        List<Event> ret = null;
        if (event != null) {
            if (!pendingEvents.contains(event)) {
                pendingEvents.add(event);
            }
            ret = drainPending();
        }
        return ret;
    }

    public void send(Event event) {
        sendDelayed(event, 0);
    }

    protected void deleteFromStore(List<Event> events) {
        EventStore.delete(events);
    }

    private void syncStore() {
        // Persisted events are uploaded only when the list is non-empty and the network is
        // connected; otherwise they stay in the store.
        EventStore.loadAll(new EventStore.EventStoreListener() {
            @Override
            public void onLoaded(List<Event> events) {
                if (ListUtils.isNotEmpty(events) && DeviceInfo.isNetworkConnected(context)) {
                    uploadBatches(events, batchListener);
                }
            }
        });
        // Removes stored rows whose session_id or serial_num is empty.
        EventStore.delete("session_id=? or serial_num=?", new String[]{"", ""});
    }

    private void uploadBatches(List<Event> events, EventBatchCallback callback) {
        if (!ListUtils.isEmpty(events)) {
            // Batch size is 10 on Wi-Fi and 3 otherwise. For example, 7 stored events on mobile
            // data become three uploads of 3, 3 and 1.
            final List<EventBatch> batches = EventBatch.split(events, DeviceInfo.isWifiConnected(context) ? 10 : 3);
            int chunk = 0;
            for (EventBatch batch : batches) {
                uploadChunk(chunk, batch.events, callback);
                chunk++;
            }
        }
    }

    public boolean isReady() {
        return this.uploader != null && this.uploader.isReady();
    }

    String getApiKey() {
        return apiKey;
    }

    Context getContext() {
        return context;
    }

    public void flush() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                syncStore();
            }
        }, randomDelay());
    }

    public void flushDelayed() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flushPending();
            }
        }, 300);
    }

    public void flushPending() {
        List<Event> events = drainPending();
        // With no network, the drained events are written to EventStore, so a later syncStore can
        // pick them up.
        if (DeviceInfo.isNetworkConnected(context)) {
            uploadBatches(events, batchListener);
        } else {
            persist(events);
        }
    }

    private List<Event> drainPending() {
        // Copies before clearing so the caller owns the returned list and later addEvent calls do
        // not change it.
        List<Event> copy = new ArrayList<>(pendingEvents);
        pendingEvents.clear();
        return copy;
    }

    private static int randomDelay() {
        // Returns a value from 0 to 119999 ms.
        return random.nextInt(120000);
    }
}
