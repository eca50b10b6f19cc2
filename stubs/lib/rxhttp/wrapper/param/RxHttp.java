/** Stand-in for the RxHttp library (not served here): a GET request run with OkHttp. */
package rxhttp.wrapper.param;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RxHttp {
    private static OkHttpClient sClient;
    private final Request mRequest;

    private RxHttp(Request request) {
        mRequest = request;
    }

    public static RxHttp get(String url) {
        return new RxHttp(new Request.Builder().url(url).get().build());
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }

    public Request getRequest() {
        return mRequest;
    }

    /** Runs the request on this thread; the caller closes the response. */
    public Response execute() throws IOException {
        return getOkHttpClient().newCall(mRequest).execute();
    }
}
