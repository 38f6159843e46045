/*
 * Connects a uni-app page to a USB receipt printer and builds ESC/POS jobs for it. StartConnect,
 * and IsConnect when no printer is connected, run a timer that calls SearchPrinter, which connects
 * to each USB device found. The connection listener then stores the printer in the static
 * curPrinter. A job is built in one shared EscCommand buffer: PrintInit creates it, the text,
 * barcode, QR, picture and cut methods append to it, and StartPrint sends its bytes. Each of these
 * methods silently does nothing unless a printer is connected and the buffer exists, so PrintInit
 * must run after connecting and before anything else. PribeLorDestroy stops the search,
 * disconnects and unregisters the listener.
 */
package com.hk.pribelor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.printer.sdk2.ConnectType;
import com.printer.sdk2.ConnectionListener;
import com.printer.sdk2.Printer;
import com.printer.sdk2.PrinterFinder;
import com.printer.sdk2.command.EscCommand;
import com.printer.sdk2.model.UsbPrinterDevice;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.List;

public class PribeLorModule extends UniModule {

    /**
     * Static, so it is shared by every module instance. Only the connection listener sets it and
     * only PribeLorDestroy clears it. A disconnect leaves the stale object here, which is why
     * every check also tests isConnected().
     */
    public static Printer curPrinter = null;

    /**
     * Only the connect callback changes state, by publishing the printer to the static curPrinter.
     * Fail and disconnect only log, so a failed attempt leaves curPrinter unchanged and the next
     * timer tick simply searches again.
     */
    ConnectionListener listener = new ConnectionListener() {
        @Override
        public void onPrinterConnected(Printer printer) {
            curPrinter = printer;
            Log.e("jying", "连接成功");
        }

        @Override
        public void onPrinterConnectFail(Printer printer) {
            Log.e("jying", "连接失败");
        }

        @Override
        public void onPrinterDisconnect(Printer printer) {
            Log.e("jying", "断开连接");
        }
    };

    /**
     * Holds at most one search timer per module instance. StartConnect replaces it and
     * PribeLorDestroy cancels it.
     */
    private CountDownTimer connectTimer = null;

