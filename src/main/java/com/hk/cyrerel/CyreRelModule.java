/*
 * Exposes uni-app JS methods that drive receipt and label printers through four printer objects,
 * each chosen by a tag string. CyreRelInit must run first for a tag. It stores that printer in a
 * field, and later calls with the same tag reuse it. The connect, content, StartPrint and
 * CloseConnect calls go to the HPRT, SunMi and SunMi cloud printers. The _Label calls go only to
 * the GP label printer. The render and label-layout calls go only to the cloud printer, after
 * style names sent from JS are turned into library enums. Printer log lines flow back to JS as
 * global events.
 */
package com.hk.cyrerel;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.hk.cyrerel.printer.GPPrinter.GPLabelPrinter;
import com.hk.cyrerel.printer.HPRTPrinter;
import com.hk.cyrerel.printer.SunMiCloudPrinter;
import com.hk.cyrerel.printer.SunMiPrinter;
import com.sunmi.externalprinterlibrary2.style.AlignStyle;
import com.sunmi.externalprinterlibrary2.style.BarcodeType;
import com.sunmi.externalprinterlibrary2.style.ErrorLevel;
import com.sunmi.externalprinterlibrary2.style.FontType;
import com.sunmi.externalprinterlibrary2.style.HriStyle2;
import com.sunmi.externalprinterlibrary2.style.RotationStyle;
import com.sunmi.externalprinterlibrary2.style.ShapeStyle;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Bridges uni-app JS calls to one of four printer objects chosen by the tag string, compared
 * ignoring case. An unknown tag does nothing. A null tag throws. A method called for a tag whose
 * printer was never created by CyreRelInit throws NullPointerException.
 */
public class CyreRelModule extends UniModule {

    /**
     * Each printer field stays null until CyreRelInit runs with its tag. This class never replaces
     * or clears it once set, so the same object serves every later call, including reconnects
     * after CloseConnect.
     */
    private HPRTPrinter hprtPrinter;
    private SunMiPrinter sunMiPrinter;
    private SunMiCloudPrinter sunMiCloudPrinter;
    /**
     * Set again on every CyreRelInit call, even when no printer is created. A printer object keeps
     * the Context it was built with.
     */
    private Context mContext;
    private GPLabelPrinter gpLabelPrinter;
    /**
     * Defaults to on. The listeners read it when each log line arrives, not when they are created,
     * so changing it later also mutes or resumes events from printers that already exist.
     */
    public boolean isOpenLog = true;

