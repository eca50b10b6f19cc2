/*
 * Serializes checkout, download and upload parameter objects to JSON strings with a
 * caller-supplied Gson, and deserializes them back into the matching parameter class. Each Write
 * method has a Read counterpart, so a string written on one side reads back on the other when both
 * sides use Gson instances with compatible settings.
 */
package com.weldalin.docsync;

import com.google.gson.Gson;
import com.weldalin.docsync.base.convert.IParamConvert;
import com.weldalin.docsync.base.model.dto.CheckoutParam;
import com.weldalin.docsync.base.model.dto.DownloadParam;
import com.weldalin.docsync.base.model.dto.UploadParam;

public class JsonParamConvert implements IParamConvert<String> {

    private Gson mGson;

    public JsonParamConvert(Gson gson) {
        mGson = gson;
    }

    @Override
    public String checkoutWrite(CheckoutParam p) {
        return mGson.toJson(p);
    }

    @Override
    public CheckoutParam checkoutRead(String p) {
        return mGson.fromJson(p, CheckoutParam.class);
    }

    @Override
    public String downloadWrite(DownloadParam p) {
        return mGson.toJson(p);
    }

    @Override
    public DownloadParam downloadRead(String p) {
        return mGson.fromJson(p, DownloadParam.class);
    }

    @Override
    public String uploadWrite(UploadParam p) {
        return mGson.toJson(p);
    }

    @Override
    public UploadParam uploadRead(String p) {
        return mGson.fromJson(p, UploadParam.class);
    }
}
