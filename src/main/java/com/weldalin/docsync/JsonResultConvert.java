/*
 * Serializes checkout, download and upload results to JSON strings with a caller-supplied Gson,
 * and reads them back into the matching result class. The error methods build a result object from
 * the numeric code alone and serialize it the same way. The receiving side therefore decodes an
 * error through the same Read method as a normal result and finds the code inside that object.
 */
package com.weldalin.docsync;

import com.google.gson.Gson;
import com.weldalin.docsync.base.convert.IResultConvert;
import com.weldalin.docsync.base.model.dto.CheckoutResult;
import com.weldalin.docsync.base.model.dto.DownloadResult;
import com.weldalin.docsync.base.model.dto.UploadResult;

public class JsonResultConvert implements IResultConvert<String> {

    private Gson mGson;

    public JsonResultConvert(Gson gson) {
        mGson = gson;
    }

    @Override
    public String checkoutWrite(CheckoutResult r) {
        return mGson.toJson(r);
    }

    @Override
    public CheckoutResult checkoutRead(String r) {
        return mGson.fromJson(r, CheckoutResult.class);
    }

    @Override
    public String checkoutError(int e) {
        return mGson.toJson(new CheckoutResult(e));
    }

    @Override
    public String downloadWrite(DownloadResult r) {
        return mGson.toJson(r);
    }

    @Override
    public DownloadResult downloadRead(String r) {
        return mGson.fromJson(r, DownloadResult.class);
    }

    @Override
    public String downloadError(int e) {
        return mGson.toJson(new DownloadResult(e));
    }

    @Override
    public String uploadWrite(UploadResult r) {
        return mGson.toJson(r);
    }

    @Override
    public UploadResult uploadRead(String r) {
        return mGson.fromJson(r, UploadResult.class);
    }

    @Override
    public String uploadError(int e) {
        return mGson.toJson(new UploadResult(e));
    }
}
