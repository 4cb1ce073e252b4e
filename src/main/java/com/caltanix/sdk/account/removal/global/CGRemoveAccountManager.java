/*
 * Drives the account-removal flow for a logged-in user. It checks the removal status, revokes a
 * pending removal, narrows the social platforms usable for re-verification, verifies identity and
 * submits the removal. Each public request checks login and local state, sends a parameter map
 * through RequestHelper, stores the returned status codes with LocalStorageUtils, and hands the
 * outcome to the delegate on the main thread. The steps share state: requestAvailableSocialList
 * fills mAvailableSocialList, which verifyUserIdentity reads. verifyUserIdentity builds the info
 * object that removeAccount expects. removeAccount runs only while the stored general status maps
 * to Normal, and revokeAccountRemoval only while it maps to Removing.
 */
package com.caltanix.sdk.account.removal.global;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Patterns;

import com.caltanix.sdk.CGCallback;
import com.caltanix.sdk.CGDataControl;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.account.CGAccountError;
import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.account.CGSession;
import com.caltanix.sdk.account.RequestHelper;
import com.caltanix.sdk.account.removal.CGAccountRemovalInterface;
import com.caltanix.sdk.account.removal.CGAccountRemoveGeneralStatus;
import com.caltanix.sdk.account.removal.CGBaseRemovalAccountInfo;
import com.caltanix.sdk.account.removal.CGRemovalAccountVerifyData;
import com.caltanix.sdk.account.removal.CGRemoveAccountDelegate;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Single shared instance behind getInstance. Callers reach each step through
 * CGAccountRemovalInterface and get results back through the one registered delegate.
 */
public class CGRemoveAccountManager implements CGAccountRemovalInterface {

    private static final String LOG_TAG = "DeleteAccountManager";


    /**
     * Receives every result callback; while it is null, results are logged and then dropped.
     */
    private CGRemoveAccountDelegate delegate;
    /**
     * Starts as an empty list, is replaced by requestAvailableSocialList and set to null by
     * logout. verifyUserIdentity accepts Express only while this is null or empty, and a social
     * type only when this list contains it.
     */
    private List<CGAccountType> mAvailableSocialList = new ArrayList<>();


    /**
     * Used both as the JSON keys read from server responses and as the local storage keys, so
     * updateAccountStatus can copy one straight into the other.
     */
    public static final String REMOVE_STATUS_CODE = "remove_status_code";
    public static final String REMOVE_STATUS_CODE_GENERAL = "remove_status_code_general";


    /**
     * Holder class, so the instance is created by the JVM the first time getInstance touches it,
     * without explicit locking.
     */
    private static class SingleTon {
        private static final CGRemoveAccountManager instance = new CGRemoveAccountManager();
    }

    /**
     * Bound to the main looper, so every delegate callback runs on the UI thread, whatever thread
     * the network layer answers on.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Posting, rather than calling directly, makes callbacks asynchronous even when the caller is
     * already on the main thread; the runnable runs on a later loop pass.
     */
    public static void runInMain(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }

    private CGRemoveAccountManager() {
    }


    public static CGRemoveAccountManager getInstance() {
        return SingleTon.instance;
    }


    @Override
    public void setRemoveAccountDelegate(CGRemoveAccountDelegate pDelegate) {
        this.delegate = pDelegate;
    }

    public CGRemoveAccountDelegate getDelegate() {
        return delegate;
    }


    /**
     * 更新账号删除状态
     *
     * @param pDataJson 需要更新的数据
     */
    public void updateAccountStatus(JSONObject pDataJson) {
        // optInt yields 0 when a key is missing, so a response without these fields stores 0
        // rather than keeping the old value.
        final int statusCode = pDataJson.optInt(REMOVE_STATUS_CODE);
        final int generalStatusCode = pDataJson.optInt(REMOVE_STATUS_CODE_GENERAL);

        // Both codes are stored so later calls can gate on them without a network round trip;
        // revokeAccountRemoval and removeAccount read the general code back.
        LocalStorageUtils.save(ContextConstantUtils.getActiveContext(), REMOVE_STATUS_CODE, statusCode);
        LocalStorageUtils.save(ContextConstantUtils.getActiveContext(), REMOVE_STATUS_CODE_GENERAL, generalStatusCode);
    }

