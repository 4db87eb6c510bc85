package com.seltalia.smartscan.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.seltalia.smartscan.AppTestRunner;
import com.seltalia.smartscan.R;
import com.seltalia.smartscan.TestApp;
import com.seltalia.smartscan.ui.activitys.MainActivity;
import com.seltalia.smartscan.ui.activitys.SplashActivity;
import com.seltalia.smartscan.ui.activitys.VipActivity;
import com.seltalia.smartscan.ui.activitys.WebActivity;
import com.seltalia.smartscan.ui.widgets.PowerDialog;
import com.seltalia.smartscan.ui.widgets.PowerDialog2;
import com.seltalia.smartscan.utils.TrayStore;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import device.UrlConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start job: the consent dialogs on the first launch, the countdown and the next screen. */
@RunWith(AppTestRunner.class)
public class StartJobTest {

    @Test
    public void firstLaunchAsksConsentAgreeingStartsSdksAndLeadsToVipGuideNextLaunchSkipsTheDialog() {
        SplashActivity splash = launch();
        // On the first launch, setup already shows the consent dialog.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof PowerDialog && consent.isShowing());

        // Each link opens a web page while the dialog stays open.
        consent.findViewById(R.id.tv_dialogper_agreement).performClick();
        assertWebPage(UrlConfig.getUserAgreementUrl());
        consent.findViewById(R.id.tv_dialogper_policy).performClick();
        assertWebPage(UrlConfig.getPrivacyPolicyUrl());

        assertFalse("nothing of Umeng before the consent", UMConfigure.getInitStatus());
        consent.findViewById(R.id.btn_dialogper_next).performClick();
        assertFalse(consent.isShowing());
        // Agreeing stores false, while the default true means not yet agreed. The next launch
        // reads this flag to skip the dialog.
        assertFalse(TrayStore.INSTANCE.getTray().getBoolean("loan_permission_flag", true));
        assertTrue("SDK set-up ran", UMConfigure.getInitStatus());

        // The next screen comes between 1900 and 2100 ms of looper time after agreeing: nothing at
        // 1900, the VIP guide by 2100.
        idle(1900);
        assertNull(shadowOf(TestApp.app()).getNextStartedActivity());
        idle(200);
        Intent next = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IS_GUIDE", false));
        assertEquals(0, next.getIntExtra("GUIDE_TYPE", -1));
        assertTrue(splash.isFinishing());
        Robolectric.buildActivity(VipActivity.class, next).setup();

        // Counted before the second launch. An equal count after it shows that no new dialog was
        // shown.
        int dialogs = ShadowDialog.getShownDialogs().size();
        launch();
        idle(2100);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(VipActivity.class.getName(),
                shadowOf(TestApp.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningShowsTheSecondDialogWhoseAgreeGoesOnAndWhoseDeclineCloses() {
        SplashActivity splash = launch();
        // Declining the first dialog shows PowerDialog2, which uses the same button ids.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogper_back).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second instanceof PowerDialog2 && second.isShowing());
        second.findViewById(R.id.btn_dialogper_back).performClick();
        // Lets what the tap posted run before the check.
        idle(100);
        assertTrue(splash.isFinishing());
        // Declining both dialogs leaves the flag at its default, so the next launch asks again.
        assertTrue(TrayStore.INSTANCE.getTray().getBoolean("loan_permission_flag", true));

        launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogper_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogper_next).performClick();
        assertFalse(TrayStore.INSTANCE.getTray().getBoolean("loan_permission_flag", true));
        idle(2100);
        assertEquals(VipActivity.class.getName(),
                shadowOf(TestApp.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aVipUserWhoAgreedBeforeGoesStraightToMain() {
        // Set up as a returning user who has agreed, is logged in and is VIP.
        TrayStore.INSTANCE.getTray().put("loan_permission_flag", false);
        TestApp.loginVisitor();
        TestApp.makeVip();

        launch();
        idle(2100);

        assertEquals(MainActivity.class.getName(),
                shadowOf(TestApp.app()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Checks that the manifest's launcher is SplashActivity, then starts it as Android would.
     */
    private static SplashActivity launch() {
        Intent intent = TestApp.app().getPackageManager().getLaunchIntentForPackage(TestApp.app().getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private static void assertWebPage(String url) {
        Intent web = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("web_url"));
        Activity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertFalse(page.isFinishing());
    }

    /**
     * Moves only the main looper's clock. Work on other threads is not waited for.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
