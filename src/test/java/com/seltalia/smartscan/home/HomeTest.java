package com.seltalia.smartscan.home;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.seltalia.smartscan.AppTestRunner;
import com.seltalia.smartscan.R;
import com.seltalia.smartscan.TestApp;
import com.seltalia.smartscan.mvp.model.UserBean;
import com.seltalia.smartscan.stubserver.TestServer;
import com.seltalia.smartscan.ui.activitys.Backcash2Activity;
import com.seltalia.smartscan.ui.activitys.CameraActivity;
import com.seltalia.smartscan.ui.activitys.ContactusActivity;
import com.seltalia.smartscan.ui.activitys.HeartRateActivity;
import com.seltalia.smartscan.ui.activitys.MainActivity;
import com.seltalia.smartscan.ui.activitys.OrderRecordActivity;
import com.seltalia.smartscan.ui.activitys.ScanKindActivity;
import com.seltalia.smartscan.ui.activitys.SettingsActivity;
import com.seltalia.smartscan.ui.activitys.VipActivity;
import com.seltalia.smartscan.ui.fragment.MainFragment;
import com.seltalia.smartscan.ui.fragment.MyFragment;
import com.seltalia.smartscan.ui.widgets.FreeDialog;
import com.seltalia.smartscan.utils.ClickUtils;
import com.seltalia.smartscan.utils.DateFormatter;
import com.seltalia.smartscan.utils.TrayStore;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;

