/*
 * Stand-in for the social platforms' own sign-in SDKs (Facebook, Google), which can't run here.
 * It keeps the account signed in on this device for each platform, as the example or a test sets
 * it, and hands back its profile.
 */
package com.caltanix.stubs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SocialSignIn {
    private static final Map<String, JSONObject> signedIn = new HashMap<>();

    /**
     * Signs the device into the platform ("fb", "google") with this profile: uid, access_token and
     * optionally access_token_secret, auth_code, player_id, email, name. A null profile signs out.
     */
    public static synchronized void signIn(String platform, JSONObject profile) {
        if (profile == null) {
            signedIn.remove(platform);
        } else {
            signedIn.put(platform, profile);
        }
    }

    /**
     * The profile of the account signed in on the platform, or null.
     */
    public static synchronized JSONObject getSignedInProfile(String platform) {
        return signedIn.get(platform);
    }
}
