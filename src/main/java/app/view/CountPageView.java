package app.view;

import com.seltalia.smartscan.mvp.model.CountPageBean;

import mvp.BaseView;

public interface CountPageView extends BaseView {

    /** The counting kinds of page {@code type} arrived. */
    void showCountPage(int type, CountPageBean data);

    void onCountPageError();
}
