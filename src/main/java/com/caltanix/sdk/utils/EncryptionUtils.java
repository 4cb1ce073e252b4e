/*
 * Signs request parameters with HMAC-SHA256 keyed by the game key from ContextConstantUtils.
 * makeSignatureV3 builds one canonical string from the map, computes the MAC over its UTF-8 bytes
 * and hands the raw digest to toHex for its text form.
 */
package com.caltanix.sdk.utils;

import com.caltanix.sdk.ContextConstantUtils;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtils {

    /**
     * HMAC-SHA256, keyed with the game key, over the params sorted by key as k=v joined by &,
     * in lower-case hex.
     */
    public static String makeSignatureV3(Map<String, String> params) {
        StringJoiner joined = new StringJoiner("&");
        // Copying into a TreeMap fixes the order by key, so the caller's map order never changes
        // the signature; {b=2, a=1} always signs "a=1&b=2". A null key throws here.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            joined.add(entry.getKey() + "=" + entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(ContextConstantUtils.getGameKey().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return toHex(mac.doFinal(joined.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // %02x pads to two digits and treats a negative byte as unsigned, so 10 gives "0a" and
            // -1 gives "ff"; the 32-byte digest becomes 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
