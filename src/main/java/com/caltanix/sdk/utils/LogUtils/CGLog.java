/*
 * Holds the level and type enums that CGNormalReportLog and LogUtil read.
 */
package com.caltanix.sdk.utils.LogUtils;

public class CGLog {

    public enum LogLevel {
        d, e
    }

    /**
     * rum marks a line that also belongs to the real-user-monitoring report.
     */
    public enum LogType {
        rum
    }
}
