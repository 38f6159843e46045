/*
 * Holds a Gen2 tag write reply as hex strings, filled either by toBean parsing the payload bytes
 * or by the nested builder. toBean reads a fixed 12-byte layout starting at offset tl: a 4-byte
 * word pointer, a memory-bank byte, a 4-byte password, two data bytes and a tag-reply byte.
 * valueOfTLV2Bytes joins the fields back in that order.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gen2.tag;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

/**
 * Payload of a Gen2 tag write: word pointer, memory bank, password, written data and tag reply.
 */
public class Gen2TagWritePayload extends AbsPayload {

    String wordPtr;
    String memoryBank;
    String pwd;
    String data;
    String tagReply;

    @Override
    public String valueOfTLV2Bytes() {
        // Follows toBean's order; parsed fields give 24 hex characters, for example 00000001 + 01
        // + 00000000 + 1234 + 00 gives 000000010100000000123400.
        return wordPtr + memoryBank + pwd + data + tagReply;
    }

    @Override
    public void toBean() {
        // With no TLVs, nothing is parsed and the fields keep whatever values they already had.
        if (getTLVs() != null) {
            wordPtr = HexUtil.bytes2HexString(subOfOriginByte(tl, 4));
            memoryBank = HexUtil.byte2HexString(payLoadContent[tl + 4]);
            pwd = HexUtil.bytes2HexString(subOfOriginByte(tl+5, 4));
            // The data width is fixed at two bytes here, unlike the read payload, where a count
            // byte sets the data length.
            data = HexUtil.bytes2HexString(subOfOriginByte(tl+9, 2));
            tagReply = HexUtil.byte2HexString(payLoadContent[tl + 11]);
        }
    }

    public String getWordPtr() {
        return wordPtr;
    }

    public void setWordPtr(String wordPtr) {
        this.wordPtr = wordPtr;
    }

    public String getMemoryBank() {
        return memoryBank;
    }

    public void setMemoryBank(String memoryBank) {
        this.memoryBank = memoryBank;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTagReply() {
        return tagReply;
    }

    public void setTagReply(String tagReply) {
        this.tagReply = tagReply;
    }

    public static final class TagWritePayloadBuilder {
        private String wordPtr;
        private String memoryBank;
        private String Pwd;
        private String data;
        private String tagReply;

        /**
         * Instances are created only through aTagWritePayload.
         */
        private TagWritePayloadBuilder() {
        }

        public static TagWritePayloadBuilder aTagWritePayload() {
            return new TagWritePayloadBuilder();
        }

        public TagWritePayloadBuilder withWordPtr(String wordPtr) {
            this.wordPtr = wordPtr;
            return this;
        }

        public TagWritePayloadBuilder withMemoryBank(String memoryBank) {
            this.memoryBank = memoryBank;
            return this;
        }

        public TagWritePayloadBuilder withPwd(String Pwd) {
            this.Pwd = Pwd;
            return this;
        }

        public TagWritePayloadBuilder withData(String data) {
            this.data = data;
            return this;
        }

        public TagWritePayloadBuilder withTagReply(String tagReply) {
            this.tagReply = tagReply;
            return this;
        }

        /**
         * Passes each builder value through the setters without parsing; any value never set stays
         * null.
         */
        public Gen2TagWritePayload build() {
            Gen2TagWritePayload tagWritePayload = new Gen2TagWritePayload();
            tagWritePayload.setWordPtr(wordPtr);
            tagWritePayload.setMemoryBank(memoryBank);
            tagWritePayload.setPwd(Pwd);
            tagWritePayload.setData(data);
            tagWritePayload.setTagReply(tagReply);
            return tagWritePayload;
        }
    }
}
