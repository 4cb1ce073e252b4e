/*
 * Robolectric tests for the deep-link side of CGAdjustHelper: building short links, reading a
 * payload and sharing to Messenger. Each test builds a fresh activity, records Adjust through
 * AdjustRecorder and initializes the shared helper singleton with a deeplink base URL. It then
 * installs a delegate that turns every callback into a "value|errorCode" string in answers, so
 * assertions read the newest entry. tearDown clears the static onNewIntent, because
 * ContextConstantUtils and the helper outlive a single test.
 */
package com.caltanix.sdk.marketing.adjust;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.marketing.adjust.deeplink.ShortDynamicLinkBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CGAdjustDeeplinkTest {
    /**
     * This is a singleton, so state from initialize carries across tests, and setUp initializes it
     * again every time.
     */
    private final CGAdjustHelper helper = CGAdjustHelper.getInstance();
    private final List<String> answers = new ArrayList<>();
    private Activity activity;
    private AdjustRecorder adjust;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextConstantUtils.initialize(activity, "g1", "key1");
        // Must come before helper.initialize so that the recorder receives init and
        // adjust.config() can find it.
        adjust = new AdjustRecorder(activity);
        helper.initialize(new JSONObject().put("app_token", "abcdefghijkl").put("first_launch_event_token", "first1")
                .put("deeplink", "https://game.example/link"));
        helper.setAdjustDeepLinkDelegate(new CGAdjustHelper.AdjustDeepLinkDelegate() {
            @Override
            public void OnBuildShortLinkCallback(String shortLink, CGError error) {
                // Success callbacks record a null error code, for example "link|null"; the
                // Messenger callback records just "null".
                answers.add(shortLink + "|" + code(error));
            }

            @Override
            public void OnRequestPayloadCallback(String payload, CGError error) {
                answers.add(payload + "|" + code(error));
            }

            @Override
            public void OnShareToMessengerCallback(CGError error) {
                answers.add(String.valueOf(code(error)));
            }
        });
    }

    @After
    public void tearDown() {
        // onNewIntent is static. Leaving it set would make requestPayload in a later test find
        // this test's link.
        ContextConstantUtils.onNewIntent = null;
    }

    private static Integer code(CGError error) {
        return error == null ? null : error.getErrCode();
    }

    private static ShortDynamicLinkBean bean(String payload) {
        ShortDynamicLinkBean bean = new ShortDynamicLinkBean();
        bean.setPayload(payload);
        return bean;
    }

    private String last() {
        return answers.get(answers.size() - 1);
    }

    @Test
    public void buildShortDynamicLinkCarriesThePayload() {
        helper.buildShortDynamicLink(bean("invite 7"));
        // The space in "invite 7" comes back percent-encoded as %20 in the query.
        assertEquals("https://game.example/link?payload=invite%207|null", last());
        helper.buildShortDynamicLink(bean(""));
        // An empty payload yields a null link with DeeplinkBuildFailed.
        assertEquals("null|" + CGError.DeeplinkBuildFailed.getErrCode(), last());
    }

    @Test
    public void requestPayloadFromTheOpeningLinkElseTheDeferredOne() {
        helper.requestPayload();
        // With neither an opening intent nor a deferred link, no payload is found.
        assertEquals("null|" + CGError.DeeplinkPayloadNotFound.getErrCode(), last());

        // Fires the deferred-deeplink listener that Adjust was configured with, as if Adjust had
        // delivered the link.
        adjust.config().onDeeplinkResponseListener.launchReceivedDeeplink(Uri.parse("https://game.example/link?payload=later"));
        helper.requestPayload();
        assertEquals("later|null", last());

        // The intent that opened the app wins over the deferred "later" link stored above.
        ContextConstantUtils.onNewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/link?payload=now"));
        helper.requestPayload();
        assertEquals("now|null", last());
    }

    @Test
    public void shareToMessengerStartsMessengerAndReportsItsResult() throws Exception {
        helper.shareToMessenger(bean("p1"));
        // No activity handles the share yet, so the helper reports MessengerShareFailed at once.
        assertEquals(String.valueOf(CGError.MessengerShareFailed.getErrCode()), last());

        ComponentName messenger = new ComponentName("com.facebook.orca", "com.facebook.orca.ShareActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(messenger);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        // An ACTION_SEND text/plain filter on Messenger's activity lets the share intent resolve
        // on the next call.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(messenger, filter);
        helper.shareToMessenger(bean("p1"));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ContextConstantUtils.SHARE_TO_MESSENGER_REQUEST_CODE_ADJUST, started.requestCode);
        assertEquals("com.facebook.orca|https://game.example/link?payload=p1",
                started.intent.getPackage() + "|" + started.intent.getStringExtra(Intent.EXTRA_TEXT));

        // RESULT_OK reports success as a null error; RESULT_CANCELED reports MessengerShareFailed.
        helper.onActivityResult(ContextConstantUtils.SHARE_TO_MESSENGER_REQUEST_CODE_ADJUST, Activity.RESULT_OK, null);
        assertEquals("null", last());
        helper.onActivityResult(ContextConstantUtils.SHARE_TO_MESSENGER_REQUEST_CODE_ADJUST, Activity.RESULT_CANCELED, null);
        assertEquals(String.valueOf(CGError.MessengerShareFailed.getErrCode()), last());
        // Other request codes are ignored. answers stays at three entries: the failed share, the
        // success and the cancel.
        helper.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(3, answers.size());
    }
}
