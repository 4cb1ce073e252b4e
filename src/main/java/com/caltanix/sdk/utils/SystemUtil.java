/*
 * One public static network flag, shared by the whole process, that any caller may set or read.
 */
package com.caltanix.sdk.utils;

public class SystemUtil {
    /**
     * The last network state the game reported; true until told otherwise.
     */
    public static boolean isNetWorkAvailable = true;
}
