/*
 * Immutable request for identity verification, fixed at construction and serialized to JSON using
 * the type's enum name.
 */
package com.caltanix.sdk.account.removal;

import com.caltanix.sdk.account.CGAccountType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the game asks verifyUserIdentity to check: the account type and the region.
 */
public class CGRemovalAccountVerifyData {
    private final CGAccountType accountType;
    private final String region;

    public CGRemovalAccountVerifyData(CGAccountType accountType, String region) {
        this.accountType = accountType;
        this.region = region;
    }

    public CGAccountType getAccountType() {
        return accountType;
    }

    public String getRegion() {
        return region;
    }

    /**
     * For (Google, "eu") this yields {"account_type":"Google","region":"eu"}. A null type or
     * region leaves its key out, because org.json drops null values.
     */
    public String toJsonString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("account_type", accountType == null ? null : accountType.name());
            obj.put("region", region);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
