/*
 * Contract for the account-removal flow. Every method returns void, and each has a like-named
 * callback on CGRemoveAccountDelegate, which is registered through setRemoveAccountDelegate.
 */
package com.caltanix.sdk.account.removal;

import com.caltanix.sdk.account.CGAccountType;

import java.util.List;

public interface CGAccountRemovalInterface {
    void setRemoveAccountDelegate(CGRemoveAccountDelegate delegate);

    void requestAccountRemovalStatus();

    void revokeAccountRemoval();

    void requestAvailableSocialList(List<CGAccountType> typeList);

    void verifyUserIdentity(CGRemovalAccountVerifyData verifyData);

    void removeAccount(CGBaseRemovalAccountInfo removalAccountInfo);
}
