/*
 * Sets up the app's HTTP layer. init builds a singleton that exposes two service groups, and the
 * OkHttp client it builds sends every request through one interceptor. That interceptor can swap
 * in a development host, signs GET and DELETE query strings, adds client headers and attaches the
 * user token, refreshing it first when it is about to expire. POST bodies are signed separately by
 * the json overloads. Responses with codes 402 or 403 mark the stored token expired, and
 * translateException turns failures into user-facing messages.
 */
package com.weldalin.mogu.mvp.model.api;

import android.app.Application;

import com.sellarel.fdroid.config.FDConfig;
import com.sellarel.fdroid.exception.ApiCallException;
import com.sellarel.fdroid.exception.ApiException;
import com.sellarel.fdroid.mvp.model.api.FDApi;
import com.sellarel.fdroid.mvp.model.api.JsonRequestBody;
import com.sellarel.fdroid.mvp.model.api.ResponseCodeInterceptorListener;
import com.sellarel.fdroid.mvp.model.api.bean.FDResponse;
import com.google.gson.Gson;
import com.weldalin.mogu.config.Const;
import com.weldalin.mogu.data.dto.LoginDto;
import com.weldalin.mogu.data.po.app.Account;
import com.weldalin.mogu.exception.AppException;
import com.weldalin.mogu.mvp.model.cache.AppCache;
import com.weldalin.mogu.mvp.model.db.manage.reality.Master;
import com.weldalin.mogu.mvp.model.kit.AppManager;
import com.weldalin.mogu.mvp.model.kit.GsonKit;
import com.weldalin.mogu.tool.util.ApiSign;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.platform.Platform;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 网络工具
 */
public class Api extends FDApi implements ResponseCodeInterceptorListener {

    /**
     * Set only by init. Until init runs, get returns null and app and write throw.
     */
    private static Api sInstance;
    /** App开放数据接口, Token可选 **/
    private AppHttp mAppHttp;
    /** App必须鉴权接口 **/
    private WriteHttp mWriteHttp;

    public static void init(Application application) {
        Gson gson = GsonKit.getGson();
        // 网络工具, 库
        sInstance = new Api(gson);
        // The service wrappers receive the already built instance, so they can only be created
        // after the Api itself.
        sInstance.mAppHttp = new AppHttp(sInstance);
        sInstance.mWriteHttp = new WriteHttp(sInstance);
    }

    public static Api get() {
        return sInstance;
    }

    public static AppHttp app() {
        return sInstance.mAppHttp;
    }

    public static WriteHttp write() {
        return sInstance.mWriteHttp;
    }

    private Api(Gson gson) {
        super(gson);

        setExecutor(Executors.newCachedThreadPool());
        // 监听 FDResponse 响应错误码 {@link #onResponse(FDResponse)}
        setResponseCodeListener(this, 402, 403);
    }

    /**
     * Holds the client from the last createOkHttpClient call; getHttpClient returns null before
     * that call.
     */
    private OkHttpClient mHttpClient;

