/*
 * Builds and sends signed account-server requests: each call fills the caller's parameter map with
 * locale, device identifiers and the game id, adds a service_name, signs the finished map and
 * queues a CGJsonRequest through NetworkUtils. The endpoint is chosen from four passport endpoints
 * by the China flag and by whether a server or client API is wanted. Replies whose status is 1
 * pass their data object to the listener. Other statuses, parse failures and transport errors
 * become CGError values. The two listener interfaces differ only in whether a failed reply's data
 * object is also handed back.
 */
package com.caltanix.sdk.account;

import android.app.Activity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.EncryptionUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.NetworkUtils;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper {
    private static final String LOG_TAG = RequestHelper.class.getSimpleName();

    /**
     * Callback for request and requestUrl; onSuccess gets the reply's data object, onError gets a
     * CGError for any kind of failure.
     */
    public interface OnRequestListener {
        void onSuccess(JSONObject data);

        void onError(CGError error);
    }

    /**
     * Callback for requestUrlErrorDataReceived; on a failed status it also receives the reply's
     * data object, which is null for IP-lock, parse and connection failures.
     */
    public interface OnRequestListenerErrorDataReceived {
        void onSuccess(JSONObject data);

        void onErrorDataReceived(CGError error, JSONObject data);
    }

    /**
     * Client-API shortcut, the same as request(params, false, listener).
     */
    public static void request(Map<String, String> params, final OnRequestListener listener) {
        request(params, false, listener);
    }

    public static void request(Map<String, String> params, boolean isServerApi, final OnRequestListener listener) {
        String url;
        // IS_CHINA picks the China endpoints and isServerApi then picks server over client, e.g.
        // IS_CHINA false and isServerApi true gives getPassportServerEndpoint().
        if (ContextConstantUtils.IS_CHINA) {
            if (isServerApi) {
                url = RuntimeConstantsUtils.getChinaPassportServerEndpoint();
            } else {
                url = RuntimeConstantsUtils.getChinaPassportClientEndpoint();
            }
        } else {
            if (isServerApi) {
                url = RuntimeConstantsUtils.getPassportServerEndpoint();
            } else {
                url = RuntimeConstantsUtils.getPassportClientEndpoint();
            }
        }
        requestUrl(params, url, listener);
    }

    /**
     * Mutates paramMap in place, so the caller must pass a modifiable map and will see the added
     * fields afterwards.
     */
    public static void requestUrl(Map<String, String> paramMap, String url, final OnRequestListener listener) {
        buildBaseParameters(paramMap);

        // The logged parameters already include the base fields but not yet service_name.
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("Request URL: %s \n Request parameters: %s", url, paramMap));

        // service_name mirrors the method parameter when present, e.g. method=login gives
        // service_name=login; otherwise it is passport-request.
        paramMap.put("service_name", paramMap.containsKey("method") ? paramMap.get("method") : "passport-request");

        CGJsonRequest request = new CGJsonRequest(url, paramMap,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getInt and getJSONObject throw JSONException when status, error or
                            // data is absent, which lands in the parse-failure branch below.
                            if (response.getInt("status") == 1) {
                                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG,
                                        "json request callback response = " + response.toString());
                                listener.onSuccess(response.getJSONObject("data"));
                            } else {
                                int errorCode = response.getInt("error");
                                // Error code 9 maps to IpStateLocked and ignores any server
                                // message.
                                if (errorCode == 9) {
                                    listener.onError(CGError.IpStateLocked);
                                    return;
                                }

                                // Any other code is wrapped together with data.msg, or an empty
                                // string when that is absent.
                                CGError error = CGError.createUnKnowError(errorCode, getErrorMsg(response));
                                listener.onError(error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onError(CGError.FailedToParseAccountResponse);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Transport failures, including a timeout after the retry, all become
                // FailedToConnectToAccountServer.
                listener.onError(CGError.FailedToConnectToAccountServer);
            }
        });

        // The signature is computed from the map as it stands here, after the base fields and
        // service_name are in, which is why signing comes last.
        String auth = EncryptionUtils.makeSignatureV3(paramMap);
        request.setAuth(auth);
        // Volley retry policy: 20000 ms initial timeout, one retry, backoff multiplier 1 so the
        // retry keeps the same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
        NetworkUtils.add(request);
    }

    /**
     * Returns data.msg, or an empty string when either data or msg is missing.
     */
    public static String getErrorMsg(JSONObject jsonObject) {
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            return data.optString("msg", "");
        } else {
            return "";
        }
    }

    /**
     * Adds fields only when a value is available: an l from the caller is kept, imei and the
     * android_id group are skipped when their lookups return null, and game_id is always written,
     * replacing any caller value.
     */
    private static void buildBaseParameters(Map<String, String> paramMap) {
        Activity currentActivity = ContextConstantUtils.getCurrentActivity();

        // A caller-supplied l wins; otherwise a TW default locale gets "tw" from the block below
        // and any other locale gets DeviceUtils.getLanguage.
        if (!paramMap.containsKey("l") && !"TW".equals(Locale.getDefault().getCountry())) {
            paramMap.put("l", DeviceUtils.getLanguage(Locale.getDefault()));
        }

        if (!paramMap.containsKey("l")) {
            String country = Locale.getDefault().getCountry();
            if (country.equals("TW")) {
                paramMap.put("l", "tw");
            } else {
                paramMap.put("l", DeviceUtils.getLanguage(Locale.getDefault()));
            }
        }

        String imei = DeviceUtils.getImei(currentActivity);
        if (imei != null) {
            paramMap.put("imei", imei);
        }

        String androidId = DeviceUtils.getAndroidId(currentActivity);
        String macAddress = DeviceUtils.getMacAddress(currentActivity);

        if (androidId != null) {
            // origin_guid is the md5 of the android id followed by the MAC, e.g. id abc with a
            // null MAC hashes just abc; guid is read or created in local storage from the same
            // unhashed string.
            String originGuid = macAddress != null ? androidId + macAddress : androidId;
            paramMap.put("android_id", androidId);
            paramMap.put("origin_guid", DeviceUtils.md5(originGuid));
            paramMap.put("guid", LocalStorageUtils.retrieveOrCreateGuid(currentActivity, originGuid));
        }

        paramMap.put("game_id", ContextConstantUtils.getGameId());
    }

    // Like request(), but on a failed status also hands the response's "data" object to the listener
    public static void requestUrlErrorDataReceived(Map<String, String> params,
                                                   boolean isServerApi,
                                                   final OnRequestListenerErrorDataReceived listener) {
        // Same endpoint choice as request().
        String endpoint;
        if (ContextConstantUtils.IS_CHINA) {
            if (isServerApi) {
                endpoint = RuntimeConstantsUtils.getChinaPassportServerEndpoint();
            } else {
                endpoint = RuntimeConstantsUtils.getChinaPassportClientEndpoint();
            }
        } else {
            if (isServerApi) {
                endpoint = RuntimeConstantsUtils.getPassportServerEndpoint();
            } else {
                endpoint = RuntimeConstantsUtils.getPassportClientEndpoint();
            }
        }

        // From here the steps match requestUrl: base fields, log, service_name, then signing last.
        buildBaseParameters(params);

        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("Request URL: %s \n Request parameters: %s", endpoint, params));

        params.put("service_name", params.containsKey("method") ? params.get("method") : "passport-request");

        CGJsonRequest request = new CGJsonRequest(endpoint, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("status") == 1) {
                                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG,
                                        "json request callback response = " + response.toString());
                                listener.onSuccess(response.getJSONObject("data"));
                            } else {
                                int errorCode = response.getInt("error");
                                if (errorCode == 9) {
                                    // IP-lock, parse and connection failures pass null data; only
                                    // other error codes forward the reply's data object, which may
                                    // itself be null.
                                    listener.onErrorDataReceived(CGError.IpStateLocked, null);
                                    return;
                                }

                                CGError error = CGError.createUnKnowError(errorCode, getErrorMsg(response));
                                JSONObject errorDataJson = response.optJSONObject("data");
                                listener.onErrorDataReceived(error, errorDataJson);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onErrorDataReceived(CGError.FailedToParseAccountResponse, null);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                listener.onErrorDataReceived(CGError.FailedToConnectToAccountServer, null);
            }
        });

        String auth = EncryptionUtils.makeSignatureV3(params);
        request.setAuth(auth);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
        NetworkUtils.add(request);
    }
}
