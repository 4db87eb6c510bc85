/*
 * Wraps every outgoing request body in a signed, encrypted envelope and unwraps the data field of
 * successful responses. intercept reads the session token, takes one timestamp and one channel
 * string, and passes the same three values to encryptRequest and addHeaders so the body signature
 * and the headers agree. After chain.proceed, decryptResponse replaces the response body with a
 * copy whose data field has been decrypted. The secret key given at construction is used in both
 * directions.
 */
package app.net;

import android.text.TextUtils;

import com.tencent.vasdolly.helper.ChannelReaderUtil;

import com.bytedance.hume.readapk.HumeSDK;
import com.seltalia.smartscan.MintsApplication;
import com.seltalia.smartscan.manager.ChannelEnum;
import com.seltalia.smartscan.mvp.model.AppRequest;
import com.seltalia.smartscan.utils.AppMetaData;
import com.seltalia.smartscan.utils.CryptoUtils;
import com.seltalia.smartscan.utils.EncodeUtils;
import com.seltalia.smartscan.utils.HashUtils;
import com.seltalia.smartscan.utils.Logger;

import device.DeviceInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import app.session.UserManager;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONObject;

public class SecurityInterceptor implements Interceptor {

    private String secretKey = "";

    public SecurityInterceptor(String secretKey) {
        this.secretKey = secretKey;
    }


    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        String token = UserManager.getInstance().getTokenId();


        // Captured once per call; the same millisecond value feeds the body signature and both
        // session headers.
        long timestamp = System.currentTimeMillis();
        String channel = getChannel();
        // 请求时加密
        Request encryptedRequest = encryptRequest(chain.request(), token, timestamp, channel);
        // 添加header
        encryptedRequest = addHeaders(encryptedRequest, token, timestamp, channel);

