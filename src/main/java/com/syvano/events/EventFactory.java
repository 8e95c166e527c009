/*
 * Builds Events either from the entries of a Bundle or from video fields, and stamps each event
 * with the current static session id under "session_id".
 */
package com.syvano.events;

import android.os.Bundle;

import java.util.Set;

import org.json.JSONArray;

public class EventFactory {

    public static Event createEvent(String eventName, Bundle data) {
        Event event = new Event(eventName);
        if (data != null) {
            Set<String> keys = data.keySet();
            for (String k : keys) {
                // Bundle values go through the Object overload of putData, so keys are not checked
                // for emptiness here.
                event.putData(k, data.get(k));
            }
        }
        // Written after the bundle entries, so it overrides any "session_id" the bundle carried.
        event.putData("session_id", Event.sessionId);

        return event;
    }

    public static Event createVideoEvent(String eventName, String src, String refreshId, String[] vid, String tagId) {
        Event event = new Event(eventName);
        event.putData("source", src);
        event.putData("refresh_id", refreshId);
        // The "vid" key is left out entirely when the array is null or empty.
        if (vid != null && vid.length > 0) {
            JSONArray array = new JSONArray();
            for (String s : vid) {
                array.put(s);
            }
            event.putData("vid", array);
        }
        event.putData("tag_id", tagId);
        event.putData("session_id", Event.sessionId);
        return event;
    }

}
