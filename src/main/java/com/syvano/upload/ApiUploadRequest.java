/*
 * Volley POST request for uploads. Callers fill the MultipartBuilder obtained from getBuilder.
 * Volley then calls getBodyContentType and getBody, which both read that one builder, so the
 * boundary in the header matches the one in the body. The reply bytes are decoded with the
 * response's charset and parsed into a JSONObject, which deliverResponse passes to the listener.
 * Params and headers are plain maps filled through the ApiRequest methods.
 */
package com.syvano.upload;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.syvano.net.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Multipart POST whose body comes from the MultipartBuilder; the response is read as a JSON object.
 */
public class ApiUploadRequest extends Request<JSONObject> implements ApiRequest {
    private final Listener<JSONObject> listener;
    private final MultipartBuilder builder = new MultipartBuilder();
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, String> headers = new HashMap<>();

    public ApiUploadRequest(String url, Listener<JSONObject> listener, ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
    }

    public MultipartBuilder getBuilder() {
        return builder;
    }

    @Override
    public String getBodyContentType() {
        return builder.getContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            return builder.build();
        } catch (Exception e) {
            // A file that cannot be read surfaces as AuthFailureError, the only checked error
            // getBody may throw. Volley then fails the request through the error listener instead
            // of sending it.
            throw new AuthFailureError("cannot read upload file", e);
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // utf-8 is used only when the Content-Type header names no charset.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any decoding or JSON error, for example an HTML error page, becomes a ParseError for
            // the error listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // When the listener is null, the parsed response is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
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
        headers.put(name, value);
    }
}
