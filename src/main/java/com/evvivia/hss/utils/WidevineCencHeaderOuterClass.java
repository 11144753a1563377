/*
 * Defines a protocol-buffer lite message with seven fields: an algorithm enum, a repeated list of
 * key ids, provider, track type and policy strings, a content id byte string and a crypto period
 * index. Data gets in either through the Builder or through the parse methods. Builder setters
 * call copyOnWrite and then the message's static setters. The parse methods hand DEFAULT_INSTANCE
 * to the library, which calls back into dynamicMethod to create an instance and run its tag loop.
 * Each singular field has a presence bit in bitField0_; setters set it, Builder clear methods drop
 * it, and getSerializedSize and writeTo emit only fields whose bit is set, plus every key id and
 * any kept unknown fields. The shared default instance is frozen at class load, so list mutations
 * must copy first.
 */
package com.evvivia.hss.utils;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

/**
 * Holds the message type, its Builder and enum, and the read interface they both implement, as
 * nested types.
 */
public final class WidevineCencHeaderOuterClass {

    /**
     * The message declares no extensions, so the body is empty and any registry passed in is left
     * untouched.
     */
    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public static final class WidevineCencHeader extends
            GeneratedMessageLite<WidevineCencHeader,
                    WidevineCencHeader.Builder> implements
            WidevineCencHeaderOrBuilder {
        /**
         * Field numbers used on the wire. A tag is the number shifted left by three, ORed with the
         * wire type. For example, KEY_ID 2 with length-delimited type 2 gives 2*8+2 = 18, the
         * value MERGE_FROM_STREAM matches.
         */
        public static final int ALGORITHM_FIELD_NUMBER = 1;
        public static final int CONTENT_ID_FIELD_NUMBER = 4;
        public static final int CRYPTO_PERIOD_INDEX_FIELD_NUMBER = 7;
        public static final int KEY_ID_FIELD_NUMBER = 2;
        public static final int POLICY_FIELD_NUMBER = 6;
        public static final int PROVIDER_FIELD_NUMBER = 3;
        public static final int TRACK_TYPE_FIELD_NUMBER = 5;
        /**
         * Created lazily in the GET_PARSER case; volatile so the double-checked locking there
         * publishes a fully built parser to other threads.
         */
        public static volatile Parser<WidevineCencHeader> PARSER;
        /**
         * Template passed to every parse method and to newBuilder, and the source of default
         * values for the Builder clear methods.
         */
        public static final WidevineCencHeader DEFAULT_INSTANCE = new WidevineCencHeader();
        /**
         * Presence bits: 0x01 algorithm, 0x02 provider, 0x04 content id, 0x08 track type, 0x10
         * policy, 0x20 crypto period index. Key ids have no bit; their presence is the list size.
         * Bits follow the singular fields in field-number order, skipping key id, so content id
         * (field 4) owns 0x04, not 0x08.
         */
        public int bitField0_;
        public int algorithm_;
        public int cryptoPeriodIndex_;
        /**
         * Starts as the library's shared empty list, which cannot be modified, so every add or set
         * must go through ensureKeyIdIsMutable first.
         */
        public Internal.ProtobufList<ByteString> keyId_ = GeneratedMessageLite.emptyProtobufList();
        /**
         * A field holding its default with its bit clear is not written, but the same value with
         * its bit set is. For example, setProvider("") makes writeTo emit tag 26 plus a zero
         * length, two bytes.
         */
        public String provider_ = "";
        public ByteString contentId_ = ByteString.EMPTY;
        public String trackType_ = "";
        public String policy_ = "";

        static {
            // Freezes the default's key id list so code that reaches DEFAULT_INSTANCE cannot
            // append to the list other new instances start from.
            DEFAULT_INSTANCE.makeImmutable();
        }

        /**
         * Static helper so Builder.clearKeyId can reach the instance. It swaps in the empty list
         * rather than clearing in place, so a frozen list is never modified.
         */
        public static void clearKeyId(WidevineCencHeader header) {
            header.clearKeyId();
        }

        /**
         * The null check runs before the bit is set, so a rejected call leaves the message
         * unchanged. These static helpers mutate directly; the Builder calls copyOnWrite before
         * reaching them.
         */
        public static void setProvider(WidevineCencHeader header, String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            header.bitField0_ |= 0x00000002;
            header.provider_ = value;
        }

        /**
         * Copies a frozen list before appending. Duplicates are kept, and each becomes its own tag
         * 18 entry in writeTo.
         */
        public static void addKeyId(WidevineCencHeader header, ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            header.ensureKeyIdIsMutable();
            header.keyId_.add(value);
        }

        /**
         * Stores the UTF-8 decoding of the bytes as a String; getProviderBytes re-encodes it on
         * every call.
         */
        public static void setProviderBytes(WidevineCencHeader header, ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            header.bitField0_ |= 0x00000002;
            header.provider_ = value.toStringUtf8();
        }

        public static WidevineCencHeader getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            // toBuilder on the default reaches the NEW_BUILDER case, so the Builder starts from an
            // instance with every field unset.
            return (Builder) DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * Reads a varint length prefix and then parses exactly that many bytes, so several
         * messages can follow one another on a stream.
         */
        public static WidevineCencHeader parseDelimitedFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static WidevineCencHeader parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Parser<WidevineCencHeader> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        /**
         * Replaces the list with a modifiable copy only when the current one is frozen, so
         * repeated adds copy at most once.
         */
        public final void ensureKeyIdIsMutable() {
            if (!keyId_.isModifiable()) {
                keyId_ = GeneratedMessageLite.mutableCopy(keyId_);
            }
        }

        /**
         * Single entry point the library uses for creation, freezing, merging, parsing and parser
         * lookup. The method argument selects the case, and arg0 and arg1 carry case-specific
         * inputs.
         */
        @Override
        @SuppressWarnings({"unchecked"})
        public final Object dynamicMethod(
                GeneratedMessageLite.MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                // Fresh instance with all fields at defaults and no bits set; used as a parse
                // target and as the Builder's working copy.
                case NEW_MUTABLE_INSTANCE:
                    return new WidevineCencHeader();
                case IS_INITIALIZED:
                    return DEFAULT_INSTANCE;
                // Only the key id list needs freezing, because the other fields are ints, Strings
                // and ByteStrings, which are immutable.
                case MAKE_IMMUTABLE:
                    keyId_.makeImmutable();
                    return null;
                case NEW_BUILDER:
                    return new Builder();
                // Combines each field of this and other through the visitor, passing both presence
                // flags so the visitor can tell unset fields from fields that hold default values.
                case VISIT: {
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    WidevineCencHeader other = (WidevineCencHeader) arg1;
                    algorithm_ = visitor.visitInt(hasAlgorithm(), algorithm_, other.hasAlgorithm(), other.algorithm_);
                    keyId_ = visitor.visitList(keyId_, other.keyId_);
                    provider_ = visitor.visitString(hasProvider(), provider_, other.hasProvider(), other.provider_);
                    contentId_ = visitor.visitByteString(hasContentId(), contentId_, other.hasContentId(), other.contentId_);
                    trackType_ = visitor.visitString(hasTrackType(), trackType_, other.hasTrackType(), other.trackType_);
                    policy_ = visitor.visitString(hasPolicy(), policy_, other.hasPolicy(), other.policy_);
                    cryptoPeriodIndex_ = visitor.visitInt(hasCryptoPeriodIndex(), cryptoPeriodIndex_,
                            other.hasCryptoPeriodIndex(), other.cryptoPeriodIndex_);
                    // Only the merge visitor ORs presence bits, so fields set in other become
                    // present here. For example, 0x01 merged with 0x06 gives 0x07.
                    if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                        bitField0_ |= other.bitField0_;
                    }
                    return this;
                }
                // Reads tags until end of input or an end-group tag. A repeated singular field
                // overwrites the earlier value, while key ids append. After the loop it falls
                // through to the final return.
                case MERGE_FROM_STREAM: {
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            // readTag returns 0 at end of input, which skips every branch below
                            // and sets done.
                            int tag = input.readTag();
                            if (tag != 0) {
                                // 8 is field 1 with varint wire type.
                                if (tag == 8) {
                                    int rawValue = input.readEnum();
                                    // Unknown enum numbers are kept as unknown varint fields.
                                    if (Algorithm.forNumber(rawValue) == null) {
                                        super.mergeVarintField(1, rawValue);
                                        continue;
                                    }
                                    // Only numbers known to forNumber (0 or 1) reach algorithm_. A
                                    // wire value of 5, for instance, leaves hasAlgorithm false and
                                    // is written back by unknownFields.writeTo.
                                    bitField0_ |= 0x00000001;
                                    algorithm_ = rawValue;
                                    continue;
                                }
                                // 18 is field 2, length-delimited. Each occurrence appends, so
                                // three entries on the wire give a three-element list in wire
                                // order.
                                if (tag == 18) {
                                    if (!keyId_.isModifiable()) {
                                        keyId_ = GeneratedMessageLite.mutableCopy(keyId_);
                                    }
                                    keyId_.add(input.readBytes());
                                    continue;
                                }
                                // Tags 26, 42 and 50 read UTF-8 strings for provider, track type
                                // and policy. The bit is set even when the string read is empty.
                                if (tag == 26) {
                                    String s = input.readString();
                                    bitField0_ |= 0x00000002;
                                    provider_ = s;
                                    continue;
                                }
                                // 34 is field 4, length-delimited; the bytes are stored as they
                                // are, without decoding.
                                if (tag == 34) {
                                    bitField0_ |= 0x00000004;
                                    contentId_ = input.readBytes();
                                    continue;
                                }
                                if (tag == 42) {
                                    String s = input.readString();
                                    bitField0_ |= 0x00000008;
                                    trackType_ = s;
                                    continue;
                                }
                                if (tag == 50) {
                                    String s = input.readString();
                                    bitField0_ |= 0x00000010;
                                    policy_ = s;
                                    continue;
                                }
                                // 56 is field 7 with varint type, read as uint32 into an int, so
                                // values above Integer.MAX_VALUE show up as negative ints.
                                if (tag == 56) {
                                    bitField0_ |= 0x00000020;
                                    cryptoPeriodIndex_ = input.readUInt32();
                                    continue;
                                }
                                // Any other tag goes here, including a known field number with an
                                // unexpected wire type (for example 10 for field 1), so it is kept
                                // as an unknown field. A false result ends the loop.
                                if (parseUnknownField(tag, input)) {
                                    continue;
                                }
                            }
                            done = true;
                        } catch (InvalidProtocolBufferException e) {
                            // Wraps the parse error unchecked so it can leave dynamicMethod,
                            // attaching the partly filled message so the catcher can see what was
                            // read.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            // Converts a plain I/O failure into InvalidProtocolBufferException,
                            // keeping its message text and the partial message.
                            throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage())
                                    .setUnfinishedMessage(this));
                        }
                    }
                    break;
                }
                // Breaks to the final return, which yields DEFAULT_INSTANCE.
                case GET_DEFAULT_INSTANCE:
                    break;
                case GET_PARSER:
                    // Double-checked locking: the unlocked read skips the monitor once PARSER
                    // exists, and the second check stops two threads from each creating one.
                    if (PARSER == null) {
                        synchronized (WidevineCencHeader.class) {
                            if (PARSER == null) {
                                PARSER = new DefaultInstanceBasedParser<WidevineCencHeader>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
            return DEFAULT_INSTANCE;
        }

        /**
         * Falls back to UNENCRYPTED for any number forNumber rejects, so callers never receive
         * null.
         */
        @Override
        public Algorithm getAlgorithm() {
            Algorithm result = Algorithm.forNumber(algorithm_);
            return result == null ? Algorithm.UNENCRYPTED : result;
        }

        @Override
        public ByteString getContentId() {
            return contentId_;
        }

        @Override
        public int getCryptoPeriodIndex() {
            return cryptoPeriodIndex_;
        }

        @Override
        public ByteString getKeyId(int index) {
            return keyId_.get(index);
        }

        @Override
        public int getKeyIdCount() {
            return keyId_.size();
        }

        @Override
        public List<ByteString> getKeyIdList() {
            return keyId_;
        }

        @Override
        public String getPolicy() {
            return policy_;
        }

        /**
         * Encodes the String on each call. For example, a policy of "é" gives a two-byte
         * ByteString.
         */
        @Override
        public ByteString getPolicyBytes() {
            return ByteString.copyFromUtf8(policy_);
        }

        @Override
        public String getProvider() {
            return provider_;
        }

        @Override
        public ByteString getProviderBytes() {
            return ByteString.copyFromUtf8(provider_);
        }

        /**
         * Sizes must match writeTo exactly, because the library allocates output buffers and
         * writes length prefixes from this value.
         */
        @Override
        public int getSerializedSize() {
            // -1 marks a size not yet computed; once computed, the value is cached and returned on
            // later calls.
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            // The tag takes one byte and the enum value is a varint, so a set algorithm of 1 adds
            // 2 bytes.
            size = (bitField0_ & 0x00000001) == 0x00000001 ? CodedOutputStream.computeEnumSize(1, algorithm_) : 0;
            int dataSize = 0;
            // Each key id costs a length varint plus its bytes. For two 16-byte ids, dataSize is
            // 2*17 = 34, and adding the tag bytes gives 36.
            for (int i = 0; i < keyId_.size(); i++) {
                dataSize += CodedOutputStream.computeBytesSizeNoTag(keyId_.get(i));
            }
            // One tag byte per key id entry.
            size += dataSize + getKeyIdList().size();
            // Same bit checks and field order as writeTo, so the computed size equals the bytes
            // written.
            if ((bitField0_ & 0x00000002) == 0x00000002) {
                size += CodedOutputStream.computeStringSize(3, getProvider());
            }
            if ((bitField0_ & 0x00000004) == 0x00000004) {
                size += CodedOutputStream.computeBytesSize(4, contentId_);
            }
            if ((bitField0_ & 0x00000008) == 0x00000008) {
                size += CodedOutputStream.computeStringSize(5, getTrackType());
            }
            if ((bitField0_ & 0x00000010) == 0x00000010) {
                size += CodedOutputStream.computeStringSize(6, getPolicy());
            }
            if ((bitField0_ & 0x00000020) == 0x00000020) {
                size += CodedOutputStream.computeUInt32Size(7, cryptoPeriodIndex_);
            }
            // Unknown fields, including algorithm numbers outside the enum, are counted because
            // writeTo emits them.
            size += unknownFields.getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        @Override
        public String getTrackType() {
            return trackType_;
        }

        @Override
        public ByteString getTrackTypeBytes() {
            return ByteString.copyFromUtf8(trackType_);
        }

        /**
         * Each has method tests one bit. For example, bitField0_ 0x22 makes only hasProvider and
         * hasCryptoPeriodIndex true.
         */
        @Override
        public boolean hasAlgorithm() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        @Override
        public boolean hasContentId() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
        }

        @Override
        public boolean hasCryptoPeriodIndex() {
            return ((bitField0_ & 0x00000020) == 0x00000020);
        }

        @Override
        public boolean hasPolicy() {
            return ((bitField0_ & 0x00000010) == 0x00000010);
        }

        @Override
        public boolean hasProvider() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }

        @Override
        public boolean hasTrackType() {
            return ((bitField0_ & 0x00000008) == 0x00000008);
        }

        /**
         * Writes fields in field-number order, emitting each singular field only when its presence
         * bit is set.
         */
        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((bitField0_ & 0x00000001) == 0x00000001) {
                output.writeEnum(1, algorithm_);
            }
            // Every list entry is written with tag 18 in list order, empty byte strings included,
            // since key ids have no presence bit.
            for (int i = 0; i < keyId_.size(); i++) {
                output.writeBytes(2, keyId_.get(i));
            }
            if ((bitField0_ & 0x00000002) == 0x00000002) {
                output.writeString(3, getProvider());
            }
            if ((bitField0_ & 0x00000004) == 0x00000004) {
                output.writeBytes(4, contentId_);
            }
            if ((bitField0_ & 0x00000008) == 0x00000008) {
                output.writeString(5, getTrackType());
            }
            if ((bitField0_ & 0x00000010) == 0x00000010) {
                output.writeString(6, getPolicy());
            }
            if ((bitField0_ & 0x00000020) == 0x00000020) {
                output.writeUInt32(7, cryptoPeriodIndex_);
            }
            // Unknown fields go last, so data this type could not map still round-trips through
            // parse and write.
            unknownFields.writeTo(output);
        }

        /**
         * Stores the enum's number rather than the constant, which is the form writeTo and the
         * parser use.
         */
        public static void setAlgorithm(WidevineCencHeader header, Algorithm value) {
            if (value == null) {
                throw new NullPointerException();
            }
            header.bitField0_ |= 0x00000001;
            header.algorithm_ = value.getNumber();
        }

        /**
         * Starts from the default and merges the prototype through the VISIT merge path, so the
         * builder receives the prototype's set fields and key ids.
         */
        public static Builder newBuilder(WidevineCencHeader prototype) {
            return ((Builder) DEFAULT_INSTANCE.toBuilder()).mergeFrom(prototype);
        }

        public static WidevineCencHeader parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static WidevineCencHeader parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static WidevineCencHeader parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        /**
         * Sets the track type bit, then stores the bytes decoded as UTF-8.
         */
        public static void setTrackTypeBytes(WidevineCencHeader header, ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            header.bitField0_ |= 0x00000008;
            header.trackType_ = value.toStringUtf8();
        }

        public static void setPolicyBytes(WidevineCencHeader header, ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            header.bitField0_ |= 0x00000010;
            header.policy_ = value.toStringUtf8();
        }

        public static WidevineCencHeader parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * The index must be below getKeyIdCount; otherwise the List set call throws an
         * IndexOutOfBoundsException after the list may already have been copied.
         */
        public static void setKeyId(WidevineCencHeader header, int index, ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            header.ensureKeyIdIsMutable();
            header.keyId_.set(index, value);
        }

        public static WidevineCencHeader parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static WidevineCencHeader parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static void setPolicy(WidevineCencHeader header, String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            header.bitField0_ |= 0x00000010;
            header.policy_ = value;
        }

        public static WidevineCencHeader parseFrom(CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        /**
         * Appends the values in iteration order after any existing ids, copying a frozen list
         * first.
         */
        public static void addAllKeyId(WidevineCencHeader header, Iterable<? extends ByteString> values) {
            header.ensureKeyIdIsMutable();
            AbstractMessageLite.addAll(values, header.keyId_);
        }

        public static WidevineCencHeader parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Replaces rather than empties the list, so the next add goes through ensureKeyIdIsMutable
         * and copies.
         */
        public final void clearKeyId() {
            keyId_ = GeneratedMessageLite.emptyProtobufList();
        }

        /**
         * Setting ByteString.EMPTY still sets the bit, so the field is written as tag 34 with
         * length 0.
         */
        public static void setContentId(WidevineCencHeader header, ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            header.bitField0_ |= 0x00000004;
            header.contentId_ = value;
        }

        public static void setTrackType(WidevineCencHeader header, String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            header.bitField0_ |= 0x00000008;
            header.trackType_ = value;
        }

        /**
         * Wraps a working instance. Each mutator calls copyOnWrite before changing anything and
         * then delegates to the message's static helpers or writes fields directly. Getters read
         * through to the instance.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        WidevineCencHeader, Builder> implements
                WidevineCencHeaderOrBuilder {
            public Builder() {
                super(DEFAULT_INSTANCE);
            }

            public Builder addAllKeyId(
                    Iterable<? extends ByteString> values) {
                // copyOnWrite must come first so that a message already returned from build is not
                // changed by later builder calls.
                copyOnWrite();
                WidevineCencHeader.addAllKeyId(instance, values);
                return this;
            }

            public Builder addKeyId(ByteString value) {
                copyOnWrite();
                WidevineCencHeader.addKeyId(instance, value);
                return this;
            }

            public Builder clearAlgorithm() {
                copyOnWrite();
                // Dropping the bit and zeroing the value makes getAlgorithm return UNENCRYPTED and
                // removes field 1 from the output.
                instance.bitField0_ &= ~0x00000001;
                instance.algorithm_ = 0;
                return this;
            }

            public Builder clearContentId() {
                copyOnWrite();
                instance.bitField0_ &= ~0x00000004;
                // The value comes from DEFAULT_INSTANCE, so a cleared field holds the same default
                // a fresh message would.
                instance.contentId_ = getDefaultInstance().getContentId();
                return this;
            }

            public Builder clearCryptoPeriodIndex() {
                copyOnWrite();
                instance.bitField0_ &= ~0x00000020;
                instance.cryptoPeriodIndex_ = 0;
                return this;
            }

            public Builder clearKeyId() {
                copyOnWrite();
                WidevineCencHeader.clearKeyId(instance);
                return this;
            }

            public Builder clearPolicy() {
                copyOnWrite();
                instance.bitField0_ &= ~0x00000010;
                instance.policy_ = getDefaultInstance().getPolicy();
                return this;
            }

            public Builder clearProvider() {
                copyOnWrite();
                instance.bitField0_ &= ~0x00000002;
                instance.provider_ = getDefaultInstance().getProvider();
                return this;
            }

            public Builder clearTrackType() {
                copyOnWrite();
                instance.bitField0_ &= ~0x00000008;
                instance.trackType_ = getDefaultInstance().getTrackType();
                return this;
            }

            @Override
            public Algorithm getAlgorithm() {
                return instance.getAlgorithm();
            }

            @Override
            public ByteString getContentId() {
                return instance.getContentId();
            }

            @Override
            public int getCryptoPeriodIndex() {
                return instance.getCryptoPeriodIndex();
            }

            @Override
            public ByteString getKeyId(int index) {
                return instance.getKeyId(index);
            }

            @Override
            public int getKeyIdCount() {
                return instance.getKeyIdCount();
            }

            /**
             * Returns a read-only view, so callers cannot change key ids without going through
             * copyOnWrite.
             */
            @Override
            public List<ByteString> getKeyIdList() {
                return Collections.unmodifiableList(
                        instance.getKeyIdList());
            }

            @Override
            public String getPolicy() {
                return instance.getPolicy();
            }

            @Override
            public ByteString getPolicyBytes() {
                return instance.getPolicyBytes();
            }

            @Override
            public String getProvider() {
                return instance.getProvider();
            }

            @Override
            public ByteString getProviderBytes() {
                return instance.getProviderBytes();
            }

            @Override
            public String getTrackType() {
                return instance.getTrackType();
            }

            @Override
            public ByteString getTrackTypeBytes() {
                return instance.getTrackTypeBytes();
            }

            @Override
            public boolean hasAlgorithm() {
                return instance.hasAlgorithm();
            }

            @Override
            public boolean hasContentId() {
                return instance.hasContentId();
            }

            @Override
            public boolean hasCryptoPeriodIndex() {
                return instance.hasCryptoPeriodIndex();
            }

            @Override
            public boolean hasPolicy() {
                return instance.hasPolicy();
            }

            @Override
            public boolean hasProvider() {
                return instance.hasProvider();
            }

            @Override
            public boolean hasTrackType() {
                return instance.hasTrackType();
            }

            public Builder setAlgorithm(Algorithm value) {
                copyOnWrite();
                WidevineCencHeader.setAlgorithm(instance, value);
                return this;
            }

            public Builder setContentId(ByteString value) {
                copyOnWrite();
                WidevineCencHeader.setContentId(instance, value);
                return this;
            }

            /**
             * Accepts any int. It is written as uint32, so a negative value such as -1 reads back
             * as the same int.
             */
            public Builder setCryptoPeriodIndex(int value) {
                copyOnWrite();
                instance.bitField0_ |= 0x00000020;
                instance.cryptoPeriodIndex_ = value;
                return this;
            }

            public Builder setKeyId(
                    int index, ByteString value) {
                copyOnWrite();
                WidevineCencHeader.setKeyId(instance, index, value);
                return this;
            }

            public Builder setPolicy(
                    String value) {
                copyOnWrite();
                WidevineCencHeader.setPolicy(instance, value);
                return this;
            }

            public Builder setPolicyBytes(
                    ByteString value) {
                copyOnWrite();
                WidevineCencHeader.setPolicyBytes(instance, value);
                return this;
            }

            public Builder setProvider(
                    String value) {
                copyOnWrite();
                WidevineCencHeader.setProvider(instance, value);
                return this;
            }

            public Builder setProviderBytes(
                    ByteString value) {
                copyOnWrite();
                WidevineCencHeader.setProviderBytes(instance, value);
                return this;
            }

            public Builder setTrackType(
                    String value) {
                copyOnWrite();
                WidevineCencHeader.setTrackType(instance, value);
                return this;
            }

            public Builder setTrackTypeBytes(
                    ByteString value) {
                copyOnWrite();
                WidevineCencHeader.setTrackTypeBytes(instance, value);
                return this;
            }
        }

        /**
         * The two known algorithm numbers. Parsing routes any other number to unknown fields
         * instead of this enum.
         */
        public enum Algorithm
                implements Internal.EnumLite {
            UNENCRYPTED(0),
            AESCTR(1);

            public static final int AESCTR_VALUE = 1;
            public static final int UNENCRYPTED_VALUE = 0;
            /**
             * Lookup object the library uses to map wire numbers to constants; it delegates to
             * forNumber, so unknown numbers map to null.
             */
            public static final Internal.EnumLiteMap<
                    Algorithm> internalValueMap =
                    new Internal.EnumLiteMap<Algorithm>() {
                        @Override
                        public Algorithm findValueByNumber(int number) {
                            return Algorithm.forNumber(number);
                        }
                    };

            public final int value;

            Algorithm(int value) {
                this.value = value;
            }

            /**
             * Returns null rather than throwing for unknown numbers; the parser and getAlgorithm
             * both test for that null.
             */
            public static Algorithm forNumber(int value) {
                switch (value) {
                    case 0: return UNENCRYPTED;
                    case 1: return AESCTR;
                    default: return null;
                }
            }

            public static Internal.EnumLiteMap<Algorithm>
            internalGetValueMap() {
                return internalValueMap;
            }

            public final int getNumber() {
                return value;
            }

            /**
             * @param value The number of the enum to look for.
             * @return The enum associated with the given number.
             * @deprecated Use {@link #forNumber(int)} instead.
             */
            @Deprecated
            public static Algorithm valueOf(int value) {
                return forNumber(value);
            }
        }
    }

    /**
     * Read-only view shared by the message and its Builder, so reading code can accept either one.
     */
    public interface WidevineCencHeaderOrBuilder extends MessageLiteOrBuilder {
        WidevineCencHeader.Algorithm getAlgorithm();

        ByteString getContentId();

        int getCryptoPeriodIndex();

        ByteString getKeyId(int index);

        int getKeyIdCount();

        List<ByteString> getKeyIdList();

        String getPolicy();

        ByteString getPolicyBytes();

        String getProvider();

        ByteString getProviderBytes();

        String getTrackType();

        ByteString getTrackTypeBytes();

        boolean hasAlgorithm();

        boolean hasContentId();

        boolean hasCryptoPeriodIndex();

        boolean hasPolicy();

        boolean hasProvider();

        boolean hasTrackType();
    }
}
