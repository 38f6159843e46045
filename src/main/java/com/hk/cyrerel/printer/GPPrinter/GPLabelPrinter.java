/*
 * Drives a TSC label printer through the gprinter SDK: it connects over USB or Wi-Fi, builds a
 * label as a command buffer, then sends that buffer. Each connect passes the shared
 * callbackListener to the SDK, and its onSuccess stores the connected device and sets
 * isConnectSuccess, which IsConnect_Label later reads to decide whether to reconnect. A label
 * needs LabelInit first, because it creates the LabelCommand buffer that the text, barcode, QR and
 * picture methods append to. StartPrint_Label then adds the print and beep commands and writes the
 * bytes on a worker thread. CloseConnect_Label clears the connection flags, so a later USB
 * IsConnect_Label returns false without reconnecting.
 */
package com.hk.cyrerel.printer.GPPrinter;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.gprinter.bean.PrinterDevices;
import com.gprinter.command.LabelCommand;
import com.gprinter.utils.CallbackListener;
import com.gprinter.utils.Command;
import com.gprinter.utils.ConnMethod;
import com.hk.cyrerel.CyreRelModule;
import com.hk.cyrerel.helper.Tool;
import com.hk.cyrerel.printer.IHKPrinterLabel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class GPLabelPrinter implements IHKPrinterLabel {
    private Context mContext;
    // 能够被调用的Printer
    private Printer printer = null;
    // 连接成功的设备
    private PrinterDevices successDev = null;
    // 是否连接成功
    private boolean isConnectSuccess = false;
    /**
     * Holds "USB" or "IP", set by the connect methods and compared case-insensitively in
     * IsConnect_Label; the initial empty string falls into the USB branch there.
     */
    public String curConnect = "";
    //Tsc命令
    private LabelCommand tsc = null;

    //日志回调
    private CyreRelModule.LogBackListener logBackListener;
    public GPLabelPrinter(Context context,CyreRelModule.LogBackListener logBackListener){
        mContext = context;
        // The printer obtained here is reused for every connect, status check, write and close in
        // this class.
        printer = Printer.getInstance();
        this.logBackListener = logBackListener;
    }
    @Override
    public void StartConnect_LabelUSB() {
        logMessage("开始USB连接");
        // getDeviceList returns a map keyed by device name; only its values are walked below.
        UsbManager manager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        HashMap<String,UsbDevice> deviceList = manager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        int count = deviceList.size();
        logMessage("共扫描到USB数量："+count);
        if (count>0){
            // The first matching device triggers a connect on the shared Printer; the loop stops
            // after that match.
            while (deviceIterator.hasNext()){
                UsbDevice usbDevice = deviceIterator.next();
                String devicesName = usbDevice.getDeviceName();
                logMessage("USB准备连接："+devicesName);
                // Devices whose IDs fail the check are skipped, so a non-matching device is only
                // logged by the line above.
                if (checkUsbDevicePidVid(usbDevice)){
                    curConnect = "USB";
                    // 使用PrinterDevices Buider来创造连接。
                    UsbDevice usbDevice1 = Utils.getUsbDeviceFromName(mContext,devicesName);
                    PrinterDevices build = new PrinterDevices.Build()
                            .setContext(mContext)
                            .setConnMethod(ConnMethod.USB)
                            .setUsbDevice(usbDevice1)
                            .setCommand(Command.TSC)
                            .setCallbackListener(callbackListener)
                            .build();
                    // The result of the connect reaches this class only through callbackListener;
                    // isConnectSuccess and successDev stay unchanged until onSuccess fires.
                    printer.connect(build);
                    logMessage("USB连接中："+devicesName);
                    break;
                }
            }
        }else {
            logMessage("佳博没有搜索到USB打印设备");
        }
    }

    /**
     * A device matches only when both its vendor ID and its product ID equal one listed pair, for
     * example vid 26728 with pid 768 matches, while vid 26728 with pid 2048 does not.
     */
    private boolean checkUsbDevicePidVid(UsbDevice dev) {
        int pid = dev.getProductId();
        int vid = dev.getVendorId();
        return (vid == 34918 && pid == 256) || (vid == 1137 && pid == 85) || (vid == 6790 && pid == 30084)
                || (vid == 26728 && pid == 256) || (vid == 26728 && pid == 512) || (vid == 26728 && pid == 256)
                || (vid == 26728 && pid == 768) || (vid == 26728 && pid == 1024) || (vid == 26728 && pid == 1280)
                || (vid == 26728 && pid == 1536);
    }

    @Override
    public void StartConnect_LabelIP(String localPrinterIP) {
        // Set before connecting, so from here on IsConnect_Label takes the IP branch whatever the
        // connect outcome.
        curConnect = "IP";
        // 使用PrinterDevices Buider来创造连接。
        PrinterDevices build = new PrinterDevices.Build()
                .setContext(mContext)
                .setConnMethod(ConnMethod.WIFI)
                .setIp(localPrinterIP)
                .setPort(9100)
                .setCommand(Command.TSC)
                .setCallbackListener(callbackListener)
                .build();
        printer.connect(build);
        logMessage("正在尝试连接IP:"+localPrinterIP);
    }

    @Override
    public boolean IsConnect_Label() {
        // IP连接：只记录状态，直接视为已连接
        if (curConnect.equalsIgnoreCase("IP")){
            logMessage("当前网络打印机连接状态："+printer.getConnectState());
            return true;
        }else {
            // 测试USB连接
            if (isConnectSuccess && successDev!=null && printer!=null && printer.getPortManager()!=null && printer.getConnectState()){
                return true;
            }else {
                // 尝试USB连接
                if (isConnectSuccess && successDev!=null && curConnect.equalsIgnoreCase("USB") && successDev.getUsbDevice()!=null) {
                    // 使用PrinterDevices Buider来创造连接。
                    UsbDevice usbDevice1 = Utils.getUsbDeviceFromName(mContext,successDev.getUsbDevice().getDeviceName());
                    PrinterDevices build = new PrinterDevices.Build()
                            .setContext(mContext)
                            .setConnMethod(ConnMethod.USB)
                            .setUsbDevice(usbDevice1)
                            .setCommand(Command.TSC)
                            .setCallbackListener(callbackListener)
                            .build();
                    printer.connect(build);
                    logMessage("手动再连接一次USB："+successDev.getUsbDevice().getDeviceName());
                    return false;
                }else {
                    return false;
                }
            }
        }
    }

    @Override
    public void LabelInit(int width,int height,int gapvalue) {
        tsc = new LabelCommand();
        tsc.addUserCommand("\r\n");
        tsc.addSize(width,height);
        tsc.addGap(gapvalue);
        tsc.addDirection(LabelCommand.DIRECTION.FORWARD, LabelCommand.MIRROR.NORMAL);
        tsc.addReference(0,0);
        tsc.addDensity(LabelCommand.DENSITY.DNESITY4);
        tsc.addTear(LabelCommand.RESPONSE_MODE.ON);
        tsc.addCls();// 清除打印缓冲区
    }

    @Override
    public void PrintText_Label(int x, int y, String content, int textSize) {
        // Values 1 to 10 map to the matching multiplier and anything else, including 0 or
        // negatives, falls back to MUL_1; for example 3 gives MUL_3 and 12 gives MUL_1.
        LabelCommand.FONTMUL size;
        switch (textSize){
            case 1:
                size = LabelCommand.FONTMUL.MUL_1;
                break;
            case 2:
                size = LabelCommand.FONTMUL.MUL_2;
                break;
            case 3:
                size = LabelCommand.FONTMUL.MUL_3;
                break;
            case 4:
                size = LabelCommand.FONTMUL.MUL_4;
                break;
            case 5:
                size = LabelCommand.FONTMUL.MUL_5;
                break;
            case 6:
                size = LabelCommand.FONTMUL.MUL_6;
                break;
            case 7:
                size = LabelCommand.FONTMUL.MUL_7;
                break;
            case 8:
                size = LabelCommand.FONTMUL.MUL_8;
                break;
            case 9:
                size = LabelCommand.FONTMUL.MUL_9;
                break;
            case 10:
                size = LabelCommand.FONTMUL.MUL_10;
                break;
            default:size = LabelCommand.FONTMUL.MUL_1;break;
        }
        // The same multiplier is used for width and height, with the font fixed to the 24-dot
        // simplified Chinese type.
        tsc.addText(x, y, LabelCommand.FONTTYPE.SIMPLIFIED_24_CHINESE, LabelCommand.ROTATION.ROTATION_0, size, size,content);
    }

    @Override
    public void PrintOneCode_Label(int x,int y,String content,int height) {
        // Uses CODE128 with fixed rotation; height is passed through as the bar height.
        tsc.add1DBarcode(x,y, LabelCommand.BARCODETYPE.CODE128, height, LabelCommand.READABEL.EANBEL, LabelCommand.ROTATION.ROTATION_0, content);
    }

    @Override
    public void PrintQRCode_Label(int x,int y,String content,int codeWidth) {
        // The error-correction level is fixed at H, and codeWidth is passed straight to
        // addQRCode's size parameter.
        tsc.addQRCode(x, y, LabelCommand.EEC.LEVEL_H, codeWidth, LabelCommand.ROTATION.ROTATION_0, content);
    }

    @Override
    public void PrintPicture_Label(int x, int y, String imageBase64, int imageWidth) {
        // If decoding returns null the image is skipped without a log entry; exceptions are
        // logged, not rethrown, so the rest of the label is unaffected.
        try {
            Bitmap bitmap = Tool.base64ToBitmap(imageBase64);
            if (bitmap!=null)tsc.drawImage(x,y,imageWidth,bitmap);
        }catch (Exception error){
            logMessage("打印图片异常:"+error.getMessage());
        }
    }

    @Override
    public void StartPrint_Label() {
        try {
            // The task uses the buffer captured when it is queued, so a later LabelInit starts a
            // separate job. Only LabelInit resets the buffer.
            final LabelCommand job = tsc;
            ThreadPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The print and beep commands are appended when the task runs, on the
                        // worker thread, to the buffer captured above.
                        job.addPrint(1, 1);// 打印标签
                        job.addSound(2, 100);// 打印标签后 蜂鸣器响
                        Vector<Byte> datas = job.getCommand(); // 获取待发送的数据
                        logMessage("准备开始打印:"+datas.size());
                        // If no connection was ever made, getPortManager can be null, and the
                        // resulting exception is caught and logged below.
                        if (printer.getPortManager().writeDataImmediately(datas)){
                            logMessage("打印成功");
                        }else {
                            logMessage("打印失败");
                        }
                    }catch (Exception error){
                        logMessage("发送打印数据中异常："+error.getMessage());
                    }
                }
            });
        }catch (Exception error){
            logMessage("开启线程发送打印异常:"+error.getMessage());
        }
    }

    @Override
    public void CloseConnect_Label() {
        // curConnect keeps its last value after closing; only the USB success state is cleared.
        printer.close();
        successDev = null;
        isConnectSuccess = false;
    }


    /**
     * Only onSuccess changes state here, and isConnectSuccess is reset only by CloseConnect_Label;
     * because failure and disconnect leave it set, IsConnect_Label also checks getConnectState.
     */
    private CallbackListener callbackListener = new CallbackListener() {
        @Override
        public void onSuccess(PrinterDevices printerDevices) {
            successDev = printerDevices;
            isConnectSuccess = true;
            logMessage("连接成功:"+printerDevices.toString());
        }

        @Override
        public void onFailure() {

        }

        @Override
        public void onReceive(byte[] bytes) {

        }

        @Override
        public void onDisconnect() {

        }

        @Override
        public void onCheckCommand() {

        }

        @Override
        public void onConnecting() {

        }
    };


    /**
     * Turns a printer status code into Chinese text, for example -2 becomes the out-of-paper
     * message; unknown codes get the same text as -1.
     */
    private String changeStatusName(int result) {
        String name;
        switch (result) {
            case 1:
                name = "正在打印中";
                break;
            case 0:
                name = "状态正常";
                break;
            case -1:
                name = "获取状态失败";
                break;
            case -2:
                name = "打印机缺纸";
                break;
            case -3:
                name = "打印机正在开盖";
                break;
            case -4:
                name = "打印机过热";
                break;
            default:
                name = "获取状态失败";
                break;
        }
        return name;
    }
    /**
     * Logs at error level under a fixed tag, then forwards the message to the listener if one was
     * given; calls from StartPrint_Label run the listener on the worker thread.
     */
    private void logMessage(String message){
        Log.e("devuser-佳博",message);
        if (logBackListener!=null)logBackListener.onLog(message);
    }

}
