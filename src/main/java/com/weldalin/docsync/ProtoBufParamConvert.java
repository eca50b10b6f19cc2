/*
 * Encodes checkout, download and upload parameters as protobuf bytes and decodes them back into
 * the plain parameter objects. Nullable status and cid values travel inside Int32Value and
 * Int64Value wrappers, so an absent wrapper on read becomes null rather than zero. Download items
 * are encoded inline here, while upload entities go through Util.entityPb. The read side inverts
 * both by hand, including a switch over the attribute value oneof. Each Read method throws
 * InvalidProtocolBufferException when the bytes do not parse.
 */
package com.weldalin.docsync;

import com.google.protobuf.Int32Value;
import com.google.protobuf.Int64Value;
import com.google.protobuf.InvalidProtocolBufferException;
import com.weldalin.docsync.base.convert.IParamConvert;
import com.weldalin.docsync.base.model.dto.CheckoutParam;
import com.weldalin.docsync.base.model.dto.DownloadParam;
import com.weldalin.docsync.base.model.dto.UploadParam;
import com.weldalin.docsync.base.model.dto.common.DocumentBasic;
import com.weldalin.docsync.base.model.dto.common.DocumentEntity;
import com.weldalin.docsync.base.model.dto.common.DocumentEntityAttr;
import com.weldalin.docsync.proto.CheckoutParamPb;
import com.weldalin.docsync.proto.CommonPb;
import com.weldalin.docsync.proto.DownloadParamPb;
import com.weldalin.docsync.proto.UploadParamPb;

public class ProtoBufParamConvert implements IParamConvert<byte[]> {

    @Override
    public byte[] checkoutWrite(CheckoutParam param) {
        return CheckoutParamPb.CheckoutParam.newBuilder()
                .setSequence(param.sequence)
                .setMeta(param.meta)
                .setIsFirstCheckout(param.isFirstCheckout)
                .build()
                .toByteArray();
    }

    @Override
    public CheckoutParam checkoutRead(byte[] p) throws InvalidProtocolBufferException {
        CheckoutParamPb.CheckoutParam data = CheckoutParamPb.CheckoutParam.parseFrom(p);
        // Fields missing from the bytes decode to protobuf defaults rather than null; for example,
        // an empty array yields isFirstCheckout false.
        return new CheckoutParam(data.getSequence(), data.getMeta(), data.getIsFirstCheckout());
    }

    @Override
    public byte[] downloadWrite(DownloadParam param) {
        // Sets the top-level fields first, then appends one DocumentBasic message per item in the
        // order of param.data, using the same steps as Util.basicPb; param.data must be non-null
        // because the for-each loop dereferences it.
        DownloadParamPb.DownloadParam.Builder p = DownloadParamPb.DownloadParam.newBuilder()
                .setSequence(param.sequence)
                .setMeta(param.meta)
                .setLazyDownload(param.lazyDownload);

        for (DocumentBasic data : param.data) {
            CommonPb.DocumentBasic.Builder d = CommonPb.DocumentBasic.newBuilder();
            // A null status is left unset instead of being written as 0, so the reader's hasStatus
            // check can give back null; cid below follows the same rule.
            if (data.status != null) {
                d.setStatus(Int32Value.newBuilder().setValue(data.status).build());
            }
            // Unlike status and cid, sid is set without a null check, so every DocumentBasic
            // reaching this point needs a sid, since generated protobuf setters reject null.
            d.setSid(data.sid);
            if (data.cid != null) {
                d.setCid(Int64Value.newBuilder().setValue(data.cid).build());
            }
            d.setType(data.type);
            d.setChange(data.change);
            d.setSequence(data.sequence);
            p.addData(d.build());
        }
        return p.build().toByteArray();
    }

    @Override
    public DownloadParam downloadRead(byte[] p) throws InvalidProtocolBufferException {
        DownloadParamPb.DownloadParam param = DownloadParamPb.DownloadParam.parseFrom(p);

        // Sized from the repeated field count, so decoded items keep their wire order; zero items
        // give an empty array, not null.
        DocumentBasic[] data = new DocumentBasic[param.getDataCount()];
        for (int i = 0; i < param.getDataCount(); i++) {
            CommonPb.DocumentBasic d = param.getData(i);
            // Wrapper presence decides nullability: a status written as 0 reads back as 0, while
            // an unset one reads back as null.
            data[i] = new DocumentBasic(
                    d.hasStatus() ? d.getStatus().getValue() : null,
                    d.getSid(),
                    d.hasCid() ? d.getCid().getValue() : null,
                    d.getType(),
                    d.getChange(),
                    d.getSequence()
            );
        }
        return new DownloadParam(param.getSequence(), param.getMeta(), data, param.getLazyDownload());
    }

    @Override
    public byte[] uploadWrite(UploadParam param) {
        UploadParamPb.UploadParam.Builder p = UploadParamPb.UploadParam.newBuilder();
        p.setSequence(param.sequence);
        p.setMeta(param.meta);

        // Upload entities carry attribute lists, so each one goes through Util.entityPb, which
        // throws IllegalArgumentException for an attribute value of an unsupported type.
        for (DocumentEntity data : param.data) {
            p.addData(Util.entityPb(data));
        }
        return p.build().toByteArray();
    }

    @Override
    public UploadParam uploadRead(byte[] p) throws InvalidProtocolBufferException {
        UploadParamPb.UploadParam param = UploadParamPb.UploadParam.parseFrom(p);

        DocumentEntity[] data = new DocumentEntity[param.getDataCount()];
        for (int i = 0; i < param.getDataCount(); i++) {
            CommonPb.DocumentEntity d = param.getData(i);

            // Attributes are decoded in wire order into an array of the same length as the
            // repeated field.
            DocumentEntityAttr[] a;
            a = new DocumentEntityAttr[d.getAttrsCount()];
            for (int j = 0; j < d.getAttrsCount(); j++) {
                CommonPb.DocumentEntity.DocumentEntityAttr attr = d.getAttrs(j);
                Object value;
                // case numbers are the field numbers inside the value oneof
                switch (attr.getValueCase().getNumber()) {
                    case 3:
                        value = attr.getValueBoolean();
                        break;
                    case 4:
                        value = attr.getValueInteger();
                        break;
                    case 5:
                        value = attr.getValueLong();
                        break;
                    case 6:
                        value = attr.getValueFloat();
                        break;
                    case 7:
                        value = attr.getValueDouble();
                        break;
                    case 8:
                        value = attr.getValueString();
                        break;
                    // The no-value case, which generated oneof enums number 0, also lands here, so
                    // a single attribute without a value fails the whole read.
                    default:
                        throw new IllegalArgumentException("value invalid");
                }

                // md5 is optional: its StringValue wrapper is present only when Util.entityPb saw
                // a non-null md5, and a missing one becomes null.
                a[j] = new DocumentEntityAttr(attr.getMark(), value, attr.hasMd5() ? attr.getMd5().getValue() : null);
            }
            // Unlike DocumentBasic, the entity wraps sid as well, so a null sid survives the round
            // trip as null.
            data[i] = new DocumentEntity(
                    d.hasStatus() ? d.getStatus().getValue() : null,
                    d.hasSid() ? d.getSid().getValue() : null,
                    d.hasCid() ? d.getCid().getValue() : null,
                    d.getType(),
                    d.getChange(),
                    d.getSequence(),
                    a
            );
        }
        return new UploadParam(param.getSequence(), param.getMeta(), data);
    }
}
