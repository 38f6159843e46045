/*
 * Holds a Gen2 tag read reply as hex strings, filled either by toBean parsing the payload bytes or
 * by the nested builder. toBean reads a fixed layout starting at offset tl of payLoadContent: a
 * 4-byte word pointer, a memory-bank byte, a requested-length byte, a 4-byte password, a count
 * byte and then the read data. valueOfTLV2Bytes joins the fields back in that same order.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gen2.tag;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

/**
 * Payload of a Gen2 tag read: word pointer, memory bank, requested length, password,
 * number of read bytes and the read data.
 */
public class Gen2TagReadPayload extends AbsPayload {

    /**
     * When toBean fills these fields they are lowercase hex, two characters per byte; wordPtr and
     * pwd cover four bytes each.
     */
    String wordPtr;
    String memoryBank;
    String numBytesToRead;
    String pwd;
    String numReadBytes;
    String data;

    @Override
    public String valueOfTLV2Bytes() {
        // The order must match the offsets in toBean. Example: 00000002 + 03 + 04 + 00000000 + 04
        // + aabbccdd gives 0000000203040000000004aabbccdd.
        return wordPtr + memoryBank + numBytesToRead + pwd + numReadBytes + data;
    }

    @Override
    public void toBean() {
        // If getTLVs() returns null, nothing is parsed and the fields keep their earlier values,
        // such as those set through the builder.
        if (getTLVs() != null) {
            wordPtr = HexUtil.bytes2HexString(subOfOriginByte(tl, 4));
            memoryBank = HexUtil.byte2HexString(payLoadContent[tl + 4]);
            numBytesToRead = HexUtil.byte2HexString(payLoadContent[tl + 5]);
            pwd = HexUtil.bytes2HexString(subOfOriginByte(tl+6, 4));
            // The count byte at tl+10 is kept as numReadBytes and is also passed as the length of
            // the data slice that starts at tl+11.
            byte numReadByte = payLoadContent[tl+10];
            numReadBytes = HexUtil.byte2HexString(numReadByte);
            data = HexUtil.bytes2HexString(subOfOriginByte(tl+11, HexUtil.intToByte(numReadByte)));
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

    public String getNumBytesToRead() {
        return numBytesToRead;
    }

    public void setNumBytesToRead(String numBytesToRead) {
        this.numBytesToRead = numBytesToRead;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getNumReadBytes() {
        return numReadBytes;
    }

    public void setNumReadBytes(String numReadBytes) {
        this.numReadBytes = numReadBytes;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public static final class TagReadPayloadBuilder {
        private String wordPtr;
        private String memoryBank;
        private String numBytesToRead;
        private String Pwd;
        private String numReadBytes;
        private String data;

        /**
         * Instances are created only through aTagReadPayload.
         */
        private TagReadPayloadBuilder() {
        }

        public static TagReadPayloadBuilder aTagReadPayload() {
            return new TagReadPayloadBuilder();
        }

        public TagReadPayloadBuilder withWordPtr(String wordPtr) {
            this.wordPtr = wordPtr;
            return this;
        }

        public TagReadPayloadBuilder withMemoryBank(String memoryBank) {
            this.memoryBank = memoryBank;
            return this;
        }

        public TagReadPayloadBuilder withNumBytesToRead(String numBytesToRead) {
            this.numBytesToRead = numBytesToRead;
            return this;
        }

        public TagReadPayloadBuilder withPwd(String Pwd) {
            this.Pwd = Pwd;
            return this;
        }

        public TagReadPayloadBuilder withNumReadBytes(String numReadBytes) {
            this.numReadBytes = numReadBytes;
            return this;
        }

        public TagReadPayloadBuilder withData(String data) {
            this.data = data;
            return this;
        }

        /**
         * Copies each collected value through the setters without calling toBean, so any value
         * never set stays null.
         */
        public Gen2TagReadPayload build() {
            Gen2TagReadPayload tagReadPayload = new Gen2TagReadPayload();
            tagReadPayload.setWordPtr(wordPtr);
            tagReadPayload.setMemoryBank(memoryBank);
            tagReadPayload.setNumBytesToRead(numBytesToRead);
            tagReadPayload.setPwd(Pwd);
            tagReadPayload.setNumReadBytes(numReadBytes);
            tagReadPayload.setData(data);
            return tagReadPayload;
        }
    }
}
