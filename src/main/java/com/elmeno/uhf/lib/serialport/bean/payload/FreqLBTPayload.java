/*
 * Holds four settings as hex strings: listening time, idle time, an RSSI threshold and a skip
 * flag. valueOfTLV2Bytes joins them for sending, and toBean reads them back from payLoadContent
 * after getTLVs accepts it. The builder sets the fields and the raw content in one step.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import java.util.ArrayList;

public class FreqLBTPayload extends AbsPayload {
    String ListeningTime;
    String idleTime;
    String rssiLogThreshold;
    String skipLBTcheck;

    public FreqLBTPayload() {
    }

    public String getListeningTime() {
        return ListeningTime;
    }

    public void setListeningTime(String listeningTime) {
        ListeningTime = listeningTime;
    }

    public String getIdleTime() {
        return idleTime;
    }

    public void setIdleTime(String idleTime) {
        this.idleTime = idleTime;
    }

    public String getRssiLogThreshold() {
        return rssiLogThreshold;
    }

    public void setRssiLogThreshold(String rssiLogThreshold) {
        this.rssiLogThreshold = rssiLogThreshold;
    }

    public String getSkipLBTcheck() {
        return skipLBTcheck;
    }

    public void setSkipLBTcheck(String skipLBTcheck) {
        this.skipLBTcheck = skipLBTcheck;
    }

    @Override
    public String valueOfTLV2Bytes() {
        // The four strings are joined as they are, with no size check, so an unset field appears
        // as the text null.
        return ListeningTime +
                idleTime +
                rssiLogThreshold +
                skipLBTcheck;
    }

    @Override
    public void toBean() {
        ArrayList<byte[]> temp = getTLVs();
        // Requires getTLVs to accept the content and the content to hold the header plus six value
        // bytes. Otherwise the fields keep their current values.
        if(temp != null && payLoadContent.length >= tl + 6) {
            // Offsets count from the start of payLoadContent, so only the first entry is decoded.
            // With tl 2, bytes 2-3 give the listening time, 4-5 the idle time, 6 the threshold and
            // 7 the skip flag.
            ListeningTime = HexUtil.bytes2HexString(subOfOriginByte(tl, 2));
            idleTime = HexUtil.bytes2HexString(subOfOriginByte(tl+2, 2));
            rssiLogThreshold = HexUtil.byte2HexString(payLoadContent[tl+4]);
            skipLBTcheck = HexUtil.byte2HexString(payLoadContent[tl+5]);
        }
    }

    public static final class FreqLBTBuilder {
        private String ListeningTime;
        private String idleTime;
        private String rssiLogThreshold;
        private String skipLBTcheck;
        private byte[] originByte;
        private int tl;

        private FreqLBTBuilder() {
        }

        public static FreqLBTBuilder aFreqLBT() {
            return new FreqLBTBuilder();
        }

        public FreqLBTBuilder withListeningTime(String ListeningTime) {
            this.ListeningTime = ListeningTime;
            return this;
        }

        public FreqLBTBuilder withIdleTime(String idleTime) {
            this.idleTime = idleTime;
            return this;
        }

        public FreqLBTBuilder withRssiLogThreshold(String rssiLogThreshold) {
            this.rssiLogThreshold = rssiLogThreshold;
            return this;
        }

        public FreqLBTBuilder withSkipLBTcheck(String skipLBTcheck) {
            this.skipLBTcheck = skipLBTcheck;
            return this;
        }

        public FreqLBTBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public FreqLBTBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }

        public FreqLBTPayload build() {
            FreqLBTPayload freqLBT = new FreqLBTPayload();
            freqLBT.setListeningTime(ListeningTime);
            freqLBT.setIdleTime(idleTime);
            freqLBT.setRssiLogThreshold(rssiLogThreshold);
            freqLBT.setSkipLBTcheck(skipLBTcheck);
            // originByte becomes payLoadContent, which toBean parses. The other fields set here
            // are plain strings used by valueOfTLV2Bytes.
            freqLBT.setPayLoadContent(originByte);
            return freqLBT;
        }
    }
}
