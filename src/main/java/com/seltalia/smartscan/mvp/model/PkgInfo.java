/*
 * Records an installed package by display name, package name and a long install time, each held in
 * a plain field behind a getter and setter with no checks.
 */
package com.seltalia.smartscan.mvp.model;

import java.io.Serializable;

public class PkgInfo implements Serializable{
    private String name;
    private String pkgName;
    private long installTime;

    public long getInstallTime() {
        return installTime;
    }

    public String getName() {
        return name;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
