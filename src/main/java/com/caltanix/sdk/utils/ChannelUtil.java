/*
 * Reads the distribution channel from the application's manifest meta-data.
 */
package com.caltanix.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtil {

    /**
     * The application's "channel" meta-data, null when absent.
     */
    public static String getChannel(Context context) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException instead of returning null. A purely numeric meta-data value
        // is stored as a number, and getString yields null for it.
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        return info.metaData == null ? null : info.metaData.getString("channel");
    }
}
