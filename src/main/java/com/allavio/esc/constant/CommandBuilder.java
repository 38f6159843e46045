/*
 * Builds byte commands for the printer in two forms. One joins a key, a two-byte little-endian
 * length and a value. The other is a text line ended with CR LF, encoded in the platform default
 * charset.
 */
package com.allavio.esc.constant;

import com.allavio.esc.utils.ByteUtil;

/**
 * 打印机私有查询/设置指令：键、长度、值
 */
public class CommandBuilder {

    /**
     * Function: 键（2 字节）+ 长度（2 字节，低位在前）+ 值
     */
    public static byte[] build(byte[] key, int length, byte[] value) {
        return ByteUtil.mergeBytes(key, ByteUtil.intTo2BytesL(length), value);
    }

    /**
     * Function: 文字指令，以回车换行结束
     */
    public static byte[] build(String command) {
        return (command + "\r\n").getBytes();
    }
}
