/*
 * Prints receipts on the printer that the printerx library reports as default. StartConnect asks
 * the library asynchronously for that printer and stores it in a static field, which every
 * instance shares and which IsConnect tests. Each print method builds a style object and adds
 * content through lineApi, and StartPrint sends it out with autoOut. Printing calls made before
 * the default-printer callback arrives return without effect. Buffer clearing, cutting and the
 * Bluetooth and Wi-Fi connects do nothing in this class.
 */
package com.hk.cyrerel.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;

import com.hk.cyrerel.CyreRelModule;
import com.hk.cyrerel.IHKPrinter;
import com.hk.cyrerel.helper.Tool;
import com.sunmi.printerx.PrinterSdk;
import com.sunmi.printerx.SdkException;
import com.sunmi.printerx.api.PrintResult;
import com.sunmi.printerx.enums.Align;
import com.sunmi.printerx.enums.DividingLine;
import com.sunmi.printerx.enums.HumanReadable;
import com.sunmi.printerx.enums.ImageAlgorithm;
import com.sunmi.printerx.style.BarcodeStyle;
import com.sunmi.printerx.style.BaseStyle;
import com.sunmi.printerx.style.BitmapStyle;
import com.sunmi.printerx.style.QrStyle;
import com.sunmi.printerx.style.TextStyle;

import java.util.List;

//商米打印机，只打印小票
public class SunMiPrinter implements IHKPrinter {
    private Context mContext;
    /**
     * Static, so one printer serves every instance in the process; StartConnect skips the lookup
     * while it is set, and CloseConnect is the only method that clears it.
     */
    private static PrinterSdk.Printer selectPrinter;
    private CyreRelModule.LogBackListener logBackListener;

    public SunMiPrinter(Context context, CyreRelModule.LogBackListener listener) {
        mContext = context;
        logBackListener = listener;
    }

