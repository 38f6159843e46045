/*
 * Drives a receipt printer through PrinterHelper. It connects directly over WiFi, or for USB it
 * asks permission for each printer-class device and connects when the grant broadcast arrives. The
 * connection lives in the static mPrinter, shared by every instance, and IsConnect only tests that
 * it is non-null. The Print and Add methods return quietly without a connection or content, and
 * otherwise pass data to mPrinter; StartPrint then calls print(). The receiver also drops the
 * connection when a printer-class USB device is detached, and CloseConnect unregisters it and
 * closes the connection.
 */
package com.hk.cyrerel.printer;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.hk.cyrerel.CyreRelModule;
import com.hk.cyrerel.IHKPrinter;
import com.hk.cyrerel.helper.Tool;
import com.allavio.esc.PrinterHelper;
import com.allavio.esc.printer.Printer;

import java.util.Iterator;

public class HPRTPrinter implements IHKPrinter {
    private static final String ACTION_USB_PERMISSION = "com.hk.hprt_printer";
    private UsbManager mUsbManager = null;
    private UsbDevice device = null;
    private Context mContext;
    private PendingIntent mPermissionIntent = null;
    private boolean receiverRegistered = false;
	/**
	 * The field is static, so a connect, print or close on any instance affects all of them.
	 */
	private static Printer mPrinter;
    private CyreRelModule.LogBackListener logBackListener;
    
