/*
 * Drives a networked receipt and label printer through the external printer library, holding one
 * CloudPrinter in a public field that every other method reads. A connect call (a USB or Bluetooth
 * search, or a direct socket to an IP on port 9100) hands the device to commonConnect, which
 * releases any earlier device and opens the link; a failed connect nulls the field again. Receipt
 * jobs are built by calling PrintInit to clear the transfer buffer, then the text, barcode, QR,
 * picture, feed and cut methods to append to it, and StartPrint to commit it. Label jobs use
 * initLabelStyle, the render methods and printLabel instead. Each printing method returns without
 * effect while IsConnect is false.
 */
package com.hk.cyrerel.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.hk.cyrerel.CyreRelModule;
import com.hk.cyrerel.IHKPrinter;
import com.hk.cyrerel.helper.Tool;
import com.sunmi.externalprinterlibrary2.ConnectCallback;
import com.sunmi.externalprinterlibrary2.ResultCallback;
import com.sunmi.externalprinterlibrary2.SearchCallback;
import com.sunmi.externalprinterlibrary2.SearchMethod;
import com.sunmi.externalprinterlibrary2.StatusCallback;
import com.sunmi.externalprinterlibrary2.SunmiPrinterManager;
import com.sunmi.externalprinterlibrary2.exceptions.SearchException;
import com.sunmi.externalprinterlibrary2.printer.CloudPrinter;
import com.sunmi.externalprinterlibrary2.style.AlignStyle;
import com.sunmi.externalprinterlibrary2.style.BarcodeType;
import com.sunmi.externalprinterlibrary2.style.CloudPrinterStatus;
import com.sunmi.externalprinterlibrary2.style.ErrorLevel;
import com.sunmi.externalprinterlibrary2.style.FontType;
import com.sunmi.externalprinterlibrary2.style.HriStyle;
import com.sunmi.externalprinterlibrary2.style.HriStyle2;
import com.sunmi.externalprinterlibrary2.style.ImageAlgorithm;
import com.sunmi.externalprinterlibrary2.style.RotationStyle;
import com.sunmi.externalprinterlibrary2.style.ShapeStyle;

//商米云打印机，支持小票和标签打印
public class SunMiCloudPrinter implements IHKPrinter {
    private Context mContext;
    /**
     * Null until a search or IP connect hands a device to commonConnect, and set back to null by a
     * failed connect or CloseConnect; being public, code outside this class can also reach it.
     */
    public CloudPrinter cloudPrinter = null;
    /**
     * Receives every message passed to log, in addition to logcat; may be null, in which case only
     * logcat gets the message.
     */
    private CyreRelModule.LogBackListener logBackListener;

    public SunMiCloudPrinter(Context context, CyreRelModule.LogBackListener listener) {
        mContext = context;
        logBackListener = listener;
    }

    @Override
    public void StartConnect() {
        try {
            // The search is asynchronous: StartConnect returns before any device is found, and
            // connecting happens inside onFound. The catch only handles a SearchException thrown
            // while starting the search; if it fires, nothing is connected.
            SunmiPrinterManager.getInstance().searchCloudPrinter(mContext, SearchMethod.USB, new SearchCallback() {
//                初始化查询调用Callback
                @Override
                public void onFound(CloudPrinter device) {
//                    找到打印机后，这里能获取到CloudPrinter对象
                    log("正在USB连接：" + device.getCloudPrinterInfo().toString());
                    // If the search reports several devices, each one goes through commonConnect
                    // in turn, which releases the one before, so the field ends up holding the
                    // last device reported.
                    commonConnect(device);
                }
            });
        } catch (SearchException e) {
            log("商米云USB连接异常");
            e.printStackTrace();
        }
    }

    @Override
    public void StartConnectBT(String mac) {
        // Searches over Bluetooth; StartConnect searches over USB.
        try {
            //查询出所有可连接的打印机
            SunmiPrinterManager.getInstance().searchCloudPrinter(mContext, SearchMethod.BT, new SearchCallback() {
                //                初始化查询调用Callback
                @Override
                public void onFound(CloudPrinter device) {
//                    找到打印机后，这里能获取到CloudPrinter对象
                    log("正在蓝牙连接：" + device.getCloudPrinterInfo().toString());
                    // Same path as the USB search: any device the Bluetooth search reports is
                    // handed to commonConnect, in the order reported.
                    commonConnect(device);
                }
            });
        } catch (SearchException e) {
            log("商米云蓝牙连接异常");
            e.printStackTrace();
        }
    }