    /**
     * 每2秒搜索一次USB打印机,共10秒
     */
    @UniJSMethod(uiThread = true)
    public void StartConnect() {
        // Cancelling the previous timer keeps repeated StartConnect or IsConnect calls from
        // stacking several parallel search loops.
        if (connectTimer != null) {
            connectTimer.cancel();
        }
        // A 10000 ms countdown with a 2000 ms interval ticks at about 0, 2, 4, 6 and 8 seconds,
        // giving up to five search attempts. onFinish does nothing, so searching simply stops
        // after that.
        connectTimer = new CountDownTimer(10000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // cancel() only stops later ticks, and SearchPrinter still runs on this tick. That
                // is harmless because SearchPrinter checks the connection itself and returns
                // without searching.
                if (curPrinter != null && curPrinter.isConnected()) {
                    cancel();
                }
                SearchPrinter();
            }

            @Override
            public void onFinish() {

            }

        };
        connectTimer.start();
    }

    /**
     * Reports the state at the moment of the call and does not wait for the search it may start.
     * Because connecting is asynchronous, the first call after plugging in returns code "-1", and
     * a later call can return "1" once the listener has set curPrinter.
     */
    @UniJSMethod(uiThread = true)
    public void IsConnect(UniJSCallback uniJSCallback) {
        if ((curPrinter == null) || (!curPrinter.isConnected())) {
            StartConnect();
        }
        JSONObject data = new JSONObject();
        if (curPrinter != null && curPrinter.isConnected()) {
            data.put("code", "1");
        } else {
            data.put("code", "-1");
        }
        if (uniJSCallback != null) {
            uniJSCallback.invoke(data);
        }
    }

    /**
     * Creates a new PrinterFinder on every call and connects to the first USB device reported
     * while still unconnected. The result arrives only through the listener, not through a return
     * value.
     */
    public void SearchPrinter() {
        Log.e("jying", "开始调搜索USB");
        if (!(curPrinter != null && curPrinter.isConnected())) {
            PrinterFinder printerFinder = new PrinterFinder();
            printerFinder.searchPrinters(ConnectType.USB_DEVICE, new PrinterFinder.SimpleSearchPrinterResultListener() {
                @Override
                public void onSearchUsbPrinter(UsbPrinterDevice usbPrinterDevice) {
                    super.onSearchUsbPrinter(usbPrinterDevice);
                    // A search can report several devices. This check stops further connect
                    // attempts once an earlier device has already connected.
                    if (curPrinter != null && curPrinter.isConnected()) {
                        return;
                    }
                    Printer.connect(usbPrinterDevice);
                    // The listener is registered after connect is requested, and again each time a
                    // device is found.
                    Printer.addConnectionListener(listener);
                }
            });
        }
    }

    /**
     * Stops the timer first so that no tick can start a new search or reconnect during teardown.
     * Because curPrinter is static, this disconnects the printer for every module instance, not
     * just this one. Exceptions are only logged, so the caller is never told whether teardown
     * failed.
     */
    @UniJSMethod(uiThread = true)
    public void PribeLorDestroy() {
        try {
            if (connectTimer != null) {
                connectTimer.cancel();
                connectTimer = null;
            }
            if (curPrinter != null) {
                curPrinter.disconnect();
                curPrinter = null;
            }
            if (listener != null) {
                Printer.removeConnectionListener(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("jying", "关闭打印机连接释放内存异常:" + e.getMessage());
        }
    }

    /**
     * Only PrintInit replaces this buffer. StartPrint does not clear it, so calling StartPrint
     * twice without PrintInit sends the earlier commands again, followed by anything appended
     * since.
     */
    private EscCommand esc = null;

    @UniJSMethod(uiThread = false)
    public void PrintInit() {
        // When no printer is connected, the buffer keeps its old value, which may be null or a
        // previous job. Later append calls then either do nothing or extend that old job.
        if (curPrinter != null && curPrinter.isConnected()) {
            esc = new EscCommand();
            esc.addInitializePrinter();
        }
    }

    /**
     * 设置字体大小
     *
     * @param size 1~8
     */
    @UniJSMethod(uiThread = false)
    public void SetTextSize(int size) {
        if (curPrinter != null && curPrinter.isConnected() && esc != null) {
            // The same multiplier is used for width and height, so size 3 gives triple width and
            // triple height. Any value outside 1 to 8, for example 0 or 9, falls back to normal 1x
            // size.
            switch (size) {
                case 1:
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                    break;
                case 2:
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                    break;
                case 3:
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
                    break;
                case 4:
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_4, EscCommand.HEIGHT_ZOOM.MUL_4);
                    break;
                case 5:
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_5, EscCommand.HEIGHT_ZOOM.MUL_5);
                    break;
                case 6:
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_6, EscCommand.HEIGHT_ZOOM.MUL_6);
                    break;
                case 7:
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_7, EscCommand.HEIGHT_ZOOM.MUL_7);
                    break;
                case 8:
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_8, EscCommand.HEIGHT_ZOOM.MUL_8);
                    break;
                default:
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                    break;
            }
        }
    }

    /**
     * 设置字体模式
     *
     * @param mode 1:加粗 其他:正常
     */
    @UniJSMethod(uiThread = false)
    public void SetTextMode(int mode) {
        if (curPrinter != null && curPrinter.isConnected() && esc != null) {
            // Only 1 turns emphasis on, and every other value turns it off. The setting stays in
            // effect for all text appended later until it is changed again.
            if (mode == 1) {
                esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.ON);
            } else {
                esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.OFF);
            }
        }
    }

    /**
     * 添加文本(居中)
     *
     * @param data
     */
    @UniJSMethod(uiThread = false)
    public void PrintTextCenter(String data) {
        if (curPrinter != null && curPrinter.isConnected() && esc != null) {
            // Justification stays in effect for everything appended after it. No line feed is
            // added here, so the caller must include "\n" in data to end the line.
            esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
            esc.addText(data);
        }
    }


    /**
     * 添加文本(靠左)
     *
     * @param data
     */
    @UniJSMethod(uiThread = false)
    public void PrintTextLeft(String data) {
        if (curPrinter != null && curPrinter.isConnected() && esc != null) {
            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
            esc.addText(data);
        }
    }

    /**
     * 添加文本(靠右)
     *
     * @param data
     */
    @UniJSMethod(uiThread = false)
    public void PrintTextRight(String data) {
        if (curPrinter != null && curPrinter.isConnected() && esc != null) {
            esc.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);
            esc.addText(data);
        }
    }

    /**
     * 打印一维码
     */
    @UniJSMethod(uiThread = false)
    public void PrintOneCode(String data, boolean showNumber, int height, int width, int align) {
        if (curPrinter != null && curPrinter.isConnected() && esc != null) {
            // When showNumber is false the HRI position is set to NO_PRINT, so an earlier BELOW
            // setting in the same buffer no longer applies.
            if (showNumber) {
                esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);//将位置设置为在条形码下方打印
            } else {
                esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.NO_PRINT);
            }
            // Center is always emitted first. An align value of 1, 2 or 3 then overrides it, and
            // any other value, such as 0, leaves the barcode centered.
            esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);//设置打印居中
            if (align == 1) {
                esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);//设置左对齐
            } else if (align == 2) {
                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);//设置居中对齐
            } else if (align == 3) {
                esc.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);//设置右对齐
            }

            // The casts keep only the low 8 bits, so a height of 300 is sent as 44. Values above
            // 127 become negative Java bytes but are sent as the same bit pattern.
            esc.addSetBarcodeHeight((byte) height); //设置条形码的高度
            esc.addSetBarcodeWidth((byte) width); //设置条形码单元宽度
            // genCodeB prepares data for CODE128 character set B before it is added. The line feed
            // that follows makes the printer print the barcode.
            esc.addCODE128(esc.genCodeB(data)); //建立CODE128条形码
            esc.addPrintAndLineFeed();
        }
    }

    /**
     * 打印二维码
     *
     * @param data      打印内容
     * @param moduleSize 打印大小
     */
    @UniJSMethod(uiThread = false)
    public void PrintQrCode(String data, int moduleSize, int align) {
        if (curPrinter != null && curPrinter.isConnected() && esc != null) {
            // Same alignment scheme as the barcode: center by default, overridden only by align
            // values 1, 2 or 3.
            esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);//设置打印居中
            if (align == 1) {
                esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);//设置左对齐
            } else if (align == 2) {
                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);//设置居中对齐
            } else if (align == 3) {
                esc.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);//设置右对齐
            }
            esc.addSelectErrorCorrectionLevelForQRCode((byte) 0x31);//设置纠错等级
            // moduleSize is cast to byte, like the barcode sizes.
            esc.addSelectSizeOfModuleForQRCode((byte) moduleSize);//设置qrcode模块大小
            // The data must be stored before the print command, because addPrintQRCode prints
            // whatever symbol data was stored last.
            esc.addStoreQRCodeData(data);//设置qrcode内容
            esc.addPrintQRCode();//打印QRCode
            esc.addPrintAndLineFeed();
        }
    }


    @UniJSMethod(uiThread = false)
    public void PrintPicture(String base64, int width, int align, int space) {
        if (curPrinter != null && curPrinter.isConnected() && esc != null) {
            // An empty string returns before any command is appended, so the buffer stays
            // unchanged.
            if (base64.equals("")) {
                return;
            }
            esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);//设置打印居中
            if (align == 1) {
                esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);//设置左对齐
            } else if (align == 2) {
                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);//设置居中对齐
            } else if (align == 3) {
                esc.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);//设置右对齐
            }
            // If decoding fails, the alignment commands are already in the buffer, but no image or
            // line feed follows them.
            Bitmap bitmap = base64ToBitmap(base64);
            if (bitmap != null) {
                // 转单色
                Bitmap monochrome = convertToMonochrome(bitmap);
                if (monochrome != null) {
                    // The image is converted to pure black and white by convertToMonochrome before
                    // it is added with the requested width. This is the only difference from
                    // PrintPicture2.
                    esc.addBitmap(monochrome, width, false);
                    esc.addPrintAndLineFeed();
                }
            }
        }
    }

    @UniJSMethod(uiThread = false)
    public void PrintPicture2(String base64, int width, int align, int space) {
        if (curPrinter != null && curPrinter.isConnected() && esc != null) {
            if (base64.equals("")) {
                return;
            }
            esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);//设置打印居中
            if (align == 1) {
                esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);//设置左对齐
            } else if (align == 2) {
                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);//设置居中对齐
            } else if (align == 3) {
                esc.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);//设置右对齐
            }
            Bitmap bitmap = base64ToBitmap(base64);
            if (bitmap != null) {
                // Unlike PrintPicture, the decoded bitmap is added without the convertToMonochrome
                // step.
                esc.addBitmap(bitmap, width, false);
                esc.addPrintAndLineFeed();
            }
        }
    }

    /**
     * 切纸
     */
    @UniJSMethod(uiThread = false)
    public void CutPaper() {
        // Appends the cut command only; it takes effect when StartPrint sends the buffer.
        if (curPrinter != null && curPrinter.isConnected() && esc != null) {
            esc.addCutPaper();
        }
    }

    /**
     * 开始打印(提交打印命令)
     */
    @UniJSMethod(uiThread = false)
    public void StartPrint() {
        // When no printer is connected or PrintInit never ran, this returns without any toast, so
        // the page gets no sign that nothing was printed.
        if (curPrinter != null && curPrinter.isConnected() && esc != null) {
            // An empty buffer is reported with a short toast. A failed send is logged and shown as
            // a long toast containing the exception message, and the exception is not rethrown.
            if (esc.getBytes() != null && esc.getBytes().length > 0) {
                try {
                    Log.e("jying", "Esc开始调用打印");
                    curPrinter.print(esc.getBytes());
                } catch (Exception exception) {
                    Log.e("jying", "打印异常：" + exception.getMessage());
                    Toast.makeText(mWXSDKInstance.getContext(), "打印机状态异常:" + exception.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(mWXSDKInstance.getContext(), "打印内容不能为空", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shared by PrintPicture and PrintPicture2. Input is decoded with Base64.DEFAULT, and an
     * IllegalArgumentException from bad input is turned into a null result.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes;
        try {
            bytes = Base64.decode(base64Data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
        // BitmapFactory returns null when the bytes are not a decodable image, and malformed
        // base64 input also gives null.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * The output is an ARGB_8888 bitmap that contains only white and black pixels. The weights
     * 0.13, 0.47 and 0.40 add up to 1.0, so luminance stays between 0 and 255. Pure red (255,0,0)
     * gives 33 and becomes black, and gray 170 becomes white. Because the test is strictly greater
     * than 168, a luminance of exactly 168 becomes black.
     */
    public static Bitmap convertToMonochrome(Bitmap originalBitmap) {
        Bitmap resultBitmap = null;
        try {
            int width = originalBitmap.getWidth();
            int height = originalBitmap.getHeight();

            // 创建与原图大小相同的单色位图
            resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            // Each pixel is read and written through getPixel and setPixel, one call per pixel, so
            // a 384x400 image takes 153600 calls of each.
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // 获取原始像素颜色
                    int pixelColor = originalBitmap.getPixel(x, y);

                    // 计算灰度值
                    int luminance = (int) (Color.red(pixelColor) * 0.13 + Color.green(pixelColor) * 0.47 + Color.blue(pixelColor) * 0.40);

                    // 根据阈值决定像素颜色
                    int threshold = 168;
                    int newPixel = luminance > threshold ? Color.WHITE : Color.BLACK;
                    resultBitmap.setPixel(x, y, newPixel);
                }
            }
        } catch (Exception exception) {

        }
        // Exceptions are swallowed. If one occurs before createBitmap the result is null, and
        // PrintPicture then appends nothing. If one occurs inside the loop, a partly converted
        // bitmap is returned.
        return resultBitmap;
    }

    /**
     * Works like convertToMonochrome but uses the weights 0.3, 0.59 and 0.11 with a threshold of
     * 128. Pure green gives 150 here and becomes white, while in convertToMonochrome it gives 119
     * and becomes black. Error handling is the same.
     */
    public static Bitmap convertToMonochrome2(Bitmap originalBitmap) {
        Bitmap resultBitmap = null;
        try {
            int width = originalBitmap.getWidth();
            int height = originalBitmap.getHeight();

            // 创建与原图大小相同的单色位图
            resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // 获取原始像素颜色
                    int pixelColor = originalBitmap.getPixel(x, y);

                    // 计算灰度值
                    int luminance = (int) (Color.red(pixelColor) * 0.3 + Color.green(pixelColor) * 0.59 + Color.blue(pixelColor) * 0.11);

                    // 根据阈值决定像素颜色
                    int threshold = 128;
                    int newPixel = luminance > threshold ? Color.WHITE : Color.BLACK;
                    resultBitmap.setPixel(x, y, newPixel);
                }
            }
        } catch (Exception exception) {
        }
        return resultBitmap;
    }


    /**
     * Returns true for any symbology MultiFormatReader can decode in the image, not only QR codes.
     * When nothing is found, decode throws, and that exception is logged and turned into false.
     */
    public boolean isQRCode(Bitmap bitmap) {
        try {
            // 获取Bitmap的宽度和高度
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // 将ARGB Bitmap转换为灰度图
            int[] pixels = new int[width * height];
            // Copies all pixels row by row into one int array of width*height entries, using a
            // stride equal to the width. RGBLuminanceSource reads its input from this array.
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

            // 进行二维码解码
            MultiFormatReader reader = new MultiFormatReader();
            Result result = reader.decode(binaryBitmap);

            // 如果解码成功，则认为是二维码
            return result != null;
        } catch (Exception exception) {
            Log.e("jying", "判断二维码异常:" + exception.getMessage());
            exception.printStackTrace();
            return false; // 解码失败，不是二维码
        }
    }

    public void startTest2() {
        // Logs the printer name of each printer that the SDK reports as connected. Nothing is
        // returned to the page.
        List<Printer> list = Printer.getConnectedPrinters();
        for (int i = 0; i < list.size(); i++) {
            Log.e("jying", "查看打印机列表-名称：" + list.get(i).getPrinterDevice().getPrinterName());
        }
    }

    /**
     * Builds a complete demo receipt in a local EscCommand, so a job pending in the esc field is
     * not touched. The toast is shown even when no printer is connected, but the job is sent only
     * when one is. Print failures are only logged.
     */
    public void startTest() {
        Toast.makeText(mWXSDKInstance.getContext(), "通信成功2", Toast.LENGTH_SHORT).show();
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();
        esc.addPrintAndFeedLines((byte) 3);
        //打印文字
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);//设置打印居中
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);//设置为倍高倍宽
        esc.addText("票据测试\n"); // 打印文字
        esc.addPrintAndLineFeed();

        /* 打印文字 */
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);//取消倍高倍宽

        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);//设置打印左对齐
        esc.addText("打印文字测试:\n");
        esc.addText("欢迎使用打印机!\n"); // 打印文字
        esc.addPrintAndLineFeed();

        /* 打印文字 */
        esc.addText(("打印对齐方式测试:\n"));
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);//设置打印左对齐
        esc.addText("居左");
        esc.addPrintAndLineFeed();

        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);//设置打印居中
        esc.addText("居中");
        esc.addPrintAndLineFeed();

        esc.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);//设置打印右对齐
        esc.addText("居右");
        esc.addPrintAndLineFeed();

        esc.addPrintAndLineFeed();

        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);//设置打印左对齐
        esc.addText("打印Bitmap图测试:\n");
        esc.addPrintAndLineFeed();
        esc.addText("打印条码测试:\n");
        esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);//将位置设置为在条形码下方打印
        esc.addSetBarcodeHeight((byte) 60); //设置条形码的高度为60点
        esc.addSetBarcodeWidth((byte) 2); //设置条形码单元宽度
        esc.addCODE128(esc.genCodeB("barcode128")); //建立CODE128条形码
        esc.addPrintAndLineFeed();
        /* 打印二维码 */
        esc.addText("打印二维码测试:\n");
        esc.addSelectErrorCorrectionLevelForQRCode((byte) 0x31);//设置纠错等级
        esc.addSelectSizeOfModuleForQRCode((byte) 4);//设置qrcode模块大小
        esc.addStoreQRCodeData("www.smarnet.cc");//设置qrcode内容
        esc.addPrintQRCode();//打印QRCode
        esc.addPrintAndLineFeed();

        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);//设置打印居中
        esc.addSelectCharacterFont(EscCommand.FONT.FONTB);
        esc.addText("测试完成!结束准备切纸\r\n");
        esc.addPrintAndLineFeed();
        // Feeds four extra lines before the cut so the last printed text moves past the cutter.
        esc.addPrintAndFeedLines((byte) 4);
        esc.addCutPaper();
        if (curPrinter != null && curPrinter.isConnected()) {
            try {
                Log.e("jying", "Esc调用开始22");
                curPrinter.print(esc.getBytes());
            } catch (Exception exception) {
                Log.e("jying", exception.getMessage());
            }
        }
    }
}
