/*
 * Mutable single-field bean. payload stays null until set, and CGAdjustInnerPeresenter rejects a
 * null or empty payload.
 */
package com.caltanix.sdk.marketing.adjust.deeplink;

import com.caltanix.sdk.proguardkeep.Proguard;

/**
 * What a game's link carries: its payload.
 */
public class ShortDynamicLinkBean implements Proguard {
    private String payload;

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
