/*
 * Holds one tag read reported by the UHF reader and carries it between components as an Android
 * Parcelable. writeToParcel and readFromParcel must keep the same field order: a byte, then ints,
 * with each array sent as an int length followed by its bytes. Any field added to one must be
 * added to the other at the same position. The CREATOR rebuilds instances through the Parcel
 * constructor. parse turns either this class or the same-named TagInfo class of the other uhf
 * package into an instance of this class.
 */
package com.elmeno.uhf.lib;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @brief Store tag information.
 */
public class TagInfo implements Parcelable {

    private static final String TAG = "TagInfo";

    /**
     * @brief Max embedded data length.
     */
    public static final int MAXEMBDATALEN = 128;
    /**
     * @brief Max epc id bytes count.
     */
    public static final int MAXEPCBYTESCNT = 62;

    /**
     * @brief Antenna ID.
     */
    public byte AntennaID;
    /**
     * @brief Frequency.
     */
    public int Frequency;
    /**
     * @brief Timestamp.
     */
    public int TimeStamp;
    /**
     * @brief Embedded data length.
     */
    public short EmbededDatalen;
    /**
     * @brief Embedded data.
     */
    public byte[] EmbededData = new byte[MAXEMBDATALEN];
    /**
     * @brief Reserved.
     */
    public byte[] Res = new byte[2];
    /**
     * @brief PC value.
     */
    public byte[] PC = new byte[2];
    /**
     * @brief CRC value.
     */
    public byte[] CRC = new byte[2];
    /**
     * @brief Epc id length.(Byte-based)
     */
    public short Epclen;
    /**
     * @brief Epc id data.
     */
    public byte[] EpcId = new byte[MAXEPCBYTESCNT];
    /**
     * @brief Phase.
     */
    public int Phase;

    public int ReadCnt;

    public int RSSI;

    /**
     * Defaults to NONE, and writeToParcel replaces a null value with NONE before writing its int
     * code.
     */
    public SL_TagProtocol protocol = SL_TagProtocol.SL_TAG_PROTOCOL_NONE;

    /**
     * Stores each array reference as given, without copying or checking lengths. writeToParcel
     * later writes the first embededDataLen bytes of embededData and the first epcLen bytes of
     * epcID, so those counts must not exceed the arrays' lengths.
     */
    public TagInfo(byte antennaID, int frequency, int timeStamp, short embededDataLen
            , byte[] embededData, byte[] res, short epcLen, byte[] pc, byte[] crc, byte[] epcID, int phase, SL_TagProtocol protocol, int readCnt, int rssi) {
        super();

        this.AntennaID = antennaID;
        Frequency = frequency;
        TimeStamp = timeStamp;
        EmbededDatalen = embededDataLen;
        EmbededData = embededData;
        Res = res;
        Epclen = epcLen;
        EpcId = epcID;
        PC = pc;
        CRC = crc;
        Phase = phase;
        this.protocol = protocol;
        ReadCnt = readCnt;
        RSSI = rssi;
    }

    /**
     * Field initializers run before readFromParcel. Any array whose written length is zero or less
     * therefore keeps its default size of 128, 2 or 62 bytes instead of becoming empty or null.
     */
    public TagInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads back in exactly the order writeToParcel writes. The two short lengths were widened to
     * int on write and are narrowed back to short here.
     */
    public void readFromParcel(Parcel in) {
        AntennaID = in.readByte();
        Frequency = in.readInt();
        TimeStamp = in.readInt();
        EmbededDatalen = (short)in.readInt();
        if (EmbededDatalen > 0) {
            EmbededData = new byte[EmbededDatalen];
            // readByteArray needs an array of the same length as the one written, so the
            // writing side writes exactly EmbededDatalen bytes of EmbededData.
            in.readByteArray(EmbededData);
        }
        // Res, PC and CRC are written with their full array length, or 0 when null, so a size of 0
        // leaves the default two-byte array in place.
        int ResSize = in.readInt();
        if (ResSize > 0) {
            Res = new byte[ResSize];
            in.readByteArray(Res);
        }
        Epclen = (short)in.readInt();
        if (Epclen > 0) {
            EpcId = new byte[Epclen];
            // Same length rule as above: exactly Epclen bytes of EpcId are written when the
            // object is written.
            in.readByteArray(EpcId);
        }
        int PCSize = in.readInt();
        if (PCSize > 0) {
            PC = new byte[PCSize];
            in.readByteArray(PC);
        }
        int CRCSize = in.readInt();
        if (CRCSize > 0) {
            CRC = new byte[CRCSize];
            in.readByteArray(CRC);
        }
        Phase = in.readInt();

        // Codes outside the known set fall back to NONE; for example, a written 4 reads back as
        // SL_TAG_PROTOCOL_NONE.
        protocol = SL_TagProtocol.valueOf(in.readInt());

        ReadCnt = in.readInt();

        RSSI = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special-content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(AntennaID);

        dest.writeInt(Frequency);

        dest.writeInt(TimeStamp);

        dest.writeInt(EmbededDatalen);
        // Only the used prefix is written. For example, EmbededDatalen 12 with the 128-byte
        // default array writes 12 bytes, matching the 12-byte array that readFromParcel allocates.
        if (EmbededDatalen > 0) dest.writeByteArray(EmbededData, 0, EmbededDatalen);

        // A null array is written as length 0 with no bytes following it.
        int ResSize = Res == null ? 0 : Res.length;
        dest.writeInt(ResSize);
        if (ResSize > 0) dest.writeByteArray(Res);

        dest.writeInt(Epclen);
        if (Epclen > 0) dest.writeByteArray(EpcId, 0, Epclen);

        int PCSize = PC == null ? 0 : PC.length;
        dest.writeInt(PCSize);
        if (PCSize > 0) {
            dest.writeByteArray(PC);
        }

        int CRCSize = CRC == null ? 0 : CRC.length;
        dest.writeInt(CRCSize);
        if (CRCSize > 0) {
            dest.writeByteArray(CRC);
        }

        dest.writeInt(Phase);

        // Changes the field itself so that the int code below can always be taken; the reader maps
        // 0 back to NONE.
        if (protocol == null) {
            protocol = SL_TagProtocol.SL_TAG_PROTOCOL_NONE;
        }
        dest.writeInt(protocol.value());

        dest.writeInt(ReadCnt);

        dest.writeInt(RSSI);
    }

