/*
 * Robolectric tests for CGAdjustHelper's Adjust side: initialization, events, ad revenue,
 * attribution and lifecycle forwarding. setUp resets the static flags the helper reads (verify
 * check, offline mode and network availability) and installs a fresh AdjustRecorder. Each
 * assertion then inspects the exact object or arguments the helper handed Adjust. A test that
 * initializes again mid-way creates a new recorder first whenever it needs a clean record of init.
 * Events are compared as their token plus their sorted callback parameters, so map order never
 * matters.
 */
package com.caltanix.sdk.marketing.adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.oaid.AdjustOaid;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.SystemUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CGAdjustHelperTest {
    private final CGAdjustHelper helper = CGAdjustHelper.getInstance();
    private Activity activity;
    private AdjustRecorder adjust;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextConstantUtils.initialize(activity, "g1", "key1");
        // These statics persist across tests. Resetting them here makes the online, production
        // path the default.
        ContextConstantUtils.setConfigParams("sdk_verify_check", null);
        ContextConstantUtils.setIsOffLineMode(false);
        SystemUtil.isNetWorkAvailable = true;
        adjust = new AdjustRecorder(activity);
    }

    /**
     * Base config. With enable_resend_event false, the first-launch event goes out only once for
     * the same role.
     */
    private static JSONObject config() throws JSONException {
        return new JSONObject().put("app_token", "abcdefghijkl").put("first_launch_event_token", "first1")
                .put("new_user_event_token", "new1").put("enable_resend_event", false);
    }

    private String event(AdjustEvent event) {
        // TreeMap sorts the parameters, so "first1{fpid=42, role_id=role9}" comes out the same
        // whatever the HashMap order. Null parameters print as {}.
        return event.eventToken + new TreeMap<>(event.callbackParameters == null ? new HashMap<>() : event.callbackParameters);
    }

    private String lastEvent() {
        return event((AdjustEvent) adjust.last("trackEvent")[0]);
    }

    @Test
    public void initializeBuildsTheConfigAndStartsAdjust() throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString("channel", "store-a");
        // Puts the channel into application meta-data, which initialize turns into the default
        // tracker.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
        ContextConstantUtils.setConfigParams("sdk_verify_check", "true");
        ContextConstantUtils.setIsOffLineMode(true);
        SystemUtil.isNetWorkAvailable = false;
        // The secretId of 3 is expected back as the config's secretId below.
        JSONObject signature = new JSONObject().put("secretId", 3).put("info1", 11).put("info2", 12).put("info3", 13).put("info4", 14);
        helper.initialize(config().put("enable_open_oaid", true).put("signature", signature));

        AdjustConfig started = adjust.config();
        // sdk_verify_check "true" selects sandbox, and the "store-a" meta-data value becomes
        // defaultTracker.
        assertEquals("abcdefghijkl|sandbox|store-a|3", started.appToken + "|" + started.environment + "|" + started.defaultTracker + "|" + started.secretId);
        assertTrue(started.onAttributionChangedListener != null && started.onDeeplinkResponseListener != null);
        assertTrue(AdjustOaid.isReadingOaid());
        // Offline mode set before initialize is passed on to Adjust as setOfflineMode(true).
        assertEquals(true, adjust.last("setOfflineMode")[0]);

        // A fresh recorder, so that config() reads this second init and not the first one.
        adjust = new AdjustRecorder(activity);
        ContextConstantUtils.setConfigParams("sdk_verify_check", null);
        helper.initialize(config());
        assertEquals("production", adjust.config().environment);
        // Without enable_open_oaid, the OAID flag set by the first initialize is cleared again.
        assertFalse(AdjustOaid.isReadingOaid());

        adjust = new AdjustRecorder(activity);
        try {
            helper.initialize(config().put("app_token", null));
            fail("initialize without app_token");
        } catch (JSONException expected) {
            // A null app_token makes initialize throw JSONException before any init reaches the
            // handler.
            assertNull(adjust.last("init"));
        }
    }

    @Test
    public void eventsReachAdjust() throws Exception {
        helper.initialize(config());
        HashMap<String, String> params = new HashMap<>();
        params.put("level", "3");
        helper.adjustTrackEvent("tok1", params);
        assertEquals("tok1{level=3}", lastEvent());

        // Flag 0x11 sends the trace with its JSON fields as callback parameters. Flags 0x01 and -1
        // send nothing, so the count stays at 2.
        helper.onTraceData("trace1", new JSONObject().put("gold", 5), 0x11);
        assertEquals("trace1{gold=5}", lastEvent());
        helper.onTraceData("trace2", null, 0x01);
        helper.onTraceData("trace3", null, -1);
        assertEquals(2, adjust.count("trackEvent"));

        UserInfo role = new UserInfo();
        role.update("s1", "role9", "Ann", 1, 0, false);
        helper.onUserLogin("42");
        helper.onUserInfoUpdate(role);
        // The first role update after login sends first_launch_event_token with fpid and role_id.
        assertEquals("first1{fpid=42, role_id=role9}", lastEvent());
        // A second update for the same role sends nothing while enable_resend_event is false.
        // Initializing again with it set to true lets the event go out once more.
        helper.onUserInfoUpdate(role);
        assertEquals(3, adjust.count("trackEvent"));
        helper.initialize(config().put("enable_resend_event", true));
        helper.onUserInfoUpdate(role);
        assertEquals(4, adjust.count("trackEvent"));

        helper.onNewUser("42");
        assertEquals("new1{fpid=42}", lastEvent());
        // An empty new_user_event_token makes onNewUser send nothing, so the count stays at 5.
        helper.initialize(config().put("new_user_event_token", ""));
        helper.onNewUser("42");
        assertEquals(5, adjust.count("trackEvent"));
    }

    @Test
    public void attributionIsStoredAndItsClickLabelHandedOn() throws Exception {
        helper.initialize(config());
        List<String> messages = new ArrayList<>();
        // The listener gets the channel, the click label and the uid.
        CGAdjustHelper.registerMarketingListener((channel, message, uid) -> messages.add(channel + ":" + message + ":" + uid));
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.adid = "ad1";
        attribution.network = "Unattributed";
        attribution.trackerName = "Organic";
        attribution.campaign = "plain";
        attribution.fbInstallReferrer = "spring_vo_sale";
        attribution.clickLabel = "label1";
        ContextConstantUtils.getCurrentUser().setUid("42");
        adjust.config().onAttributionChangedListener.onAttributionChanged(attribution);

        // With a uid set, the click label is handed on at once as "adjust:label1:42".
        assertEquals("[adjust:label1:42]", messages.toString());
        assertEquals("ad1", helper.getAdjustId());
        assertEquals("Organic", helper.getCampaign());
        JSONObject stored = new JSONObject(helper.getAdjustAttribution());
        // The whole attribution is stored as JSON, fbInstallReferrer included.
        assertEquals("plain|spring_vo_sale", stored.getString("campaign") + "|" + stored.getString("fbInstallReferrer"));
        assertTrue(helper.isHighQualityUserFromAds());

        ContextConstantUtils.getCurrentUser().setUid(null);
        // With no uid, the label is held back. The next onUserLogin delivers it with the new uid
        // 43.
        adjust.config().onAttributionChangedListener.onAttributionChanged(attribution);
        assertEquals(1, messages.size());
        helper.onUserLogin("43");
        assertEquals("adjust:label1:43", messages.get(1));
        // The listener is static. Clearing it keeps later tests from writing into this test's
        // list.
        CGAdjustHelper.registerMarketingListener(null);
    }

    @Test
    public void adRevenueReachesAdjust() throws Exception {
        helper.initialize(config());
        // The stored GUID later shows up as distinct_id in the AdMob revenue's callback
        // parameters.
        LocalStorageUtils.save(activity, LocalStorageUtils.KEY_GUID, "guid1");
        UserInfo role = new UserInfo();
        role.update("s1", "role9", "Ann", 1, 0, false);
        helper.onUserLogin("42");
        helper.onUserInfoUpdate(role);

        helper.reportAdRevenueToAdjust("publisher_sdk", 2500000d, "EUR");
        AdjustAdRevenue revenue = (AdjustAdRevenue) adjust.last("trackAdRevenue")[0];
        // 2500000 reaches Adjust as 2.5, so this path divides the amount by one million.
        assertEquals("publisher_sdk|2.5|EUR", revenue.source + "|" + revenue.revenue + "|" + revenue.currency);

        helper.reportAdAdmobRevenueToAdjust(0.5, "JPY", "admob", "unit1");
        revenue = (AdjustAdRevenue) adjust.last("trackAdRevenue")[0];
        // The AdMob path keeps the amount as given and attaches distinct_id, role_id and user_id.
        assertEquals("admob_sdk|0.5|JPY|admob|unit1|{distinct_id=guid1, role_id=role9, user_id=42}", revenue.source + "|" + revenue.revenue + "|"
                + revenue.currency + "|" + revenue.adRevenueNetwork + "|" + revenue.adRevenueUnit + "|" + new TreeMap<>(revenue.callbackParameters));

        helper.reportAdMaxRevenueToAdjust(0.7, "applovin", "unit2", "menu");
        revenue = (AdjustAdRevenue) adjust.last("trackAdRevenue")[0];
        // The AppLovin MAX path fixes the currency to USD and attaches three callback parameters.
        assertEquals("applovin_max_sdk|0.7|USD|applovin|unit2|menu|3", revenue.source + "|" + revenue.revenue + "|" + revenue.currency + "|"
                + revenue.adRevenueNetwork + "|" + revenue.adRevenueUnit + "|" + revenue.adRevenuePlacement + "|" + revenue.callbackParameters.size());

        JSONObject mopub = new JSONObject().put("revenue", 0.1);
        helper.reportAdRevenueMopubToAdjust("mopub", mopub);
        // The MoPub path passes the source and the JSON object straight through as the call's two
        // arguments.
        assertEquals("mopub", adjust.last("trackAdRevenue")[0]);
        assertEquals(mopub, adjust.last("trackAdRevenue")[1]);
    }

    @Test
    public void lifecyclePushTokenNetworkAndOpenUrlReachAdjust() throws Exception {
        helper.initialize(config());
        helper.setPushToken("push1");
        helper.onPause();
        helper.onResume();
        Uri link = Uri.parse("https://game.example/open");
        helper.appWillOpenUrl(link);
        helper.netWorkConnection(false);
        // While the SDK is not in offline mode, netWorkConnection(false) forwards nothing. Once
        // offline mode is set, the same call sends setOfflineMode(true).
        assertNull(adjust.last("setOfflineMode"));
        ContextConstantUtils.setIsOffLineMode(true);
        helper.netWorkConnection(false);

        assertEquals("push1", adjust.last("setPushToken")[0]);
        assertEquals(link, adjust.last("readOpenUrl")[0]);
        assertEquals(true, adjust.last("setOfflineMode")[0]);
        // onPause and onResume reach the handler under the same names.
        assertTrue(adjust.methods.containsAll(Arrays.asList("onPause", "onResume")));
    }
}
