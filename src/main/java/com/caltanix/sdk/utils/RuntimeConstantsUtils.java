/*
 * Gives the passport endpoints for the global and China services and the Adjust environment. Each
 * getter reads its ContextConstantUtils config param on every call, so a param set later takes
 * effect at once.
 */
package com.caltanix.sdk.utils;

import android.text.TextUtils;

import com.caltanix.sdk.ContextConstantUtils;

/**
 * Endpoints and the Adjust environment: each a config param when set, else the production value.
 */
public class RuntimeConstantsUtils {

    private static String configOr(String key, String defaultValue) {
        String value = ContextConstantUtils.getConfigParams(key);
        // An empty value counts as unset, so "" and a missing key both give the built-in value,
        // while "sandbox" set for environment returns "sandbox".
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    public static String getPassportClientEndpoint() {
        return configOr("passport_client_endpoint", "https://passport.game-publisher.example/client");
    }

    public static String getPassportServerEndpoint() {
        return configOr("passport_server_endpoint", "https://passport.game-publisher.example/server");
    }

    public static String getChinaPassportClientEndpoint() {
        return configOr("china_passport_client_endpoint", "https://passport-cn.game-publisher.example/client");
    }

    public static String getChinaPassportServerEndpoint() {
        return configOr("china_passport_server_endpoint", "https://passport-cn.game-publisher.example/server");
    }

    public static String getEnvironment() {
        return configOr("environment", "production");
    }
}
