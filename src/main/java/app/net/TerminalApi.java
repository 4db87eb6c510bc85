/*
 * Declares a single POST endpoint and a factory that builds its Retrofit client. The client
 * disables retry on connection failure, uses 20-second connect, read and write timeouts, and adds
 * SecurityInterceptor as an application interceptor so every call is wrapped and signed before it
 * is sent. Responses are decoded by this package's GsonConverterFactory and delivered as RxJava
 * Observables.
 */
package app.net;

import com.seltalia.smartscan.utils.CryptoUtils;

import retrofit2.http.POST;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;

public interface TerminalApi {

    /**
     * 保存客户端信息
     */
    @POST("api/user/saveTerminalInfoBefore")
    Observable<Object> saveTerminalInfoBefore();


    class TerminalApiFactory {

        /**
         * Same wrapping as ApiService but with 20 second timeouts and no retry on a failed
         * connection.
         */
        public static TerminalApi create() {

            //配置okhttp
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(false)
                    .connectTimeout(20L,
                            TimeUnit.SECONDS)
                    .readTimeout(20L, TimeUnit.SECONDS)
                    .writeTimeout(20L, TimeUnit.SECONDS);// 设置超时时间

            SecurityInterceptor securityInterceptor = new SecurityInterceptor(CryptoUtils.getSecretKey());
            builder.interceptors().add(securityInterceptor);

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                    .client(builder.build())
                    .baseUrl(device.UrlConfig.resolve("https://api6.scanner.example/camera-api/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
            return retrofitBuilder.build().create(TerminalApi.class);
        }

    }
}
