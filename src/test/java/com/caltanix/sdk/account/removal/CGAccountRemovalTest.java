/*
 * Robolectric tests of CGAccountRemoval against a stub passport server. They cover status, removal
 * and revoke, the list of social types that can verify identity, identity verification, and the
 * refusals each call reports. Every test starts from an Active session with fpid 42 linked to fb
 * and a logged-out removal manager. Answers are read through a proxy delegate that records each
 * call's arguments, and each answer is flattened to text so one assertion checks the whole
 * callback.
 */
package com.caltanix.sdk.account.removal;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.MainLooper;
import com.caltanix.sdk.account.CGAccountRemoval;
import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.account.CGSession;
import com.caltanix.sdk.account.CGSessionBase;
import com.caltanix.sdk.account.removal.global.CGRemoveAccountManager;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.stubs.PassportServer;
import com.caltanix.stubs.SocialSignIn;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CGAccountRemovalTest {
    /**
     * One entry per delegate call, holding that call's arguments in order.
     */
    private final List<Object[]> calls = new ArrayList<>();
    private PassportServer server;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextConstantUtils.initialize(activity, "g1", "key1");
        // The stub gets the same key as initialize, so the signatures it checks match.
        server = new PassportServer("key1").start();
        ContextConstantUtils.setConfigParams("passport_client_endpoint", server.getUrl());
        CGSession session = CGSession.getInstance();
        session.setFpid("42");
        session.setSessionKey("sk");
        session.setSnsPlatform("fb");
        session.setState(CGSessionBase.State.Active);
        // The current user's uid is set to the session's fpid as well; it is set again after any
        // re-initialize.
        ContextConstantUtils.getCurrentUser().setUid("42");
        // Starts with no fb sign-in result, so verification by Facebook fails until a test signs
        // in.
        SocialSignIn.signIn("fb", null);
        // Resets the removal manager so state from an earlier test, such as an already requested
        // status, does not carry over.
        CGRemoveAccountManager.getInstance().logout();
        // Every delegate method lands in this handler, which only records its arguments; the tests
        // tell calls apart by their shape.
        CGAccountRemoval.setRemoveAccountDelegate((CGRemoveAccountDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CGRemoveAccountDelegate.class}, (proxy, method, args) -> calls.add(args)));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Makes the call and gives the delegate's answer, its error as its code. */
    private String answer(Runnable call) throws InterruptedException {
        // Only calls made after this point count, so earlier answers in the same test are ignored.
        int before = calls.size();
        call.run();
        MainLooper.idleUntil(() -> calls.size() > before);
        StringBuilder text = new StringBuilder();
        for (Object arg : calls.get(before)) {
            // Errors show as their code and account info as its fpid; other values print as they
            // are, with null for an absent one, so "42|Normal|0|null" is fpid 42, status Normal,
            // code 0 and no error.
            Object shown = arg instanceof CGError ? ((CGError) arg).getErrCode()
                    : arg instanceof CGBaseRemovalAccountInfo ? ((CGBaseRemovalAccountInfo) arg).getFpid() : arg;
            text.append(text.length() == 0 ? "" : "|").append(shown);
        }
        return text.toString();
    }

    private static CGBaseRemovalAccountInfo info(String fpid, String email) {
        CGBaseRemovalAccountInfo info = new CGBaseRemovalAccountInfo();
        info.setFpid(fpid);
        info.setEmail(email);
        return info;
    }

    private static CGRemovalAccountVerifyData verify(CGAccountType type) {
        return new CGRemovalAccountVerifyData(type, "eu");
    }

    @Test
    public void statusRemoveAndRevoke() throws Exception {
        assertEquals("42|Normal|0|null", answer(CGAccountRemoval::requestAccountRemovalStatus));
        // A status answer is also stored under REMOVE_STATUS_CODE_GENERAL.
        assertEquals(0, LocalStorageUtils.retrieveInt(ContextConstantUtils.getActiveContext(), CGRemoveAccountManager.REMOVE_STATUS_CODE_GENERAL, -1));
        // Revoking while nothing is being removed gives Unknown, -99 and error 21001.
        assertEquals("42|Unknown|-99|21001", answer(CGAccountRemoval::revokeAccountRemoval));

        // Removal moves the account to Removing with code 1, which a later status request reports
        // until revoke returns it to Normal.
        assertEquals("42|Removing|1|null", answer(() -> CGAccountRemoval.removeAccount(info("42", "ann@example.com"))));
        assertEquals("42|Removing|1|null", answer(CGAccountRemoval::requestAccountRemovalStatus));
        assertEquals("42|Normal|0|null", answer(CGAccountRemoval::revokeAccountRemoval));
    }

    @Test
    public void availableSocialListIsTheVerifiableLinkedTypes() throws Exception {
        // Only requested types linked to the session count, so with fb linked Facebook is kept and
        // Google dropped; Express alone gives 21003 and an empty list 21002.
        assertEquals("[Facebook]|null", answer(() -> CGAccountRemoval.requestAvailableSocialList(Arrays.asList(CGAccountType.Facebook, CGAccountType.Google))));
        assertEquals("null|21003", answer(() -> CGAccountRemoval.requestAvailableSocialList(Collections.singletonList(CGAccountType.Express))));
        assertEquals("null|21002", answer(() -> CGAccountRemoval.requestAvailableSocialList(Collections.emptyList())));
    }

    @Test
    public void verifyUserIdentityByExpressOrByTheLinkedSocialAccount() throws Exception {
        // Before any social list is requested, Express verification succeeds with the session's
        // fpid.
        assertEquals("42|null", answer(() -> CGAccountRemoval.verifyUserIdentity(verify(CGAccountType.Express))));

        answer(() -> CGAccountRemoval.requestAvailableSocialList(Arrays.asList(CGAccountType.Facebook, CGAccountType.Google)));
        // Once the list offers a social type, Express and the unlinked Google are refused with
        // 21005, and Facebook fails at sign-in while no result is set.
        assertEquals("null|21005", answer(() -> CGAccountRemoval.verifyUserIdentity(verify(CGAccountType.Express))));
        assertEquals("null|21005", answer(() -> CGAccountRemoval.verifyUserIdentity(verify(CGAccountType.Google))));
        assertEquals("null|" + CGError.SocialLoginFailed.getErrCode(), answer(() -> CGAccountRemoval.verifyUserIdentity(verify(CGAccountType.Facebook))));

        SocialSignIn.signIn("fb", new JSONObject().put("uid", "1001").put("access_token", "t1").put("name", "Ann"));
        // Signed in but not bound on the server, the token is rejected with the stub's bad-token
        // code.
        assertEquals("null|" + PassportServer.ERROR_BAD_SNS_TOKEN, answer(() -> CGAccountRemoval.verifyUserIdentity(verify(CGAccountType.Facebook))));
        server.bindSns("fb:1001", "t1", "42");
        assertEquals("42|null", answer(() -> CGAccountRemoval.verifyUserIdentity(verify(CGAccountType.Facebook))));
        // Bound to another fpid, verification is refused with 21005.
        server.bindSns("fb:1001", "t1", "77");
        assertEquals("null|21005", answer(() -> CGAccountRemoval.verifyUserIdentity(verify(CGAccountType.Facebook))));
    }

    @Test
    public void refusalsReachTheDelegate() throws Exception {
        // Removing before a status request is refused with 21006, and after one a mismatched fpid
        // is too; an empty email gives 21007 and a malformed one 21008.
        assertEquals("42|Unknown|-99|21006", answer(() -> CGAccountRemoval.removeAccount(info("42", "ann@example.com"))));
        answer(CGAccountRemoval::requestAccountRemovalStatus);
        assertEquals("42|Unknown|-99|21006", answer(() -> CGAccountRemoval.removeAccount(info("77", "ann@example.com"))));
        assertEquals("42|Unknown|-99|21007", answer(() -> CGAccountRemoval.removeAccount(info("42", ""))));
        assertEquals("42|Unknown|-99|21008", answer(() -> CGAccountRemoval.removeAccount(info("42", "ann@"))));

        // Re-initializing with a different key makes signatures fail at the stub, and the failure
        // still carries fpid 42.
        ContextConstantUtils.initialize(ContextConstantUtils.getCurrentActivity(), "g1", "another key");
        ContextConstantUtils.getCurrentUser().setUid("42");
        assertEquals("42|Unknown|-99|" + PassportServer.ERROR_BAD_SIGNATURE, answer(CGAccountRemoval::requestAccountRemovalStatus));

        // A Closed session is refused as not logged in.
        CGSession.getInstance().setState(CGSessionBase.State.Closed);
        assertEquals("42|Unknown|-99|" + CGError.UserNotLoggedIn.getErrCode(), answer(CGAccountRemoval::requestAccountRemovalStatus));
    }
}
