package com.seltalia.smartscan.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.seltalia.smartscan.AppTestRunner;
import com.seltalia.smartscan.R;
import com.seltalia.smartscan.TestApp;
import com.seltalia.smartscan.stubserver.TestServer;
import com.seltalia.smartscan.ui.activitys.AboutusActivity;
import com.seltalia.smartscan.ui.activitys.MobileLoginActivity;
import com.seltalia.smartscan.ui.activitys.SettingsActivity;
import com.seltalia.smartscan.ui.activitys.WebActivity;
import com.seltalia.smartscan.utils.ClickUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import app.session.UserManager;
import device.UrlConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SettingsActivity and AboutusActivity for a user logged in with a mobile number. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        // UserManager is a singleton, so a user logged in by an earlier test would leak into this
        // one.
        UserManager.getInstance().clear();
        ClickUtils.isFastClick((Integer) null);
    }

    @Test
    public void settingsShowTheAccountClearTheCacheOpenPagesAndLogOut() throws IOException {
        TestApp.loginMobile("13900000601");
        String userId = String.valueOf(TestServer.SERVER.userIdOf(UserManager.getInstance().getTokenId()));
        // 2048 bytes is 2048 / 1024 = 2 KB, shown with two decimals as "2.00KB"; an empty cache
        // shows "0KB" with none.
        try (FileOutputStream out = new FileOutputStream(new File(TestApp.app().getCacheDir(), "junk.bin"))) {
            out.write(new byte[2048]);
        }
        SettingsActivity settings = open();

        assertEquals("13900000601", value(settings, R.id.item_phone));
        assertEquals("未授权", value(settings, R.id.item_wechat));
        assertEquals(userId, value(settings, R.id.item_invitedCode));
        assertEquals("2.00KB", value(settings, R.id.item_cleanCache));
        settings.findViewById(R.id.item_cleanCache).performClick();
        tapLatestDialog(R.id.dialog_btn_right);
        assertEquals("0KB", value(settings, R.id.item_cleanCache));
        assertEquals(0, TestApp.app().getCacheDir().listFiles().length);
        // A fresh screen measures the cache directory again, so this checks the real size and not
        // a value kept from the click.
        assertEquals("an empty cache, measured", "0KB", value(open(), R.id.item_cleanCache));

        settings.findViewById(R.id.item_userAgree).performClick();
        Intent page = started(WebActivity.class);
        assertEquals(UrlConfig.getUserAgreementUrl(), page.getStringExtra("web_url"));
        assertTrue(page.getStringExtra("web_url").startsWith(TestServer.SERVER.baseUrl()));
        assertEquals(settings.getString(R.string.register_name), page.getStringExtra("web_title"));
        settings.findViewById(R.id.item_privacyAgree).performClick();
        assertEquals(UrlConfig.getPrivacyPolicyUrl(), started(WebActivity.class).getStringExtra("web_url"));
        settings.findViewById(R.id.item_aboutUs).performClick();
        started(AboutusActivity.class);
        settings.findViewById(R.id.item_phone).performClick();
        // getNextStartedActivity returns null when nothing was started.
        assertEquals("a logged-in user's phone row does nothing", null, shadowOf(TestApp.app()).getNextStartedActivity());

        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_switch).getVisibility());
        settings.findViewById(R.id.btn_switch).performClick();
        // On the logout dialog the left button confirms, unlike the cache and cancel dialogs,
        // where the right one does.
        tapLatestDialog(R.id.dialog_btn_left);
        assertTrue(settings.isFinishing());
        assertEquals("", UserManager.getInstance().getTokenId());
        assertFalse(UserManager.getInstance().isLogin());

        // Once logged out, the rows lose the account values, the switch button is gone and the
        // phone row leads to the mobile login.
        SettingsActivity again = open();
        assertEquals("未授权", value(again, R.id.item_phone));
        assertEquals("", value(again, R.id.item_invitedCode));
        assertEquals(View.GONE, again.findViewById(R.id.btn_switch).getVisibility());
        again.findViewById(R.id.item_phone).performClick();
        started(MobileLoginActivity.class);
    }

    @Test
    public void cancelAccountConfirmsThenLeaves() {
        SettingsActivity settings = open();
        settings.findViewById(R.id.item_cancel).performClick();
        assertEquals("注销账户申请已发起!", TestApp.toastOf(() -> tapLatestDialog(R.id.dialog_btn_right)));
        // The screen closes after a delay, so 300 ms of looper time are run before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aboutShowsNameAndVersionAndLongPressesTellChannelAndPackage() throws Exception {
        AboutusActivity about = Robolectric.buildActivity(AboutusActivity.class,
                new Intent(TestApp.app(), AboutusActivity.class)).setup().get();
        String version = TestApp.app().getPackageManager()
                .getPackageInfo(TestApp.app().getPackageName(), 0).versionName;
        assertEquals(about.getString(R.string.app_name) + " v" + version,
                ((TextView) about.findViewById(R.id.tvAboutasVersion)).getText().toString());

        String channels = TestApp.toastOf(about.findViewById(R.id.ivAboutasIcon)::performLongClick);
        // Only the prefix is checked; the channel list after it is not fixed here.
        assertTrue(channels, channels.startsWith("自有渠道："));
        assertEquals("包名：com.seltalia.smartscan",
                TestApp.toastOf(about.findViewById(R.id.tvAboutasVersion)::performLongClick));
    }

    private static SettingsActivity open() {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(TestApp.app(), SettingsActivity.class)).setup().get();
        // Runs what the screen posted to the main looper while opening, so the rows are filled
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return s;
    }

    private static String value(Activity screen, int row) {
        // Each row holds its value in a view with the id tv_phone, so the lookup is scoped to the
        // row.
        return ((TextView) screen.findViewById(row).findViewById(R.id.tv_phone)).getText().toString();
    }

    private static void tapLatestDialog(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Also rejects an earlier dialog that is already closed, so a click that opened nothing
        // fails here.
        assertTrue(dialog != null && dialog.isShowing());
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(Class<?> screen) {
        Intent next = shadowOf(TestApp.app()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + screen.getSimpleName(), next);
        // The component only holds a class name, so the names are compared.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
