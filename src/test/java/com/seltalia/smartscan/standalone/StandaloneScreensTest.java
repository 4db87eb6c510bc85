package com.seltalia.smartscan.standalone;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.seltalia.library.net.neterror.Throwable;
import com.seltalia.smartscan.AppTestRunner;
import com.seltalia.smartscan.R;
import com.seltalia.smartscan.TestApp;
import com.seltalia.smartscan.mvp.model.BaseResponse;
import com.seltalia.smartscan.mvp.model.ResultCardBean;
import com.seltalia.smartscan.stubserver.TestServer;
import com.seltalia.smartscan.ui.activitys.AiResultActivity;
import com.seltalia.smartscan.ui.activitys.CropActivity;
import com.seltalia.smartscan.ui.activitys.GuideActivity;
import com.seltalia.smartscan.ui.activitys.PreCountActivity;
import com.seltalia.smartscan.ui.activitys.RecordActivity;
import com.seltalia.smartscan.ui.activitys.RecordDetailActivity;
import com.seltalia.smartscan.ui.activitys.SplashAdActivity;
import com.seltalia.smartscan.ui.activitys.VipActivity;
import com.seltalia.smartscan.ui.service.UpdateService;
import com.seltalia.smartscan.utils.TrayStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.net.ApiObserver;
import app.session.NetworkHelper;
import app.session.UserManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens and the service that nothing in the app leads to, each started by its own Intent. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StandaloneScreensTest {

    @Test
    public void splashAdShowsNoAdAndMovesOnToTheVipGuideAfterItsTimeout() {
        SplashAdActivity screen = Robolectric.buildActivity(SplashAdActivity.class,
                new Intent(TestApp.app(), SplashAdActivity.class)).setup().get();
        assertNotNull(screen.<FrameLayout>findViewById(R.id.fl_gromore_root));
        // Opening the splash leaves the privacy agreement marked as accepted.
        assertTrue(TrayStore.INSTANCE.getTray().getBoolean("is_first_agree_btn", false));

        // Nothing has started after 3.3 s, but the VIP screen has started by 3.5 s, so the
        // splash's delay lies between the two.
        idle(3300);
        assertNull(next());
        idle(200);
        Intent next = next();
        assertEquals(VipActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IS_GUIDE", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void guideLogsTheDeviceInTurnsItsPagesAndStartsVip() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class,
                new Intent(TestApp.app(), GuideActivity.class)).setup().get();
        // Login runs in the background against TestServer; the token stays empty until the answer
        // arrives.
        TestApp.waitUntil("device login", 20_000, () -> !UserManager.getInstance().getTokenId().isEmpty());
        ViewPager pager = guide.findViewById(R.id.vp_guide_viewpager);
        assertEquals(3, pager.getAdapter().getCount());

        // The start button turns to the next page. Only on the third page does it start the VIP
        // screen, which is why nothing has started before the third click.
        guide.findViewById(R.id.btn_guide_start).performClick();
        assertEquals(1, pager.getCurrentItem());
        guide.findViewById(R.id.btn_guide_start).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertNull(next());
        guide.findViewById(R.id.btn_guide_start).performClick();

        Intent next = next();
        assertEquals(VipActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IS_GUIDE", false));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // BitmapFactory.decodeFile needs java.io opened to Robolectric in NATIVE mode
    public void cropDeletesAPageThenCropsEachOtherPageForCounting() throws IOException {
        // The pages differ in width (200, 120, 90), so each cropped file can be traced back to its
        // page.
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(
                picture("a", 200, 100), picture("b", 120, 160), picture("c", 90, 90)));
        CropActivity crop = Robolectric.buildActivity(CropActivity.class,
                new Intent(TestApp.app(), CropActivity.class).putStringArrayListExtra("IMAGE_PATH_LIST", paths)).setup().get();
        // Lets the posted page loading run, so that the indicator is filled in.
        idle(100);
        TextView indicator = crop.findViewById(R.id.tv_indicator);
        assertEquals("1/3", indicator.getText().toString());

        crop.findViewById(R.id.iv_more).performClick();
        idle(500);
        assertEquals("2/3", indicator.getText().toString());
        crop.findViewById(R.id.btn_delete).performClick();
        idle(500);
        // Only the page count is checked after the delete, not which page is shown.
        assertTrue(indicator.getText().toString().endsWith("/2"));
        crop.findViewById(R.id.btn_submit).performClick();

        Intent next = next();
        assertEquals(PreCountActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<String> cropped = next.getStringArrayListExtra("IMAGE_PATH_LIST");
        assertEquals(2, cropped.size());
        // Deleting page b leaves a and c, in that order. Their widths are unchanged, so each page
        // is cropped to its full frame.
        assertEquals(200, BitmapFactory.decodeFile(cropped.get(0)).getWidth());
        assertEquals(90, BitmapFactory.decodeFile(cropped.get(1)).getWidth());
    }

    @Test
    public void recordListOpensTheHistoryOfAKindWhichReopensAndDeletesARecognition() throws IOException {
        // The recognition and the history are both requested as this visitor.
        TestApp.loginVisitor();
        // nanoTime makes the image URL unique, so the history cannot match a record from an
        // earlier run.
        String imgUrl = TestServer.SERVER.baseUrl() + "/pkg_scan/record/" + System.nanoTime() + ".png";
        put(imgUrl, png());
        recognize("advanced_general", imgUrl);
        RecordActivity records = Robolectric.buildActivity(RecordActivity.class,
                new Intent(TestApp.app(), RecordActivity.class)).setup().get();
        RecyclerView kinds = records.findViewById(R.id.recy_record);
        // Ten kinds are listed. Position 0 is advanced_general, as the next assertion shows.
        assertEquals(10, kinds.getAdapter().getItemCount());
        kinds.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detailIntent = next();
        assertEquals("advanced_general", detailIntent.getStringExtra("record_type"));

        RecordDetailActivity detail = Robolectric.buildActivity(RecordDetailActivity.class, detailIntent).setup().get();
        RecyclerView list = detail.findViewById(R.id.recy_record);
        // The history loads asynchronously; the single row is the recognition made above.
        TestApp.waitUntil("history", 20_000, () -> list.getAdapter().getItemCount() == 1);
        assertEquals("万能", detail.<TextView>findViewById(R.id.tv_title).getText().toString());
        // A RecyclerView that has not been laid out has no view holders, and the lookup below
        // would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Confirms the dialog that asks to reopen the record.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();
        // The result screen starts only after an asynchronous step, so the test waits for it
        // rather than reading at once.
        TestApp.waitUntil("result screen", 10_000, () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent result = next();
        assertEquals(AiResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(imgUrl, ((ResultCardBean) result.getSerializableExtra("result_card_activity_bean")).getImgUrl());

        // The row disappears at once. The screen opened again then reloads from the server, which
        // shows the delete was stored there and not only removed from the list.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        RecordDetailActivity again = Robolectric.buildActivity(RecordDetailActivity.class, detailIntent).setup().get();
        TestApp.waitUntil("empty history", 20_000,
                () -> again.findViewById(R.id.iv_record_empty).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void updateServiceDownloadsWithAProgressNotificationThenInstalls() throws Exception {
        // 150,000 random bytes from a fixed seed, so every run downloads the same content.
        byte[] apk = new byte[150_000];
        new java.util.Random(7).nextBytes(apk);
        String url = TestServer.SERVER.baseUrl() + "/pkg_scan/app/smartscan-2.0.0.apk";
        put(url, apk);
        Intent intent = new Intent(TestApp.app(), UpdateService.class).putExtra("path", url).putExtra("app_name", "smartscan");
        UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().get();
        // Called directly as a bind would be; the service is created, but never started with
        // startService.
        service.onBind(intent);
        NotificationManager notifications = (NotificationManager) TestApp.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // 11 is the notification id the download progress is shown under.
        Notification shown = shadowOf(notifications).getNotification(11);
        assertNotNull(shown);

        // The install screen is started once the download has finished.
        TestApp.waitUntil("install", 20_000, () -> shadowOf(TestApp.app()).peekNextStartedActivity() != null);
        Intent install = next();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.seltalia.smartscan.fileprovider", install.getData().getAuthority());
        // The file is saved in the cache directory as app_name + ".apk", which is "smartscan.apk"
        // here, and must match the upload byte for byte.
        assertArrayEquals(apk, Files.readAllBytes(new File(TestApp.app().getCacheDir(), "smartscan.apk").toPath()));
        FrameLayout parent = new FrameLayout(TestApp.app());
        // The RemoteViews are inflated so the final progress can be read back: 100 of 100.
        android.view.View view = shown.contentView.apply(TestApp.app(), parent);
        assertEquals("100%", view.<TextView>findViewById(R.id.notificationPercent).getText().toString());
        assertEquals(100, view.<ProgressBar>findViewById(R.id.notificationProgress).getProgress());

        // The notification is removed about 3 s after the install starts, so it is gone at 3.1 s.
        idle(3100);
        assertNull(shadowOf(notifications).getNotification(11));
    }

    /**
     * Takes the started activity off the queue, so each call returns the next one, or null when
     * none is left.
     */
    private static Intent next() {
        return shadowOf(TestApp.app()).getNextStartedActivity();
    }

    /**
     * Moves the paused main-looper clock forward and runs every task that falls due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A recognition through the app's own client, as PreCountActivity sends it. */
    private static void recognize(String type, String imgUrl) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("imgUrl", imgUrl);
        // Filled from the callback and read by the waiting test thread.
        AtomicReference<BaseResponse<ResultCardBean>> answer = new AtomicReference<>();
        NetworkHelper.getInstance(TestApp.app()).call(TestApp.app().getApiService().dealImageResultCard(params),
                new ApiObserver<BaseResponse<ResultCardBean>>() {
                    @Override
                    public void onNext(BaseResponse<ResultCardBean> t) {
                        answer.set(t);
                    }

                    // An error leaves the answer null, so the wait below fails on its timeout.
                    @Override
                    public void onError(Throwable e) {
                    }
                });
        TestApp.waitUntil("recognition", 20_000, () -> answer.get() != null);
        assertEquals(200, answer.get().getStatus());
    }

    /** Stores bytes at the stand-in server, as an upload would. */
    private static void put(String url, byte[] bytes) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(bytes);
        }
        // Reading the status sends the request; 200 means the bytes were stored.
        assertEquals(200, connection.getResponseCode());
    }

    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Each call writes a plain blue JPEG to the cache directory; the same name overwrites the
     * earlier file.
     */
    private static String picture(String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(TestApp.app().getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // BitmapFactory.decodeFile needs java.io opened to Robolectric in NATIVE mode
    public void cropSubmittedAgainPassesEachPageOnce() throws IOException {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(picture("d", 200, 100), picture("e", 90, 90)));
        CropActivity crop = Robolectric.buildActivity(CropActivity.class,
                new Intent(TestApp.app(), CropActivity.class).putStringArrayListExtra("IMAGE_PATH_LIST", paths)).setup().get();
        idle(100);
        crop.findViewById(R.id.btn_submit).performClick();
        // The first submit passes both pages. The second submit must not add them again, so the
        // count stays at 2, and page e is still second with width 90.
        assertEquals(2, next().getStringArrayListExtra("IMAGE_PATH_LIST").size());

        crop.findViewById(R.id.btn_submit).performClick();
        ArrayList<String> cropped = next().getStringArrayListExtra("IMAGE_PATH_LIST");
        assertEquals(2, cropped.size());
        assertEquals(90, BitmapFactory.decodeFile(cropped.get(1)).getWidth());
    }
}
