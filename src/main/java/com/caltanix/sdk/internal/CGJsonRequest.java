/*
 * Volley request used by the SDK. At send time it merges the shared request headers with an
 * optional Authorization value and posts the params as a form. It always delivers a JSONObject to
 * the listener and never a parse error.
 */
package com.caltanix.sdk.internal;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.caltanix.sdk.ContextConstantUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs its params as a form with the Authorization header and the SDK's request headers, and
 * parses the answer as a JSONObject.
 */
public class CGJsonRequest extends Request<JSONObject> {
    private final Map<String, String> params;
    private final Response.Listener<JSONObject> listener;
    /**
     * Null until setAuth is called. A null auth sends no Authorization header.
     */
    private String auth;

    public CGJsonRequest(String url, Map<String, String> params, Response.Listener<JSONObject> listener,
                         Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.params = params;
        this.listener = listener;
        // Signed requests are never answered from Volley's cache.
        setShouldCache(false);
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Copies the shared headers so that adding Authorization never changes
        // ContextConstantUtils' map. auth replaces any Authorization header already there.
        Map<String, String> headers = new HashMap<>(ContextConstantUtils.getRequestHeader());
        if (auth != null) {
            headers.put("Authorization", auth);
        }
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        JSONObject json;
        try {
            // Decodes the body as UTF-8 whatever charset the response declares.
            json = new JSONObject(new String(response.data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            // A body that is not JSON is handed on as an empty object, which has no status, so the
            // listener reports it as a response it failed to parse.
            json = new JSONObject();
        }
        // Cache headers are still parsed, but setShouldCache(false) means Volley does not store
        // the entry.
        return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Runs on the thread Volley delivers on, which is the main looper by default; that is why
        // GameHost must idle it.
        listener.onResponse(response);
    }
}
