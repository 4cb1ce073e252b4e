/*
 * Game-side listener with one callback for each CGAccountRemovalInterface request.
 */
package com.caltanix.sdk.account.removal;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.proguardkeep.Proguard;

import java.util.List;

/**
 * The game's callbacks for account removal, called on the main thread. error is null on success.
 */
public interface CGRemoveAccountDelegate extends Proguard {
    void onRequestAccountRemovalStatusCallback(String fpid, CGAccountRemoveGeneralStatus generalStatus, int removeStatusCode, CGError error);

    void onRevokeAccountRemovalCallback(String fpid, CGAccountRemoveGeneralStatus generalStatus, int removeStatusCode, CGError error);

    void onRequestValidSocialListCallback(List<CGAccountType> typeList, CGError error);

    /**
     * Passes back a CGBaseRemovalAccountInfo, the same type removeAccount takes, so the game can
     * set its email and pass it on.
     */
    void onVerifyUserIdentityCallback(CGBaseRemovalAccountInfo accountInfo, CGError error);

    void onRemoveAccountCallback(String fpid, CGAccountRemoveGeneralStatus generalStatus, int removeStatusCode, CGError error);
}
