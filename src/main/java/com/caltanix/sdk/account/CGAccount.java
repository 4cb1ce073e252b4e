/*
 * Singleton whose only query, isUserLoggedIn, reports whether the shared CGSession is in its
 * active state.
 */
package com.caltanix.sdk.account;

public class CGAccount {
    private static final CGAccount instance = new CGAccount();

    private CGAccount() {
    }

    public static CGAccount getInstance() {
        return instance;
    }

    public boolean isUserLoggedIn() {
        return CGSession.getInstance().isActive();
    }
}
