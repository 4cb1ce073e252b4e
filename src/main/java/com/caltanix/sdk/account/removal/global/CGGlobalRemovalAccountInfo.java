/*
 * Adds nothing to CGBaseRemovalAccountInfo and can be used wherever the base type is expected.
 */
package com.caltanix.sdk.account.removal.global;

import com.caltanix.sdk.account.removal.CGBaseRemovalAccountInfo;

public class CGGlobalRemovalAccountInfo extends CGBaseRemovalAccountInfo {
}
