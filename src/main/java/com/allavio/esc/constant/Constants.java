/*
 * Holds shared static settings: mutable logging switches plus fixed names and keys that PrinterCMD
 * and Printer use to build commands and recognise the print-end reply.
 */
package com.allavio.esc.constant;

public class Constants {


    ///  日志相关

    // tag
    public static String TAG = "";
    // 是否显示log记录数据
    public static boolean isLog;
    // 是否写log到本地
    public static boolean isWriteLog = false;
    // 是否读log到本地
    public static boolean isReadLog = false;
    // 是否显示时间
    public static boolean isTime;
    // 是否转换log的16进制
    public static boolean isHex = false;


    ///  *打印机SDK  静态参数

    public static final String PRINT_END = "print_end";

    public static final String FOLDER = "Print_SDK";

    public static final String FOLDER_NAME = "SDK_log.txt";

    public static String BAT_RATIO = "bat_ratio";

    /**
     * Turned into two bytes by ByteUtil.intTo2BytesL when PrinterCMD builds the print-end switch
     * command.
     */
    public static int KEY_PRINT_END = 0x01B9;

}
