/*
 * Holds the SDK's process-wide state as static fields: the game id and key, the current user, weak
 * references to the current activity and context, an optional Application, config and
 * request-header maps, and feature flags. initialize() should run first, since it creates the
 * UserInfo that getUserId() and onUserInfoUpdate() read. A few values are also written to or read
 * from LocalStorageUtils so they can be found again later. Context lookups fall back in a fixed
 * order, ending with reflection on framework classes when no Application has been set.
 */
package com.caltanix.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class ContextConstantUtils {

    private static final String LOG_TAG = ContextConstantUtils.class.getSimpleName();
    /**
     * Keys for values kept through LocalStorageUtils; initialize() writes the game id key and
     * onUserInfoUpdate() writes the server id, level and VIP level keys, while the user id, sender
     * id and token keys are not written anywhere in this class.
     */
    public static final String KEY_RECENTLY_USERID = "CONTEXT_UTILS_RECENTLY_USERID";
    public static final String KEY_RECENTLY_SERVERID = "CONTEXT_UTILS_RECENTLY_SERVERID";
    public static final String KEY_RECENTLY_GAMEID = "CONTEXT_UTILS_RECENTLY_GAMEID";
    public static final String KEY_RECENTLY_VIPLEVEL = "CONTEXT_UTILS_RECENTLY_VIPLEVEL";
    public static final String KEY_RECENTLY_LEVEL = "CONTEXT_UTILS_RECENTLY_LEVEL";
    public static final String KEY_SENDER_ID = "CONTEXT_UTILS_SENDER_ID";
    public static final String KEY_TOKEN = "CONTEXT_UTILS_TOKEN";

    public static final String USER_PRIVACY_PROTOCOL = "privacy_policy_url";
    public static final String USER_SERVER_PROTOCOL = "terms_of_service_url";
    public static String USER_PRIVACY_PROTOCOL_URL = "http://www.game-publisher.example/privacy-policy/";
    public static String USER_SERVER_PROTOCOL_URL = "https://www.game-publisher.example/terms-of-service/";

    // 是否需要弹出隐私政策弹窗标识
    public static final String SHOW_PRIVACYPOLICY = "show_privacypolicy";
    // 签名标识
    public static final String VERSION_SIGNATURE_KEY = "publishing_mode";
    /**
     * Mutable flags that start false; nothing in this class sets or reads them.
     */
    public static boolean IS_CHINA = false;
    public static boolean IS_VERSION_SIGNATURE = false;
    public static boolean IS_OFFLINE_GAMES = false;

    public static final int SHARE_TO_MESSENGER_REQUEST_CODE = 991;
    public static final int SHARE_TO_MESSENGER_REQUEST_CODE_ADJUST = 992;
    public static final int IMAGE_PICKER_CODE = 992;
    public static final int IMAGE_CROP_CODE = 993;
    public static final int IMAGE_CAMERA_CODE = 994;
    public static final int IMAGE_FACEBOOK_SHARE = 995;
    public static final int OPEN_GALLERY = 996;

    // promotion channel context keys
    public static final String AD_MAX_KEYWORDS = "ad_max_keywords";
    public static final String DISABLE_B2B_AD_UNIT_IDS = "disable_b2b_ad_unit_ids";
    public static final String PROMOTION_APPLICABLE = "promotion_applicable";

    public static Intent onNewIntent = null;

    public static String fpcsFileName = "";

    /**
     * getSdkVersion() returns this only while no Unity version has been set.
     */
    private static final String SDK_VERSION = "7.0.4.0";
    // Just for Unity to override sdk_version
    public static String unitySdkVersion;
    /**
     * Kept until setAcc() replaces it; getAcc() returns whatever was stored last.
     */
    private static String acc = "APA";

    public static boolean isShowPrivacyWindow = false;

    /**
     * Null until initialize() or setCurrentUser() runs; onUserInfoUpdate() dereferences it without
     * a check.
     */
    private static UserInfo currentUser;
    /**
     * Created eagerly, so getConfigParams() returns null for a key that was never set rather than
     * the empty string.
     */
    private static HashMap<String, String> configHashMap = new HashMap<>(); // 用于存放额外的配置

    private static String externalIp;
    private static boolean isAppInForeground;


    //Game Info
    public static String gameId;
    public static String gameKey;

    /**
     * Weak, so holding it does not keep an Activity alive; get() can return null once that
     * Activity has been collected.
     */
    private static WeakReference<Activity> currentActivity;
    private static boolean isIdCardVerify = false;
    private static WeakReference<Context> mContext;
    /**
     * Strong reference, unlike the activity and context; when it is unset, getApplication() falls
     * back to reflection.
     */
    private static Application application;

    //是不是离线状态
    private static boolean isOffLineMode;
    private static JSONObject fpcsToolsConfig;

    private static String ddcommonWebConfig;
    // extra request headers, such as cg-seid
    private static HashMap<String, String> requestHeaderHM;

    public static final String ANTI_CACHE_IMGPATH = "Anti_Cache_ImgPath";
    public static final String ANTI_NATIVE_IMGNAME = "Anti_Native_ImgName";

    /**
     * The empty-string branch applies only when the map is null, which the field initializer and
     * setConfigParams() prevent.
     */
    public static String getConfigParams(final String key) {
        if (configHashMap != null) {
            return configHashMap.get(key);
        }
        return "";
    }

    /**
     * Recreates the map if it is missing, and overwrites any earlier value for the same key.
     */
    public static void setConfigParams(final String key, final String value) {
        if (configHashMap == null) {
            configHashMap = new HashMap<>();
        }
        configHashMap.put(key, value);
    }

    public static boolean isIdCardVerify() {
        return isIdCardVerify;
    }

    public static void setIsIdCardVerify(boolean isIdCardVerify) {
        ContextConstantUtils.isIdCardVerify = isIdCardVerify;
    }

    public static String getExternalIp() {
        return externalIp;
    }

    @Deprecated
    public static void setExternalIp(String externalIp) {
        ContextConstantUtils.externalIp = externalIp;
    }

    public static boolean getIsAppInForeground() {
        return isAppInForeground;
    }

    public static void setIsAppInForeground(boolean isAppInForeground) {
        ContextConstantUtils.isAppInForeground = isAppInForeground;
    }

    /**
     * Replaces any current user with a fresh UserInfo, so earlier user data is dropped. It stores
     * the activity weakly, sets the game id and key, and persists the game id under
     * KEY_RECENTLY_GAMEID.
     */
    public static void initialize(Activity context, String gameId, String gameKey) {
        currentUser = new UserInfo();

        currentActivity = new WeakReference<>(context);
        ContextConstantUtils.gameId = gameId;
        ContextConstantUtils.gameKey = gameKey;
        LocalStorageUtils.save(context, KEY_RECENTLY_GAMEID, gameId);
    }

    public static String getGameId() {
        return gameId;
    }

    public static String getGameKey() {
        return gameKey;
    }

    /**
     * Returns null when no activity was ever set or when it has been garbage-collected.
     */
    public static Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public static void setCurrentUser(UserInfo cuser) {
        currentUser = cuser;
    }

    public static UserInfo getCurrentUser() {
        return currentUser;
    }

    /**
     * Returns the empty string, never null, when there is no user or its uid is empty.
     */
    public static String getUserId() {
        if (getCurrentUser() != null && !TextUtils.isEmpty(getCurrentUser().getUid())) {
            return getCurrentUser().getUid();
        } else {
            return "";
        }
    }

    public static void setApplication(Application app) {
        application = app;
    }

    /**
     * Prefers the Application passed to setApplication(); otherwise it looks the Application up by
     * reflection on every call, without caching the result.
     */
    public static Application getApplication() {
        if (application == null) {
            return getCurApplication();
        }
        return application;
    }

    public static void setUnitySdkVersion (String version) {
        unitySdkVersion = version;
    }

    /**
     * A non-empty Unity version is prefixed with "U", so "2.1" gives "U2.1"; otherwise the
     * built-in SDK version is returned.
     */
    public static String getSdkVersion() {
        if (!TextUtils.isEmpty(unitySdkVersion)) {
            return String.format("U%s", unitySdkVersion);
        } else {
            return SDK_VERSION;
        }
    }

    public static void setAcc(String appPkgName) {
        acc = appPkgName;
    }
    public static String getAcc() {
        return acc;
    }

    public static boolean isOffLineMode() {
        return isOffLineMode;
    }

    public static void setIsOffLineMode(boolean isOffLineMode) {
        ContextConstantUtils.isOffLineMode = isOffLineMode;
    }

    public static void setFpcsToolsConfig(JSONObject fpcsToolsConfig) {
        ContextConstantUtils.fpcsToolsConfig = fpcsToolsConfig;
    }

    public static JSONObject getFpcsToolsConfig() {
        return fpcsToolsConfig;
    }

    public static void setDdcommonWebConfig(String ddcommonWebConfig) {
        ContextConstantUtils.ddcommonWebConfig = ddcommonWebConfig;
    }

    public static String getDdcommonWebConfig() {
        return ddcommonWebConfig;
    }



    /**
     * When no headers are held yet, reads "cg_seid" from local storage and, if it is non-empty,
     * stores the map {"cg-seid": value}. The method returns the stored map itself, so changes the
     * caller makes to it are shared, or a new empty map when nothing is stored.
     */
    public static HashMap<String, String> getRequestHeader() {
        if (requestHeaderHM == null || requestHeaderHM.size() <= 0) {
            String cg_seid = LocalStorageUtils.retrieve(getCurrentActivity(), "cg_seid", null);
            if (!TextUtils.isEmpty(cg_seid)) {
                HashMap<String, String> map = new HashMap<>();
                map.put("cg-seid", cg_seid);
                setRequestHeaderHM(map);

                LogUtil.terminal(LogUtil.LogType.d, null,LOG_TAG,"getRequestHeader from local");
            }
        }

        return requestHeaderHM == null ? new HashMap<>() : requestHeaderHM;
    }

    /**
     * A null or empty map is ignored, so this cannot clear headers that are already stored; a
     * non-empty map is kept by reference.
     */
    public static void setRequestHeaderHM(HashMap<String, String> requestHeaderHM) {
        if (requestHeaderHM != null && requestHeaderHM.size() > 0)
        ContextConstantUtils.requestHeaderHM = requestHeaderHM;
    }

    /**
     * Held weakly, like the current activity.
     */
    public static void setCurrentContext(Context context) {
        mContext = new WeakReference<>(context);
    }

    public static Context getCurrentContext() {
        if (mContext != null) {
            return mContext.get();
        }
        return null;
    }

    /**
     * Order of preference: the Application (including the reflective lookup), then the context
     * from setCurrentContext(), then the current activity; null if all three are missing.
     */
    public static Context getActiveContext() {
        if (getApplication() != null) {
            return getApplication();
        } else if (mContext != null && mContext.get() != null) {
            return mContext.get();
        } else if (getCurrentActivity() != null) {
            return getCurrentActivity();
        }
        return null;
    }

    /**
     * Copies server id, game user id and name, level, VIP level and paid flag from the remote info
     * into the current user. It needs a non-null current user, so initialize() or setCurrentUser()
     * must run first.
     */
    public static void onUserInfoUpdate(UserInfo remoteUserInfo) {
        if (remoteUserInfo != null) {
            getCurrentUser().update(remoteUserInfo.getGameServerId()
                    , remoteUserInfo.getGameUserId()
                    , remoteUserInfo.getGameUserName()
                    , remoteUserInfo.getLevel()
                    , remoteUserInfo.getVipLevel()
                    , remoteUserInfo.isPaidUser()
            );

            // Persists the merged values read back from the current user, not the raw remote ones.
            LocalStorageUtils.save(getCurrentActivity(), ContextConstantUtils.KEY_RECENTLY_SERVERID, getCurrentUser().getGameServerId());
            LocalStorageUtils.save(getCurrentActivity(), ContextConstantUtils.KEY_RECENTLY_LEVEL, getCurrentUser().getLevel());
            LocalStorageUtils.save(getCurrentActivity(), ContextConstantUtils.KEY_RECENTLY_VIPLEVEL, getCurrentUser().getVipLevel());
        }
        // Logs on every call, including when the argument is null and nothing was updated.
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE)
                .logLevel(CGLog.LogLevel.d)                       //CGer输入的日志等级
                .logs("User information updated ")               //CGer输入的日志文字信息
                .build());
    }

    /**
     * Reads the Application through the hidden ActivityThread.currentApplication() and, if that
     * gives null, through AppGlobals.getInitialApplication().
     */
    private static Application getCurApplication() {
        Application app = null;
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method method = activityThreadClass.getDeclaredMethod("currentApplication");
            method.setAccessible(true);
            app = (Application)method.invoke(null);

            if (app == null) {
                activityThreadClass = Class.forName("android.app.AppGlobals");
                method = activityThreadClass.getDeclaredMethod("getInitialApplication");
                method.setAccessible(true);
                app = (Application)method.invoke(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return app;
    }
}
