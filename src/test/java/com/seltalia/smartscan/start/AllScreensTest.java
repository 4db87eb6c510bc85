package com.seltalia.smartscan.start;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.seltalia.smartscan.AppTestRunner;
import com.seltalia.smartscan.TestApp;
import com.seltalia.smartscan.common.ScanConstant;
import com.seltalia.smartscan.mvp.model.CountBean;
import com.seltalia.smartscan.mvp.model.CountPageBean;
import com.seltalia.smartscan.mvp.model.OrderRecordBean;
import com.seltalia.smartscan.mvp.model.ResultCardBean;
import com.seltalia.smartscan.mvp.model.TranslateResult;
import com.seltalia.smartscan.shadows.ShadowImageCapture;
import com.seltalia.smartscan.shadows.ShadowProcessCameraProvider;
import com.seltalia.smartscan.stubserver.TestServer;
import com.seltalia.smartscan.ui.widgets.MeasureAreaView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Every activity of the manifest opens with the extras the code that starts it gives, and shows its layout. */
@RunWith(AppTestRunner.class)
@Config(shadows = {ShadowProcessCameraProvider.class, ShadowProcessCameraProvider.ShadowCompanion.class,
        ShadowImageCapture.class})
public class AllScreensTest {

    private static final Gson GSON = new Gson();

    @Test
    public void everyActivityOfTheManifestOpensWithItsUsualExtrasAndInflatesItsLayout() throws Exception {
        // frames only when time is let pass: the blinking hints of some screens repeat without end
        ShadowChoreographer.setPaused(true);
        // Granted up front, so camera and storage screens get past their permission checks and
        // inflate their layouts.
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestApp.loginVisitor();
        ActivityInfo[] activities = TestApp.app().getPackageManager()
                .getPackageInfo(TestApp.app().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failures = new ArrayList<>();
        for (ActivityInfo info : activities) {
            // The simple class name selects the extras and labels any failure.
            String name = info.name.substring(info.name.lastIndexOf('.') + 1);
            try {
                Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
                Intent intent = new Intent(TestApp.app(), type).putExtras(usualExtras(name));
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
                ViewGroup content = screen.get().findViewById(android.R.id.content);
                // An activity that starts but sets no content view counts as a failure.
                if (content.getChildCount() == 0) {
                    failures.add(name + ": no layout");
                }
                // Each screen is torn down before the next one opens, so none is left running
                // alongside the others.
                screen.pause().stop().destroy();
            } catch (Throwable e) {
                failures.add(name + ": " + e);
            }
        }
        // Guards against the manifest lookup returning few activities, which would let the loop
        // pass with little checked.
        assertTrue(activities.length >= 30);
        // Compared with "" so that a failure message lists every broken screen, one per line.
        assertEquals("", String.join("\n", failures));
    }

    /** The extras each screen gets from the code that starts it. */
    private static Bundle usualExtras(String screen) throws IOException {
        Bundle b = new Bundle();
        String server = TestServer.SERVER.baseUrl();
        // Two gray pictures are written on every call. The names are fixed, so earlier files are
        // overwritten.
        ArrayList<String> images = new ArrayList<>(Arrays.asList(picture("one"), picture("two")));
        switch (screen) {
            case "CameraActivity":
                b.putString("IMAGE_TYPE", ScanConstant.advanced_general.name());
                break;
            case "CameraCountActivity":
                // Gson.fromJson parses leniently, which is why single-quoted strings and unquoted
                // keys are accepted here.
                b.putSerializable("SCAN_DATA", GSON.fromJson("{imageUrl:'" + server + "/t/coin_icon.png',title:'硬币计数',"
                        + "remark:'r',img1:'" + server + "/t/1.png',img2:'" + server + "/t/2.png',img3:'"
                        + server + "/t/3.png',apiKey:'coin'}", CountPageBean.ListDTO.class));
                break;
            case "PreCountActivity":
                b.putStringArrayList("IMAGE_PATH_LIST", images);
                b.putString("ENTER_SOURCE", ScanConstant.advanced_general.name());
                break;
            case "CropActivity":
            case "MeasureAreaActivity":
                b.putStringArrayList("IMAGE_PATH_LIST", images);
                break;
            case "AreaResultActivity":
                b.putStringArrayList("IMAGE_PATH_LIST", images);
                b.putParcelable("AREA_RESULT", new MeasureAreaView.AreaData(new ArrayList<>(), new ArrayList<>(), "m", "12.5"));
                break;
            case "CountActivity":
                b.putSerializable("COUNT_DATA", GSON.fromJson("{type:'countAi',innerUrl:'" + server
                        + "/x.png',results:[{name:'coin',score:0.9,location:{left:1,top:2,width:30,height:30}}]}", CountBean.class));
                break;
            case "AiResultActivity":
            case "ResultCardActivity":
                b.putSerializable("result_card_activity_bean", GSON.fromJson("{type:'advanced_general',showType:2,imgUrl:'"
                        + server + "/x.png',innerUrl:'" + server + "/x.png',fontText:'t',cardList:[{'主色':'红'}],sims:[],"
                        + "wiki:{name:'n',baikeDescription:'d',baikeUrl:''}}", ResultCardBean.class));
                break;
            case "ExcelResultActivity":
                b.putString("TASK_ID", "unknown-task");
                b.putString("EXCEL_IMG", server + "/x.png");
                break;
            case "ExcelShareActivity":
                b.putString("EXCEL_FILE", server + "/pkg_camera/excel/none.xlsx");
                b.putString("EXCEL_IMG", server + "/x.png");
                break;
            case "ManageOrderActivity":
                b.putSerializable("agreement", GSON.fromJson("{topText:'连续包月',balance:'9.9',nextDay:'2030-01-01',"
                        + "payChannel:'ALIPAY'}", OrderRecordBean.AgreementDTO.class));
                break;
            case "RecordDetailActivity":
                b.putString("record_title", "万能");
                b.putString("record_type", ScanConstant.advanced_general.name());
                break;
            case "TranslateActivity":
                b.putString("image_oss_path", server + "/x.png");
                b.putString("image_local_path", images.get(0));
                break;
            case "TranslateDetailActivity":
                b.putSerializable("translate_data", GSON.fromJson("{from:'en',to:'zh',all:[{src:'hello',dst:'你好',"
                        + "lineCount:1,rect:''}]}", TranslateResult.class));
                break;
            case "VipActivity":
                b.putBoolean("IS_GUIDE", true);
                b.putInt("GUIDE_TYPE", 0);
                break;
            case "WebActivity":
                b.putString("web_title", "用户协议");
                b.putString("web_url", device.UrlConfig.getUserAgreementUrl());
                break;
            // Any other screen is opened with no extras.
            default:
                break;
        }
        return b;
    }

    private static String picture(String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        File file = new File(TestApp.app().getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }
}
