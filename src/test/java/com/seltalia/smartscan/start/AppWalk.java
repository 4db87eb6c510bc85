package com.seltalia.smartscan.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.seltalia.smartscan.AppTestRunner;
import com.seltalia.smartscan.shadows.ShadowImageCapture;
import com.seltalia.smartscan.shadows.ShadowProcessCameraProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would (the Application from the manifest, then its launcher activity,
 * with the permissions it asks for allowed, and the tests' stand-in camera),
 * runs it for a few seconds of app time, follows every screen it starts, taps the views named in
 * the system property start.taps, writes a screenshot of each screen and dialog shown into
 * target/screenshots/ and prints which screens it reached. Not a test: StartApp runs it.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowProcessCameraProvider.class, ShadowProcessCameraProvider.ShadowCompanion.class,
        ShadowImageCapture.class})
public class AppWalk {

    // Started activities, oldest first. The last one is on top and receives taps and back
    // navigation.
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    // Screen names in the order they were first shot. The LinkedHashSet keeps that order and lists
    // a screen shown again only once.
    private final Set<String> reached = new LinkedHashSet<>();
    private final File shots = new File(System.getProperty("screenshots.dir", "target/screenshots"));
    // The dialog shot last, so the same one is not shot again on every 100 ms step of run.
    private Dialog lastDialog;
    private int shotCount;

    @Test
    public void walk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // frames come with the clock, one each 16 ms as on a 60 Hz screen: by default each frame moves
        // the clock on itself, and an endless view animation (the camera's blinking hint) never idles
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // as a user who allows what the app asks for (the camera, the album)
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shots.mkdirs();
        // getLaunchIntentForPackage gives null when the manifest has no launcher activity, and
        // open then fails.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        run(4000);
        // Ids are split on whitespace or commas. An empty property splits to one empty string,
        // which is skipped below.
        for (String id : System.getProperty("start.taps", "").trim().split("[\\s,]+")) {
            if (!id.isEmpty()) {
                tap(app, id);
                run(3000);
            }
        }
        System.out.println("Screens reached: " + String.join(" -> ", reached));
    }

    private void open(Intent intent) throws Exception {
        // An intent without a component fails here, so run passes on only intents that have one.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!screens.isEmpty()) {
            // The screen below is paused and stopped first, as Android does before a new screen
            // covers it.
            top().pause().stop();
        }
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        shoot(type.getSimpleName(), screen.get().getWindow().getDecorView());
    }

    private ActivityController<? extends Activity> top() {
        return screens.get(screens.size() - 1);
    }

    /** Lets app time pass (and real time, for the server's answers), following what the app starts. */
    private void run(long millis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Steps of 100 ms of app time, so 4000 gives 40 steps. Each step also sleeps 20 ms of real
        // time so answers from other threads can arrive.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Only one started activity is taken per step; any others stay queued for the next
            // steps. Intents for other packages are taken and dropped.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                open(next);
            }
            // A finished screen is destroyed and the one under it is restarted. The first screen
            // is kept even while finishing, so top() always has one.
            while (screens.size() > 1 && top().get().isFinishing()) {
                top().pause().stop().destroy();
                screens.remove(screens.size() - 1);
                top().restart().resume();
                shoot(top().get().getClass().getSimpleName(), top().get().getWindow().getDecorView());
            }
            // Only the latest dialog is seen. A dialog shown and replaced within one step is never
            // shot.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
                lastDialog = dialog;
                shoot(dialog.getClass().getSimpleName(), dialog.getWindow().getDecorView());
            }
        }
    }

    private void tap(Application app, String name) {
        // getIdentifier gives 0 for a name that is no id of the app.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        View view = null;
        // A showing dialog covers the screen, so it is searched before the activity.
        if (lastDialog != null && lastDialog.isShowing()) {
            view = lastDialog.findViewById(id);
        }
        if (view == null) {
            view = top().get().findViewById(id);
        }
        if (view == null) {
            System.out.println("No view " + name + " on " + top().get().getClass().getSimpleName());
            return;
        }
        System.out.println("Tap " + name);
        // Climbs to the nearest clickable parent. If there is none, the root gets the click.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent(); // a tap on a row's picture is the row's
        }
        view.performClick();
    }

    private void shoot(String screen, View root) throws IOException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame, drawn
        reached.add(screen);
        // A root not yet laid out has size 0, and createBitmap throws on that, so 480x800 is used
        // instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A white background, so areas of the window with no background of their own come out
        // white, not transparent.
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        // Files are numbered in the order shot, e.g. 03-MainActivity.png. Numbers are two digits
        // up to 99 and longer after that.
        File file = new File(shots, String.format("%02d-%s.png", ++shotCount, screen));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
