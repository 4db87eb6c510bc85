package com.seltalia.smartscan.count;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.seltalia.smartscan.AppTestRunner;
import com.seltalia.smartscan.R;
import com.seltalia.smartscan.TestApp;
import com.seltalia.smartscan.mvp.model.CountBean;
import com.seltalia.smartscan.mvp.model.CountPageBean;
import com.seltalia.smartscan.shadows.ShadowImageCapture;
import com.seltalia.smartscan.shadows.ShadowProcessCameraProvider;
import com.seltalia.smartscan.stubserver.TestServer;
import com.seltalia.smartscan.ui.activitys.CameraCountActivity;
import com.seltalia.smartscan.ui.activitys.CountActivity;
import com.seltalia.smartscan.ui.activitys.PreCountActivity;
import com.seltalia.smartscan.ui.activitys.ScanKindActivity;
import com.seltalia.smartscan.ui.activitys.TemplateActivity;
import com.seltalia.smartscan.ui.widgets.nineImage.AddImagesInfo;
import com.seltalia.smartscan.ui.widgets.nineImage.AddImagesView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9, jobs 1-3: the counting templates, the camera screen of a template, the template request. */
@RunWith(AppTestRunner.class)
@Config(shadows = {ShadowProcessCameraProvider.class, ShadowProcessCameraProvider.ShadowCompanion.class, ShadowImageCapture.class})
public class CountTemplateTest {

    @Before
    public void setUp() {
        // Each test starts as a fresh install (AppTestRunner), so the permissions and the login
        // are set up again here.
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        TestApp.loginVisitor();
    }

    @Test
    public void bothTabsLoadTemplatesAndLinksOpenTheirScreens() {
        ScanKindActivity screen = Robolectric.buildActivity(ScanKindActivity.class,
                new Intent(TestApp.app(), ScanKindActivity.class)).setup().get();
        // ViewPager2 holds its pages in an inner RecyclerView, its first child; page lists are
        // reached through it.
        RecyclerView pages = (RecyclerView) ((ViewPager2) screen.findViewById(R.id.vp2)).getChildAt(0);
        try {
            TestApp.runUntil("tab 1 templates", 20_000, () -> titleAt(pages, 0, 0).equals("钢管计数"));
        } catch (AssertionError e) {
            RecyclerView list = pageList(pages, 0);
            throw new AssertionError("pages " + pages.getChildCount() + "/" + pages.getAdapter().getItemCount()
                    + " " + pages.getWidth() + "x" + pages.getHeight() + " list " + (list == null ? "none"
                    : list.getChildCount() + "/" + list.getAdapter().getItemCount() + " " + list.getWidth() + "x" + list.getHeight()), e);
        }

        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).view.performClick();
        // Second item of the second tab; its list loads only after the tab is selected.
        TestApp.runUntil("tab 2 templates", 20_000, () -> titleAt(pages, 1, 1).equals("硬币计数"));

        pageList(pages, 0).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Read right after the tap; the start is expected to be queued by then.
        Intent camera = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(CameraCountActivity.class.getName(), camera.getComponent().getClassName());
        // The template travels as a serializable extra; its api key decides how pictures are
        // counted.
        assertEquals("steel_pipe", ((CountPageBean.ListDTO) camera.getSerializableExtra("SCAN_DATA")).getApiKey());

