package app.view;

import com.seltalia.smartscan.mvp.model.UserBean;

import mvp.BaseView;

public interface UserInfoView extends BaseView {

    void onUserChanged(UserBean data);
}
