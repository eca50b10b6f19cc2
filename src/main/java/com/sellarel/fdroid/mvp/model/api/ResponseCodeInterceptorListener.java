package com.sellarel.fdroid.mvp.model.api;

import com.sellarel.fdroid.mvp.model.api.bean.FDResponse;

/**
 * Hears the answers whose code is one of those given to FDApi.setResponseCodeListener.
 */
public interface ResponseCodeInterceptorListener {
    /**
     * @return true when the answer was dealt with here: the request then ends without data and
     * without an error
     */
    boolean onResponse(FDResponse response);
}
