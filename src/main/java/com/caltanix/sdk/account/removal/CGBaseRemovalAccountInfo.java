/*
 * Plain holder for the account a removal acts on, with no validation; every field stays null until
 * its setter runs.
 */
package com.caltanix.sdk.account.removal;

import com.caltanix.sdk.account.CGAccountType;

/**
 * The verified account that is to be removed. The game sets the email before removeAccount.
 */
public class CGBaseRemovalAccountInfo {
    private String fpid;
    /**
     * Nothing here checks its format. CGAccountError defines EmailIsNull and EmailFormatIncorrect
     * for such checks.
     */
    private String email;
    private CGAccountType accountType;
    private String region;

    public String getFpid() {
        return fpid;
    }

    public void setFpid(String fpid) {
        this.fpid = fpid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public CGAccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(CGAccountType accountType) {
        this.accountType = accountType;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
