/*
 * Builds a client adapter that exchanges protobuf-encoded byte arrays, pairing new protobuf
 * converters with the caller's document operations.
 */
package com.weldalin.docsync;

import com.weldalin.docsync.base.IDocumentOperate;
import com.weldalin.docsync.client.DocSyncClientAdapter;

public class ProtoBufDocSyncClientAdapter extends DocSyncClientAdapter<byte[]> {

    public ProtoBufDocSyncClientAdapter(IDocumentOperate<byte[]> operate) {
        super(new ProtoBufParamConvert(), new ProtoBufResultConvert(), operate);
    }
}
