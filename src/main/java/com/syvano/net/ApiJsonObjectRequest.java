/*
 * Volley request for a JSON object whose params and headers are maps owned by the request. A
 * helper fills them through the ApiRequest methods before queuing, and getParams and getHeaders
 * return these same maps, not copies.
 */
package com.syvano.net;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * JsonObjectRequest with a mutable params map (sent in the URL, not the body) and added headers.
 */
public class ApiJsonObjectRequest extends JsonObjectRequest implements ApiRequest {
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, String> headers = new HashMap<>();

    public ApiJsonObjectRequest(int method, String url, Listener<JSONObject> listener, ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    /**
     * Sends json as the request body; the four-argument constructor above sends no JSON body.
     */
    public ApiJsonObjectRequest(int method, String url, JSONObject json, Listener<JSONObject> listener, ErrorListener errorListener) {
        super(method, url, json, listener, errorListener);
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public void addHeader(String name, String value) {
        // A later call with the same name replaces the earlier value.
        headers.put(name, value);
    }
}
