package com.seltalia.smartscan.mvp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The order made for a VIP purchase: tid identifies it; params are either a sign URL (isSign) or
 * the payment parameters (an order string in params, or WeChat's fields).
 */
public class WxPayParamBean implements Serializable {
    private String tid;
    private ParamsBean params;

    public String getTid() {
        return tid;
    }

    public ParamsBean getParams() {
        return params;
    }

    public static class ParamsBean implements Serializable {
        /**
         * Gson reads the JSON key "isSign" by field name. The getter isSign() does not affect it.
         */
        private boolean isSign;
        /**
         * Holds the sign URL when isSign is true, otherwise an order string. WeChat payments use
         * the fields below.
         */
        private String params;
        private String partnerid;
        private String prepayid;
        /**
         * "package" is a Java keyword, so the JSON key is mapped onto packageX.
         */
        @SerializedName("package")
        private String packageX;
        private String noncestr;
        private String timestamp;
        private String sign;

        public boolean isSign() {
            return isSign;
        }

        public String getParams() {
            return params;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
