/*
 * Wraps one private SharedPreferences file for the SDK with typed save, retrieve and wipe calls.
 * It also stores objects as Java serialization in Base64 text and keeps a device guid under
 * KEY_GUID. Every method checks the context first, so callers may pass null before a context
 * exists. writeObject and readObject go through save and retrieve, and retrieveOrCreateGuid reads
 * and then writes the same key.
 */
package com.caltanix.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The SDK's SharedPreferences. A null context reads as the default and writes nothing.
 */
public class LocalStorageUtils {
    private static final String LOG_TAG = LocalStorageUtils.class.getSimpleName();
    private static final String PREFS_NAME = "caltanix_sdk";
    public static final String KEY_GUID = "guid";

    /**
     * Every call asks the context for the same file by name, so all methods share one store
     * whichever context object is passed.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void save(Context context, String key, String value) {
        if (context != null) {
            // apply updates the in-memory store at once and writes to disk in the background, so a
            // following retrieve already sees the value.
            prefs(context).edit().putString(key, value).apply();
        }
    }

    public static void save(Context context, String key, int value) {
        if (context != null) {
            prefs(context).edit().putInt(key, value).apply();
        }
    }

    public static void save(Context context, String key, boolean value) {
        if (context != null) {
            prefs(context).edit().putBoolean(key, value).apply();
        }
    }

    public static String retrieve(Context context, String key, String defaultValue) {
        return context == null ? defaultValue : prefs(context).getString(key, defaultValue);
    }

    public static int retrieveInt(Context context, String key, int defaultValue) {
        return context == null ? defaultValue : prefs(context).getInt(key, defaultValue);
    }

    public static boolean retrieveBoolean(Context context, String key, boolean defaultValue) {
        return context == null ? defaultValue : prefs(context).getBoolean(key, defaultValue);
    }

    public static void wipe(Context context, String key) {
        if (context != null) {
            prefs(context).edit().remove(key).apply();
        }
    }

    /**
     * Stores the object by Java serialization, Base64-encoded.
     */
    public static void writeObject(Context context, String key, Serializable object) {
        if (context == null) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Closing the stream before toByteArray flushes its buffered data; bytes taken inside
            // the block may be incomplete.
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            // NO_WRAP keeps the text on one line and must match the flag readObject decodes with;
            // Base64 output is plain ASCII.
            save(context, key, new String(Base64.encode(bytes.toByteArray(), Base64.NO_WRAP), StandardCharsets.US_ASCII));
        } catch (Exception e) {
            // On any failure, including a field inside the object that is not serializable,
            // nothing is saved and the earlier value under the key stays.
            LogUtil.terminal(LogUtil.LogType.e, e, LOG_TAG, "writeObject failed: " + key);
        }
    }

    /**
     * Returns null when nothing is stored or the stored object cannot be read back.
     */
    public static Object readObject(Context context, String key) {
        String stored = retrieve(context, key, null);
        if (stored == null) {
            return null;
        }
        // A value written by plain save rather than writeObject, or bytes that no longer match
        // their class, fail here and give null.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (Exception e) {
            LogUtil.terminal(LogUtil.LogType.e, e, LOG_TAG, "readObject failed: " + key);
            return null;
        }
    }

    /**
     * The stored guid, else one made from originGuid and stored.
     */
    public static String retrieveOrCreateGuid(Context context, String originGuid) {
        String guid = retrieve(context, KEY_GUID, null);
        // A stored guid always wins, so originGuid only matters the first time.
        if (guid == null) {
            // nameUUIDFromBytes makes a name-based UUID, so the same originGuid always gives the
            // same guid, even after storage is wiped or when a null context means nothing is
            // saved; a null originGuid throws.
            guid = UUID.nameUUIDFromBytes(originGuid.getBytes(StandardCharsets.UTF_8)).toString();
            save(context, KEY_GUID, guid);
        }
        return guid;
    }
}
