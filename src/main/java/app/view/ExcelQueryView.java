package app.view;

import com.seltalia.smartscan.mvp.model.QueryExcelBean;

import mvp.BaseView;

public interface ExcelQueryView extends BaseView {

    void showResult(QueryExcelBean data);

    void onQueryError();
}
