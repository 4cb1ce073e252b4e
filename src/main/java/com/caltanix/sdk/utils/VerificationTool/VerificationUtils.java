/*
 * Switched on by the sdk_verify_check config param; while on, FunctionSendToPc writes
 * pipe-separated result lines through LogUtil.
 */
package com.caltanix.sdk.utils.VerificationTool;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.utils.LogUtil;

/**
 * The SDK verification check that a PC tool runs against a game build.
 */
public class VerificationUtils {
    private static final String LOG_TAG = "VerificationUtils";

    public static boolean isSdkVerifyCheckStart() {
        // Only the exact text "true" turns the check on; "TRUE", an empty value or a missing param
        // leave it off.
        return "true".equals(ContextConstantUtils.getConfigParams("sdk_verify_check"));
    }

    /**
     * Logs a line for the PC tool while the check runs; result is 1 for success, 0 for failure.
     */
    public static void FunctionSendToPc(String type, String msg, int result) {
        if (isSdkVerifyCheckStart()) {
            // Logged at info level with no throwable; type "login", result 1 and msg "ok" give
            // "login|1|ok".
            LogUtil.terminal(LogUtil.LogType.i, null, LOG_TAG, String.format("%s|%d|%s", type, result, msg));
        }
    }
}
