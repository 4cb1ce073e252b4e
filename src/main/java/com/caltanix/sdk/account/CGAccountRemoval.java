/*
 * Gives static entry points for account removal: querying removal status, revoking a request,
 * listing usable social accounts, verifying identity and removing the account. Each method passes
 * its argument unchanged to the single instance returned by CGRemoveAccountManager.getInstance(),
 * so every call works on the same manager.
 */
package com.caltanix.sdk.account;

import com.caltanix.sdk.account.removal.CGBaseRemovalAccountInfo;
import com.caltanix.sdk.account.removal.CGRemovalAccountVerifyData;
import com.caltanix.sdk.account.removal.CGRemoveAccountDelegate;
import com.caltanix.sdk.account.removal.global.CGRemoveAccountManager;

import java.util.List;

public class CGAccountRemoval {

    /**
     * 用户中心获取删账申请状态
     */
    public static void requestAccountRemovalStatus() {
        CGRemoveAccountManager.getInstance().requestAccountRemovalStatus();
    }

    public static void revokeAccountRemoval() {
        CGRemoveAccountManager.getInstance().revokeAccountRemoval();
    }


    public static void requestAvailableSocialList(List<CGAccountType> accountTypes) {
        CGRemoveAccountManager.getInstance().requestAvailableSocialList(accountTypes);
    }

    public static void verifyUserIdentity(CGRemovalAccountVerifyData verifyData) {
        CGRemoveAccountManager.getInstance().verifyUserIdentity(verifyData);
    }

    public static void removeAccount(CGBaseRemovalAccountInfo removalAccountInfo) {
        CGRemoveAccountManager.getInstance().removeAccount(removalAccountInfo);
    }

    /**
     * None of these methods returns a value; this is the only method here that hands that shared
     * manager a callback object.
     */
    public static void setRemoveAccountDelegate(CGRemoveAccountDelegate removeAccountDelegate) {
        CGRemoveAccountManager.getInstance().setRemoveAccountDelegate(removeAccountDelegate);
    }

}
