/*
 * Converts the shared document models into their protobuf messages for both protobuf converters:
 * basicPb handles DocumentBasic items and entityPb handles DocumentEntity items together with
 * their attributes. Nullable numbers and strings go into wrapper messages only when present, so
 * the decoders can tell null apart from zero or empty.
 */
package com.weldalin.docsync;

import com.google.protobuf.Int32Value;
import com.google.protobuf.Int64Value;
import com.google.protobuf.StringValue;
import com.weldalin.docsync.base.model.dto.common.DocumentBasic;
import com.weldalin.docsync.base.model.dto.common.DocumentEntity;
import com.weldalin.docsync.base.model.dto.common.DocumentEntityAttr;
import com.weldalin.docsync.proto.CommonPb;

class Util {

    /**
     * Writes status and cid only when they are non-null; sid, type, change and sequence are set
     * directly, so sid must be non-null here.
     */
    static CommonPb.DocumentBasic basicPb(DocumentBasic data) {
        CommonPb.DocumentBasic.Builder d = CommonPb.DocumentBasic.newBuilder();
        if (data.status != null) {
            d.setStatus(Int32Value.newBuilder().setValue(data.status).build());
        }
        d.setSid(data.sid);
        if (data.cid != null) {
            d.setCid(Int64Value.newBuilder().setValue(data.cid).build());
        }
        d.setType(data.type);
        d.setChange(data.change);
        d.setSequence(data.sequence);
        return d.build();
    }

    /**
     * Unlike basicPb, sid is optional here too and goes into a StringValue wrapper; data.attrs
     * must be non-null for the attribute loop.
     */
    static CommonPb.DocumentEntity entityPb(DocumentEntity data) {
        CommonPb.DocumentEntity.Builder d = CommonPb.DocumentEntity.newBuilder();
        if (data.status != null) {
            d.setStatus(Int32Value.newBuilder().setValue(data.status).build());
        }
        if (data.sid != null) {
            d.setSid(StringValue.newBuilder().setValue(data.sid).build());
        }
        if (data.cid != null) {
            d.setCid(Int64Value.newBuilder().setValue(data.cid).build());
        }
        d.setType(data.type);
        d.setChange(data.change);
        d.setSequence(data.sequence);
        for (DocumentEntityAttr attr : data.attrs) {
            CommonPb.DocumentEntity.DocumentEntityAttr.Builder attrBuilder = CommonPb.DocumentEntity.DocumentEntityAttr.newBuilder()
                    .setMark(attr.mark);

            // The instanceof chain picks exactly one oneof field per attribute, and the decoders
            // map each field back to the same boxed type; for example, Integer 7 is set as
            // valueInteger and reads back as Integer 7, not as a Long.
            if (attr.value instanceof Boolean) {
                attrBuilder.setValueBoolean((Boolean) attr.value);
            } else if (attr.value instanceof Integer) {
                attrBuilder.setValueInteger((Integer) attr.value);
            } else if (attr.value instanceof Long) {
                attrBuilder.setValueLong((Long) attr.value);
            } else if (attr.value instanceof Float) {
                attrBuilder.setValueFloat((Float) attr.value);
            } else if (attr.value instanceof Double) {
                attrBuilder.setValueDouble((Double) attr.value);
            } else if (attr.value instanceof String) {
                attrBuilder.setValueString((String) attr.value);
            } else {
                throw new IllegalArgumentException("value invalid");
            }

            // md5 is wrapped only when present, so the decoders return null for a missing one.
            if (attr.md5 != null) {
                attrBuilder.setMd5(StringValue.newBuilder().setValue(attr.md5).build());
            }

            d.addAttrs(attrBuilder.build());
        }
        return d.build();
    }

}
