package com.sellarel.fdroid.mvp.model.api;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sellarel.fdroid.config.FDConfig;
import com.sellarel.fdroid.exception.ApiCallException;
import com.sellarel.fdroid.exception.ApiException;
import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish;
import com.sellarel.fdroid.mvp.model.api.bean.FDResponse;
import com.sellarel.fdroid.mvp.model.api.bean.Optional;
import com.sellarel.fdroid.utils.FastTask;
import com.sellarel.fdroid.utils.L;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit services over one OkHttp client, and the unwrapping of their FDResponse answers:
 * synchronously (call) or as RxJava transformers (applySchedulers*).
 */
public class FDApi {
    private final Gson gson;
    private Executor executor;
    private OkHttpClient client;
    private ResponseCodeInterceptorListener responseCodeListener;
    private final Set<Integer> responseCodes = new HashSet<>();

    public FDApi(Gson gson) {
        this.gson = gson;
    }

    public Gson getGson() {
        return gson;
    }

    /** The threads applySchedulers and applySchedulersOptional run their requests on (I/O otherwise). */
    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    /** Answers with one of these codes go to the listener first. */
    public void setResponseCodeListener(ResponseCodeInterceptorListener listener, int... codes) {
        responseCodeListener = listener;
        responseCodes.clear();
        for (int code : codes) responseCodes.add(code);
    }

    public OkHttpClient createOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(FDConfig.CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(FDConfig.WRITE_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(FDConfig.READ_TIMEOUT, TimeUnit.SECONDS);
        startMock(builder);
        return builder.build();
    }

    public CallAdapter.Factory createCallAdapterFactory() {
        return RxJava2CallAdapterFactory.create();
    }

    /** Lets a subclass put an interceptor that answers requests itself; none here. */
    protected void startMock(OkHttpClient.Builder builder) {
    }

    /** Called with every answer whose HTTP status is not 2xx, before it is thrown as HttpException. */
    protected void onResponseFail(Response<?> raw) {
        L.d("FDApi", "HTTP " + raw.code() + " " + raw.raw().request().url());
    }

    /** The text to show the user for an error of a request. */
    public String translateException(Throwable t) {
        if (t instanceof ApiException || t instanceof ApiCallException) return t.getMessage();
        if (t instanceof SocketTimeoutException) return "网络连接超时";
        if (t instanceof IOException) return "网络连接不可用";
        if (t instanceof JsonParseException) return "数据解析错误";
        return t.getMessage() != null ? t.getMessage() : t.toString();
    }

    /** One Retrofit per call, all on the same OkHttp client (created on first use). */
    public synchronized Retrofit getRetrofit(String baseUrl) {
        if (client == null) client = createOkHttpClient();
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson));
        CallAdapter.Factory factory = createCallAdapterFactory();
        if (factory != null) builder.addCallAdapterFactory(factory);
        return builder.build();
    }

    /** A JSON body from key, value, key, value …; null values are left out. */
    public RequestBody json(Object... params) {
        return json(gson, params);
    }

    /** A JSON body of a bean (or a Map). */
    public RequestBody json(Object bean) {
        return json(gson, bean);
    }

    public RequestBody json(Gson gson, Object... params) {
        JsonRequestBody rb = JsonRequestBody.getInstance();
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) rb.getMap().put((String) params[i], params[i + 1]);
        }
        return rb.build(gson);
    }

    public RequestBody json(Gson gson, Object bean) {
        return RequestBody.create(gson.toJson(bean), MediaType.get("application/json; charset=utf-8"));
    }

    /**
     * Runs the request on this thread and returns the answer's data.
     *
     * @throws HttpException the HTTP status is not 2xx
     * @throws ApiException the server answered with a failure code
     * @throws ApiCallException any other failure, with the translated message
     */
    public <T> T call(Call<? extends FDResponse<T>> call) {
        try {
            Response<? extends FDResponse<T>> raw = call.execute();
            if (!raw.isSuccessful()) {
                onResponseFail(raw);
                throw new HttpException(raw);
            }
            FDResponse<T> response = raw.body();
            if (intercepted(response)) return null;
            return data(response);
        } catch (HttpException | ApiException e) {
            throw e;
        } catch (Throwable t) {
            throw new ApiCallException(translateException(t), t);
        }
    }

    /** Requests on the I/O threads (or the executor), results on the main thread. */
    public <T> ObservableTransformer<FDResponse<T>, T> applySchedulers() {
        return up -> this.<T, T>unwrap(up, false).subscribeOn(io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** As applySchedulers, for answers whose data may be empty. */
    public <T> ObservableTransformer<FDResponse<T>, Optional<T>> applySchedulersOptional() {
        return up -> this.<T, Optional<T>>unwrap(up, true).subscribeOn(io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Requests on a new thread; the caller chooses where results go. */
    public <T> ObservableTransformer<FDResponse<T>, T> applySchedulersNew() {
        return up -> this.<T, T>unwrap(up, false).subscribeOn(Schedulers.newThread());
    }

    public <T> ObservableTransformer<FDResponse<T>, Optional<T>> applySchedulersNewOptional() {
        return up -> this.<T, Optional<T>>unwrap(up, true).subscribeOn(Schedulers.newThread());
    }

    /** No thread change: the request runs where it is subscribed. */
    public <T> ObservableTransformer<FDResponse<T>, T> applySchedulersFixed() {
        return up -> this.<T, T>unwrap(up, false);
    }

    /**
     * Observer for an API observable: failure codes go to finish.apiFail first, every error reaches
     * finish.fail translated.
     */
    public <T> FastTask.Result<T> subscriber(ApiFinish<T> finish) {
        return new FastTask.Result<T>() {
            @Override
            public void start() {
                finish.start();
            }

            @Override
            public void success(T t) {
                finish.success(t);
            }

            @Override
            public void fail(Throwable throwable, String info) {
                if (throwable instanceof ApiException && !finish.apiFail((ApiException) throwable)) return;
                finish.fail(throwable, translateException(throwable));
            }

            @Override
            public void stop() {
                finish.stop();
            }
        };
    }

    private Scheduler io() {
        return executor != null ? Schedulers.from(executor) : Schedulers.io();
    }

    @SuppressWarnings("unchecked")
    private <T, R> Observable<R> unwrap(Observable<? extends FDResponse<T>> up, boolean optional) {
        return up.doOnError(e -> {
                    if (e instanceof HttpException) onResponseFail(((HttpException) e).response());
                })
                .filter(r -> !intercepted(r))
                .map(r -> (R) (optional ? Optional.of(data(r)) : data(r)));
    }

    private boolean intercepted(FDResponse<?> response) {
        return responseCodeListener != null && responseCodes.contains(response.getCode())
                && responseCodeListener.onResponse(response);
    }

    private <T> T data(FDResponse<T> response) {
        if (!response.isSuccess()) throw new ApiException(response.getCode(), response, response.getInfo());
        return response.getData();
    }
}
