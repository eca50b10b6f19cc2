/*
 * Encodes checkout, download and upload results as protobuf bytes and decodes them back into
 * result objects. Checkout and upload results carry an error code, a sequence and DocumentBasic
 * items built by Util.basicPb. Download results carry an error code and DocumentEntity items built
 * by Util.entityPb, with no sequence. Decoding rebuilds each item by hand, mapping absent wrapper
 * fields to null and each attribute's value oneof to a boxed Java value. The error methods emit a
 * message that holds only the code.
 */
package com.weldalin.docsync;

import com.google.protobuf.InvalidProtocolBufferException;
import com.weldalin.docsync.base.convert.IResultConvert;
import com.weldalin.docsync.base.model.dto.CheckoutResult;
import com.weldalin.docsync.base.model.dto.DownloadResult;
import com.weldalin.docsync.base.model.dto.UploadResult;
import com.weldalin.docsync.base.model.dto.common.DocumentBasic;
import com.weldalin.docsync.base.model.dto.common.DocumentEntity;
import com.weldalin.docsync.base.model.dto.common.DocumentEntityAttr;
import com.weldalin.docsync.proto.CheckoutResultPb;
import com.weldalin.docsync.proto.CommonPb;
import com.weldalin.docsync.proto.DownloadResultPb;
import com.weldalin.docsync.proto.UploadResultPb;

public class ProtoBufResultConvert implements IResultConvert<byte[]> {

    @Override
    public byte[] checkoutWrite(CheckoutResult result) {
        CheckoutResultPb.CheckoutResult.Builder r = CheckoutResultPb.CheckoutResult.newBuilder();
        r.setError(result.error);
        r.setSequence(result.sequence);
        // result.data must be non-null because the loop dereferences it; items go onto the wire in
        // array order.
        for (DocumentBasic data : result.data) {
            r.addData(Util.basicPb(data));
        }
        return r.build().toByteArray();
    }

    @Override
    public CheckoutResult checkoutRead(byte[] r) throws InvalidProtocolBufferException {
        CheckoutResultPb.CheckoutResult result = CheckoutResultPb.CheckoutResult.parseFrom(r);

        // Mirrors Util.basicPb: a missing status or cid wrapper becomes null, while sid, type,
        // change and sequence fall back to protobuf defaults when unset.
        DocumentBasic[] data = new DocumentBasic[result.getDataCount()];
        for (int i = 0; i < result.getDataCount(); i++) {
            CommonPb.DocumentBasic d = result.getData(i);
            data[i] = new DocumentBasic(
                    d.hasStatus() ? d.getStatus().getValue() : null,
                    d.getSid(),
                    d.hasCid() ? d.getCid().getValue() : null,
                    d.getType(),
                    d.getChange(),
                    d.getSequence()
                    );
        }
        return new CheckoutResult(result.getError(), result.getSequence(), data);
    }

    @Override
    public byte[] checkoutError(int error) {
        // Only the error is set, so checkoutRead on these bytes yields that error with the default
        // sequence and an empty data array rather than null.
        return CheckoutResultPb.CheckoutResult.newBuilder()
                .setError(error)
                .build()
                .toByteArray();
    }

    @Override
    public byte[] downloadWrite(DownloadResult result) {
        // Download results have no sequence field; each entity, attributes included, is encoded by
        // Util.entityPb.
        DownloadResultPb.DownloadResult.Builder r = DownloadResultPb.DownloadResult.newBuilder();
        r.setError(result.error);
        for (DocumentEntity data : result.data) {
            r.addData(Util.entityPb(data));
        }
        return r.build().toByteArray();
    }

    @Override
    public DownloadResult downloadRead(byte[] r) throws InvalidProtocolBufferException {
        DownloadResultPb.DownloadResult result = DownloadResultPb.DownloadResult.parseFrom(r);

        DocumentEntity[] data = new DocumentEntity[result.getDataCount()];
        for (int i = 0; i < result.getDataCount(); i++) {
            CommonPb.DocumentEntity d = result.getData(i);

            // Each attribute's value is restored to the boxed type that matches the oneof case
            // that was set, so a Float written by Util.entityPb reads back as a Float, not a
            // Double.
            DocumentEntityAttr[] a = new DocumentEntityAttr[d.getAttrsCount()];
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
                    // An attribute with no value, or with an unrecognized case, aborts the whole
                    // read with IllegalArgumentException instead of producing a null value.
                    default:
                        throw new IllegalArgumentException("value invalid");
                }
                // A missing md5 wrapper becomes null; a present one gives back the string
                // Util.entityPb wrapped.
                a[j] = new DocumentEntityAttr(attr.getMark(), value, attr.hasMd5() ? attr.getMd5().getValue() : null);
            }
            // status, sid and cid are all wrapper fields for entities, so each one is null when it
            // was null before encoding.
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
        // The data array has one slot per encoded entity, so an error-only message decodes to an
        // empty array.
        return new DownloadResult(result.getError(), data);
    }

    @Override
    public byte[] downloadError(int error) {
        // Only the error is set, so downloadRead on these bytes gives that error and an empty
        // entity array.
        return DownloadResultPb.DownloadResult.newBuilder()
                .setError(error)
                .build()
                .toByteArray();
    }

    @Override
    public byte[] uploadWrite(UploadResult result) {
        // Same layout as checkoutWrite: the error, the sequence, then one Util.basicPb item per
        // entry of the non-null result.data.
        UploadResultPb.UploadResult.Builder r = UploadResultPb.UploadResult.newBuilder();
        r.setError(result.error);
        r.setSequence(result.sequence);
        for (DocumentBasic data : result.data) {
            r.addData(Util.basicPb(data));
        }
        return r.build().toByteArray();
    }

    @Override
    public UploadResult uploadRead(byte[] r) throws InvalidProtocolBufferException {
        UploadResultPb.UploadResult result = UploadResultPb.UploadResult.parseFrom(r);

        // Decoded the same way as checkoutRead; an unset status or cid wrapper becomes null.
        DocumentBasic[] data = new DocumentBasic[result.getDataCount()];
        for (int i = 0; i < result.getDataCount(); i++) {
            CommonPb.DocumentBasic d = result.getData(i);
            data[i] = new DocumentBasic(
                    d.hasStatus() ? d.getStatus().getValue() : null,
                    d.getSid(),
                    d.hasCid() ? d.getCid().getValue() : null,
                    d.getType(),
                    d.getChange(),
                    d.getSequence()
            );
        }
        return new UploadResult(result.getError(), result.getSequence(), data);
    }

    @Override
    public byte[] uploadError(int error) {
        // Error-only message: uploadRead turns it into a result with this error, the default
        // sequence and no items.
        return UploadResultPb.UploadResult.newBuilder()
                .setError(error)
                .build()
                .toByteArray();
    }
}