    private void commonConnect(CloudPrinter cloudPrinterItem) {
        try {
            // the printer it replaces is released, so its port closes and its callback stops
            if (cloudPrinter != null && cloudPrinter != cloudPrinterItem) cloudPrinter.release(mContext);
            // The field is set before connect finishes, so until onConnect fires IsConnect depends
            // on the device's own isConnected and stays false.
            cloudPrinter = cloudPrinterItem;
            if (cloudPrinter != null) {
                // The connect outcome arrives later through this callback; commonConnect itself
                // returns right away and reports nothing to its caller.
                cloudPrinter.connect(mContext, new ConnectCallback() {
                    @Override
                    public void onConnect() {
                        log("商米云连接成功");
                    }

                    @Override
                    public void onFailed(String message) {
                        log("商米云连接失败");
                        // Failure clears the field; a disconnect keeps it and IsConnect reports
                        // false. Every print method then returns early until a new connect succeeds.
                        cloudPrinter = null;
                    }

                    @Override
                    public void onDisConnect() {
                        log("商米云已断开连接");
                    }
                });
            }
        } catch (Exception e) {
            // An exception from release or connect leaves no device held, so every print method
            // becomes a no-op until another connect call succeeds.
            cloudPrinter = null;
            log("连接异常：" + e.getMessage());
        }
    }

    @Override
    public void StartConnectWifi(String ip) {
        // Port 9100 is fixed and only the IP varies. No search happens; the created device goes
        // through the same commonConnect path as a found one.
        CloudPrinter device = SunmiPrinterManager.getInstance().createCloudPrinter(ip, 9100);
        commonConnect(device);
    }

    @Override
    public boolean IsConnect() {
        // True only while a device is held and the library reports it connected; a device that
        // dropped its link but is still held gives false.
        return cloudPrinter != null && cloudPrinter.isConnected();
    }

