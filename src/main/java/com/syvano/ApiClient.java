/*
 * Builds Volley JSON requests and sends them through one shared dispatcher. Each request gets a
 * ResponseCallback as its error listener, which wraps the caller's ResultCallback; success
 * responses go straight to the Listener passed in. Every request is built first, then tied back to
 * its callback, given its parameters, and finally enqueued. Enqueuing takes the queue from
 * RequestQueueProvider and the token from UserProfileManager at send time. On failure the callback
 * turns the error into a ValueItem and calls onResult with a null second argument.
 */
package com.syvano;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.belvalin.net.RequestQueueProvider;
import com.syvano.callback2.ResultCallback;
import com.syvano.app.AppContext;
import com.syvano.net.ApiJsonArrayRequest;
import com.syvano.net.ApiJsonObjectRequest;
import com.syvano.net.ApiRequest;
import com.syvano.net.HttpRequestHelper;
import com.syvano.net.RequestDispatcher;
import com.syvano.storage.UserProfileManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

	protected final static String TAG = ApiClient.class.getSimpleName();

	/**
	 * Static, so every ApiClient and every ResponseCallback uses the same dispatcher;
	 * ResponseCallback reads its auth token from here when it is constructed.
	 */
	protected static RequestDispatcher requestManager = HttpRequestHelper
			.getInstance();

	protected <T> void getJson(int method, String url,
			Listener<JSONObject> listener,
			ResultCallback<T> callback) {
		// An empty map is passed, so the parameter copy in requestJson runs but adds nothing.
		requestJson(method, url, new HashMap<String, String>(), listener, callback);
	}

	protected <T> void requestJson(int method,
			String url,
			Map<String, String> params,
			Listener<JSONObject> listener,
			ResultCallback<T> callback) {

		// The callback must exist before the request, since the request takes it as its error
		// listener; it captures the url and the dispatcher's token now, before sending.
		ResponseCallback<T> responseCallback = new ResponseCallback<T>(callback, url);
		ApiJsonObjectRequest request = new ApiJsonObjectRequest(method, url,
				listener, responseCallback);
		// Set after construction because of that circular need; the url given above is kept unless
		// it is empty.
		responseCallback.setRequest(request);
		if (params != null) {
			try {
				// If copying throws, the trace is printed and the request is still sent without
				// the extra parameters.
				request.getParams().putAll(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Responses from this path are never cached.
		request.setShouldCache(false);
		enqueue(request);
	}

	/**
	 * Sends the JSON object as the body; no parameters are copied and caching is left at the
	 * request's default.
	 */
	protected <T> void postJson(int method, String url, JSONObject json,
			Listener<JSONObject> listener,
			ResultCallback<T> callback) {
		ResponseCallback<T> responseCallback = new ResponseCallback<T>(callback, url);
		ApiJsonObjectRequest request = new ApiJsonObjectRequest(method, url, json,
				listener, responseCallback);
		responseCallback.setRequest(request);
		enqueue(request);
	}

	public void enqueue(Request<?> request) {
		// Sent with the current auth token.
		enqueueRequest(request, RequestQueueProvider.getInstance().getRequestQueue(), false, UserProfileManager.getInstance().getToken());
	}

	/**
	 * Every enqueue variant ends here, so the dispatcher always gets the token even when
	 * withoutToken is true; the flag decides its use.
	 */
	protected void enqueueRequest(Request<?> request, RequestQueue queue, boolean withoutToken, String token) {
		requestManager.send(request, queue, withoutToken, token);
	}

	/**
	 * A null map leaves the request's parameters untouched; a failed copy is printed and ignored.
	 */
	protected void addParams(ApiRequest request, Map<String, String> params){
		if (params != null) {
			try {
				request.getParams().putAll(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void enqueue(Request<?> request, boolean withoutToken) {
		enqueueRequest(request, RequestQueueProvider.getInstance().getRequestQueue(), withoutToken, UserProfileManager.getInstance().getToken());
	}

	/**
	 * A failed put leaves the key absent from json; the trace is printed only when
	 * AppContext.debug is set.
	 */
	protected void putJsonValue(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			if (AppContext.debug) {
				e.printStackTrace();
			}
		}
	}


	public static class ResponseCallback<T> implements ErrorListener {
		private String token;
		private String url = "";
		private Request request;
		private ResultCallback<T> callback;
		private static List<Request> pendingRequests = new ArrayList<Request>();

		public ResponseCallback(ResultCallback<T> callback) {
			this.callback = callback;
			token = requestManager.getAuthToken();
		}

		public ResponseCallback(ResultCallback<T> callback, String url) {
			this.callback = callback;
			this.url = url;
			token = requestManager.getAuthToken();
		}

		private ValueItem buildResult(VolleyError error) {
			// With a network response the body is parsed; with none (no reply, or a null error)
			// logError gives null, so the callback receives null as its first argument.
			return error != null && error.networkResponse != null ? parseErrorBody(error) : logError(error);
		}

		private ValueItem logError(VolleyError error) {
			return null;
		}

		private int getStatusCode(VolleyError error) {
			// -1 stands for "no HTTP status", used when there is no network response.
			return error != null && error.networkResponse != null ? error.networkResponse.statusCode : -1;
		}

		/**
		 * The body is decoded with the platform default charset. A JSON body gives err_code (0
		 * when absent) and err_msg ("" when absent), so {"err_msg":"x"} on a 403 yields code 0,
		 * not 403. A body that is not JSON falls back to the status: an HTML page on a 500 yields
		 * 500 and error.getMessage().
		 */
		private ValueItem parseErrorBody(VolleyError error) {
			JSONObject value = null;
			ValueItem result = null;
			try{
				String jsonString = new String(error.networkResponse.data);
				value = new JSONObject(jsonString);
				result = ValueItem.create(value.optInt("err_code"), value.optString("err_msg"));
			}catch (JSONException e) {
				e.printStackTrace();
			}
			return result != null ? result : ValueItem.create(getStatusCode(error), error.getMessage());
		}

		public void setRequest(Request request) {
			this.request = request;
			if(TextUtils.isEmpty(url) && this.request != null){
				this.url = this.request.getUrl();
			}
		}

		public void onErrorResponse(VolleyError error) {
			// With no callback the error is dropped.
			if (callback != null) {
				callback.onResult(buildResult(error), null);
			}
		}
	}

	public <T> void getJsonArray(int method, String url,
			Listener<JSONArray> listener, ResultCallback<T> callback) {
		// Null params, so addParams adds nothing.
		requestJsonArray(method, url, null, listener, callback);
	}

	/**
	 * Json Array
	 */
	public <T> void requestJsonArray(int method,
			String url, Map<String, String> params,  Listener<JSONArray> listener,
			ResultCallback<T> callback) {
		// Same order as requestJson, but parameters go through addParams and caching is left at
		// the default.
		ResponseCallback<T> responseCallback = new ResponseCallback<T>(callback, url);
		ApiJsonArrayRequest request = new ApiJsonArrayRequest(method, url,
				listener, responseCallback);
		responseCallback.setRequest(request);
		addParams(request, params);
		enqueue(request);
	}
}
