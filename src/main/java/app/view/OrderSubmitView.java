package app.view;

import mvp.BaseView;

public interface OrderSubmitView extends BaseView {

    void onSubmitSuccess();

    void onSubmitFail(String msg);
}
