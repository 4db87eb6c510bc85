/*
 * Part of the stand-in for the app's server (see StubServer), not the real server: a billing
 * stand-in. It lists products and opens orders, but no money moves: every order stays unpaid and
 * nobody becomes VIP or gets a trial, unless a test's own call says so (StubServer.markOrderPaid,
 * StubServer.grantVip).
 */
package com.seltalia.smartscan.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

final class Billing {

    static final long DAY = 24L * 60 * 60 * 1000;

    static final class Product {
        final String pid, title, topTitle;
        final int days;
        final double price, oldPrice;
        final boolean autoRenew;

        Product(String pid, String title, String topTitle, int days, double price, double oldPrice, boolean autoRenew) {
            this.pid = pid;
            this.title = title;
            this.topTitle = topTitle;
            this.days = days;
            this.price = price;
            this.oldPrice = oldPrice;
            this.autoRenew = autoRenew;
        }
    }

    static final class Order {
        final String orderId;
        final long userId;
        final Product product;
        final String payChannel;
        final long createTime = System.currentTimeMillis();
        volatile String state = "UNPAID";

        Order(String orderId, long userId, Product product, String payChannel) {
            this.orderId = orderId;
            this.userId = userId;
            this.product = product;
            this.payChannel = payChannel;
        }
    }

    /** An auto-renew agreement, made when a paid order's product renews itself. */
    static final class Agreement {
        final Product product;
        final String payChannel;

        Agreement(Product product, String payChannel) {
            this.product = product;
            this.payChannel = payChannel;
        }
    }

    private final Product[] products = {
            new Product("vip_month_auto", "连续包月", "首月特惠", 30, 19.9, 39.9, true),
            new Product("vip_quarter", "季度会员", "", 90, 49.9, 98.0, false),
            new Product("vip_year", "年度会员", "超值", 365, 128.0, 298.0, false),
    };
    private final AtomicLong orderSeq = new AtomicLong(1);
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final Map<Long, Agreement> agreements = new ConcurrentHashMap<>();
    final List<JsonObject> payErrors = new CopyOnWriteArrayList<>();
    final List<JsonObject> refundRequests = new CopyOnWriteArrayList<>();

    JsonObject productsJson() {
        JsonArray list = new JsonArray();
        for (int i = 0; i < products.length; i++) {
            Product p = products[i];
            JsonObject o = new JsonObject();
            o.addProperty("pid", p.pid);
            o.addProperty("title", p.title);
            o.addProperty("topTitle", p.topTitle);
            o.addProperty("days", p.days);
            o.addProperty("firstPayPrice", p.price);
            o.addProperty("oldPrice", p.oldPrice);
            o.addProperty("activityType", i == 0 ? 1 : 0);
            o.addProperty("buttonText", "立即开通");
            o.addProperty("remarks", String.format("%.2f元/%d天", p.price, p.days));
            o.addProperty("trial", 0);
            o.addProperty("trialFirstDay", 0);
            o.addProperty("weixin", true);
            o.addProperty("alipay", true);
            o.addProperty("showCycTips", p.autoRenew);
            list.add(o);
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("needClick", false);
        bean.add("list", list);
        return bean;
    }

    Product product(String pid) {
        for (Product p : products) {
            if (p.pid.equals(pid)) {
                return p;
            }
        }
        return null;
    }

    Order open(long userId, Product product, String payChannel) {
        String id = String.format("SO%tY%<tm%<td%06d", new Date(), orderSeq.getAndIncrement());
        Order order = new Order(id, userId, product, payChannel);
        orders.put(id, order);
        return order;
    }

    /** The pay parameters of an order; nothing can pay them here. */
    JsonObject payParamsJson(Order order) {
        long now = System.currentTimeMillis() / 1000;
        String nonce = ApiProtocol.hash(order.orderId + now).substring(0, 32);
        String prepayId = "stub_prepay_" + order.orderId;
        JsonObject params = new JsonObject();
        params.addProperty("isSign", false);
        params.addProperty("params", "out_trade_no=" + order.orderId + "&total_amount="
                + String.format("%.2f", order.product.price) + "&subject=" + order.product.title);
        params.addProperty("partnerid", "stub-partner");
        params.addProperty("prepayid", prepayId);
        params.addProperty("package", "Sign=WXPay");
        params.addProperty("noncestr", nonce);
        params.addProperty("timestamp", String.valueOf(now));
        params.addProperty("sign", ApiProtocol.hash(prepayId + nonce + now).toUpperCase());
        JsonObject bean = new JsonObject();
        bean.addProperty("tid", order.orderId);
        bean.addProperty("payChannel", order.payChannel);
        bean.add("params", params);
        return bean;
    }

    Order order(String orderId) {
        return orders.get(orderId);
    }

    JsonObject orderJson(Order order) {
        JsonObject o = new JsonObject();
        o.addProperty("orderid", order.orderId);
        o.addProperty("state", order.state);
        o.addProperty("paid", "PAID".equals(order.state));
        return o;
    }

    void markFailed(Order order) {
        if ("UNPAID".equals(order.state)) {
            order.state = "FAILED";
        }
    }

    /** A test's own call: the order is paid and its user gets the product's days. */
    void markPaid(Order order, Accounts.User user) {
        order.state = "PAID";
        extend(user, order.product.days);
        if (order.product.autoRenew) {
            agreements.put(user.id, new Agreement(order.product, order.payChannel));
        }
    }

    void extend(Accounts.User user, int days) {
        long now = System.currentTimeMillis();
        user.vipUntil = Math.max(now, user.vipUntil) + days * DAY;
    }

    JsonObject orderListJson(Accounts.User user) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JsonArray list = new JsonArray();
        for (Order order : orders.values()) {
            if (order.userId == user.id && "PAID".equals(order.state)) {
                JsonObject o = new JsonObject();
                o.addProperty("orderid", order.orderId);
                o.addProperty("createtime", format.format(new Date(order.createTime)));
                o.addProperty("remarks", order.product.title);
                o.addProperty("balance", order.product.price);
                list.add(o);
            }
        }
        JsonObject bean = new JsonObject();
        bean.add("list", list);
        Agreement agreement = agreements.get(user.id);
        if (agreement != null) {
            JsonObject a = new JsonObject();
            a.addProperty("topText", agreement.product.title + "（自动续费）");
            a.addProperty("balance", String.format("%.2f", agreement.product.price));
            a.addProperty("nextDay", new SimpleDateFormat("yyyy-MM-dd").format(new Date(user.vipUntil)));
            a.addProperty("payChannel", agreement.payChannel);
            bean.add("agreement", a);
        }
        return bean;
    }

    boolean unSign(Accounts.User user) {
        return agreements.remove(user.id) != null;
    }
}
