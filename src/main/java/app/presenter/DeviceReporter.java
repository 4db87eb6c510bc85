package app.presenter;

import com.seltalia.smartscan.MintsApplication;

import java.util.HashMap;
import java.util.Map;

import app.session.NetworkHelper;
import device.DeviceInfo;
import rx.Subscriber;

/**
 * Reports the device to the server: registerDevice sends the terminal record made before login,
 * uploadAppListOnce sends the installed user apps, once per process.
 */
public class DeviceReporter {

    private MintsApplication application;

    private boolean appListUploaded = false;

    public void init(MintsApplication application) {
        this.application = application;
    }

    public void registerDevice() {
        NetworkHelper.getInstance(application).call(
                application.getTerminalApi().saveTerminalInfoBefore(), new IgnoringSubscriber());
    }

    public void uploadAppListOnce() {
        if (appListUploaded) {
            return;
        }
        appListUploaded = true;
        Map<String, Object> params = new HashMap<>();
        params.put("appList", DeviceInfo.Companion.getInstance().getUserAppsJson());
        NetworkHelper.getInstance(application).call(
                application.getApiService().saveTerminalInfo(params), new IgnoringSubscriber());
    }

    /**
     * The reports are fire-and-forget: the reply and any failure are dropped.
     */
    private static class IgnoringSubscriber extends Subscriber<Object> {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onNext(Object o) {
        }
    }
}
