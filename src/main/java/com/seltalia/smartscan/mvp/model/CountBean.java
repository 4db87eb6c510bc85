/*
 * Models a recognition reply in which most fields are typed Object, and only type, showType,
 * innerUrl and the results list have concrete types. Each result pairs a name and a double score
 * with a box of four int values. Both are held in static nested beans, so they can be built
 * without an outer instance. Every field is set and read through plain accessors that store
 * references as given.
 */
package com.seltalia.smartscan.mvp.model;

import java.io.Serializable;
import java.util.List;

public class CountBean implements Serializable {

    /**
     * Typed Object, like six other fields here, so whatever value is assigned is kept without a
     * type check. Readers must test with instanceof before casting, and a mismatch only fails at
     * the cast.
     */
    private Object errCode;
    private Object errMsg;
    private String type;
    /**
     * A primitive int, so it reads 0 when never set rather than null.
     */
    private int showType;
    private String innerUrl;
    private Object outUrl;
    private Object fontText;
    private Object cardList;
    private Object wiki;
    private Object tips;
    /**
     * Null until setResults is called; getResults hands back this same list, so edits by a caller
     * change the bean.
     */
    private List<ResultsDTO> results;

    public Object getErrCode() {
        return errCode;
    }

    public Object getErrMsg() {
        return errMsg;
    }

    public String getType() {
        return type;
    }

    public int getShowType() {
        return showType;
    }

    public String getInnerUrl() {
        return innerUrl;
    }

    public Object getOutUrl() {
        return outUrl;
    }

    public Object getFontText() {
        return fontText;
    }

    public Object getCardList() {
        return cardList;
    }

    public Object getWiki() {
        return wiki;
    }

    public Object getTips() {
        return tips;
    }

    public List<ResultsDTO> getResults() {
        return results;
    }

    public void setErrCode(Object errCode) {
        this.errCode = errCode;
    }

    public void setErrMsg(Object errMsg) {
        this.errMsg = errMsg;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }

    public void setOutUrl(Object outUrl) {
        this.outUrl = outUrl;
    }

    public void setFontText(Object fontText) {
        this.fontText = fontText;
    }

    public void setCardList(Object cardList) {
        this.cardList = cardList;
    }

    public void setWiki(Object wiki) {
        this.wiki = wiki;
    }

    public void setTips(Object tips) {
        this.tips = tips;
    }

    public void setResults(List<ResultsDTO> results) {
        this.results = results;
    }

    public static class ResultsDTO implements Serializable{

        private String name;
        /**
         * Double, so fractional scores are kept; no range is enforced.
         */
        private double score;
        private LocationDTO location;

        public String getName() {
            return name;
        }

        public double getScore() {
            return score;
        }

        public LocationDTO getLocation() {
            return location;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public void setLocation(LocationDTO location) {
            this.location = location;
        }

        /**
         * Nothing ties the four ints together, so zero or negative width and height are stored as
         * given.
         */
        public static class LocationDTO implements Serializable{

            private int top;
            private int left;
            private int width;
            private int height;

            public int getTop() {
                return top;
            }

            public int getLeft() {
                return left;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }

            public void setTop(int top) {
                this.top = top;
            }

            public void setLeft(int left) {
                this.left = left;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            public void setHeight(int height) {
                this.height = height;
            }
        }
    }

}
