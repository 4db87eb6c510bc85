/*
 * Describes a device by four identifier strings and an int type. Each String setter trims
 * surrounding whitespace while null stays null, so setUid(" 42 ") stores "42"; the int is stored
 * unchanged.
 */
package com.seltalia.smartscan.mvp.model;

import java.io.Serializable;

public class Device implements Serializable{

    private String deviceid;
    private String deviceinfo;
    /**
     * Primitive int, so an unset type reads 0, and unlike the string fields it is stored without
     * any normalising.
     */
    private int devicetype;
    private String jgid;
    private String uid;


    public String getDeviceid() {
        return deviceid;
    }

    public String getDeviceinfo() {
        return deviceinfo;
    }

    public int getDevicetype() {
        return devicetype;
    }

    public String getJgid() {
        return jgid;
    }

    public String getUid() {
        return uid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid == null ? null : deviceid.trim();
    }

    public void setDeviceinfo(String deviceinfo) {
        this.deviceinfo = deviceinfo == null ? null : deviceinfo.trim();
    }

    public void setDevicetype(int devicetype) {
        this.devicetype = devicetype;
    }

    public void setJgid(String jgid) {
        this.jgid = jgid == null ? null : jgid.trim();
    }

    public void setUid(String uid) {
        this.uid = uid == null ? null : uid.trim();
    }
}
