package app.view;

import mvp.BaseView;

public interface LoginView extends BaseView {

    void onLoginSuccess();
}
