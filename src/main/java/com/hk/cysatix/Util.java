/*
 * Helpers for the printer module: decoding a Base64 image string into a Bitmap for printing, and
 * turning a numeric printer result code into a Chinese message for the user.
 */
package com.hk.cysatix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class Util {
    /**
     * 解析base64格式图片
     * @return 解析base64string获取的图片
     */
    public static Bitmap base64ToBitmap(String base64String) {
        // Base64.DEFAULT decodes standard Base64 and throws IllegalArgumentException on bad input;
        // BitmapFactory returns null when the decoded bytes are not an image, and that null is
        // passed back to the caller.
        byte[] base64Bytes = Base64.decode(base64String, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(base64Bytes, 0, base64Bytes.length);
    }

    /**
     * 解析码值
     */
    public static String ResultCodeToString(int nResultCode) {
        // Codes not handled in the switch, such as 4 or -13, keep this unknown-error text.
        String strResult = "未知错误";

        switch (nResultCode) {
            case 0:
                // Zero yields a single space rather than an empty string; negative codes describe
                // faults, and codes 1 to 3 describe paper-low or uncollected-receipt warnings.
                strResult = " ";
                break;
            case -1:
                strResult = "未打印小票，请检查是否卡纸";
                break;
            case -2:
                strResult = "切刀异常，请手动排除";
                break;
            case -3:
                strResult = "打印头过热，请等待打印机冷却";
                break;
            case -4:
                strResult = "打印机脱机";
                break;
            case -5:
                strResult = "打印机缺纸";
                break;
            case -6:
                strResult = "上盖打开";
                break;
            case -7:
                strResult = "实时状态查询失败";
                break;
            case -8:
                strResult = "查询状态失败，请检查通讯端口是否连接正常";
                break;
            case -9:
                strResult = "打印过程中缺纸，请检查单据完整性";
                break;
            case -10:
                strResult = "打印过程中上盖开启，请重新打印";
                break;
            case -11:
                strResult = "连接中断，请确认打印机是否连线";
                break;
            case -12:
                strResult = "请取走打印完的票据后，再进行打印！";
                break;
            case 1:
                strResult = "纸将尽，请注意更换纸卷";
                break;
            case 2:
                strResult = "纸将尽，且出纸口有未取小票，请注意更换纸卷和及时取走小票";
                break;
            case 3:
                strResult = "出纸口有未取小票，请注意及时取走小票";
                break;
        }

        return strResult;
    }
}