    /**
     * Parcel uses this to rebuild single tags and arrays of tags, for example from an Intent
     * extra.
     */
    public static final Parcelable.Creator<TagInfo> CREATOR = new Parcelable.Creator<TagInfo>() {

        @Override
        public TagInfo createFromParcel(Parcel in) {
            return new TagInfo(in);
        }

        @Override
        public TagInfo[] newArray(int size) {
            return new TagInfo[size];
        }

    };

    /**
     * @brief  Tag protocol enum values definition.
     */
    public enum SL_TagProtocol {
        SL_TAG_PROTOCOL_NONE(0),             /**< None*/
        SL_TAG_PROTOCOL_ISO180006B(3),       /**< ISO Standard 18000-6B*/
        SL_TAG_PROTOCOL_GEN2(5),             /**< ISO Standard 18000-6C*/
        SL_TAG_PROTOCOL_ISO180006B_UCODE(6), /**< uCode ISO Standard 18000-6B*/
        SL_TAG_PROTOCOL_IPX64(7),            /**< IPX64 Proprietary protocol*/
        SL_TAG_PROTOCOL_IPX256(8);           /**< IPX256 Proprietary protocol*/
        /**
         * The code written by writeToParcel and mapped back by valueOf(int).
         */
        int protocolValue = 0;
        SL_TagProtocol(int pro){
            protocolValue = pro;
        }

        public int value() {
            return protocolValue;
        }

        /**
         * Overloads the enum's generated valueOf(String) with a lookup by code. Any unlisted code,
         * including a negative one, gives NONE instead of throwing.
         */
        public static SL_TagProtocol valueOf(int val) {
            switch (val) {
                case 0:
                    return SL_TAG_PROTOCOL_NONE;
                case 3:
                    return SL_TAG_PROTOCOL_ISO180006B;
                case 5:
                    return SL_TAG_PROTOCOL_GEN2;
                case 6:
                    return SL_TAG_PROTOCOL_ISO180006B_UCODE;
                case 7:
                    return SL_TAG_PROTOCOL_IPX64;
                case 8:
                    return SL_TAG_PROTOCOL_IPX256;
                default:
                    return SL_TAG_PROTOCOL_NONE;
            }
        }
    }

    /**
     * Returns the same object, uncopied, when it is already this class. The other class is
     * accepted only when the host check in UHFConstants passes. Its fields then go through the
     * main constructor, so its arrays are shared with the source, and its protocol is converted
     * through its int code, with null becoming NONE. Anything else, including null, gives null.
     */
    public static TagInfo parse(Parcelable parcelable) {
        if (parcelable instanceof TagInfo) {
            return (TagInfo) parcelable;
        } else if (UHFConstants.isNewlandPDA() && parcelable instanceof com.elmeno.android.uhf.TagInfo) {
            com.elmeno.android.uhf.TagInfo info = (com.elmeno.android.uhf.TagInfo) parcelable;
            SL_TagProtocol protocol = SL_TagProtocol.SL_TAG_PROTOCOL_NONE;
            if (info.protocol != null) {
                protocol = SL_TagProtocol.valueOf(info.protocol.value());
            }
            return new TagInfo(info.AntennaID, info.Frequency, info.TimeStamp, info.EmbededDatalen,
                    info.EmbededData, info.Res, info.Epclen, info.PC, info.CRC, info.EpcId, info.Phase, protocol,
                    info.ReadCnt, info.RSSI);
        } else {
            return null;
        }

    }

}
