/*
 * Lazily creates one DeviceReporter bound to the application context and forwards lifecycle events
 * to it. Resume registers the device; pause uploads the app list.
 */
package app.session;

import com.seltalia.smartscan.MintsApplication;

import app.presenter.DeviceReporter;

public class SessionManager {

    private volatile static SessionManager instance;

    private DeviceReporter manager = null;

    private SessionManager() {
        // The reporter is built and initialised as soon as the singleton exists, before any pause
        // or resume call.
        init();
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    private void init() {
        manager = new DeviceReporter();
        // The context is cast to MintsApplication, so it must be that application class.
        manager.init((MintsApplication) MintsApplication.getContext());
    }

    public void pause() {
        if (manager != null) {
            manager.uploadAppListOnce();
        }
    }

    public void resume() {
        if (manager != null) {
            manager.registerDevice();
        }
    }
}
