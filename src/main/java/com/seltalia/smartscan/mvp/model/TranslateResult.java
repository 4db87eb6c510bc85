/*
 * Holds a translation reply as from and to strings plus a list of line entries, each with source
 * text, translated text, a line count and a rect string. The rect stays an unparsed String, so any
 * code needing coordinates must parse it itself.
 */
package com.seltalia.smartscan.mvp.model;

import java.io.Serializable;
import java.util.List;

public class TranslateResult implements Serializable{

    private String from;
    private String to;
    private List<AllBean> all;

    public List<AllBean> getAll() {
        return all;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public void setAll(List<AllBean> all) {
        this.all = all;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public static class AllBean implements Serializable{

        private String src;
        /**
         * Primitive int defaulting to 0 when unset; it is stored apart from src and dst, so
         * nothing checks that it matches their line breaks.
         */
        private int lineCount;
        private String dst;
        private String rect;

        public String getDst() {
            return dst;
        }

        public int getLineCount() {
            return lineCount;
        }

        public String getRect() {
            return rect;
        }

        public String getSrc() {
            return src;
        }

        public void setDst(String dst) {
            this.dst = dst;
        }

        public void setLineCount(int lineCount) {
            this.lineCount = lineCount;
        }

        public void setRect(String rect) {
            this.rect = rect;
        }

        public void setSrc(String src) {
            this.src = src;
        }
    }
}
