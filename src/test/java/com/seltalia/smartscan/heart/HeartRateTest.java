package com.seltalia.smartscan.heart;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.seltalia.smartscan.AppTestRunner;
import com.seltalia.smartscan.R;
import com.seltalia.smartscan.TestApp;
import com.seltalia.smartscan.shadows.ShadowFrameCamera;
import com.seltalia.smartscan.ui.activitys.HeartRateActivity;
import com.seltalia.smartscan.ui.activitys.HeartResultActivity;
import com.seltalia.smartscan.ui.activitys.VipActivity;
import com.seltalia.smartscan.ui.widgets.CountDownVideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9, job 5: the heart-rate screen reads the camera's preview frames. */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowFrameCamera.class)
public class HeartRateTest {

    private ActivityController<HeartRateActivity> controller;
    private long opened;

    @After
    public void closeScreen() {
        // onDestroy stops the screen's frame timer
        if (controller != null) {
            // controller stays null only when a test fails before open() assigns it.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void coveredLensRunsTheStepsAndAVipUserGetsTheResult() {
        TestApp.loginVisitor();
        TestApp.makeVip();
        HeartRateActivity screen = open();

        frame(255);
        // The lit frame starts the countdown only after the frame has been handled, so this polls
        // for up to 20 s.
        TestApp.waitUntil("countdown", 20_000, () -> countdown(screen).isPlaying());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_heart_step).getVisibility());
        assertEquals("第一步：准备", text(screen, R.id.tv_heart_step));
        TestApp.waitUntil("step 2", 20_000, () -> text(screen, R.id.tv_heart_step).equals("第二步：测量"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_avg_heart).getVisibility());
        TestApp.waitUntil("step 3", 20_000, () -> text(screen, R.id.tv_heart_step).equals("第三步：计算"));

        // Advancing the app clock by 31 s lets the measuring steps run out, so the next screen
        // gets started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(HeartResultActivity.class.getName(),
                shadowOf(TestApp.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void liftedFingerResetsTheCountdownAndANonVipUserGetsVip() {
        // A device name of its own gives a fresh visitor who has no VIP.
        TestApp.loginVisitorOfDevice("heart-not-vip");
        HeartRateActivity screen = open();

        frame(255);
        TestApp.waitUntil("countdown", 20_000, () -> countdown(screen).isPlaying());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_heart_step).getVisibility());
        frame(0);
        TestApp.waitUntil("reset", 5_000, () -> !countdown(screen).isPlaying());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_heart_remark3).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_heart_step).getVisibility());
        // Each call consumes one started intent. Draining them leaves only intents from the second
        // countdown for the check below.
        while (shadowOf(TestApp.app()).getNextStartedActivity() != null) {
            // the first countdown may have run out on the app clock while the frames came in real time
        }

        frame(255);
        TestApp.waitUntil("countdown again", 20_000, () -> countdown(screen).isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Intent vip = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        assertTrue(vip.getBooleanExtra("IS_GUIDE", false));
    }

    /** Starts the screen and brings up its preview surface, as the window does. */
    private HeartRateActivity open() {
        controller = Robolectric.buildActivity(HeartRateActivity.class,
                new Intent(TestApp.app(), HeartRateActivity.class)).setup();
        HeartRateActivity screen = controller.get();
        opened = android.os.SystemClock.uptimeMillis();
        SurfaceView preview = screen.findViewById(R.id.id_preview);
        SurfaceHolder holder = preview.getHolder();
        // The fake holder never creates a surface by itself, so every callback the screen
        // registered is driven by hand, as a 1080x1920 portrait window would drive it.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 1080, 1920);
        }
        // frame() feeds the last opened camera, so that camera must still be open here.
        assertFalse(shadowOf(ShadowFrameCamera.lastOpened()).isReleased());
        return screen;
    }

    /** One NV21 preview frame: red level 255 is a lit fingertip over the lens, 0 an open lens. */
    private static void frame(int red) {
        Camera camera = ShadowFrameCamera.lastOpened();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds width*height luma bytes followed by half as many interleaved V/U bytes. For
        // example, 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(data, 0, size.width * size.height, (byte) (red > 0 ? 200 : 16));
        // Chroma 128 is neutral, so the open-lens frame is a dark grey. Y=200 with V=200 decodes
        // to a red above 255, which clamps to full red.
        Arrays.fill(data, size.width * size.height, data.length, (byte) (red > 0 ? 200 : 128));
        ShadowCamera shadow = shadowOf(camera);
        shadow.invokePreviewCallback(data);
    }

    /**
     * isPlaying on this view is the test's sign that the lit-finger steps have started.
     */
    private static CountDownVideoView countdown(HeartRateActivity screen) {
        return screen.findViewById(R.id.cdvv_heart);
    }

    private static String text(HeartRateActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
