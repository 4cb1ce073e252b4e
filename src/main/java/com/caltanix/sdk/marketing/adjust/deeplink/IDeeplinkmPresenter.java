/*
 * Contract for deeplink handling: it is configured from a helper config, answers through
 * CGAdjustHelper.AdjustDeepLinkDelegate, and is fed activity results for shares.
 */
package com.caltanix.sdk.marketing.adjust.deeplink;

import android.content.Intent;
import android.net.Uri;

import com.caltanix.sdk.marketing.adjust.CGAdjustHelper;

import org.json.JSONObject;

public interface IDeeplinkmPresenter {
    void initialize(JSONObject helperConfig);

    void parseDelayDeeplinkPayload(Uri uri);

    void setAdjustDeepLinkDelegate(CGAdjustHelper.AdjustDeepLinkDelegate delegate);

    void buildShortDynamicLink(ShortDynamicLinkBean bean);

    void requestPayload();

    void shareToMessenger(ShortDynamicLinkBean bean);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
