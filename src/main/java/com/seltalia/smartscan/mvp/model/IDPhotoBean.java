/*
 * Serializable data holder for an ID-photo result whose fields have paired getters and setters
 * with no checks, so unset object fields stay null and recordId stays 0.
 */
package com.seltalia.smartscan.mvp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 介绍:证件照 bean
 */
public class IDPhotoBean implements Serializable {

    //背景色
    private String bkColor;
    /**
     * The getters and setters for both lists store and return the caller's own reference. Edits to
     * a list obtained from getErrList or getSize therefore change the bean itself.
     */
    private List<String> errList;
    //照片内容
    private String photo_key;
    private int recordId;
    private String result;
    private List<Integer> size;
    //照片类型
    private String specID;

    public String getBkColor() {
        return bkColor;
    }

    public List<String> getErrList() {
        return errList;
    }

    public String getPhoto_key() {
        return photo_key;
    }

    public int getRecordId() {
        return recordId;
    }

    public String getResult() {
        return result;
    }

    public List<Integer> getSize() {
        return size;
    }

    public String getSpecID() {
        return specID;
    }

    public void setBkColor(String bkColor) {
        this.bkColor = bkColor;
    }

    public void setErrList(List<String> errList) {
        this.errList = errList;
    }

    public void setPhoto_key(String photo_key) {
        this.photo_key = photo_key;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setSize(List<Integer> size) {
        this.size = size;
    }

    public void setSpecID(String specID) {
        this.specID = specID;
    }
}