    /**
     * Queries the status asynchronously: the result is logged and, unless it is RUNNING, also
     * shown as a toast. Returns at once when not connected.
     */
    public void getStatus() {
        if (!IsConnect()) return;
        //判断当前打印机的状态
        cloudPrinter.getDeviceState(new StatusCallback() {
            //            getDeviceState()Callback
            @Override
            public void onResult(CloudPrinterStatus status) {
                //获取当前打印机的状态
                String str = getStatusName(status.name());
                log("当前打印机状态：" + str);
                if (status != CloudPrinterStatus.RUNNING) {
                    // Toast needs a looper thread and the status callback gives no guarantee of
                    // running on one, so the toast is posted to the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    //清除当前Buffer缓存
    @Override
    public void PrintInit() {
        // Clearing the buffer before appending keeps content appended earlier but never committed
        // out of the next StartPrint.
        if (!IsConnect()) return;
        //清除当前Buffer缓存
        cloudPrinter.clearTransBuffer();
        log("已调用清除缓存");
    }

    @Override
    public void PrintText(String text, boolean isBoldface, int align, int textSize, int pLx,
                          int pLy) {
        if (!IsConnect()) return;
        // initStyle resets bold, alignment and size left by the previous append, so each call
        // starts from defaults; bold is only ever switched on here, and this reset is what
        // switches it off again.
        cloudPrinter.initStyle();
//        加粗
        if (isBoldface) {
            cloudPrinter.setBoldMode(true);
        }
//        0左边，1中间，2右边
        switch (align) {
            // Any align value other than 0, 1 or 2 sets no alignment, leaving whatever initStyle
            // set.
            case 0:
                cloudPrinter.setAlignment(AlignStyle.LEFT);
                break;
            case 1:
                cloudPrinter.setAlignment(AlignStyle.CENTER);
                break;
            case 2:
                cloudPrinter.setAlignment(AlignStyle.RIGHT);
                break;
        }
        // pLx and pLy go to setCharacterSize as given; textSize has no effect in this class.
        cloudPrinter.setCharacterSize(pLx, pLy);
        cloudPrinter.appendText(text);
    }

    @Override
    public void PrintOneCode(String content, int width, int height, int readable, int align) {
        if (!IsConnect()) return;
		// Empty or null content returns before any style change, so nothing is appended.
		if (TextUtils.isEmpty(content)) return;
        cloudPrinter.initStyle();
        // Starts as HIDE and the default case repeats it, so readable values outside 0 to 3 print
        // no human-readable text; for example readable 5 gives HIDE.
        HriStyle hriStyle = HriStyle.HIDE;
        //0隐藏，1上方，2下方，3上下都打印
		switch (readable){
			case 0:
				hriStyle = HriStyle.HIDE;
				break;
			case 1:
				hriStyle = HriStyle.ABOVE;
				break;
			case 2:
				hriStyle = HriStyle.BELOW;
				break;
			case 3:
				hriStyle = HriStyle.BOTH;
				break;
			default:
				hriStyle = HriStyle.HIDE;
				break;
		}
        				
        //0左边，1中间，2右边
		switch (align){
			case 0:
				cloudPrinter.setAlignment(AlignStyle.LEFT);
				break;
			case 1:
				cloudPrinter.setAlignment(AlignStyle.CENTER);
				break;
			case 2:
				cloudPrinter.setAlignment(AlignStyle.RIGHT);
				break;
		}
        // CODE128 is fixed. height is passed before width in this call.
        cloudPrinter.printBarcode(content, BarcodeType.CODE128, height, width, hriStyle);
    }

    @Override
    public void PrintQRCode(String content, int size, int align) {
        if (!IsConnect()) return;
		if (TextUtils.isEmpty(content)) return;
        cloudPrinter.initStyle();
        //0左边，1中间，2右边
		switch (align){
			case 0:
				cloudPrinter.setAlignment(AlignStyle.LEFT);
				break;
			case 1:
				cloudPrinter.setAlignment(AlignStyle.CENTER);
				break;
			case 2:
				cloudPrinter.setAlignment(AlignStyle.RIGHT);
				break;
		}
        // Error correction is always level H; size is passed through unchanged.
        cloudPrinter.printQrcode(content, size, ErrorLevel.H);
    }

    @Override
    public void PrintPicture(String base64, int align, int width, int height) {
		if (!IsConnect()) return;
		if (TextUtils.isEmpty(base64)) return;
		try {
			Bitmap bitmap;
			// The sized decode is used only when both dimensions are positive; for example width
			// 300 with height 0 falls back to the plain decode.
			if (width > 0 && height > 0)
				bitmap = Tool.base64ToBitmapByInput(base64, width, height);
			else
				bitmap = Tool.base64ToBitmap(base64);
			// A bitmap that failed to decode returns before initStyle, so the buffer and style are
			// left untouched.
			if (bitmap == null) return;
			cloudPrinter.initStyle();
			//0左边，1中间，2右边
			switch (align) {
				case 0:
					cloudPrinter.setAlignment(AlignStyle.LEFT);
					break;
				case 1:
					cloudPrinter.setAlignment(AlignStyle.CENTER);
					break;
				case 2:
					cloudPrinter.setAlignment(AlignStyle.RIGHT);
			}
				// The bitmap is dithered here, whereas SunMiPrinter binarizes its pictures.
				cloudPrinter.printImage(bitmap, ImageAlgorithm.DITHERING);
		} catch (Exception e) {
			// Decode and append failures are logged and not rethrown, so the caller cannot tell a
			// picture was skipped.
			log("打印图片异常：" + e.getMessage());
		}
    }

    @Override
    public void AddFeedLine(int num) {
        if (!IsConnect()) return;
        //走纸，x行
        cloudPrinter.lineFeed(num);
    }

    @Override
    public void AddCutterPaperFeeding(int CutterMode, int line) {
        // Any nonzero CutterMode passes true to postCutPaper, for example 2 gives true and 0 gives
        // false; line is passed unchanged.
        if (!IsConnect()) return;
        //切纸
        cloudPrinter.postCutPaper(CutterMode != 0, line);
    }

	//商米云打印机 不可打印分割线
    @Override
    public void PrintDividingLine(int type, int height) {
        // Sends nothing to the printer whether connected or not.
        IsConnect();
    }

    @Override
    public void StartPrint() {
        // Sends everything appended since the last clear. The outcome arrives later through the
        // callback and is only logged, so StartPrint itself reports neither success nor failure.
        if (!IsConnect()) return;
		//正式提交打印数据
		cloudPrinter.commitTransBuffer(new ResultCallback() {
			@Override
			public void onComplete() {
				log("打印成功");
			}

			@Override
			public void onFailed(CloudPrinterStatus status) {
				log("打印失败，打印机状态："+status.name());
			}
		});
	}

	@Override
	public void CloseConnect() {
    	// Releases the device and clears the field so IsConnect turns false; a later connect call
    	// starts over through commonConnect.
    	if(cloudPrinter == null) return;
    	cloudPrinter.release(mContext);
    	cloudPrinter = null;
	}

	/**
	 * Logs at error level under a fixed tag, then forwards the same text to the listener when one
	 * is set.
	 */
	private void log(String message) {
        Log.e("printer-商米云打印", message);
        if (logBackListener != null)
            logBackListener.onLog(message);
    }

    /**
     * Maps a CloudPrinterStatus name to a Chinese display message; getStatus passes status.name().
     * Any name not listed falls to the default text.
     */
    public static String getStatusName(String status) {
        switch (status) {
            case "RUNNING":
                return "打印机可以打印";
            case "OVER_HOT":
                return "打印机过热";
            case "COVER":
                return "打印机开盖";
            case "PICK_PAPER":
                return "打印机待取纸";
            case "OUT_PAPER":
                return "打印机缺纸";
            case "MOTOR_HOT":
                return "打印机马达过热";
            case "NEAR_OUT_PAPER":
                return "打印机纸即将用完";
            case "JAM_PAPER":
                return "打印机堵纸";
            case "OFFLINE":
                return "打印机离线不可用";
            case "UNKNOWN":
            	return "打印机未知状态";
            default:
                return "未知";
        }
    }

    /**
     * Passes the raw TSPL string to the device unchanged, doing nothing while disconnected.
     */
    public void sendTSPLData(String code) {
        if (!IsConnect()) return;
        cloudPrinter.sendTSPLData(code);
    }

    /**
     * Each argument goes to the library's label setup unchanged, with nothing checked or converted
     * here.
     */
    public void initLabelStyle(int labelWidth, int labelHeight, int gap, int horizontalOffset, boolean isNormal, boolean cutOption) {
        if (!IsConnect()) return;
		cloudPrinter.initLabelStyle(labelWidth, labelHeight, gap, horizontalOffset, isNormal, cutOption);
    }

    public void renderText(String content, int x, int y, FontType fontType, RotationStyle rotationStyle, int xFactor, int yFactor, AlignStyle alignStyle, boolean reverse) {
        if (!IsConnect()) return;
		cloudPrinter.renderText(content, x, y, fontType, rotationStyle, xFactor, yFactor, alignStyle, reverse);
    }

    public void renderBarCode(String content, int x, int y, BarcodeType barcodeType, int width, int height, HriStyle2 readable, RotationStyle rotationStyle) {
        if (!IsConnect()) return;
		cloudPrinter.renderBarCode(content, x, y, barcodeType, width, height, readable, rotationStyle);
    }

    public void renderQrCode(String content, int x, int y, ErrorLevel errorLevel, int cellWidth, RotationStyle rotationStyle) {
        if (!IsConnect()) return;
		cloudPrinter.renderQrCode(content, x, y, errorLevel, cellWidth, rotationStyle);
    }

    /**
     * Unlike PrintPicture, this always uses the plain decode; width only goes to renderBitmap.
     * Empty input and decode failures draw nothing, and failures are logged.
     */
    public void renderBitmap(String base64, int x, int y, int width) {
		if (!IsConnect()) return;
		if (TextUtils.isEmpty(base64)) return;
		try {
			Bitmap bitmap = Tool.base64ToBitmap(base64);
			if (bitmap != null)
				cloudPrinter.renderBitmap(bitmap, x, y, width);
		} catch (Exception e) {
			log("标签打印图片异常：" + e.getMessage());
		}
    }

    public void renderArea(ShapeStyle shapeStyle, int x, int y, int width, int height, int lineWidth) {
        if (!IsConnect()) return;
		cloudPrinter.renderArea(shapeStyle, x, y, width, height, lineWidth);
    }

    /**
     * quantity and withPeel pass to the library unchanged.
     */
    public void printLabel(int quantity, boolean withPeel) {
        if (!IsConnect()) return;
		cloudPrinter.printLabel(quantity, withPeel);
    }
}
