package com.seltalia.smartscan.net;

import android.os.Looper;

import com.seltalia.library.net.neterror.Throwable;
import com.seltalia.smartscan.AppTestRunner;
import com.seltalia.smartscan.TestApp;
import com.seltalia.smartscan.MintsApplication;
import com.seltalia.smartscan.mvp.model.BaseResponse;
import com.seltalia.smartscan.mvp.model.CountBean;
import com.seltalia.smartscan.mvp.model.UserBean;
import com.seltalia.smartscan.stubserver.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;


import app.net.ApiService;
import app.net.ApiObserver;
import app.session.NetworkHelper;
import app.session.OcrClient;
import app.session.UserManager;
import rx.Observable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own client (ApiService through NetworkHelper and ApiObserver, as the presenters use it,
 * and OcrClient) against the stand-in server that AppTestRunner starts.
 */
@RunWith(AppTestRunner.class)
public class ServerApiTest {

    private MintsApplication app;
    private ApiService api;

    @Before
    public void setUp() {
        // AppTestRunner runs the app as MintsApplication; the cast fails otherwise.
        app = (MintsApplication) RuntimeEnvironment.getApplication();
        api = app.getApiService();
    }

    @Test
    public void visitorLoginThenUserInfo() {
        UserBean login = loginAsVisitor("device-login");
        BaseResponse<UserBean> info = await(api.baseMsg(params("os", "android")));

        assertEquals(200, info.getStatus());
        assertEquals(login.getPk_id(), info.getData().getPk_id());
        // The server maps the token saved by saveUser back to the user who logged in, so the right
        // token is stored.
        assertEquals(login.getPk_id(), TestServer.SERVER.userIdOf(UserManager.getInstance().getTokenId()));
        // the billing stand-in makes nobody VIP by itself
        assertEquals(0, info.getData().getExpireTime());
        assertTrue(!UserManager.getInstance().isVip());
    }

    @Test
    public void unknownTokenLogsTheUserOut() {
        loginAsVisitor("device-401");
        String token = UserManager.getInstance().getTokenId();
        assertNotEquals("", token);
        // With its token revoked, the next call is answered with 401.
        TestServer.SERVER.revokeToken(token);

        BaseResponse<UserBean> info = await(api.baseMsg(params("os", "android")));

        // A 401 arrives through onNext as a response, not as an error (await would throw), and the
        // client clears the saved token.
        assertEquals(401, info.getStatus());
        assertNull(info.getData());
        assertEquals("", UserManager.getInstance().getTokenId());
    }

    @Test
    public void uploadThroughOcrClientIsServedBack() throws Exception {
        loginAsVisitor("device-upload");
        byte[] bytes = TestApp.discs(3);

        String url = upload(bytes);

        // The file comes back byte for byte, so nothing on the way re-encodes it.
        assertArrayEquals(bytes, download(url));
    }

    @Test
    public void dealImageAnswerFollowsTheImage() throws Exception {
        loginAsVisitor("device-count");
        String twoBlobs = upload(TestApp.discs(2));
        String fiveBlobs = upload(TestApp.discs(5));

        BaseResponse<CountBean> first = await(api.dealImageCount(
                params("type", "countAi", "apiKey", "coin", "imgUrl", twoBlobs)));
        BaseResponse<CountBean> second = await(api.dealImageCount(
                params("type", "countAi", "apiKey", "coin", "imgUrl", fiveBlobs)));

        assertEquals(200, first.getStatus());
        assertEquals(200, second.getStatus());
        // The number of results follows the number passed to discs: 2 and 5.
        assertEquals(2, first.getData().getResults().size());
        assertEquals(5, second.getData().getResults().size());
        // Each result is named after the apiKey sent.
        assertEquals("coin", second.getData().getResults().get(0).getName());
    }

    private UserBean loginAsVisitor(String device) {
        BaseResponse<UserBean> login = await(api.visitorLogin(params("device", device)));
        assertEquals(200, login.getStatus());
        assertNotNull(login.getData().getToken());
        // Stores the token, which the later calls send.
        UserManager.getInstance().saveUser(login.getData());
        return login.getData();
    }

    /**
     * Keys and values alternate; an odd count throws at i + 1, and a key that is no String throws
     * on the cast.
     */
    private static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** Runs the call as the presenters do and waits for its one result. */
    private <T> T await(Observable<T> call) {
        AtomicReference<T> result = new AtomicReference<>();
        // This Throwable is the library's error type, not java.lang.Throwable.
        AtomicReference<Throwable> error = new AtomicReference<>();
        NetworkHelper.getInstance(app).call(call, new ApiObserver<T>() {
            @Override
            public void onNext(T t) {
                result.set(t);
            }

            @Override
            public void onError(Throwable e) {
                error.set(e);
            }
        });
        // The answer is posted to the main looper, so each turn idles it and sleeps 20 ms, for up
        // to 20 s of real time.
        long deadline = System.currentTimeMillis() + 20_000;
        while (result.get() == null && error.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        // An error is checked first, so a failed call reports its cause rather than a missing
        // answer.
        if (error.get() != null) {
            throw new AssertionError("call failed", error.get());
        }
        assertNotNull("no answer in time", result.get());
        return result.get();
    }

    private String upload(byte[] bytes) throws IOException {
        File file = File.createTempFile("upload", ".png");
        Files.write(file.toPath(), bytes);
        AtomicReference<String> url = new AtomicReference<>();
        AtomicReference<String> failure = new AtomicReference<>();
        // The client is shared, so each upload sets its own listener before starting.
        OcrClient client = OcrClient.Companion.getInstance();
        client.setListener(new OcrClient.OcrCallback() {
            @Override
            public void onUploaded(String u) {
                url.set(u);
            }

            @Override
            public void onUploadFailed(String msg) {
                failure.set(msg);
            }
        });
        client.uploadFile("test", file.getPath());
        long deadline = System.currentTimeMillis() + 30_000;
        while (url.get() == null && failure.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        assertNull("upload failed: " + failure.get(), failure.get());
        assertNotNull("no upload answer in time", url.get());
        // The returned URL points at the server AppTestRunner starts, so download can fetch it
        // directly.
        assertTrue(url.get(), url.get().startsWith(TestServer.SERVER.baseUrl() + "/"));
        return url.get();
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set; the caller's loop still ends at its deadline.
            Thread.currentThread().interrupt();
        }
    }
}