    public void logout() {
        // Nulling the list blocks every social type in verifyUserIdentity until
        // requestAvailableSocialList runs again, while still letting Express through.
        mAvailableSocialList = null;
        clearAccountStatus();
    }

    public void clearAccountStatus() {
        // Overwrites both stored codes with -99, the same value the error callbacks report as the
        // status code.
        LocalStorageUtils.save(ContextConstantUtils.getActiveContext(), REMOVE_STATUS_CODE, -99);
        LocalStorageUtils.save(ContextConstantUtils.getActiveContext(), REMOVE_STATUS_CODE_GENERAL, -99);
    }

    /**
     * Builds one rum-type log record per call and hands it to LogUtil.terminal; every flow step
     * reports through here.
     */
    private void reportToRum(String pLog, String pEventParams, CGError pError) {
        String reportLog = "[RemoveAccount-QA] " + pLog;
        // Debug is the default level; an error raises it to error and attaches the error code and
        // JSON form.
        CGLog.LogLevel logLevel = CGLog.LogLevel.d;

        CGNormalReportLog.Builder builder = new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.ACCOUNT_MODULE)
                .logType(CGLog.LogType.rum);

        if (pError != null) {
            reportLog += ", error:" + pError.toJsonString();
            logLevel = CGLog.LogLevel.e;
            builder.errorCode(pError.getErrCode());
        }

