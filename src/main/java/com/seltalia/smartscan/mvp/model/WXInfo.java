/*
 * Holds a user profile of nine strings and an int sex value behind plain getters. Every String
 * setter trims surrounding whitespace and passes null through, so setCity("  abc ") stores "abc"
 * and an all-space value becomes an empty string rather than null. Only setSex stores its value
 * unchanged.
 */
package com.seltalia.smartscan.mvp.model;

import java.io.Serializable;

public class WXInfo implements Serializable{
    /**
     * wid, openid and uid are independent strings; the setters trim each, but nothing checks that
     * they are present or consistent with each other.
     */
    private String wid;
    private String openid;
    private String uid;
    private String nickname;
    private String headimgurl;
    /**
     * Primitive int, so a profile whose sex was never set reads 0, which cannot be told apart from
     * an explicit 0.
     */
    private int sex;
    private String province;
    private String city;
    private String country;
    private String unionid;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpenid() {
        return openid;
    }

    public String getProvince() {
        return province;
    }

    public int getSex() {
        return sex;
    }

    public String getUid() {
        return uid;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getWid() {
        return wid;
    }

    public void setCity(String city) {
        this.city = city == null ? null : city.trim();
    }

    public void setCountry(String country) {
        this.country = country == null ? null : country.trim();
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl == null ? null : headimgurl.trim();
    }

    public void setNickname(String nickname) {
        this.nickname = nickname == null ? null : nickname.trim();
    }

    public void setOpenid(String openid) {
        this.openid = openid == null ? null : openid.trim();
    }

    public void setProvince(String province) {
        this.province = province == null ? null : province.trim();
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setUid(String uid) {
        this.uid = uid == null ? null : uid.trim();
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid == null ? null : unionid.trim();
    }

    public void setWid(String wid) {
        this.wid = wid == null ? null : wid.trim();
    }
}
