package com.seltalia.smartscan.home;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.seltalia.smartscan.AppTestRunner;
import com.seltalia.smartscan.R;
import com.seltalia.smartscan.TestApp;
import com.seltalia.smartscan.stubserver.TestServer;
import com.seltalia.smartscan.ui.activitys.MainActivity;
import com.seltalia.smartscan.ui.activitys.MobileLoginActivity;
import com.seltalia.smartscan.utils.ClickUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.session.UserManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MobileLoginActivity with LoginPresenter and the sign-in stand-in. */
@RunWith(AppTestRunner.class)
public class MobileLoginTest {

    private MobileLoginActivity login;

    @Before
    public void setUp() {
        UserManager.getInstance().clear();
        ClickUtils.isFastClick((Integer) null);
        // Granted before each test, so every screen runs with this permission already held.
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void smsCodeLogsInAndLandsOnMain() {
        open(null);
        type(R.id.etLoginMobile, "13900000611");
        // The field shows the number in 3-4-4 groups with spaces, but the session later stores
        // only the digits.
        assertEquals("139 0000 0611", text(R.id.etLoginMobile));
        tap(R.id.tvLoginSendcode);
        TestApp.waitUntil("SMS code", 20_000, () -> TestServer.SERVER.smsCode("13900000611") != null);
        // The send button stays disabled after a code has been sent.
        assertFalse(login.findViewById(R.id.tvLoginSendcode).isEnabled());
        type(R.id.etLoginCode, TestServer.SERVER.smsCode("13900000611"));
        ((CheckBox) login.findViewById(R.id.mobileloginCheck)).setChecked(true);
        tap(R.id.tvLoginNext);

        TestApp.waitUntil("login", 20_000, () -> "登录成功".equals(TestApp.latestToastText()));
        assertEquals("13900000611", UserManager.getInstance().getMobile());
        assertTrue(UserManager.getInstance().isLogin());
        assertTrue(TestServer.SERVER.userIdOf(UserManager.getInstance().getTokenId()) > 0);
        // A second of app clock lets the posted start of MainActivity run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyFieldsAndAnUntickedAgreementAreRefusedLocally() {
        open(null);
        assertEquals("请输入手机号", TestApp.toastOf(() -> tap(R.id.tvLoginSendcode)));
        assertEquals("请输入手机号", TestApp.toastOf(() -> tap(R.id.tvLoginNext)));
        type(R.id.etLoginMobile, "13900000612");
        assertEquals("请输入验证码", TestApp.toastOf(() -> tap(R.id.tvLoginNext)));
        type(R.id.etLoginCode, "123456");
        assertEquals("请勾选同意后再进行登录", TestApp.toastOf(() -> tap(R.id.tvLoginNext)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No code was requested and no token was stored, which shows that every refusal above
        // stayed on the device.
        assertNull(TestServer.SERVER.smsCode("13900000612"));
        assertEquals("", UserManager.getInstance().getTokenId());
    }

    @Test
    public void wrongCodeIsRefusedWithTheServersMessage() {
        open(null);
        type(R.id.etLoginMobile, "13900000613");
        tap(R.id.tvLoginSendcode);
        TestApp.waitUntil("SMS code", 20_000, () -> TestServer.SERVER.smsCode("13900000613") != null);
        String code = TestServer.SERVER.smsCode("13900000613");
        // The typed code is always different from the one the server issued, so the refusal is
        // certain.
        type(R.id.etLoginCode, code.equals("000000") ? "111111" : "000000");
        ((CheckBox) login.findViewById(R.id.mobileloginCheck)).setChecked(true);
        tap(R.id.tvLoginNext);

        TestApp.waitUntil("refusal", 20_000, () -> "验证码错误".equals(TestApp.latestToastText()));
        assertFalse(UserManager.getInstance().isLogin());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(TestApp.app()).getNextStartedActivity());
    }

    @Test
    public void bindModeAsksBeforeClosing() {
        // Any value under this extra puts the screen in bind mode. "vip" is the value used here.
        open("vip");
        assertEquals("绑定手机号", text(R.id.tv_title));
        assertEquals("立即绑定", text(R.id.tvLoginNext));
        tap(R.id.iv_left_icon);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask != null && ask.isShowing());
        assertFalse(login.isFinishing());
        // The right button only closes the dialog and stays on the screen. The left button, tapped
        // below, leaves for MainActivity.
        ask.findViewById(R.id.dialog_btn_right).performClick();
        assertFalse(ask.isShowing());
        assertFalse(login.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(R.id.iv_left_icon);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_left).performClick();
        Intent next = shadowOf(TestApp.app()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    private void open(String type) {
        Intent intent = new Intent(TestApp.app(), MobileLoginActivity.class);
        if (type != null) {
            intent.putExtra(MobileLoginActivity.Companion.getTYPE(), type);
        }
        login = Robolectric.buildActivity(MobileLoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int field, String value) {
        ((EditText) login.findViewById(field)).setText(value);
    }

    private String text(int view) {
        return ((TextView) login.findViewById(view)).getText().toString();
    }

    /** Taps after a pause, as a person would (the screen drops a second tap within 800 ms of real time). */
    private void tap(int view) {
        try {
            // Waiting 850 ms in real time, 50 ms past the 800 ms window, keeps every tap from
            // being dropped as a second tap. Idling the looper would not move that clock.
            Thread.sleep(850);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        login.findViewById(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
