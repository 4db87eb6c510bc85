package app.net;

import android.content.Context;

import com.google.gson.JsonObject;
import com.seltalia.smartscan.mvp.model.BaseResponse;
import com.seltalia.smartscan.mvp.model.CountBean;
import com.seltalia.smartscan.mvp.model.CountPageBean;
import com.seltalia.smartscan.mvp.model.ExcelImgBean;
import com.seltalia.smartscan.mvp.model.OrderRecordBean;
import com.seltalia.smartscan.mvp.model.QueryExcelBean;
import com.seltalia.smartscan.mvp.model.ResultCardBean;
import com.seltalia.smartscan.mvp.model.ResultHistoryListBean;
import com.seltalia.smartscan.mvp.model.TranslateResult;
import com.seltalia.smartscan.mvp.model.UserBean;
import com.seltalia.smartscan.mvp.model.Version;
import com.seltalia.smartscan.mvp.model.VipBean;
import com.seltalia.smartscan.mvp.model.WxPayParamBean;
import com.seltalia.smartscan.utils.CryptoUtils;

import retrofit2.http.Body;
import retrofit2.http.POST;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;

public interface ApiService {

    @POST("api/vip/getVipProducts")
    Observable<BaseResponse<VipBean>> getVipProducts(@Body Map<String, Object>
                                                           requestBody);

    @POST("api/vip/getVipPayParams")
    Observable<BaseResponse<WxPayParamBean>> getVipPayParams(@Body Map<String, Object>
                                                                    requestBody);

    @POST("api/vip/getOrderList")
    Observable<BaseResponse<OrderRecordBean>> getOrderList();

    @POST("api/vip/reqfundV1")
    Observable<BaseResponse<JsonObject>> reqFundV1(@Body Map<String, Object>
                                           requestBody);


    @POST("api/vip/unSign")
    Observable<BaseResponse<JsonObject>> unSign();

    @POST("api/user/sendMobileCode")
    Observable<BaseResponse<Object>> sendMobileCode(@Body Map<String, Object>
                                                                requestBody);

    @POST("api/user/baseMsg")
    Observable<BaseResponse<UserBean>> baseMsg(@Body Map<String, Object>
                                                           requestBody);

    @POST("api/user/mobilelogin")
    Observable<BaseResponse<UserBean>> mobileLogin(@Body Map<String, Object>
                                                         requestBody);

    @POST("api/user/visitorlogin")
    Observable<BaseResponse<UserBean>> visitorLogin(@Body Map<String, Object>
                                                          requestBody);


    /**
     * 数图数量
     */
    @POST("api/ai/countPage")
    Observable<BaseResponse<CountPageBean>> countPage(@Body Map<String, Object>
                                                                requestBody);


    /**
     * 图片转excel接口
     */
    @POST("api/ai/dealImage")
    Observable<BaseResponse<ExcelImgBean>> dealImageExcel(@Body Map<String, Object>
                                                                              requestBody);

    /**
     * 图片计数接口
     */
    @POST("api/ai/dealImage")
    Observable<BaseResponse<CountBean>> dealImageCount(@Body Map<String, Object>
                                                                           requestBody);

    /**
     * 查询EXCEL
     */
    @POST("api/ai/queryExcel")
    Observable<BaseResponse<QueryExcelBean>> queryExcel(@Body Map<String, Object>
                                                                        requestBody);

    /**
     * 名片识别
     */
    @POST("api/ai/dealImage")
    Observable<BaseResponse<ResultCardBean>> dealImageResultCard(@Body Map<String, Object>
                                                                             requestBody);

    /**
     * 提交数图反馈接口
     */
    @POST("api/ai/numFeedback")
    Observable<BaseResponse<CountBean>> numFeedback(@Body Map<String, Object>
                                                                 requestBody);

    /**
     * 检查升级接口
     */
    @POST("appNa/checkUpgrade")
    Observable<BaseResponse<Version>> checkUpgrade(
            @Body Map<String, Object> requestBody);

    /**
     * 翻译
     */
    @POST("api/ai/fanyi")
    Observable<BaseResponse<TranslateResult>> translate(@Body Map<String, Object> request);

    /**
     * 识别历史记录
     */
    @POST("api/ai/historyList")
    Observable<BaseResponse<ResultHistoryListBean>> historyList(@Body Map<String, Object> request);

    /**
     * 删除识别历史记录
     */
    @POST("api/ai/delHistory")
    Observable<BaseResponse<Object>> deleteHistory(@Body Map<String, Object> request);

    /**
     * 计数模板申请
     */
    @POST("api/ai/submitOrder")
    Observable<BaseResponse<OrderRecordBean>> submitOrder(@Body Map<String, Object> request);


    /**
     * 保存终端信息
     */
    @POST("api/user/saveTerminalInfo")
    Observable<BaseResponse<Object>> saveTerminalInfo(@Body Map<String, Object> request);

    /**
     * 上报支付失败
     */
    @POST("api/vip/payError")
    Observable<BaseResponse<Object>> reportPayError(@Body Map<String, Object> request);

    /**
     * 查询会员订单
     */
    @POST("api/vip/queryVipOrder")
    Observable<BaseResponse<Object>> queryVipOrder(@Body Map<String, Object> request);



    class ApiFactory {

        /**
         * Each call builds a new client and Retrofit instance; callers holding one reuse the same
         * timeouts and interceptor.
         */
        public static ApiService create(Context context) {

            //配置okhttp
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(30L,
                            TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .writeTimeout(30L, TimeUnit.SECONDS);// 设置超时时间

            // Every request through this service is wrapped and signed by SecurityInterceptor, and
            // every successful response unwrapped, so converters see plain JSON.
            SecurityInterceptor securityInterceptor = new SecurityInterceptor(CryptoUtils.getSecretKey());
            builder.interceptors().add(securityInterceptor);

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                    .client(builder.build())
                    .baseUrl(device.UrlConfig.resolve("https://api.scanner.example/camera-api/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
            return retrofitBuilder.build().create(ApiService.class);
        }

    }

}
