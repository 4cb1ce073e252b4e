/*
 * Builds and reads game deeplinks without any link service. initialize stores the base link from
 * config, and buildShortDynamicLink appends the payload as a query parameter. requestPayload reads
 * the payload back from the opening intent or from a stored deferred link, and shareToMessenger
 * sends the link to Messenger. Every result goes to the one registered delegate; with no delegate,
 * results are dropped, though a Messenger share still starts.
 */
package com.caltanix.sdk.marketing.adjust.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.marketing.adjust.CGAdjustHelper;

import org.json.JSONObject;

/**
 * Deeplinks on the game's own link (the helper config's "deeplink" URL): the link carries the
 * payload as its "payload" query parameter.
 */
public class CGAdjustInnerPeresenter implements IDeeplinkmPresenter {
    private static final String PAYLOAD = "payload";
    /**
     * Package the share intent is aimed at. The share fails when no activity in that package
     * handles ACTION_SEND.
     */
    private static final String MESSENGER_PACKAGE = "com.facebook.orca";

    private String deeplink;
    private String delayDeeplinkPayload;
    private CGAdjustHelper.AdjustDeepLinkDelegate delegate;

    @Override
    public void initialize(JSONObject helperConfig) {
        // Null when the key is absent, which buildLink treats as having no link.
        deeplink = helperConfig.optString("deeplink", null);
    }

    /**
     * Keeps the payload of the deferred deeplink Adjust delivered, for requestPayload.
     */
    @Override
    public void parseDelayDeeplinkPayload(Uri uri) {
        if (uri != null) {
            // Replaces the stored payload each time, including with null when the link has no
            // payload parameter.
            delayDeeplinkPayload = uri.getQueryParameter(PAYLOAD);
        }
    }

    @Override
    public void setAdjustDeepLinkDelegate(CGAdjustHelper.AdjustDeepLinkDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The game's link carrying the bean's payload, or null without a link or a payload.
     */
    private String buildLink(ShortDynamicLinkBean bean) {
        if (TextUtils.isEmpty(deeplink) || bean == null || TextUtils.isEmpty(bean.getPayload())) {
            return null;
        }
        return Uri.parse(deeplink).buildUpon().appendQueryParameter(PAYLOAD, bean.getPayload()).build().toString();
    }

    @Override
    public void buildShortDynamicLink(ShortDynamicLinkBean bean) {
        String link = buildLink(bean);
        if (delegate != null) {
            // A null link is reported with DeeplinkBuildFailed; a built link comes with a null
            // error.
            delegate.OnBuildShortLinkCallback(link, link == null ? CGError.DeeplinkBuildFailed : null);
        }
    }

    /**
     * The payload of the link that opened the game, else the deferred one.
     */
    @Override
    public void requestPayload() {
        Activity activity = ContextConstantUtils.getCurrentActivity();
        // A link delivered through onNewIntent takes precedence over the activity's launching
        // intent.
        Intent intent = ContextConstantUtils.onNewIntent != null ? ContextConstantUtils.onNewIntent
                : activity != null ? activity.getIntent() : null;
        Uri data = intent == null ? null : intent.getData();
        // Opaque URIs, such as mailto: forms, are skipped because getQueryParameter throws on
        // them.
        String payload = data == null || data.isOpaque() ? null : data.getQueryParameter(PAYLOAD);
        if (TextUtils.isEmpty(payload)) {
            // Falls back to the deferred payload only when the intent gives no payload or an empty
            // one.
            payload = delayDeeplinkPayload;
        }
        if (delegate != null) {
            delegate.OnRequestPayloadCallback(payload, TextUtils.isEmpty(payload) ? CGError.DeeplinkPayloadNotFound : null);
        }
    }

    /**
     * Sends the link as text to Messenger; the answer comes through onActivityResult.
     */
    @Override
    public void shareToMessenger(ShortDynamicLinkBean bean) {
        String link = buildLink(bean);
        Activity activity = ContextConstantUtils.getCurrentActivity();
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, link).setPackage(MESSENGER_PACKAGE);
        // A null result from resolveActivity means Messenger is not installed or cannot take the
        // intent. The failure is then reported at once instead of starting an activity.
        if (link == null || activity == null || intent.resolveActivity(activity.getPackageManager()) == null) {
            if (delegate != null) {
                delegate.OnShareToMessengerCallback(CGError.MessengerShareFailed);
            }
            return;
        }
        // No callback is made yet. The outcome arrives only if the host forwards onActivityResult
        // to this presenter.
        activity.startActivityForResult(intent, ContextConstantUtils.SHARE_TO_MESSENGER_REQUEST_CODE_ADJUST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ContextConstantUtils.SHARE_TO_MESSENGER_REQUEST_CODE_ADJUST && delegate != null) {
            // Any result other than RESULT_OK, including a cancelled share, counts as failed.
            delegate.OnShareToMessengerCallback(resultCode == Activity.RESULT_OK ? null : CGError.MessengerShareFailed);
        }
    }
}