    /**
     * Creates at most one printer per call. The null check in each branch makes a repeated call
     * for an existing tag do nothing, so the first instance and its listener are kept.
     */
    @UniJSMethod(uiThread=true)
    public void CyreRelInit(String tag) {
        //1、创建实例并初始化打印机，创建时需要传递两个参数（第一个参数是Context，第二个参数是日志回调）
        mContext = mWXSDKInstance.getContext();
        if (tag.equalsIgnoreCase("HPRTPrinter") && hprtPrinter == null) {
            hprtPrinter = new HPRTPrinter(mContext, new LogBackListener() {
                public void onLog(String log) {
                    // Each log line is wrapped as {"log": text} and sent as the "GPLogEvent"
                    // global event. All four printers use the same event name, so JS cannot tell
                    // from the event which printer wrote the line.
                    if (isOpenLog) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("log", log);
                        mUniSDKInstance.fireGlobalEventCallback("GPLogEvent", params);
                    }
                }
            });
        } else if (tag.equalsIgnoreCase("SunMiPrinter") && sunMiPrinter == null) {
            sunMiPrinter = new SunMiPrinter(mContext, new LogBackListener() {
                public void onLog(String log) {
                    if (isOpenLog) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("log", log);
                        mUniSDKInstance.fireGlobalEventCallback("GPLogEvent", params);
                    }
                }
            });
        } else if (tag.equalsIgnoreCase("SunMiCloudPrinter") && sunMiCloudPrinter == null) {
            sunMiCloudPrinter = new SunMiCloudPrinter(mContext, new LogBackListener() {
                public void onLog(String log) {
                    if (isOpenLog) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("log", log);
                        mUniSDKInstance.fireGlobalEventCallback("GPLogEvent", params);
                    }
                }
            });
        } else if (tag.equalsIgnoreCase("GPLabelPrinter") && gpLabelPrinter == null) {
            gpLabelPrinter = new GPLabelPrinter(mContext, new LogBackListener() {
                public void onLog(String log) {
                    if (isOpenLog) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("log", log);
                        mUniSDKInstance.fireGlobalEventCallback("GPLogEvent", params);
                    }
                }
            });
        }
    }

    /**
     * Only the three receipt printers have a branch here. A "GPLabelPrinter" tag matches none, so
     * the label printer has to connect through StartConnect_LabelUSB or StartConnect_LabelIP.
     */
    @UniJSMethod(uiThread=true)
    public void StartConnect(String tag) {
        //2、打开一个USB连接，连接成功后方可进行打印操作
        if (tag.equalsIgnoreCase("HPRTPrinter")) {
            hprtPrinter.StartConnect();
        } else if (tag.equalsIgnoreCase("SunMiPrinter")) {
            sunMiPrinter.StartConnect();
        } else if (tag.equalsIgnoreCase("SunMiCloudPrinter")) {
            sunMiCloudPrinter.StartConnect();
        }
    }

    /**
     * data is passed unchanged as the printer's network address; this class does not parse or
     * check it.
     */
    @UniJSMethod(uiThread=true)
    public void StartConnectWifi(String data, String tag) {
        //2、打开一个WiFi连接，连接成功后方可进行打印操作
        if (tag.equalsIgnoreCase("HPRTPrinter")) {
            hprtPrinter.StartConnectWifi(data);
        } else if (tag.equalsIgnoreCase("SunMiPrinter")) {
            sunMiPrinter.StartConnectWifi(data);
        } else if (tag.equalsIgnoreCase("SunMiCloudPrinter")) {
            sunMiCloudPrinter.StartConnectWifi(data);
        }
    }

    /**
     * result starts false, so an unknown tag or "GPLabelPrinter" reports "-1" without touching any
     * printer. The code is the string "1" or "-1", not a number. For example, a connected
     * SunMiPrinter yields {"code":"1"}. When callback is null, the printer is still queried and
     * the answer is dropped.
     */
    @UniJSMethod(uiThread=true)
    public void IsConnect(UniJSCallback callback, String tag) {
        boolean result = false;
        //判断是否连接
        if (tag.equalsIgnoreCase("HPRTPrinter")) {
            result = hprtPrinter.IsConnect();
        } else if (tag.equalsIgnoreCase("SunMiPrinter")) {
            result = sunMiPrinter.IsConnect();
        } else if (tag.equalsIgnoreCase("SunMiCloudPrinter")) {
            result = sunMiCloudPrinter.IsConnect();
        }
        JSONObject data = new JSONObject();
        if (result)
            data.put("code","1");
        else
            data.put("code","-1");
        if (null != callback)
            callback.invoke(data);
    }

    /**
     * This method and every content call after it pass their arguments through unchanged. No range
     * or null checks happen here, so invalid values only surface inside the printer classes.
     */
    @UniJSMethod(uiThread=true)
    public void PrintInit(String tag) {
        //3、打印之前的样式配置，初始化打印样式
        if (tag.equalsIgnoreCase("HPRTPrinter")) {
            hprtPrinter.PrintInit();
        } else if (tag.equalsIgnoreCase("SunMiPrinter")) {
            sunMiPrinter.PrintInit();
        } else if (tag.equalsIgnoreCase("SunMiCloudPrinter")) {
            sunMiCloudPrinter.PrintInit();
        }
    }

    /**
     * The six arguments keep their order when forwarded, and ss and sr are handed on exactly as JS
     * sends them.
     */
    @UniJSMethod(uiThread=true)
    public void PrintText(String data, boolean bold, int align, int textSize, int ss, int sr, String tag) {
        if (tag.equalsIgnoreCase("HPRTPrinter")) {
            hprtPrinter.PrintText(data, bold, align, textSize, ss, sr);
        } else if (tag.equalsIgnoreCase("SunMiPrinter")) {
            sunMiPrinter.PrintText(data, bold, align, textSize, ss, sr);
        } else if (tag.equalsIgnoreCase("SunMiCloudPrinter")) {
            sunMiCloudPrinter.PrintText(data, bold, align, textSize, ss, sr);
        }
    }

    /**
     * The barcode width, height, readable flag and alignment go through as raw ints. Their allowed
     * values are set by each printer class.
     */
    @UniJSMethod(uiThread=true)
    public void PrintOneCode(String data, int width, int height, int readable, int align, String tag) {
        if (tag.equalsIgnoreCase("HPRTPrinter")) {
            hprtPrinter.PrintOneCode(data, width, height, readable, align);
        } else if (tag.equalsIgnoreCase("SunMiPrinter")) {
            sunMiPrinter.PrintOneCode(data, width, height, readable, align);
        } else if (tag.equalsIgnoreCase("SunMiCloudPrinter")) {
            sunMiCloudPrinter.PrintOneCode(data, width, height, readable, align);
        }
    }

    /**
     * size and align are forwarded as given; the same call works for all three receipt printers.
     */
    @UniJSMethod(uiThread=true)
    public void PrintQRCode(String data, int size, int align, String tag) {
        if (tag.equalsIgnoreCase("HPRTPrinter")) {
            hprtPrinter.PrintQRCode(data, size, align);
        } else if (tag.equalsIgnoreCase("SunMiPrinter")) {
            sunMiPrinter.PrintQRCode(data, size, align);
        } else if (tag.equalsIgnoreCase("SunMiCloudPrinter")) {
            sunMiCloudPrinter.PrintQRCode(data, size, align);
        }
    }

    /**
     * The picture data string is not decoded here; each printer class reads it along with the
     * alignment and size.
     */
    @UniJSMethod(uiThread=true)
    public void PrintPicture(String data, int align, int width, int height, String tag) {
        if (tag.equalsIgnoreCase("HPRTPrinter")) {
            hprtPrinter.PrintPicture(data, align, width, height);
        } else if (tag.equalsIgnoreCase("SunMiPrinter")) {
            sunMiPrinter.PrintPicture(data, align, width, height);
        } else if (tag.equalsIgnoreCase("SunMiCloudPrinter")) {
            sunMiCloudPrinter.PrintPicture(data, align, width, height);
        }
    }

    /**
     * length is forwarded unchanged and may be zero or negative as far as this class is concerned.
     */
    @UniJSMethod(uiThread=true)
    public void AddFeedLine(int length, String tag) {
        if (tag.equalsIgnoreCase("HPRTPrinter")) {
            hprtPrinter.AddFeedLine(length);
        } else if (tag.equalsIgnoreCase("SunMiPrinter")) {
            sunMiPrinter.AddFeedLine(length);
        } else if (tag.equalsIgnoreCase("SunMiCloudPrinter")) {
            sunMiCloudPrinter.AddFeedLine(length);
        }
    }

    /**
     * cutMode and distance go through as ints, so JS must send the values the chosen printer
     * expects.
     */
    @UniJSMethod(uiThread=true)
    public void AddCutterPaperFeeding(int cutMode, int distance, String tag) {
        if (tag.equalsIgnoreCase("HPRTPrinter")) {
            hprtPrinter.AddCutterPaperFeeding(cutMode, distance);
        } else if (tag.equalsIgnoreCase("SunMiPrinter")) {
            sunMiPrinter.AddCutterPaperFeeding(cutMode, distance);
        } else if (tag.equalsIgnoreCase("SunMiCloudPrinter")) {
            sunMiCloudPrinter.AddCutterPaperFeeding(cutMode, distance);
        }
    }

    @UniJSMethod(uiThread=true)
    public void PrintDividingLine(int type, int distance, String tag) {
        if (tag.equalsIgnoreCase("HPRTPrinter")) {
            hprtPrinter.PrintDividingLine(type, distance);
        } else if (tag.equalsIgnoreCase("SunMiPrinter")) {
            sunMiPrinter.PrintDividingLine(type, distance);
        } else if (tag.equalsIgnoreCase("SunMiCloudPrinter")) {
            sunMiCloudPrinter.PrintDividingLine(type, distance);
        }
    }

    /**
     * Sends everything queued since PrintInit to the printer selected by tag.
     */
    @UniJSMethod(uiThread=true)
    public void StartPrint(String tag) {
        //4、打印操作
        if (tag.equalsIgnoreCase("HPRTPrinter")) {
          hprtPrinter.StartPrint();
        } else if (tag.equalsIgnoreCase("SunMiPrinter")) {
            sunMiPrinter.StartPrint();
        } else if (tag.equalsIgnoreCase("SunMiCloudPrinter")) {
          sunMiCloudPrinter.StartPrint();
        }
    }

    /**
     * The printer field is kept after closing, so the same object can reconnect without another
     * CyreRelInit.
     */
    @UniJSMethod(uiThread=true)
    public void CloseConnect(String tag) {
        //5、关闭连接
        if (tag.equalsIgnoreCase("HPRTPrinter")) {
            hprtPrinter.CloseConnect();
        } else if (tag.equalsIgnoreCase("SunMiPrinter")) {
            sunMiPrinter.CloseConnect();
        } else if (tag.equalsIgnoreCase("SunMiCloudPrinter")) {
            sunMiCloudPrinter.CloseConnect();
        }
    }

    /**
     * data is forwarded as the Bluetooth address, unchanged.
     */
    @UniJSMethod(uiThread=true)
    public void StartConnectBT(String data, String tag) {
        //2、打开一个蓝牙连接，连接成功后方可进行打印操作
        if (tag.equalsIgnoreCase("HPRTPrinter")) {
          hprtPrinter.StartConnectBT(data);
        } else if (tag.equalsIgnoreCase("SunMiPrinter")) {
            sunMiPrinter.StartConnectBT(data);
        } else if (tag.equalsIgnoreCase("SunMiCloudPrinter")) {
          sunMiCloudPrinter.StartConnectBT(data);
        }
    }

    /**
     * The label flow mirrors the receipt flow: connect by USB or IP, then LabelInit, then the
     * _Label content calls, then StartPrint_Label and CloseConnect_Label. Only these methods reach
     * gpLabelPrinter.
     */
    @UniJSMethod(uiThread=true)
    public void StartConnect_LabelUSB(String tag) {
        //1、USB连接必须先打开，
        if (tag.equalsIgnoreCase("GPLabelPrinter")) {
           gpLabelPrinter.StartConnect_LabelUSB();
        }
    }

    /**
     * data is passed unchanged as the label printer's network address.
     */
    @UniJSMethod(uiThread=true)
    public void StartConnect_LabelIP(String data, String tag) {
        //1、网络连接必须先打开，
        if (tag.equalsIgnoreCase("GPLabelPrinter")) {
            gpLabelPrinter.StartConnect_LabelIP(data);
        }
    }

    /**
     * Answers in the same {"code":"1"} or {"code":"-1"} shape as IsConnect. Any tag other than
     * "GPLabelPrinter" gives "-1" without touching a printer.
     */
    @UniJSMethod(uiThread=true)
    public void IsConnect_Label(UniJSCallback callback, String tag) {
        //判断标签打印机是否连接
        boolean result = false;
        if (tag.equalsIgnoreCase("GPLabelPrinter")) {
            result = gpLabelPrinter.IsConnect_Label();
        }

        JSONObject data = new JSONObject();
        if (result)
            data.put("code","1");
        else
            data.put("code","-1");
        if (null != callback)
             callback.invoke(data);
    }

     /**
      * Sets the page width, height and gap between labels; the units are those of GPLabelPrinter.
      */
     @UniJSMethod(uiThread=true)
     public void LabelInit(int pageWidth, int pageHeight, int pageGap, String tag) {
        if (tag.equalsIgnoreCase("GPLabelPrinter")) {
          gpLabelPrinter.LabelInit(pageWidth, pageHeight, pageGap);
        }
     }

    /**
     * x and y place the text on the page set up by LabelInit.
     */
    @UniJSMethod(uiThread=true)
    public void PrintText_Label(int x, int y, String data, int size, String tag) {
        if (tag.equalsIgnoreCase("GPLabelPrinter")) {
           gpLabelPrinter.PrintText_Label(x, y, data, size);
        }
    }

    /**
     * x and y place the barcode; height is its bar height, forwarded unchanged.
     */
    @UniJSMethod(uiThread=true)
    public void PrintOneCode_Label(int x, int y, String data, int height, String tag) {
        if (tag.equalsIgnoreCase("GPLabelPrinter")) {
           gpLabelPrinter.PrintOneCode_Label(x, y, data, height);
        }
    }

    /**
     * x and y place the QR code, and size goes through unchanged.
     */
    @UniJSMethod(uiThread=true)
    public void PrintQRCode_Label(int x, int y, String data, int size, String tag) {
        if (tag.equalsIgnoreCase("GPLabelPrinter")) {
          gpLabelPrinter.PrintQRCode_Label(x, y, data, size);
        }
    }

    /**
     * The image string and its width are forwarded without being decoded here.
     */
    @UniJSMethod(uiThread=true)
    public void PrintPicture_Label(int x, int y, String data, int width, String tag) {
        if (tag.equalsIgnoreCase("GPLabelPrinter")) {
          gpLabelPrinter.PrintPicture_Label(x, y, data, width);
        }
    }

    @UniJSMethod(uiThread=true)
    public void StartPrint_Label(String tag) {
        if (tag.equalsIgnoreCase("GPLabelPrinter")) {
          gpLabelPrinter.StartPrint_Label();
        }
    }

    @UniJSMethod(uiThread=true)
    public void CloseConnect_Label(String tag) {
        if (tag.equalsIgnoreCase("GPLabelPrinter")) {
           gpLabelPrinter.CloseConnect_Label();
        }
    }

    /**
     * Writes to the Android log at error priority under the tag "demo-printer". It does not depend
     * on isOpenLog and does not fire GPLogEvent.
     */
    private void log(String log)
    {
        Log.e("demo-printer", log);
    }

    /**
     * Only the SunMiPrinter branch calls a printer. The HPRTPrinter and SunMiCloudPrinter branches
     * are empty, so those tags return quietly and do not need CyreRelInit first.
     */
    @UniJSMethod(uiThread=true)
    public void OpenDrawer(String tag) {
        if (tag.equalsIgnoreCase("HPRTPrinter")) {

        } else if (tag.equalsIgnoreCase("SunMiPrinter")) {
            sunMiPrinter.OpenDrawer();
        } else if (tag.equalsIgnoreCase("SunMiCloudPrinter")) {

        }
    }

    /**
     * The TSPL command text goes to the cloud printer as one raw string, with no parsing here.
     */
    @UniJSMethod(uiThread=true)
    public void sendTSPLData(String data, String tag) {
        if (tag.equalsIgnoreCase("SunMiCloudPrinter")) {
            sunMiCloudPrinter.sendTSPLData(data);
        }
    }

    /**
     * isNormal and cutOption become true only when exactly 1; for example, 0 or 2 both give false.
     */
    @UniJSMethod(uiThread=true)
    public void initLabelStyle(int labelWidth, int labelHeight, int gap, int horizontalOffset, int isNormal, int cutOption, String tag) {
        if (tag.equalsIgnoreCase("SunMiCloudPrinter")) {
            sunMiCloudPrinter.initLabelStyle(labelWidth, labelHeight, gap, horizontalOffset, isNormal==1 ? true:false, cutOption==1 ? true:false);
        }
    }

    /**
     * Every style name is matched ignoring case. A value that matches nothing keeps the default
     * set before its chain, so a misspelled name prints with ASCII_12x24, ROTATION_0 or LEFT
     * instead of failing. The style strings are only read inside the SunMiCloudPrinter branch.
     */
    @UniJSMethod(uiThread=true)
    public void renderText(String content, int x, int y, String fontType, String rotation, int charSize, int alignment, String align, int style, String tag) {
        if (tag.equalsIgnoreCase("SunMiCloudPrinter")) {

            FontType _fontType = FontType.ASCII_12x24;
            if (fontType.equalsIgnoreCase("ASCII_12x24"))
                _fontType = FontType.ASCII_12x24;
            else if (fontType.equalsIgnoreCase("GBK_24x24"))
                _fontType = FontType.GBK_24x24;
            else if (fontType.equalsIgnoreCase("ASCII_8x16"))
                _fontType = FontType.ASCII_8x16;
            else if (fontType.equalsIgnoreCase("GBK_16x16"))
                _fontType = FontType.GBK_16x16;

            RotationStyle _rotation = RotationStyle.ROTATION_0;
            if (rotation.equalsIgnoreCase("ROTATION_0"))
                _rotation = RotationStyle.ROTATION_0;
            else if (rotation.equalsIgnoreCase("ROTATION_90"))
                _rotation = RotationStyle.ROTATION_90;
            else if (rotation.equalsIgnoreCase("ROTATION_180"))
                _rotation = RotationStyle.ROTATION_180;
            else if (rotation.equalsIgnoreCase("ROTATION_270"))
                _rotation = RotationStyle.ROTATION_270;

            // Unlike fontType and rotation, align must carry the "AlignStyle." prefix.
            // "AlignStyle.center" gives CENTER, but plain "CENTER" falls back to LEFT. The int
            // alignment is forwarded separately.
            AlignStyle _align = AlignStyle.LEFT;
            if (align.equalsIgnoreCase("AlignStyle.LEFT"))
                _align = AlignStyle.LEFT;
            else if (align.equalsIgnoreCase("AlignStyle.CENTER"))
                _align = AlignStyle.CENTER;
            else if (align.equalsIgnoreCase("AlignStyle.RIGHT"))
                _align = AlignStyle.RIGHT;

            // style becomes true only when it is 1.
            sunMiCloudPrinter.renderText(content, x, y, _fontType, _rotation, charSize, alignment, _align, style==1 ? true:false);
        }
    }

    /**
     * barcodeType needs the "BarcodeType." prefix: "BarcodeType.EAN13" gives EAN13, but plain
     * "EAN13" falls back to UPCA. hriStyle and rotationStyle take bare names such as "MID" or
     * "ROTATION_90".
     */
    @UniJSMethod(uiThread=true)
    public void renderBarCode(String content, int x, int y, String barcodeType, int width, int height, String hriStyle, String rotationStyle, String tag) {
        if (tag.equalsIgnoreCase("SunMiCloudPrinter")) {
            BarcodeType _barcodeType = BarcodeType.UPCA;
            if (barcodeType.equalsIgnoreCase("BarcodeType.UPCA"))
                _barcodeType = BarcodeType.UPCA;
            else if (barcodeType.equalsIgnoreCase("BarcodeType.UPCE"))
                _barcodeType = BarcodeType.UPCE;
            else if (barcodeType.equalsIgnoreCase("BarcodeType.EAN13"))
                _barcodeType = BarcodeType.EAN13;
            else if (barcodeType.equalsIgnoreCase("BarcodeType.EAN8"))
                _barcodeType = BarcodeType.EAN8;
            else if (barcodeType.equalsIgnoreCase("BarcodeType.CODE39"))
                _barcodeType = BarcodeType.CODE39;
            else if (barcodeType.equalsIgnoreCase("BarcodeType.ITF"))
                _barcodeType = BarcodeType.ITF;
            else if (barcodeType.equalsIgnoreCase("BarcodeType.CODABAR"))
                _barcodeType = BarcodeType.CODABAR;
            else if (barcodeType.equalsIgnoreCase("BarcodeType.CODE93"))
                _barcodeType = BarcodeType.CODE93;
            else if (barcodeType.equalsIgnoreCase("BarcodeType.CODE128"))
                _barcodeType = BarcodeType.CODE128;

            // Unknown HRI names give HIDE.
            HriStyle2 _hriStyle = HriStyle2.HIDE;
            if (hriStyle.equalsIgnoreCase("HIDE"))
                _hriStyle = HriStyle2.HIDE;
            else if (hriStyle.equalsIgnoreCase("LEFT"))
                _hriStyle = HriStyle2.LEFT;
            else if (hriStyle.equalsIgnoreCase("MID"))
                _hriStyle = HriStyle2.MID;
            else if (hriStyle.equalsIgnoreCase("RIGHT"))
                _hriStyle = HriStyle2.RIGHT;

            RotationStyle _rotationStyle = RotationStyle.ROTATION_0;
            if (rotationStyle.equalsIgnoreCase("ROTATION_0"))
                _rotationStyle = RotationStyle.ROTATION_0;
            else if (rotationStyle.equalsIgnoreCase("ROTATION_90"))
                _rotationStyle = RotationStyle.ROTATION_90;
            else if (rotationStyle.equalsIgnoreCase("ROTATION_180"))
                _rotationStyle = RotationStyle.ROTATION_180;
            else if (rotationStyle.equalsIgnoreCase("ROTATION_270"))
                _rotationStyle = RotationStyle.ROTATION_270;


            sunMiCloudPrinter.renderBarCode(content, x, y, _barcodeType, width, height, _hriStyle, _rotationStyle);
        }
    }

    @UniJSMethod(uiThread=true)
    public void renderQrCode(String content, int x, int y, String errorLevel, int size, String rotation, String tag) {
        if (tag.equalsIgnoreCase("SunMiCloudPrinter")) {
            // errorLevel is a single letter matched ignoring case: "q" gives Q, and anything other
            // than L, M, Q or H gives L.
            ErrorLevel _errorLevel = ErrorLevel.L;
            if (errorLevel.equalsIgnoreCase("L"))
                _errorLevel = ErrorLevel.L;
            else if (errorLevel.equalsIgnoreCase("M"))
                _errorLevel = ErrorLevel.M;
            else if (errorLevel.equalsIgnoreCase("Q"))
                _errorLevel = ErrorLevel.Q;
            else if (errorLevel.equalsIgnoreCase("H"))
                _errorLevel = ErrorLevel.H;

            RotationStyle _rotation = RotationStyle.ROTATION_0;
            if (rotation.equalsIgnoreCase("ROTATION_0"))
                _rotation = RotationStyle.ROTATION_0;
            else if (rotation.equalsIgnoreCase("ROTATION_90"))
                _rotation = RotationStyle.ROTATION_90;
            else if (rotation.equalsIgnoreCase("ROTATION_180"))
                _rotation = RotationStyle.ROTATION_180;
            else if (rotation.equalsIgnoreCase("ROTATION_270"))
                _rotation = RotationStyle.ROTATION_270;

             sunMiCloudPrinter.renderQrCode(content, x, y, _errorLevel, size, _rotation);
        }
    }

    /**
     * The bitmap string and width are forwarded without being decoded here.
     */
    @UniJSMethod(uiThread=true)
    public void renderBitmap(String bitmap, int x, int y, int width, String tag) {
        if (tag.equalsIgnoreCase("SunMiCloudPrinter")) {
          sunMiCloudPrinter.renderBitmap(bitmap, x, y, width);
        }
    }

    @UniJSMethod(uiThread=true)
    public void renderArea(String shapeStyle, int width, int x, int y, int radix, int lineWidth, String tag) {
        if (tag.equalsIgnoreCase("SunMiCloudPrinter")) {

            // Any shape name other than the five listed falls back to RECT_FILL. radix and
            // lineWidth are passed through unchanged.
            ShapeStyle _shapeStyle = ShapeStyle.RECT_FILL;
            if (shapeStyle.equalsIgnoreCase("RECT_FILL"))
                _shapeStyle = ShapeStyle.RECT_FILL;
            else if (shapeStyle.equalsIgnoreCase("RECT_WHITE"))
                _shapeStyle = ShapeStyle.RECT_WHITE;
            else if (shapeStyle.equalsIgnoreCase("RECT_REVERSE"))
                _shapeStyle = ShapeStyle.RECT_REVERSE;
            else if (shapeStyle.equalsIgnoreCase("CIRCLE"))
                _shapeStyle = ShapeStyle.CIRCLE;
            else if (shapeStyle.equalsIgnoreCase("BOX"))
                _shapeStyle = ShapeStyle.BOX;

            sunMiCloudPrinter.renderArea(_shapeStyle, width, x, y, radix, lineWidth);
        }
    }

    /**
     * quantity is forwarded unchanged; withPeel becomes true only when it is 1.
     */
    @UniJSMethod(uiThread=true)
    public void printLabel(int quantity, int withPeel, String tag) {
        if (tag.equalsIgnoreCase("SunMiCloudPrinter")) {
            sunMiCloudPrinter.printLabel(quantity, withPeel==1 ? true:false);
        }
    }

    /**
     * Printers push log text through this callback. CyreRelInit wires it to the "GPLogEvent"
     * global event when isOpenLog is set.
     */
    public interface LogBackListener{
        void onLog(String str);
    }
}
