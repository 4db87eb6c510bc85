package app.view;

import mvp.BaseView;

public interface DeviceLoginView extends BaseView {
}
