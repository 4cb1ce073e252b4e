/*
 * Result callback: onSuccess receives the response JSON and onError receives a CGError.
 */
package com.caltanix.sdk;

import org.json.JSONObject;

public interface CGCallback {
    void onSuccess(JSONObject data);

    void onError(CGError error);
}
