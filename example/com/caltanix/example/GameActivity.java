/*
 * Drives the SDK from a host activity in a fixed order. onCreate initializes the SDK with the game
 * id and key and with the passport endpoint taken from the launching intent. It then fills the
 * shared session as a logged-in account, registers a removal delegate and asks for the removal
 * status. Last, it starts Adjust in offline mode, tracks one event and builds one link. Every
 * callback only prints what it received, and json turns a null error into null text. Only the
 * status callback also sets removalStatusReported, the flag GameHost polls to learn that the round
 * trip has finished.
 */
package com.caltanix.example;

import android.app.Activity;
import android.os.Bundle;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.CGAccountRemoval;
import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.account.CGSession;
import com.caltanix.sdk.account.CGSessionBase;
import com.caltanix.sdk.account.removal.CGAccountRemoveGeneralStatus;
import com.caltanix.sdk.account.removal.CGBaseRemovalAccountInfo;
import com.caltanix.sdk.account.removal.CGRemoveAccountDelegate;
import com.caltanix.sdk.marketing.adjust.CGAdjustHelper;
import com.caltanix.sdk.marketing.adjust.deeplink.ShortDynamicLinkBean;
import com.caltanix.sdk.utils.SystemUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/** A game's activity using the SDK: account removal status, then Adjust events and a short link. */
public class GameActivity extends Activity {
    public static final String GAME_ID = "1001";
    /**
     * Passed to ContextConstantUtils.initialize, and also the key GameHost gives the
     * PassportServer it starts.
     */
    public static final String GAME_KEY = "example-game-key";
    /**
     * Used as the session's fpid and as the current user's uid, and embedded in the link payload
     * as "invite-from-100200300".
     */
    public static final String FPID = "100200300";
    /** Intent extra with the passport endpoint, which the host (GameHost) provides. */
    public static final String EXTRA_PASSPORT_URL = "passport_url";

    /** Set once the removal status callback has arrived; it comes later, on the main looper. */
    public volatile boolean removalStatusReported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run before startSdk hands this activity to the SDK as its Context.
        super.onCreate(savedInstanceState);
        try {
            startSdk();
        } catch (Exception e) {
            // startSdk declares Exception because JSONObject.put throws the checked JSONException.
            // Rethrowing it unchecked makes activity creation fail, so the failure surfaces
            // through GameHost's setup() call rather than as a silent wait.
            throw new RuntimeException(e);
        }
    }

    private void startSdk() throws Exception {
        // 1. The SDK, pointed at the passport server.
        ContextConstantUtils.initialize(this, GAME_ID, GAME_KEY);
        // Read after initialize. The extra is null if the activity is launched without
        // EXTRA_PASSPORT_URL; GameHost's intent always supplies it.
        ContextConstantUtils.setConfigParams("passport_client_endpoint", getIntent().getStringExtra(EXTRA_PASSPORT_URL));

        // 2. Stand-in for a finished login.
        CGSession session = CGSession.getInstance();
        session.setFpid(FPID);
        session.setSessionKey("session-key-1");
        session.setSnsPlatform("fb");
        // The session is marked Active before the removal request, and this is the state
        // CGAccount.isUserLoggedIn checks.
        session.setState(CGSessionBase.State.Active);
        ContextConstantUtils.getCurrentUser().setUid(FPID);

        // 3. Account removal: ask the passport server for this account's status.
        CGAccountRemoval.setRemoveAccountDelegate(new CGRemoveAccountDelegate() {
            @Override
            public void onRequestAccountRemovalStatusCallback(String fpid, CGAccountRemoveGeneralStatus generalStatus, int removeStatusCode, CGError error) {
                System.out.println("onRequestAccountRemovalStatusCallback: fpid=" + fpid + " status=" + generalStatus
                        + " code=" + removeStatusCode + " error=" + json(error));
                // Written on the main thread and read by GameHost's polling loop. Only this
                // callback sets it, so the other removal callbacks never end the wait.
                removalStatusReported = true;
            }

            @Override
            public void onRevokeAccountRemovalCallback(String fpid, CGAccountRemoveGeneralStatus generalStatus, int removeStatusCode, CGError error) {
                System.out.println("onRevokeAccountRemovalCallback: fpid=" + fpid + " status=" + generalStatus
                        + " code=" + removeStatusCode + " error=" + json(error));
            }

            @Override
            public void onRequestValidSocialListCallback(List<CGAccountType> typeList, CGError error) {
                System.out.println("onRequestValidSocialListCallback: " + typeList + " error=" + json(error));
            }

            @Override
            public void onVerifyUserIdentityCallback(CGBaseRemovalAccountInfo accountInfo, CGError error) {
                System.out.println("onVerifyUserIdentityCallback: fpid=" + (accountInfo == null ? null : accountInfo.getFpid())
                        + " error=" + json(error));
            }

            @Override
            public void onRemoveAccountCallback(String fpid, CGAccountRemoveGeneralStatus generalStatus, int removeStatusCode, CGError error) {
                System.out.println("onRemoveAccountCallback: fpid=" + fpid + " status=" + generalStatus
                        + " code=" + removeStatusCode + " error=" + json(error));
            }
        });
        CGAccountRemoval.requestAccountRemovalStatus();

        // 4. Adjust. Started offline so that Adjust sends nothing over the network (this host has
        // none): with offline mode allowed and no network, the helper calls Adjust.setOfflineMode(true).
        ContextConstantUtils.setIsOffLineMode(true);
        // Forcing the static network flag to false before initialize makes the offline branch
        // apply even when the machine does have a network.
        SystemUtil.isNetWorkAvailable = false;
        CGAdjustHelper adjust = CGAdjustHelper.getInstance();
        // "deeplink" is the same key that CGAdjustInnerPeresenter.initialize reads as the base
        // link it appends payloads to.
        adjust.initialize(new JSONObject()
                .put("app_token", "abcdefghijkl")
                .put("first_launch_event_token", "abc123")
                .put("deeplink", "https://game.example/link"));
        // The event parameters are {level=5}. They are printed after the call, so the output shows
        // exactly what was passed.
        HashMap<String, String> params = new HashMap<>();
        params.put("level", "5");
        adjust.adjustTrackEvent("lvl5up", params);
        System.out.println("adjustTrackEvent: lvl5up " + params);

        // Registered before buildShortDynamicLink, because CGAdjustInnerPeresenter drops a build
        // result when no delegate is set.
        adjust.setAdjustDeepLinkDelegate(new CGAdjustHelper.AdjustDeepLinkDelegate() {
            @Override
            public void OnBuildShortLinkCallback(String shortLink, CGError error) {
                System.out.println("OnBuildShortLinkCallback: shortLink=" + shortLink + " error=" + json(error));
            }

            @Override
            public void OnRequestPayloadCallback(String payload, CGError error) {
                System.out.println("OnRequestPayloadCallback: payload=" + payload + " error=" + json(error));
            }

            @Override
            public void OnShareToMessengerCallback(CGError error) {
                System.out.println("OnShareToMessengerCallback: error=" + json(error));
            }
        });
        ShortDynamicLinkBean bean = new ShortDynamicLinkBean();
        bean.setPayload("invite-from-" + FPID);
        adjust.buildShortDynamicLink(bean);
    }

    private static String json(CGError error) {
        // Delegates pass a null error on success, so in that case this prints "error=null" instead
        // of throwing.
        return error == null ? null : error.toJsonString();
    }
}
