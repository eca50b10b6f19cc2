/*
 * Builds a server adapter that decodes parameters and encodes results as JSON strings, with both
 * converters sharing one Gson instance.
 */
package com.weldalin.docsync;

import com.google.gson.Gson;
import com.weldalin.docsync.server.DocSyncServerAdapter;

public class JsonDocSyncServerAdapter extends DocSyncServerAdapter<String> {

    public JsonDocSyncServerAdapter(Gson gson) {
        super(new JsonParamConvert(gson), new JsonResultConvert(gson));
    }
}
