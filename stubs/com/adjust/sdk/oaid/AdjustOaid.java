/*
 * Stand-in for Adjust's OAID plug-in (com.adjust.sdk.oaid), which no registry serves. It only
 * records whether the game asked Adjust to read the device's OAID.
 */
package com.adjust.sdk.oaid;

import android.content.Context;

public class AdjustOaid {
    private static boolean readOaid;

    /**
     * The context is ignored here. Adjust's OAID plug-in uses it to read the device's OAID.
     */
    public static void readOaid(Context context) {
        readOaid = true;
    }

    public static void doNotReadOaid() {
        readOaid = false;
    }

    public static boolean isReadingOaid() {
        return readOaid;
    }
}
