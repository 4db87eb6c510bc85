/*
 * A stand-in for the app's server, for tests and local tries only; it is not the real server.
 * Plain HTTP on loopback (com.sun.net.httpserver), answering everything the app calls:
 *  - /camera-api/api/..., /camera-api/appNa/checkUpgrade: the app's API (ApiService, TerminalApi)
 *    in the app's own protocol (see ApiProtocol), with the sign-in stand-in (Accounts), the billing
 *    stand-in (Billing) and the AI stand-ins (AiService, which also keeps each user's recognition
 *    history);
 *  - GET /camera-api/common/reqOssTstToken/camera: OSS credentials for OcrClient (made-up values);
 *  - PUT/GET of objects as Aliyun OSS would take and serve them (ObjectStore);
 *  - the banner and template images and the agreement, privacy and membership pages, as plain
 *    generated placeholders.
 * The app is pointed here by the system property device.UrlConfig.SERVER_PROPERTY
 * ("smartscan.server"); see useForApp(). Run main() to start it alone.
 */
package com.seltalia.smartscan.stubserver;

import com.google.gson.JsonObject;
import com.seltalia.smartscan.utils.CryptoUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import device.UrlConfig;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class StubServer {

    private static final String API_PREFIX = "/camera-api/";

    private final HttpServer http;
    private final ExecutorService executor;
    private final String baseUrl;
    private final ApiProtocol protocol = new ApiProtocol(CryptoUtils.getSecretKey());
    private final Accounts accounts = new Accounts();
    private final Billing billing = new Billing();
    private final ObjectStore store = new ObjectStore();
    private final AiService ai;

    private StubServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        // A name with "aliyuncs.com" in it, which PreCountActivity takes for a remote picture, under
        // .localhost; stubs/server/hosts maps it to loopback. Not an IP (that would need a Host header
        // setting the app does not make) and not ending in aliyuncs.com (the OSS client would ask
        // Aliyun's HTTPDNS for it): the OSS client takes it for a CNAME host and puts objects at /<key>.
        baseUrl = "http://oss-cn-shanghai.aliyuncs.com.localhost:" + http.getAddress().getPort();
        ai = new AiService(store, baseUrl);
        http.start();
    }

    /** Starts on a free loopback port. */
    public static StubServer start() throws IOException {
        return new StubServer(0);
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    /** Starts the stand-in alone: {@code StubServer [port]} (default: a free port). */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server at " + server.baseUrl());
        System.out.println("Point the app at it with -Djdk.net.hosts.file=stubs/server/hosts -D"
                + UrlConfig.SERVER_PROPERTY + "=" + server.baseUrl());
        System.out.println("SMS codes \"sent\" are printed here. Ctrl-C stops it.");
        server.printSmsCodes = true;
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** Sets the app's setting so that the app in this JVM talks to this server. */
    public StubServer useForApp() {
        System.setProperty(UrlConfig.SERVER_PROPERTY, baseUrl);
        return this;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        if (baseUrl.equals(System.getProperty(UrlConfig.SERVER_PROPERTY))) {
            System.clearProperty(UrlConfig.SERVER_PROPERTY);
        }
    }

    // ---- a test's own calls ----

    private volatile boolean printSmsCodes;

    /** The SMS code last "sent" to this number, or null. */
    public String smsCode(String mobile) {
        return accounts.lastCode(mobile);
    }

    /** The user id a token belongs to, or -1. */
    public long userIdOf(String token) {
        Accounts.User user = accounts.byToken(token);
        return user == null ? -1 : user.id;
    }

    /** Makes a token unknown, as an expired login is. */
    public void revokeToken(String token) {
        accounts.revoke(token);
    }

    /** Marks an order paid; its user gets the product's VIP days. False when there is no such order. */
    public boolean markOrderPaid(String orderId) {
        Billing.Order order = billing.order(orderId);
        Accounts.User user = order == null ? null : accounts.byId(order.userId);
        if (user == null) {
            return false;
        }
        billing.markPaid(order, user);
        return true;
    }

    /** Gives a user VIP days. False when there is no such user. */
    public boolean grantVip(long userId, int days) {
        Accounts.User user = accounts.byId(userId);
        if (user == null) {
            return false;
        }
        billing.extend(user, days);
        return true;
    }

    /** Offers an upgrade to the given version in checkUpgrade. */
    public void setLatestVersion(String version, String url) {
        ai.latestVersionUrl = url;
        ai.latestVersion = version;
    }

    /** The counting-template requests received (api/ai/submitOrder), each as its JSON text with the userId. */
    public java.util.List<String> templateRequests() {
        return texts(ai.templateRequests);
    }

    /** The refund requests received, each as its JSON text. */
    public java.util.List<String> refundRequests() {
        return texts(billing.refundRequests);
    }

    private static java.util.List<String> texts(java.util.List<JsonObject> requests) {
        java.util.List<String> list = new java.util.ArrayList<>();
        for (JsonObject request : requests) {
            list.add(request.toString());
        }
        return list;
    }

    private volatile boolean rejectUploads;

    /** While set, object uploads are refused as OSS refuses them (403 AccessDenied). */
    public void rejectUploads(boolean reject) {
        rejectUploads = reject;
    }

    /** The bytes stored under an object path ("/bucket/key" or "/key"), or null. */
    public byte[] object(String path) {
        ObjectStore.StoredObject o = store.find(path);
        return o == null ? null : o.bytes;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
            String method = exchange.getRequestMethod();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith(API_PREFIX) && "POST".equals(method)) {
                api(exchange, path.substring(API_PREFIX.length()), body);
            } else if ("PUT".equals(method)) {
                putObject(exchange, path, body);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                get(exchange, path);
            } else {
                send(exchange, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, String path, byte[] body) throws IOException {
        ApiProtocol.Call call;
        try {
            call = protocol.decode(path, exchange.getRequestHeaders(), body);
        } catch (ApiProtocol.Rejected e) {
            JsonObject answer = new JsonObject();
            answer.addProperty("status", 400);
            answer.addProperty("message", e.getMessage());
            send(exchange, 400, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        ApiProtocol.Reply result = dispatch(call);
        send(exchange, 200, "application/json; charset=utf-8",
                protocol.encode(result.status, result.message, result.data).getBytes(StandardCharsets.UTF_8));
    }

    private ApiProtocol.Reply dispatch(ApiProtocol.Call call) throws IOException {
        Accounts.User caller = accounts.byToken(call.token);
        switch (call.path) {
            case "api/user/visitorlogin": {
                String device = call.param("device");
                if (device.isEmpty()) return fail("缺少设备标识");
                return ok(accounts.userJson(accounts.visitorLogin(device)));
            }
            case "api/user/sendMobileCode": {
                String mobile = call.param("mobile");
                if (!mobile.matches("1\\d{10}")) return fail("手机号格式不正确");
                String code = accounts.sendCode(mobile);
                if (printSmsCodes) System.out.println("SMS code for " + mobile + ": " + code);
                return ok(new JsonObject());
            }
            case "api/user/mobilelogin": {
                Accounts.User user = accounts.mobileLogin(call.param("mobile"), call.param("smsCode"),
                        call.param("device"), caller);
                return user == null ? fail("验证码错误") : ok(accounts.userJson(user));
            }
            case "appNa/checkUpgrade":
                return ai.checkUpgrade(call);
            case "api/user/saveTerminalInfoBefore":
                return ok(new JsonObject());
            default:
                break;
        }
        if (caller == null) {
            return new ApiProtocol.Reply(401, "登录已失效，请重新登录", null);
        }
        switch (call.path) {
            case "api/user/baseMsg":
                return ok(accounts.userJson(caller));
            case "api/user/saveTerminalInfo":
                caller.terminals.add(call.params);
                return ok(new JsonObject());
            case "api/vip/getVipProducts":
                return ok(billing.productsJson());
            case "api/vip/getVipPayParams": {
                Billing.Product product = billing.product(call.param("pid"));
                if (product == null) return fail("商品不存在");
                String channel = call.param("payChannel", "payType", "channel");
                return ok(billing.payParamsJson(billing.open(caller.id, product, channel.isEmpty() ? "WEIXIN" : channel)));
            }
            case "api/vip/queryVipOrder": {
                Billing.Order order = billing.order(call.param("orderid", "orderId", "tid"));
                if (order == null || order.userId != caller.id) return fail("订单不存在");
                return ok(billing.orderJson(order));
            }
            case "api/vip/payError": {
                billing.payErrors.add(call.params);
                Billing.Order order = billing.order(call.param("orderid", "orderId", "tid"));
                if (order != null && order.userId == caller.id) billing.markFailed(order);
                return ok(new JsonObject());
            }
            case "api/vip/getOrderList":
                return ok(billing.orderListJson(caller));
            case "api/vip/unSign":
                return billing.unSign(caller) ? ok(new JsonObject()) : fail("当前没有自动续费协议");
            case "api/vip/reqfundV1": {
                if (call.param("mobile").isEmpty()) return fail("请填写手机号");
                JsonObject request = call.params.deepCopy();
                request.addProperty("userId", caller.id);
                billing.refundRequests.add(request);
                JsonObject data = new JsonObject();
                data.addProperty("requestId", billing.refundRequests.size());
                return ok(data);
            }
            case "api/ai/countPage":
                return ai.countPage(call.param("type"));
            case "api/ai/dealImage":
                return ai.dealImage(call, caller.id);
            case "api/ai/historyList":
                return ai.historyList(caller.id, call.param("type"));
            case "api/ai/delHistory":
                return ai.deleteHistory(caller.id, call.param("historyId"));
            case "api/ai/queryExcel":
                return ai.queryExcel(call.param("task_id"));
            case "api/ai/fanyi":
                return ai.translate(call);
            case "api/ai/numFeedback":
                return ai.numFeedback(call);
            case "api/ai/submitOrder": {
                JsonObject request = call.params.deepCopy();
                request.addProperty("userId", caller.id);
                ai.templateRequests.add(request);
                return ok(new JsonObject());
            }
            default:
                return new ApiProtocol.Reply(404, "接口不存在: " + call.path, null);
        }
    }

    private static ApiProtocol.Reply ok(JsonObject data) {
        return new ApiProtocol.Reply(200, "success", data);
    }

    private static ApiProtocol.Reply fail(String message) {
        return new ApiProtocol.Reply(400, message, null);
    }

    private void putObject(HttpExchange exchange, String path, byte[] body) throws IOException {
        if (rejectUploads) {
            send(exchange, 403, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>AccessDenied"
                    + "</Code><Message>uploads refused by the test</Message><RequestId>stub</RequestId></Error>")
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        String p = path.substring(1);
        if (p.isEmpty() || p.endsWith("/")) {
            send(exchange, 400, "text/plain", "PUT /<key> or /<bucket>/<key>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // the first path segment is kept as the bucket; find() also matches the whole path
        int slash = p.indexOf('/');
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        store.put(slash < 0 ? "" : p.substring(0, slash), p.substring(slash + 1), body,
                contentType == null ? "application/octet-stream" : contentType);
        exchange.getResponseHeaders().add("ETag", "\"" + ObjectStore.md5Hex(body) + "\"");
        exchange.getResponseHeaders().add("x-oss-hash-crc64ecma", ObjectStore.crc64(body));
        exchange.getResponseHeaders().add("x-oss-request-id", Long.toHexString(System.nanoTime()));
        exchange.sendResponseHeaders(200, -1);
    }

    private void get(HttpExchange exchange, String path) throws IOException {
        if (path.equals(API_PREFIX + "common/reqOssTstToken/camera")) {
            send(exchange, 200, "application/json; charset=utf-8", ossToken().getBytes(StandardCharsets.UTF_8));
            return;
        }
        ObjectStore.StoredObject object = store.find(path);
        if (object != null) {
            send(exchange, 200, object.contentType, object.bytes);
        } else if (path.startsWith(API_PREFIX + "h5/") && path.endsWith(".html")) {
            send(exchange, 200, "text/html; charset=utf-8", page(path).getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith(".png") || path.endsWith(".jpg")) {
            send(exchange, 200, "image/png", placeholderImage(path));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Made-up STS credentials: this stand-in does not check OSS signatures. */
    private String ossToken() {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("GMT"));
        String seed = Long.toHexString(System.nanoTime());
        JsonObject credentials = new JsonObject();
        credentials.addProperty("accessKeyId", "STS.stub" + seed);
        credentials.addProperty("accessKeySecret", ApiProtocol.hash("secret" + seed).substring(0, 30));
        credentials.addProperty("securityToken", ApiProtocol.hash("token" + seed));
        credentials.addProperty("expiration", iso.format(new Date(System.currentTimeMillis() + 3600_000L)));
        JsonObject data = new JsonObject();
        data.add("credentials", credentials);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.add("data", data);
        return answer.toString();
    }

    private static String page(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1, path.length() - ".html".length());
        String title = name.contains("privacy") ? "隐私政策" : name.contains("member") ? "会员服务协议" : "用户协议";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<h1>" + title + "</h1><p>This is a placeholder page of the stand-in server; the real text"
                + " is published by the app's operator.</p></body></html>";
    }

    /**
     * A plain generated picture whose colours follow from the path, with as many dark discs as the
     * digit that ends its name (a template's example 2 shows two), else one.
     */
    static byte[] placeholderImage(String path) throws IOException {
        int h = path.hashCode();
        char last = path.charAt(path.lastIndexOf('.') - 1);
        int discs = Character.isDigit(last) ? last - '0' : 1;
        BufferedImage image = new BufferedImage(690, 260, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xc0 | (h & 0x3f), 0xc0 | ((h >> 8) & 0x3f), 0xc0 | ((h >> 16) & 0x3f)));
        g.fillRect(0, 0, 690, 260);
        g.setColor(new Color(h & 0x3f, (h >> 8) & 0x3f, (h >> 16) & 0x3f));
        for (int i = 0; i < discs; i++) {
            g.fillOval(40 + (i % 5) * 125, 20 + (i / 5) * 125, 100, 100);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
