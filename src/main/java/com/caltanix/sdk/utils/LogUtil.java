/*
 * Sends SDK log output to android.util.Log, either as a type, tag and message with an optional
 * throwable, or as a built CGNormalReportLog whose text comes from its toString.
 */
package com.caltanix.sdk.utils;

import android.util.Log;

import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;

/**
 * Writes the SDK's log lines to android.util.Log.
 */
public class LogUtil {

    public enum LogType {
        d, i, w, e
    }

    public static void terminal(LogType type, Throwable throwable, String tag, String msg) {
        switch (type) {
            case e:
                Log.e(tag, msg, throwable);
                break;
            case w:
                Log.w(tag, msg, throwable);
                break;
            case i:
                Log.i(tag, msg, throwable);
                break;
            // LogType.d and any case not listed above log at debug.
            default:
                Log.d(tag, msg, throwable);
        }
    }

    public static void terminal(CGNormalReportLog log) {
        // Only level e logs as error; d, the builder's default, logs as debug.
        int priority = log.getLogLevel() == CGLog.LogLevel.e ? Log.ERROR : Log.DEBUG;
        Log.println(priority, log.getTag(), log.toString());
    }
}
