package app.net;

import com.seltalia.smartscan.utils.CryptoUtils;

import gb.o_2;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public interface TerminalApi {

    /**
     * 保存客户端信息
     */
    @o_2("api/user/saveTerminalInfoBefore")
    hb.b_2<Object> saveTerminalInfoBefore();


    class TerminalApiFactory {

        /**
         * Same wrapping as AdManager but with 20 second timeouts and the first builder flag set
         * false.
         */
        public static TerminalApi create() {

            //配置okhttp
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .Q(false)
                    .d(20L,
                            TimeUnit.SECONDS)
                    .P(20L, TimeUnit.SECONDS)
                    .R(20L, TimeUnit.SECONDS);// 设置超时时间

            // Uses the same secret key source, so the server side must decrypt both hosts' traffic
            // alike.
            SecurityInterceptor securityInterceptor = new SecurityInterceptor(CryptoUtils.getSecretKey());
            builder.N().add(securityInterceptor);

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                    .client(builder.build())
                    .baseUrl("https://api6.scanner.example/camera-api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.d());
            return retrofitBuilder.build().create(TerminalApi.class);
        }

    }
}
