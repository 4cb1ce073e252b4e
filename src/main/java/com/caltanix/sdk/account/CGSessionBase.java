/*
 * Holds the login session's fpid, session key, account type, contact and social-account fields,
 * expiry, and a Closed/Opened/Active state. save() writes the whole object to local storage under
 * KEY_SESSION, but only while the state is Active. The two clear methods delete the stored copies
 * and reset the fields in memory. toJsonString() and toString() give exported views of the fields.
 */
package com.caltanix.sdk.account;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Current login session, encapsulated fpid, session key, and its additional metadata.
 */
public class CGSessionBase implements Serializable {
    private static final long serialVersionUID = 7421096634182621218L;

    private static final String LOG_TAG = CGSessionBase.class.getSimpleName();
    /**
     * Shared storage key for the session; CGSession's static initializer reads it back.
     */
    public  static final String KEY_SESSION = "session";
    private String fpid;
    private String sessionKey;

    private CGAccountType accountType;
    private String email;
    private String mobile;
    private String csc;
    private String snsPlatform;
    private String snsId;
    private String snsName;
    private String snsAccessToken;

    /**
     * Reset to 0 by clearNotContainSessionKey().
     */
    private long expireOn;
    /**
     * Not reset by either clear method, so it survives a logout in memory.
     */
    private long firstLoginMillis;

    private boolean isFromCache = false;
    /**
     * Starts Closed; the clear methods set it back to Closed.
     */
    private State state = State.Closed;

    /**
     * A session that is not Active is never stored, so a Closed or Opened state leaves any earlier
     * stored copy in place.
     */
    protected void save() {
        if (isActive()) {
            LocalStorageUtils.writeObject(ContextConstantUtils.getCurrentActivity(), KEY_SESSION, this);
        }
    }

    /**
     * Session为一个单例，每次新建session实例时候，将旧session的参数进行清除
     */
    protected void clear() {
        clearNotContainSessionKey();
        this.accountType = null;
    }

    /**
     * Deletes the stored "session" and "account_email" entries and nulls every identity field,
     * including the session key. It resets expiry, the cache flag and the state to Closed, but
     * keeps accountType and firstLoginMillis.
     */
    public void clearNotContainSessionKey() {
        LocalStorageUtils.wipe(ContextConstantUtils.getCurrentActivity(), KEY_SESSION);
        LocalStorageUtils.wipe(ContextConstantUtils.getCurrentActivity(), "account_email");
        this.fpid               = null;
        this.sessionKey         = null;
        this.expireOn           = 0;
        this.email              = null;
        this.mobile             = null;
        this.csc                = null;
        this.snsPlatform        = null;
        this.snsId              = null;
        this.snsName            = null;
        this.snsAccessToken     = null;

        this.isFromCache        = false;
        this.state              = State.Closed;
    }

    public boolean isActive() {
        return state.equals(State.Active);
    }
    /**
     * True for both Opened and Active; only Closed counts as not opened.
     */
    public boolean isOpened() {
        return !state.equals(State.Closed);
    }
    public String  getFpid()            {   return fpid;            }
    public String  getSessionKey()      {   return sessionKey;      }
    public CGAccountType getAccountType(){  return accountType;     }
    public String  getEmail()           {   return email;           }
    public String  getMobile()          {   return mobile;          }
    public String  getCsc()             {   return csc;             }
    public String  getSnsPlatform()     {   return snsPlatform; }
    public String  getSnsId()           {   return snsId; }
    public String  getSnsName()         {   return snsName; }
    public String  getSnsAccessToken()  {   return snsAccessToken;  }
    public long getFirstLoginMillis()   { return firstLoginMillis;  }
    public long getExpireOn() {
        return expireOn;
    }
    public void setExpireOn(long expireOn) {
        this.expireOn = expireOn;
    }

    public void setFpid(String Fpid) {
        this.fpid = Fpid;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    public void setCsc(String csc) {
        this.csc = csc;
    }

    public void setAccountType(CGAccountType accountType) {
        this.accountType = accountType;
    }

    public void setSnsAccessToken(String snsAccessToken) {
        this.snsAccessToken = snsAccessToken;
    }

    public void setSnsId(String snsId) {
        this.snsId = snsId;
    }

    public void setSnsName(String snsName) {
        this.snsName = snsName;
    }

    public void setSnsPlatform(String snsPlatform) {
        this.snsPlatform = snsPlatform;
    }

    public boolean isFromCache() {
        return isFromCache;
    }

    public void setFromCache(boolean fromCache) {
        isFromCache = fromCache;
    }

    public void setFirstLoginMillis(long firstLoginMillis) { this.firstLoginMillis = firstLoginMillis;}

    public State getState() {
        return state;
    }

    /**
     * Fields that are null are left out of the JSON by put. The sns id keeps only the part after
     * the first colon, so "g:42:x" gives "42". An account type of null is written as "UnKnown".
     */
    public String toJsonString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("fpid",                                     fpid);
            obj.put("session_key",                              sessionKey);
            obj.put("email",                                    email);
            obj.put("expire_on",                                expireOn);
            obj.put("account_type",                             accountType    == null ? "UnKnown" : accountType.name());
            obj.put("sns_platform",                             snsPlatform);
            if (snsId != null) {
                String[] strs = snsId.split(":");
                obj.put("sns_id",                               strs.length > 1 ? strs[1] : snsId);
            }
            obj.put("sns_name",                                 snsName);
            if (snsAccessToken != null) {
                obj.put("sns_access_token",                     snsAccessToken);
            }
            return obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String toString() {
        // Prints only the fpid, session key and expiry; the other fields are left out.
        return String.format("{fpid=%s, session_key=%s, expires=%d}", fpid, sessionKey, expireOn);
    }

    public enum State {
        Closed,
        Opened,
        Active
    }
}
