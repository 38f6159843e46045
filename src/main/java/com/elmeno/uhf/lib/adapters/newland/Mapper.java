package com.elmeno.uhf.lib.adapters.newland;

import aidc.uhf.pda.args_comm.NLInvTagT;

import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

/**
 * Maps between the reader API's values and the lib's interface values.
 */
public class Mapper {

    public static class ResultCode {
        /** 0 is OK_ERR; any other code gives its READER_STATE, or MAX_ERR_NUM when unknown. Never null. */
        public static UHFReader.READER_STATE map(int rc) {
            return UHFReader.READER_STATE.valueOf(rc);
        }
    }

    public static class TagInfos {
        /** The array lengths are the length fields, as TagInfo's parcel needs. */
        public static TagInfo map(NLInvTagT t) {
            byte[] epc = t.epc == null ? new byte[0] : t.epc;
            byte[] emb = t.embData == null ? new byte[0] : t.embData;
            return new TagInfo(t.ant, t.freq, t.timeStamp, (short) emb.length, emb, new byte[2],
                    (short) epc.length, t.pc, t.crc, epc, t.phase, TagInfo.SL_TagProtocol.SL_TAG_PROTOCOL_GEN2, 1, t.rssi);
        }
    }

    /** Gen2 banks 0 reserved, 1 EPC, 2 TID, 3 user are the same on both sides. */
    public static class BankFilter {
        public static int map(int bank) {
            return bank;
        }
    }

    public static class BankOperationRead {
        public static int map(int bank) {
            return bank;
        }
    }

    public static class BankOperationWrite {
        public static int map(int bank) {
            return bank;
        }
    }

    public static class BankOperationLockMemory {
        public static int it2Yjy(int bank) {
            return bank;
        }
    }

    public static class BankOperationLockMode {
        public static int it2Yjy(int mode) {
            return mode;
        }
    }

    /** RF mode: the interface passes the module's mode numbers (e.g. 244, 285) through unchanged. */
    public static class Mode {
        public static int it2Yjy(int mode) {
            return mode;
        }

        public static int yJy2It(int mode) {
            return mode;
        }
    }

    /** Region: Region_Conf values are the module's region ids, except RG_OPEN (0xff), which the module calls -1. */
    public static class Region {
        public static int map(int region) {
            return region == UHFReader.Region_Conf.RG_OPEN.value() ? -1 : region;
        }

        public static int mapInvert(int regionId) {
            return regionId == -1 ? UHFReader.Region_Conf.RG_OPEN.value() : regionId & 0xFF;
        }
    }

    public static class Bean {
        /** EPC hex to bytes (Epclen is its length), ReadCnt the tag's count; the serial TagsPool adds the rest. */
        public static TagInfo mapSerial2NlsTags(com.elmeno.uhf.lib.serialport.bean.Tag tag) {
            byte[] epc = tag.getEPC() == null ? new byte[0] : HexUtil.hex2bytes(tag.getEPC());
            return new TagInfo((byte) 0, 0, 0, (short) 0, new byte[0], new byte[2], (short) epc.length, new byte[2],
                    new byte[2], epc, 0, TagInfo.SL_TagProtocol.SL_TAG_PROTOCOL_GEN2, tag.getInvTimes(), 0);
        }
    }
}
