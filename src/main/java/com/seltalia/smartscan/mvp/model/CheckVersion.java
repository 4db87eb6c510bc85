/*
 * Holds an update check answer as a flag and a linked list of update entries, each a nested bean
 * of six plainly accessed fields. The accessors are named forceUpgrade and upgrades, but the
 * fields are upgrade and upgradeMsg, so anything that maps data by field name sees the field
 * names.
 */
package com.seltalia.smartscan.mvp.model;

import java.io.Serializable;
import java.util.LinkedList;

public class CheckVersion implements Serializable {

    private boolean upgrade;
    private LinkedList<UpgradesBean> upgradeMsg;
    /**
     * Fixed so Java serialization keeps reading stored instances after compatible edits; Version
     * declares the same value.
     */
    private static final long serialVersionUID = -7241422035310338721L;


    public LinkedList<UpgradesBean> getUpgrades() {
        return upgradeMsg;
    }

    public boolean isForceUpgrade() {
        return upgrade;
    }

    public void setForceUpgrade(boolean forceUpgrade) {
        this.upgrade = forceUpgrade;
    }

    public void setUpgrades(LinkedList<UpgradesBean> upgrades) {
        this.upgradeMsg = upgrades;
    }

    /**
     * Not static, so each entry keeps a hidden reference to a CheckVersion and can only be built
     * through one; serializing an entry also writes that enclosing object.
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
