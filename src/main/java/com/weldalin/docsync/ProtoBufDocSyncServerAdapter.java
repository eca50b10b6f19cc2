/*
 * Builds a server adapter that decodes parameters and encodes results as protobuf byte arrays.
 */
package com.weldalin.docsync;

import com.weldalin.docsync.server.DocSyncServerAdapter;

public class ProtoBufDocSyncServerAdapter extends DocSyncServerAdapter<byte[]> {

    public ProtoBufDocSyncServerAdapter() {
        super(new ProtoBufParamConvert(), new ProtoBufResultConvert());
    }
}
