package com.elmeno.uhf.lib.adapters.newland.analysis;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

/**
 * A rule stores the value of the TLV whose type it names into one field of the Tag it is given. A
 * rule set holds its rules in ins. urf520 uses the TLV types below; EPC, TID, embedded data and SWR
 * are kept as hex, RSSI as a signed and antenna, frequency (kHz), time stamp and phase (two bytes
 * start, two bytes end) as unsigned big-endian numbers, in decimal.
 */
public class ValueOfTLVAnalyticRules {

    static final int EPC = 1, TID = 2, RSSI = 3, ANT = 4, FREQ = 5, TIME = 6, PHASE = 7, EMBED = 8, SWR = 9;

    public static final ValueOfTLVAnalyticRules urf520 = new ValueOfTLVAnalyticRules(0, new ValueOfTLVAnalyticRules[]{
            new ValueOfTLVAnalyticRules(EPC, null), new ValueOfTLVAnalyticRules(TID, null),
            new ValueOfTLVAnalyticRules(RSSI, null), new ValueOfTLVAnalyticRules(ANT, null),
            new ValueOfTLVAnalyticRules(FREQ, null), new ValueOfTLVAnalyticRules(TIME, null),
            new ValueOfTLVAnalyticRules(PHASE, null), new ValueOfTLVAnalyticRules(EMBED, null),
            new ValueOfTLVAnalyticRules(SWR, null)});

    ValueOfTLVAnalyticRules[] ins;
    private final byte tagInInvData;
    private Tag tagRst;

    ValueOfTLVAnalyticRules(int tagInInvData, ValueOfTLVAnalyticRules[] ins) {
        this.tagInInvData = (byte) tagInInvData;
        this.ins = ins;
    }

    public byte getTagInInvData() {
        return tagInInvData;
    }

    public void setTagRst(Tag tagRst) {
        this.tagRst = tagRst;
    }

    public void setVOfTlv(byte[] v) {
        String hex = HexUtil.bytes2HexString(v);
        String num = v == null || v.length == 0 ? null : Long.toString(unsigned(v, 0, v.length));
        switch (tagInInvData) {
            case EPC: tagRst.EPC = hex; break;
            case TID: tagRst.TID = hex; break;
            case RSSI: tagRst.RSSI = num == null ? null : Long.toString((long) v[0] << (8 * v.length - 8) | unsigned(v, 1, v.length - 1)); break;
            case ANT: tagRst.antNum = num; break;
            case FREQ: tagRst.freq = num; break;
            case TIME: tagRst.timeStamp = num; break;
            case PHASE:
                if (v != null && v.length >= 4) {
                    tagRst.phaseValueStart = Long.toString(unsigned(v, 0, 2));
                    tagRst.phaseValueEnd = Long.toString(unsigned(v, 2, 2));
                }
                break;
            case EMBED: tagRst.embedData = hex; break;
            case SWR: tagRst.swr = hex; break;
        }
    }

    private static long unsigned(byte[] v, int off, int len) {
        long n = 0;
        for (int i = off; i < off + len; i++) {
            n = (n << 8) | (v[i] & 0xFF);
        }
        return n;
    }
}
