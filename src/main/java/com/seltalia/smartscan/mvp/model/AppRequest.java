/*
 * Carries four string values, data, check, channel and sign, as a mutable serializable bean. Each
 * getter returns exactly what its setter last stored, with no validation, so null or any other
 * value passes through unchanged.
 */
package com.seltalia.smartscan.mvp.model;

import java.io.Serializable;

public class AppRequest implements Serializable{
    private String data;
    private String check;
    private String channel;
    private String sign;

    public String getChannel() {
        return channel;
    }

    public String getCheck() {
        return check;
    }

    public String getData() {
        return data;
    }

    public String getSign() {
        return sign;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
