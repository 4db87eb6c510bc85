/*
 * Holds an update check answer as a forceUpgrade flag and a linked list of update entries, with
 * field names matching the accessor names. Each entry is a nested bean of two ints and four
 * strings with plain getters and setters. The setter keeps the list reference as given, so later
 * edits to that list show through getUpgrades.
 */
package com.seltalia.smartscan.mvp.model;

import java.io.Serializable;
import java.util.LinkedList;

public class Version implements Serializable {

    private boolean forceUpgrade;
    private LinkedList<UpgradesBean> upgrades;
    /**
     * Same value as in CheckVersion; it pins this class's serialized form so stored instances stay
     * readable after compatible changes.
     */
    private static final long serialVersionUID = -7241422035310338721L;


    public LinkedList<UpgradesBean> getUpgrades() {
        return upgrades;
    }

    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    public void setForceUpgrade(boolean forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    public void setUpgrades(LinkedList<UpgradesBean> upgrades) {
        this.upgrades = upgrades;
    }

    /**
     * Not static, so an entry can only be built through a Version instance and carries a hidden
     * reference to it.
     */
    public class UpgradesBean implements Serializable{

        private int forceflag;
        private String updateid;
        private String updatemsg;
        private int updatenum;
        private String url;
        private String version;


        public int getForceflag() {
            return forceflag;
        }

        public String getUpdateid() {
            return updateid;
        }

        public String getUpdatemsg() {
            return updatemsg;
        }

        public int getUpdatenum() {
            return updatenum;
        }

        public String getUrl() {
            return url;
        }

        public String getVersion() {
            return version;
        }

        public void setForceflag(int forceflag) {
            this.forceflag = forceflag;
        }

        public void setUpdateid(String updateid) {
            this.updateid = updateid;
        }

        public void setUpdatemsg(String updatemsg) {
            this.updatemsg = updatemsg;
        }

        public void setUpdatenum(int updatenum) {
            this.updatenum = updatenum;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
