/*
 * Builds one VersionInfo per TLV. Each holds the 64 content bytes read from index tl as a hex
 * string, the trimmed valid part and the length byte that follows the content. toBean stores the
 * first result as soft and the second as hard, and valueOfTLV2Bytes joins their toString results.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import android.util.Log;

import com.elmeno.uhf.lib.serialport.bean.VersionInfo;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

/**
 * Each TLV holds 64 bytes of version content followed by one byte giving the valid length.
 * The first TLV is the software version, the second the hardware version.
 */
public class VersionInfoSHPayload extends AbsPayload {
    private static final String TAG = VersionInfoSHPayload.class.getSimpleName();

    VersionInfo soft;
    VersionInfo hard;

    public VersionInfo getSoft() {
        return soft;
    }

    public void setSoft(VersionInfo soft) {
        this.soft = soft;
    }

    public VersionInfo getHard() {
        return hard;
    }

    public void setHard(VersionInfo hard) {
        this.hard = hard;
    }

    @Override
    public String valueOfTLV2Bytes() {
        StringBuilder sf = new StringBuilder();
        sf.append(soft.toString()).append(hard.toString());
        return sf.toString();
    }


    @Override
    public void toBean() {
        if (getTLVs() != null) {
            Log.i(TAG, String.format("tlv's len is %s", this.getTLVs().size()));
            for (int i = 0; i < this.getTLVs().size(); i++) {
                String content = HexUtil.bytes2HexString(this.getTLVs().get(i));
                Log.i(TAG, "toBean loop : " + content);
                String item = HexUtil.bytes2HexString(subOfOriginByte(tl, 64, this.getTLVs().get(i)));
                // Each TLV must hold at least tl + 65 bytes, because the length byte sits right
                // after the content.
                byte itemLenByte = this.getTLVs().get(i)[tl + 64];
                String itemLen = HexUtil.byte2HexString(itemLenByte);
                Log.i(TAG, String.format("content:%s,contentLen:%s", item, itemLen));
                VersionInfo tmp = new VersionInfo();
                // Keeps one byte fewer than the length byte, at two hex characters per byte. A
                // length byte of 0x0B (11) keeps substring(0, 20), the first 10 bytes. Since the
                // byte is signed, 0 or any value from 0x80 up gives a negative end index and
                // substring throws.
                tmp.setValidContent(item.substring(0, (itemLenByte - 1) * 2));
                tmp.setContentLen(itemLen);
                tmp.setContent(item);
                // TLVs past the second are still decoded and logged, but their results are not
                // kept.
                if (i == 0) {
                    this.soft = tmp;
                } else if (1 == i) {
                    this.hard = tmp;
                }

            }
        }
    }
}
