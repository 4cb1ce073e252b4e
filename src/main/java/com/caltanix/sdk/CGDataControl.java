/*
 * Static helpers that answer social-account questions from CGAccountType and the shared CGSession,
 * and sign in through SocialSignIn, reporting the result through a CGCallback.
 */
package com.caltanix.sdk;

import android.text.TextUtils;

import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.account.CGSession;
import com.caltanix.stubs.SocialSignIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class CGDataControl {

    /**
     * Names of the social account types the SDK can sign in with.
     */
    public static List<String> getVerifiableSocialTypeList() {
        // Follows enum declaration order, giving ["Facebook", "Google"]. Express is skipped
        // because its group is Express.
        List<String> types = new ArrayList<>();
        for (CGAccountType type : CGAccountType.values()) {
            if (CGAccountType.Group.Social.equals(type.getGroup())) {
                types.add(type.name());
            }
        }
        return types;
    }

    /**
     * The social platform the current session is linked with, as a one-item list, or empty.
     */
    public static List<String> getSocialBindList() {
        String snsPlatform = CGSession.getInstance().getSnsPlatform();
        // Returns the platform code as stored, such as "fb", not a type name. The empty result is
        // a new mutable list; the other result is a fixed one-item list.
        return TextUtils.isEmpty(snsPlatform) ? new ArrayList<>() : Collections.singletonList(snsPlatform);
    }

    /**
     * Signs in with the platform of socialType and hands its profile to onSuccess; with no
     * signed-in account, onError gets SocialLoginFailed.
     */
    public static void loginSocial(String socialType, CGCallback callback) {
        // Accepts either a type name or a platform code, so "Facebook" and "fb" both sign in with
        // "fb". Express and unknown strings have no platform and end in onError.
        CGAccountType type = CGAccountType.fromString(socialType);
        JSONObject profile = type == null || type.getSocialPlatform() == null ? null
                : SocialSignIn.getSignedInProfile(type.getSocialPlatform());
        if (profile == null) {
            callback.onError(CGError.SocialLoginFailed);
        } else {
            callback.onSuccess(profile);
        }
    }
}
