/*
 * Static device and identity lookups: language, IMEI, Android ID, Wi-Fi MAC, an MD5 hex digest and
 * the stored guid. The device identifier lookups return null for a null context or an unavailable
 * value instead of throwing.
 */
package com.caltanix.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class DeviceUtils {
    /**
     * What Android reports in place of the MAC address when apps may not read it.
     */
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    public static String getLanguage(Locale locale) {
        // Returns the lowercase ISO language code without the country, such as "en" for Locale.US.
        return locale.getLanguage();
    }

    /**
     * Null unless the app holds READ_PHONE_STATE and the system still hands the IMEI out.
     */
    public static String getImei(Context context) {
        // The permission check comes first, so the common denied case returns null without calling
        // TelephonyManager at all.
        if (context == null || context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager == null ? null : telephonyManager.getImei();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        // Null for a null context or when Settings holds no value.
        return context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Null when the MAC address is unknown or hidden.
     */
    public static String getMacAddress(Context context) {
        if (context == null) {
            return null;
        }
        // Gets WifiManager through the application context, so the service is not tied to an
        // activity context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connection = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String mac = connection == null ? null : connection.getMacAddress();
        // Returns null when Android reports the placeholder HIDDEN_MAC.
        return mac == null || HIDDEN_MAC.equals(mac) ? null : mac;
    }

    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null text throws NullPointerException. The 16-byte digest is turned into hex by
            // EncryptionUtils.toHex.
            return EncryptionUtils.toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5, so this path is not expected. It is rethrown
            // unchecked so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The guid stored by the first passport request, null before one exists.
     */
    public static String getDistinctId(Context context) {
        // Null until the guid has been stored.
        return LocalStorageUtils.retrieve(context, LocalStorageUtils.KEY_GUID, null);
    }
}
