package com.elmeno.uhf.lib.adapters.newland.analysis;

import java.util.ArrayList;

/**
 * TLVs with a one-byte type and a one-byte length. A last TLV that is cut short is kept with the
 * bytes that are there.
 */
public class TLVsSplitRuleT1L1 implements ITLVsSplitRule {

    @Override
    public ArrayList<byte[]> splitTLVs(byte[] invData) {
        ArrayList<byte[]> tlvs = new ArrayList<>();
        for (int i = 0; invData != null && i + 1 < invData.length; ) {
            int end = Math.min(i + 2 + (invData[i + 1] & 0xFF), invData.length);
            byte[] tlv = new byte[end - i];
            System.arraycopy(invData, i, tlv, 0, tlv.length);
            tlvs.add(tlv);
            i = end;
        }
        return tlvs;
    }
}
