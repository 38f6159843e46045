/*
 * Defines the integer-coded enums used to talk to a UHF reader (regions, lock actions, lock
 * targets, memory banks and status results), plus static helpers that convert between bytes and
 * hex or binary text. Each enum stores its code in a field set by its constructor, returns it from
 * value() and maps a code back with a static valueOf(int) overload. The enums differ on unknown
 * codes: Region_Conf returns null, while the others return a fallback constant. The conversion
 * helpers keep no state. bytes_Hexstr and Hex2Str produce the same upper-case, two-digits-per-byte
 * text that Str2Hex parses back.
 */
package com.elmeno.uhf.lib;

import android.text.TextUtils;

public class UHFReader {

    /**
     * 读写器适应频率范围
     *
     */
    public enum Region_Conf{
        RG_NONE(0),
        RG_NA(1),
        RG_EU(2),
        RG_EU2(7),
        RG_EU3(8),
        RG_KR(3),
        RG_PRC(6),
        RG_PRC2(10),
        RG_OPEN(0xff),
        RG_IN( 4),
        RG_JP( 5),
        RG_CE_HIGH(12),
        RG_HK(13),
        RG_TAIWAN(14),
        RG_MALAYSIA(15),
        RG_SOUTH_AFRICA(16),
        RG_BRAZIL(17),
        RG_THAILAND(18),
        RG_SINGAPORE(19),
        RG_AUSTRALIA(20),
        RG_URUGUAY(22),
        RG_VIETNAM(23),
        RG_ISRAEL(24),
        RG_PHILIPPINES(25),
        RG_INDONESIA(26),
        RG_NEW_ZEALAND(27),
        RG_PERU(28),
        RG_RUSSIA(29),
        RG_CE_LOW_HIGH(30);

        /**
         * Integer code for the constant. The constructor sets it once, and value() and the valueOf
         * lookups read it.
         */
        int p_v = 0;
        private Region_Conf(int v){
            p_v = v;
        }
        public int value(){
            return p_v;
        }
        /**
         * Only the codes of the declared constants map back to a constant. Any other code returns
         * null, so callers must check the result.
         */
        public static Region_Conf valueOf(int v){
            Region_Conf s = null;
            // The switch covers only some codes directly. Every other code, such as 4 for RG_IN,
            // falls through to the linear scan over values(), which leaves s null when nothing
            // matches.
            switch(v){
                case 0:
                    s = RG_NONE; break;
                case 1:
                    s = RG_NA; break;
                case 2:
                    s = RG_EU;break;
                case 3:
                    s = RG_KR; break;
                case 5:
                    s = RG_JP; break;
                case 6:
                    s = RG_PRC; break;
                case 7:
                    s = RG_EU2;break;
                case 8:
                    s = RG_EU3;break;
                case 10:
                    s = RG_PRC2; break;
                case 255:
                    s = RG_OPEN;break;
                default:
                    for (Region_Conf r : values()) {
                        // The scan has no break, but every declared code is distinct, so at most
                        // one constant can match.
                        if (r.p_v == v) s = r;
                    }
            }
            return s;
        }
    }


    /**
     * Lock方式
     */
    public static enum Lock_Type
    {
        UNLOCK(0x1),
        LOCK(0x2),
        PERM_LOCK(0x4),
        PERM_UNLOCK(0x8),
        /**
         * 0xFFFFFFFF is the int -1, so LOCK_TYPE_NONE.value() returns -1.
         */
        LOCK_TYPE_NONE(0xFFFFFFFF);
        int p_v = 0;
        private Lock_Type(int v){
            p_v = v;
        }
        public int value(){
            return p_v;
        }
        /**
         * Unlike Region_Conf.valueOf, this never yields null. Any code other than 0x1, 0x2, 0x4 or
         * 0x8 returns LOCK_TYPE_NONE.
         */
        public static Lock_Type valueOf(int v){
            Lock_Type s = null;
            switch(v){
                case 0x1:
                    s = UNLOCK; break;
                case 0x2:
                    s = LOCK; break;
                case 0x4:
                    s = PERM_LOCK; break;
                case 0x8:
                    s = PERM_UNLOCK;break;
                default:
                    s = LOCK_TYPE_NONE;
            }
            return s;
        }
    }

