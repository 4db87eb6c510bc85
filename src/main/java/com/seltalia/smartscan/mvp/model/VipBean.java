/*
 * Holds a needClick flag and a list of entries, each with prices, day counts, text and two payment
 * flags. The outer fields and most entry fields have only getters. Days, oldPrice, pid, remarks,
 * title and activityType also have setters, so the rest are filled only by direct writes to the
 * private fields.
 */
package com.seltalia.smartscan.mvp.model;

import java.io.Serializable;
import java.util.List;

public class VipBean implements Serializable{

    private boolean needClick;

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public boolean isNeedClick() {
        return needClick;
    }

    /**
     * Not static, so each entry keeps a hidden reference to its VipBean and cannot be created
     * without one.
     */
    public class ListBean implements Serializable {

        private int activityType;
        private boolean alipay;
        private String buttonText;
        private int days;
        private double oldPrice;
        private String pid;
        private String remarks;
        private String title;
        private String topTitle;
        /**
         * Read through getPrice, so the accessor and field names differ. This and oldPrice are
         * both doubles, so sums of prices may carry binary rounding, such as 0.1 + 0.2 giving
         * 0.30000000000000004.
         */
        private double firstPayPrice;
        /**
         * Plain ints defaulting to 0 when absent.
         */
        private int trial;
        private int trialFirstDay;
        private boolean weixin;
        private boolean showCycTips;

        public int getActivityType() {
            return activityType;
        }

        public String getButtonText() {
            return buttonText;
        }

        public int getDays() {
            return days;
        }

        public double getOldPrice() {
            return oldPrice;
        }

        public String getPid() {
            return pid;
        }

        public double getPrice() {
            return firstPayPrice;
        }

        public String getRemarks() {
            return remarks;
        }

        public String getTitle() {
            return title;
        }

        public String getTopTitle() {
            return topTitle;
        }

        public int getTrial() {
            return trial;
        }

        public int getTrialFirstDay() {
            return trialFirstDay;
        }

        public boolean isAlipay() {
            return alipay;
        }

        public boolean isShowCycTips() {
            return showCycTips;
        }

        public boolean isWeixin() {
            return weixin;
        }

        public void setActivityType(int activityType) {
            this.activityType = activityType;
        }

        public void setDays(int days) {
            this.days = days;
        }

        public void setOldPrice(double oldPrice) {
            this.oldPrice = oldPrice;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
