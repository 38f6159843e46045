package com.elmeno.uhf.lib.adapters.newland.urf520;

import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.adapters.newland.analysis.Tag;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

/**
 * Maps what the URF520 frame analysis reads onto the library's TagInfo.
 */
public class Mapper {

    public static class Bean {
        /**
         * EPC and embedded data (the TID when no other data was read) go from hex to bytes, with
         * each length equal to its array's; the numbers go from decimal text, 0 when absent.
         * ReadCnt is the tag's inventory count.
         */
        public static TagInfo mapSerial2NlsTags(Tag tag) {
            byte[] epc = bytes(tag.getEPC());
            byte[] emb = bytes(tag.getEmbedData() != null ? tag.getEmbedData() : tag.getTID());
            return new TagInfo((byte) num(tag.getAntNum()), (int) num(tag.getFreq()), (int) num(tag.getTimeStamp()),
                    (short) emb.length, emb, new byte[2], (short) epc.length, new byte[2], new byte[2], epc,
                    (int) num(tag.getPhaseValueStart()), TagInfo.SL_TagProtocol.SL_TAG_PROTOCOL_GEN2,
                    tag.getInvTimes(), (int) num(tag.getRSSI()));
        }

        private static byte[] bytes(String hex) {
            return hex == null ? new byte[0] : HexUtil.hex2bytes(hex);
        }

        private static long num(String s) {
            return s == null ? 0 : Long.parseLong(s);
        }
    }
}