    /**
     * Lock对象
     */
    public static enum Lock_Obj
    {
        /** Kill password */
        LOCK_OBJECT_KILL_PASSWORD(0x1),
        /** Access password */
        LOCK_OBJECT_ACCESS_PASSWD(0x2),
        /** EPC bank  */
        LOCK_OBJECT_BANK1(0x4),
        /** TID bank  */
        LOCK_OBJECT_BANK2(0x8),
        /** User bank */
        LOCK_OBJECT_BANK3(0x10),
        LOCK_OBJECT_NONE(0xFFFFFFFF);

        int p_v = 0;
        private Lock_Obj(int v){
            p_v = v;
        }
        public int value(){
            return p_v;
        }
        /**
         * Only exact single-bit codes map to a target. A value with several bits set, such as 0x6,
         * returns LOCK_OBJECT_NONE.
         */
        public static Lock_Obj valueOf(int v){
            Lock_Obj s = null;
            switch(v){
                case 0x1:
                    s = LOCK_OBJECT_KILL_PASSWORD;break;
                case 0x2:
                    s = LOCK_OBJECT_ACCESS_PASSWD; break;
                case 0x4:
                    s = LOCK_OBJECT_BANK1;break;
                case 0x8:
                    s = LOCK_OBJECT_BANK2; break;
                case 0x10:
                    s = LOCK_OBJECT_BANK3; break;
                default:
                    s = LOCK_OBJECT_NONE;
            }
            return s;
        }
    }

    /**
     * 标签存储区
     */
    public enum BANK_TYPE{
        /** 保留区域 */
        RESERVED(0),
        /** EPC 存储区 */
        EPC(1),
        /** TID 存储区 */
        TID(2),
        /** 用户可写存储区*/
        USER(3),
        NONE(0xFFFFFFFF);

        private int value = 0;

        private BANK_TYPE(int value){
            this.value = value;
        }

        /**
         * Codes 0 to 3 select a bank. Any other code, including negative ones, gives NONE rather
         * than null.
         */
        public static BANK_TYPE valueOf(int v){
            BANK_TYPE s = null;
            switch(v){
                case 0:
                    s =  RESERVED; break;
                case 1:
                    s =  EPC; break;
                case 2:
                    s =  TID;break;
                case 3:
                    s =  USER;
                    break;
                default:
                    s =  NONE;
            }
            return s;
        }

        public int value(){
            return this.value;
        }
    }

    /**
     * Status results coded 0 to 21. valueOf maps each code back to its constant and value()
     * returns the code.
     */
    public enum READER_STATE {
        /** 该方法成功执行 */
        OK_ERR(0),
        /** 通过串口与读写器通信时发生错误 */
        IO_ERR(1),
        /** 模块初始化过程出现错误 */
        INTERNAL_DEV_ERR(2),

        /** 该命令读写器终端执行失败 */
        CMD_FAILED_ERR(3),
        /** 该命令由于没有发现标签而导致执行失败 */
        CMD_NO_TAG_ERR(4),

        /** 固件内部错误 */
        M5E_FATAL_ERR(5),
        /** 当前读写器该命令不支持 */
        OP_NOT_SUPPORTED(6),
        /** 无效的参数 */
        INVALID_PARA(7),
        /** 无效的句柄 */
        INVALID_READER_HANDLE(8),

