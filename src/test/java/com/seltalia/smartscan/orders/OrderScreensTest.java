package com.seltalia.smartscan.orders;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.seltalia.smartscan.AppTestRunner;
import com.seltalia.smartscan.R;
import com.seltalia.smartscan.TestApp;
import com.seltalia.smartscan.mvp.model.BaseResponse;
import com.seltalia.smartscan.mvp.model.OrderRecordBean;
import com.seltalia.smartscan.mvp.model.WxPayParamBean;
import com.seltalia.smartscan.stubserver.TestServer;
import com.seltalia.smartscan.ui.activitys.Backcash2Activity;
import com.seltalia.smartscan.ui.activitys.ManageOrderActivity;
import com.seltalia.smartscan.ui.activitys.OrderRecordActivity;
import com.seltalia.smartscan.ui.widgets.CancelOrderDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.net.ApiObserver;
import app.session.NetworkHelper;
import app.session.UserManager;
import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order list, renewal management and the refund form against the stand-in server. */
@RunWith(AppTestRunner.class)
public class OrderScreensTest {

    @Test
    public void orderListCopiesAnOrderIdAndOpensRenewalManagement() {
        // A device name per test gives each test its own user and order list on the shared server.
        TestApp.loginVisitorOfDevice("orders-list");
        // An auto-renewing product paid through ALIPAY, which gives the list an agreement on that
        // channel.
        String orderId = paidOrder("vip_month_auto");
        OrderRecordActivity screen = Robolectric.buildActivity(OrderRecordActivity.class,
                new Intent(TestApp.app(), OrderRecordActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recy_drawcash);
        // The list loads from the server asynchronously; rowText stays null until row 0 is bound.
        TestApp.waitUntil("the order row", 20_000, () -> rowText(list, R.id.tv_orderrecord_no) != null);

        assertEquals("订单编号:" + orderId, rowText(list, R.id.tv_orderrecord_no));
        // findViewsWithText matches any text containing the label, so one match means no label is
        // repeated in the row.
        for (String label : new String[]{"时间", "订单编号"}) {
            ArrayList<View> labelled = new ArrayList<>();
            list.findViewHolderForAdapterPosition(0).itemView.findViewsWithText(labelled, label, View.FIND_VIEWS_WITH_TEXT);
            assertEquals(label + " read once in the row", 1, labelled.size());
        }
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_orderrecord_copy).performClick();
        TestApp.waitUntil("the copy toast", 5_000, () -> "订单号已复制到剪切板!".equals(TestApp.latestToastText()));
        ClipboardManager clipboard = (ClipboardManager) TestApp.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(orderId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        screen.findViewById(R.id.tv_right).performClick();
        // The right button hands the agreement on as a Serializable extra.
        Intent next = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(ManageOrderActivity.class.getName(), next.getComponent().getClassName());
        OrderRecordBean.AgreementDTO agreement = (OrderRecordBean.AgreementDTO) next.getSerializableExtra("agreement");
        assertEquals("ALIPAY", agreement.getPayChannel());
    }

    @Test
    public void withoutAgreementNoRenewalLinkAndPullToRefreshShowsNewOrders() {
        TestApp.loginVisitorOfDevice("orders-refresh");
        OrderRecordActivity screen = Robolectric.buildActivity(OrderRecordActivity.class,
                new Intent(TestApp.app(), OrderRecordActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recy_drawcash);
        // Time for the empty list to come back; a null row means no order is shown.
        letTimePass(1500);
        assertNull(rowText(list, R.id.tv_orderrecord_no));

        screen.findViewById(R.id.tv_right).performClick();
        TestApp.waitUntil("the no-agreement toast", 5_000, () -> "暂未开通自动续费".equals(TestApp.latestToastText()));
        // Without an agreement the right button only shows a toast and starts nothing.
        assertNull(shadowOf(TestApp.app()).getNextStartedActivity());

        // The order is made after the first load, so only a refresh can show it.
        String orderId = paidOrder("vip_year");
        // a pull ends in the layout's refresh listener (no refresh header is set, so the library's
        // own pull animation is not run here)
        com.scwang.smart.refresh.layout.SmartRefreshLayout pull = screen.findViewById(R.id.srl_drawcash);
        screen.onRefresh(pull);
        TestApp.waitUntil("the new order row", 20_000,
                () -> ("订单编号:" + orderId).equals(rowText(list, R.id.tv_orderrecord_no)));
    }

    @Test
    public void renewalManagementShowsTheAgreementAndCancelsIt() {
        TestApp.loginVisitorOfDevice("orders-manage");
        paidOrder("vip_month_auto");
        // the extras OrderRecordActivity sends, from the list the app fetches
        Bundle extras = new Bundle();
        // The agreement is fetched through the same call the list screen uses.
        extras.putSerializable("agreement", await(TestApp.app().getApiService().getOrderList()).getData().getAgreement());
        ManageOrderActivity screen = Robolectric.buildActivity(ManageOrderActivity.class,
                new Intent(TestApp.app(), ManageOrderActivity.class).putExtras(extras)).setup().get();

        assertEquals("手机号：未授权", text(screen.findViewById(R.id.tv_my_account)));
        assertEquals("ID：" + UserManager.getInstance().getUserId(), text(screen.findViewById(R.id.tv_my_hint)));
        assertEquals("连续包月（自动续费）", text(screen.findViewById(R.id.tv_1)));
        assertEquals("ALIPAY", text(screen.findViewById(R.id.tv_channel)));

        screen.findViewById(R.id.tv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CancelOrderDialog);
        // The dialog has its own tv_cancel, which confirms the cancellation.
        dialog.findViewById(R.id.tv_cancel).performClick();

        TestApp.waitUntil("the screen to close", 20_000, screen::isFinishing);
        TestApp.waitUntil("the cancel toast", 5_000, () -> "成功取消自动续费".equals(TestApp.latestToastText()));
        // Once cancelled, the server's order list carries no agreement.
        assertNull(await(TestApp.app().getApiService().getOrderList()).getData().getAgreement());
    }

    @Test
    public void refundFormSendsTheRequestAndCloses() {
        TestApp.loginVisitorOfDevice("refund-send");
        Backcash2Activity form = Robolectric.buildActivity(Backcash2Activity.class,
                new Intent(TestApp.app(), Backcash2Activity.class)).setup().get();

        ((EditText) form.findViewById(R.id.et_order_mobile)).setText("13800000001");
        form.findViewById(R.id.rb_2).performClick();
        form.findViewById(R.id.btn_submit).performClick();

        TestApp.waitUntil("the success toast", 20_000, () -> "退款发起成功!".equals(TestApp.latestToastText()));
        // The form closes after a delay, so 500 ms of looper time are run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(form.isFinishing());
        JsonObject sent = lastRefundRequest();
        // The request carries the id the server holds for the current token.
        assertEquals(TestServer.SERVER.userIdOf(UserManager.getInstance().getTokenId()), sent.get("userId").getAsLong());
        assertEquals("13800000001", sent.get("mobile").getAsString());
        assertEquals(((RadioButton) form.findViewById(R.id.rb_2)).getText().toString(), sent.get("reason").getAsString());
        // nickname and suggestion are not required: sent empty
        assertEquals("", sent.get("name").getAsString());
        assertEquals("", sent.get("remarks").getAsString());
    }

    @Test
    public void refundFormRequiresContactThenReason() {
        TestApp.loginVisitorOfDevice("refund-required");
        Backcash2Activity form = Robolectric.buildActivity(Backcash2Activity.class,
                new Intent(TestApp.app(), Backcash2Activity.class)).setup().get();
        // The server keeps the requests of every test, so only growth from this count matters.
        int before = TestServer.SERVER.refundRequests().size();

        // The contact is checked before the reason; neither refusal sends anything.
        form.findViewById(R.id.btn_submit).performClick();
        TestApp.waitUntil("the contact message", 5_000, () -> "联系方式不能为空".equals(TestApp.latestToastText()));
        ((EditText) form.findViewById(R.id.et_order_mobile)).setText("13800000002");
        form.findViewById(R.id.btn_submit).performClick();
        TestApp.waitUntil("the reason message", 5_000, () -> "退款原因不能为空".equals(TestApp.latestToastText()));

        // Gives a request that was sent time to arrive before counting.
        letTimePass(1000);
        assertEquals(before, TestServer.SERVER.refundRequests().size());
        assertTrue(!form.isFinishing());
    }

    /** An order of the logged-in user, opened through the app's client and paid by the server hook. */
    private static String paidOrder(String pid) {
        Map<String, Object> params = new HashMap<>();
        params.put("pid", pid);
        params.put("payChannel", "ALIPAY");
        BaseResponse<WxPayParamBean> order = await(TestApp.app().getApiService().getVipPayParams(params));
        // The hook must accept the order id, or the order would stay unpaid.
        assertTrue(TestServer.SERVER.markOrderPaid(order.getData().getTid()));
        return order.getData().getTid();
    }

    private static <T> T await(Observable<T> call) {
        AtomicReference<T> result = new AtomicReference<>();
        NetworkHelper.getInstance(TestApp.app()).call(call, new ApiObserver<T>() {
            @Override
            public void onNext(T t) {
                result.set(t);
            }

            // An error leaves the result empty, so the wait below fails after 20 s naming the
            // server answer.
            @Override
            public void onError(com.seltalia.library.net.neterror.Throwable e) {
            }
        });
        TestApp.waitUntil("a server answer", 20_000, () -> result.get() != null);
        return result.get();
    }

    private static String rowText(RecyclerView list, int id) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // Null while row 0 is not bound yet.
        TextView view = row == null ? null : row.itemView.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static void letTimePass(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Real time passes while the main looper is idled, so answers from network threads get
        // delivered.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static JsonObject lastRefundRequest() {
        List<String> requests = TestServer.SERVER.refundRequests();
        // The last entry is the newest request; an empty list throws here.
        return com.google.gson.JsonParser.parseString(requests.get(requests.size() - 1)).getAsJsonObject();
    }
}
