/*
 * Reads a four-part version number from each TLV, taking the bytes at tl through tl + 3 as major,
 * minor, micro and nano. Each TLV therefore needs at least tl + 4 bytes. Every part is stored as a
 * hex string in a VersionNumber. The first TLV's result becomes soft and the second's becomes
 * hard.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import android.util.Log;

import com.elmeno.uhf.lib.serialport.bean.VersionNumber;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class VersionNumberSHPayload extends AbsPayload {

    private String TAG = VersionNumberSHPayload.class.getSimpleName();

    VersionNumber soft;
    VersionNumber hard;

    public VersionNumber getHard() {
        return hard;
    }

    public void setHard(VersionNumber hard) {
        this.hard = hard;
    }

    public VersionNumber getSoft() {
        return soft;
    }

    public void setSoft(VersionNumber soft) {
        this.soft = soft;
    }


    @Override
    public String valueOfTLV2Bytes() {
        // soft must be non-null because its toString is called directly. A null hard is appended
        // as the text null.
        StringBuilder sf = new StringBuilder();
        sf.append(soft.toString()).append(hard);
        return sf.toString();
    }

    @Override
    public void toBean() {
        if (getTLVs() != null) {
            Log.i(TAG, String.format("tlv's len is %s", this.getTLVs().size()));
            for (int i = 0; i < this.getTLVs().size(); i++) {
                byte major = this.getTLVs().get(i)[tl];
                byte minor = this.getTLVs().get(i)[tl + 1];
                byte micro = this.getTLVs().get(i)[tl + 2];
                byte nano = this.getTLVs().get(i)[tl + 3];
                // The log prints the raw bytes as signed decimals, so 0xFF appears as -1, unlike
                // the hex strings stored below.
                Log.i(TAG, String.format("major:%s,minor:%s,micro:%s,nano:%s", major, minor, micro, nano));
                VersionNumber tmp = new VersionNumber();
                tmp.setMajor(HexUtil.byte2HexString(major));
                tmp.setMinor(HexUtil.byte2HexString(minor));
                tmp.setMicro(HexUtil.byte2HexString(micro));
                tmp.setNano(HexUtil.byte2HexString(nano));
                if (i == 0) {
                    this.soft = tmp;
                } else if (1 == i) {
                    this.hard = tmp;
                }

            }
        }
    }

}
