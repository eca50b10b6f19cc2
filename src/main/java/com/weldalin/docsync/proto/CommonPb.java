package com.weldalin.docsync.proto;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Int32Value;
import com.google.protobuf.Int32ValueOrBuilder;
import com.google.protobuf.Int64Value;
import com.google.protobuf.Int64ValueOrBuilder;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.StringValue;
import com.google.protobuf.StringValueOrBuilder;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.WrappersProto;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class CommonPb {

	private CommonPb() {}

	public static void registerAllExtensions(ExtensionRegistry registry) {
		registerAllExtensions((ExtensionRegistryLite) registry);
	}

	public static void registerAllExtensions(ExtensionRegistryLite registry) {}

	public interface DocumentBasicOrBuilder extends MessageOrBuilder {

		boolean hasStatus();
		Int32Value getStatus();
		Int32ValueOrBuilder getStatusOrBuilder();

		String getSid();
		ByteString getSidBytes();

		boolean hasCid();
		Int64Value getCid();
		Int64ValueOrBuilder getCidOrBuilder();

		int getType();

		long getChange();

		long getSequence();
	}
	public static final class DocumentBasic extends GeneratedMessageV3 implements DocumentBasicOrBuilder {
		private static final long serialVersionUID = 0L;

		private DocumentBasic(GeneratedMessageV3.Builder<?> builder) {
			super(builder);
		}
		private DocumentBasic()  {
			sid_ = "";
		}

		@Override
		@SuppressWarnings("unused")
		protected Object newInstance(UnusedPrivateParameter unused) {
			return new DocumentBasic();
		}

		@Override
		public final UnknownFieldSet getUnknownFields() {
			return unknownFields;
		}

		@SuppressWarnings("unused")
		private DocumentBasic(CodedInputStream input,
							  ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			this();
			Objects.requireNonNull(extensionRegistry);
			UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
			try {
				boolean done = false;
				while (!done) {
					int tag = input.readTag();
					switch (tag) {
						case 0:
							done = true;
							break;
						case 10:
							Int32Value.Builder subBuilder = null;
							if (status_ != null) {
								subBuilder = status_.toBuilder();
							}
							status_ = input.readMessage(Int32Value.parser(), extensionRegistry);
							if (subBuilder != null) {
								subBuilder.mergeFrom(status_);
								status_ = subBuilder.buildPartial();
							}

							break;
						case 18:
							String s = input.readStringRequireUtf8();

							sid_ = s;
							break;
						case 26:
							Int64Value.Builder subBuilder2 = null;
							if (cid_ != null) {
								subBuilder2 = cid_.toBuilder();
							}
							cid_ = input.readMessage(Int64Value.parser(), extensionRegistry);
							if (subBuilder2 != null) {
								subBuilder2.mergeFrom(cid_);
								cid_ = subBuilder2.buildPartial();
							}

							break;
						case 32:

							type_ = input.readInt32();
							break;
						case 40:

							change_ = input.readInt64();
							break;
						case 48:

							sequence_ = input.readInt64();
							break;
						default:
							if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
								done = true;
							}
							break;
					}
				}
			} catch (InvalidProtocolBufferException e) {
				throw e.setUnfinishedMessage(this);
			} catch (IOException e) {
				throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
			} finally {
				this.unknownFields = unknownFields.build();
				makeExtensionsImmutable();
			}
		}
		public static final Descriptors.Descriptor getDescriptor() {
			return internal_static_DocumentBasic_descriptor;
		}

		@Override
		protected FieldAccessorTable internalGetFieldAccessorTable() {
			return internal_static_DocumentBasic_fieldAccessorTable
					.ensureFieldAccessorsInitialized(
							DocumentBasic.class, Builder.class);
		}

		public static final int STATUS_FIELD_NUMBER = 1;
		private Int32Value status_;
		@Override
		public boolean hasStatus() {
			return status_ != null;
		}
		@Override
		public Int32Value getStatus() {
			return status_ == null ? Int32Value.getDefaultInstance() : status_;
		}
		@Override
		public Int32ValueOrBuilder getStatusOrBuilder() {
			return getStatus();
		}

		public static final int SID_FIELD_NUMBER = 2;
		private volatile Object sid_;
		@Override
		public String getSid() {
			Object ref = sid_;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				ByteString bs =
						(ByteString) ref;
				String s = bs.toStringUtf8();
				sid_ = s;
				return s;
			}
		}
		@Override
		public ByteString getSidBytes() {
			Object ref = sid_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8(
						(String) ref);
				sid_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		public static final int CID_FIELD_NUMBER = 3;
		private Int64Value cid_;
		@Override
		public boolean hasCid() {
			return cid_ != null;
		}
		@Override
		public Int64Value getCid() {
			return cid_ == null ? Int64Value.getDefaultInstance() : cid_;
		}
		@Override
		public Int64ValueOrBuilder getCidOrBuilder() {
			return getCid();
		}

		public static final int TYPE_FIELD_NUMBER = 4;
		private int type_;

		public int getType() {
			return type_;
		}

		public static final int CHANGE_FIELD_NUMBER = 5;
		private long change_;

		public long getChange() {
			return change_;
		}

		public static final int SEQUENCE_FIELD_NUMBER = 6;
		private long sequence_;

		public long getSequence() {
			return sequence_;
		}

		private byte memoizedIsInitialized = -1;
		@Override
		public final boolean isInitialized() {
			byte isInitialized = memoizedIsInitialized;
			if (isInitialized == 1) return true;
			if (isInitialized == 0) return false;
			memoizedIsInitialized = 1;
			return true;
		}

		@Override
		public void writeTo(CodedOutputStream output) throws IOException {
			if (status_ != null) {
				output.writeMessage(1, getStatus());
			}
			if (!getSidBytes().isEmpty()) {
				GeneratedMessageV3.writeString(output, 2, sid_);
			}
			if (cid_ != null) {
				output.writeMessage(3, getCid());
			}
			if (type_ != 0) {
				output.writeInt32(4, type_);
			}
			if (change_ != 0L) {
				output.writeInt64(5, change_);
			}
			if (sequence_ != 0L) {
				output.writeInt64(6, sequence_);
			}
			unknownFields.writeTo(output);
		}

		@Override
		public int getSerializedSize() {
			int size = memoizedSize;
			if (size != -1) return size;

			size = 0;
			if (status_ != null) {
				size += CodedOutputStream.computeMessageSize(1, getStatus());
			}
			if (!getSidBytes().isEmpty()) {
				size += GeneratedMessageV3.computeStringSize(2, sid_);
			}
			if (cid_ != null) {
				size += CodedOutputStream.computeMessageSize(3, getCid());
			}
			if (type_ != 0) {
				size += CodedOutputStream.computeInt32Size(4, type_);
			}
			if (change_ != 0L) {
				size += CodedOutputStream.computeInt64Size(5, change_);
			}
			if (sequence_ != 0L) {
				size += CodedOutputStream.computeInt64Size(6, sequence_);
			}
			size += unknownFields.getSerializedSize();
			memoizedSize = size;
			return size;
		}

		@Override
		public boolean equals(final Object obj) {
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof DocumentBasic)) {
				return super.equals(obj);
			}
			DocumentBasic other = (DocumentBasic) obj;

			if (hasStatus() != other.hasStatus()) return false;
			if (hasStatus()) {
				if (!getStatus()
						.equals(other.getStatus())) return false;
			}
			if (!getSid()
					.equals(other.getSid())) return false;
			if (hasCid() != other.hasCid()) return false;
			if (hasCid()) {
				if (!getCid()
						.equals(other.getCid())) return false;
			}
			if (getType()
					!= other.getType()) return false;
			if (getChange()
					!= other.getChange()) return false;
			if (getSequence()
					!= other.getSequence()) return false;
			if (!unknownFields.equals(other.unknownFields)) return false;
			return true;
		}

		@Override
		public int hashCode() {
			if (memoizedHashCode != 0) {
				return memoizedHashCode;
			}
			int hash = 41;
			hash = (19 * hash) + getDescriptor().hashCode();
			if (hasStatus()) {
				hash = (37 * hash) + STATUS_FIELD_NUMBER;
				hash = (53 * hash) + getStatus().hashCode();
			}
			hash = (37 * hash) + SID_FIELD_NUMBER;
			hash = (53 * hash) + getSid().hashCode();
			if (hasCid()) {
				hash = (37 * hash) + CID_FIELD_NUMBER;
				hash = (53 * hash) + getCid().hashCode();
			}
			hash = (37 * hash) + TYPE_FIELD_NUMBER;
			hash = (53 * hash) + getType();
			hash = (37 * hash) + CHANGE_FIELD_NUMBER;
			hash = (53 * hash) + Internal.hashLong(
					getChange());
			hash = (37 * hash) + SEQUENCE_FIELD_NUMBER;
			hash = (53 * hash) + Internal.hashLong(
					getSequence());
			hash = (29 * hash) + unknownFields.hashCode();
			memoizedHashCode = hash;
			return hash;
		}

		public static DocumentBasic parseFrom(
				ByteBuffer data)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}
		public static DocumentBasic parseFrom(
				ByteBuffer data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}
		public static DocumentBasic parseFrom(
				ByteString data)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}
		public static DocumentBasic parseFrom(
				ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}
		public static DocumentBasic parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}
		public static DocumentBasic parseFrom(
				byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}
		public static DocumentBasic parseFrom(InputStream input)
				throws IOException {
			return GeneratedMessageV3
					.parseWithIOException(PARSER, input);
		}
		public static DocumentBasic parseFrom(
				InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return GeneratedMessageV3
					.parseWithIOException(PARSER, input, extensionRegistry);
		}
		public static DocumentBasic parseDelimitedFrom(InputStream input)
				throws IOException {
			return GeneratedMessageV3
					.parseDelimitedWithIOException(PARSER, input);
		}
		public static DocumentBasic parseDelimitedFrom(
				InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return GeneratedMessageV3
					.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
		}
		public static DocumentBasic parseFrom(
				CodedInputStream input)
				throws IOException {
			return GeneratedMessageV3
					.parseWithIOException(PARSER, input);
		}
		public static DocumentBasic parseFrom(
				CodedInputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return GeneratedMessageV3
					.parseWithIOException(PARSER, input, extensionRegistry);
		}

		@Override
		public Builder newBuilderForType() { return newBuilder(); }
		public static Builder newBuilder() {
			return DEFAULT_INSTANCE.toBuilder();
		}
		public static Builder newBuilder(DocumentBasic prototype) {
			return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
		}
		@Override
		public Builder toBuilder() {
			return this == DEFAULT_INSTANCE
					? new Builder() : new Builder().mergeFrom(this);
		}

		@Override
		protected Builder newBuilderForType(
				BuilderParent parent) {
			Builder builder = new Builder(parent);
			return builder;
		}
		public static final class Builder extends
				GeneratedMessageV3.Builder<Builder> implements
				DocumentBasicOrBuilder {
			public static final Descriptors.Descriptor getDescriptor() {
				return internal_static_DocumentBasic_descriptor;
			}

			@Override
			protected FieldAccessorTable internalGetFieldAccessorTable() {
				return internal_static_DocumentBasic_fieldAccessorTable
						.ensureFieldAccessorsInitialized(
								DocumentBasic.class, Builder.class);
			}

			private Builder() {

				maybeForceBuilderInitialization();
			}

			private Builder(
					BuilderParent parent) {
				super(parent);
				maybeForceBuilderInitialization();
			}
			private void maybeForceBuilderInitialization() {
				if (DocumentBasic.alwaysUseFieldBuilders) {
				}
			}
			@Override
			public Builder clear() {
				super.clear();
				if (statusBuilder_ == null) {
					status_ = null;
				} else {
					status_ = null;
					statusBuilder_ = null;
				}
				sid_ = "";

				if (cidBuilder_ == null) {
					cid_ = null;
				} else {
					cid_ = null;
					cidBuilder_ = null;
				}
				type_ = 0;

				change_ = 0L;

				sequence_ = 0L;

				return this;
			}

			@Override
			public Descriptors.Descriptor
			getDescriptorForType() {
				return internal_static_DocumentBasic_descriptor;
			}

			@Override
			public DocumentBasic getDefaultInstanceForType() {
				return DocumentBasic.getDefaultInstance();
			}

			@Override
			public DocumentBasic build() {
				DocumentBasic result = buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			@Override
			public DocumentBasic buildPartial() {
				DocumentBasic result = new DocumentBasic(this);
				if (statusBuilder_ == null) {
					result.status_ = status_;
				} else {
					result.status_ = statusBuilder_.build();
				}
				result.sid_ = sid_;
				if (cidBuilder_ == null) {
					result.cid_ = cid_;
				} else {
					result.cid_ = cidBuilder_.build();
				}
				result.type_ = type_;
				result.change_ = change_;
				result.sequence_ = sequence_;
				onBuilt();
				return result;
			}

			@Override
			public Builder clone() {
				return super.clone();
			}
			@Override
			public Builder setField(
					Descriptors.FieldDescriptor field,
					Object value) {
				return super.setField(field, value);
			}
			@Override
			public Builder clearField(
					Descriptors.FieldDescriptor field) {
				return super.clearField(field);
			}
			@Override
			public Builder clearOneof(
					Descriptors.OneofDescriptor oneof) {
				return super.clearOneof(oneof);
			}
			@Override
			public Builder setRepeatedField(
					Descriptors.FieldDescriptor field,
					int index, Object value) {
				return super.setRepeatedField(field, index, value);
			}
			@Override
			public Builder addRepeatedField(
					Descriptors.FieldDescriptor field,
					Object value) {
				return super.addRepeatedField(field, value);
			}
			@Override
			public Builder mergeFrom(Message other) {
				if (other instanceof DocumentBasic) {
					return mergeFrom((DocumentBasic)other);
				} else {
					super.mergeFrom(other);
					return this;
				}
			}

			public Builder mergeFrom(DocumentBasic other) {
				if (other == DocumentBasic.getDefaultInstance()) return this;
				if (other.hasStatus()) {
					mergeStatus(other.getStatus());
				}
				if (!other.getSid().isEmpty()) {
					sid_ = other.sid_;
					onChanged();
				}
				if (other.hasCid()) {
					mergeCid(other.getCid());
				}
				if (other.getType() != 0) {
					setType(other.getType());
				}
				if (other.getChange() != 0L) {
					setChange(other.getChange());
				}
				if (other.getSequence() != 0L) {
					setSequence(other.getSequence());
				}
				this.mergeUnknownFields(other.unknownFields);
				onChanged();
				return this;
			}

			@Override
			public final boolean isInitialized() {
				return true;
			}

			@Override
			public Builder mergeFrom(
					CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
				DocumentBasic parsedMessage = null;
				try {
					parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
				} catch (InvalidProtocolBufferException e) {
					parsedMessage = (DocumentBasic) e.getUnfinishedMessage();
					throw e.unwrapIOException();
				} finally {
					if (parsedMessage != null) {
						mergeFrom(parsedMessage);
					}
				}
				return this;
			}

			private Int32Value status_;
			private SingleFieldBuilderV3<
					Int32Value, Int32Value.Builder, Int32ValueOrBuilder> statusBuilder_;

			public boolean hasStatus() {
				return statusBuilder_ != null || status_ != null;
			}

			public Int32Value getStatus() {
				if (statusBuilder_ == null) {
					return status_ == null ? Int32Value.getDefaultInstance() : status_;
				} else {
					return statusBuilder_.getMessage();
				}
			}

			public Builder setStatus(Int32Value value) {
				if (statusBuilder_ == null) {
					Objects.requireNonNull(value);
					status_ = value;
					onChanged();
				} else {
					statusBuilder_.setMessage(value);
				}

				return this;
			}

			public Builder setStatus(
					Int32Value.Builder builderForValue) {
				if (statusBuilder_ == null) {
					status_ = builderForValue.build();
					onChanged();
				} else {
					statusBuilder_.setMessage(builderForValue.build());
				}

				return this;
			}
			public Builder mergeStatus(Int32Value value) {
				if (statusBuilder_ == null) {
					if (status_ != null) {
						status_ =
								Int32Value.newBuilder(status_).mergeFrom(value).buildPartial();
					} else {
						status_ = value;
					}
					onChanged();
				} else {
					statusBuilder_.mergeFrom(value);
				}

				return this;
			}
			public Builder clearStatus() {
				if (statusBuilder_ == null) {
					status_ = null;
					onChanged();
				} else {
					status_ = null;
					statusBuilder_ = null;
				}

				return this;
			}
			public Int32Value.Builder getStatusBuilder() {

				onChanged();
				return getStatusFieldBuilder().getBuilder();
			}
			public Int32ValueOrBuilder getStatusOrBuilder() {
				if (statusBuilder_ != null) {
					return statusBuilder_.getMessageOrBuilder();
				} else {
					return status_ == null ?
							Int32Value.getDefaultInstance() : status_;
				}
			}
			private SingleFieldBuilderV3<
					Int32Value, Int32Value.Builder, Int32ValueOrBuilder>
			getStatusFieldBuilder() {
				if (statusBuilder_ == null) {
					statusBuilder_ = new SingleFieldBuilderV3<>(
							getStatus(),
							getParentForChildren(),
							isClean());
					status_ = null;
				}
				return statusBuilder_ ;
			}

			private Object sid_ = "";
			public String getSid() {
				Object ref = sid_;
				if (!(ref instanceof String)) {
					ByteString bs = (ByteString) ref;
					String s = bs.toStringUtf8();
					sid_ = s;
					return s;
				} else {
					return (String) ref;
				}
			}
			public ByteString getSidBytes() {
				Object ref = sid_;
				if (ref instanceof String) {
					ByteString b =
							ByteString.copyFromUtf8((String) ref);
					sid_ = b;
					return b;
				} else {
					return (ByteString) ref;
				}
			}
			public Builder setSid(String value) {
				Objects.requireNonNull(value);

				sid_ = value;
				onChanged();
				return this;
			}
			public Builder clearSid() {

				sid_ = getDefaultInstance().getSid();
				onChanged();
				return this;
			}
			public Builder setSidBytes(
					ByteString value) {
				Objects.requireNonNull(value);
				checkByteStringIsUtf8(value);

				sid_ = value;
				onChanged();
				return this;
			}

			private Int64Value cid_;
			private SingleFieldBuilderV3<
					Int64Value, Int64Value.Builder, Int64ValueOrBuilder> cidBuilder_;

			public boolean hasCid() {
				return cidBuilder_ != null || cid_ != null;
			}

			public Int64Value getCid() {
				if (cidBuilder_ == null) {
					return cid_ == null ? Int64Value.getDefaultInstance() : cid_;
				} else {
					return cidBuilder_.getMessage();
				}
			}

			public Builder setCid(Int64Value value) {
				if (cidBuilder_ == null) {
					Objects.requireNonNull(value);
					cid_ = value;
					onChanged();
				} else {
					cidBuilder_.setMessage(value);
				}

				return this;
			}

			public Builder setCid(
					Int64Value.Builder builderForValue) {
				if (cidBuilder_ == null) {
					cid_ = builderForValue.build();
					onChanged();
				} else {
					cidBuilder_.setMessage(builderForValue.build());
				}

				return this;
			}
			public Builder mergeCid(Int64Value value) {
				if (cidBuilder_ == null) {
					if (cid_ != null) {
						cid_ =
								Int64Value.newBuilder(cid_).mergeFrom(value).buildPartial();
					} else {
						cid_ = value;
					}
					onChanged();
				} else {
					cidBuilder_.mergeFrom(value);
				}

				return this;
			}
			public Builder clearCid() {
				if (cidBuilder_ == null) {
					cid_ = null;
					onChanged();
				} else {
					cid_ = null;
					cidBuilder_ = null;
				}

				return this;
			}
			public Int64Value.Builder getCidBuilder() {

				onChanged();
				return getCidFieldBuilder().getBuilder();
			}
			public Int64ValueOrBuilder getCidOrBuilder() {
				if (cidBuilder_ != null) {
					return cidBuilder_.getMessageOrBuilder();
				} else {
					return cid_ == null ?
							Int64Value.getDefaultInstance() : cid_;
				}
			}
			private SingleFieldBuilderV3<
					Int64Value, Int64Value.Builder, Int64ValueOrBuilder>
			getCidFieldBuilder() {
				if (cidBuilder_ == null) {
					cidBuilder_ = new SingleFieldBuilderV3<>(
							getCid(),
							getParentForChildren(),
							isClean());
					cid_ = null;
				}
				return cidBuilder_ ;
			}

			private int type_ ;
			public int getType() {
				return type_;
			}
			public Builder setType(int value) {

				type_ = value;
				onChanged();
				return this;
			}
			public Builder clearType() {

				type_ = 0;
				onChanged();
				return this;
			}

			private long change_ ;
			public long getChange() {
				return change_;
			}
			public Builder setChange(long value) {

				change_ = value;
				onChanged();
				return this;
			}
			public Builder clearChange() {

				change_ = 0L;
				onChanged();
				return this;
			}

			private long sequence_ ;
			public long getSequence() {
				return sequence_;
			}
			public Builder setSequence(long value) {

				sequence_ = value;
				onChanged();
				return this;
			}
			public Builder clearSequence() {

				sequence_ = 0L;
				onChanged();
				return this;
			}
			@Override
			public final Builder setUnknownFields(
					final UnknownFieldSet unknownFields) {
				return super.setUnknownFields(unknownFields);
			}

			@Override
			public final Builder mergeUnknownFields(
					final UnknownFieldSet unknownFields) {
				return super.mergeUnknownFields(unknownFields);
			}
		}

		private static final DocumentBasic DEFAULT_INSTANCE;
		static {
			DEFAULT_INSTANCE = new DocumentBasic();
		}
		public static DocumentBasic getDefaultInstance() {
			return DEFAULT_INSTANCE;
		}

		private static final Parser<DocumentBasic>
				PARSER = new AbstractParser<DocumentBasic>() {
			@Override
			public DocumentBasic parsePartialFrom(
					CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws InvalidProtocolBufferException {
				return new DocumentBasic(input, extensionRegistry);
			}
		};
		public static Parser<DocumentBasic> parser() {
			return PARSER;
		}

		@Override
		public Parser<DocumentBasic> getParserForType() {
			return PARSER;
		}

		@Override
		public DocumentBasic getDefaultInstanceForType() {
			return DEFAULT_INSTANCE;
		}

	}

	public interface DocumentEntityOrBuilder extends MessageOrBuilder {
		boolean hasStatus();
		Int32Value getStatus();
		Int32ValueOrBuilder getStatusOrBuilder();

		boolean hasSid();
		StringValue getSid();
		StringValueOrBuilder getSidOrBuilder();

		boolean hasCid();
		Int64Value getCid();
		Int64ValueOrBuilder getCidOrBuilder();

		int getType();

		long getChange();

		long getSequence();

		List<DocumentEntity.DocumentEntityAttr>
		getAttrsList();
		DocumentEntity.DocumentEntityAttr getAttrs(int index);
		int getAttrsCount();
		List<? extends DocumentEntity.DocumentEntityAttrOrBuilder>
		getAttrsOrBuilderList();
		DocumentEntity.DocumentEntityAttrOrBuilder getAttrsOrBuilder(
				int index);
	}
	public static final class DocumentEntity extends GeneratedMessageV3 implements DocumentEntityOrBuilder {
		private static final long serialVersionUID = 0L;

		private DocumentEntity(GeneratedMessageV3.Builder<?> builder) {
			super(builder);
		}
		private DocumentEntity()  {
			attrs_ = Collections.emptyList();
		}

		@Override
		@SuppressWarnings("unused")
		protected Object newInstance(UnusedPrivateParameter unused) {
			return new DocumentEntity();
		}

		@Override
		public final UnknownFieldSet getUnknownFields() {
			return unknownFields;
		}

		@SuppressWarnings("unused")
		private DocumentEntity(CodedInputStream input,
							   ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			this();
			Objects.requireNonNull(extensionRegistry);
			int mutable_bitField0_ = 0;
			UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
			try {
				boolean done = false;
				while (!done) {
					int tag = input.readTag();
					switch (tag) {
						case 0:
							done = true;
							break;
						case 10:
							Int32Value.Builder subBuilder = null;
							if (status_ != null) {
								subBuilder = status_.toBuilder();
							}
							status_ = input.readMessage(Int32Value.parser(), extensionRegistry);
							if (subBuilder != null) {
								subBuilder.mergeFrom(status_);
								status_ = subBuilder.buildPartial();
							}

							break;
						case 18:
							StringValue.Builder subBuilder2 = null;
							if (sid_ != null) {
								subBuilder2 = sid_.toBuilder();
							}
							sid_ = input.readMessage(StringValue.parser(), extensionRegistry);
							if (subBuilder2 != null) {
								subBuilder2.mergeFrom(sid_);
								sid_ = subBuilder2.buildPartial();
							}

							break;
						case 26:
							Int64Value.Builder subBuilder3 = null;
							if (cid_ != null) {
								subBuilder3 = cid_.toBuilder();
							}
							cid_ = input.readMessage(Int64Value.parser(), extensionRegistry);
							if (subBuilder3 != null) {
								subBuilder3.mergeFrom(cid_);
								cid_ = subBuilder3.buildPartial();
							}

							break;
						case 32:

							type_ = input.readInt32();
							break;
						case 40:

							change_ = input.readInt64();
							break;
						case 48:

							sequence_ = input.readInt64();
							break;
						case 58:
							if ((mutable_bitField0_ & 0x00000001) == 0) {
								attrs_ = new ArrayList<DocumentEntityAttr>();
								mutable_bitField0_ |= 0x00000001;
							}
							attrs_.add(
									input.readMessage(DocumentEntityAttr.parser(), extensionRegistry));
							break;
						default:
							if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
								done = true;
							}
							break;
					}
				}
			} catch (InvalidProtocolBufferException e) {
				throw e.setUnfinishedMessage(this);
			} catch (IOException e) {
				throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
			} finally {
				if (((mutable_bitField0_ & 0x00000001) != 0)) {
					attrs_ = Collections.unmodifiableList(attrs_);
				}
				this.unknownFields = unknownFields.build();
				makeExtensionsImmutable();
			}
		}
		public static final Descriptors.Descriptor getDescriptor() {
			return internal_static_DocumentEntity_descriptor;
		}

		@Override
		protected FieldAccessorTable internalGetFieldAccessorTable() {
			return internal_static_DocumentEntity_fieldAccessorTable
					.ensureFieldAccessorsInitialized(
							DocumentEntity.class, Builder.class);
		}

		public interface DocumentEntityAttrOrBuilder extends MessageOrBuilder {

			String getMark();
			ByteString getMarkBytes();

			boolean hasMd5();
			StringValue getMd5();
			StringValueOrBuilder getMd5OrBuilder();

			boolean getValueBoolean();

			int getValueInteger();

			long getValueLong();

			float getValueFloat();

			double getValueDouble();

			String getValueString();
			ByteString getValueStringBytes();

			DocumentEntityAttr.ValueCase getValueCase();
		}
		public static final class DocumentEntityAttr extends GeneratedMessageV3 implements DocumentEntityAttrOrBuilder {
			private static final long serialVersionUID = 0L;

			private DocumentEntityAttr(GeneratedMessageV3.Builder<?> builder) {
				super(builder);
			}
			private DocumentEntityAttr()  {
				mark_ = "";
			}

			@Override
			@SuppressWarnings("unused")
			protected Object newInstance(UnusedPrivateParameter unused) {
				return new DocumentEntityAttr();
			}

			@Override
			public final UnknownFieldSet getUnknownFields() {
				return unknownFields;
			}

			@SuppressWarnings("unused")
			private DocumentEntityAttr(CodedInputStream input,
									   ExtensionRegistryLite extensionRegistry)
					throws InvalidProtocolBufferException {
				this();
				Objects.requireNonNull(extensionRegistry);
				UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
				try {
					boolean done = false;
					while (!done) {
						int tag = input.readTag();
						switch (tag) {
							case 0:
								done = true;
								break;
							case 10:
								String s = input.readStringRequireUtf8();

								mark_ = s;
								break;
							case 18:
								StringValue.Builder subBuilder = null;
								if (md5_ != null) {
									subBuilder = md5_.toBuilder();
								}
								md5_ = input.readMessage(StringValue.parser(), extensionRegistry);
								if (subBuilder != null) {
									subBuilder.mergeFrom(md5_);
									md5_ = subBuilder.buildPartial();
								}

								break;
							case 24:
								valueCase_ = 3;
								value_ = input.readBool();
								break;
							case 32:
								valueCase_ = 4;
								value_ = input.readInt32();
								break;
							case 40:
								valueCase_ = 5;
								value_ = input.readInt64();
								break;
							case 53:
								valueCase_ = 6;
								value_ = input.readFloat();
								break;
							case 57:
								valueCase_ = 7;
								value_ = input.readDouble();
								break;
							case 66:
								String s2 = input.readStringRequireUtf8();
								valueCase_ = 8;
								value_ = s2;
								break;
							default:
								if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
									done = true;
								}
								break;
						}
					}
				} catch (InvalidProtocolBufferException e) {
					throw e.setUnfinishedMessage(this);
				} catch (IOException e) {
					throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
				} finally {
					this.unknownFields = unknownFields.build();
					makeExtensionsImmutable();
				}
			}
			public static final Descriptors.Descriptor getDescriptor() {
				return internal_static_DocumentEntity_DocumentEntityAttr_descriptor;
			}

			@Override
			protected FieldAccessorTable internalGetFieldAccessorTable() {
				return internal_static_DocumentEntity_DocumentEntityAttr_fieldAccessorTable
						.ensureFieldAccessorsInitialized(
								DocumentEntityAttr.class, Builder.class);
			}

			private int valueCase_ = 0;
			private Object value_;
			public enum ValueCase
					implements com.google.protobuf.Internal.EnumLite,
					InternalOneOfEnum {
				VALUEBOOLEAN(3),
				VALUEINTEGER(4),
				VALUELONG(5),
				VALUEFLOAT(6),
				VALUEDOUBLE(7),
				VALUESTRING(8),
				VALUE_NOT_SET(0);
				private final int value;
				private ValueCase(int value) {
					this.value = value;
				}

				@Deprecated
				public static ValueCase valueOf(int value) {
					return forNumber(value);
				}

				public static ValueCase forNumber(int value) {
					switch (value) {
						case 3: return VALUEBOOLEAN;
						case 4: return VALUEINTEGER;
						case 5: return VALUELONG;
						case 6: return VALUEFLOAT;
						case 7: return VALUEDOUBLE;
						case 8: return VALUESTRING;
						case 0: return VALUE_NOT_SET;
						default: return null;
					}
				}
				@Override
				public int getNumber() {
					return this.value;
				}
			};

			public ValueCase
			getValueCase() {
				return ValueCase.forNumber(
						valueCase_);
			}

			public static final int MARK_FIELD_NUMBER = 1;
			private volatile Object mark_;
			public String getMark() {
				Object ref = mark_;
				if (ref instanceof String) {
					return (String) ref;
				} else {
					ByteString bs =
							(ByteString) ref;
					String s = bs.toStringUtf8();
					mark_ = s;
					return s;
				}
			}
			public ByteString getMarkBytes() {
				Object ref = mark_;
				if (ref instanceof String) {
					ByteString b = ByteString.copyFromUtf8(
							(String) ref);
					mark_ = b;
					return b;
				} else {
					return (ByteString) ref;
				}
			}

			public static final int MD5_FIELD_NUMBER = 2;
			private StringValue md5_;
			public boolean hasMd5() {
				return md5_ != null;
			}
			public StringValue getMd5() {
				return md5_ == null ? StringValue.getDefaultInstance() : md5_;
			}
			public StringValueOrBuilder getMd5OrBuilder() {
				return getMd5();
			}

			public static final int VALUEBOOLEAN_FIELD_NUMBER = 3;

			public boolean getValueBoolean() {
				if (valueCase_ == 3) {
					return (boolean) value_;
				}
				return false;
			}

			public static final int VALUEINTEGER_FIELD_NUMBER = 4;

			public int getValueInteger() {
				if (valueCase_ == 4) {
					return (int) value_;
				}
				return 0;
			}

			public static final int VALUELONG_FIELD_NUMBER = 5;

			public long getValueLong() {
				if (valueCase_ == 5) {
					return (long) value_;
				}
				return 0L;
			}

			public static final int VALUEFLOAT_FIELD_NUMBER = 6;

			public float getValueFloat() {
				if (valueCase_ == 6) {
					return (float) value_;
				}
				return 0F;
			}

			public static final int VALUEDOUBLE_FIELD_NUMBER = 7;

			public double getValueDouble() {
				if (valueCase_ == 7) {
					return (double) value_;
				}
				return 0D;
			}

			public static final int VALUESTRING_FIELD_NUMBER = 8;

			public String getValueString() {
				Object ref = "";
				if (valueCase_ == 8) {
					ref = value_;
				}
				if (ref instanceof String) {
					return (String) ref;
				} else {
					ByteString bs =
							(ByteString) ref;
					String s = bs.toStringUtf8();
					if (valueCase_ == 8) {
						value_ = s;
					}
					return s;
				}
			}
			public ByteString getValueStringBytes() {
				Object ref = "";
				if (valueCase_ == 8) {
					ref = value_;
				}
				if (ref instanceof String) {
					ByteString b = ByteString.copyFromUtf8(
							(String) ref);
					if (valueCase_ == 8) {
						value_ = b;
					}
					return b;
				} else {
					return (ByteString) ref;
				}
			}

			private byte memoizedIsInitialized = -1;
			@Override
			public final boolean isInitialized() {
				byte isInitialized = memoizedIsInitialized;
				if (isInitialized == 1) return true;
				if (isInitialized == 0) return false;
				memoizedIsInitialized = 1;
				return true;
			}

			@Override
			public void writeTo(CodedOutputStream output) throws IOException {
				if (!getMarkBytes().isEmpty()) {
					GeneratedMessageV3.writeString(output, 1, mark_);
				}
				if (md5_ != null) {
					output.writeMessage(2, getMd5());
				}
				if (valueCase_ == 3) {
					output.writeBool(
							3, (boolean)((Boolean) value_));
				}
				if (valueCase_ == 4) {
					output.writeInt32(
							4, (int)((Integer) value_));
				}
				if (valueCase_ == 5) {
					output.writeInt64(
							5, (long)((Long) value_));
				}
				if (valueCase_ == 6) {
					output.writeFloat(
							6, (float)((Float) value_));
				}
				if (valueCase_ == 7) {
					output.writeDouble(
							7, (double)((Double) value_));
				}
				if (valueCase_ == 8) {
					GeneratedMessageV3.writeString(output, 8, value_);
				}
				unknownFields.writeTo(output);
			}

			@Override
			public int getSerializedSize() {
				int size = memoizedSize;
				if (size != -1) return size;

				size = 0;
				if (!getMarkBytes().isEmpty()) {
					size += GeneratedMessageV3.computeStringSize(1, mark_);
				}
				if (md5_ != null) {
					size += CodedOutputStream.computeMessageSize(2, getMd5());
				}
				if (valueCase_ == 3) {
					size += CodedOutputStream.computeBoolSize(
							3, (boolean)((Boolean) value_));
				}
				if (valueCase_ == 4) {
					size += CodedOutputStream.computeInt32Size(
							4, (int)((Integer) value_));
				}
				if (valueCase_ == 5) {
					size += CodedOutputStream.computeInt64Size(
							5, (long)((Long) value_));
				}
				if (valueCase_ == 6) {
					size += CodedOutputStream.computeFloatSize(
							6, (float)((Float) value_));
				}
				if (valueCase_ == 7) {
					size += CodedOutputStream.computeDoubleSize(
							7, (double)((Double) value_));
				}
				if (valueCase_ == 8) {
					size += GeneratedMessageV3.computeStringSize(8, value_);
				}
				size += unknownFields.getSerializedSize();
				memoizedSize = size;
				return size;
			}

			@Override
			public boolean equals(final Object obj) {
				if (obj == this) {
					return true;
				}
				if (!(obj instanceof DocumentEntityAttr)) {
					return super.equals(obj);
				}
				DocumentEntityAttr other = (DocumentEntityAttr) obj;

				if (!getMark()
						.equals(other.getMark())) return false;
				if (hasMd5() != other.hasMd5()) return false;
				if (hasMd5()) {
					if (!getMd5()
							.equals(other.getMd5())) return false;
				}
				if (!getValueCase().equals(other.getValueCase())) return false;
				switch (valueCase_) {
					case 3:
						if (getValueBoolean()
								!= other.getValueBoolean()) return false;
						break;
					case 4:
						if (getValueInteger()
								!= other.getValueInteger()) return false;
						break;
					case 5:
						if (getValueLong()
								!= other.getValueLong()) return false;
						break;
					case 6:
						if (Float.floatToIntBits(getValueFloat())
								!= Float.floatToIntBits(
								other.getValueFloat())) return false;
						break;
					case 7:
						if (Double.doubleToLongBits(getValueDouble())
								!= Double.doubleToLongBits(
								other.getValueDouble())) return false;
						break;
					case 8:
						if (!getValueString()
								.equals(other.getValueString())) return false;
						break;
					case 0:
					default:
				}
				if (!unknownFields.equals(other.unknownFields)) return false;
				return true;
			}

			@Override
			public int hashCode() {
				if (memoizedHashCode != 0) {
					return memoizedHashCode;
				}
				int hash = 41;
				hash = (19 * hash) + getDescriptor().hashCode();
				hash = (37 * hash) + MARK_FIELD_NUMBER;
				hash = (53 * hash) + getMark().hashCode();
				if (hasMd5()) {
					hash = (37 * hash) + MD5_FIELD_NUMBER;
					hash = (53 * hash) + getMd5().hashCode();
				}
				switch (valueCase_) {
					case 3:
						hash = (37 * hash) + VALUEBOOLEAN_FIELD_NUMBER;
						hash = (53 * hash) + Internal.hashBoolean(
								getValueBoolean());
						break;
					case 4:
						hash = (37 * hash) + VALUEINTEGER_FIELD_NUMBER;
						hash = (53 * hash) + getValueInteger();
						break;
					case 5:
						hash = (37 * hash) + VALUELONG_FIELD_NUMBER;
						hash = (53 * hash) + Internal.hashLong(
								getValueLong());
						break;
					case 6:
						hash = (37 * hash) + VALUEFLOAT_FIELD_NUMBER;
						hash = (53 * hash) + Float.floatToIntBits(
								getValueFloat());
						break;
					case 7:
						hash = (37 * hash) + VALUEDOUBLE_FIELD_NUMBER;
						hash = (53 * hash) + Internal.hashLong(
								Double.doubleToLongBits(getValueDouble()));
						break;
					case 8:
						hash = (37 * hash) + VALUESTRING_FIELD_NUMBER;
						hash = (53 * hash) + getValueString().hashCode();
						break;
					case 0:
					default:
				}
				hash = (29 * hash) + unknownFields.hashCode();
				memoizedHashCode = hash;
				return hash;
			}

			public static DocumentEntityAttr parseFrom(
					ByteBuffer data)
					throws InvalidProtocolBufferException {
				return PARSER.parseFrom(data);
			}
			public static DocumentEntityAttr parseFrom(
					ByteBuffer data,
					ExtensionRegistryLite extensionRegistry)
					throws InvalidProtocolBufferException {
				return PARSER.parseFrom(data, extensionRegistry);
			}
			public static DocumentEntityAttr parseFrom(
					ByteString data)
					throws InvalidProtocolBufferException {
				return PARSER.parseFrom(data);
			}
			public static DocumentEntityAttr parseFrom(
					ByteString data,
					ExtensionRegistryLite extensionRegistry)
					throws InvalidProtocolBufferException {
				return PARSER.parseFrom(data, extensionRegistry);
			}
			public static DocumentEntityAttr parseFrom(byte[] data)
					throws InvalidProtocolBufferException {
				return PARSER.parseFrom(data);
			}
			public static DocumentEntityAttr parseFrom(
					byte[] data,
					ExtensionRegistryLite extensionRegistry)
					throws InvalidProtocolBufferException {
				return PARSER.parseFrom(data, extensionRegistry);
			}
			public static DocumentEntityAttr parseFrom(InputStream input)
					throws IOException {
				return GeneratedMessageV3
						.parseWithIOException(PARSER, input);
			}
			public static DocumentEntityAttr parseFrom(
					InputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
				return GeneratedMessageV3
						.parseWithIOException(PARSER, input, extensionRegistry);
			}
			public static DocumentEntityAttr parseDelimitedFrom(InputStream input)
					throws IOException {
				return GeneratedMessageV3
						.parseDelimitedWithIOException(PARSER, input);
			}
			public static DocumentEntityAttr parseDelimitedFrom(
					InputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
				return GeneratedMessageV3
						.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
			}
			public static DocumentEntityAttr parseFrom(
					CodedInputStream input)
					throws IOException {
				return GeneratedMessageV3
						.parseWithIOException(PARSER, input);
			}
			public static DocumentEntityAttr parseFrom(
					CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
				return GeneratedMessageV3
						.parseWithIOException(PARSER, input, extensionRegistry);
			}

			@Override
			public Builder newBuilderForType() { return newBuilder(); }
			public static Builder newBuilder() {
				return DEFAULT_INSTANCE.toBuilder();
			}
			public static Builder newBuilder(DocumentEntityAttr prototype) {
				return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
			}
			@Override
			public Builder toBuilder() {
				return this == DEFAULT_INSTANCE
						? new Builder() : new Builder().mergeFrom(this);
			}

			@Override
			protected Builder newBuilderForType(
					BuilderParent parent) {
				Builder builder = new Builder(parent);
				return builder;
			}
			public static final class Builder extends
					GeneratedMessageV3.Builder<Builder> implements
					DocumentEntityAttrOrBuilder {
				public static final Descriptors.Descriptor getDescriptor() {
					return internal_static_DocumentEntity_DocumentEntityAttr_descriptor;
				}

				@Override
				protected FieldAccessorTable internalGetFieldAccessorTable() {
					return internal_static_DocumentEntity_DocumentEntityAttr_fieldAccessorTable
							.ensureFieldAccessorsInitialized(
									DocumentEntityAttr.class, Builder.class);
				}

				private Builder() {

					maybeForceBuilderInitialization();
				}

				private Builder(
						BuilderParent parent) {
					super(parent);
					maybeForceBuilderInitialization();
				}
				private void maybeForceBuilderInitialization() {
					if (DocumentEntityAttr.alwaysUseFieldBuilders) {
					}
				}
				@Override
				public Builder clear() {
					super.clear();
					mark_ = "";

					if (md5Builder_ == null) {
						md5_ = null;
					} else {
						md5_ = null;
						md5Builder_ = null;
					}
					valueCase_ = 0;
					value_ = null;
					return this;
				}

				@Override
				public Descriptors.Descriptor
				getDescriptorForType() {
					return internal_static_DocumentEntity_DocumentEntityAttr_descriptor;
				}

				@Override
				public DocumentEntityAttr getDefaultInstanceForType() {
					return DocumentEntityAttr.getDefaultInstance();
				}

				@Override
				public DocumentEntityAttr build() {
					DocumentEntityAttr result = buildPartial();
					if (!result.isInitialized()) {
						throw newUninitializedMessageException(result);
					}
					return result;
				}

				@Override
				public DocumentEntityAttr buildPartial() {
					DocumentEntityAttr result = new DocumentEntityAttr(this);
					result.mark_ = mark_;
					if (md5Builder_ == null) {
						result.md5_ = md5_;
					} else {
						result.md5_ = md5Builder_.build();
					}
					if (valueCase_ == 3) {
						result.value_ = value_;
					}
					if (valueCase_ == 4) {
						result.value_ = value_;
					}
					if (valueCase_ == 5) {
						result.value_ = value_;
					}
					if (valueCase_ == 6) {
						result.value_ = value_;
					}
					if (valueCase_ == 7) {
						result.value_ = value_;
					}
					if (valueCase_ == 8) {
						result.value_ = value_;
					}
					result.valueCase_ = valueCase_;
					onBuilt();
					return result;
				}

				@Override
				public Builder clone() {
					return super.clone();
				}
				@Override
				public Builder setField(
						Descriptors.FieldDescriptor field,
						Object value) {
					return super.setField(field, value);
				}
				@Override
				public Builder clearField(
						Descriptors.FieldDescriptor field) {
					return super.clearField(field);
				}
				@Override
				public Builder clearOneof(
						Descriptors.OneofDescriptor oneof) {
					return super.clearOneof(oneof);
				}
				@Override
				public Builder setRepeatedField(
						Descriptors.FieldDescriptor field,
						int index, Object value) {
					return super.setRepeatedField(field, index, value);
				}
				@Override
				public Builder addRepeatedField(
						Descriptors.FieldDescriptor field,
						Object value) {
					return super.addRepeatedField(field, value);
				}
				@Override
				public Builder mergeFrom(Message other) {
					if (other instanceof DocumentEntityAttr) {
						return mergeFrom((DocumentEntityAttr)other);
					} else {
						super.mergeFrom(other);
						return this;
					}
				}

				public Builder mergeFrom(DocumentEntityAttr other) {
					if (other == DocumentEntityAttr.getDefaultInstance()) return this;
					if (!other.getMark().isEmpty()) {
						mark_ = other.mark_;
						onChanged();
					}
					if (other.hasMd5()) {
						mergeMd5(other.getMd5());
					}
					switch (other.getValueCase()) {
						case VALUEBOOLEAN: {
							setValueBoolean(other.getValueBoolean());
							break;
						}
						case VALUEINTEGER: {
							setValueInteger(other.getValueInteger());
							break;
						}
						case VALUELONG: {
							setValueLong(other.getValueLong());
							break;
						}
						case VALUEFLOAT: {
							setValueFloat(other.getValueFloat());
							break;
						}
						case VALUEDOUBLE: {
							setValueDouble(other.getValueDouble());
							break;
						}
						case VALUESTRING: {
							valueCase_ = 8;
							value_ = other.value_;
							onChanged();
							break;
						}
						case VALUE_NOT_SET: {
							break;
						}
					}
					this.mergeUnknownFields(other.unknownFields);
					onChanged();
					return this;
				}

				@Override
				public final boolean isInitialized() {
					return true;
				}

				@Override
				public Builder mergeFrom(
						CodedInputStream input,
						ExtensionRegistryLite extensionRegistry)
						throws IOException {
					DocumentEntityAttr parsedMessage = null;
					try {
						parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
					} catch (InvalidProtocolBufferException e) {
						parsedMessage = (DocumentEntityAttr) e.getUnfinishedMessage();
						throw e.unwrapIOException();
					} finally {
						if (parsedMessage != null) {
							mergeFrom(parsedMessage);
						}
					}
					return this;
				}
				private int valueCase_ = 0;
				private Object value_;
				public ValueCase
				getValueCase() {
					return ValueCase.forNumber(
							valueCase_);
				}

				public Builder clearValue() {
					valueCase_ = 0;
					value_ = null;
					onChanged();
					return this;
				}


				private Object mark_ = "";
				public String getMark() {
					Object ref = mark_;
					if (!(ref instanceof String)) {
						ByteString bs = (ByteString) ref;
						String s = bs.toStringUtf8();
						mark_ = s;
						return s;
					} else {
						return (String) ref;
					}
				}
				public ByteString getMarkBytes() {
					Object ref = mark_;
					if (ref instanceof String) {
						ByteString b =
								ByteString.copyFromUtf8((String) ref);
						mark_ = b;
						return b;
					} else {
						return (ByteString) ref;
					}
				}
				public Builder setMark(
						String value) {
					Objects.requireNonNull(value);

					mark_ = value;
					onChanged();
					return this;
				}
				public Builder clearMark() {

					mark_ = getDefaultInstance().getMark();
					onChanged();
					return this;
				}
				public Builder setMarkBytes(
						ByteString value) {
					Objects.requireNonNull(value);
					checkByteStringIsUtf8(value);

					mark_ = value;
					onChanged();
					return this;
				}

				private StringValue md5_;
				private SingleFieldBuilderV3<
						StringValue, StringValue.Builder, StringValueOrBuilder> md5Builder_;

				public boolean hasMd5() {
					return md5Builder_ != null || md5_ != null;
				}

				public StringValue getMd5() {
					if (md5Builder_ == null) {
						return md5_ == null ? StringValue.getDefaultInstance() : md5_;
					} else {
						return md5Builder_.getMessage();
					}
				}

				public Builder setMd5(StringValue value) {
					if (md5Builder_ == null) {
						Objects.requireNonNull(value);
						md5_ = value;
						onChanged();
					} else {
						md5Builder_.setMessage(value);
					}

					return this;
				}

				public Builder setMd5(
						StringValue.Builder builderForValue) {
					if (md5Builder_ == null) {
						md5_ = builderForValue.build();
						onChanged();
					} else {
						md5Builder_.setMessage(builderForValue.build());
					}

					return this;
				}
				public Builder mergeMd5(StringValue value) {
					if (md5Builder_ == null) {
						if (md5_ != null) {
							md5_ =
									StringValue.newBuilder(md5_).mergeFrom(value).buildPartial();
						} else {
							md5_ = value;
						}
						onChanged();
					} else {
						md5Builder_.mergeFrom(value);
					}

					return this;
				}
				public Builder clearMd5() {
					if (md5Builder_ == null) {
						md5_ = null;
						onChanged();
					} else {
						md5_ = null;
						md5Builder_ = null;
					}

					return this;
				}
				public StringValue.Builder getMd5Builder() {

					onChanged();
					return getMd5FieldBuilder().getBuilder();
				}
				public StringValueOrBuilder getMd5OrBuilder() {
					if (md5Builder_ != null) {
						return md5Builder_.getMessageOrBuilder();
					} else {
						return md5_ == null ?
								StringValue.getDefaultInstance() : md5_;
					}
				}
				private SingleFieldBuilderV3<
						StringValue, StringValue.Builder, StringValueOrBuilder>
				getMd5FieldBuilder() {
					if (md5Builder_ == null) {
						md5Builder_ = new SingleFieldBuilderV3<>(
								getMd5(),
								getParentForChildren(),
								isClean());
						md5_ = null;
					}
					return md5Builder_ ;
				}

				public boolean getValueBoolean() {
					if (valueCase_ == 3) {
						return (Boolean) value_;
					}
					return false;
				}
				public Builder setValueBoolean(boolean value) {
					valueCase_ = 3;
					value_ = value;
					onChanged();
					return this;
				}
				public Builder clearValueBoolean() {
					if (valueCase_ == 3) {
						valueCase_ = 0;
						value_ = null;
						onChanged();
					}
					return this;
				}

				public int getValueInteger() {
					if (valueCase_ == 4) {
						return (Integer) value_;
					}
					return 0;
				}
				public Builder setValueInteger(int value) {
					valueCase_ = 4;
					value_ = value;
					onChanged();
					return this;
				}
				public Builder clearValueInteger() {
					if (valueCase_ == 4) {
						valueCase_ = 0;
						value_ = null;
						onChanged();
					}
					return this;
				}

				public long getValueLong() {
					if (valueCase_ == 5) {
						return (Long) value_;
					}
					return 0L;
				}
				public Builder setValueLong(long value) {
					valueCase_ = 5;
					value_ = value;
					onChanged();
					return this;
				}
				public Builder clearValueLong() {
					if (valueCase_ == 5) {
						valueCase_ = 0;
						value_ = null;
						onChanged();
					}
					return this;
				}

				public float getValueFloat() {
					if (valueCase_ == 6) {
						return (Float) value_;
					}
					return 0F;
				}
				public Builder setValueFloat(float value) {
					valueCase_ = 6;
					value_ = value;
					onChanged();
					return this;
				}
				public Builder clearValueFloat() {
					if (valueCase_ == 6) {
						valueCase_ = 0;
						value_ = null;
						onChanged();
					}
					return this;
				}

				public double getValueDouble() {
					if (valueCase_ == 7) {
						return (Double) value_;
					}
					return 0D;
				}
				public Builder setValueDouble(double value) {
					valueCase_ = 7;
					value_ = value;
					onChanged();
					return this;
				}
				public Builder clearValueDouble() {
					if (valueCase_ == 7) {
						valueCase_ = 0;
						value_ = null;
						onChanged();
					}
					return this;
				}

				public String getValueString() {
					Object ref = "";
					if (valueCase_ == 8) {
						ref = value_;
					}
					if (!(ref instanceof String)) {
						ByteString bs = (ByteString) ref;
						String s = bs.toStringUtf8();
						if (valueCase_ == 8) {
							value_ = s;
						}
						return s;
					} else {
						return (String) ref;
					}
				}
				public ByteString getValueStringBytes() {
					Object ref = "";
					if (valueCase_ == 8) {
						ref = value_;
					}
					if (ref instanceof String) {
						ByteString b =
								ByteString.copyFromUtf8((String) ref);
						if (valueCase_ == 8) {
							value_ = b;
						}
						return b;
					} else {
						return (ByteString) ref;
					}
				}
				public Builder setValueString(
						String value) {
					Objects.requireNonNull(value);
					valueCase_ = 8;
					value_ = value;
					onChanged();
					return this;
				}
				public Builder clearValueString() {
					if (valueCase_ == 8) {
						valueCase_ = 0;
						value_ = null;
						onChanged();
					}
					return this;
				}

				public Builder setValueStringBytes(
						ByteString value) {
					Objects.requireNonNull(value);
					checkByteStringIsUtf8(value);
					valueCase_ = 8;
					value_ = value;
					onChanged();
					return this;
				}
				@Override
				public final Builder setUnknownFields(
						final UnknownFieldSet unknownFields) {
					return super.setUnknownFields(unknownFields);
				}

				@Override
				public final Builder mergeUnknownFields(
						final UnknownFieldSet unknownFields) {
					return super.mergeUnknownFields(unknownFields);
				}
			}

			private static final DocumentEntityAttr DEFAULT_INSTANCE;
			static {
				DEFAULT_INSTANCE = new DocumentEntityAttr();
			}
			public static DocumentEntityAttr getDefaultInstance() {
				return DEFAULT_INSTANCE;
			}

			private static final Parser<DocumentEntityAttr>
					PARSER = new AbstractParser<DocumentEntityAttr>() {
				@Override
				public DocumentEntityAttr parsePartialFrom(
						CodedInputStream input,
						ExtensionRegistryLite extensionRegistry)
						throws InvalidProtocolBufferException {
					return new DocumentEntityAttr(input, extensionRegistry);
				}
			};
			public static Parser<DocumentEntityAttr> parser() {
				return PARSER;
			}

			@Override
			public Parser<DocumentEntityAttr> getParserForType() {
				return PARSER;
			}

			@Override
			public DocumentEntityAttr getDefaultInstanceForType() {
				return DEFAULT_INSTANCE;
			}

		}

		public static final int STATUS_FIELD_NUMBER = 1;
		private Int32Value status_;
		@Override
		public boolean hasStatus() {
			return status_ != null;
		}
		@Override
		public Int32Value getStatus() {
			return status_ == null ? Int32Value.getDefaultInstance() : status_;
		}
		@Override
		public Int32ValueOrBuilder getStatusOrBuilder() {
			return getStatus();
		}

		public static final int SID_FIELD_NUMBER = 2;
		private StringValue sid_;
		@Override
		public boolean hasSid() {
			return sid_ != null;
		}
		@Override
		public StringValue getSid() {
			return sid_ == null ? StringValue.getDefaultInstance() : sid_;
		}
		@Override
		public StringValueOrBuilder getSidOrBuilder() {
			return getSid();
		}

		public static final int CID_FIELD_NUMBER = 3;
		private Int64Value cid_;
		@Override
		public boolean hasCid() {
			return cid_ != null;
		}
		@Override
		public Int64Value getCid() {
			return cid_ == null ? Int64Value.getDefaultInstance() : cid_;
		}
		@Override
		public Int64ValueOrBuilder getCidOrBuilder() {
			return getCid();
		}

		public static final int TYPE_FIELD_NUMBER = 4;
		private int type_;

		public int getType() {
			return type_;
		}

		public static final int CHANGE_FIELD_NUMBER = 5;
		private long change_;

		public long getChange() {
			return change_;
		}

		public static final int SEQUENCE_FIELD_NUMBER = 6;
		private long sequence_;

		public long getSequence() {
			return sequence_;
		}

		public static final int ATTRS_FIELD_NUMBER = 7;
		private List<DocumentEntityAttr> attrs_;

		public List<DocumentEntityAttr> getAttrsList() {
			return attrs_;
		}

		public List<? extends DocumentEntityAttrOrBuilder>
		getAttrsOrBuilderList() {
			return attrs_;
		}

		public int getAttrsCount() {
			return attrs_.size();
		}

		public DocumentEntityAttr getAttrs(int index) {
			return attrs_.get(index);
		}

		public DocumentEntityAttrOrBuilder getAttrsOrBuilder(
				int index) {
			return attrs_.get(index);
		}

		private byte memoizedIsInitialized = -1;
		@Override
		public final boolean isInitialized() {
			byte isInitialized = memoizedIsInitialized;
			if (isInitialized == 1) return true;
			if (isInitialized == 0) return false;
			memoizedIsInitialized = 1;
			return true;
		}

		@Override
		public void writeTo(CodedOutputStream output) throws IOException {
			if (status_ != null) {
				output.writeMessage(1, getStatus());
			}
			if (sid_ != null) {
				output.writeMessage(2, getSid());
			}
			if (cid_ != null) {
				output.writeMessage(3, getCid());
			}
			if (type_ != 0) {
				output.writeInt32(4, type_);
			}
			if (change_ != 0L) {
				output.writeInt64(5, change_);
			}
			if (sequence_ != 0L) {
				output.writeInt64(6, sequence_);
			}
			for (int i = 0; i < attrs_.size(); i++) {
				output.writeMessage(7, attrs_.get(i));
			}
			unknownFields.writeTo(output);
		}

		@Override
		public int getSerializedSize() {
			int size = memoizedSize;
			if (size != -1) return size;

			size = 0;
			if (status_ != null) {
				size += CodedOutputStream.computeMessageSize(1, getStatus());
			}
			if (sid_ != null) {
				size += CodedOutputStream.computeMessageSize(2, getSid());
			}
			if (cid_ != null) {
				size += CodedOutputStream.computeMessageSize(3, getCid());
			}
			if (type_ != 0) {
				size += CodedOutputStream.computeInt32Size(4, type_);
			}
			if (change_ != 0L) {
				size += CodedOutputStream.computeInt64Size(5, change_);
			}
			if (sequence_ != 0L) {
				size += CodedOutputStream.computeInt64Size(6, sequence_);
			}
			for (int i = 0; i < attrs_.size(); i++) {
				size += CodedOutputStream.computeMessageSize(7, attrs_.get(i));
			}
			size += unknownFields.getSerializedSize();
			memoizedSize = size;
			return size;
		}

		@Override
		public boolean equals(final Object obj) {
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof DocumentEntity)) {
				return super.equals(obj);
			}
			DocumentEntity other = (DocumentEntity) obj;

			if (hasStatus() != other.hasStatus()) return false;
			if (hasStatus()) {
				if (!getStatus()
						.equals(other.getStatus())) return false;
			}
			if (hasSid() != other.hasSid()) return false;
			if (hasSid()) {
				if (!getSid()
						.equals(other.getSid())) return false;
			}
			if (hasCid() != other.hasCid()) return false;
			if (hasCid()) {
				if (!getCid()
						.equals(other.getCid())) return false;
			}
			if (getType()
					!= other.getType()) return false;
			if (getChange()
					!= other.getChange()) return false;
			if (getSequence()
					!= other.getSequence()) return false;
			if (!getAttrsList()
					.equals(other.getAttrsList())) return false;
			if (!unknownFields.equals(other.unknownFields)) return false;
			return true;
		}

		@Override
		public int hashCode() {
			if (memoizedHashCode != 0) {
				return memoizedHashCode;
			}
			int hash = 41;
			hash = (19 * hash) + getDescriptor().hashCode();
			if (hasStatus()) {
				hash = (37 * hash) + STATUS_FIELD_NUMBER;
				hash = (53 * hash) + getStatus().hashCode();
			}
			if (hasSid()) {
				hash = (37 * hash) + SID_FIELD_NUMBER;
				hash = (53 * hash) + getSid().hashCode();
			}
			if (hasCid()) {
				hash = (37 * hash) + CID_FIELD_NUMBER;
				hash = (53 * hash) + getCid().hashCode();
			}
			hash = (37 * hash) + TYPE_FIELD_NUMBER;
			hash = (53 * hash) + getType();
			hash = (37 * hash) + CHANGE_FIELD_NUMBER;
			hash = (53 * hash) + Internal.hashLong(
					getChange());
			hash = (37 * hash) + SEQUENCE_FIELD_NUMBER;
			hash = (53 * hash) + Internal.hashLong(
					getSequence());
			if (getAttrsCount() > 0) {
				hash = (37 * hash) + ATTRS_FIELD_NUMBER;
				hash = (53 * hash) + getAttrsList().hashCode();
			}
			hash = (29 * hash) + unknownFields.hashCode();
			memoizedHashCode = hash;
			return hash;
		}

		public static DocumentEntity parseFrom(
				ByteBuffer data)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}
		public static DocumentEntity parseFrom(
				ByteBuffer data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}
		public static DocumentEntity parseFrom(
				ByteString data)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}
		public static DocumentEntity parseFrom(
				ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}
		public static DocumentEntity parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}
		public static DocumentEntity parseFrom(
				byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}
		public static DocumentEntity parseFrom(InputStream input)
				throws IOException {
			return GeneratedMessageV3
					.parseWithIOException(PARSER, input);
		}
		public static DocumentEntity parseFrom(
				InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return GeneratedMessageV3
					.parseWithIOException(PARSER, input, extensionRegistry);
		}
		public static DocumentEntity parseDelimitedFrom(InputStream input)
				throws IOException {
			return GeneratedMessageV3
					.parseDelimitedWithIOException(PARSER, input);
		}
		public static DocumentEntity parseDelimitedFrom(
				InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return GeneratedMessageV3
					.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
		}
		public static DocumentEntity parseFrom(
				CodedInputStream input)
				throws IOException {
			return GeneratedMessageV3
					.parseWithIOException(PARSER, input);
		}
		public static DocumentEntity parseFrom(
				CodedInputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return GeneratedMessageV3
					.parseWithIOException(PARSER, input, extensionRegistry);
		}

		@Override
		public Builder newBuilderForType() { return newBuilder(); }
		public static Builder newBuilder() {
			return DEFAULT_INSTANCE.toBuilder();
		}
		public static Builder newBuilder(DocumentEntity prototype) {
			return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
		}
		@Override
		public Builder toBuilder() {
			return this == DEFAULT_INSTANCE
					? new Builder() : new Builder().mergeFrom(this);
		}

		@Override
		protected Builder newBuilderForType(
				BuilderParent parent) {
			Builder builder = new Builder(parent);
			return builder;
		}
		public static final class Builder extends
				GeneratedMessageV3.Builder<Builder> implements
				DocumentEntityOrBuilder {
			public static final Descriptors.Descriptor getDescriptor() {
				return internal_static_DocumentEntity_descriptor;
			}

			@Override
			protected FieldAccessorTable internalGetFieldAccessorTable() {
				return internal_static_DocumentEntity_fieldAccessorTable
						.ensureFieldAccessorsInitialized(
								DocumentEntity.class, Builder.class);
			}

			private Builder() {

				maybeForceBuilderInitialization();
			}

			private Builder(
					BuilderParent parent) {
				super(parent);
				maybeForceBuilderInitialization();
			}
			private void maybeForceBuilderInitialization() {
				if (DocumentEntity.alwaysUseFieldBuilders) {
					getAttrsFieldBuilder();
				}
			}
			@Override
			public Builder clear() {
				super.clear();
				if (statusBuilder_ == null) {
					status_ = null;
				} else {
					status_ = null;
					statusBuilder_ = null;
				}
				if (sidBuilder_ == null) {
					sid_ = null;
				} else {
					sid_ = null;
					sidBuilder_ = null;
				}
				if (cidBuilder_ == null) {
					cid_ = null;
				} else {
					cid_ = null;
					cidBuilder_ = null;
				}
				type_ = 0;

				change_ = 0L;

				sequence_ = 0L;

				if (attrsBuilder_ == null) {
					attrs_ = Collections.emptyList();
					bitField0_ = (bitField0_ & ~0x00000001);
				} else {
					attrsBuilder_.clear();
				}
				return this;
			}

			@Override
			public Descriptors.Descriptor
			getDescriptorForType() {
				return internal_static_DocumentEntity_descriptor;
			}

			@Override
			public DocumentEntity getDefaultInstanceForType() {
				return DocumentEntity.getDefaultInstance();
			}

			@Override
			public DocumentEntity build() {
				DocumentEntity result = buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			@Override
			public DocumentEntity buildPartial() {
				DocumentEntity result = new DocumentEntity(this);
				if (statusBuilder_ == null) {
					result.status_ = status_;
				} else {
					result.status_ = statusBuilder_.build();
				}
				if (sidBuilder_ == null) {
					result.sid_ = sid_;
				} else {
					result.sid_ = sidBuilder_.build();
				}
				if (cidBuilder_ == null) {
					result.cid_ = cid_;
				} else {
					result.cid_ = cidBuilder_.build();
				}
				result.type_ = type_;
				result.change_ = change_;
				result.sequence_ = sequence_;
				if (attrsBuilder_ == null) {
					if (((bitField0_ & 0x00000001) != 0)) {
						attrs_ = Collections.unmodifiableList(attrs_);
						bitField0_ = (bitField0_ & ~0x00000001);
					}
					result.attrs_ = attrs_;
				} else {
					result.attrs_ = attrsBuilder_.build();
				}
				onBuilt();
				return result;
			}

			@Override
			public Builder clone() {
				return super.clone();
			}
			@Override
			public Builder setField(
					Descriptors.FieldDescriptor field,
					Object value) {
				return super.setField(field, value);
			}
			@Override
			public Builder clearField(
					Descriptors.FieldDescriptor field) {
				return super.clearField(field);
			}
			@Override
			public Builder clearOneof(
					Descriptors.OneofDescriptor oneof) {
				return super.clearOneof(oneof);
			}
			@Override
			public Builder setRepeatedField(
					Descriptors.FieldDescriptor field,
					int index, Object value) {
				return super.setRepeatedField(field, index, value);
			}
			@Override
			public Builder addRepeatedField(
					Descriptors.FieldDescriptor field,
					Object value) {
				return super.addRepeatedField(field, value);
			}
			@Override
			public Builder mergeFrom(Message other) {
				if (other instanceof DocumentEntity) {
					return mergeFrom((DocumentEntity)other);
				} else {
					super.mergeFrom(other);
					return this;
				}
			}

			public Builder mergeFrom(DocumentEntity other) {
				if (other == DocumentEntity.getDefaultInstance()) return this;
				if (other.hasStatus()) {
					mergeStatus(other.getStatus());
				}
				if (other.hasSid()) {
					mergeSid(other.getSid());
				}
				if (other.hasCid()) {
					mergeCid(other.getCid());
				}
				if (other.getType() != 0) {
					setType(other.getType());
				}
				if (other.getChange() != 0L) {
					setChange(other.getChange());
				}
				if (other.getSequence() != 0L) {
					setSequence(other.getSequence());
				}
				if (attrsBuilder_ == null) {
					if (!other.attrs_.isEmpty()) {
						if (attrs_.isEmpty()) {
							attrs_ = other.attrs_;
							bitField0_ = (bitField0_ & ~0x00000001);
						} else {
							ensureAttrsIsMutable();
							attrs_.addAll(other.attrs_);
						}
						onChanged();
					}
				} else {
					if (!other.attrs_.isEmpty()) {
						if (attrsBuilder_.isEmpty()) {
							attrsBuilder_.dispose();
							attrsBuilder_ = null;
							attrs_ = other.attrs_;
							bitField0_ = (bitField0_ & ~0x00000001);
							attrsBuilder_ =
									DocumentEntity.alwaysUseFieldBuilders ?
											getAttrsFieldBuilder() : null;
						} else {
							attrsBuilder_.addAllMessages(other.attrs_);
						}
					}
				}
				this.mergeUnknownFields(other.unknownFields);
				onChanged();
				return this;
			}

			@Override
			public final boolean isInitialized() {
				return true;
			}

			@Override
			public Builder mergeFrom(
					CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
				DocumentEntity parsedMessage = null;
				try {
					parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
				} catch (InvalidProtocolBufferException e) {
					parsedMessage = (DocumentEntity) e.getUnfinishedMessage();
					throw e.unwrapIOException();
				} finally {
					if (parsedMessage != null) {
						mergeFrom(parsedMessage);
					}
				}
				return this;
			}
			private int bitField0_;

			private Int32Value status_;
			private SingleFieldBuilderV3<
					Int32Value, Int32Value.Builder, Int32ValueOrBuilder> statusBuilder_;

			public boolean hasStatus() {
				return statusBuilder_ != null || status_ != null;
			}

			public Int32Value getStatus() {
				if (statusBuilder_ == null) {
					return status_ == null ? Int32Value.getDefaultInstance() : status_;
				} else {
					return statusBuilder_.getMessage();
				}
			}

			public Builder setStatus(Int32Value value) {
				if (statusBuilder_ == null) {
					Objects.requireNonNull(value);
					status_ = value;
					onChanged();
				} else {
					statusBuilder_.setMessage(value);
				}

				return this;
			}

			public Builder setStatus(
					Int32Value.Builder builderForValue) {
				if (statusBuilder_ == null) {
					status_ = builderForValue.build();
					onChanged();
				} else {
					statusBuilder_.setMessage(builderForValue.build());
				}

				return this;
			}
			public Builder mergeStatus(Int32Value value) {
				if (statusBuilder_ == null) {
					if (status_ != null) {
						status_ =
								Int32Value.newBuilder(status_).mergeFrom(value).buildPartial();
					} else {
						status_ = value;
					}
					onChanged();
				} else {
					statusBuilder_.mergeFrom(value);
				}

				return this;
			}
			public Builder clearStatus() {
				if (statusBuilder_ == null) {
					status_ = null;
					onChanged();
				} else {
					status_ = null;
					statusBuilder_ = null;
				}

				return this;
			}
			public Int32Value.Builder getStatusBuilder() {

				onChanged();
				return getStatusFieldBuilder().getBuilder();
			}
			public Int32ValueOrBuilder getStatusOrBuilder() {
				if (statusBuilder_ != null) {
					return statusBuilder_.getMessageOrBuilder();
				} else {
					return status_ == null ?
							Int32Value.getDefaultInstance() : status_;
				}
			}
			private SingleFieldBuilderV3<
					Int32Value, Int32Value.Builder, Int32ValueOrBuilder>
			getStatusFieldBuilder() {
				if (statusBuilder_ == null) {
					statusBuilder_ = new SingleFieldBuilderV3<>(
							getStatus(),
							getParentForChildren(),
							isClean());
					status_ = null;
				}
				return statusBuilder_ ;
			}

			private StringValue sid_;
			private SingleFieldBuilderV3<
					StringValue, StringValue.Builder, StringValueOrBuilder> sidBuilder_;

			public boolean hasSid() {
				return sidBuilder_ != null || sid_ != null;
			}

			public StringValue getSid() {
				if (sidBuilder_ == null) {
					return sid_ == null ? StringValue.getDefaultInstance() : sid_;
				} else {
					return sidBuilder_.getMessage();
				}
			}

			public Builder setSid(StringValue value) {
				if (sidBuilder_ == null) {
					Objects.requireNonNull(value);
					sid_ = value;
					onChanged();
				} else {
					sidBuilder_.setMessage(value);
				}

				return this;
			}

			public Builder setSid(
					StringValue.Builder builderForValue) {
				if (sidBuilder_ == null) {
					sid_ = builderForValue.build();
					onChanged();
				} else {
					sidBuilder_.setMessage(builderForValue.build());
				}

				return this;
			}
			public Builder mergeSid(StringValue value) {
				if (sidBuilder_ == null) {
					if (sid_ != null) {
						sid_ =
								StringValue.newBuilder(sid_).mergeFrom(value).buildPartial();
					} else {
						sid_ = value;
					}
					onChanged();
				} else {
					sidBuilder_.mergeFrom(value);
				}

				return this;
			}
			public Builder clearSid() {
				if (sidBuilder_ == null) {
					sid_ = null;
					onChanged();
				} else {
					sid_ = null;
					sidBuilder_ = null;
				}

				return this;
			}
			public StringValue.Builder getSidBuilder() {

				onChanged();
				return getSidFieldBuilder().getBuilder();
			}
			public StringValueOrBuilder getSidOrBuilder() {
				if (sidBuilder_ != null) {
					return sidBuilder_.getMessageOrBuilder();
				} else {
					return sid_ == null ?
							StringValue.getDefaultInstance() : sid_;
				}
			}
			private SingleFieldBuilderV3<
					StringValue, StringValue.Builder, StringValueOrBuilder>
			getSidFieldBuilder() {
				if (sidBuilder_ == null) {
					sidBuilder_ = new SingleFieldBuilderV3<>(
							getSid(),
							getParentForChildren(),
							isClean());
					sid_ = null;
				}
				return sidBuilder_ ;
			}

			private Int64Value cid_;
			private SingleFieldBuilderV3<
					Int64Value, Int64Value.Builder, Int64ValueOrBuilder> cidBuilder_;

			public boolean hasCid() {
				return cidBuilder_ != null || cid_ != null;
			}

			public Int64Value getCid() {
				if (cidBuilder_ == null) {
					return cid_ == null ? Int64Value.getDefaultInstance() : cid_;
				} else {
					return cidBuilder_.getMessage();
				}
			}

			public Builder setCid(Int64Value value) {
				if (cidBuilder_ == null) {
					Objects.requireNonNull(value);
					cid_ = value;
					onChanged();
				} else {
					cidBuilder_.setMessage(value);
				}

				return this;
			}

			public Builder setCid(
					Int64Value.Builder builderForValue) {
				if (cidBuilder_ == null) {
					cid_ = builderForValue.build();
					onChanged();
				} else {
					cidBuilder_.setMessage(builderForValue.build());
				}

				return this;
			}
			public Builder mergeCid(Int64Value value) {
				if (cidBuilder_ == null) {
					if (cid_ != null) {
						cid_ =
								Int64Value.newBuilder(cid_).mergeFrom(value).buildPartial();
					} else {
						cid_ = value;
					}
					onChanged();
				} else {
					cidBuilder_.mergeFrom(value);
				}

				return this;
			}
			public Builder clearCid() {
				if (cidBuilder_ == null) {
					cid_ = null;
					onChanged();
				} else {
					cid_ = null;
					cidBuilder_ = null;
				}

				return this;
			}
			public Int64Value.Builder getCidBuilder() {

				onChanged();
				return getCidFieldBuilder().getBuilder();
			}
			public Int64ValueOrBuilder getCidOrBuilder() {
				if (cidBuilder_ != null) {
					return cidBuilder_.getMessageOrBuilder();
				} else {
					return cid_ == null ?
							Int64Value.getDefaultInstance() : cid_;
				}
			}
			private SingleFieldBuilderV3<
					Int64Value, Int64Value.Builder, Int64ValueOrBuilder>
			getCidFieldBuilder() {
				if (cidBuilder_ == null) {
					cidBuilder_ = new SingleFieldBuilderV3<>(
							getCid(),
							getParentForChildren(),
							isClean());
					cid_ = null;
				}
				return cidBuilder_ ;
			}

			private int type_ ;
			public int getType() {
				return type_;
			}
			public Builder setType(int value) {

				type_ = value;
				onChanged();
				return this;
			}
			public Builder clearType() {

				type_ = 0;
				onChanged();
				return this;
			}

			private long change_ ;
			public long getChange() {
				return change_;
			}
			public Builder setChange(long value) {

				change_ = value;
				onChanged();
				return this;
			}
			public Builder clearChange() {

				change_ = 0L;
				onChanged();
				return this;
			}

			private long sequence_ ;
			public long getSequence() {
				return sequence_;
			}
			public Builder setSequence(long value) {

				sequence_ = value;
				onChanged();
				return this;
			}
			public Builder clearSequence() {

				sequence_ = 0L;
				onChanged();
				return this;
			}

			private List<DocumentEntityAttr> attrs_ =
					Collections.emptyList();
			private void ensureAttrsIsMutable() {
				if (!((bitField0_ & 0x00000001) != 0)) {
					attrs_ = new ArrayList<DocumentEntityAttr>(attrs_);
					bitField0_ |= 0x00000001;
				}
			}

			private RepeatedFieldBuilderV3<
					DocumentEntityAttr, DocumentEntityAttr.Builder, DocumentEntityAttrOrBuilder> attrsBuilder_;

			public List<DocumentEntityAttr> getAttrsList() {
				if (attrsBuilder_ == null) {
					return Collections.unmodifiableList(attrs_);
				} else {
					return attrsBuilder_.getMessageList();
				}
			}
			public int getAttrsCount() {
				if (attrsBuilder_ == null) {
					return attrs_.size();
				} else {
					return attrsBuilder_.getCount();
				}
			}
			public DocumentEntityAttr getAttrs(int index) {
				if (attrsBuilder_ == null) {
					return attrs_.get(index);
				} else {
					return attrsBuilder_.getMessage(index);
				}
			}
			public Builder setAttrs(
					int index, DocumentEntityAttr value) {
				if (attrsBuilder_ == null) {
					Objects.requireNonNull(value);
					ensureAttrsIsMutable();
					attrs_.set(index, value);
					onChanged();
				} else {
					attrsBuilder_.setMessage(index, value);
				}
				return this;
			}
			public Builder setAttrs(
					int index, DocumentEntityAttr.Builder builderForValue) {
				if (attrsBuilder_ == null) {
					ensureAttrsIsMutable();
					attrs_.set(index, builderForValue.build());
					onChanged();
				} else {
					attrsBuilder_.setMessage(index, builderForValue.build());
				}
				return this;
			}
			public Builder addAttrs(DocumentEntityAttr value) {
				if (attrsBuilder_ == null) {
					Objects.requireNonNull(value);
					ensureAttrsIsMutable();
					attrs_.add(value);
					onChanged();
				} else {
					attrsBuilder_.addMessage(value);
				}
				return this;
			}
			public Builder addAttrs(
					int index, DocumentEntityAttr value) {
				if (attrsBuilder_ == null) {
					Objects.requireNonNull(value);
					ensureAttrsIsMutable();
					attrs_.add(index, value);
					onChanged();
				} else {
					attrsBuilder_.addMessage(index, value);
				}
				return this;
			}
			public Builder addAttrs(
					DocumentEntityAttr.Builder builderForValue) {
				if (attrsBuilder_ == null) {
					ensureAttrsIsMutable();
					attrs_.add(builderForValue.build());
					onChanged();
				} else {
					attrsBuilder_.addMessage(builderForValue.build());
				}
				return this;
			}
			public Builder addAttrs(
					int index, DocumentEntityAttr.Builder builderForValue) {
				if (attrsBuilder_ == null) {
					ensureAttrsIsMutable();
					attrs_.add(index, builderForValue.build());
					onChanged();
				} else {
					attrsBuilder_.addMessage(index, builderForValue.build());
				}
				return this;
			}
			public Builder addAllAttrs(
					Iterable<? extends DocumentEntityAttr> values) {
				if (attrsBuilder_ == null) {
					ensureAttrsIsMutable();
					com.google.protobuf.AbstractMessageLite.Builder.addAll(
							values, attrs_);
					onChanged();
				} else {
					attrsBuilder_.addAllMessages(values);
				}
				return this;
			}
			public Builder clearAttrs() {
				if (attrsBuilder_ == null) {
					attrs_ = Collections.emptyList();
					bitField0_ = (bitField0_ & ~0x00000001);
					onChanged();
				} else {
					attrsBuilder_.clear();
				}
				return this;
			}
			public Builder removeAttrs(int index) {
				if (attrsBuilder_ == null) {
					ensureAttrsIsMutable();
					attrs_.remove(index);
					onChanged();
				} else {
					attrsBuilder_.remove(index);
				}
				return this;
			}
			public DocumentEntityAttr.Builder getAttrsBuilder(
					int index) {
				return getAttrsFieldBuilder().getBuilder(index);
			}
			public DocumentEntityAttrOrBuilder getAttrsOrBuilder(
					int index) {
				if (attrsBuilder_ == null) {
					return attrs_.get(index);  } else {
					return attrsBuilder_.getMessageOrBuilder(index);
				}
			}
			public List<? extends DocumentEntityAttrOrBuilder>
			getAttrsOrBuilderList() {
				if (attrsBuilder_ != null) {
					return attrsBuilder_.getMessageOrBuilderList();
				} else {
					return Collections.unmodifiableList(attrs_);
				}
			}
			public DocumentEntityAttr.Builder addAttrsBuilder() {
				return getAttrsFieldBuilder().addBuilder(
						DocumentEntityAttr.getDefaultInstance());
			}
			public DocumentEntityAttr.Builder addAttrsBuilder(
					int index) {
				return getAttrsFieldBuilder().addBuilder(
						index, DocumentEntityAttr.getDefaultInstance());
			}
			public List<DocumentEntityAttr.Builder>
			getAttrsBuilderList() {
				return getAttrsFieldBuilder().getBuilderList();
			}
			private RepeatedFieldBuilderV3<
					DocumentEntityAttr, DocumentEntityAttr.Builder, DocumentEntityAttrOrBuilder>
			getAttrsFieldBuilder() {
				if (attrsBuilder_ == null) {
					attrsBuilder_ = new RepeatedFieldBuilderV3<>(
							attrs_,
							((bitField0_ & 0x00000001) != 0),
							getParentForChildren(),
							isClean());
					attrs_ = null;
				}
				return attrsBuilder_ ;
			}
			@Override
			public final Builder setUnknownFields(
					final UnknownFieldSet unknownFields) {
				return super.setUnknownFields(unknownFields);
			}

			@Override
			public final Builder mergeUnknownFields(
					final UnknownFieldSet unknownFields) {
				return super.mergeUnknownFields(unknownFields);
			}
		}

		private static final DocumentEntity DEFAULT_INSTANCE;
		static {
			DEFAULT_INSTANCE = new DocumentEntity();
		}
		public static DocumentEntity getDefaultInstance() {
			return DEFAULT_INSTANCE;
		}

		private static final Parser<DocumentEntity>
				PARSER = new AbstractParser<DocumentEntity>() {
			@Override
			public DocumentEntity parsePartialFrom(
					CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws InvalidProtocolBufferException {
				return new DocumentEntity(input, extensionRegistry);
			}
		};
		public static Parser<DocumentEntity> parser() {
			return PARSER;
		}

		@Override
		public Parser<DocumentEntity> getParserForType() {
			return PARSER;
		}

		@Override
		public DocumentEntity getDefaultInstanceForType() {
			return DEFAULT_INSTANCE;
		}

	}

	private static final Descriptors.Descriptor
			internal_static_DocumentBasic_descriptor;
	private static final
	GeneratedMessageV3.FieldAccessorTable
			internal_static_DocumentBasic_fieldAccessorTable;
	private static final Descriptors.Descriptor
			internal_static_DocumentEntity_descriptor;
	private static final
	GeneratedMessageV3.FieldAccessorTable
			internal_static_DocumentEntity_fieldAccessorTable;
	private static final Descriptors.Descriptor
			internal_static_DocumentEntity_DocumentEntityAttr_descriptor;
	private static final
	GeneratedMessageV3.FieldAccessorTable
			internal_static_DocumentEntity_DocumentEntityAttr_fieldAccessorTable;

	public static Descriptors.FileDescriptor
	getDescriptor() {
		return descriptor;
	}
	private static  Descriptors.FileDescriptor
			descriptor;
	static {
		String[] descriptorData = {
			"\n\fCommon.proto\u001a\u001egoogle/protobuf/wrappers.proto\"\u00a3\u0001\n\rDocumentBasic\u0012+\n\u0006status\u0018\u0001 \u0001(\u000b2\u001b.google.protobuf.Int32Value\u0012\u000b\n\u0003sid\u0018\u0002 \u0001(\t\u0012(\n\u0003cid\u0018\u0003 \u0001(\u000b2\u001b.google.protobuf.Int64Value\u0012\f\n\u0004type\u0018\u0004 \u0001(\u0005\u0012\u000e\n\u0006change\u0018\u0005 \u0001(\u0003\u0012\u0010\n\bsequence\u0018\u0006 \u0001(\u0003\"\u00d7\u0003\n\u000eDocumentEntity\u0012+\n\u0006status\u0018\u0001 \u0001(\u000b2\u001b.google.protobuf.Int32Value\u0012)\n\u0003sid\u0018\u0002 \u0001(\u000b2\u001c.google.protobuf.StringValue\u0012(\n\u0003cid\u0018\u0003 \u0001(\u000b2\u001b.google.protobuf.Int64Value\u0012\f\n\u0004type\u0018\u0004 \u0001(\u0005\u0012\u000e\n\u0006change\u0018\u0005 \u0001(\u0003\u0012\u0010\n\bsequence\u0018\u0006 \u0001(\u0003\u00121\n\u0005attrs\u0018\u0007 \u0003(\u000b2\".DocumentEntity.DocumentEntityAttr\u001a\u00df\u0001\n\u0012DocumentEntityAttr\u0012\f\n\u0004mark\u0018\u0001 \u0001(\t\u0012)\n\u0003md5\u0018\u0002 \u0001(\u000b2\u001c.google.protobuf.StringValue\u0012\u0016\n\fvalueBoolean\u0018\u0003 \u0001(\bH\0\u0012\u0016\n\fvalueInteger\u0018\u0004 \u0001(\u0005H\0\u0012\u0013\n\tvalueLong\u0018\u0005 \u0001(\u0003H\0\u0012\u0014\n\nvalueFloat\u0018\u0006 \u0001(\u0002H\0\u0012\u0015\n\u000bvalueDouble\u0018\u0007 \u0001(\u0001H\0\u0012\u0015\n\u000bvalueString\u0018\b \u0001(\tH\0B\u0007\n\u0005valueB#\n\u0017com.mozhe.docsync.protoB\bCommonPbb\u0006proto3"
		};
		descriptor = Descriptors.FileDescriptor
				.internalBuildGeneratedFileFrom(descriptorData,
						new Descriptors.FileDescriptor[] {
								com.google.protobuf.WrappersProto.getDescriptor(),
						});
		internal_static_DocumentBasic_descriptor =
				getDescriptor().getMessageTypes().get(0);
		internal_static_DocumentBasic_fieldAccessorTable = new
				GeneratedMessageV3.FieldAccessorTable(
				internal_static_DocumentBasic_descriptor,
				new String[] { "Status", "Sid", "Cid", "Type", "Change", "Sequence", });
		internal_static_DocumentEntity_descriptor =
				getDescriptor().getMessageTypes().get(1);
		internal_static_DocumentEntity_fieldAccessorTable = new
				GeneratedMessageV3.FieldAccessorTable(
				internal_static_DocumentEntity_descriptor,
				new String[] { "Status", "Sid", "Cid", "Type", "Change", "Sequence", "Attrs", });
		internal_static_DocumentEntity_DocumentEntityAttr_descriptor =
				internal_static_DocumentEntity_descriptor.getNestedTypes().get(0);
		internal_static_DocumentEntity_DocumentEntityAttr_fieldAccessorTable = new
				GeneratedMessageV3.FieldAccessorTable(
				internal_static_DocumentEntity_DocumentEntityAttr_descriptor,
				new String[] { "Mark", "Md5", "ValueBoolean", "ValueInteger", "ValueLong", "ValueFloat", "ValueDouble", "ValueString", "Value", });
		com.google.protobuf.WrappersProto.getDescriptor();
	}

}
