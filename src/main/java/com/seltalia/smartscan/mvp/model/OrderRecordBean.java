/*
 * Pairs a summary block of four strings with a list of order records, and the list field is read
 * through getRecords. The list and the record fields have no setters, so only code writing the
 * private fields directly can fill them, while the summary has full accessors.
 */
package com.seltalia.smartscan.mvp.model;

import java.io.Serializable;
import java.util.List;

public class OrderRecordBean implements Serializable{

    private AgreementDTO agreement;
    private List<RecordsBean> list;

    public AgreementDTO getAgreement() {
        return agreement;
    }

    public List<RecordsBean> getRecords() {
        return list;
    }

    public void setAgreement(AgreementDTO agreement) {
        this.agreement = agreement;
    }

    public static class AgreementDTO implements Serializable{

        private String topText;
        /**
         * A String here, while RecordsBean.balance is a double, so the two cannot be compared
         * without parsing this one.
         */
        private String balance;
        private String nextDay;
        private String payChannel;

        public String getBalance() {
            return balance;
        }

        public String getNextDay() {
            return nextDay;
        }

        public String getPayChannel() {
            return payChannel;
        }

        public String getTopText() {
            return topText;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public void setNextDay(String nextDay) {
            this.nextDay = nextDay;
        }

        public void setPayChannel(String payChannel) {
            this.payChannel = payChannel;
        }

        public void setTopText(String topText) {
            this.topText = topText;
        }
    }

    /**
     * Not static, so each record holds a hidden reference to its OrderRecordBean. getTime returns
     * createtime and getTitle returns remarks, so the accessor and field names differ.
     */
    public class RecordsBean implements Serializable{

        private String createtime;
        private String remarks;
        private String orderid;
        private double balance;

        public double getBalance() {
            return balance;
        }

        public String getOrderid() {
            return orderid;
        }

        public String getTime() {
            return createtime;
        }

        public String getTitle() {
            return remarks;
        }
    }
}