        /** 端口不匹配 */
        HARDWARE_ALERT_ERR_BY_HIGN_RETURN_LOSS(9),
        /** 超过复位次数而停止工作 */
        HARDWARE_ALERT_ERR_BY_TOO_MANY_RESET(10),
        /** 缺少天线 */
        HARDWARE_ALERT_ERR_BY_NO_ANTENNAS(11),
        /** 温度过高 */
        HARDWARE_ALERT_ERR_BY_HIGH_TEMPERATURE(12),
        /** 读写器断电 */
        HARDWARE_ALERT_ERR_BY_READER_DOWN(13),
        /** 不知名的原因 */
        HARDWARE_ALERT_ERR_BY_UNKNOWN_ERR(14),
        /** M6e没有初始化或者返回一个致命错误 */
        M6E_INIT_FAILED(15),
        /** 另一个应用程序可能与UHF模块无同步 */
        OP_EXECING(16),
        /** SDK不能识别UHF模块版本 */
        UNKNOWN_READER_TYPE(17),
        /** 操作超过范围，或在给定范围内没有有效值 */
        OP_INVALID(18),
        /** 在复位UHF模块失败了 */
        HARDWARE_ALERT_BY_FAILED_RESET_MODLUE(19),
        MAX_ERR_NUM(20),

        MAX_INT_NUM(21);

        private int value = 0;

        READER_STATE(int value) {
            this.value=value;
        }
        /**
         * Codes outside 0 to 21, such as 42 or -1, also return MAX_ERR_NUM, so the result cannot
         * tell an unknown code from a real 20.
         */
        public static READER_STATE valueOf(int value) {
            switch (value) {
                case 0:
                    return OK_ERR;
                case 1:
                    return IO_ERR;
                case 2:
                    return INTERNAL_DEV_ERR;
                case 3:
                    return CMD_FAILED_ERR;
                case 4:
                    return CMD_NO_TAG_ERR;
                case 5:
                    return M5E_FATAL_ERR;
                case 6:
                    return OP_NOT_SUPPORTED;
                case 7:
                    return INVALID_PARA;
                case 8:
                    return INVALID_READER_HANDLE;
                case 9:
                    return HARDWARE_ALERT_ERR_BY_HIGN_RETURN_LOSS;
                case 10:
                    return HARDWARE_ALERT_ERR_BY_TOO_MANY_RESET;
                case 11:
                    return HARDWARE_ALERT_ERR_BY_NO_ANTENNAS;
                case 12:
                    return HARDWARE_ALERT_ERR_BY_HIGH_TEMPERATURE;
                case 13:
                    return HARDWARE_ALERT_ERR_BY_READER_DOWN;
                case 14:
                    return HARDWARE_ALERT_ERR_BY_UNKNOWN_ERR;
                case 15:
                    return M6E_INIT_FAILED;
                case 16:
                    return OP_EXECING;
                case 17:
                    return UNKNOWN_READER_TYPE;
                case 18:
                    return OP_INVALID;
                case 19:
                    return HARDWARE_ALERT_BY_FAILED_RESET_MODLUE;
                case 20:
                    return MAX_ERR_NUM;
                case 21:
                    return MAX_INT_NUM;
            }
            return MAX_ERR_NUM;
        }
        public int value() {
            return this.value;
        }

    }


