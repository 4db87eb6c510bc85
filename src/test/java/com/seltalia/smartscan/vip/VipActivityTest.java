package com.seltalia.smartscan.vip;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltalia.smartscan.AppTestRunner;
import com.seltalia.smartscan.R;
import com.seltalia.smartscan.TestApp;
import com.seltalia.smartscan.stubserver.StubServer;
import com.seltalia.smartscan.stubserver.TestServer;
import com.seltalia.smartscan.ui.activitys.MainActivity;
import com.seltalia.smartscan.ui.activitys.MobileLoginActivity;
import com.seltalia.smartscan.ui.activitys.VipActivity;
import com.seltalia.smartscan.ui.widgets.CustomDialogAgreement;
import com.seltalia.smartscan.ui.widgets.PayAgreementDialog;
import com.seltalia.smartscan.ui.widgets.PayYesDialog;
import com.seltalia.smartscan.ui.widgets.RuleAgreementDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.session.UserManager;
import payment.PayHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The paywall (VipActivity with VipPresenter) against the stand-in server and payment stand-in. */
@RunWith(AppTestRunner.class)
public class VipActivityTest {

    @Test
    public void productsFillTheGridAndTheChosenOneSetsPriceTexts() {
        VipActivity vip = open("vip-grid", false);
        RecyclerView grid = vip.findViewById(R.id.rvVip);
        TextView hint = vip.findViewById(R.id.tv_vip_hint);

        // the product the server marks (activityType 1) is the one shown as chosen
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("19.90元/30天", hint.getText().toString());
        assertEquals("点击购买即表示您同意《自动续费协议》", text(vip, R.id.tvVipAgreement));

        // Position 2 is the last of the three products.
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rlVipItemRoot).performClick();
        idle();

