/*
 * Coarse removal state of an account, mapped from integer status codes.
 */
package com.caltanix.sdk.account.removal;

public enum CGAccountRemoveGeneralStatus {
    Unknown,
    Normal,
    Removing;

    /**
     * 0 is Normal, 1 is Removing, anything else Unknown.
     */
    public static CGAccountRemoveGeneralStatus getStatusFromInt(int code) {
        // Any other code, such as 2 or -1, gives Unknown instead of throwing.
        switch (code) {
            case 0:
                return Normal;
            case 1:
                return Removing;
            default:
                return Unknown;
        }
    }
}
