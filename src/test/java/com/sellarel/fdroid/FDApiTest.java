/*
 * Tests FDApi.call against a MockWebServer by building a Retrofit service on the server's URL. A
 * body with code 200 must yield its data, and any other code must throw ApiException. An HTTP
 * error status must throw Retrofit's HttpException after onResponseFail has run. The second test
 * registers a listener for codes 402 and 403. It checks which responses reach the listener and
 * that the listener's return value decides between returning null and throwing.
 */
package com.sellarel.fdroid;

import com.google.gson.Gson;
import com.sellarel.fdroid.exception.ApiException;
import com.sellarel.fdroid.mvp.model.api.FDApi;
import com.sellarel.fdroid.mvp.model.api.bean.FDResponse;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.http.GET;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

public class FDApiTest {
    /**
     * A minimal response type that Gson fills from the JSON fields code, info and data. Success
     * means code 200, which is the rule the first test relies on.
     */
    static class Answer<T> implements FDResponse<T> {
        int code;
        String info;
        T data;

        @Override
        public boolean isSuccess() {
            return code == 200;
        }

        @Override
        public int getCode() {
            return code;
        }

        @Override
        public String getInfo() {
            return info;
        }

        @Override
        public T getData() {
            return data;
        }
    }

    interface Service {
        @GET("name")
        Call<Answer<String>> name();
    }

    private final MockWebServer server = new MockWebServer();
    private final List<String> heard = new ArrayList<>();
    /**
     * The anonymous subclass records each HTTP failure in heard, so the test can check that
     * onResponseFail ran exactly once, with code 502.
     */
    private final FDApi api = new FDApi(new Gson()) {
        @Override
        protected void onResponseFail(Response<?> raw) {
            heard.add("http " + raw.code());
        }
    };

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Each call enqueues one response and builds a fresh service at the mock server's root.
     * url("/") gives a base URL ending in a slash, which Retrofit requires.
     */
    private String call(MockResponse answer) {
        server.enqueue(answer);
        return api.call(api.getRetrofit(server.url("/").toString()).create(Service.class).name());
    }

    private static MockResponse json(String body) {
        return new MockResponse().setBody(body).setHeader("Content-Type", "application/json");
    }

    @Test
    public void callReturnsDataOrThrowsTheFailure() {
        assertEquals("mogu", call(json("{\"code\":200,\"info\":\"\",\"data\":\"mogu\"}")));
        try {
            // There is no data field, so code and info decide the outcome: 5004 is not success,
            // and info becomes the exception message.
            call(json("{\"code\":5004,\"info\":\"账号未注册\"}"));
            fail();
        } catch (ApiException e) {
            assertEquals(5004, e.getCode());
            assertEquals("账号未注册", e.getMessage());
            assertEquals(5004, e.getResponse().getCode());
        }
        try {
            // A 502 status with an empty body fails at the HTTP level before any JSON is read.
            call(new MockResponse().setResponseCode(502));
            fail();
        } catch (HttpException e) {
            assertEquals(502, e.code());
        }
        // Only the 502 reached onResponseFail. The JSON responses carried MockResponse's default
        // status of 200.
        assertEquals("[http 502]", heard.toString());
    }

    @Test
    public void responseCodeListenerHearsOnlyItsCodes() {
        List<FDResponse> responses = new ArrayList<>();
        // The lambda records every response it receives. It returns true only for 402, because
        // ArrayList.add always returns true.
        api.setResponseCodeListener(response -> responses.add(response) && response.getCode() == 402, 402, 403);
        try {
            // 403 is a listened code, but the listener returns false for it. The ApiException is
            // still thrown, and it carries the same response object the listener saw.
            call(json("{\"code\":403,\"info\":\"token expired\"}"));
            fail();
        } catch (ApiException e) {
            assertSame(e.getResponse(), responses.get(0));
        }
        // For 402 the listener returns true, and call returns null instead of throwing.
        assertEquals(null, call(json("{\"code\":402,\"info\":\"token expired\"}")));
        try {
            // 500 is not a listened code, so the listener is not called and the count stays at 2.
            call(json("{\"code\":500,\"info\":\"server\"}"));
            fail();
        } catch (ApiException e) {
            assertEquals(2, responses.size());
        }
    }
}
