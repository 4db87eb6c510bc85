package com.seltalia.smartscan;

import android.os.Looper;

import com.seltalia.smartscan.mvp.model.UserBean;
import com.seltalia.smartscan.stubserver.TestServer;

import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.presenter.DeviceLoginPresenter;
import app.presenter.UserInfoPresenter;
import app.session.UserManager;
import app.view.DeviceLoginView;
import app.view.UserInfoView;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared test helpers (add methods; do not rewrite). */
public final class TestApp {

    private TestApp() {
    }

    public static MintsApplication app() {
        return (MintsApplication) RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run (and real time pass, for server answers) until the condition holds. */
    public static void waitUntil(String what, long timeoutMillis, BooleanSupplier condition) {
        // Robolectric redirects System.currentTimeMillis() to the app's clock; the deadline is on the real one
        long deadline = java.time.Instant.now().toEpochMilli() + timeoutMillis;
        // idle() runs only due tasks, without moving the app clock; the real sleep gives the
        // network threads time to answer.
        while (!condition.getAsBoolean() && java.time.Instant.now().toEpochMilli() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                java.util.concurrent.TimeUnit.MILLISECONDS.sleep(20);
            } catch (InterruptedException e) {
                // an interrupt left on the main (test) thread by app code is no reason to stop waiting
            }
        }
        // A last idle, so work posted by the final answer runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Checked once more, so a condition that first holds right at the deadline still passes.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /**
     * Like waitUntil, but app time runs too (the main looper's clock moves 100 ms per 20 ms step),
     * for conditions that need layout passes, animations or delayed posts as well as server answers.
     */
    public static void runUntil(String what, long timeoutMillis, BooleanSupplier condition) {
        // Robolectric redirects System.currentTimeMillis() to the app's clock; the deadline is on the real one
        long deadline = java.time.Instant.now().toEpochMilli() + timeoutMillis;
        while (!condition.getAsBoolean() && java.time.Instant.now().toEpochMilli() < deadline) {
            // Each step moves the app clock 100 ms against 20 ms of real sleep, so app time runs
            // about five times faster: a 10 s timeout covers roughly 50 s of app time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                java.util.concurrent.TimeUnit.MILLISECONDS.sleep(20);
            } catch (InterruptedException e) {
                // an interrupt left on the main (test) thread by app code is no reason to stop waiting
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** The next screen the app starts, waiting (with app time running) up to timeoutMillis for it. */
    public static android.content.Intent nextStarted(long timeoutMillis) {
        // getNextStartedActivity removes the intent it returns, so it is kept in an array cell and
        // not asked for again once found.
        android.content.Intent[] next = new android.content.Intent[1];
        runUntil("a screen to start", timeoutMillis,
                () -> next[0] != null || (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Logs a visitor in through the app's own DeviceLoginPresenter; returns once a token is stored. */
    public static void loginVisitor() {
        DeviceLoginPresenter presenter = new DeviceLoginPresenter();
        // Array cells let the callbacks and lambdas below record the answer.
        boolean[] answered = new boolean[1];
        // the presenter hides the loading view as the answer comes, then stores the user
        presenter.attachView(new QuietView() {
            @Override
            public void hideLoading() {
                answered[0] = true;
            }
        });
        presenter.loadUserInfo();
        // hideLoading alone is not enough; the token must be stored too before the login counts as
        // done.
        waitUntil("visitor login", 20_000, () -> answered[0] && !UserManager.getInstance().getTokenId().isEmpty());
    }

    /** Gives the logged-in user VIP days at the stand-in server, then refreshes the user as the app does. */
    public static void makeVip() {
        long id = TestServer.SERVER.userIdOf(UserManager.getInstance().getTokenId());
        // Fails the test at once when the server does not grant the days.
        assertTrue(TestServer.SERVER.grantVip(id, 30));
        UserInfoPresenter presenter = new UserInfoPresenter();
        presenter.attachView(new QuietView());
        presenter.fetchUserInfo();
        // The grant changes only the server; this waits for the refreshed user to be stored.
        waitUntil("VIP user info", 20_000, () -> UserManager.getInstance().isVip());
    }

    /**
     * Logs in a visitor of its own (a device id no other test uses) through the app's client, and
     * stores it as the app does; for tests whose server-side state (orders, VIP) must not be shared.
     */
    public static void loginVisitorOfDevice(String device) {
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("device", device);
        // An AtomicReference, because the answer is set from a callback and read by the waiting
        // thread.
        java.util.concurrent.atomic.AtomicReference<UserBean> user = new java.util.concurrent.atomic.AtomicReference<>();
        app.session.NetworkHelper.getInstance(app()).call(app().getApiService().visitorLogin(params),
                new app.net.ApiObserver<com.seltalia.smartscan.mvp.model.BaseResponse<UserBean>>() {
                    @Override
                    public void onNext(com.seltalia.smartscan.mvp.model.BaseResponse<UserBean> t) {
                        user.set(t.getData());
                    }

                    @Override
                    public void onError(com.seltalia.library.net.neterror.Throwable e) {
                    }
                });
        waitUntil("visitor login of " + device, 20_000, () -> user.get() != null);
        // Stored only after the answer arrives, as the app does.
        UserManager.getInstance().saveUser(user.get());
    }

    /** The text of the latest toast (the app's ToastUtils shows its text in a custom view), or null. */
    public static String latestToastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A toast with a TextView as its whole view is read from that view; any other toast falls
        // back to ShadowToast's text.
        if (toast.getView() instanceof android.widget.TextView) {
            return ((android.widget.TextView) toast.getView()).getText().toString();
        }
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /**
     * Logs in with a mobile number through the app's own LoginPresenter (SMS code from the sign-in
     * stand-in, then mobile login); returns once the number is stored.
     */
    public static void loginMobile(String mobile) {
        app.presenter.LoginPresenter presenter = new app.presenter.LoginPresenter();
        presenter.attachView(new QuietLoginView());
        presenter.sendSmsCode(mobile);
        waitUntil("SMS code for " + mobile, 20_000, () -> TestServer.SERVER.smsCode(mobile) != null);
        presenter.login(mobile, TestServer.SERVER.smsCode(mobile));
        waitUntil("mobile login", 20_000, () -> mobile.equals(UserManager.getInstance().getMobile()));
    }

    private static class QuietLoginView extends QuietView implements app.view.LoginView {
        @Override
        public void onLoginSuccess() {
        }
    }

    /**
     * Runs the action and returns the text of the toast it shows (the app's ToastUtils shows toasts
     * from another thread, so this waits for it).
     */
    public static String toastOf(Runnable action) {
        // Shown toasts are counted rather than texts compared, so a repeat of the same message is
        // still noticed.
        int before = org.robolectric.shadows.ShadowToast.shownToastCount();
        action.run();
        waitUntil("a toast", 10_000, () -> org.robolectric.shadows.ShadowToast.shownToastCount() > before);
        return latestToastText();
    }

    /** A view for presenters driven outside a screen. */
    private static class QuietView implements DeviceLoginView, UserInfoView {
        @Override
        public void showToast(String msg) {
        }

        @Override
        public void showLoading(String msg) {
        }

        @Override
        public void hideLoading() {
        }

        @Override
        public void showError(String msg) {
        }

        @Override
        public MintsApplication getMintsApplication() {
            return app();
        }

        @Override
        public void onUserChanged(UserBean data) {
        }
    }

    /** A white PNG picture with {@code blobs} separate black discs. */
    public static byte[] discs(int blobs) throws IOException {
        // 400x300 with 50 px discs on a grid of four columns, 95 px apart, and rows 120 px apart:
        // 8 discs fit whole, and a ninth would start at y=270 and be cut off at 300.
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 400, 300);
        g.setColor(Color.BLACK);
        for (int i = 0; i < blobs; i++) {
            g.fillOval(20 + (i % 4) * 95, 30 + (i / 4) * 120, 50, 50);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
