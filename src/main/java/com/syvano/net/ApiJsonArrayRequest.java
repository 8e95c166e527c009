/*
 * Volley request for a JSON array whose params and headers are maps owned by the request. A helper
 * fills them through the ApiRequest methods before queuing, and getParams and getHeaders return
 * these same maps, not copies.
 */
package com.syvano.net;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * JsonArrayRequest with a mutable params map (sent in the URL, not the body) and added headers.
 */
public class ApiJsonArrayRequest extends JsonArrayRequest implements ApiRequest {
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, String> headers = new HashMap<>();

    public ApiJsonArrayRequest(int method, String url, Listener<JSONArray> listener, ErrorListener errorListener) {
        super(method, url, listener, errorListener);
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
        // A repeated name replaces the earlier value.
        headers.put(name, value);
    }
}
