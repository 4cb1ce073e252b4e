/*
 * Factory methods for account error values, with codes running from 21001 through 21008.
 */
package com.caltanix.sdk.account;

import com.caltanix.sdk.CGError;

/**
 * Account errors. Each call returns a new CGError, so a caller may set its extra.
 */
public class CGAccountError {

    /**
     * Two calls return distinct objects, so compare results by getErrCode rather than with ==.
     * Setting extra on one leaves the others untouched.
     */
    public static CGError CurrentAccountStatus() {
        return new CGError(21001, "The account is not in a status that allows this");
    }

    public static CGError CGAccountTypeListIsNull() {
        return new CGError(21002, "The account type list is empty");
    }

    public static CGError UnmatchedSocialType() {
        return new CGError(21003, "None of the account types can be verified");
    }

    public static CGError CGErrorMissingParams() {
        return new CGError(21004, "Missing parameters");
    }

    public static CGError AccountTypeError() {
        return new CGError(21005, "Wrong account type");
    }

    public static CGError WrongProcess() {
        return new CGError(21006, "Wrong process");
    }

    public static CGError EmailIsNull() {
        return new CGError(21007, "The email is empty");
    }

    public static CGError EmailFormatIncorrect() {
        return new CGError(21008, "The email is malformed");
    }
}
