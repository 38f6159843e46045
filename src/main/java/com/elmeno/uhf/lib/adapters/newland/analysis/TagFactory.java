/*
 * Turns one frame payload into a Tag in two steps: the split rule cuts it into type-length-value
 * records, then each record's type byte picks the first rule in valueOfTLVAnalyticRules.ins with
 * the same type, and that rule receives the record's value bytes for the Tag being built. Records
 * whose type matches no rule are skipped.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import java.util.ArrayList;

public class TagFactory {
    private static final String TAG = "TagFactory";

    ITLVsSplitRule tlvsSplitRule;
    ValueOfTLVAnalyticRules valueOfTLVAnalyticRules;
    
    public TagFactory(ITLVsSplitRule tlvsSplitRule, ValueOfTLVAnalyticRules valueOfTLVAnalyticRules) {
        this.tlvsSplitRule = tlvsSplitRule;
        this.valueOfTLVAnalyticRules = valueOfTLVAnalyticRules;
    }
    
    
    /**
     * 切分出每个具体的TLV，并解析出 元数据 Tag
     *
     * @param invData 一条信息(before:1条tag，注释:如果后面需要在一个状态接收多条tag的信息，那么这里就需要重写解析规则。整个过程需要注意调用顺序<br/>(切分-解析) )
     */
    public Tag toTag(byte[] invData) {
        ArrayList<byte[]> TLVs = tlvsSplitRule.splitTLVs(invData);
        
        Tag tagRst = new Tag();
        for (byte[] TLV : TLVs) {
            byte tlvType = TLV[0];
            
            for (ValueOfTLVAnalyticRules valueOfTLVAnalyticRule : valueOfTLVAnalyticRules.ins) {
                // Every rule visited is pointed at this Tag before its type is compared, not only
                // the one that matches.
                valueOfTLVAnalyticRule.setTagRst(tagRst);
                if (tlvType == valueOfTLVAnalyticRule.getTagInInvData()) {
                    valueOfTLVAnalyticRule.setVOfTlv(getVofTlv(TLV));
                    break;
                }
            }
        }
        
        return tagRst;
    }

    
    /**
     * Reads the length from the second byte as a signed value, so lengths of 0x80 and above become
     * negative and give an empty array, as does a length larger than the bytes that follow.
     * Example: {type, 0x03, a, b, c, d} gives {a, b, c}; null or one-byte input gives an empty
     * array.
     */
    private byte[] getVofTlv(byte[] tlv) {
        byte[] vOfTlv = null;
        if (tlv != null && tlv.length > 1) {
            byte tlvLen = tlv[1];
            if (tlvLen < 0 || tlvLen > tlv.length - 2) {
                vOfTlv = new byte[0];
            } else {
                vOfTlv = new byte[tlvLen];
                System.arraycopy(tlv, 2, vOfTlv, 0, tlvLen);
            }
            return vOfTlv;
        }
        
        return new byte[0];
    }
}