    @Override
    public OkHttpClient createOkHttpClient() {
        // 基本设置
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(FDConfig.CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(FDConfig.WRITE_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(FDConfig.READ_TIMEOUT, TimeUnit.SECONDS);

        // 请求自定义
        builder.addInterceptor(chain -> {
            Request request = chain.request();
            Request.Builder rb = request.newBuilder();

            requestBefore(request, rb);

            /* 处理开发环境HOST */
            HttpUrl url = buildUrl(request, rb);

            /* URL加密(目前GET方式通用), POST方式JSON见下 {@link #json(Object...)}*/
            String method = request.method();
            // Only GET and DELETE get a signed query string; other methods carry their signature
            // in the JSON body built by json.
            switch (method) {
                case "GET":
                case "DELETE":
                    buildPathRequest(url, rb);
                    break;
            }

            /* Request Header */
            // 客户端类型
            rb.header("Client-Type", "android");
            // 客户端型号
            rb.header("Client-Device", Const.getDeviceModel());
            // App当前渠道
            rb.header("App-Channel", Const.getChannel());
            // App当前版本
            rb.header("App-Version", "0.0.7");
            // 设备系统版本 i=ios,a=android
            rb.header("Device-System", Const.getDeviceSystem());
            // 设备标识
            rb.header("Device-Guid", Const.getDeviceGuid());

            // 用户Token
            Response response = buildToken(request, rb);
            // A non-null response means the token refresh failed. It becomes this call's result,
            // and the original request is never sent.
            if (response != null) return response;

            // 提交请求
            return chain.proceed(rb.build());
        });

        // 日志请求
        if (FDConfig.SHOW_HTTP_LOG) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
                try {
                    Platform.get().log(message, Platform.INFO, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // BODY level logs the headers and full bodies of both requests and responses.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggingInterceptor);
        }

        // 拦截返回(Mock)
        startMock(builder);

        return (mHttpClient = builder.build());
    }

    public OkHttpClient getHttpClient() {
        return mHttpClient;
    }

    @Override
    public String translateException(Throwable t) {
        // AppException messages pass through unchanged.
        if (t instanceof AppException) {
            return t.getMessage();
        }

        /* 转义常见HTTP错误提示 */
        if (t instanceof ApiException) {
            // Concatenation makes a missing message appear as the text null instead of a null
            // return.
            return "" + t.getMessage(); // 返回API的错误消息
        }
        if (t instanceof HttpException) {
            // For example, 503 gives 服务器错误, 400 gives 网络连接不可用, and 404 or any other code below 500
            // gives 请求错误.
            int code = ((HttpException) t).code();
            if (code >= 500) return "服务器错误"; // 网络错误
            if (code == 400) return "网络连接不可用"; // URL错误
            return "请求错误";
        }

        return super.translateException(t);
    }

    ///////////////////////////
    ///        Build        ///
    ///////////////////////////
    private void requestBefore(Request request, Request.Builder builder) {

    }

    private HttpUrl buildUrl(Request request, Request.Builder rb) {
        HttpUrl url = request.url();

        // 开发环境Host处理
        if (AppManager.isDev() && AppCache.contains("develop_host")) {
            String value = AppCache.getString("develop_host", "");
            HttpUrl devHost = HttpUrl.get(value);
            // Scheme, host and port come from the cached value, while path and query stay as
            // requested.
            url = url.newBuilder()
                    .scheme(devHost.scheme())
                    .host(devHost.host())
                    .port(devHost.port())
                    .build();
            rb.url(url);
        }

        return url;
    }

    private Response buildToken(Request request, Request.Builder builder) throws IOException {
        // 某些接口可能不需要token
        if (request.header("SkipToken") != null) {
            builder.removeHeader("SkipToken");
            return null;
        }
        Account self = Master.self();
        // With no valid token, the request goes out without a Token header.
        if (self.tokenInvalid()) return null;

        /* Token, 所有App必须登录的接口需要带Token */
        if (self.tokenWillExpire()) {
            // Double-checked locking: threads that waited on the lock check again after the first
            // refresh, so concurrent requests share one refresh call.
            synchronized (this) {
                if (self.tokenWillExpire()) {
                    // The refresh runs synchronously on the interceptor's thread, through the app
                    // service.
                    retrofit2.Response<com.weldalin.mogu.data.dto.Response<LoginDto>> raw = app().refreshToken(self.token).execute();
                    if (!raw.isSuccessful() || raw.body() == null || !raw.body().isSuccess()) {
                        // 网络错误或者返回错误消息
                        ResponseBody body = raw.isSuccessful()? ResponseBody.create(getGson().toJson(raw.body()), MediaType.parse("application/json")): raw.errorBody();
                        // 处理错误结果，登录过期
                        return raw.raw().newBuilder()
                                .body(body)
                                .build();
                    }
                    LoginDto dto = raw.body().optData();
                    // The new token and user signature are saved synchronously before the header
                    // below reads self.token.
                    self.updateToken(dto.token, dto.userSig).saveSync();
                }
            }
        }
        builder.header("Token", self.token);

        return null;
    }

    private void buildPathRequest(HttpUrl url, Request.Builder builder) {
        ApiSign sign = new ApiSign("YOUR_API_APP_ID", "YOUR_API_SECRET_KEY");
        // 添加流水参数
        int size = url.querySize();
        for (int i=0; i<size; i++) {
            sign.addPair(url.queryParameterName(i), url.queryParameterValue(i));
        }
        url = url.newBuilder()
                .addQueryParameter("appId", sign.getAppId())
                .addQueryParameter("timestamp", sign.getTimestamp())
                .addQueryParameter("nonce", sign.getNonce())
                .addQueryParameter("sign", sign.build())
                .build();

        builder.url(url);
    }

    ///////////////////////////////
    ///        POST方式         ///
    ///////////////////////////////
    @Override
    public RequestBody json(Gson gson, Object... params) {
        ApiSign sign = new ApiSign("YOUR_API_APP_ID", "YOUR_API_SECRET_KEY");

        JsonRequestBody rb = JsonRequestBody.getInstance();
        Map<String, Object> map = rb.getMap();

        // params alternate key and value, so json(gson, "id", 5, "name", null) sends only id. An
        // odd count makes params[i+1] throw, and null values are neither signed nor sent.
        for (int i=0; i<params.length; i+=2) {
            if (i % 2 == 0) {
                String key = (String) params[i];
                Object value = params[i+1];
                if (value != null) {
                    sign.addPair(key, value);
                    map.put(key, value);
                }
            }
        }
        // The signing fields are written after the caller's values, so a caller key with one of
        // these names is overwritten.
        map.put("appId", sign.getAppId());
        map.put("timestamp", sign.getTimestamp());
        map.put("nonce", sign.getNonce());
        map.put("sign", sign.build());

        return rb.build(gson);
    }

    @Override
    public RequestBody json(Gson gson, Object bean) {
        ApiSign sign = new ApiSign("YOUR_API_APP_ID", "YOUR_API_SECRET_KEY");

        JsonRequestBody rb = JsonRequestBody.getInstance();
        Map map = rb.getMap();

        // A Map is copied entry by entry, null values included, whereas the field branch drops
        // nulls.
        if (bean instanceof Map) {
            for (Object o : ((Map) bean).entrySet()) {
                sign.addPair(((Map.Entry<String, Object>)o).getKey(), ((Map.Entry<String, Object>)o).getValue());
                map.put(((Map.Entry<String, Object>)o).getKey(), ((Map.Entry<String, Object>)o).getValue());
            }
        } else {
            // 序列化该对象
            for (Field field : bean.getClass().getFields()) {
                String name = field.getName();
                if (name.equals("serialVersionUID") || name.startsWith("$")) continue; // 过滤指定字段
                if (field.getAnnotations().length > 0) continue; // 过滤注解(包)
                try {
                    if (!field.isAccessible()) field.setAccessible(true);
                    Object value = field.get(bean);
                    if (value != null) {
                        sign.addPair(name, value);
                        map.put(name, value);
                    }
                } catch (IllegalAccessException ignore) {
                }
            }
        }
        map.put("appId", sign.getAppId());
        map.put("timestamp", sign.getTimestamp());
        map.put("nonce", sign.getNonce());
        map.put("sign", sign.build());

        return rb.build(gson);
    }

    ///////////////////////////////
    ///        异常处理         ///
    ///////////////////////////////
    @Override
    public boolean onResponse(FDResponse response) {
        // Token过期
        if (response.getCode() == 402 || response.getCode() == 403) {
            Account self = Master.self();
            // Either code marks the stored account's token expired and saves it.
            self.tokenExpire().save();
        }
        return false;
    }

    ///////////////////////////////
    ///        响应数据         ///
    ///////////////////////////////
    @Override
    public CallAdapter.Factory createCallAdapterFactory() {
        // Service methods return RxJava 2 types.
        return RxJava2CallAdapterFactory.create();
    }

    /**
     * 同步返回结果
     */
    public byte[] callSource(Call<ResponseBody> call) throws Exception {
        try {
            // Runs the call on the current thread and returns the whole body as bytes.
            retrofit2.Response<ResponseBody> raw = call.execute();
            if (!raw.isSuccessful()) {
                // A non-success response goes to onResponseFail and then surfaces as an
                // HttpException, which the catch below rethrows unchanged.
                onResponseFail(raw);
                throw new HttpException(raw);
            }
            return raw.body().source().readByteArray();
        } catch (HttpException e) {
            throw e;
        } catch (Throwable t) {
            // Any other failure, such as an IOException, is wrapped in an ApiCallException that
            // carries the translated message.
            throw new ApiCallException(translateException(t), t);
        }
    }
}
