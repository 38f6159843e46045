/*
 * Byte helpers for building commands. mergeBytes sizes the result first, then copies each part in
 * order and skips nulls. intTo2BytesL keeps only the low 16 bits, so 300 becomes {0x2C, 0x01}.
 */
package com.allavio.esc.utils;

/**
 * 字节数组工具
 */
public class ByteUtil {

    /**
     * Function: 按顺序拼接多个字节数组，null 视为空
     */
    public static byte[] mergeBytes(byte[]... parts) {
        int len = 0;
        for (byte[] p : parts) {
            if (p != null) len += p.length;
        }
        byte[] out = new byte[len];
        int pos = 0;
        for (byte[] p : parts) {
            if (p == null) continue;
            System.arraycopy(p, 0, out, pos, p.length);
            pos += p.length;
        }
        return out;
    }

    /**
     * Function: int 转 2 字节，低位在前
     */
    public static byte[] intTo2BytesL(int value) {
        return new byte[]{(byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF)};
    }
}
