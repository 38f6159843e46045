/*
 * Exposes a USB receipt or label printer to uni-app JavaScript. Each print method first runs
 * IsConnect. IsConnect calls Open to reuse or open the CSNUSBPrinting link, then calls
 * POS_QueryStatus to read the printer's cover and paper bits. Only after both pass does the method
 * forward its arguments to the CSNPOS command object. Open fills successPos and successUSB, the
 * shared state that every command and Close rely on, so those fields must not be used before Open
 * has returned 1. Failures are reported both as return codes and as short toasts.
 */
package com.hk.cysatix;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.csnprintersdk.csnio.CSNPOS;
import com.csnprintersdk.csnio.CSNUSBPrinting;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CysaTixModule extends UniModule {

    /**
     * mUsb and pos live as long as the module; Open binds pos to mUsb and publishes both as
     * successPos and successUSB once the port is open.
     */
    CSNUSBPrinting mUsb = new CSNUSBPrinting();
    CSNPOS pos = new CSNPOS();
    /**
     * Null until Open succeeds and again after Close; the command methods reach it only after
     * IsConnect has returned true.
     */
    public CSNPOS successPos;
    public CSNUSBPrinting successUSB;

    UsbManager mUsbManager;
    PendingIntent mPermissionIntent;
    HashMap<String, UsbDevice> deviceList;

    /**
     * Runs TaskOpen so that a slow CSNUSBPrinting.Open can be left running while Open itself only
     * waits a fixed time.
     */
    ExecutorService es =  Executors.newScheduledThreadPool(30);



    /**
     * 打开USB端口
     *
     * @return 操作结果码 -1未成功连接打印机 -2无访问权限 1打开成功
     */
    public int Open() {

        // Starts as -1 so that every path that neither opens a port nor lacks permission reports
        // "not connected".
        int res=-1;

        try
        {
            // An already open mUsb is reused without touching the USB manager, which is how the
            // repeated IsConnect calls made by every print method avoid reopening the port.
            if(mUsb!=null&&pos!=null&&mUsb.IsOpened()){
                successPos=pos;
                pos.Set(mUsb);
                successUSB=mUsb;
                res= 1;//已经连接

            }else{
                Context context = mWXSDKInstance.getContext();
                mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                // The broadcast intent uses the package name as its action and is limited to this
                // package; Android 12 (S) and later require an explicit mutability flag, while
                // older versions get 0.
                mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(context.getApplicationInfo().packageName).setPackage(context.getPackageName()),
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
                deviceList = mUsbManager.getDeviceList();

                 if(mUsbManager!= null && (mPermissionIntent) != null && (deviceList) != null){
                     if((deviceList).size()>0){
                         Set<Map.Entry<String, UsbDevice>> deviceEntrySet = deviceList.entrySet();

                         // Devices are tried in HashMap order. The first one lacking permission
                         // ends the scan with -2 after the system permission request is raised, so
                         // a later call is needed once the user grants it.
                         for (Map.Entry<String, UsbDevice> deviceEntry : deviceEntrySet) {

                             UsbDevice device = deviceEntry.getValue();
                               if(!mUsbManager.hasPermission(device)){
                                   mUsbManager.requestPermission(device, mPermissionIntent);
                                   res=-2;
                                   toast("请允许授权使用打印设备");
                                   break;
                               }
                               // The open runs on the executor rather than here, so a stalled
                               // device cannot hold this call longer than the wait below.
                               Future<?> openTask = es.submit(new TaskOpen(mUsb,mUsbManager,device, context));
                               // Only an open that finishes within 300 ms is seen. A slower open
                               // leaves res at -1, and the loop stops so no other device is opened
                               // into mUsb while it still runs.
                               Thread.sleep(300);
                               // Checked only after the wait; on success pos is bound to mUsb
                               // before being published, so commands sent through successPos go to
                               // this port.
                               if(mUsb.IsOpened()){
                                   successPos=pos;
                                   pos.Set(mUsb);
                                   successUSB=mUsb;
                                   res=1;
                                   break;
                               }
                               if(!openTask.isDone()){
                                   break;
                               }

                          }

                         // Reached with -1 when every tried device finished opening without
                         // success, or when a slow open was abandoned.
                         if(res==-1){toast("未成功连接打印机");}
                     }else{
                         toast("没有检索到USB设备");
                         res=-1;
                     }
                }else{
                     toast("初始化异常");
                     res=-1;
                 }
            }
        }
        catch (Exception e)
        {
            // Any exception, including an interrupt during the wait, becomes -1 plus a toast of
            // its message.
            res=-1;
            toast(e.getMessage());
        }

        return  res;

    }

    /**
     * 关闭
     */

    @UniJSMethod(uiThread = true)
    public void Close() {

        try {


            // successUSB is the same object as mUsb, so closing it also closes the port that Open
            // checks with IsOpened; the success fields stay null until Open succeeds again.
            if(successUSB!=null)
            {
                successUSB.Close();
                successUSB=null;
                successPos=null;
            }

        } catch (Exception  e) {

             toast(e.getMessage());

        }

    }

    /**
     *连接打印机
     */
    @UniJSMethod(uiThread = true)
    public void Connect(JSONObject options, UniJSCallback callback) {
        JSONObject m = new JSONObject();
        // The code is sent as a string, "1" or "-1", not a number; a null callback simply discards
        // the result.
        if (IsConnect()) {
            m.put("code","1");
        } else {
            m.put("code","-1");
        }
        if (callback != null) {
            callback.invoke(m);
        }
    }

    /**
     * 是否已经连接
     * @return true已连接 false未连接
     */
    public boolean IsConnect() {

        // Order matters: POS_QueryStatus reads successPos, which is only set once Open has
        // returned 1.
        if (Open() != 1) {
            return false;
        }
        if (POS_QueryStatus() != 1) {
            return false;
        }
        return true;
    }

    /**
     * 打印图片
     *
     * @param base64     打印图片Base64编码格式的字符串
     * @return 打印命令是否发送
     */
    @UniJSMethod(uiThread = false)
    public boolean POS_PrintPicture(String base64, int x, int y, int nWidth) {

        if (!IsConnect()) {
            return false;
        }

        // An empty string is rejected before decoding; malformed Base64 makes the decode throw
        // IllegalArgumentException, which is also returned as false.
        if (base64.equals("")) {
            return false;
        }

        /**
         * 传入Base64格式解码转换Bitmap提供打印
         */
        Bitmap bit;
        try {
            bit = Util.base64ToBitmap(base64);
        } catch (IllegalArgumentException e) {
            return false;
        }
        /**
         * 发送数据
         */
        return successPos.POS_PrintPicture(bit, x, y, nWidth);
    }

    /**
     * 单行打字
     * @param text    标签文字内容
     * @param x       标签起点的X坐标
     * @param y       标签起点的Y坐标
     * @return true打印成功  false打印失败
     */
    @UniJSMethod(uiThread = false)
    public boolean POS_S_TextOut(String text, int x, int y, int fontId, int rotate, int multi) {

        if (!IsConnect()) {
            return false;
        }

        // Arguments go to the SDK unchanged with no range checks here; the command wrappers below
        // follow the same connect-then-forward pattern and return the SDK's result.
        return successPos.POS_S_TextOut(text, x, y, fontId, rotate, multi);
    }

    /** * 多行打字 * *@param text：标签文字内容 * @param x：            标签起点的X坐标 * @param y：            标签起点的Y坐标 */
    @UniJSMethod(uiThread = false)
    public boolean POS_TextOut(String text, int x, int y, int font, int height, int width, int align) {

        if (!IsConnect()) {
            return false;
        }
        return successPos.POS_TextOut(text, x, y, font, height, width, align);
    }

    /**
     * 设置条形码 * *@param Content：标签内容 * @param X：标签起点的X坐标 *@param Y：标签起点的Y坐标 * @param nCodeType：   条形码的码制 * @param nCodeHeight ：条形码的高度 * *@param nNarrowWidth ：窄条宽度 *@param nRotate      ：旋转角度 */
    @UniJSMethod(uiThread = false)
    public boolean POS_S_SetBarcode(String Content,  int X, int Y, int nCodeType, int nCodeHeight, int nNarrowWidth, int nRotate) {

        if (!IsConnect()) {
            return false;
        }
        return successPos.POS_S_SetBarcode(Content, X, Y, nCodeType, nCodeHeight, nNarrowWidth, nRotate);

    }

    /** * 打印二维码 * *@param Content：标签内容 * @param X：标签起点的X坐标 * @param Y：标签起点的Y坐标 * @param nWidth ：二维码宽度 */
    @UniJSMethod(uiThread = false)
    public boolean POS_S_SetQRcode(String Content,  int X, int Y, int nWidth) {
        if (!IsConnect()) {
            return false;
        }
        return successPos.POS_S_SetQRcode(Content, X, Y, nWidth);
    }

    /** * 设置双二维码 * * @param Content:第一个二维码信息 * @param X：标签起点的X坐标 * @param Y：标签起点的Y坐标 * @param nWidth ：二维码宽度 * @param Content2：第二个二维码信息 * @param X2：二维码起点的X坐标 * @param Y2：二维码起点的Y坐标 * @param nWidth2 ：二维码宽度 */
    @UniJSMethod(uiThread = false)
    public boolean POS_DoubleQRCode(String Content, int X, int Y, int nWidth,String Content2,  int X2, int Y2, int nWidth2, int nPitchOfDots) {
        if (!IsConnect()) {
            return false;
        }
        return successPos.POS_DoubleQRCode(Content, X, Y, nWidth, Content2, X2, Y2, nWidth2, nPitchOfDots);
    }

    /** * 走纸一行 */
    @UniJSMethod(uiThread = false)
    public boolean POS_FeedLine() {
        if (!IsConnect()) {
            return false;
        }
        return successPos.POS_FeedLine();
    }

    /** * 设置标签对齐方式 */
    @UniJSMethod(uiThread = false)
    public boolean POS_S_Align(int nAlign) {
        if (!IsConnect()) {
            return false;
        }

        return successPos.POS_S_Align(nAlign);
    }

    /** *设置标签的行高 */
    @UniJSMethod(uiThread = false)
    public boolean POS_SetLineHeight(int nLineHeight) {

        if (!IsConnect()) {
            return false;
        }

        return successPos.POS_SetLineHeight(nLineHeight);
    }

    /** * 复位打印机 */
    @UniJSMethod(uiThread = false)
    public boolean POS_Reset() {
        if (!IsConnect()) {
            return false;
        }
        // Like the other commands, a reset is only sent when the printer reports a closed cover
        // and paper present.
        return successPos.POS_Reset();
    }

    /**
     * 设置移动单位步长
     */
    @UniJSMethod(uiThread = false)
    public boolean POS_SetMotionUnit(int nHorizontalUnit, int nVerticalUnit) {

        if (!IsConnect()) {
            return false;
        }

        return successPos.POS_SetMotionUnit(nHorizontalUnit, nVerticalUnit);
    }

    @UniJSMethod(uiThread = false)
    public boolean POS_S_SetAreaWidth(int nWidth) {

        if (!IsConnect()) {
            return false;
        }

        return successPos.POS_S_SetAreaWidth(nWidth);
    }

    /**设置进入双字节模式  */
    @UniJSMethod(uiThread = false)
    public boolean POS_SetDoubleByteMode() {

        if (!IsConnect()) {
            return false;
        }

        return successPos.POS_SetDoubleByteMode();
    }

    /**  * 设置退出双字节模式  */
    @UniJSMethod(uiThread = false)
    public boolean POS_SetSingleByteMode() {

        if (!IsConnect()) {
            return false;
        }

        return successPos.POS_SetSingleByteMode();
    }

    /** * 设置双字节编码方式 */
    @UniJSMethod(uiThread = false)
    public boolean POS_SetDoubleByteEncoding(int nCodePage) {

        if (!IsConnect()) {
            return false;
        }

        return successPos.POS_SetDoubleByteEncoding(nCodePage);
    }

    /**  * 全切纸*/
    @UniJSMethod(uiThread = false)
    public boolean POS_FullCutPaper() {

        if (!IsConnect()) {
            return false;
        }

        // A cut is refused with false, before any command is sent, whenever IsConnect fails.
        return successPos.POS_FullCutPaper();
    }

    /**  * 半切纸 */
    @UniJSMethod(uiThread = false)
    public boolean POS_HalfCutPaper() {

        if (!IsConnect()) {
            return false;
        }

        return successPos.POS_HalfCutPaper();
    }

    /**  * 蜂鸣 */
    @UniJSMethod(uiThread = false)
    public boolean POS_Beep(int nCount, int nTimes) {

        if (!IsConnect()) {
            return false;
        }

        return successPos.POS_Beep(nCount, nTimes);
    }

    /**  * 打开钱箱 */
    @UniJSMethod(uiThread = false)
    public boolean POS_KickDrawer(int nID, int nTime) {

        if (!IsConnect()) {
            return false;
        }

        return successPos.POS_KickDrawer(nID, nTime);
    }

    /**  * 设置打印速度 */
    @UniJSMethod(uiThread = false)
    public boolean POS_SetPrintSpeed(int nSpeed) {

        if (!IsConnect()) {
            return false;
        }

        return successPos.POS_SetPrintSpeed(nSpeed);
    }

    /**  *  设置基本参数 */
    @UniJSMethod(uiThread = false)
    public boolean POS_SetBasic(int nField1, int nField2, int nField3, int nField4, int nField5) {

        if (!IsConnect()) {
            return false;
        }

        return successPos.POS_SetBasic(nField1, nField2, nField3, nField4, nField5);
    }

    /**  * 查询打印机状态   * @return 1正常 -1上盖打开(0x04)或缺纸(0x20) */
    public int POS_QueryStatus() {
        // One-byte buffer the SDK fills with the status. Its return value is not checked, and the
        // buffer starts at 0, which reads as normal if it is left unchanged.
        byte[] m_ucStatus = new byte[1];

        successPos.POS_RTQueryStatus(m_ucStatus, 2, 1000, 2);

        // The cover bit is tested first: a status of 0x24 has both bits set but only reports the
        // open cover before returning -1.
        if ((m_ucStatus[0] & 0x04) == 4) {
            toast("打印盒未关闭");
            return -1;
        }

        if (((m_ucStatus[0] & 0x20)) == 32) {
            toast("打印机缺纸");
            return -1;
        }
        return 1;
    }

    /**
     * 弹出提示
     */
    @UniJSMethod(uiThread = true)
    public void toast(String text) {
        try {
            // Any exception while showing the toast is printed and swallowed, so reporting an
            // error cannot itself fail the calling method.
            Toast.makeText(mWXSDKInstance.getContext(), text, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds the arguments for one CSNUSBPrinting.Open call so it can run on the executor; it
     * shares the usb object that Open then polls with IsOpened.
     */
    public class TaskOpen implements Runnable{
        CSNUSBPrinting usb;
        UsbManager usbManager;
        UsbDevice usbDevice;
        Context context;

        public TaskOpen(CSNUSBPrinting _usb, UsbManager _usbManager, UsbDevice _usbDevice, Context _context){
              usb=_usb ;
              usbManager=_usbManager;
              usbDevice=_usbDevice;
              context=_context;
        }

        public void run() {
             usb.Open(usbManager, usbDevice, context);
        }
    }

}
