/*
 * Wraps a list of history entries, each pairing an id, an image URL and a long time with a full
 * ResultCardBean. The list is exposed as getDataList and setDataList although the field is named
 * list.
 */
package com.seltalia.smartscan.mvp.model;

import java.io.Serializable;
import java.util.List;

public class ResultHistoryListBean implements Serializable {
    private List<ResultHistoryBean> list;

    public List<ResultHistoryBean> getDataList() {
        return list;
    }

    public void setDataList(List<ResultHistoryBean> dataList) {
        this.list = dataList;
    }

    /**
     * Not static, so each entry keeps a hidden reference to its outer list bean, and serializing
     * an entry writes that outer bean too.
     */
    public class ResultHistoryBean implements Serializable {
        private String historyId;
        private ResultCardBean result;
        private String imgUrl;
        private long time;

        public String getHistoryId() {
            return historyId;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public ResultCardBean getResult() {
            return result;
        }

        public long getTime() {
            return time;
        }

        public void setHistoryId(String historyId) {
            this.historyId = historyId;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setResult(ResultCardBean result) {
            this.result = result;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}