    public HPRTPrinter(Context context, CyreRelModule.LogBackListener listener) {
        mContext = context;
        logBackListener = listener;
    }
    @Override
    public boolean IsConnect(){
        return mPrinter!=null;
    }
    @Override
    public void StartConnectWifi(String ip){
        // Any existing connection, USB or WiFi, is closed before it is replaced, so only one stays
        // open.
        if (mPrinter != null) mPrinter.closeOperator();
        mPrinter = null;
        mPrinter = PrinterHelper.connectWifi(ip);
        if(mPrinter == null){
            logMessage("WIFI方式连接失败");
            return;
        }
        logMessage("WIFI方式连接成功");
    }
    @Override
    public void StartConnectBT(String mac){
    }
    @Override
    public void StartConnect(){
        // StartConnect clears the printer at once; USB only reconnects later, from the receiver,
        // after the user grants permission.
        if (mPrinter != null) mPrinter.closeOperator();
        mPrinter = null;
        Intent shareIntent = new Intent(ACTION_USB_PERMISSION);
        // The broadcast is pinned to this app's package so only this app's receiver gets the
        // permission result.
        shareIntent.setPackage(mContext.getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On S and later the PendingIntent must declare mutability; it is mutable so the
            // system can add the device and grant extras that the receiver reads.
            mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, shareIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, shareIntent, 0);
        }
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        // Registered once, so a repeated StartConnect doesn't deliver each grant twice.
        if (!receiverRegistered && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else if (!receiverRegistered) {
            mContext.registerReceiver(mUsbReceiver, filter);
        }
        // The flag is set after either branch, and CloseConnect clears it, so a later StartConnect
        // registers again.
        receiverRegistered = true;
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        Iterator<UsbDevice> it = mUsbManager.getDeviceList().values().iterator();
        // Permission is requested per matching interface of each attached device; the device field
        // is left holding the last device iterated until the receiver overwrites it.
        while (it.hasNext()) {
            device = it.next();
            int count = device.getInterfaceCount();
            for (int i = 0; i < count; i++) {
                if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                    if (mPermissionIntent == null) continue;
                    mUsbManager.requestPermission(device, mPermissionIntent);
                }
            }
        }
    }
    @Override
    public void PrintInit(){
        if (mPrinter == null) return;
        // Text is encoded as GB2312 from here on; PrintInit should run before text is added.
        mPrinter.setLanguageEncode("GB2312");
        mPrinter.addInitialize();
    }
    @Override
    public void PrintText(String content,boolean bold,int mode,int textSize,int horizontal,int vertical){
        if (mPrinter == null) return;
        if(TextUtils.isEmpty(content)) return;
        // Line spacing is reset to 0 before each text block.
        mPrinter.addLineSpace(0);
        mPrinter.addText(content, mode, true, bold, false,
                false, horizontal, vertical);

    }
    @Override
    public void PrintOneCode(String content, int width, int height, int readable, int alignment){
        if (mPrinter == null) return;
        if(TextUtils.isEmpty(content)) return;
        mPrinter.addBarCode(73, "{B" + content,
                width,
                height,
                readable,
                alignment);
    }
    @Override
    public void  PrintPicture(String bitmapData,int alignment,int width,int height){
        if (mPrinter == null) return;
        if(TextUtils.isEmpty(bitmapData)) return;
        try {
            Bitmap bit = null;
            // Scaling happens only when both sizes are positive; otherwise the image is decoded at
            // full size, and that path does not strip a comma prefix.
            if(width>0 && height>0){
                bit = Tool.base64ToBitmapByInput(bitmapData,width,height);
            }else{
                bit = Tool.base64ToBitmap(bitmapData);
            }
            if(bit==null) return;
            // The printed size comes from the decoded bitmap, so scaling done above carries into
            // the printout.
            mPrinter.addImage(alignment, 1, bit.getWidth(), bit.getHeight(), false, bit);
        }
        catch (Exception ex) {
            logMessage("打印图片异常：" + ex.getMessage());
            return;
        }
    }
    @Override
    public void PrintDividingLine(int alignment,int lineHeight){
    }
    @Override
    public void PrintQRCode(String content, int size, int alignment){
        if (mPrinter == null) return;
        if(TextUtils.isEmpty(content)) return;
        mPrinter.addQRCode(content, size, 51, alignment);
    }
    @Override
    public	void AddFeedLine	(int line){
        if (mPrinter == null) return;
        mPrinter.addFeedLine(line);
    }
    @Override
    public	void AddCutterPaperFeeding(int mode,int distance){
        if (mPrinter == null) return;
        mPrinter.addCutterPaperFeeding(mode, distance);
    }
    @Override
    public void StartPrint(){
        if(mPrinter==null)return;
        // A false result from print() is only logged; nothing is retried.
        if(mPrinter.print() == false){
            logMessage("打印失败");
        }
    }
    @Override
    public  void CloseConnect(){
        // The receiver is unregistered before the printer is released, so a late permission
        // broadcast cannot reopen a connection after close.
        if (receiverRegistered) {
            mContext.unregisterReceiver(mUsbReceiver);
            receiverRegistered = false;
        }
        if (mPrinter == null) return;
        mPrinter.closeOperator();
        mPrinter = null;
    }
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                String action = intent.getAction();
                if (ACTION_USB_PERMISSION.equals(action)) {
                    // This locks on the receiver object, so concurrent grant broadcasts replace
                    // mPrinter one at a time.
                    synchronized (this) {
                        device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        // 用户是否同意授权
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            // The old connection is closed before the new USB one is stored, so a
                            // repeated grant does not leave a connection open.
                            if (mPrinter != null) mPrinter.closeOperator();
                            mPrinter = PrinterHelper.connectUSB(device);
                            if(mPrinter == null){
                                logMessage("USB连接失败");
                            }else{
                                logMessage("USB连接成功");
                            }
                        }
                    }
                } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    // USB 设备已从系统分离
                    device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // Any detached printer-class USB device clears the shared printer, even when
                    // the current connection is over WiFi. The connection is closed before the
                    // reference is dropped.
                    if (device != null) {
                        int count = device.getInterfaceCount();
                        // loop UsbInterface
                        for (int i = 0; i < count; i++) {
                            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                                logMessage("USB被拔出");
                                if (mPrinter != null) mPrinter.closeOperator();
                                mPrinter = null;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure while handling a broadcast is logged rather than thrown from
                // onReceive.
                logMessage("广播接收异常：" + ex.getMessage());
            }
        }
    };


    /**
     * Messages go to logcat at error level and, when a listener is set, also to the caller.
     */
    private void logMessage(String message){
        Log.e("printlog-汉印",message);
        if(logBackListener!=null)
            logBackListener.onLog(message);
    }

}
