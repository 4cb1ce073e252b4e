/*
 * Error value passed to the game's callbacks and serialized as JSON. The static constants are
 * shared instances, while createUnKnowError wraps codes that come from outside.
 */
package com.caltanix.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error reported to the game: a code, a message and optional extra detail.
 */
public class CGError {
    /**
     * Each constant is a single shared object, so calling setExtra on one changes it for every
     * later user. CGAccountError returns a new instance per call instead.
     */
    public static final CGError UserNotLoggedIn = new CGError(20001, "User is not logged in");
    public static final CGError FailedToParseAccountResponse = new CGError(20002, "Failed to parse the account server response");
    public static final CGError FailedToConnectToAccountServer = new CGError(20003, "Failed to connect to the account server");
    public static final CGError IpStateLocked = new CGError(20009, "IP state locked");
    public static final CGError SocialLoginFailed = new CGError(20010, "No social account is signed in");
    public static final CGError DeeplinkBuildFailed = new CGError(30001, "No deeplink configured or no payload given");
    public static final CGError DeeplinkPayloadNotFound = new CGError(30002, "No deeplink payload found");
    public static final CGError MessengerShareFailed = new CGError(30003, "Sharing to Messenger failed");

    private final int errCode;
    private final String errMsg;
    /**
     * The only mutable field; it stays null until setExtra is called.
     */
    private String extra;

    public CGError(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    /**
     * An error whose code and message come from elsewhere, such as the passport server.
     */
    public static CGError createUnKnowError(int errCode, String errMsg) {
        // There is no lookup against the constants: a code such as 20001 still yields a new
        // object, not UserNotLoggedIn.
        return new CGError(errCode, errMsg);
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * For UserNotLoggedIn this builds {"code":20001,"msg":"User is not logged in"}. org.json drops
     * a key whose value is null, so "extra" appears only once it has been set.
     */
    public String toJsonString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", errCode);
            obj.put("msg", errMsg);
            obj.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
