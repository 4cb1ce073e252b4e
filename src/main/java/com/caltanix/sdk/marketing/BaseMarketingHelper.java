/*
 * Base for marketing partner integrations. A subclass is configured once through initialize, then
 * receives lifecycle, network, user and event notifications. helperConfig and helperInitialized
 * are left for subclasses to fill.
 */
package com.caltanix.sdk.marketing;

import android.content.Intent;

import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;

import org.json.JSONObject;

/**
 * A marketing partner's helper: configured once, then told of the game's lifecycle, users and
 * events.
 */
public abstract class BaseMarketingHelper {
    protected JSONObject helperConfig;
    /**
     * Stays false until a subclass sets it; nothing in this class sets it.
     */
    protected boolean helperInitialized = false;

    public abstract void initialize(JSONObject helperConfig) throws Exception;

    public abstract void traceRum(CGNormalReportLog trace);

    public abstract void netWorkConnection(boolean wifiConnected);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onUserLogin(String uid);

    public abstract void onUserInfoUpdate(UserInfo userInfo);

    public abstract void onNewUser(String uid);

    public abstract void onTraceData(String eventName, JSONObject eventValues, int whichDataChannel);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
