/*
 * Decodes a record from a fixed 21-byte layout in the raw payload, starting at index tl. The
 * layout is one entry byte, a 4-byte frequency, four 2-byte fields and an 8-byte IQ block, and
 * each part is kept as a hex string. toBean does the decoding once the parent reports TLVs, and
 * valueOfTLV2Bytes joins the fields back in layout order. The nested builder creates a record
 * directly from strings, with no bytes involved.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class TuningTableEntryPayload extends AbsPayload {

    String entry;
    String freq;
    String applyCapValues;
    String cIn;
    String cLen;
    String cOut;
    String IQ;


    @Override
    public String valueOfTLV2Bytes() {
        StringBuilder sf = new StringBuilder();
        sf.append(entry).append(freq).append(applyCapValues)
                .append(cIn).append(cLen)
                .append(cOut).append(IQ);
        return sf.toString();
    }

    @Override
    public void toBean() {
        if (getTLVs() != null) {
            this.entry = HexUtil.byte2HexString(payLoadContent[tl]);
            this.freq = HexUtil.bytes2HexString(subOfOriginByte(tl + 1, 4));
            this.applyCapValues = HexUtil.bytes2HexString(subOfOriginByte(tl + 5, 2));
            this.cIn = HexUtil.bytes2HexString(subOfOriginByte(tl + 7, 2));
            this.cLen = HexUtil.bytes2HexString(subOfOriginByte(tl + 9, 2));
            this.cOut = HexUtil.bytes2HexString(subOfOriginByte(tl + 11, 2));
            this.IQ = HexUtil.bytes2HexString(subOfOriginByte(tl + 13, 8));

        }

    }

    public String getEntry() {
        return entry;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public String getFreq() {
        return freq;
    }

    public void setFreq(String freq) {
        this.freq = freq;
    }

    public String getApplyCapValues() {
        return applyCapValues;
    }

    public void setApplyCapValues(String applyCapValues) {
        this.applyCapValues = applyCapValues;
    }

    public String getcIn() {
        return cIn;
    }

    public void setcIn(String cIn) {
        this.cIn = cIn;
    }

    public String getcLen() {
        return cLen;
    }

    public void setcLen(String cLen) {
        this.cLen = cLen;
    }

    public String getcOut() {
        return cOut;
    }

    public void setcOut(String cOut) {
        this.cOut = cOut;
    }

    public String getIQ() {
        return IQ;
    }

    public void setIQ(String IQ) {
        this.IQ = IQ;
    }

    public static final class TuningTableEntryPayloadBuilder {
        private String entry;
        private String freq;
        private String applyCapValues;
        private String cIn;
        private String cLen;
        private String cOut;
        private String IQ;

        private TuningTableEntryPayloadBuilder() {
        }

        public static TuningTableEntryPayloadBuilder aTuningTableEntryPayload() {
            return new TuningTableEntryPayloadBuilder();
        }

        public TuningTableEntryPayloadBuilder withEntry(String entry) {
            this.entry = entry;
            return this;
        }

        public TuningTableEntryPayloadBuilder withFreq(String freq) {
            this.freq = freq;
            return this;
        }

        public TuningTableEntryPayloadBuilder withApplyCapValues(String applyCapValues) {
            this.applyCapValues = applyCapValues;
            return this;
        }

        public TuningTableEntryPayloadBuilder withCIn(String cIn) {
            this.cIn = cIn;
            return this;
        }

        public TuningTableEntryPayloadBuilder withCLen(String cLen) {
            this.cLen = cLen;
            return this;
        }

        public TuningTableEntryPayloadBuilder withCOut(String cOut) {
            this.cOut = cOut;
            return this;
        }

        public TuningTableEntryPayloadBuilder withIQ(String IQ) {
            this.IQ = IQ;
            return this;
        }

        /**
         * Sets cLen, cOut and cIn by direct field access rather than through their setters. The
         * effect is the same, since those setters only assign. No raw bytes are attached, so every
         * field comes only from the with methods.
         */
        public TuningTableEntryPayload build() {
            TuningTableEntryPayload tuningTableEntryPayload = new TuningTableEntryPayload();
            tuningTableEntryPayload.setEntry(entry);
            tuningTableEntryPayload.setFreq(freq);
            tuningTableEntryPayload.setApplyCapValues(applyCapValues);
            tuningTableEntryPayload.setIQ(IQ);
            tuningTableEntryPayload.cLen = this.cLen;
            tuningTableEntryPayload.cOut = this.cOut;
            tuningTableEntryPayload.cIn = this.cIn;
            return tuningTableEntryPayload;
        }
    }
}
