package com.elmeno.uhf.lib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Byte-order helpers for packing and unpacking ints and shorts.
 */
public class PubFunc {

    // Int => 4 bytes, low byte first
    public static byte[] Int4Bytes_LE(int pData) {
        byte[] ret = new byte[4];
        ret[0] = (byte) (pData & 0x000000FF);
        ret[1] = (byte) ((pData & 0x0000FF00) >> 8);
        ret[2] = (byte) ((pData & 0x00FF0000) >> 16);
        // The mask makes the value negative when bit 31 is set, and >> sign-extends. The byte cast
        // keeps only the low 8 bits, so 0x80000000 still yields 0x80.
        ret[3] = (byte) ((pData & 0xFF000000) >> 24);
        return ret;
    }

    // Short => 2 bytes, low byte first
    public static byte[] Short2Bytes_LE(short pData) {
        byte[] ret = new byte[2];
        // 0x1234 gives ret[0]=0x34 and ret[1]=0x12.
        ret[0] = (byte) (pData & 0x00FF);
        ret[1] = (byte) ((pData & 0xFF00) >> 8);

        return ret;
    }

    // Int => 4 bytes, high byte first
    public static byte[] Int4Bytes_BE(int pData) {
        byte[] ret = new byte[4];
        // 0x12345678 gives {0x12, 0x34, 0x56, 0x78}.
        ret[3] = (byte) (pData & 0x000000FF);
        ret[2] = (byte) ((pData & 0x0000FF00) >> 8);
        ret[1] = (byte) ((pData & 0x00FF0000) >> 16);
        ret[0] = (byte) ((pData & 0xFF000000) >> 24);
        return ret;
    }

    // Short => 2 bytes, high byte first
    public static byte[] Short2Bytes_BE(short pData) {
        byte[] ret = new byte[2];
        ret[0] = (byte) ((pData & 0xFF00) >> 8);
        ret[1] = (byte) (pData & 0x00FF);
        return ret;
    }

    /**
     * @param bigEndian true for big_endian_order, false for little_endian_order
     */
    public static short Bytes2Short(boolean bigEndian, byte[] src, int offset){
        // Throws IndexOutOfBoundsException unless offset+2 fits in src. The bytes {0x01, 0x02}
        // read as 258 big-endian and 513 little-endian.
        ByteBuffer bb = ByteBuffer.wrap(src, offset, 2);
        if(bigEndian) {
            bb.order(ByteOrder.BIG_ENDIAN);
        }else {
            bb.order(ByteOrder.LITTLE_ENDIAN);
        }
        return bb.getShort();
    }

    /**
     * @param bigEndian true for big_endian_order, false for little_endian_order
     */
    public static int Bytes4Int(boolean bigEndian, byte[] src, int offset){
        // Needs offset+4 within src. The bytes {0x00, 0x00, 0x01, 0x00} read as 256 big-endian and
        // 65536 little-endian.
        ByteBuffer bb = ByteBuffer.wrap(src, offset, 4);
        if(bigEndian) {
            bb.order(ByteOrder.BIG_ENDIAN);
        }else {
            bb.order(ByteOrder.LITTLE_ENDIAN);
        }
        return bb.getInt();
    }

    /**
     * @param src src数组
     * @param offset 偏移量
     * @return int
     */
    public static int Bytes4Int_LE(byte[] src, int offset) {
        return Bytes4Int(false, src, offset);
    }

    /**
     * @param src src数组
     * @param offset 偏移量
     * @return int
     */
    public static int Bytes4Int_BE(byte[] src, int offset) {
        return Bytes4Int(true, src, offset);
    }

    /**
     * @param src src数组
     * @param offset 偏移量
     * @return short
     */
    public static short Bytes2Short_LE(byte[] src, int offset) {
        return Bytes2Short(false, src, offset);
    }

    /**
     * @param src src数组
     * @param offset 偏移量
     * @return short
     */
    public static short Bytes2Short_BE(byte[] src, int offset) {
        return Bytes2Short(true, src, offset);
    }

}
