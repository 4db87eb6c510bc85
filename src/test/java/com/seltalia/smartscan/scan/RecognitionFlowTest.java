package com.seltalia.smartscan.scan;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.yalantis.ucrop.UCrop;
import com.seltalia.smartscan.AppTestRunner;
import com.seltalia.smartscan.R;
import com.seltalia.smartscan.TestApp;
import com.seltalia.smartscan.mvp.model.ResultCardBean;
import com.seltalia.smartscan.mvp.model.TranslateResult;
import com.seltalia.smartscan.shadows.ShadowPrintManager;
import com.seltalia.smartscan.stubserver.TestServer;
import com.seltalia.smartscan.ui.activitys.AiResultActivity;
import com.seltalia.smartscan.ui.activitys.CountActivity;
import com.seltalia.smartscan.ui.activitys.ExcelResultActivity;
import com.seltalia.smartscan.ui.activitys.ExcelShareActivity;
import com.seltalia.smartscan.ui.activitys.PreCountActivity;
import com.seltalia.smartscan.ui.activitys.ResultCardActivity;
import com.seltalia.smartscan.ui.activitys.TranslateActivity;
import com.seltalia.smartscan.ui.activitys.TranslateDetailActivity;
import com.seltalia.smartscan.ui.activitys.VipActivity;
import com.seltalia.smartscan.ui.activitys.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PreCountActivity's submit (the VIP check, then compress, upload to the OSS stand-in and dealImage
 * for each mode) and the result screens it opens, against the stand-in server.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecognitionFlowTest {

    /**
     * The server's reject flag outlives a test. Without this, a test that turns it on would make
     * later uploads fail.
     */
    @After
    public void acceptUploadsAgain() {
        TestServer.SERVER.rejectUploads(false);
    }

    @Test
    public void nonVipSeesTheScanThenTheVipScreen() throws IOException {
        // The visitor is logged in but never made VIP, so the submit must end at VipActivity.
        TestApp.loginVisitorOfDevice("t8-not-vip");
        submit("accurate_basic", picture(2));

        Intent next = awaitStarted(10_000);
        assertEquals(VipActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void textRecognitionShowsResultCardThatCopiesHidesAndShares() throws IOException {
        vipVisitor("t8-text");
        Intent result = submitAndAwait("accurate_basic", picture(2));
        assertEquals(ResultCardActivity.class.getName(), result.getComponent().getClassName());

        Activity card = Robolectric.buildActivity(ResultCardActivity.class, result).setup().get();
        String text = ((EditText) card.findViewById(R.id.edResutltCard)).getText().toString();
        assertTrue(text, text.startsWith("第1行"));
        card.findViewById(R.id.tvResultCopy).performClick();
        assertEquals(text, clipboard());
        card.findViewById(R.id.tvResultPutImg).performClick();
        assertEquals(View.GONE, card.findViewById(R.id.ivResultCardImg).getVisibility());
        card.findViewById(R.id.tvResultPutImg).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.ivResultCardImg).getVisibility());
        card.findViewById(R.id.ivResultCardImg).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        card.findViewById(R.id.tvResultShare).performClick();
        assertShared("图片.jpeg", "image/*");
    }

    @Test
    public void cardRecognitionListsTheCardsAndCopiesOneOrAll() throws IOException {
        vipVisitor("t8-card");
        Intent result = submitAndAwait("idcard_front", picture(2));
        assertEquals(ResultCardActivity.class.getName(), result.getComponent().getClassName());

        Activity card = Robolectric.buildActivity(ResultCardActivity.class, result).setup().get();
        RecyclerView cards = card.findViewById(R.id.rvResultCard);
        assertEquals(4, cards.getAdapter().getItemCount());
        // The card list is never laid out by a window. Measuring at exactly 480 wide with an
        // unspecified height binds all four rows, so the holder at position 2 exists.
        cards.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        cards.layout(0, 0, 480, cards.getMeasuredHeight());
        cards.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivResultCardValue).performClick();
        // Tapping one card's icon copies that card's value alone.
        assertEquals("2 处", clipboard());
        card.findViewById(R.id.tvResultCopy).performClick();
        // Copy-all puts the size line first. The picture from picture() is 400×300.
        assertTrue(clipboard(), clipboard().startsWith("图片尺寸:400×300\n"));
    }

    @Test
    public void theCroppedAndTurnedPageIsWhatIsSent() throws IOException {
        vipVisitor("t8-crop");
        Activity pre = preCount("idcard_front", picture(1));
        pre.findViewById(R.id.btn_crop).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(pre).getNextStartedActivityForResult();
        // The cropper is started for result with request code 1. It is also in the app's started
        // list and is removed here, so awaitStarted later returns the result screen.
        assertEquals(1, crop.requestCode);
        assertEquals(crop.intent, shadowOf(TestApp.app()).getNextStartedActivity());
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Three discs are written into the crop output, as the cropper would leave its picture
        // there.
        java.nio.file.Files.write(new File(output.getPath()).toPath(), TestApp.discs(3));
        shadowOf(pre).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        shadowOf(Looper.getMainLooper()).idle();
        // After the crop, a right turn must also reach the upload: the card below reads 300×400
        // with three dark areas.
        pre.findViewById(R.id.btn_flip_right).performClick();
        pre.findViewById(R.id.btn_submit).performClick();

        Activity card = Robolectric.buildActivity(ResultCardActivity.class, awaitStarted(30_000)).setup().get();
        card.findViewById(R.id.tvResultCopy).performClick();
        assertTrue(clipboard(), clipboard().startsWith("图片尺寸:300×400\n"));
        assertTrue(clipboard(), clipboard().contains("深色区域:3 处"));
    }

    @Test
    public void generalRecognitionOpensAiResultWithItsWebLink() throws IOException {
        vipVisitor("t8-general");
        Intent result = submitAndAwait("advanced_general", picture(1));
        assertEquals(AiResultActivity.class.getName(), result.getComponent().getClassName());

        Activity ai = Robolectric.buildActivity(AiResultActivity.class, result).setup().get();
        assertTrue(((TextView) ai.findViewById(R.id.tv_title1)).getText().toString().endsWith("物体"));
        assertTrue(((TextView) ai.findViewById(R.id.tv_info)).getText().toString().contains("深色区域 1 处"));
        assertEquals(View.GONE, ai.findViewById(R.id.rl_shop).getVisibility());
        ai.findViewById(R.id.tv_jump_web).performClick();
        assertEquals(WebActivity.class.getName(), awaitStarted(2_000).getComponent().getClassName());

        // a result with a similar product lists it; tapping it asks first: cancel opens nothing, open opens its page
        ResultCardBean card = (ResultCardBean) result.getExtras().getSerializable("result_card_activity_bean");
        ResultCardBean.SimsBean product = new ResultCardBean.SimsBean();
        product.setSkuId(42);
        product.setSkuName("黑色圆盘");
        card.setSims(Arrays.asList(product));
        result.putExtra("result_card_activity_bean", card);
        Activity shop = Robolectric.buildActivity(AiResultActivity.class, result).setup().get();
        RecyclerView products = shop.findViewById(R.id.recy_shop);
        products.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        products.layout(0, 0, 480, products.getMeasuredHeight());
        products.findViewHolderForAdapterPosition(0).itemView.performClick();
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.dialog_btn_left).performClick();
        assertFalse(ask.isShowing());
        // Cancel only closes the dialog and starts nothing.
        assertNull(shadowOf(TestApp.app()).getNextStartedActivity());
        products.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();
        Intent page = awaitStarted(2_000);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The page address carries the product's skuId, 42.
        assertEquals("https://item.m.jd.com/product/42.html", page.getStringExtra("web_url"));
    }

    @Test
    public void tableRecognitionPollsThenRenamesAndSharesTheSpreadsheet() throws IOException {
        vipVisitor("t8-excel");
        Intent result = submitAndAwait("scan_excel", picture(2));
        assertEquals(ExcelResultActivity.class.getName(), result.getComponent().getClassName());

        Activity polling = Robolectric.buildActivity(ExcelResultActivity.class, result).setup().get();
        Intent shareScreen = null;
        // ExcelResultActivity polls until the sheet is ready. This waits up to 300 rounds of 20 ms
        // real plus 100 ms app time.
        for (int step = 0; step < 300 && shareScreen == null; step++) {
            sleep();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shareScreen = shadowOf(TestApp.app()).getNextStartedActivity();
        }
        assertNotNull("no ExcelShareActivity", shareScreen);
        assertEquals(ExcelShareActivity.class.getName(), shareScreen.getComponent().getClassName());
        assertTrue("the loading screen closes behind the share screen", polling.isFinishing());

        Activity share = Robolectric.buildActivity(ExcelShareActivity.class, shareScreen).setup().get();
        share.findViewById(R.id.ll_excel_share_edit).performClick();
        android.app.Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_excel_edit)).setText("账目");
        edit.findViewById(R.id.tv_excel_edit_next).performClick();
        assertEquals("账目", ((TextView) share.findViewById(R.id.tv_excel_share_edit)).getText().toString());
        share.findViewById(R.id.tv_excel_share_next).performClick();
        // The shared file must begin with "PK", the ZIP container signature, read byte for byte
        // through ISO-8859-1.
        assertTrue(new String(assertShared("账目.xls", "application/vnd.ms-excel"), java.nio.charset.StandardCharsets.ISO_8859_1).startsWith("PK"));
    }

    @Test
    public void translationShowsTwoTabsSwitchesLanguageAndListsPairs() throws IOException {
        // This test logs in by mobile number rather than as a visitor, then grants VIP.
        TestApp.loginMobile("13800000008");
        TestApp.makeVip();
        Intent result = submitAndAwait("translation", picture(2));
        assertEquals(TranslateActivity.class.getName(), result.getComponent().getClassName());

        ActivityController<TranslateActivity> screen = Robolectric.buildActivity(TranslateActivity.class, result).setup();
        TranslateActivity translate = screen.get();
        TabLayout tabs = translate.findViewById(R.id.tab_layout);
        // The two tabs appear only once the translation has come back, allowing up to 20 s.
        TestApp.waitUntil("the translation", 20_000, () -> tabs.getTabCount() == 2);
        screen.windowFocusChanged(true);
        assertEquals("原文", tabs.getTabAt(0).getText().toString());
        // The second tab, index 1, is the one selected first.
        assertEquals(1, tabs.getSelectedTabPosition());

        View left = translate.findViewById(R.id.left_tv);
        View right = translate.findViewById(R.id.right_tv);
        translate.findViewById(R.id.btn_exchange).performClick();
        // One second of app time lets the exchange finish before the label positions are compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("the labels trade places", left.getLeft() > right.getLeft());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        translate.findViewById(R.id.right_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The language picker is a DialogFragment tagged with TranslateActivity's simple name.
        RecyclerView languages = ((androidx.fragment.app.DialogFragment) translate.getSupportFragmentManager()
                .findFragmentByTag(TranslateActivity.class.getSimpleName())).getDialog().findViewById(R.id.dialog_recy);
        // An unspecified measure plus a 2000 px tall layout binds enough rows for position 2 to
        // have a holder.
        languages.measure(0, 0);
        languages.layout(0, 0, 480, 2000);
        languages.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("日语", ((TextView) translate.findViewById(R.id.right_tv)).getText().toString());

        translate.findViewById(R.id.iv_next).performClick();
        Intent detail = awaitStarted(2_000);
        Activity pairs = Robolectric.buildActivity(TranslateDetailActivity.class, detail).setup().get();
        RecyclerView list = pairs.findViewById(R.id.trans_detail_recy);
        assertTrue(list.getAdapter().getItemCount() > 0);
        // the two pages show the whole recognised text and its translation, line by line as the pairs
        TranslateResult.AllBean first = ((TranslateResult) detail.getSerializableExtra("translate_data")).getAll().get(0);
        ViewGroup pages = translate.findViewById(R.id.trans_vp);
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < pages.getChildCount(); i++) {
            // Only the first line of each page is compared.
            shown.add(((TextView) pages.getChildAt(i).findViewById(R.id.text)).getText().toString().split("\n")[0]);
        }
        assertEquals(new HashSet<>(Arrays.asList(first.getSrc(), first.getDst())), shown);
    }

    @Test
    @Config(shadows = ShadowPrintManager.class)
    public void fileAndPdfScansGoToThePrintDialog() throws IOException {
        // The shadow's lists are static. Clearing them makes the sizes 1 and 2 below count only
        // this test's jobs.
        ShadowPrintManager.JOB_NAMES.clear();
        ShadowPrintManager.DOCUMENTS.clear();
        vipVisitor("t8-print");
        submit("scan_file", picture(1));
        TestApp.waitUntil("the print dialog", 10_000, () -> ShadowPrintManager.JOB_NAMES.size() == 1);
        // A single-picture scan prints a job whose name begins with IMG_ROTATE_.
        assertTrue(ShadowPrintManager.JOB_NAMES.get(0), ShadowPrintManager.JOB_NAMES.get(0).startsWith("IMG_ROTATE_"));

        String first = picture(1);
        preCount("scan_pdf", first, picture(2)).findViewById(R.id.btn_submit).performClick();
        TestApp.waitUntil("the pdf print dialog", 10_000, () -> ShadowPrintManager.JOB_NAMES.size() == 2);
        // A multi-picture job is named after the first picture's file name.
        assertEquals(new File(first).getName(), ShadowPrintManager.JOB_NAMES.get(1));
        int[] pages = {0};
        // Laying the document out on A4 yields its page count: one page per picture, so 2 here.
        ShadowPrintManager.DOCUMENTS.get(1).onLayout(null,
                new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build(), null,
                new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                        pages[0] = info.getPageCount();
                    }
                }, null);
        assertEquals(2, pages[0]);
    }

    @Test
    public void loggedOutTranslationGoesToVipScreen() {
        TestApp.loginVisitorOfDevice("t8-trans-visitor");
        Bundle extras = new Bundle();
        // The screen is opened directly with a picture address on the server. A visitor without
        // VIP gets the screen closed and VipActivity opened.
        extras.putString("image_oss_path", TestServer.SERVER.baseUrl() + "/none.png");
        ActivityController<TranslateActivity> screen = Robolectric.buildActivity(TranslateActivity.class,
                new Intent(TestApp.app(), TranslateActivity.class).putExtras(extras)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
        assertEquals(VipActivity.class.getName(), awaitStarted(2_000).getComponent().getClassName());
    }

    @Test
    public void countingDrawsTheBoxesLetsTheUserEditAndSavesTheSnapshot() throws IOException {
        vipVisitor("t8-count");
        Bundle extras = new Bundle();
        // With COUNT_APIKEY and no ENTER_SOURCE, the submit opens CountActivity.
        extras.putStringArrayList("IMAGE_PATH_LIST", new ArrayList<>(Arrays.asList(picture(3))));
        extras.putString("COUNT_APIKEY", "coin");
        Activity pre = start(PreCountActivity.class, extras);
        pre.findViewById(R.id.btn_submit).performClick();
        Intent result = awaitStarted(30_000);
        assertEquals(CountActivity.class.getName(), result.getComponent().getClassName());

        Activity count = Robolectric.buildActivity(CountActivity.class, result).setup().get();
        TextView total = count.findViewById(R.id.tv_count_result);
        TestApp.waitUntil("the boxes", 10_000, () -> "3".equals(total.getText().toString()));
        View boxes = count.findViewById(R.id.mv_result);
        // A tap at (5, 5) on the result view raises the total from 3 to 4.
        tap(boxes, 5, 5);
        assertEquals("4", total.getText().toString());
        count.findViewById(R.id.btn_over).performClick();
        TestApp.waitUntil("the saved toast", 5_000, () -> "图片已保存至相册".equals(TestApp.latestToastText()));
    }

    @Test
    public void uploadFailureIsShownAndNothingOpens() throws IOException {
        vipVisitor("t8-upload-fails");
        TestServer.SERVER.rejectUploads(true);
        submit("accurate_basic", picture(1));

        // The toast carries the server's AccessDenied error code, and no screen may open
        // afterwards.
        TestApp.waitUntil("the failure toast", 30_000,
                () -> TestApp.latestToastText() != null && TestApp.latestToastText().contains("AccessDenied"));
        assertNull(shadowOf(TestApp.app()).getNextStartedActivity());
    }

    @Test
    public void translationDetailWithoutATranslationShowsAnEmptyList() {
        Bundle extras = new Bundle();
        extras.putString("web_title", "双语对照");
        Activity pairs = start(TranslateDetailActivity.class, extras);
        // Without translate_data the list has no adapter at all, rather than an empty one.
        assertNull(((RecyclerView) pairs.findViewById(R.id.trans_detail_recy)).getAdapter());
    }

    // ---- helpers ----

    private static void vipVisitor(String device) {
        TestApp.loginVisitorOfDevice(device);
        TestApp.makeVip();
    }

    private static Activity start(Class<? extends Activity> type, Bundle extras) {
        return Robolectric.buildActivity(type, new Intent(TestApp.app(), type).putExtras(extras)).setup().get();
    }

    /** Opens PreCountActivity as CameraActivity does for its pictures. */
    private static Activity preCount(String source, String... paths) {
        Bundle extras = new Bundle();
        extras.putStringArrayList("IMAGE_PATH_LIST", new ArrayList<>(Arrays.asList(paths)));
        extras.putString("ENTER_SOURCE", source);
        return start(PreCountActivity.class, extras);
    }

    /** Opens PreCountActivity for one picture, and taps submit. */
    private static void submit(String source, String path) {
        preCount(source, path).findViewById(R.id.btn_submit).performClick();
    }

    private static Intent submitAndAwait(String source, String path) {
        submit(source, path);
        return awaitStarted(30_000);
    }

    private static Intent awaitStarted(long millis) {
        TestApp.waitUntil("a screen to start", millis, () -> shadowOf(TestApp.app()).peekNextStartedActivity() != null);
        return shadowOf(TestApp.app()).getNextStartedActivity();
    }

    /** The file the share downloaded into the app's share cache, once the share sheet offers it. */
    private static byte[] assertShared(String name, String type) throws IOException {
        Intent chooser = awaitStarted(20_000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(type, send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The name is encoded in the content URI, so a name in Chinese characters must match its
        // encoded form.
        assertEquals("content://com.seltalia.smartscan.fileprovider/external_files/com.seltalia.smartscan/cache/"
                + Uri.encode(name), stream.toString());
        // The shared file lives under the app's external files directory, in the path that the
        // file provider URI maps.
        File file = new File(TestApp.app().getExternalFilesDir("com.seltalia.smartscan"), "cache/" + name);
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String clipboard() {
        ClipboardManager manager = (ClipboardManager) TestApp.app().getSystemService(Context.CLIPBOARD_SERVICE);
        return manager.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static void tap(View view, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make one tap.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A white picture with {@code blobs} black discs, written where the album would keep it. */
    static String picture(int blobs) throws IOException {
        // createTempFile gives each picture a unique name under DCIM, so pictures within one test
        // never overwrite each other.
        File dir = new File(TestApp.app().getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        File file = File.createTempFile("album", ".png", dir);
        java.nio.file.Files.write(file.toPath(), TestApp.discs(blobs));
        return file.getPath();
    }

    @Test
    public void aTurnedPageSentAgainAfterAFailedUploadIsTurnedOnlyOnce() throws IOException {
        vipVisitor("t8-turn-again");
        Activity pre = preCount("idcard_front", picture(1));
        pre.findViewById(R.id.btn_flip_right).performClick();
        TestServer.SERVER.rejectUploads(true);
        pre.findViewById(R.id.btn_submit).performClick();
        TestApp.waitUntil("the failure toast", 30_000,
                () -> TestApp.latestToastText() != null && TestApp.latestToastText().contains("AccessDenied"));
        TestServer.SERVER.rejectUploads(false);

        pre.findViewById(R.id.btn_submit).performClick();
        Activity card = Robolectric.buildActivity(ResultCardActivity.class, awaitStarted(30_000)).setup().get();
        card.findViewById(R.id.tvResultCopy).performClick();
        assertTrue(clipboard(), clipboard().startsWith("图片尺寸:300×400\n"));
    }

    @Test
    public void aRemotePictureThatCannotBeDownloadedIsNeitherCroppedNorCounted() {
        vipVisitor("t8-remote-missing");
        Bundle extras = new Bundle();
        extras.putStringArrayList("IMAGE_PATH_LIST",
                new ArrayList<>(Arrays.asList(TestServer.SERVER.baseUrl() + "/pkg_scan/missing/" + System.nanoTime() + ".jpeg")));
        extras.putString("COUNT_APIKEY", "coin");
        Activity pre = start(PreCountActivity.class, extras);

        // toastOf runs the tap and returns the toast it raised. Neither crop nor submit may start
        // anything.
        assertEquals("图片下载失败，请重试", TestApp.toastOf(pre.findViewById(R.id.btn_crop)::performClick));
        assertNull(shadowOf(pre).getNextStartedActivityForResult());
        pre.findViewById(R.id.btn_flip_right).performClick();
        assertEquals("图片下载失败，请重试", TestApp.toastOf(pre.findViewById(R.id.btn_submit)::performClick));
        assertNull(shadowOf(TestApp.app()).getNextStartedActivity());
    }
}