    /**
     * 该方法把字节数组转化为16进制的字符串。是{@link #Str2Hex(String str)}逆过程。
     *
     * @param b
     *            数组，该数组的最小长度为1。
     * @return 0x54, 0x99, 0xFF => "5499FF”；数组为空时返回null。
     */
    static public String bytes_Hexstr(byte[] b) {
        if (b == null  || b.length == 0)
            return null;
        // The capacity b.length is only a starting size; the buffer grows to the 2 * b.length
        // characters actually written.
        StringBuffer stringBuffer = new StringBuffer(b.length);
        String hexString=null;
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF maps a negative byte into 0..255, so -1 gives "ff" instead of the
            // sign-extended "ffffffff".
            hexString = Integer.toHexString(b[i] & 0xFF);
            // Values below 16 give a single digit, and the int 0 appended first pads it, so 0x0F
            // becomes "0F".
            if (hexString.length() < 2) {
                stringBuffer.append(0);
            }
            stringBuffer.append(hexString.toUpperCase());
        }
        return stringBuffer.toString();
    }

    /**
     *把16进制的字符串转化为字节数组。是{@link #bytes_Hexstr(byte[] b)}的逆过程。
     *
     * @param str
     *            字符串，“5499FF”
     * @return 返回字节数组，出错时返回null。
     */
    public static byte[] Str2Hex(String str) {
        // TextUtils.isEmpty catches both null and the empty string.
        if (TextUtils.isEmpty(str))
            return null;
        byte[] b;
        try {
            int len = str.length();
            b = new byte[len / 2];
            byte high;
            byte low;
            for (int i = 0; i < len; i += 2) {
                // A character's position in the digit string is its nibble value. The input is
                // upper-cased first, so lower-case text such as "ff" is accepted.
                high = (byte) "0123456789ABCDEF".indexOf(str.toUpperCase().substring(i, i + 1));
                if (str.length() > i + 1) {
                    low = (byte) "0123456789ABCDEF".indexOf(str.toUpperCase().substring(i + 1, i + 2));
                } else {
                    low = 0;
                }
                // indexOf returns -1 for any character outside 0-9 and A-F, so a single bad digit
                // makes the whole result null.
                if (high < 0 || low < 0) {
                    return null;
                }
                // For "5499FF", i=0 gives high 5 and low 4, so b[0] = 0x50 | 0x04 = 0x54. The loop
                // then moves two characters ahead for the next byte.
                b[i/2] = (byte) ( ((high << 4) & 0xFF) | (low&0xFF) );
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return b;
    }

    /**
     * 字节转16进制的字符串
     *
     * @param bt
     * @return
     */
    public static String Hex2Str(byte[] bt) {
        // Produces the same format as bytes_Hexstr, but by table lookup instead of
        // Integer.toHexString.
        if (bt == null || bt.length == 0){
            return null;
        }
        //大于等于10 是 A-F
        char[] tab = new char[]{'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
        String str = null;
        try {
            char[] tmpChars = new char[bt.length * 2];
            for (int i = 0; i < bt.length; i++) {
                // Division and remainder by 16 split the unsigned byte into its two nibbles. For
                // example, 0x9A = 154 gives 154/16 = 9 and 154%16 = 10, which is "9A".
                tmpChars[i*2] = tab[(bt[i] & 0xFF)/16];
                tmpChars[i*2 + 1] = tab[(bt[i] & 0xFF)%16];
            }
            str = new String(tmpChars);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return  str;
    }


    /**
     *
     * 字符转化为2进制字节数组
     * @param in 输入的01字符串，如"01010101"
     * @param len 字符串长度，必须是8的倍数
     * @param out 输出数组，结果与原有内容按位或
     */
    public static void Str2Binary(String in, int len, byte[] out)
    {
        int byte_index = 0;
        // When len is not a multiple of 8, the method returns without touching out.
        if (len % 8 == 0) {
            for (int k = 0; k < len; k += 8) {
                byte byte_out = 0x00;
                for (int i = 0; i < 8; i++) {
                    // Character i of each 8-character group goes to bit 7-i, so the first
                    // character is the most significant bit and "10000001" gives 0x81. A non-digit
                    // character makes Byte.parseByte throw NumberFormatException, and in must hold
                    // at least len characters.
                    byte_out = (byte) (byte_out | (Byte.parseByte(in.substring(k + i, k + i + 1))) << (7 - i));

                }
                // Bits are ORed into the existing contents, so out must start cleared for a plain
                // conversion. It also needs at least len/8 bytes, or this write throws
                // ArrayIndexOutOfBoundsException.
                out[byte_index] = (byte) (out[byte_index] | byte_out);
                byte_index++;
            }
        }

    }
}