        screen.findViewById(R.id.tv_right).performClick();
        assertEquals(TemplateActivity.class.getName(),
                shadowOf(TestApp.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void examplesShotsAndAlbumPicksOfATemplateAreCountedWithItsApiKey() throws IOException {
        // Done before the screen is built, so the screen sees a VIP user from the start.
        TestApp.makeVip();
        Intent template = templateIntent();
        CountPageBean.ListDTO scanData = (CountPageBean.ListDTO) template.getSerializableExtra("SCAN_DATA");
        CameraCountActivity camera = Robolectric.buildActivity(CameraCountActivity.class, template).setup().get();
        for (int id : new int[]{R.id.iv_example1, R.id.iv_example2, R.id.iv_example3}) {
            // All three example images must be loaded before they are tapped below.
            TestApp.runUntil("example image", 20_000, () -> ((ImageView) camera.findViewById(id)).getDrawable() != null);
        }

        camera.findViewById(R.id.iv_example2).performClick();
        Intent example = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(PreCountActivity.class.getName(), example.getComponent().getClassName());
        assertEquals(scanData.getImg2(), example.getStringArrayListExtra("IMAGE_PATH_LIST").get(0));
        assertEquals("steel_pipe", example.getStringExtra("COUNT_APIKEY"));
        // The second example image is expected to hold two objects.
        assertCounted(example, 2);

        camera.findViewById(R.id.tv_take_photo).performClick();
        // The shot finishes asynchronously, so this waits, with app time running, for the next
        // screen.
        Intent shot = TestApp.nextStarted(10_000);
        assertEquals(PreCountActivity.class.getName(), shot.getComponent().getClassName());
        assertEquals("steel_pipe", shot.getStringExtra("COUNT_APIKEY"));
        assertCounted(shot, 1);

        camera.findViewById(R.id.tv_album).performClick();
        // A picture with five discs, so the count of 5 below shows this pick was used.
        pickFromAlbum(camera, picture(5));
        shadowOf(TestApp.app()).getNextStartedActivity(); // the album's own start
        assertCounted(TestApp.nextStarted(10_000), 5);
    }

    @Test
    public void templateFormRefusesMissingNamePhoneOrTooFewPhotos() throws IOException {
        TemplateActivity form = Robolectric.buildActivity(TemplateActivity.class,
                new Intent(TestApp.app(), TemplateActivity.class)).setup().get();
        // The server is shared across tests, so only the growth of its request list is compared.
        int before = TestServer.SERVER.templateRequests().size();
        View submit = form.findViewById(R.id.btn_submit);

        assertEquals("申请名称不能为空", TestApp.toastOf(submit::performClick));
        ((EditText) form.findViewById(R.id.et_name)).setText("螺丝");
        assertEquals("联系方式不能为空", TestApp.toastOf(submit::performClick));
        ((EditText) form.findViewById(R.id.et_phone)).setText("13800000000");
        // Four photos, one fewer than the five the next test submits, so only the photo check is
        // left to refuse.
        addPhotos(form, 4);
        assertEquals("模板照片最少需要5张", TestApp.toastOf(submit::performClick));

        // Two seconds of app time for any delayed send or finish to happen before checking that
        // none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(form.isFinishing());
        assertEquals(before, TestServer.SERVER.templateRequests().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void templateRequestUploadsEachPhotoThenSendsTheRequest() throws IOException {
        TemplateActivity form = Robolectric.buildActivity(TemplateActivity.class,
                new Intent(TestApp.app(), TemplateActivity.class)).setup().get();
        int before = TestServer.SERVER.templateRequests().size();
        ((EditText) form.findViewById(R.id.et_name)).setText("螺丝");
        ((EditText) form.findViewById(R.id.et_phone)).setText("13800000000");
        addPhotos(form, 5);
        View submit = form.findViewById(R.id.btn_submit);
        // Uploads are refused so the failure path runs first; the finally restores them for the
        // later submit and for other tests.
        TestServer.SERVER.rejectUploads(true);
        int toasts = ShadowToast.shownToastCount();
        try {
            submit.performClick();
            // all five fail before uploads are let through again
            TestApp.waitUntil("the upload failures", 30_000, () -> ShadowToast.shownToastCount() >= toasts + 5);
            // The failure toast carries the server's error text.
            assertTrue(TestApp.latestToastText(), TestApp.latestToastText().contains("AccessDenied"));
        } finally {
            TestServer.SERVER.rejectUploads(false);
        }
        // After failed uploads the form stays open with its photos.
        assertFalse(form.isFinishing());

        submit.performClick();
        TestApp.waitUntil("the request", 30_000, form::isFinishing);
        assertEquals(before + 1, TestServer.SERVER.templateRequests().size());
        // The entry at index before is this test's request, because the count grew by exactly one.
        JsonObject request = JsonParser.parseString(TestServer.SERVER.templateRequests().get(before)).getAsJsonObject();
        assertEquals("螺丝", request.get("title").getAsString());
        assertEquals("13800000000", request.get("mobile").getAsString());
        Set<String> photos = new HashSet<>();
        for (JsonElement url : request.getAsJsonArray("imgs")) {
            // Each URL's path names a stored object, and its bytes are compared, so the same photo
            // uploaded twice would count once.
            photos.add(Arrays.toString(TestServer.SERVER.object(URI.create(url.getAsString()).getPath())));
        }
        assertEquals("five different photos stored", 5, photos.size());
    }

    // ---- helpers ----

    /** The intent ScanKindActivity starts for its first template. */
    private static Intent templateIntent() {
        ScanKindActivity screen = Robolectric.buildActivity(ScanKindActivity.class,
                new Intent(TestApp.app(), ScanKindActivity.class)).setup().get();
        RecyclerView pages = (RecyclerView) ((ViewPager2) screen.findViewById(R.id.vp2)).getChildAt(0);
        // Any non-empty title means the first list has loaded and its first item can be tapped.
        TestApp.runUntil("templates", 20_000, () -> !titleAt(pages, 0, 0).isEmpty());
        pageList(pages, 0).findViewHolderForAdapterPosition(0).itemView.performClick();
        return shadowOf(TestApp.app()).getNextStartedActivity();
    }

    /**
     * Submits PreCountActivity's picture: CountActivity shows how many objects it holds, and draws the
     * picture from its top, where the circles are placed.
     */
    private static void assertCounted(Intent preCount, int objects) {
        // Submitting starts CountActivity, which is built by hand below from the intent it was
        // sent.
        Robolectric.buildActivity(PreCountActivity.class, preCount).setup().get().findViewById(R.id.btn_submit).performClick();
        Intent result = TestApp.nextStarted(30_000);
        assertEquals(CountActivity.class.getName(), result.getComponent().getClassName());
        CountActivity count = Robolectric.buildActivity(CountActivity.class, result).setup().get();
        TextView total = count.findViewById(R.id.tv_count_result);
        // Compared as text against the number of discs drawn in the picture.
        TestApp.runUntil("the count", 10_000, () -> String.valueOf(objects).equals(total.getText().toString()));
        float[] matrix = new float[9];
        ((ImageView) count.findViewById(R.id.mv_result)).getImageMatrix().getValues(matrix);
        // No vertical shift, within 1 px: the picture is drawn from its top.
        assertEquals(0, matrix[Matrix.MTRANS_Y], 1);
    }

    private static RecyclerView pageList(RecyclerView pages, int page) {
        RecyclerView.ViewHolder holder = pages.findViewHolderForAdapterPosition(page);
        // Null while the page is not yet bound.
        return holder == null ? null : holder.itemView.findViewById(R.id.item_rv);
    }

    private static String titleAt(RecyclerView pages, int page, int position) {
        RecyclerView list = pageList(pages, page);
        RecyclerView.ViewHolder item = list == null ? null : list.findViewHolderForAdapterPosition(position);
        // Empty rather than a throw while the list or item is not laid out, so runUntil keeps
        // waiting.
        return item == null ? "" : ((TextView) item.itemView.findViewById(R.id.tv_title)).getText().toString();
    }

    /** Taps the add tile and answers the album picker with {@code count} new pictures, whose paths it returns. */
    private static String[] addPhotos(TemplateActivity form, int count) throws IOException {
        // the album takes no tap within 800 ms (of real time) of its last one
        long from = java.time.Instant.now().toEpochMilli();
        // The wait also runs the main looper meanwhile.
        TestApp.waitUntil("the album's tap guard", 2_000, () -> java.time.Instant.now().toEpochMilli() - from > 800);
        View add = null;
        RecyclerView grid = form.findViewById(R.id.rv_content);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i).findViewById(R.id.rl_add);
            // The last visible add tile is kept.
            if (tile.getVisibility() == View.VISIBLE) add = tile;
        }
        add.performClick();
        String[] paths = new String[count];
        // Disc counts 2, 3, 4... give each photo different content, which the
        // five-different-photos check relies on.
        for (int i = 0; i < count; i++) paths[i] = picture(i + 2);
        pickFromAlbum(form, paths);
        return paths;
    }

    private static void pickFromAlbum(Activity screen, String... paths) {
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertNotNull("album not opened", request);
        List<LocalMedia> picked = new ArrayList<>();
        for (String path : paths) {
            LocalMedia media = LocalMedia.parseLocalMedia(path, 1, 1);
            // The real path is set so the app reads the file written by picture().
            media.setRealPath(path);
            picked.add(media);
        }
        // The pick is delivered as the album's result to the request the tap started.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        // Runs the result handling before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A grainy white photo with {@code blobs} black discs, written to a file: over the 200 KB below
     * which Luban copies a photo through the content resolver instead of compressing it, as camera
     * photos are.
     */
    private static String picture(int blobs) throws IOException {
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        // Seeded with the disc count, so pictures with the same count come out the same.
        java.util.Random grain = new java.util.Random(blobs);
        for (int y = 0; y < 600; y++) {
            // Grey levels 200 to 255: 0x10101 * 200 is 0xC8C8C8. The noise keeps the PNG above 200
            // KB.
            for (int x = 0; x < 800; x++) image.setRGB(x, y, 0x10101 * (200 + grain.nextInt(56)));
        }
        Graphics2D g = image.createGraphics();
        g.setColor(Color.BLACK);
        // 100 px discs, 190 px apart across four columns and 240 px apart down: 8 fit whole, and a
        // ninth would start at y=540 and be cut at 600.
        for (int i = 0; i < blobs; i++) g.fillOval(40 + (i % 4) * 190, 60 + (i / 4) * 240, 100, 100);
        g.dispose();
        File file = File.createTempFile("album", ".png");
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    @Test
    public void photosPickedInTwoGoesKeepTheOrderTheyWerePickedIn() throws IOException {
        TemplateActivity form = Robolectric.buildActivity(TemplateActivity.class,
                new Intent(TestApp.app(), TemplateActivity.class)).setup().get();
        // Two separate picks, two photos and then one, each through its own album request.
        List<Object> picked = new ArrayList<>(Arrays.asList(addPhotos(form, 2)));
        picked.addAll(Arrays.asList(addPhotos(form, 1)));

        List<Object> held = new ArrayList<>();
        // The paths the view holds, in its order, are compared with the order they were picked in.
        for (AddImagesInfo photo : ((AddImagesView) form.findViewById(R.id.aiv)).getAddImages()) held.add(photo.getImgUrl());
        assertEquals(picked, held);
    }
}
