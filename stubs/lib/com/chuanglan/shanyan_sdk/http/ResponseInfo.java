/** Plain stand-in for the Shanyan one-key login SDK (not served here; the operator sign-in service is not rebuilt): the content type and length of an HTTP response, for HttpResponseHandler. */
package com.chuanglan.shanyan_sdk.http;

public class ResponseInfo {
    public final String contentType;
    public final int contentLen;

    public ResponseInfo(String contentType, int contentLen) {
        this.contentType = contentType;
        this.contentLen = contentLen;
    }
}
