package com.seltalia.smartscan.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.seltalia.smartscan.AppTestRunner;
import com.seltalia.smartscan.R;
import com.seltalia.smartscan.TestApp;
import com.seltalia.smartscan.shadows.ShadowImageCapture;
import com.seltalia.smartscan.shadows.ShadowProcessCameraProvider;
import com.seltalia.smartscan.ui.activitys.CameraActivity;
import com.seltalia.smartscan.ui.activitys.MainActivity;
import com.seltalia.smartscan.ui.activitys.MeasureAreaActivity;
import com.seltalia.smartscan.ui.activitys.PreCountActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CameraActivity in its modes, opened as the home screen's entries open it: the shot comes from a
 * stand-in image source (ShadowImageCapture, CameraX bound to nothing), the album result is
 * delivered as PictureSelector delivers it.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowProcessCameraProvider.class, ShadowProcessCameraProvider.ShadowCompanion.class,
        ShadowImageCapture.class})
public class CameraActivityTest {

    // TAB_SOURCES and ENTRIES are indexed by tab, so both must keep the same length and order. Tab
    // 7 opens MeasureAreaActivity, so its source string is never checked against ENTER_SOURCE.
    private static final String[] TAB_SOURCES = {"advanced_general", "idcard_front", "translation", "scan_file",
            "accurate_basic", "scan_excel", "scan_pdf", "scan_area"};
    /** MainFragment's entries, in the order of the tabs. */
    private static final int[] ENTRIES = {R.id.iv_main_scanall, R.id.ll_scan_card, R.id.ll_scan_translate,
            R.id.ll_scan_file, R.id.ll_scan_text, R.id.ll_scan_excel, R.id.ll_scan_topdf, R.id.ll_scan_area};

    @Before
    public void grantCamera() {
        // With both permissions granted up front, the camera opens straight to its preview, and
        // the shutter tap reaches the capture without a permission prompt.
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // taps are remembered in statics (ClickUtils) and each test's clock starts anew: pass the previous test's taps
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
    }

    @Test
    public void eachHomeEntryShowsItsTabAndAShotGoesOnWithItsSource() {
        eachEntryKeepsItsTab();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-hdpi")
    public void eachHomeEntryKeepsItsTabOnAWiderScreen() {
        eachEntryKeepsItsTab();
    }

    // For each of the eight entries this checks three things: only the entry's own tab is drawn
    // white, that tab is centred in the strip, and a shot opens the next screen.
    private static void eachEntryKeepsItsTab() {
        for (int tab = 0; tab < ENTRIES.length; tab++) {
            Activity camera = open(tab);
            ViewGroup strip = camera.findViewById(R.id.achs);
            ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
            for (int i = 0; i < tabs.getChildCount(); i++) {
                assertEquals("entry " + tab + ", tab " + i, i == tab,
                        ((TextView) tabs.getChildAt(i)).getCurrentTextColor() == Color.WHITE);
            }
            View own = tabs.getChildAt(tab);
            // The centre of the own tab, less the strip's scroll, must sit within 1 px of half the
            // strip's width. For example, a 360 px strip puts it at 180.
            assertEquals("entry " + tab + " in the middle", strip.getWidth() / 2,
                    own.getLeft() + own.getWidth() / 2 - strip.getScrollX(), 1);
            camera.findViewById(R.id.tv_take_photo).performClick();
            // Tab 6 gathers shots instead of going on at once. The counter must read "1" before
            // rl_root_pdf is tapped, or the list handed on would be empty.
            if (tab == 6) {
                runUntil("the gathered shot", () -> "1".equals(((TextView) camera.findViewById(R.id.tv_pre_count)).getText().toString()));
                camera.findViewById(R.id.rl_root_pdf).performClick();
            }
            Intent next = started();
            // The first path must name a file that the shot has actually written bytes into.
            assertTrue(new File(next.getStringArrayListExtra("IMAGE_PATH_LIST").get(0)).length() > 0);
            if (tab == 7) {
                assertEquals(MeasureAreaActivity.class.getName(), next.getComponent().getClassName());
            } else {
                assertEquals(PreCountActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(TAB_SOURCES[tab], next.getStringExtra("ENTER_SOURCE"));
            }
            // The pause lets the next entry's taps count, because a tap within 800 ms of the
            // previous one is dropped.
            camera.finish();
            realPause();
        }
    }

    @Test
    public void albumPickInEachOfTheEightTabsGoesOnWithItsSource() throws IOException {
        Activity camera = open(0);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) camera.findViewById(R.id.achs)).getChildAt(0);
        // All picks happen in one camera screen, from the last tab to the first, so each tab is
        // reached by tapping it rather than by reopening the screen.
        for (int tab = TAB_SOURCES.length - 1; tab >= 0; tab--) {
            tabs.getChildAt(tab).performClick();
            // Each pick gets a new file with one disc, so the path compared below belongs to this
            // round.
            String picked = RecognitionFlowTest.picture(1);
            pickFromAlbum(camera, picked);

            Intent next = started();
            assertEquals(picked, next.getStringArrayListExtra("IMAGE_PATH_LIST").get(0));
            if (tab == 7) {
                assertEquals(MeasureAreaActivity.class.getName(), next.getComponent().getClassName());
            } else {
                assertEquals(PreCountActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(TAB_SOURCES[tab], next.getStringExtra("ENTER_SOURCE"));
            }
        }
    }

    @Test
    public void cardPopupAndSideSwitchSetTheCardType() {
        Activity camera = open(1);
        camera.findViewById(R.id.tv_pop).performClick();
        PopupWindow popup = shadowOf(TestApp.app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_car_card).performClick();
        assertEquals("行驶证", ((TextView) camera.findViewById(R.id.tv_pop)).getText().toString());
        TextView side = camera.findViewById(R.id.tv_card_switch);
        assertEquals("切换到副页", side.getText().toString());
        side.performClick();
        assertEquals("切换到主页", side.getText().toString());

        camera.findViewById(R.id.tv_take_photo).performClick();
        assertEquals("vehicle_license_back", started().getStringExtra("ENTER_SOURCE"));
    }

    @Test
    public void pdfModeGathersShotsThenGoesOnTogether() {
        Activity camera = open(6);
        TextView count = camera.findViewById(R.id.tv_pre_count);
        for (int shot = 1; shot <= 20; shot++) {
            camera.findViewById(R.id.tv_take_photo).performClick();
            String expected = String.valueOf(shot);
            runUntil("shot " + shot, () -> expected.equals(count.getText().toString()));
            realPause();
        }
        camera.findViewById(R.id.tv_take_photo).performClick();
        runUntil("the limit toast", () -> "最多可拍摄20张图片".equals(TestApp.latestToastText()));
        assertEquals("20", count.getText().toString());

        camera.findViewById(R.id.rl_root_pdf).performClick();
        Intent next = started();
        assertEquals("scan_pdf", next.getStringExtra("ENTER_SOURCE"));
        assertEquals(20, next.getStringArrayListExtra("IMAGE_PATH_LIST").size());
    }

    /** Taps the home entry of [tab] and opens the camera with the Intent that MainFragment starts. */
    private static Activity open(int tab) {
        // A fresh MainActivity is built each time. Its entry tap only queues the Intent, which is
        // then taken from the app's started list.
        Robolectric.buildActivity(MainActivity.class, new Intent(TestApp.app(), MainActivity.class)).setup().get()
                .findViewById(ENTRIES[tab]).performClick();
        Intent intent = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).create();
        // the hint's endless blink would keep Robolectric's frame loop busy for ever once the window shows
        controller.get().findViewById(R.id.atv).clearAnimation();
        Activity camera = controller.start().postCreate(null).resume().visible().get();
        // One second of app time lets the tab strip settle before its scroll and the tab colours
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return camera;
    }