import app.session.UserManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity with its two tabs (MainFragment, MyFragment) against the stand-in server. */
@RunWith(AppTestRunner.class)
public class HomeTest {

    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        UserManager.getInstance().clear();
        // The (Integer) cast picks the overload that takes a boxed id. The call runs once before
        // each test.
        ClickUtils.isFastClick((Integer) null);
    }

    @Test
    public void tabsSwitchCentreTabOpensCameraAndTwoQuickBacksLeave() throws InterruptedException {
        MainActivity main = open();
        Fragment home = fragment(MainFragment.class);

        main.findViewById(R.id.tab_rl_my).performClick();
        idle();
        assertTrue(fragment(MyFragment.class).isVisible());
        assertTrue(home.isHidden());
        assertTrue(main.findViewById(R.id.tab_iv_my).isSelected());
        assertFalse(main.findViewById(R.id.tab_iv_loan).isSelected());
        main.findViewById(R.id.tab_rl_loan).performClick();
        idle();
        assertTrue(home.isVisible());
        assertTrue(fragment(MyFragment.class).isHidden());

        main.findViewById(R.id.tab_rl_center).performClick();
        assertStarted(CameraActivity.class, "advanced_general");

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertEquals("再次点击退出" + main.getString(R.string.app_name),
                TestApp.toastOf(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, back)));
        // Idling the looper cannot move System.currentTimeMillis, so only a real sleep makes the
        // gap. At 2.1 s the second press falls outside a two-second window and just warns again.
        Thread.sleep(2100); // the screen times the presses with System.currentTimeMillis
        assertEquals("再次点击退出" + main.getString(R.string.app_name),
                TestApp.toastOf(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, back)));
        assertFalse("a slow second Back only warns again", main.isFinishing());
        // This press comes straight after the previous one, so it falls inside the window and
        // finishes the screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeLogsTheDeviceInShowsTheBannerAndOpensEachEntry() {
        MainActivity main = open();
        TestApp.waitUntil("device login", 20_000, () -> !UserManager.getInstance().getTokenId().isEmpty());
        long id = TestServer.SERVER.userIdOf(UserManager.getInstance().getTokenId());
        assertTrue(id > 0);
        assertEquals(String.valueOf(id), UserManager.getInstance().getUserId());

        @SuppressWarnings("unchecked")
        Banner<String, ?> banner = main.findViewById(R.id.banner);
        assertEquals(2, banner.getRealCount());
        for (int i = 0; i < 2; i++) {
            String url = (String) banner.getAdapter().getRealData(i);
            assertTrue(url, url.startsWith(TestServer.SERVER.baseUrl() + "/"));
        }
        // The only child of the ViewPager2 is its inner RecyclerView, which holds the page views.
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        TestApp.waitUntil("banner image", 20_000, () -> {
            RecyclerView.ViewHolder h = pages.findViewHolderForAdapterPosition(banner.getCurrentItem());
            return h != null && ((ImageView) h.itemView).getDrawable() != null;
        });
        pages.findViewHolderForAdapterPosition(banner.getCurrentItem()).itemView.performClick();
        assertStarted(VipActivity.class, null);

        main.findViewById(R.id.iv_main_vip).performClick();
        assertStarted(VipActivity.class, null);
        main.findViewById(R.id.iv_main_scancount).performClick();
        assertStarted(ScanKindActivity.class, null);
        // entries and types pair up by index, so both must keep the same length and order.
        int[] entries = {R.id.iv_main_scanall, R.id.ll_scan_card, R.id.ll_scan_translate, R.id.ll_scan_file,
                R.id.ll_scan_text, R.id.ll_scan_excel, R.id.ll_scan_topdf, R.id.ll_scan_area};
        String[] types = {"advanced_general", "idcard_front", "translation", "scan_file",
                "accurate_basic", "scan_excel", "scan_pdf", "scan_area"};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertStarted(CameraActivity.class, types[i]);
        }
        // The heart entry needs the camera permission, so it is granted before the tap.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.ll_scan_heart).performClick();
        idle();
        assertStarted(HeartRateActivity.class, null);
    }

    @Test
    public void homeWithATokenFetchesTheUserAndOffersTheFreeHourOnce() {
        TestApp.loginVisitorOfDevice("home-fetch");
        // Seven days of VIP on the server lets isVip() below prove that the user was fetched.
        assertTrue(TestServer.SERVER.grantVip(TestServer.SERVER.userIdOf(UserManager.getInstance().getTokenId()), 7));
        open();
        TestApp.waitUntil("user fetched", 20_000, () -> UserManager.getInstance().isVip());

        // the stand-in never offers the free hour; the user info below is what the presenter hands over
        MainFragment home = (MainFragment) fragment(MainFragment.class);
        // Only the offer flag is set, and every other field keeps its default.
        UserBean offer = new Gson().fromJson("{\"userGetOneHourVip\":true}", UserBean.class);
        home.onUserChanged(offer);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FreeDialog && dialog.isShowing());
        dialog.findViewById(R.id.tv_agreement_next).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Defaulting to true makes a missing key fail, so only a stored false passes.
        assertFalse(TrayStore.INSTANCE.getTray().getBoolean("is_userGetOneHourVip", true));
        home.onUserChanged(offer);
        // Passes when no dialog was added after the first one, or when the newer dialog is not
        // showing. In either case the offer is not shown again.
        assertFalse(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void myTabShowsVipStateAndOpensItsEntries() throws InterruptedException, ParseException {
        TestApp.loginVisitorOfDevice("my-tab");
        MainActivity main = open();
        main.findViewById(R.id.tab_rl_my).performClick();
        idle();
        View openVip = main.findViewById(R.id.ll_my_vip);
        TextView status = main.findViewById(R.id.tv_my_status);
        TestApp.waitUntil("not VIP shown", 20_000, () -> openVip.getVisibility() == View.VISIBLE
                && status.getVisibility() == View.GONE);
        openVip.performClick();
        assertStarted(VipActivity.class, null);

        // Fifty real 20 ms sleeps, each followed by idling, let the first replies from the server
        // reach the main thread. That way the VIP granted next can only appear through a later
        // fetch.
        for (int i = 0; i < 50; i++) { // a second for the first answers to arrive
            Thread.sleep(20);
            idle();
        }
        TestServer.SERVER.grantVip(TestServer.SERVER.userIdOf(UserManager.getInstance().getTokenId()), 30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Going through pause and resume is what is expected to fetch the user again and show the
        // granted VIP.
        controller.pause().resume();
        TestApp.waitUntil("expiry shown", 20_000, () -> status.getVisibility() == View.VISIBLE);
        String expiry = status.getText().toString();
        assertTrue(expiry, expiry.startsWith("到期时间 "));
        // substring(5) drops the four-character label and its space, leaving only the formatted
        // date and time.
        long until = new SimpleDateFormat(DateFormatter.INSTANCE.getDateTimePattern()).parse(expiry.substring(5)).getTime();
        // A 30-day grant leaves about 30 * 86,400,000 ms. Rounding absorbs the seconds spent so
        // far, so 29.99 days counts as 30.
        assertEquals(expiry, 30, Math.round((until - System.currentTimeMillis()) / 86_400_000.0));
        assertEquals(View.GONE, openVip.getVisibility());

        int[] entries = {R.id.iv_my_set, R.id.iv_my_back, R.id.iv_my_we, R.id.iv_my_order};
        Class<?>[] screens = {SettingsActivity.class, Backcash2Activity.class, ContactusActivity.class,
                OrderRecordActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertStarted(screens[i], null);
        }
    }

    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(TestApp.app(), MainActivity.class)).setup();
        idle();
        return controller.get();
    }

    private Fragment fragment(Class<? extends Fragment> type) {
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        // Fails when no fragment of that type has been added to the manager.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void assertStarted(Class<?> screen, String imageType) {
        // Each call consumes the oldest started intent, so successive asserts check the screens in
        // the order they were started.
        Intent next = shadowOf(TestApp.app()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        if (imageType != null) {
            assertEquals(imageType, next.getStringExtra("IMAGE_TYPE"));
        }
    }

    /**
     * idle() runs only the tasks already due. It never advances the app clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
