/*
 * Provides the login session singleton, which is built once when the class loads. It is restored
 * from the object stored under KEY_SESSION: a stored CGSession is used as is, and any other stored
 * object is converted through its toJsonString() output. The session is marked as coming from
 * cache, and Active, only when it has both an fpid and a session key; otherwise it starts Closed.
 * Storage and clearing come from CGSessionBase.
 */
package com.caltanix.sdk.account;

import android.text.TextUtils;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.ReflectionUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class CGSession extends CGSessionBase implements Serializable {
    private static final String LOG_TAG = CGSession.class.getSimpleName();
    private static final long serialVersionUID = 7421096634182621219L;
    /**
     * Set once by the static initializer and never null afterwards.
     */
    private static CGSession instance = null;

    /**
     * A new session starts Closed and not from cache; only the static initializer calls this.
     */
    private CGSession() {
        setFromCache(false);
        setState(State.Closed);

    }

    public static CGSession getInstance() {
        return instance;
    }

    static {
        // Runs at class load and reads storage through the current activity, so the activity
        // should be set in ContextConstantUtils before this class is first used.
        Object o = LocalStorageUtils.readObject(ContextConstantUtils.getCurrentActivity(), KEY_SESSION);
        if (o != null) {
            if (o instanceof CGSession) {
                instance = (CGSession) o;
            } else {
                // A stored object of another class is rebuilt from the JSON produced by its own
                // toJsonString() method.
                try {
                    // migrate fields from a session cached by an older class
                    String json = (String) ReflectionUtils.invokeInstanceMethod(o, "toJsonString");
                    // Assigned before parsing, so if a later step throws, the fields filled so far
                    // are kept and the checks below decide the state.
                    instance = new CGSession();
                    JSONObject obj = new JSONObject(json);
                    // update expire_on
                    if (obj.has("expire_on")) {
                        // Read as an int and widened to the long field.
                        instance.setExpireOn(obj.getInt("expire_on"));
                    }
                    // update account type
                    String accountType = obj.getString("account_type");
                    instance.setAccountType(CGAccountType.fromString(accountType));
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.ACCOUNT_MODULE)
                            .module(CGNormalReportLog.ACCOUNT_MODULE)
                            .logLevel(CGLog.LogLevel.d)                       //CGer输入的日志等级
                            .logs("oldSession:" + accountType)               //CGer输入的日志文字信息
                            .build());
                    // "fpid" and "session_key" are required in the same way; without them the
                    // session cannot be restored as Active below.
                    instance.setFpid(obj.getString("fpid"));
                    instance.setSessionKey(obj.getString("session_key"));

                    if (obj.has("email")) {
                        instance.setEmail(obj.getString("email"));
                    }

                    if (obj.has("mobile")) {
                        // "csc" is read only when "mobile" is present, and it must be present too,
                        // or the catch is reached.
                        instance.setMobile(obj.getString("mobile"));
                        instance.setCsc(obj.getString("csc"));
                    }

                    if (obj.has("sns_id")) {
                        instance.setSnsId(obj.getString("sns_id"));
                    }
                    if (obj.has("sns_platform")) {
                        instance.setSnsPlatform(obj.getString("sns_platform"));
                    }
                    if (obj.has("sns_name")) {
                        instance.setSnsName(obj.getString("sns_name"));
                    }
                    if (obj.has("sns_access_token")) {
                        instance.setSnsAccessToken(obj.getString("sns_access_token"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached when nothing was stored, or when the stored object failed to convert before the
        // instance was created.
        if (null == instance) {
            instance = new CGSession();
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.ACCOUNT_MODULE)
                    .module(CGNormalReportLog.ACCOUNT_MODULE)
                    .logLevel(CGLog.LogLevel.d)                       //CGer输入的日志等级
                    .logs("instance =null")               //CGer输入的日志文字信息
                    .build());
        } else {
            // From cache only if both fpid and session key are non-empty; for example, an fpid
            // with an empty key gives a Closed session.
            if (!TextUtils.isEmpty(instance.getFpid()) && !TextUtils.isEmpty(instance.getSessionKey())) {
                instance.setFromCache(true);
            } else {
                instance.setFromCache(false);
            }
            instance.setState(instance.isFromCache() ? State.Active : State.Closed);

            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.ACCOUNT_MODULE)
                    .module(CGNormalReportLog.ACCOUNT_MODULE)
                    .logLevel(CGLog.LogLevel.d)                       //CGer输入的日志等级
                    .logs("instance !=null " + instance.isFromCache() + ";" + instance.getState())               //CGer输入的日志文字信息
                    .build());

        }
    }

    /**
     * Record to {@link LocalStorageUtils}
     */
    protected void save() {
        // Only an Active session is written, under the same KEY_SESSION that the static
        // initializer reads.
        if (isActive()) {
            LocalStorageUtils.writeObject(ContextConstantUtils.getCurrentActivity(), KEY_SESSION, this);
        }
    }

    /**
     * Session为一个单例，每次新建session实例时候，将旧session的参数进行清除
     */
    protected void clear() {
        // Delegates to the base class, which wipes the stored session and resets the fields,
        // including the account type.
        super.clear();
    }


    /**
     * Builds the same JSON as the base method, but through the getters. A stored sns id like
     * "fb:123" is written as "123"; an id with no colon is written unchanged.
     */
    public String toJsonString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("fpid", this.getFpid());
            obj.put("session_key", this.getSessionKey());
            obj.put("email", this.getEmail());
            obj.put("expire_on", this.getExpireOn());
            obj.put("account_type", this.getAccountType() == null ? "UnKnown" : this.getAccountType().name());
            obj.put("sns_platform", this.getSnsPlatform());
            if (this.getSnsId() != null) {
                String[] strs = this.getSnsId().split(":");
                obj.put("sns_id", strs.length > 1 ? strs[1] : this.getSnsId());
            }
            obj.put("sns_name", this.getSnsName());
            if (this.getSnsAccessToken() != null) {
                obj.put("sns_access_token", this.getSnsAccessToken());
            }
            return obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
