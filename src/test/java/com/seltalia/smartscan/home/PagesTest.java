package com.seltalia.smartscan.home;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.seltalia.smartscan.AppTestRunner;
import com.seltalia.smartscan.R;
import com.seltalia.smartscan.TestApp;
import com.seltalia.smartscan.ui.activitys.ContactusActivity;
import com.seltalia.smartscan.ui.activitys.WebActivity;
import com.seltalia.library.widgets.BrowserLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import device.UrlConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ContactusActivity and WebActivity. */
@RunWith(AppTestRunner.class)
public class PagesTest {

    @Test
    public void contactCopiesTheAccountAndDialsTheNumber() {
        // setup() takes the screen through create, start and resume, so the click listeners are in
        // place before the rows are clicked.
        ContactusActivity contact = Robolectric.buildActivity(ContactusActivity.class,
                new Intent(TestApp.app(), ContactusActivity.class)).setup().get();
        TextView account = contact.findViewById(R.id.tv_wechat);
        TextView phone = contact.findViewById(R.id.tv_phone);

        // toastOf runs the click and returns the toast text; the clipboard must then hold exactly
        // the text the account row shows.
        assertEquals("公众号已复制，请打开微信搜索关注", TestApp.toastOf(account::performClick));
        ClipboardManager clipboard = (ClipboardManager) TestApp.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(account.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // ACTION_DIAL only fills the dialer with the number, so no call permission is needed; the
        // number is the shown text verbatim.
        phone.performClick();
        Intent dial = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:" + phone.getText()), dial.getData());
    }

    @Test
    public void webLoadsThePageFromTheServerAndHandsPaymentLinksOver() {
        Intent intent = new Intent(TestApp.app(), WebActivity.class)
                .putExtra("web_title", "隐私政策").putExtra("web_url", UrlConfig.getPrivacyPolicyUrl());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView view = ((BrowserLayout) web.findViewById(R.id.browser_layout)).getWebView();

        assertEquals("隐私政策", ((TextView) web.findViewById(R.id.tv_activity_title)).getText().toString());
        assertEquals(UrlConfig.getPrivacyPolicyUrl(), shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // true means the WebView leaves the link alone and the screen hands it on as ACTION_VIEW
        // with the same string.
        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=1"));
        Intent pay = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", pay.getDataString());
        // A server page returns false, so the WebView loads it itself and no other screen is
        // started.
        assertFalse(client.shouldOverrideUrlLoading(view, UrlConfig.getUserAgreementUrl()));
        assertNull(shadowOf(TestApp.app()).getNextStartedActivity());
    }

    @Test
    public void webWithoutAnAddressSaysSoAndCloses() {
        Intent intent = new Intent(TestApp.app(), WebActivity.class).putExtra("web_title", "x");
        // A one-slot array lets the lambda hand the built activity out, since a captured local
        // must be effectively final.
        WebActivity[] web = new WebActivity[1];
        assertEquals("获取URL地址失败", TestApp.toastOf(
                () -> web[0] = Robolectric.buildActivity(WebActivity.class, intent).setup().get()));
        assertTrue(web[0].isFinishing());
    }

    @Test
    public void webKeepsThePageWhenNoAppTakesAPaymentLink() {
        // With activity checks on, starting an intent nothing resolves throws, as on a device
        // without the payment app; the link still counts as handled and the page stays open.
        shadowOf(TestApp.app()).checkActivities(true);
        Intent intent = new Intent(TestApp.app(), WebActivity.class)
                .putExtra("web_title", "支付").putExtra("web_url", UrlConfig.getPrivacyPolicyUrl());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView view = ((BrowserLayout) web.findViewById(R.id.browser_layout)).getWebView();

        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "alipays://platformapi/startApp?appId=1"));
        assertFalse(web.isFinishing());
    }
}
