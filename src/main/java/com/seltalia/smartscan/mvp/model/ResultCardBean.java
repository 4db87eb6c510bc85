/*
 * Models one recognition result card: a display type, text, image and link strings, an optional
 * wiki block, a list of string maps and a list of similar-item entries. Unlike CountBean, where
 * fields of the same names are Object, each field here has a concrete type. Both nested beans are
 * static. Every accessor stores or returns references as given, so lists handed out are the bean's
 * own.
 */
package com.seltalia.smartscan.mvp.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ResultCardBean implements Serializable{

    /**
     * Primitive int, so a card that never had it set reports 0.
     */
    private int showType;
    private String type;
    private String fontText;
    private String imgUrl;
    private String innerUrl;
    /**
     * Null unless setWiki is called, so readers must check before using the nested fields.
     */
    private WikiBean wiki;
    /**
     * Each entry is a HashMap of string keys to string values. The class fixes no key set, so
     * readers must handle missing keys, for which HashMap.get returns null.
     */
    private List<HashMap<String, String>> cardList;
    private List<SimsBean> sims;

    public List<HashMap<String, String>> getCardList() {
        return cardList;
    }

    public String getFontText() {
        return fontText;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getInnerUrl() {
        return innerUrl;
    }

    public int getShowType() {
        return showType;
    }

    public List<SimsBean> getSims() {
        return sims;
    }

    public String getType() {
        return type;
    }

    public WikiBean getWiki() {
        return wiki;
    }

    public void setCardList(List<HashMap<String, String>> cardList) {
        this.cardList = cardList;
    }

    public void setFontText(String fontText) {
        this.fontText = fontText;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setSims(List<SimsBean> sims) {
        this.sims = sims;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWiki(WikiBean wiki) {
        this.wiki = wiki;
    }

    /**
     * Three plain strings; being static, it can be created and serialized independently of any
     * ResultCardBean.
     */
    public static class WikiBean implements Serializable{

        private String baikeUrl;
        private String name;
        private String baikeDescription;

        public String getBaikeDescription() {
            return baikeDescription;
        }

        public String getBaikeUrl() {
            return baikeUrl;
        }

        public String getName() {
            return name;
        }

        public void setBaikeDescription(String baikeDescription) {
            this.baikeDescription = baikeDescription;
        }

        public void setBaikeUrl(String baikeUrl) {
            this.baikeUrl = baikeUrl;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * One similar-item entry whose numeric fields are primitives defaulting to 0. skuPrice is a
     * String, so price text is kept exactly as given and must be parsed before any arithmetic or
     * comparison.
     */
    public static class SimsBean implements Serializable{

        private String clsName;
        private String imageUrl;
        private String detailUrl;
        private String skuName;
        private String wareLabel;
        private int cls;
        /**
         * Both doubles with no range enforced. Any sorting by them falls to the caller, since the
         * list keeps the order it was set in.
         */
        private double similarity;
        private String skuPrice;
        private double dis;
        private String detailAppUrl;
        /**
         * Long rather than int, so ids beyond 2147483647 fit without overflow.
         */
        private long skuId;
        /**
         * Three independent strings numbered 1 to 3; nothing keeps them consistent with each other
         * or with cls and clsName.
         */
        private String cid1Name;
        private String cid3Name;
        private String cid2Name;
        /**
         * Returned as the stored list itself, so a caller that modifies it modifies this entry.
         */
        private List<String> allImageUrls;

        public List<String> getAllImageUrls() {
            return allImageUrls;
        }

        public String getCid1Name() {
            return cid1Name;
        }

        public String getCid2Name() {
            return cid2Name;
        }

        public String getCid3Name() {
            return cid3Name;
        }

        public int getCls() {
            return cls;
        }

        public String getClsName() {
            return clsName;
        }

        public String getDetailAppUrl() {
            return detailAppUrl;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public double getDis() {
            return dis;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public double getSimilarity() {
            return similarity;
        }

        public long getSkuId() {
            return skuId;
        }

        public String getSkuName() {
            return skuName;
        }

        public String getSkuPrice() {
            return skuPrice;
        }

        public String getWareLabel() {
            return wareLabel;
        }

        public void setAllImageUrls(List<String> allImageUrls) {
            this.allImageUrls = allImageUrls;
        }

        public void setCid1Name(String cid1Name) {
            this.cid1Name = cid1Name;
        }

        public void setCid2Name(String cid2Name) {
            this.cid2Name = cid2Name;
        }

        public void setCid3Name(String cid3Name) {
            this.cid3Name = cid3Name;
        }

        public void setCls(int cls) {
            this.cls = cls;
        }

        public void setClsName(String clsName) {
            this.clsName = clsName;
        }

        public void setDetailAppUrl(String detailAppUrl) {
            this.detailAppUrl = detailAppUrl;
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }

        public void setDis(double dis) {
            this.dis = dis;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setSimilarity(double similarity) {
            this.similarity = similarity;
        }

        public void setSkuId(long skuId) {
            this.skuId = skuId;
        }

        public void setSkuName(String skuName) {
            this.skuName = skuName;
        }

        public void setSkuPrice(String skuPrice) {
            this.skuPrice = skuPrice;
        }

        public void setWareLabel(String wareLabel) {
            this.wareLabel = wareLabel;
        }
    }
}
