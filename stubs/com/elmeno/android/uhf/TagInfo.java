// Stand-in for the handheld platform's UHF tag record (com.elmeno.android.uhf.TagInfo).
package com.elmeno.android.uhf;

import android.os.Parcel;
import android.os.Parcelable;

public class TagInfo implements Parcelable {
    public byte AntennaID;
    public int Frequency;
    public int TimeStamp;
    public short EmbededDatalen;
    public byte[] EmbededData;
    public byte[] Res;
    public short Epclen;
    public byte[] PC;
    public byte[] CRC;
    public byte[] EpcId;
    public int Phase;
    public SL_TagProtocol protocol;
    public int ReadCnt;
    public int RSSI;

    public TagInfo(byte antennaID, int frequency, int timeStamp, short embededDataLen, byte[] embededData, byte[] res,
                   short epcLen, byte[] pc, byte[] crc, byte[] epcID, int phase, SL_TagProtocol protocol, int readCnt, int rssi) {
        AntennaID = antennaID;
        Frequency = frequency;
        TimeStamp = timeStamp;
        EmbededDatalen = embededDataLen;
        EmbededData = embededData;
        Res = res;
        Epclen = epcLen;
        PC = pc;
        CRC = crc;
        EpcId = epcID;
        Phase = phase;
        this.protocol = protocol;
        ReadCnt = readCnt;
        RSSI = rssi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(AntennaID);
        dest.writeInt(Frequency);
        dest.writeInt(TimeStamp);
        dest.writeByteArray(EmbededData);
        dest.writeByteArray(Res);
        dest.writeByteArray(PC);
        dest.writeByteArray(CRC);
        dest.writeByteArray(EpcId);
        dest.writeInt(Phase);
        dest.writeInt(protocol == null ? 0 : protocol.value());
        dest.writeInt(ReadCnt);
        dest.writeInt(RSSI);
    }

    public enum SL_TagProtocol {
        SL_TAG_PROTOCOL_NONE(0), SL_TAG_PROTOCOL_ISO180006B(3), SL_TAG_PROTOCOL_GEN2(5),
        SL_TAG_PROTOCOL_ISO180006B_UCODE(6), SL_TAG_PROTOCOL_IPX64(7), SL_TAG_PROTOCOL_IPX256(8);

        private final int value;

        SL_TagProtocol(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static SL_TagProtocol valueOf(int value) {
            for (SL_TagProtocol p : values()) {
                if (p.value == value) return p;
            }
            return SL_TAG_PROTOCOL_NONE;
        }
    }
}
