package com.seltalia.smartscan.measure;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seltalia.smartscan.AppTestRunner;
import com.seltalia.smartscan.R;
import com.seltalia.smartscan.TestApp;
import com.seltalia.smartscan.ui.activitys.AreaResultActivity;
import com.seltalia.smartscan.ui.activitys.MeasureAreaActivity;
import com.seltalia.smartscan.ui.activitys.VipActivity;
import com.seltalia.smartscan.ui.widgets.InputLineLengthDialog;
import com.seltalia.smartscan.ui.widgets.MeasureAreaView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9, job 4: measuring an area on a picture. */
@RunWith(AppTestRunner.class)
public class MeasureAreaTest {

    private static final String STEP2 = "步骤2：请点击多边形的任意一边，输入实际边长";
    private static final String STEP3 = "步骤3：请点击测量按钮";

    private MeasureAreaActivity screen;
    private MeasureAreaView view;

    @Before
    public void setUp() throws IOException {
        // A logged-in user is needed before the screen opens; tests that need another user switch
        // after setUp.
        TestApp.loginVisitor();
        File picture = File.createTempFile("area", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // 400 × 400, the same size as the canvas redraw draws into.
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(TestApp.app(), MeasureAreaActivity.class)
                .putStringArrayListExtra("IMAGE_PATH_LIST", new ArrayList<>(Collections.singletonList(picture.getPath())));
        screen = Robolectric.buildActivity(MeasureAreaActivity.class, intent).setup().get();
        view = screen.findViewById(R.id.mav);
        // a square turned by 45 degrees: diagonals of 200 px, so 20000 px², each side 141.42 px (10 m: 100 m²)
        for (int[] p : new int[][]{{200, 100}, {300, 200}, {200, 300}, {100, 200}, {205, 103}}) {
            // The fifth tap lands 5 px right of and 3 px below the first corner and closes the
            // polygon, after which the hint moves on to step 2.
            tap(p[0], p[1]);
        }
        assertEquals(STEP2, hint());
    }

    @Test
    public void aVipUserGetsTheAreaOfTheClosedPolygon() {
        TestApp.makeVip();
        setFirstSide("10");
        assertEquals(STEP3, hint());

        screen.findViewById(R.id.btn_submit).performClick();
        // The next screen starts asynchronously, so the wait is for up to 10 s.
        Intent[] next = {TestApp.nextStarted(10_000)};
        assertEquals(AreaResultActivity.class.getName(), next[0].getComponent().getClassName());
        MeasureAreaView.AreaData area = next[0].getParcelableExtra("AREA_RESULT");
        // 10 m over 141.42 px is 0.0707 m per px, so 20000 px² × 0.005 m² = 100 m², shown with one
        // decimal.
        assertEquals("100.0m²", area.getResult());

        AreaResultActivity result = Robolectric.buildActivity(AreaResultActivity.class, next[0]).setup().get();
        assertEquals("100.0m²", ((TextView) result.findViewById(R.id.tv_result)).getText().toString());
    }

    @Test
    public void aNonVipUserIsSentToVip() {
        // A visitor of its own device is a fresh user who was never made VIP.
        TestApp.loginVisitorOfDevice("measure-not-vip");
        setFirstSide("10");
        screen.findViewById(R.id.btn_submit).performClick();
        Intent[] next = {TestApp.nextStarted(10_000)};
        assertEquals(VipActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void anEmptyLengthIsRefusedAndSubmitWaitsForIt() {
        setFirstSide("");
        assertEquals(STEP2, hint());

        assertEquals("请按顶部提示进行操作", TestApp.toastOf(() -> screen.findViewById(R.id.btn_submit).performClick()));
        // 4 s of looper time let any delayed start happen before asserting that none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(TestApp.app()).getNextStartedActivity());
    }

    /** Taps the first side (from the top corner to the right one) and answers the length dialog. */
    private void setFirstSide(String length) {
        // The 900 ms are real time and leave 100 ms past the 800 ms window.
        try {
            // the screen drops a second tap on the same side within 800 ms (ClickUtils), also one from another test
            java.util.concurrent.TimeUnit.MILLISECONDS.sleep(900);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        tap(250, 150);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InputLineLengthDialog);
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_input)).setText(length);
        // a length that is no number, or too long for one, is refused and the dialog stays open to correct it
        boolean refused = !length.matches("\\d{1,9}");
        // An empty text fails the pattern; 11 nines do too, since at most 9 digits are allowed and
        // 999999999 still fits an int.
        if (refused) {
            assertEquals("请输入长度", TestApp.toastOf(() -> dialog.findViewById(R.id.btn_submit).performClick()));
        } else {
            dialog.findViewById(R.id.btn_submit).performClick();
        }
        // The dialog stays open exactly when the input was refused.
        assertEquals(refused, dialog.isShowing());
        redraw();
    }

    private void tap(int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        redraw();
    }

    /** The frame the screen draws after each change. */
    private void redraw() {
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does not draw views by itself, so the frame is drawn into an off-screen
        // bitmap.
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
    }

    private String hint() {
        return ((TextView) screen.findViewById(R.id.tv_hint)).getText().toString();
    }

    @Test
    public void aLengthTooLongForANumberIsRefusedAndCanBeCorrected() {
        setFirstSide("99999999999");
        assertEquals(STEP2, hint());

        // The refused dialog is still the latest one and still open, so the same dialog gets the
        // corrected length.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("10");
        dialog.findViewById(R.id.btn_submit).performClick();
        assertFalse(dialog.isShowing());
        redraw();
        assertEquals(STEP3, hint());
    }
}
