package com.belvalin.net;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.syvano.app.AppContext;

/**
 * Holds the one Volley queue shared by the API requests; it is created and started on first use
 * from the application context.
 */
public class RequestQueueProvider {

    private static final RequestQueueProvider instance = new RequestQueueProvider();

    private RequestQueue requestQueue;

    public static RequestQueueProvider getInstance() {
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls build only one queue. AppContext must already be
     * set, which AlaskaApp.onCreate does.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(AppContext.getContext());
        }
        return requestQueue;
    }
}