        assertEquals("128.00元/365天", hint.getText().toString());
    }

    @Test
    public void unpaidWeChatPurchaseLeavesTheUserOnThePaywall() {
        VipActivity vip = open("vip-unpaid", false);
        // This user's id on the server, used to pick this user's orders out of all the orders the
        // server holds.
        long userId = TestServer.SERVER.userIdOf(UserManager.getInstance().getTokenId());

        vip.findViewById(R.id.ll_vip_wx).performClick();
        vip.findViewById(R.id.tvVipPay).performClick();
        // agreement not ticked: the agreement dialog, then the auto-renew notice and its rules
        tap(CustomDialogAgreement.class, R.id.dialog_btn_right);
        tap(PayAgreementDialog.class, R.id.tv_agreement_next);
        Dialog rules = latest(RuleAgreementDialog.class);
        assertFalse(rules.findViewById(R.id.tv_agreement_next).isEnabled());
        // The rules' button starts disabled, so 5 s of looper time pass before it is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        tap(RuleAgreementDialog.class, R.id.tv_agreement_next);

        // The order is made against the server off the main thread, so the wait is in real time,
        // up to 20 s.
        TestApp.waitUntil("an order", 20_000, () -> !orders(userId).isEmpty());
        // 3 s more, in which a payment result or a next screen would show up. The checks below
        // expect neither.
        letTimePass(3000);

        List<Object> orders = orders(userId);
        assertEquals(1, orders.size());
        // The channel comes from ll_vip_wx, tapped above.
        assertEquals("WEIXIN", field(orders.get(0), "payChannel"));
        assertEquals("vip_month_auto", field(field(orders.get(0), "product"), "pid"));
        assertEquals("UNPAID", field(orders.get(0), "state"));
        assertFalse(UserManager.getInstance().isVip());
        assertNotEquals("支付成功", TestApp.latestToastText());
        assertNull(shadowOf(vip.getApplication()).getNextStartedActivity());
        assertFalse(vip.isFinishing());
    }

    @Test
    public void paidPurchaseRefreshesTheUserAndAsksAVisitorToBindAPhone() {
        VipActivity vip = open("vip-paid", false);
        long userId = TestServer.SERVER.userIdOf(UserManager.getInstance().getTokenId());
        RecyclerView grid = vip.findViewById(R.id.rvVip);
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rlVipItemRoot).performClick();
        idle();
        // The next payment through PayHelper reports success.
        PayHelper.succeedNextPayment();

        vip.findViewById(R.id.tvVipBottom).performClick();
        tap(CustomDialogAgreement.class, R.id.dialog_btn_right);
        // the server marks the new order paid before the app hears back from it
        long deadline = System.currentTimeMillis() + 20_000;
        // Waits in real time, up to 20 s. If no order comes, get(0) below throws
        // IndexOutOfBoundsException.
        while (orders(userId).isEmpty() && System.currentTimeMillis() < deadline) {
            sleep(20);
        }
        Object order = orders(userId).get(0);
        assertEquals("ALIPAY", field(order, "payChannel"));
        assertTrue(TestServer.SERVER.markOrderPaid((String) field(order, "orderId")));

        // peek rather than get, so the intent stays queued for the lines below.
        TestApp.waitUntil("the next screen", 20_000,
                () -> shadowOf(vip.getApplication()).peekNextStartedActivity() != null);

        Intent next = shadowOf(vip.getApplication()).getNextStartedActivity();
        assertEquals(MobileLoginActivity.class.getName(), next.getComponent().getClassName());
        // A visitor who paid is sent to bind a phone, with the type showing they came from the VIP
        // screen.
        assertEquals("vip", next.getStringExtra(MobileLoginActivity.Companion.getTYPE()));
        assertEquals("支付成功", TestApp.latestToastText());
        assertTrue(UserManager.getInstance().isVip());
    }

    @Test
    public void backOnANonVipAccountOffersTheDealAndItsCancelGoesToMain() {
        // started as SplashActivity starts it for a new user
        VipActivity vip = open("vip-back", true);

        // A back press is sent as a key pair, down then up.
        vip.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        vip.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        Dialog deal = latest(PayYesDialog.class);
        assertEquals("¥19.9", ((TextView) deal.findViewById(R.id.tv_pay_yes_money)).getText().toString());
        tap(PayYesDialog.class, R.id.tv_pay_yes_cancle);

        // Cancel both closes the offer and opens MainActivity.
        assertFalse(deal.isShowing());
        Intent next = shadowOf(vip.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Each test passes its own device name, so it logs in as its own visitor and finds only its
     * own orders by user id.
     */
    private static VipActivity open(String device, boolean guide) {
        TestApp.loginVisitorOfDevice(device);
        Intent intent = new Intent(TestApp.app(), VipActivity.class);
        // IS_GUIDE is set as SplashActivity sets it for a new user (see StartJobTest).
        if (guide) {
            intent.putExtra("IS_GUIDE", true);
        }
        VipActivity vip = Robolectric.buildActivity(VipActivity.class, intent).setup().get();
        RecyclerView grid = vip.findViewById(R.id.rvVip);
        // The products come from the server on another thread, so the wait is in real time.
        TestApp.waitUntil("the products", 20_000,
                () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        idle();
        return vip;
    }

    private static Dialog latest(Class<? extends Dialog> type) {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Runs posted work first. A failure names the type expected and the dialog actually shown.
        assertTrue("no " + type.getSimpleName() + " shown: " + dialog, type.isInstance(dialog) && dialog.isShowing());
        return dialog;
    }

    private static void tap(Class<? extends Dialog> type, int id) {
        View view = latest(type).findViewById(id);
        view.performClick();
        idle();
    }

    private static String text(VipActivity vip, int id) {
        return ((TextView) vip.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs only the tasks already due; the looper clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void letTimePass(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Real time passes while the main looper is run every 20 ms, so answers from other threads
        // are handled while waiting.
        while (System.currentTimeMillis() < end) {
            idle();
            sleep(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller. Each later sleep then returns at once,
            // so the caller's loop spins until its deadline.
            Thread.currentThread().interrupt();
        }
    }

    /** The stand-in server's orders of one user (read from its billing, which has no hook for it). */
    @SuppressWarnings("unchecked")
    private static List<Object> orders(long userId) {
        Object billing = field(TestServer.SERVER, "billing");
        List<Object> mine = new ArrayList<>();
        // Unchecked cast to the billing's map of orders, whose values are iterated.
        for (Object order : ((Map<String, Object>) field(billing, "orders")).values()) {
            // The id is unboxed before ==, so ids compare by value rather than as Long objects.
            if ((Long) field(order, "userId") == userId) {
                mine.add(order);
            }
        }
        return mine;
    }

    private static Object field(Object owner, String name) {
        try {
            // Reads a field of the object's own class only, since getDeclaredField does not see
            // inherited fields. A missing field fails the test.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
