/*
 * Holds one Volley RequestQueue for the whole SDK and queues every request on it.
 */
package com.caltanix.sdk.utils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.caltanix.sdk.ContextConstantUtils;

public class NetworkUtils {
    private static RequestQueue requestQueue;

    /**
     * Queues the request on the SDK's one RequestQueue, made from the active context on first use.
     */
    public static synchronized void add(Request<?> request) {
        if (requestQueue == null) {
            // The queue keeps the context it got on the first call; a later active context does
            // not replace it.
            requestQueue = Volley.newRequestQueue(ContextConstantUtils.getActiveContext());
        }
        requestQueue.add(request);
    }
}
