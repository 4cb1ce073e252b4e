/*
 * Mutable record of the signed-in user's uid plus the role details the game reports. update
 * replaces all role fields at once but leaves uid alone, which only setUid sets.
 */
package com.caltanix.sdk.internal;

/**
 * The signed-in user and the game role the game reports for it.
 */
public class UserInfo {
    private String uid;
    private String gameServerId;
    private String gameUserId;
    private String gameUserName;
    /**
     * Numbers default to 0 and paidUser to false until update runs.
     */
    private int level;
    private int vipLevel;
    private boolean paidUser;

    public void update(String gameServerId, String gameUserId, String gameUserName, int level, int vipLevel, boolean paidUser) {
        this.gameServerId = gameServerId;
        this.gameUserId = gameUserId;
        this.gameUserName = gameUserName;
        this.level = level;
        this.vipLevel = vipLevel;
        this.paidUser = paidUser;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public String getGameUserName() {
        return gameUserName;
    }

    public int getLevel() {
        return level;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public boolean isPaidUser() {
        return paidUser;
    }

    @Override
    public String toString() {
        // Before any update, this gives {uid=100200300, server_id=null, game_user_id=null,
        // game_user_name=null, level=0, vip_level=0, paid=false}.
        return String.format("{uid=%s, server_id=%s, game_user_id=%s, game_user_name=%s, level=%d, vip_level=%d, paid=%b}",
                uid, gameServerId, gameUserId, gameUserName, level, vipLevel, paidUser);
    }
}
