/*
 * Turns a finished HTTP or HTTPS connection into one of two subclass callbacks: onSuccess with the
 * whole body as bytes, or onFailure with a message and a code. A status outside 2xx fails before
 * the body is read, and any IOException from the status, headers or body also goes to onFailure.
 * Both handleResponse overloads run the same steps: check status, build a ResponseInfo from the
 * headers, read the body with readStream, then close the stream and call finish on every path,
 * including the early return.
 */
package com.chuanglan.shanyan_sdk.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

public abstract class HttpResponseHandler  {
    /**
     * 真正处理请求内容
     * @param content 请求内容
     */
    protected abstract void onSuccess(byte[] content);


    /**
     * 当请求失败的时候处理
     *
     * @param error 错误内容
     * @param errorCode 错误代码
     */
    public abstract void onFailure(String error, String errorCode);

    /**
     * 根据请求开始处理请求返回过来的所有的请求数据
     *
     * @param conn 请求连接
     */
    public void handleResponse(HttpURLConnection conn) {

        BufferedInputStream bis = null;

        try {
            // Only 200–299 pass; for example, 204 continues, while 304 or 404 fails with the code
            // string "404". getResponseCode can throw IOException, which the catch turns into
            // onFailure.
            if (conn.getResponseCode() < 200 || conn.getResponseCode() >= 300) {
                // There is no space before the number, so the message reads like "Bad Response
                // Code404".
                onFailure("Bad Response Code" + conn.getResponseCode(), conn.getResponseCode() + "");
                return;
            }

            // get responseEntry contentType
            String contentType = conn.getContentType();

            // the Content-Length from responseEntry headers
            int contentLen = conn.getContentLength();

            // contentLen is -1 when the Content-Length header is missing or does not fit in an
            // int.
            ResponseInfo entryInfo = new ResponseInfo(contentType, contentLen);

            onResponseInfo(entryInfo);

            // Content will be obtained from BufferedInputStream finally
            bis = new BufferedInputStream(conn.getInputStream());

            // readStream throws its read errors, which go to onFailure like other IO errors.
            onSuccess(readStream(bis));

        }  catch (IOException e) {
            // The exception's simple class name serves as the error code, for example
            // "SocketTimeoutException".
            onFailure(e.toString(), e.getClass().getSimpleName());
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // This runs after the close attempt, even when a bad status returned early.
            finish();
        }
    }

    /**
     * 有Https的请求头的处理
     * @param conn 请求连接
     */
    public void handleResponse(HttpsURLConnection conn) {
        BufferedInputStream bis = null;

        // Same steps as the HTTP overload; the compiler picks this one whenever the argument's
        // declared type is HttpsURLConnection.
        try {
            if (conn.getResponseCode() < 200 || conn.getResponseCode() >= 300) {
                onFailure("Bad Response Code" + conn.getResponseCode(), conn.getResponseCode() + "");
                return;
            }

            // get responseEntry contentType
            String contentType = conn.getContentType();

            // the Content-Length from responseEntry headers
            int contentLen = conn.getContentLength();

            ResponseInfo entryInfo = new ResponseInfo(contentType, contentLen);

            onResponseInfo(entryInfo);

            // Content will be obtained from BufferedInputStream finally
            bis = new BufferedInputStream(conn.getInputStream());

            onSuccess(readStream(bis));

        }  catch (IOException e) {
            onFailure(e.toString(), e.getClass().getSimpleName());
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            finish();
        }
    }



    /**
     * 读取全部内容；读取出错时抛出该 IOException
     */
    private byte[] readStream(InputStream inputStream) throws IOException {
        // Reads in 2048-byte chunks and writes only count bytes each time, because the last read
        // is usually shorter.
        byte[]                buffer = new byte[1024 * 2];
        int                   count  = 0;
        ByteArrayOutputStream stream = null;
        try {
            stream = new ByteArrayOutputStream();
            while ((count = inputStream.read(buffer, 0, buffer.length)) != -1) {
                stream.write(buffer, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown so that handleResponse reports it through onFailure.
            throw e;
        } finally {
            if (stream != null) {
                try {
                    stream.flush();
                    // Closing a ByteArrayOutputStream has no effect, so toByteArray still works
                    // below.
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // Reached only after the whole stream has been read.
        return stream.toByteArray();
    }

    private void onResponseInfo(ResponseInfo info) {
    }

    private void finish() {
    }

}
