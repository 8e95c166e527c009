/*
 * Contract for sending a Volley request on a queue and supplying the auth token.
 */
package com.syvano.net;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public interface RequestDispatcher {
    void send(Request<?> r, RequestQueue queue, boolean withoutToken, String customToken);

    String getAuthToken();
}
