package com.syvano.net;

import com.android.volley.AuthFailureError;

import java.util.Map;

/**
 * What HttpRequestHelper adds to a request before it is queued: params that go into the query
 * string and extra headers. Implemented by the app's request classes.
 */
public interface ApiRequest {
    /**
     * The request's own mutable params map.
     */
    Map<String, String> getParams() throws AuthFailureError;

    /**
     * Headers are kept by name, so a later value for the same name replaces the earlier one.
     */
    void addHeader(String name, String value);
}
