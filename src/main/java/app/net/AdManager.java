package app.net;

import android.content.Context;

import com.google.gson.m_2;
import com.seltalia.smartscan.mvp.model.BaseResponse;
import com.seltalia.smartscan.mvp.model.CountBean;
import com.seltalia.smartscan.mvp.model.CountPageBean;
import com.seltalia.smartscan.mvp.model.ExcelImgBean;
import com.seltalia.smartscan.mvp.model.OrderRecordBean;
import com.seltalia.smartscan.mvp.model.QueryExcelBean;
import com.seltalia.smartscan.mvp.model.ResultCardBean;
import com.seltalia.smartscan.mvp.model.TranslateResult;
import com.seltalia.smartscan.mvp.model.UserBean;
import com.seltalia.smartscan.mvp.model.Version;
import com.seltalia.smartscan.mvp.model.VipBean;
import com.seltalia.smartscan.mvp.model.WxPayParamBean;
import com.seltalia.smartscan.utils.CryptoUtils;

import gb.a_2;
import gb.o_2;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public interface AdManager {

    @o_2("api/vip/getVipProducts")
    hb.b_2<BaseResponse<VipBean>> getVipProducts(@a_2 Map<String, Object>
                                                           requestBody);

    @o_2("api/vip/getVipPayParams")
    hb.b_2<BaseResponse<WxPayParamBean>> getVipPayParams(@a_2 Map<String, Object>
                                                                    requestBody);

    @o_2("api/vip/getOrderList")
    hb.b_2<BaseResponse<OrderRecordBean>> getOrderList();

    @o_2("api/vip/reqfundV1")
    hb.b_2<BaseResponse<m_2>> reqFundV1(@a_2 Map<String, Object>
                                           requestBody);


    @o_2("api/vip/unSign")
    hb.b_2<BaseResponse<m_2>> unSign();

    @o_2("api/user/sendMobileCode")
    hb.b_2<BaseResponse<Object>> sendMobileCode(@a_2 Map<String, Object>
                                                                requestBody);

    @o_2("api/user/baseMsg")
    hb.b_2<BaseResponse<UserBean>> baseMsg(@a_2 Map<String, Object>
                                                           requestBody);

    @o_2("api/user/mobilelogin")
    hb.b_2<BaseResponse<UserBean>> mobileLogin(@a_2 Map<String, Object>
                                                         requestBody);

    @o_2("api/user/visitorlogin")
    hb.b_2<BaseResponse<UserBean>> visitorLogin(@a_2 Map<String, Object>
                                                          requestBody);


    /**
     * 数图数量
     */
    @o_2("api/ai/countPage")
    hb.b_2<BaseResponse<CountPageBean>> countPage(@a_2 Map<String, Object>
                                                                requestBody);


    /**
     * 图片转excel接口
     */
    @o_2("api/ai/dealImage")
    hb.b_2<BaseResponse<ExcelImgBean>> dealImageExcel(@a_2 Map<String, Object>
                                                                              requestBody);

    /**
     * 图片计数接口
     */
    @o_2("api/ai/dealImage")
    hb.b_2<BaseResponse<CountBean>> dealImageCount(@a_2 Map<String, Object>
                                                                           requestBody);

    /**
     * 查询EXCEL
     */
    @o_2("api/ai/queryExcel")
    hb.b_2<BaseResponse<QueryExcelBean>> queryExcel(@a_2 Map<String, Object>
                                                                        requestBody);

    /**
     * 名片识别
     */
    @o_2("api/ai/dealImage")
    hb.b_2<BaseResponse<ResultCardBean>> dealImageResultCard(@a_2 Map<String, Object>
                                                                             requestBody);

    /**
     * 提交数图反馈接口
     */
    @o_2("api/ai/numFeedback")
    hb.b_2<BaseResponse<CountBean>> numFeedback(@a_2 Map<String, Object>
                                                                 requestBody);

    /**
     * 检查升级接口
     */
    @o_2("appNa/checkUpgrade")
    hb.b_2<BaseResponse<Version>> checkUpgrade(
            @a_2 Map<String, Object> requestBody);

    /**
     * 翻译
     */
    @o_2("api/ai/fanyi")
    hb.b_2<BaseResponse<TranslateResult>> translate(@a_2 Map<String, Object> request);

    /**
     * 保存终端信息
     */
    @o_2("api/user/saveTerminalInfo")
    hb.b_2<BaseResponse<Object>> saveTerminalInfo(@a_2 Map<String, Object> request);

    /**
     * 上报支付失败
     */
    @o_2("api/vip/payError")
    hb.b_2<BaseResponse<Object>> reportPayError(@a_2 Map<String, Object> request);

    /**
     * 查询会员订单
     */
    @o_2("api/vip/queryVipOrder")
    hb.b_2<BaseResponse<Object>> queryVipOrder(@a_2 Map<String, Object> request);



    class ApiFactory {

        /**
         * Each call builds a new client and Retrofit instance; callers holding one reuse the same
         * timeouts and interceptor.
         */
        public static AdManager create(Context context) {

            //配置okhttp
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .Q(true)
                    .d(30L,
                            TimeUnit.SECONDS)
                    .P(30L, TimeUnit.SECONDS)
                    .R(30L, TimeUnit.SECONDS);// 设置超时时间

            // Every request through this service is wrapped and signed by SecurityInterceptor, and
            // every successful response unwrapped, so converters see plain JSON.
            SecurityInterceptor securityInterceptor = new SecurityInterceptor(CryptoUtils.getSecretKey());
            builder.N().add(securityInterceptor);

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                    .client(builder.build())
                    .baseUrl("https://api.scanner.example/camera-api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.d());
            return retrofitBuilder.build().create(AdManager.class);
        }

    }

}