        // Event parameters are attached only when non-empty, so the start-of-request and
        // local-error reports carry none.
        if (!TextUtils.isEmpty(pEventParams)) {
            builder.eventParams(pEventParams);
        }
        builder.logLevel(logLevel)
                .logs(reportLog)
        ;
        LogUtil.terminal(builder.build());
    }


    /************************************ requestAccountRemovalStatus ************************************/

    private void onRequestAccountRemovalStatusCallback(final String pFpid, final CGAccountRemoveGeneralStatus accountRemoveGeneralStatus, final int pRemoveStatusCode, final CGError pError) {
        // Skips posting when no delegate is set, and checks again inside the runnable because the
        // delegate may be replaced or cleared before the post runs.
        if (delegate != null) {
            runInMain(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) {
                        delegate.onRequestAccountRemovalStatusCallback(pFpid, accountRemoveGeneralStatus, pRemoveStatusCode, pError);
                    }
                }
            });
        }
    }

    @Override
    public void requestAccountRemovalStatus() {
        reportToRum("getAccountDeleteStatus: start request", null, null);
        // Not logged in: reports UserNotLoggedIn with the current user id, Unknown status and -99,
        // and sends no request.
        if (!CGAccount.getInstance().isUserLoggedIn()) {
            CGError error = CGError.UserNotLoggedIn;
            reportToRum("getAccountDeleteStatus error:" + error.toJsonString(), null, error);
            onRequestAccountRemovalStatusCallback(ContextConstantUtils.getUserId(), CGAccountRemoveGeneralStatus.Unknown, -99, error);
            return;
        }
        CGSession currentSession = CGSession.getInstance();
        // The fpid is captured before the request so the callback names the session that asked,
        // even if the session changes meanwhile.
        final String fpidTemp = currentSession.getFpid();
        final CGAccountType currentAccountType = currentSession.getAccountType();

        final HashMap<String, String> params = new HashMap<>();
        params.put("game_id", ContextConstantUtils.getGameId());
        params.put("fpid", fpidTemp);
        params.put("method", "get_account_info");

        // Social-group account types add social_type and, when the session has one, platform_name;
        // other account types send only game_id, fpid and method.
        if (currentAccountType != null && CGAccountType.Group.Social.equals(currentAccountType.getGroup())) {
            String snsTypeStr = currentAccountType.getSocialPlatform();
            // The platform string "fb" is sent as "fb-business"; every other platform string is
            // sent unchanged.
            if (snsTypeStr.equals("fb")) {
                snsTypeStr = "fb-business";
            }
            params.put("social_type", snsTypeStr);

            String socialStrName = currentSession.getSnsName();
            if (!TextUtils.isEmpty(socialStrName)) {
                params.put("platform_name", socialStrName);
            }
        }
        // The false argument is passed through to RequestHelper as is; both outcomes are logged
        // together with the request parameters.
        RequestHelper.requestUrlErrorDataReceived(params, false, new RequestHelper.OnRequestListenerErrorDataReceived() {
            @Override
            public void onSuccess(JSONObject pDataJSONObject) {
                reportToRum("getAccountDeleteStatus:" + pDataJSONObject, params.toString(), null);

                final int statusCode = pDataJSONObject.optInt(REMOVE_STATUS_CODE);
                final int generalStatusCode = pDataJSONObject.optInt(REMOVE_STATUS_CODE_GENERAL);

                // Stores the fresh codes before notifying, so a delegate that calls removeAccount
                // or revokeAccountRemoval from the callback sees the new state.
                updateAccountStatus(pDataJSONObject);
                // The general code is mapped through getStatusFromInt; the detailed code is passed
                // as the raw integer from the response.
                onRequestAccountRemovalStatusCallback(fpidTemp, CGAccountRemoveGeneralStatus.getStatusFromInt(generalStatusCode), statusCode, null);
            }

            @Override
            public void onErrorDataReceived(final CGError pCGError, JSONObject data) {
                reportToRum("getAccountDeleteStatus error:" + pCGError.toJsonString(), params.toString(), pCGError);
                // On failure the stored codes are left unchanged, and the delegate gets Unknown
                // and -99.
                onRequestAccountRemovalStatusCallback(fpidTemp, CGAccountRemoveGeneralStatus.Unknown, -99, pCGError);
            }
        });
    }


    /************************************ revokeAccountRemoval ************************************/

    private void onRevokeAccountRemovalCallback(final String pFpid, final CGAccountRemoveGeneralStatus accountRemoveGeneralStatus, final int pRemoveStatusCode, final CGError pError) {
        // Unlike the other notifiers, this one always posts; the delegate null check happens only
        // when the runnable runs.
        runInMain(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onRevokeAccountRemovalCallback(pFpid, accountRemoveGeneralStatus, pRemoveStatusCode, pError);
                }
            }
        });
    }

    @Override
    public void revokeAccountRemoval() {
        reportToRum("recoverUserAccount: start request", null, null);
        if (!CGAccount.getInstance().isUserLoggedIn()) {
            CGError error = CGError.UserNotLoggedIn;
            reportToRum("recoverUserAccount error:" + error.toJsonString(), null, error);
            onRevokeAccountRemovalCallback(ContextConstantUtils.getUserId(), CGAccountRemoveGeneralStatus.Unknown, -99, error);
            return;
        }


        // If no value was stored, 2 is used as the default and mapped through getStatusFromInt
        // like any stored code.
        int generalStatusCode = LocalStorageUtils.retrieveInt(ContextConstantUtils.getActiveContext(), REMOVE_STATUS_CODE_GENERAL, 2);
        // Only the Removing general status may be revoked. Any other stored status, including the
        // -99 left by clearAccountStatus, fails with CurrentAccountStatus before any request is
        // sent.
        if (!CGAccountRemoveGeneralStatus.Removing.equals(CGAccountRemoveGeneralStatus.getStatusFromInt(generalStatusCode))) {
            CGError error = CGAccountError.CurrentAccountStatus();
            reportToRum("recoverUserAccount error:" + error.toJsonString(), null, error);
            onRevokeAccountRemovalCallback(ContextConstantUtils.getUserId(), CGAccountRemoveGeneralStatus.Unknown, -99, error);
            return;
        }

        // Read from the session at call time and used in the success callback to identify the
        // account.
        String fpidTemp = CGSession.getInstance().getFpid();

        final HashMap<String, String> params = new HashMap<>();
        params.put("method", "cancelRemove");
        params.put("game_id", ContextConstantUtils.getGameId());
        params.put("fpid", fpidTemp);
        params.put("os", "android");

        RequestHelper.requestUrlErrorDataReceived(params, false, new RequestHelper.OnRequestListenerErrorDataReceived() {
            @Override
            public void onSuccess(JSONObject pDataJSONObject) {
                reportToRum("recoverUserAccount:" + pDataJSONObject, params.toString(), null);

                final int statusCode = pDataJSONObject.optInt(REMOVE_STATUS_CODE);
                final int generalStatusCode = pDataJSONObject.optInt(REMOVE_STATUS_CODE_GENERAL);

                updateAccountStatus(pDataJSONObject);
                onRevokeAccountRemovalCallback(fpidTemp, CGAccountRemoveGeneralStatus.getStatusFromInt(generalStatusCode), statusCode, null);
            }

            @Override
            public void onErrorDataReceived(final CGError pCGError, JSONObject data) {
                reportToRum("recoverUserAccount error:" + pCGError.toJsonString(), params.toString(), pCGError);

                // Error responses can still carry status codes; when a data object is present it
                // is stored, so local state follows the server even on failure.
                if (data != null) {
                    updateAccountStatus(data);
                }
                // The failure callback names the account by the current user id, not by the fpid
                // that was sent.
                onRevokeAccountRemovalCallback(ContextConstantUtils.getUserId(), CGAccountRemoveGeneralStatus.Unknown, -99, pCGError);
            }
        });
    }

    /************************************ requestAvailableSocialList ************************************/

    private void onRequestValidSocialListCallback(final List<CGAccountType> typeList, final CGError error) {
        if (delegate != null) {
            runInMain(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) {
                        delegate.onRequestValidSocialListCallback(typeList, error);
                    }
                }
            });
        }
    }

    @Override
    public void requestAvailableSocialList(final List<CGAccountType> typeList) {
        reportToRum("requestAvailableSocialList start Request :" + typeList, null, null);
        if (!CGAccount.getInstance().isUserLoggedIn()) {
            CGError error = CGError.UserNotLoggedIn;
            reportToRum("requestAvailableSocialList error:" + error.toJsonString(), null, error);
            onRequestValidSocialListCallback(null, error);
            return;
        }

        if (typeList == null || typeList.size() == 0) {
            CGError error = CGAccountError.CGAccountTypeListIsNull();
            reportToRum("requestAvailableSocialList error:" + error.toJsonString(), null, error);
            onRequestValidSocialListCallback(null, error);
            return;
        }

        // Copied so the caller's list is not changed by retainAll. Example: input [Facebook,
        // Google, Apple], verifiable types [Google, Apple] and linked types [Google] give
        // [Google].
        List<CGAccountType> typeListDup = new ArrayList<>(typeList);

        // find common of sdk verify social list and developer input social list
        typeListDup.retainAll(stringListToCGAccountTypeList(CGDataControl.getVerifiableSocialTypeList()));

        // An empty intersection with the verifiable types is an error, but an empty result after
        // the linked-account filter below is still delivered as a success.
        if (typeListDup.size() == 0) {
            CGError error = CGAccountError.UnmatchedSocialType();
            reportToRum("requestAvailableSocialList error:" + error.toJsonString(), null, error);
            onRequestValidSocialListCallback(null, error);
            return;
        }

        // Find the specified social list that you already linked （例：Facebook/Apple/Google Account)
        typeListDup.retainAll(stringListToCGAccountTypeList(CGDataControl.getSocialBindList()));

        // Stored even when empty. An empty list later lets verifyUserIdentity accept Express and
        // reject every social type.
        mAvailableSocialList = typeListDup;
        reportToRum("requestAvailableSocialList resultList:" + typeListDup, null, null);
        onRequestValidSocialListCallback(typeListDup, null);
    }

    /**
     * Turns the type strings from CGDataControl into account types for retainAll. A null or empty
     * input gives an empty list, which makes the intersection empty.
     */
    private List<CGAccountType> stringListToCGAccountTypeList(List<String> pList) {
        List<CGAccountType> tempList = new ArrayList<>();
        if (pList == null || pList.size() == 0) {
            return tempList;
        }
        for (String typeStr : pList) {
            if (!TextUtils.isEmpty(typeStr)) {
                // Empty strings are skipped before conversion, and strings for which fromString
                // gives null are dropped.
                CGAccountType type = CGAccountType.fromString(typeStr);
                if (type != null) {
                    tempList.add(type);
                }
            }
        }
        return tempList;
    }


    /************************************ verifyUserIdentity ************************************/

    private void onVerifyUserIdentityCallback(final CGBaseRemovalAccountInfo cgBaseAccountInfo, final CGError cgError) {
        // Same post-then-recheck pattern as the status notifier: no post without a delegate, and a
        // second check at run time.
        if (delegate != null) {
            runInMain(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) {
                        delegate.onVerifyUserIdentityCallback(cgBaseAccountInfo, cgError);
                    }
                }
            });
        }
    }

    @Override
    public void verifyUserIdentity(final CGRemovalAccountVerifyData cgRemovalAccountVerifyData) {
        // Checked first, before logging, because the start-of-request log below calls toJsonString
        // on this object.
        if (cgRemovalAccountVerifyData == null) {
            CGError error = CGAccountError.CGErrorMissingParams();
            reportToRum("verifyUserIdentity error:" + error.toJsonString(), null, error);
            onVerifyUserIdentityCallback(null, error);
            return;
        }
        reportToRum("verifyUserIdentity start request,accountType is " + cgRemovalAccountVerifyData.toJsonString(), null, null);

        if (!CGAccount.getInstance().isUserLoggedIn()) {
            CGError error = CGError.UserNotLoggedIn;
            reportToRum("verifyUserIdentity error:" + error.toJsonString(), null, error);
            onVerifyUserIdentityCallback(null, error);
            return;
        }

        // A null account type is rejected before the Express and social branches, which both read
        // it.
        if (cgRemovalAccountVerifyData.getAccountType() == null) {
            CGError error = CGAccountError.AccountTypeError();
            reportToRum("verifyUserIdentity accountType is null", null, error);
            onVerifyUserIdentityCallback(null, error);
            return;
        }

        // Express needs no third-party login. It succeeds at once with the current user id, but
        // only while no social types are available.
        if (CGAccountType.Express.equals(cgRemovalAccountVerifyData.getAccountType())) {
            // Any non-empty available list forces the user to verify through one of those social
            // accounts instead of Express.
            if (mAvailableSocialList != null && mAvailableSocialList.size() > 0) {
                CGError error = CGAccountError.AccountTypeError();
                reportToRum("verifyUserIdentity-AccountType is Express but mAvailableSocialList is not null", null, error);
                onVerifyUserIdentityCallback(null, error);
                return;
            }
            reportToRum("verifyUserIdentity accountType is Express", null, null);
            CGGlobalRemovalAccountInfo cgGlobalAccountInfo = new CGGlobalRemovalAccountInfo();
            // The fpid is taken from the current user id, which is what lets removeAccount's fpid
            // check pass for this path.
            cgGlobalAccountInfo.setFpid(ContextConstantUtils.getUserId());
            cgGlobalAccountInfo.setRegion(cgRemovalAccountVerifyData.getRegion());
            cgGlobalAccountInfo.setAccountType(cgRemovalAccountVerifyData.getAccountType());

            onVerifyUserIdentityCallback(cgGlobalAccountInfo, null);
            return;
        }

        // A social type must have come out of the last requestAvailableSocialList call; a null
        // list after logout fails here too.
        if (mAvailableSocialList == null || !mAvailableSocialList.contains(cgRemovalAccountVerifyData.getAccountType())) {
            CGError error = CGAccountError.AccountTypeError();
            reportToRum("verifyUserIdentity mAvailableSocialList cannot contains " + cgRemovalAccountVerifyData.getAccountType(), null, error);
            onVerifyUserIdentityCallback(null, error);
            return;
        }

        // The platform login takes the lowercased social type string, and its profile JSON feeds
        // checkSnsToken.
        CGDataControl.loginSocial(cgRemovalAccountVerifyData.getAccountType().getSocialType().toLowerCase(), new CGCallback() {
            @Override
            public void onSuccess(JSONObject pDataJSONObject) {
                // the profile carries access tokens, so only the uid is reported
                reportToRum("verifyUserIdentity loginSocial, userProfile uid:" + pDataJSONObject.optString("uid"), null, null);

                // Success here only means the platform login finished; identity is settled after
                // the server confirms the token in checkSnsToken.
                checkSnsToken(cgRemovalAccountVerifyData, pDataJSONObject);
            }

            @Override
            public void onError(final CGError pCGError) {
                // A login failure ends the flow: no token check is made, and the delegate gets the
                // platform's error with no info.
                reportToRum("verifyUserIdentity loginSocial fail,CGError:" + pCGError.toJsonString(), null, pCGError);

                onVerifyUserIdentityCallback(null, pCGError);
            }
        });
    }

    /**
     * Sends the platform credentials to the server, which answers with the fpid linked to that
     * platform account. The result is accepted only if that fpid is the logged-in user's.
     */
    private void checkSnsToken(final CGRemovalAccountVerifyData cgRemovalAccountVerifyData, final JSONObject userProfile) {
        // optString yields an empty string for missing keys, so the request always carries
        // access_token and a platform_id, even if these are empty.
        String snsAccessToken = userProfile.optString("access_token");
        String snsUid = userProfile.optString("uid");

        final HashMap<String, String> params = new HashMap<>();
        params.put("method", "checkSnsToken");
        params.put("game_id", ContextConstantUtils.getGameId());
        params.put("access_token", snsAccessToken);
        // Built as "<platform>:<uid>", for example "google:12345" when getSocialPlatform gives
        // "google" and the uid is "12345".
        params.put("platform_id",
                String.format("%s:%s", cgRemovalAccountVerifyData.getAccountType().getSocialPlatform(), snsUid));
        params.put("os", "android");

        // Optional profile fields are added only when present; email and name are renamed to
        // platform_email and platform_name.
        if (userProfile.has("access_token_secret")) {
            params.put("access_token_secret", userProfile.optString("access_token_secret"));
        }
        if (userProfile.has("auth_code")) {
            params.put("auth_code", userProfile.optString("auth_code"));
        }
        if (userProfile.has("player_id")) {
            params.put("player_id", userProfile.optString("player_id"));
        }
        if (userProfile.has("email")) {
            params.put("platform_email", userProfile.optString("email"));
        }
        if (userProfile.has("name")) {
            params.put("platform_name", userProfile.optString("name"));
        }

        // credentials are left out of the reported parameters
        final HashMap<String, Object> reportParams = new HashMap<>(params);
        reportParams.remove("access_token");
        reportParams.remove("access_token_secret");
        reportParams.remove("auth_code");

        // Both outcomes are logged with reportParams, while the request itself sends the full
        // params.
        RequestHelper.requestUrlErrorDataReceived(params, false, new RequestHelper.OnRequestListenerErrorDataReceived() {
            @Override
            public void onSuccess(final JSONObject pJsonDataObject) {
                reportToRum("checkSnsToken:" + pJsonDataObject, reportParams.toString(), null);

                CGGlobalRemovalAccountInfo cgGlobalAccountInfo = null;
                CGError cgError = null;

                // Missing fpid becomes an empty string, which never equals a real user id and so
                // ends in the mismatch error.
                String fpid = pJsonDataObject.optString("fpid");
                // Verification through a social account linked to a different account fails: the
                // error carries an extra note, and no info object is returned.
                if (!ContextConstantUtils.getUserId().equals(fpid)) {
                    cgError = CGAccountError.AccountTypeError();
                    cgError.setExtra("Login fpid is different from the current fpid");
                } else {
                    cgGlobalAccountInfo = new CGGlobalRemovalAccountInfo();
                    // On a match the server's fpid equals the current user id, so the info object
                    // passes removeAccount's fpid check.
                    cgGlobalAccountInfo.setFpid(pJsonDataObject.optString("fpid"));
                    cgGlobalAccountInfo.setRegion(cgRemovalAccountVerifyData.getRegion());
                    cgGlobalAccountInfo.setAccountType(cgRemovalAccountVerifyData.getAccountType());
                }

                onVerifyUserIdentityCallback(cgGlobalAccountInfo, cgError);
            }

            @Override
            public void onErrorDataReceived(final CGError pCGError, JSONObject data) {
                reportToRum("checkSnsToken error:" + pCGError.toJsonString(), reportParams.toString(), pCGError);

                onVerifyUserIdentityCallback(null, pCGError);
            }
        });
    }


    /************************************ removeAccount ************************************/

    private void onRemoveAccountCallback(final String pFpid, final CGAccountRemoveGeneralStatus accountRemoveGeneralStatus, final int pRemoveStatusCode, final CGError pError) {
        // Same post-then-recheck pattern: no post without a delegate, and a second check when the
        // runnable runs.
        if (delegate != null) {
            runInMain(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) {
                        delegate.onRemoveAccountCallback(pFpid, accountRemoveGeneralStatus, pRemoveStatusCode, pError);
                    }
                }
            });
        }
    }

    @Override
    public void removeAccount(final CGBaseRemovalAccountInfo cgBaseRemovalAccountInfo) {
        reportToRum("RemoveAccount start request", null, null);
        // Local checks run in order: login, non-null info, matching fpid and Normal status, a
        // non-empty email, then email format. The first failure reports Unknown and -99 and sends
        // nothing.
        if (!CGAccount.getInstance().isUserLoggedIn()) {
            CGError error = CGError.UserNotLoggedIn;
            reportToRum("RemoveAccount error:" + error.toJsonString(), null, error);
            onRemoveAccountCallback(ContextConstantUtils.getUserId(), CGAccountRemoveGeneralStatus.Unknown, -99, error);
            return;
        }
        if (cgBaseRemovalAccountInfo == null) {
            CGError error = CGAccountError.CGErrorMissingParams();
            reportToRum("RemoveAccount error:" + error.toJsonString(), null, error);
            onRemoveAccountCallback(ContextConstantUtils.getUserId(), CGAccountRemoveGeneralStatus.Unknown, -99, error);
            return;
        }

        // A missing stored value falls back to 2 before mapping, the same default
        // revokeAccountRemoval uses.
        int generalStatusCode = LocalStorageUtils.retrieveInt(ContextConstantUtils.getActiveContext(), REMOVE_STATUS_CODE_GENERAL, 2);
        // Either an info object for another user or a general status other than Normal gives
        // WrongProcess. After logout the stored -99 also fails here until
        // requestAccountRemovalStatus stores new codes.
        if (!ContextConstantUtils.getUserId().equals(cgBaseRemovalAccountInfo.getFpid()) || !CGAccountRemoveGeneralStatus.Normal.equals(CGAccountRemoveGeneralStatus.getStatusFromInt(generalStatusCode))) {
            CGError error = CGAccountError.WrongProcess();
            reportToRum("RemoveAccount error:" + error.toJsonString(), null, error);
            onRemoveAccountCallback(ContextConstantUtils.getUserId(), CGAccountRemoveGeneralStatus.Unknown, -99, error);
            return;
        }

        String email = cgBaseRemovalAccountInfo.getEmail();
        if (TextUtils.isEmpty(email)) {
            CGError error = CGAccountError.EmailIsNull();
            reportToRum("RemoveAccount error:" + error.toJsonString(), null, error);
            onRemoveAccountCallback(ContextConstantUtils.getUserId(), CGAccountRemoveGeneralStatus.Unknown, -99, error);
            return;
        }
        // Validated with Android's built-in email pattern, so a value such as "user@" is rejected
        // locally before any request is sent.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            CGError error = CGAccountError.EmailFormatIncorrect();
            reportToRum("RemoveAccount error:" + error.toJsonString(), null, error);
            onRemoveAccountCallback(ContextConstantUtils.getUserId(), CGAccountRemoveGeneralStatus.Unknown, -99, error);
            return;
        }

        final HashMap<String, String> params = new HashMap<>();
        params.put("method", "removeUser");
        params.put("game_id", ContextConstantUtils.getGameId());
        // The fpid is taken from the current user id rather than from the info object; the check
        // above has already made them equal.
        params.put("fpid", ContextConstantUtils.getUserId());
        params.put("os", "android");
        params.put("email", email);

        CGAccountType cgAccountType = cgBaseRemovalAccountInfo.getAccountType();
        // As in the status request, only social-group types add social_type, with "fb" sent as
        // "fb-business". Express sends no social_type.
        if (cgAccountType != null && CGAccountType.Group.Social.equals(cgAccountType.getGroup())) {
            String snsTypeStr = cgAccountType.getSocialPlatform();
            if (snsTypeStr.equals("fb")) {
                snsTypeStr = "fb-business";
            }

            params.put("social_type", snsTypeStr);
        }

        RequestHelper.requestUrlErrorDataReceived(params, false, new RequestHelper.OnRequestListenerErrorDataReceived() {
            @Override
            public void onSuccess(final JSONObject pDataJSONObject) {
                reportToRum("RemoveAccount:" + pDataJSONObject, params.toString(), null);

                final int statusCode = pDataJSONObject.optInt(REMOVE_STATUS_CODE);
                final int generalStatusCode = pDataJSONObject.optInt(REMOVE_STATUS_CODE_GENERAL);

                // Stores the new codes before notifying. After a successful removal the stored
                // general status usually stops mapping to Normal, which blocks a second
                // removeAccount and may allow revokeAccountRemoval.
                updateAccountStatus(pDataJSONObject);
                // The success callback names the account by the response's fpid, which becomes an
                // empty string when the response lacks it.
                onRemoveAccountCallback(pDataJSONObject.optString("fpid"), CGAccountRemoveGeneralStatus.getStatusFromInt(generalStatusCode), statusCode, null);
            }

            @Override
            public void onErrorDataReceived(final CGError pCGError, JSONObject data) {
                reportToRum("RemoveAccount error:" + pCGError.toJsonString(), params.toString(), pCGError);

                // As with revocation, status codes carried by an error response are stored, so the
                // gates for later calls follow the server.
                if (data != null) {
                    updateAccountStatus(data);
                }
                // The delegate still gets Unknown and -99 on error, even when the error data has
                // just updated the stored codes.
                onRemoveAccountCallback(ContextConstantUtils.getUserId(), CGAccountRemoveGeneralStatus.Unknown, -99, pCGError);
            }
        });
    }
}
