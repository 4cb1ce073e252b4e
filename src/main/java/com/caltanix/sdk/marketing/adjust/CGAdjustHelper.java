/*
 * Wires the Adjust attribution SDK into the marketing layer as one eagerly created singleton.
 * initialize reads a JSON config, builds an AdjustConfig with tracking, deeplink and attribution
 * listeners, and starts Adjust. The helper then forwards lifecycle, login, user-info and
 * trace-data calls to Adjust as events and ad-revenue reports. Attribution results are written to
 * local storage, where the getters read them back. Static fields carry the click label, uid and
 * role id between callbacks that can arrive in any order. Deeplink work is handed to a presenter
 * held by the instance.
 */
package com.caltanix.sdk.marketing.adjust;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.adjust.sdk.oaid.AdjustOaid;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.dynamicproxy.ApiAnnotation;
import com.caltanix.sdk.dynamicproxy.aop.AopInvocationHandler;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.marketing.BaseMarketingHelper;
import com.caltanix.sdk.marketing.adjust.deeplink.CGAdjustInnerPeresenter;
import com.caltanix.sdk.marketing.adjust.deeplink.IDeeplinkmPresenter;
import com.caltanix.sdk.marketing.adjust.deeplink.ShortDynamicLinkBean;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.utils.ChannelUtil;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.caltanix.sdk.utils.SystemUtil;
import com.caltanix.sdk.utils.VerificationTool.VerificationUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CGAdjustHelper extends BaseMarketingHelper {
    private static final String LOG_TAG = "CGAdjustHelper";
    /**
     * Storage key for the Adjust device id. The attribution listener writes it, and getAdjustId
     * reads it first before asking Adjust.
     */
    private static final String KEY_ADJUST_ID = "FP_MARKETING_ADJUST_ID";
    private static final String SUB_MODULE_VERSION = String.format("%s.%s", "7.0.4.0", 0);
    /**
     * Static, so a listener registered before initialize, or before getInstance is used, still
     * receives click labels later.
     */
    private static OnReceiveMarketingMessageListener marketingListener = null;
    /**
     * Shared static state. adjustClickLabel comes from the attribution listener, mUid from
     * onUserLogin and mRoleId from onUserInfoUpdate. The revenue reports and the first-launch
     * event read mUid and mRoleId, so they stay null until those callbacks have run.
     */
    private static String adjustClickLabel, mUid, mRoleId;

    /**
     * Assigned once in the static block at the end of the class, so every getInstance call returns
     * the same object.
     */
    private static final CGAdjustHelper instance;
    /**
     * Filled by initialize. firstLaunchEventToken is a required config key, while
     * newUserEventToken stays null unless the config has it, which turns onNewUser into a no-op.
     */
    private String appToken, firstLaunchEventToken, newUserEventToken;
    private String campaign = null;
    /**
     * debug decides whether traceRum prints anything. isResendEventEnabled lets onUserInfoUpdate
     * send the first-launch event again after the stored flag is set.
     */
    private boolean isResendEventEnabled, debug = false;

    /**
     * The deeplink presenter is created in the constructor through
     * AopInvocationHandler.newInstance. The deeplink methods below all null-check it before
     * delegating.
     */
    private IDeeplinkmPresenter mPresenter;

    private CGAdjustHelper() {
        this.mPresenter = AopInvocationHandler.newInstance(new CGAdjustInnerPeresenter());
    }

    public static OnReceiveMarketingMessageListener getMarketingListener() {
        return marketingListener;
    }

    public static void registerMarketingListener(OnReceiveMarketingMessageListener marketingListener) {
        CGAdjustHelper.marketingListener = marketingListener;
    }

    public static CGAdjustHelper getInstance() {
        return instance;
    }

    /**
     * Required keys are read with getString, so a config without app_token or
     * first_launch_event_token throws JSONException before Adjust is started. Every optional key
     * is guarded by has(). helperConfig and helperInitialized are set only after Adjust.onCreate
     * returns.
     */
    @Override
    public void initialize(JSONObject helperConfig) throws Exception {
        /*adjust Module Version*/
        traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs("adjust helper init with config data, adjust library version = " + Adjust.getSdkVersion()).build());
        traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs(String.format("Module:%s,Version:%s", LOG_TAG, SUB_MODULE_VERSION)).build());

        appToken = helperConfig.getString("app_token");
        firstLaunchEventToken = helperConfig.getString("first_launch_event_token");
        if (helperConfig.has("new_user_event_token")) {
            newUserEventToken = helperConfig.getString("new_user_event_token");
        }
        if (helperConfig.has("enable_resend_event")) {
            isResendEventEnabled = helperConfig.getBoolean("enable_resend_event");
        }
        // The OAID choice is made here, before Adjust.onCreate further down. It is turned on only
        // when enable_open_oaid is present and true; a missing key means doNotReadOaid.
        if (helperConfig.has("enable_open_oaid") && helperConfig.getBoolean("enable_open_oaid")) {
            AdjustOaid.readOaid(ContextConstantUtils.getActiveContext());
        } else {
            AdjustOaid.doNotReadOaid();
        }
        // From here on traceRum prints only if this flag is true. The two version traces above
        // therefore print only if debug was already true from an earlier call.
        if (helperConfig.has("enable")) {
            debug = helperConfig.getBoolean("enable");
        }
        // The presenter is set up only when the config carries a deeplink entry; without it the
        // presenter stays uninitialized, though it is still non-null.
        if (helperConfig.has("deeplink")) {
            if (mPresenter != null) {
                mPresenter.initialize(helperConfig);
            }
        }

        // All five signature values default to 0. With no signature object, secretId stays 0 and
        // the secretId > 0 check below skips setAppSecret.
        long secretId = 0;
        long info1 = 0;
        long info2 = 0;
        long info3 = 0;
        long info4 = 0;
        if (helperConfig.has("signature")) {
            JSONObject signatureJso = helperConfig.getJSONObject("signature");
            secretId = signatureJso.getLong("secretId");
            info1 = signatureJso.getLong("info1");
            info2 = signatureJso.getLong("info2");
            info3 = signatureJso.getLong("info3");
            info4 = signatureJso.getLong("info4");
            traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs("adjust signature loaded").build());
        }

        // The runtime environment string is used unless SDK verification is active, in which case
        // Adjust is pointed at sandbox regardless of configuration.
        String environmentString = RuntimeConstantsUtils.getEnvironment();
        if (VerificationUtils.isSdkVerifyCheckStart()) {
            environmentString = "sandbox";
        }

        // Every setting and listener has to be placed on this config before Adjust.onCreate
        // consumes it at the end of the method.
        AdjustConfig adjustConfig = new AdjustConfig(ContextConstantUtils.getCurrentActivity(), appToken, environmentString);
        adjustConfig.setLogLevel(LogLevel.VERBOSE);
        adjustConfig.setEventBufferingEnabled(false);
        adjustConfig.setSendInBackground(true);
        // The tracking listeners below all log the Adjust JSON response and pass it to
        // VerificationUtils. The last argument is 1 for success callbacks and 0 for failure
        // callbacks.
        adjustConfig.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess adjustEventSuccess) {
                traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs(String.format("adjust EventTrackingSucceeded: %s", adjustEventSuccess.jsonResponse)).build());
                VerificationUtils.FunctionSendToPc("result", String.format("adjust EventTrackingSucceeded: %s", adjustEventSuccess.jsonResponse), 1);
            }
        });
        // Each delayed deeplink is first handed back to Adjust through appWillOpenUrl and then
        // given to the presenter to parse.
        adjustConfig.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri uri) {
                traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs(String.format("adjust setOnDeeplinkResponseListener deeplink: %s", uri)).build());
                /**
                 * Adjust asks you to set the return boolean value of the setOnDeeplinkResponseListener
                 * call to true, unless you do not want the Adjust SDK to open the URL that contains
                 * the deeplink. If you do not select true, deeplinks will not open automatically.
                 */
                CGAdjustHelper.this.appWillOpenUrl(uri); // Open deeplink via setOnDeeplinkResponseListener by Adjust SDK.

                // parse
                if (mPresenter != null) {
                    mPresenter.parseDelayDeeplinkPayload(uri);
                }
                return true;
            }
        });
        adjustConfig.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure adjustEventFailure) {
                traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs(String.format("adjust EventTrackingFailed: %s", adjustEventFailure.jsonResponse)).build());
                VerificationUtils.FunctionSendToPc("result", String.format("adjust EventTrackingFailed: %s", adjustEventFailure.jsonResponse), 0);
            }
        });
        adjustConfig.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess adjustSessionSuccess) {
                traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs(String.format("adjust OnSessionTrackingSucceeded: %s", adjustSessionSuccess.jsonResponse)).build());
                VerificationUtils.FunctionSendToPc("result", String.format("adjust OnSessionTrackingSucceeded: %s", adjustSessionSuccess.jsonResponse), 1);
            }
        });
        adjustConfig.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure adjustSessionFailure) {
                traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs(String.format("adjust OnSessionTrackingFailed: %s", adjustSessionFailure.jsonResponse)).build());
                VerificationUtils.FunctionSendToPc("result", String.format("adjust OnSessionTrackingFailed: %s", adjustSessionFailure.jsonResponse), 0);
            }
        });

        // The install channel becomes the default tracker when it is non-empty. Any exception from
        // reading it is printed and ignored, so startup continues without a default tracker.
        try {
            String defaultTracker = ChannelUtil.getChannel(ContextConstantUtils.getCurrentActivity());
            if (!TextUtils.isEmpty(defaultTracker)) {
                traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs(String.format("adjust track: %s", defaultTracker)).build());
                adjustConfig.setDefaultTracker(defaultTracker);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (secretId > 0) {
            adjustConfig.setAppSecret(secretId, info1, info2, info3, info4);
        }
        // Requests cost data with attribution, which fills the costType, costAmount and
        // costCurrency fields that saveAdjustAttribution stores.
        adjustConfig.setNeedsCost(true);
        // On each attribution change the adid is persisted. The click label is kept in a static
        // field and pushed to the listener at once if a uid is already known; if not, onUserLogin
        // delivers it later. The attribution is then saved in full.
        adjustConfig.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution adjustAttribution) {
                traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.MARKETING_MODULE).eTag("onReceiveMarketingMessage").logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d).logs(String.format("adjustAttribution = %s", adjustAttribution.toString())).build());
                if (adjustAttribution.adid != null) {
                    LocalStorageUtils.save(ContextConstantUtils.getCurrentActivity(), KEY_ADJUST_ID, adjustAttribution.adid);
                }
                if (adjustAttribution.clickLabel != null) {
                    adjustClickLabel = adjustAttribution.clickLabel;
                    if (ContextConstantUtils.getCurrentUser().getUid() != null && marketingListener != null) {
                        marketingListener.onReceiveMarketingMessage("adjust", adjustClickLabel, ContextConstantUtils.getCurrentUser().getUid());
                    }
                }
                saveAdjustAttribution(adjustAttribution);
            }
        });
        Adjust.onCreate(adjustConfig);
        // Offline mode is switched on at startup only when the offline-mode option is on and no
        // network is available; netWorkConnection toggles it afterwards.
        if (ContextConstantUtils.isOffLineMode() && !SystemUtil.isNetWorkAvailable) {
            Adjust.setOfflineMode(true);
        }

        this.helperConfig = helperConfig;
        helperInitialized = true;
    }

    /**
     * Persists one attribution under several storage keys. install_source_network and
     * install_source each hold a single field. adjust_attribution holds the campaign, or the
     * Facebook referrer for unattributed installs. adjust_attribution_all holds a JSON object with
     * all fields. A null attribution is logged and nothing is stored.
     */
    private void saveAdjustAttribution(AdjustAttribution adjustAttribution) {
        if (adjustAttribution == null) {
            traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.MARKETING_MODULE).eTag("onReceiveMarketingMessage").logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e).logs("saveAdjustAttribution is null").build());
            return;
        }
        traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.MARKETING_MODULE).eTag("onReceiveMarketingMessage").logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d).logs(String.format("saveAdjustAttribution = %s", adjustAttribution.toString())).build());
        String network = adjustAttribution.network;
        String installSource = adjustAttribution.trackerName;
        // This local variable shadows the campaign field, so the instance cache used by
        // getCampaign is not changed here.
        String campaign = adjustAttribution.campaign;
        String fbInstallReferrer = adjustAttribution.fbInstallReferrer;
        // The network is compared case-insensitively, so "Unattributed" also matches. Example:
        // network "unattributed" with fbInstallReferrer "abc" stores "abc" under
        // adjust_attribution. The full JSON below still keeps the original campaign value.
        if ("unattributed".equalsIgnoreCase(network) && !TextUtils.isEmpty(fbInstallReferrer)) {
            traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.MARKETING_MODULE).eTag("onReceiveMarketingMessage").logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d).logs(String.format("fbInstallReferrer = %s", fbInstallReferrer)).build());
            campaign = fbInstallReferrer;
        }
        // Empty or null values are skipped, so an earlier non-empty value in storage is not
        // overwritten by a later empty one.
        if (!TextUtils.isEmpty(network)) {
            LocalStorageUtils.save(ContextConstantUtils.getCurrentActivity(), "install_source_network", network);
        }
        if (!TextUtils.isEmpty(installSource)) {
            LocalStorageUtils.save(ContextConstantUtils.getCurrentActivity(), "install_source", installSource);
        }
        if (!TextUtils.isEmpty(campaign)) {
            LocalStorageUtils.save(ContextConstantUtils.getCurrentActivity(), "adjust_attribution", campaign);
        }

        JSONObject object = new JSONObject();
        try {
            object.put("trackerToken", adjustAttribution.trackerToken);
            object.put("trackerName", adjustAttribution.trackerName);
            object.put("network", adjustAttribution.network);
            object.put("campaign", adjustAttribution.campaign);
            object.put("adgroup", adjustAttribution.adgroup);
            object.put("creative", adjustAttribution.creative);
            object.put("clickLabel", adjustAttribution.clickLabel);
            object.put("adid", adjustAttribution.adid);
            object.put("costType", adjustAttribution.costType);
            // If adding the cost amount throws, the entry is written as 0 so the rest of the
            // record is still saved.
            try {
                object.put("costAmount", adjustAttribution.costAmount);
            } catch (Exception e) {
                e.printStackTrace();
                object.put("costAmount", 0);
            }
            object.put("costCurrency", adjustAttribution.costCurrency);
            object.put("fbInstallReferrer", adjustAttribution.fbInstallReferrer);
            LocalStorageUtils.save(ContextConstantUtils.getCurrentActivity(), "adjust_attribution_all", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overrides the base tracer so that logs reach the terminal only when the enable flag from the
     * config is true. A null trace is ignored.
     */
    @Override
    public void traceRum(CGNormalReportLog trace) {
        if (null == trace) {
            return;
        }
        if (debug)
            LogUtil.terminal(trace);
    }

    /**
     * Empty or null tokens are dropped without reaching Adjust.
     */
    public void setPushToken(String token) {
        if (!TextUtils.isEmpty(token))
            Adjust.setPushToken(token, ContextConstantUtils.getCurrentActivity());
    }

    /**
     * Reads the stored id first and falls back to Adjust.getAdid. Any non-empty result is written
     * back, so the next call is served from storage. The result can be null or empty if neither
     * source has an id yet.
     */
    public String getAdjustId() {
        String adjustId = LocalStorageUtils.retrieve(ContextConstantUtils.getCurrentActivity(), KEY_ADJUST_ID, null);
        if (TextUtils.isEmpty(adjustId)) {
            adjustId = Adjust.getAdid();
        }
        if (!TextUtils.isEmpty(adjustId)) {
            LocalStorageUtils.save(ContextConstantUtils.getActiveContext(), KEY_ADJUST_ID, adjustId);
        }
        return adjustId;
    }

    /**
     * The revenue is divided by one million before it is reported. Example: 2500000 becomes 2.5 in
     * the given currency. A null revenue throws when it is unboxed for the division.
     */
    public void reportAdRevenueToAdjust(String adrevenuetype, Double adrevenue, String currencycode) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("reportAdRevenueToAdjust call: advervenuetype:%s, %s,%s", adrevenuetype, String.valueOf(adrevenue), currencycode));
        AdjustAdRevenue adRevenue = new AdjustAdRevenue(adrevenuetype);
        adrevenue = adrevenue / 1000000;
        adRevenue.setRevenue(adrevenue, currencycode);
        Adjust.trackAdRevenue(adRevenue);
    }

    /**
     * Reported as admob_sdk. user_id, role_id and distinct_id are attached as callback parameters
     * only when they are non-empty, so reports sent before login or before onUserInfoUpdate carry
     * fewer parameters.
     */
    public void reportAdAdmobRevenueToAdjust(Double adrevenue, String currencycode, String adrevenuenetwork, String adrevenueunit) {
        AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
        String distinctId = DeviceUtils.getDistinctId(ContextConstantUtils.getCurrentActivity());

        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("reportAdAdmobRevenueToAdjust call: mUid:%s,mRoleId\uff1a%s", mUid, mRoleId));
        if (!TextUtils.isEmpty(mUid)) {
            adRevenue.addCallbackParameter("user_id", mUid);
        }
        if (!TextUtils.isEmpty(mRoleId)) {
            adRevenue.addCallbackParameter("role_id", mRoleId);
        }
        if (!TextUtils.isEmpty(distinctId)) {
            adRevenue.addCallbackParameter("distinct_id", distinctId);
        }
        adRevenue.setRevenue(adrevenue, currencycode);
        adRevenue.setAdRevenueNetwork(adrevenuenetwork);
        adRevenue.setAdRevenueUnit(adrevenueunit);
        Adjust.trackAdRevenue(adRevenue);
    }

    /**
     * Reported as applovin_max_sdk with the same optional user, role and distinct id parameters as
     * the AdMob report, plus a placement.
     */
    public void reportAdMaxRevenueToAdjust(Double adrevenue, String adrevenuenetwork, String adrevenueunit, String placement) {
        AdjustAdRevenue adRevenue = new AdjustAdRevenue("applovin_max_sdk");
        String distinctId = DeviceUtils.getDistinctId(ContextConstantUtils.getCurrentActivity());
        if (!TextUtils.isEmpty(mUid)) {
            adRevenue.addCallbackParameter("user_id", mUid);
        }
        if (!TextUtils.isEmpty(mRoleId)) {
            adRevenue.addCallbackParameter("role_id", mRoleId);
        }
        if (!TextUtils.isEmpty(distinctId)) {
            adRevenue.addCallbackParameter("distinct_id", distinctId);
        }
        // The currency is fixed to USD here, since no currency is passed in.
        adRevenue.setRevenue(adrevenue, "USD");
        adRevenue.setAdRevenueNetwork(adrevenuenetwork);
        adRevenue.setAdRevenueUnit(adrevenueunit);
        adRevenue.setAdRevenuePlacement(placement);
        Adjust.trackAdRevenue(adRevenue);
    }

    /**
     * The JSON is passed to Adjust unchanged under the mopub source. It must be non-null, because
     * it is converted with toString for the log line first.
     */
    public void reportAdRevenueMopubToAdjust(String adrevenuetype, JSONObject adrevenuejso) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("reportAdRevenueToAdjust call: advervenuetype:%s,%s", adrevenuetype, adrevenuejso.toString()));
        Adjust.trackAdRevenue("mopub", adrevenuejso);
    }

    /**
     * @param eventToken event name on Adjust server
     */
    @ApiAnnotation(clazz = "CGAdjustHelper")
    public void adjustTrackEvent(String eventToken) {
        // Sends the event with no parameters.
        traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs("adjust helper trace event token = " + eventToken).build());
        AdjustEvent event = new AdjustEvent(eventToken);

        Adjust.trackEvent(event);
    }

    /**
     * @param eventToken event name from Adjust platform
     * @param params     event params, sent as callback parameters
     */
    @ApiAnnotation(clazz = "CGAdjustHelper")
    public void adjustTrackEvent(String eventToken, HashMap<String, String> params) {
        // Each entry becomes an Adjust callback parameter and is also added to a log string.
        // Example: {level: "5"} sends callback parameter level=5 and logs "level:5,". A null or
        // empty map sends the event with no parameters.
        AdjustEvent event = new AdjustEvent(eventToken);
        StringBuilder paramBuilder = new StringBuilder();
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                paramBuilder.append(key).append(":").append(params.get(key)).append(",");
                event.addCallbackParameter(key, params.get(key));
            }
        }
        traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.ADJUST_MODULE).logLevel(CGLog.LogLevel.d).methodName("adjustTrackEvent").logs(paramBuilder.toString()).build());
        Adjust.trackEvent(event);
    }

    /**
     * Applies only when the offline-mode option is on: Adjust goes offline whenever the flag
     * passed in is false and back online when it is true.
     */
    @Override
    public void netWorkConnection(boolean wifiConnected) {
        if (ContextConstantUtils.isOffLineMode()) {
            Adjust.setOfflineMode(!wifiConnected);
        }
    }

    /**
     * Adjust session tracking depends on these pause and resume calls mirroring the host activity
     * lifecycle.
     */
    @Override
    public void onPause() {
        Adjust.onPause();
    }

    @Override
    public void onResume() {
        Adjust.onResume();
    }

    /**
     * Stores the uid for later revenue and event parameters. If an attribution click label arrived
     * before login, it is delivered to the listener now with this uid.
     */
    @Override
    public void onUserLogin(final String uid) {
        CGAdjustHelper.mUid = uid;
        traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs("Adjust helper onUserLogin." + mUid).build());
        if (uid != null && adjustClickLabel != null) {
            traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs("Adjust helper onReceiveMarketingMessage.").build());
            if (marketingListener != null) {
                marketingListener.onReceiveMarketingMessage("adjust", adjustClickLabel, uid);
            }
        }
    }

    /**
     * Sends the first-launch event once per install, guarded by the ADJUST_FIRST_OPEN_SEND flag in
     * storage, or on every call when resend is enabled. fpid comes from mUid, so onUserLogin
     * should run first. mRoleId is refreshed only on calls that pass this check.
     */
    @Override
    public void onUserInfoUpdate(final UserInfo userInfo) {
        traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs("UserInfo." + userInfo.toString()).build());
        if (!LocalStorageUtils.retrieveBoolean(ContextConstantUtils.getCurrentActivity(), "ADJUST_FIRST_OPEN_SEND", false) || isResendEventEnabled) {
            HashMap<String, String> openParams = new HashMap<>();
            openParams.put("fpid", mUid);
            // Add distinct id if available
            String distinctId = DeviceUtils.getDistinctId(ContextConstantUtils.getCurrentActivity());
            if (!TextUtils.isEmpty(distinctId)) {
                openParams.put("distinct_id", distinctId);
            }
            mRoleId = userInfo.getGameUserId();
            if (!TextUtils.isEmpty(mRoleId)) {
                openParams.put("role_id", mRoleId);
            }
            adjustTrackEvent(firstLaunchEventToken, openParams);
            // The flag is saved after the event is queued, so a later call skips this block unless
            // resend is enabled.
            LocalStorageUtils.save(ContextConstantUtils.getCurrentActivity(), "ADJUST_FIRST_OPEN_SEND", true);
        }
    }

    /**
     * Does nothing when no new_user_event_token was configured. fpid and distinct_id are added
     * only when non-empty.
     */
    @Override
    public void onNewUser(final String uid) {
        if (TextUtils.isEmpty(newUserEventToken))
            return;
        HashMap<String, String> newUserparams = new HashMap<>();
        if (!TextUtils.isEmpty(uid)) {
            newUserparams.put("fpid", uid);
        }
        // Add distinct id if available
        String distinctId = DeviceUtils.getDistinctId(ContextConstantUtils.getCurrentActivity());
        if (!TextUtils.isEmpty(distinctId)) {
            newUserparams.put("distinct_id", distinctId);
        }
        adjustTrackEvent(newUserEventToken, newUserparams);
    }

    /**
     * Forwards a generic trace event to Adjust when the Adjust channel bit is set. Example: 0x11 &
     * 0x10 = 0x10, so the event is sent; 0x01 & 0x10 = 0, so it is ignored.
     */
    @Override
    public void onTraceData(String eventName, JSONObject eventValues, int whichDataChannel) {
        // 0x10 is the Adjust data channel bit
        traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs(String.format("[century game] adjust onTraceData whichDataChannel:%d, whichDataChannel & CGDataChannelType.ADJUST:%d", whichDataChannel, whichDataChannel & 0x10)).build());

        // -1 has every bit set and would pass the bit test below, so this return keeps it from
        // being sent to Adjust.
        if (whichDataChannel == -1) {
            return;
        }

        if ((whichDataChannel & 0x10) != 0) {
            // With no values the event goes out bare; otherwise each JSON value is read as a
            // string into the parameter map.
            if (eventValues == null) {
                adjustTrackEvent(eventName);
            } else {
                Iterator<String> iterator = eventValues.keys();
                HashMap<String, String> params = new HashMap<>();
                while (iterator.hasNext()) {
                    // A key whose value cannot be read as a string is printed and skipped, and the
                    // remaining keys are still sent.
                    try {
                        String paramName = iterator.next();
                        String paramValue = eventValues.getString(paramName);
                        params.put(paramName, paramValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                adjustTrackEvent(eventName, params);
            }
        }
    }

    /**
     * These deeplink methods all delegate to the presenter and only log when it is null. The
     * delegate set here receives the build, payload and share results.
     */
    public void setAdjustDeepLinkDelegate(AdjustDeepLinkDelegate delegate) {
        if (mPresenter != null) {
            mPresenter.setAdjustDeepLinkDelegate(delegate);
        } else {
            traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs("setAdjustDeepLinkDelegate Presenter is null.").build());
        }
    }

    public void buildShortDynamicLink(ShortDynamicLinkBean bean) {
        if (mPresenter != null) {
            mPresenter.buildShortDynamicLink(bean);
        } else {
            traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs("buildShortDynamicLink Presenter is null.").build());
        }
    }

    /**
     * Forwards activity results to the presenter, for flows it may have started through
     * buildShortDynamicLink or shareToMessenger.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPresenter != null) {
            mPresenter.onActivityResult(requestCode, resultCode, data);
        } else {
            traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs("onActivityResult Presenter is null.").build());
        }
    }

    public void requestPayload() {
        if (mPresenter != null) {
            mPresenter.requestPayload();
        } else {
            traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs("requestPayload Presenter is null.").build());
        }
    }

    public void shareToMessenger(ShortDynamicLinkBean bean) {
        if (mPresenter != null) {
            mPresenter.shareToMessenger(bean);
        } else {
            traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs("shareToMessenger Presenter is null.").build());
        }
    }

    /**
     * Passes the deeplink to Adjust with the active context. Both the delayed-deeplink listener
     * and outside callers use this path.
     */
    public void appWillOpenUrl(Uri deeplink) {
        traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs("appWillOpenUrl deeplink is " + deeplink).build());
        Adjust.appWillOpenUrl(deeplink, ContextConstantUtils.getActiveContext());
    }

    /**
     * Caches the install_source value in the field once it is non-empty. When storage is empty it
     * asks Adjust for the current attribution and saves it, but the value returned by this call is
     * the one read from storage.
     */
    public String getCampaign() {
        if (TextUtils.isEmpty(campaign)) {
            campaign = LocalStorageUtils.retrieve(ContextConstantUtils.getCurrentActivity(), "install_source", null);
            if (TextUtils.isEmpty(campaign)) {
                saveAdjustAttribution(Adjust.getAttribution());
            }
        }
        return campaign;
    }

    /**
     * Returns the adjust_attribution_all JSON read at the start of the call. When that is empty,
     * the current Adjust attribution is saved so that later calls can find it.
     */
    public String getAdjustAttribution() {
        String attribution = LocalStorageUtils.retrieve(ContextConstantUtils.getCurrentActivity(), "adjust_attribution_all", null);
        if (TextUtils.isEmpty(attribution)) {
            saveAdjustAttribution(Adjust.getAttribution());
        }
        return attribution;
    }

    /**
     * True when the stored campaign, lowercased, contains any of the four markers. Example:
     * "US_AEO_Install" becomes "us_aeo_install", which contains "_aeo_", so the result is true. An
     * empty or missing campaign gives false.
     */
    public boolean isHighQualityUserFromAds() {
        String campaign = LocalStorageUtils.retrieve(ContextConstantUtils.getCurrentActivity(), "adjust_attribution", null);
        traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs("isHighQualityUser = " + (!TextUtils.isEmpty(campaign) ? campaign : "null")).build());
        return !TextUtils.isEmpty(campaign) &&
                (campaign.toLowerCase(Locale.getDefault()).contains("_vo_")
                        || campaign.toLowerCase(Locale.getDefault()).contains("_aeo_")
                        || campaign.toLowerCase(Locale.getDefault()).contains("_2.5_")
                        || campaign.toLowerCase(Locale.getDefault()).contains("_3.0_"));
    }

    /**
     * Called with channel "adjust", the attribution click label and the user's uid, either from
     * the attribution listener or from onUserLogin.
     */
    public interface OnReceiveMarketingMessageListener extends Proguard {
        void onReceiveMarketingMessage(String channel, String message, String uid);
    }

    /**
     * Results of the presenter's deeplink operations, each paired with a CGError.
     */
    public interface AdjustDeepLinkDelegate {
        void OnBuildShortLinkCallback(String shortLink, CGError error);

        void OnRequestPayloadCallback(String payload, CGError error);

        void OnShareToMessengerCallback(CGError error);
    }

    static {
        // Eager creation at class load. The private constructor builds the presenter here, before
        // any caller can use the instance.
        instance = new CGAdjustHelper();
    }
}
