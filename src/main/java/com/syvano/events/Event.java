/*
 * Holds one analytics record: a JSON payload seeded with its type, plus a category, a serial
 * number and the session key captured when the event is built. A static session id is derived by
 * hashing the API key with the current time, or the device identifiers when the key is empty, but
 * only once AppContext reports initialized. Constructors retry that derivation while the id is
 * still empty. Equality and hashing use only the session key and serial number, which is what lets
 * EventManager skip duplicates in its pending list.
 */
package com.syvano.events;

import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import com.syvano.app.AppContext;
import com.milavia.video.utils.DeviceInfo;
import com.milavia.video.utils.Hasher;

public class Event {

    private static boolean sessionInitialized = false;
    /**
     * Added to the current time so events built in the same millisecond still get distinct
     * serials. For example, time 1000 with counter values 4 and then 5 gives "1004" and "1005".
     */
    private static final AtomicInteger serialCounter = new AtomicInteger(0);

    public static String sessionId = "";
    static {
        initSession();
    }

    public int eventId;
    public String type = "";
    public String serialNum;
    public JSONObject data;
    public int category = 1;
    /**
     * Copies sessionId at construction. If it was still empty, the constructor assigns it again
     * after retrying initSession.
     */
    public String sessionKey = sessionId;

    public Event(String type) {
        this(type, 1);
    }

    /**
     * Runs only once AppContext reports initialized; before that the session id stays empty and
     * a later call retries.
     */
    public static void initSession() {
        if (!sessionInitialized) {
            if (AppContext.initialized) {
                String key = EventManager.getInstance().getApiKey();
                if (TextUtils.isEmpty(key)) {
                    key = DeviceInfo.getImei(EventManager.getInstance().getContext()) +
                            DeviceInfo.getAndroidId(EventManager.getInstance().getContext());
                }
                sessionId = Hasher.hash(key + System.currentTimeMillis());
                sessionInitialized = true;
            }
        }
    }
    public Event(String type, int category) {
        data = new JSONObject();
        this.type = type;
        putData("type", this.type);
        this.category = category;

        // Clearing the flag forces initSession to try again. If AppContext is still not
        // initialized, sessionKey stays empty and so does the id.
        if (TextUtils.isEmpty(sessionId)) {
            sessionInitialized = false;
            initSession();
            this.sessionKey = sessionId;
        }
        this.serialNum = String.valueOf(System.currentTimeMillis() + serialCounter.incrementAndGet());
    }

    public void putData(String key, Object o) {
        try {
            data.put(key, o);
        } catch (Exception e) {
            e.printStackTrace();
            //ignore
        }

    }

    /**
     * Java picks this overload for String-typed arguments at compile time. It skips empty or null
     * keys, while the Object overload passes any key through to JSONObject.
     */
    public void putData(String key, String value) {
        try {
            if (!TextUtils.isEmpty(key)) {
                data.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            //ignore
        }
    }

    public JSONObject getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;

        // Two events are equal when both sessionKey and serialNum match, with null matching only
        // null. The type, category and data play no part.
        if (sessionKey != null ? !sessionKey.equals(event.sessionKey) : event.sessionKey != null)
            return false;
        return serialNum != null ? serialNum.equals(event.serialNum) : event.serialNum == null;

    }

    @Override
    public int hashCode() {
        int result = sessionKey != null ? sessionKey.hashCode() : 0;
        result = 31 * result + (serialNum != null ? serialNum.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Event{" +
                "serialNum='" + serialNum + '\'' +
                ", mData=" + data +
                ", id=" + eventId +
                ", type='" + type + '\'' +
                '}';
    }
}
