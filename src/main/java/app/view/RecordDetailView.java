package app.view;

import com.seltalia.smartscan.mvp.model.ResultHistoryListBean;

import mvp.BaseView;

public interface RecordDetailView extends BaseView {

    void showHistory(ResultHistoryListBean data);
}
