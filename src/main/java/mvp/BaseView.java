package mvp;

import com.seltalia.smartscan.MintsApplication;

/**
 * What every screen offers its presenter: messages, the loading dialog and the application.
 */
public interface BaseView {

    void showToast(String msg);

    void showLoading(String msg);

    /**
     * TestApp.loginVisitor takes this call as the sign that the login answer arrived.
     */
    void hideLoading();

    void showError(String msg);

    MintsApplication getMintsApplication();
}
