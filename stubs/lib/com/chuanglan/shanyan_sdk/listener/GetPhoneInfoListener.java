/** Plain stand-in for the Shanyan one-key login SDK (not served here; the operator sign-in service is not rebuilt): a status code and its JSON result. */
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
