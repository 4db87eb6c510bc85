/*
 * Holds a user's profile, identifiers, token and two long time values as a serializable bean.
 * Token, openid, activiteFlag and userGetOneHourVip have getters but no setters, so they change
 * only through direct writes to the private fields. The rest have plain setters.
 */
package com.seltalia.smartscan.mvp.model;

import java.io.Serializable;

public class UserBean implements Serializable {
    private String mobile;
    private String idcode;
    private long createTime;
    private long expireTime;
    private long pk_id;
    private String token;
    private String nickName;
    private String head;
    private String openid;
    /**
     * Explicitly 0, which equals the int default, so an unset flag reads 0 either way.
     */
    private int activiteFlag = 0;
    /**
     * The field is named isForever and its accessors are isForever and setForever. Tools that
     * derive property names from accessors see forever, while field-based mapping sees isForever.
     */
    private boolean isForever;
    private boolean userGetOneHourVip;

    public int getActiviteFlag() {
        return activiteFlag;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getHead() {
        return head;
    }

    public String getIdcode() {
        return idcode;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOpenid() {
        return openid;
    }

    public long getPk_id() {
        return pk_id;
    }

    public String getToken() {
        return token;
    }

    public boolean isForever() {
        return isForever;
    }

    public boolean isUserGetOneHourVip() {
        return userGetOneHourVip;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setForever(boolean forever) {
        isForever = forever;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public void setIdcode(String idcode) {
        this.idcode = idcode;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPk_id(long pk_id) {
        this.pk_id = pk_id;
    }
}