    @Override
    public void StartConnect() {
        log("触发商米打印机连接");
        try {
            // Because of this early return, repeated StartConnect calls look the printer up only
            // once until CloseConnect clears the field.
            if (selectPrinter != null) return;
            PrinterSdk.getInstance().getPrinter(mContext, new PrinterSdk.PrinterListen() {

                /**
                 * @param printer 默认打印机
                 */
                @Override
                public void onDefPrinter(PrinterSdk.Printer printer) {
                    if (printer != null) {
                        // A null default printer leaves the field unset, so IsConnect stays false
                        // and all printing is skipped.
                        selectPrinter = printer;
                        try {
                            log("成功获取打印机：" + printer.toString());
                        } catch (Exception e) {
                            log("获取打印机回调onDefPrinter()异常：" + e.getMessage());
                        }
                    }
                }

                /**
                 * 回调所有的打印机信息
                 */
                @Override
                public void onPrinters(List<PrinterSdk.Printer> printers) {
                    try {
                        // The list is only logged; no printer from it is selected, so only
                        // onDefPrinter can make this class connected.
                        if (printers != null && printers.size() > 0) {
                            StringBuilder str = new StringBuilder();
                            for (PrinterSdk.Printer p : printers) {
                                str.append(p.toString()).append(";");
                            }
                            log("onPrinters()商米设备上的已支持和已添加的所有打印机列表：" + str);
                        }
                    } catch (Exception e) {
                        log("获取打印机回调onDefPrinter()异常：" + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            log("异步连接打印机异常：" + e.getMessage());
        }
    }

    @Override
    public boolean IsConnect() {
        // Only tests that a printer object was obtained; the device itself is not queried.
        return selectPrinter != null;
    }

    @Override
    public void PrintInit() {
        //不支持，不做处理
    }

    /**
     * Starts a new line with the given alignment; PrintText relies on it for alignment because its
     * TextStyle sets only size and bold. Values outside 0 to 2 use Align.DEFAULT, and any
     * exception is logged.
     */
    public void InitLine(int AlignMode) {
        if (!IsConnect()) return;
        try {
            //0左边，1中间，2右边
            switch (AlignMode) {
                case 0:
                    //靠左
                    selectPrinter.lineApi().initLine(BaseStyle.getStyle().setAlign(Align.LEFT));
                    break;
                case 1:
                    //居中
                    selectPrinter.lineApi().initLine(BaseStyle.getStyle().setAlign(Align.CENTER));
                    break;
                case 2:
                    //居右
                    selectPrinter.lineApi().initLine(BaseStyle.getStyle().setAlign(Align.RIGHT));
                    break;
                default:
                    selectPrinter.lineApi().initLine(BaseStyle.getStyle().setAlign(Align.DEFAULT));
                    break;
            }
        } catch (Exception e) {
            log(e.getMessage());
        }
    }

    @Override
    public void PrintText(String text, boolean isBoldface, int align, int textSize, int pLx,
                          int pLy) {
        if (!IsConnect()) return;
        try {
            TextStyle style = TextStyle.getStyle();
            //字号
            style.setTextSize(textSize);
            //是否加粗
            style.enableBold(isBoldface);
            // Alignment goes through InitLine, so every text call starts a fresh line; pLx and pLy
            // are not used in this class.
            InitLine(align);
            selectPrinter.lineApi().addText(text, style);
        } catch (SdkException e) {
            log(e.getMessage());
        }
    }

    @Override
    public void PrintOneCode(String text, int width, int height, int readable, int align) {
        if (!IsConnect()) return;
        try {
            BarcodeStyle style = BarcodeStyle.getStyle();
            //定义条形码宽度
            style.setDotWidth(width);
            //定义条形码高度
            style.setBarHeight(height);
            //条码文字位置：0隐藏，1上方，2下方，3上下都打印
            switch (readable) {
                // Values outside 0 to 3 leave the readable setting as getStyle returned it.
                case 0:
                    //隐藏
                    style.setReadable(HumanReadable.HIDE);
                    break;
                case 1:
                    //打印条码上方
                    style.setReadable(HumanReadable.POS_ONE);
                    break;
                case 2:
                    //打印条码下方
                    style.setReadable(HumanReadable.POS_TWO);
                    break;
                case 3:
                    //条码上下都打印
                    style.setReadable(HumanReadable.POS_THREE);
                    break;
            }
            //条形码对齐方式
            switch (align) {
                case 0:
                    //靠左
                    style.setAlign(Align.LEFT);
                    break;
                case 1:
                    //居中
                    style.setAlign(Align.CENTER);
                    break;
                case 2:
                    //居右
                    style.setAlign(Align.RIGHT);
                    break;
                default:
                    style.setAlign(Align.DEFAULT);
                    break;
            }
            selectPrinter.lineApi().printBarCode(text, style);
        } catch (SdkException e) {
            log(e.getMessage());
        }
    }

    @Override
    public void PrintQRCode(String text, int size, int align) {
        if (!IsConnect()) return;
        try {
            QrStyle style = QrStyle.getStyle();
            //0左边，1中间，2右边
            style.setDot(size);
            // size goes to setDot unchanged, and no error correction level is set here.
            switch (align) {
                case 0:
                    //靠左
                    style.setAlign(Align.LEFT);
                    break;
                case 1:
                    //居中
                    style.setAlign(Align.CENTER);
                    break;
                case 2:
                    //居右
                    style.setAlign(Align.RIGHT);
                    break;
                default:
                    style.setAlign(Align.DEFAULT);
                    break;
            }
            selectPrinter.lineApi().printQrCode(text, style);
        } catch (SdkException e) {
            log(e.getMessage());
        }
    }

    @Override
    public void PrintPicture(String base64, int align, int width, int height) {
        if (!IsConnect()) return;
        try {
            BitmapStyle style = BitmapStyle.getStyle();
            // The picture is binarized with a fixed value of 200 rather than dithered as in
            // SunMiCloudPrinter.
            style.setAlgorithm(ImageAlgorithm.BINARIZATION).setValue(200);
            switch (align) {
                case 0:
                    style.setAlign(Align.LEFT);
                    break;
                case 1:
                    style.setAlign(Align.CENTER);
                    break;
                case 2:
                    style.setAlign(Align.RIGHT);
                    break;
                default:
                    style.setAlign(Align.DEFAULT);
                    break;
            }
            Bitmap bitmap;
            // The sized decode is used only when both dimensions are positive, otherwise the plain
            // decode; an empty string is not rejected first, so any decode failure lands in the
            // catch and is logged.
            if (width > 0 && height > 0)
                bitmap = Tool.base64ToBitmapByInput(base64, width, height);
            else
                bitmap = Tool.base64ToBitmap(base64);
            // A null bitmap prints nothing and is not logged.
            if (bitmap != null)
                selectPrinter.lineApi().printBitmap(bitmap, style);
        } catch (Exception e) {
            log(e.getMessage());
        }
    }

    @Override
    public void PrintDividingLine(int type, int height) {
        if (!IsConnect()) return;
        // type 1 gives a dotted line; 0 and every other value give a solid one, with height passed
        // unchanged.
        try {
            //0实线，1虚线
            if (type == 1)
                selectPrinter.lineApi().printDividingLine(DividingLine.DOTTED, height);
            else
                selectPrinter.lineApi().printDividingLine(DividingLine.SOLID, height);
        } catch (Exception e) {
            log(e.getMessage());
        }
    }

    @Override
    public void AddFeedLine(int num) {
        if (!IsConnect()) return;
        // Paper is fed by printing an EMPTY dividing line whose height is num.
        try {
            //用空行分割线走纸
            selectPrinter.lineApi().printDividingLine(DividingLine.EMPTY, num);
        } catch (Exception e) {
            log(e.getMessage());
        }
    }

    @Override
    public void AddCutterPaperFeeding(int CutterMode, int line) {
        //不支持的方法，不需做任何处理
    }

    @Override
    public void StartPrint() {
        if (!IsConnect()) return;
        // Submits the added content; only an SdkException thrown here is logged, and no completion
        // result is reported to the caller.
        try {
            //提交打印
            selectPrinter.lineApi().autoOut();
        } catch (SdkException e) {
            log(e.getMessage());
        }
    }

    @Override
    public void CloseConnect() {
        // Only drops the shared reference, releasing nothing in the library; since the field is
        // static this disconnects every instance at once.
        if (selectPrinter == null) return;
        selectPrinter = null;
    }

    /**
     * Logs at error level under a fixed tag, then forwards the same text to the listener when one
     * is set.
     */
    private void log(String message) {
        Log.e("printer-商米", message);
        if (logBackListener != null)
            logBackListener.onLog(message);
    }

    /**
     * Opens the cash drawer through the held printer; the result arrives later through the
     * PrintResult callback and is only logged.
     */
    public void OpenDrawer() {
        if (!IsConnect()) return;
        try {
            selectPrinter.cashDrawerApi().open(new PrintResult() {
                @Override
                public void onResult(int code, String msg) throws RemoteException {
                    log("商米打开钱箱结果:" + msg);
                }
            });
        } catch (Exception e) {
            log(e.getMessage());
        }
    }

    @Override
    public void StartConnectBT(String mac) {
        //不支持的方法，不需做任何处理
    }

    @Override
    public void StartConnectWifi(String ip) {
        //不支持的方法，不需做任何处理
    }
}