    /** Taps the album button and answers the picker as PictureSelector does with one picture. */
    private static void pickFromAlbum(Activity camera, String path) {
        // The delay and the real pause keep the album tap from being dropped as a second tap
        // within 800 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        realPause();
        camera.findViewById(R.id.tv_album).performClick();
        ShadowActivity.IntentForResult picker;
        // Any other screens started for a result are skipped until the one with request code 188.
        // The assert after the loop turns a null (none found) into a failure.
        do {
            picker = shadowOf(camera).getNextStartedActivityForResult();
        } while (picker != null && picker.requestCode != 188);
        assertEquals(188, picker.requestCode);
        // The picker also sits in the app's started list. Clearing it makes started() return the
        // screen opened after the pick.
        shadowOf(TestApp.app()).clearNextStartedActivities();
        LocalMedia media = new LocalMedia();
        media.setPath(path);
        media.setRealPath(path);
        media.setMimeType("image/png");
        List<LocalMedia> result = new ArrayList<>();
        result.add(media);
        // PictureSelector.putIntentResult builds the same result Intent the picker would return.
        shadowOf(camera).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(result));
    }

    /** ClickUtils and PictureSelector drop a second tap within 800 ms of real time. */
    private static void realPause() {
        try {
            // 850 ms clears the 800 ms window with a 50 ms margin.
            Thread.sleep(850);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Lets app time and real time pass until the condition holds. */
    private static void runUntil(String what, java.util.function.BooleanSupplier condition) {
        // At most 100 rounds of 20 ms real sleep plus 100 ms app time: about 2 s real and 10 s of
        // app time before the check fails.
        for (int step = 0; step < 100 && !condition.getAsBoolean(); step++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    private static Intent started() {
        // Waits up to 5 s for any start, then removes that Intent from the queue, so the next call
        // sees the following screen.
        TestApp.waitUntil("a screen to start", 5_000, () -> shadowOf(TestApp.app()).peekNextStartedActivity() != null);
        return shadowOf(TestApp.app()).getNextStartedActivity();
    }
}
