/*
 * Builds a client adapter that exchanges JSON strings, giving one Gson instance to both the
 * parameter and result converters and passing the caller's document operations to the base
 * adapter.
 */
package com.weldalin.docsync;

import com.google.gson.Gson;
import com.weldalin.docsync.base.IDocumentOperate;
import com.weldalin.docsync.client.DocSyncClientAdapter;

public class JsonDocSyncClientAdapter extends DocSyncClientAdapter<String> {

    public JsonDocSyncClientAdapter(Gson gson,
                                    IDocumentOperate<String> operate) {
        super(new JsonParamConvert(gson), new JsonResultConvert(gson), operate);
    }
}