        Response response = chain.proceed(encryptedRequest);
        // 响应时解密
        return decryptResponse(response);
    }

    /**
     * 加密请求
     *
     * @param originalRequest  原始请求
     * @param token            token
     * @param timeStamp        时间
     * @param channel          渠道
     */
    private Request encryptRequest(Request originalRequest,
                                                  String token, long timeStamp, String channel) throws IOException {
        RequestBody body = originalRequest.body();
        // Requests without a body, such as a plain GET, are forwarded unchanged and receive only
        // the headers.
        if (body == null) {
            return originalRequest;
        }
        Charset charset = Charset.forName("UTF-8");

        //读取请求体内容
        Buffer readBuffer = new Buffer();
        body.writeTo(readBuffer);

        MediaType contentType = body.contentType();
        if (contentType != null) {
            // A charset named in the Content-Type wins; otherwise UTF-8 is used to read the plain
            // body.
            charset = contentType.charset(charset);
        }

        String requestStr = readBuffer.readString(charset);
        // 加密请求
        String encryptStr = requestStr;
        boolean shouldProcess = shouldProcess(originalRequest);
        // An empty body is placed in the data field as-is rather than encrypted.
        if (shouldProcess && !TextUtils.isEmpty(requestStr)) {
            encryptStr = CryptoUtils.encrypt(requestStr, secretKey);
        }
        String androidChannel = "android_" + channel;
        // sign covers token, prefixed channel and timestamp; check also appends the plaintext
        // body, not the encrypted one. For token t, channel c and time 1000 the hashed string is
        // t:android_c:1000.
        String checkNo = token + ":" + (androidChannel) + ":" + timeStamp;
        String sign = HashUtils.hash(checkNo);
        String check = HashUtils.hash(checkNo + ":" + requestStr);

        // 组装成新的请求体
        AppRequest appRequest = new AppRequest();
        appRequest.setChannel(androidChannel);
        appRequest.setSign(sign);
        appRequest.setCheck(check);
        appRequest.setData(encryptStr);

        com.google.gson.Gson gson = new com.google.gson.Gson();
        String json = gson.toJson(appRequest);

        RequestBody encryptedBody = RequestBody.create(contentType, json);
        // The rebuilt request always uses POST with the JSON envelope, whatever method the
        // original had, and keeps the original Content-Type.
        return originalRequest.newBuilder().post(encryptedBody).build();
    }

    /**
     * 解密响应
     */
    private Response decryptResponse(Response originalResponse)
            throws IOException {
        // Non-2xx responses are returned untouched, so error bodies are never decrypted.
        if (!originalResponse.isSuccessful()) {
            // 请求失败
            return originalResponse;
        }

        if (!shouldProcess(originalResponse.request())) {
            return originalResponse;
        }

        // 解密响应
        ResponseBody body = originalResponse.body();
        BufferedSource source = body.source();
        // Buffers the whole body without consuming it; reading from a clone leaves the buffer
        // intact for the error log below.
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.getBuffer();
        // Unlike the request side, the fallback here is the platform default charset when
        // Content-Type names none.
        Charset charset = Charset.defaultCharset();
        MediaType contentType = body.contentType();
        if (contentType != null) {
            charset = contentType.charset(charset);
        }
        String bodyString = buffer.clone().readString(charset);
        try {
            JSONObject jsonObject = new JSONObject(bodyString);
            // Only a non-null data field is decrypted, and its plaintext must itself parse as a
            // JSON object, which replaces the encrypted string in place; other fields are carried
            // over.
            if (!jsonObject.isNull("data")) {
                String data = jsonObject.get("data").toString();
                bodyString = CryptoUtils.decrypt(data, secretKey);
                jsonObject.put("data", new JSONObject(bodyString));
                bodyString = jsonObject.toString();
            }
        } catch (Exception e) {
            Logger.error("OkHttpInterceptor", "json解密失败。url：" + originalResponse.request().url().toString() +
                    "\n\n  响应报文：" + buffer.clone().readString(charset));
            e.printStackTrace();
        }
        // 组装新的响应
        ResponseBody newBody =
                ResponseBody.create(contentType, bodyString);
        return originalResponse.newBuilder().body(newBody).build();
    }


    private boolean shouldProcess(Request request) {
        return true;
    }

    private String getChannel() {
        // The channel starts as the manifest CHANNEL_NAME meta-data value; a non-empty short
        // channel from the install SDK is appended with an underscore, so abc with short channel 7
        // gives abc_7.
        String channel = AppMetaData.INSTANCE.getMetaData(MintsApplication.getContext(), "CHANNEL_NAME");
        try {
            String shortChannel = resolveChannel(ChannelEnum.TOUTIAO.name());
            if (!TextUtils.isEmpty(shortChannel)) {
                channel += ("_" + shortChannel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }

    private Request addHeaders(Request originalRequest, String token, long timeStamp, String channel) throws UnsupportedEncodingException {
        // Headers are added, not set, so an existing header of the same name stays and a second
        // value is appended.
        return originalRequest.newBuilder().
                addHeader("version",
                        DeviceInfo.Companion.getInstance().getAppVersionName())
                .addHeader("token", token)
                .addHeader("pkgName", "com.seltalia.smartscan")
                .addHeader("channel", channel)
                .addHeader("new-session", HashUtils.hash(String.valueOf(timeStamp)))
                .addHeader("last-session", EncodeUtils.encode(String.valueOf(timeStamp)
                        .getBytes("UTF-8")))
                .build();
    }

    private String resolveChannel(String channelName) {
        String shortChannel = "";
        if (TextUtils.equals(channelName, ChannelEnum.TENCENT.name())) {
            shortChannel = ChannelReaderUtil.getChannel(MintsApplication.getContext());
        } else if (TextUtils.equals(channelName, ChannelEnum.TOUTIAO.name())) {
            shortChannel = HumeSDK.getChannel(MintsApplication.getContext());
        }
        if (!TextUtils.isEmpty(shortChannel)) {
            return shortChannel;
        } else {
            return "";
        }
    }
}
