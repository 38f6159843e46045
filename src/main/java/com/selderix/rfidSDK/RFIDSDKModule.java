/*
 * Bridges a uni-app JavaScript page to the device's RFID reader service through the USDK
 * RfidManager. init must run first: once its listener reports success, it stores the manager and
 * registers a RegisterCall for tag events, and it reports the outcome through the JS callback.
 * Almost every other exposed method forwards to that manager when it is set. It returns -1, false,
 * an empty string or null when the manager is absent, and most of them also do so when the call
 * throws. disconnect and release clear the manager, so init is needed again before further reader
 * calls do anything. Tag events go through RegisterCall to whichever JS callbacks onInventoryTag
 * and onInventoryTagEnd last stored.
 */
package com.selderix.rfidSDK;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.ubx.usdk.USDKManager;
import com.ubx.usdk.bean.CustomRegionBean;
import com.ubx.usdk.bean.RfidParameter;
import com.ubx.usdk.listener.InitListener;
import com.ubx.usdk.rfid.RfidManager;
import com.ubx.usdk.rfid.aidl.IRfidCallback;
import com.ubx.usdk.rfid.aidl.RfidDate;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.List;

/**
 * Each public method marked with UniJSMethod(uiThread = false) can be called from JavaScript and
 * runs off the UI thread. The fields below are shared between those calls and the SDK's
 * asynchronous callbacks.
 */
public class RFIDSDKModule extends UniModule {

    /**
     * The simple class name serves as the log tag for every Log call in this module, including
     * those in RegisterCall.
     */
    private final String TAG = RFIDSDKModule.class.getSimpleName();
    // 连接RFID模块管理类
    private RfidManager mRfidManager;
    // 注册回调类,接收扫描数据
    private RegisterCall mRegisterCall = new RegisterCall();
    // 标签回调函数
    private UniJSCallback mOnInventoryTag;
    // 标签结束回调函数
    private UniJSCallback mOnInventoryTagEnd;

    //设置回调函数
    @UniJSMethod(uiThread = false)
    public void onInventoryTag(UniJSCallback callback) {
        // A later call replaces the stored callback. RegisterCall reads this field at event time,
        // so it can be set before or after init, but tags reported while it is null are only
        // logged.
        mOnInventoryTag = callback;
    }
    //设置回调函数
    @UniJSMethod(uiThread = false)
    public void onInventoryTagEnd(UniJSCallback callback) {
        // Stored the same way as the per-tag callback; RegisterCall reads it each time a batch of
        // tags ends.
        mOnInventoryTagEnd = callback;
    }

    /**
     *  初始化服务连接
     * @param callback - 回调统一返回一个true、false
     * */
    @UniJSMethod(uiThread = false)
    public void init(final UniJSCallback callback) {
        // The result is not returned directly. The JS callback receives true or false, either from
        // the SDK's status listener or from the catch block below.
        Log.v(TAG,"init() ");
        try {
            // Registration happens inside the listener because the manager is only fetched after
            // the service reports a successful status. Until then mRfidManager stays null and the
            // reader methods return their defaults.
            USDKManager.getInstance().init(new InitListener(){
                @Override
                public void onStatus(boolean b) {
                    if(b){
                        Log.i(TAG,"  rfid  init : success");
                        // This field must be set before any other method can reach the reader, and
                        // the callback must be registered on it before tag events are delivered.
                        mRfidManager = USDKManager.getInstance().getRfidManager();
                        //注册回调接口(接收扫描数据)
                        mRfidManager.registerCallback(mRegisterCall);
                    }else {
                        Log.d(TAG,"  rfid  init : fail");
                    }
                    //返回init接口执行结果
                    callback.invoke(b);
                }
            });
        } catch (Exception e) {
            // Covers only exceptions thrown while starting init; a failure reported later comes
            // through onStatus(false) instead.
            e.printStackTrace();
            callback.invoke(false);
        }
    }

    /**
     * 设置QueryMode模式
     * @param querModel - QueryMode模式值
     * */
    @UniJSMethod(uiThread = false)
    public void setQueryMode(int querModel ){
        Log.v(TAG,"setQueryMode()  querModel == " +querModel);
        // Without a manager the mode is silently not applied and nothing tells the caller.
        if(mRfidManager != null){
            mRfidManager.setQueryMode(querModel);
        }
    }

    /**
     *  开始扫描RFID
     * @param Read_Mode - 读取模式
     * @return -1 = 失败
     */
    @UniJSMethod(uiThread = false)
    public int startInventory(byte Read_Mode) {
        // Stays -1 when init has not succeeded; otherwise the SDK's own result is returned
        // unchanged.
        int iRet = -1;
        if(mRfidManager != null){
            // This has no try/catch, so an exception from the SDK reaches the JS caller instead of
            // becoming -1.
            iRet = mRfidManager.startInventory(Read_Mode);
        }
        Log.v(TAG,"startInventory() iRet:" +iRet);
        return iRet;
    }

    /**
     * Reads tag memory. The memory bank, start word and word count go to the SDK unchanged. The
     * result is an empty string when there is no manager or when the read throws.
     */
    @UniJSMethod(uiThread = false)
    public String readTag(String accessPassword,  byte btMemBank, byte btWordAdd, byte btWordCnt,  byte[] strEPC) {
        Log.v(TAG,"readTag()  btMemBank == " + btMemBank + "    btWordAdd == " + btWordAdd+ "   btWordCnt == " + btWordCnt);
        String data = "";
        if(mRfidManager != null){
            try {
                data = mRfidManager.readTag(accessPassword, btMemBank, btWordAdd,  btWordCnt,    strEPC);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     *写入标签数据
     * @param accessPassword - 访问密码
     * @param newEPC - 写入的数据
     * @return -1 = 失败
     */
    @UniJSMethod(uiThread = false)
    public int writeTag( String accessPassword,  byte[] newEPC,   byte btMemBank,   byte btWordAdd,   byte btWordCnt,   byte[] strEPC) {
        Log.v(TAG,"readTag()  btMemBank == " + btMemBank + "    btWordAdd == " + btWordAdd+ "   btWordCnt == " + btWordCnt);
        // Stays -1 when there is no manager or when the SDK call throws; otherwise it holds the
        // SDK's write status.
        int iRet = -1;
        if(mRfidManager != null){
            try {
                iRet = mRfidManager.writeTag(accessPassword, newEPC,btMemBank,btWordAdd,btWordCnt,strEPC);
                Log.v(TAG,"writeTag:" + iRet);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iRet;
    }

    /**
     * 通过TID写入标签数据
     * @param tidStr - TID
     * @param btMemBank - 操作区
     * @param btWordAdd - 起始地址
     * @param password - 访问密码
     * @param writeDataStr - 要写入的数据（字符串）
     * @return -1 = 失败
     */
    @UniJSMethod(uiThread = false)
    public int writeTagByTid(String tidStr, byte btMemBank, byte btWordAdd,byte[] password,String writeDataStr) {
        Log.v(TAG,"readTag()  btMemBank == " + btMemBank + "    btWordAdd == " + btWordAdd+ "   writeDataStr == " + writeDataStr);
        // Stays -1 when there is no manager or when the write throws. The data goes to the SDK as
        // a string, unlike writeTag, which takes bytes.
        int iRet = -1;
        if(mRfidManager != null){
            try {
                iRet = mRfidManager.writeTagByTid(tidStr, btMemBank,btWordAdd,password,writeDataStr);
                Log.v(TAG,"writeTag:" + iRet);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iRet;
    }
    /**
     *  设置模组射频功率
     * @param nPower - 射频功率
     * @return -1 = 失败
     * */
    @UniJSMethod(uiThread = false)
    public int setOutputPower(int nPower) {
        Log.v(TAG,"setOutputPower()  power == " + nPower);
        int iRet = -1;
        if(mRfidManager != null){
            // The int is narrowed to a byte before it is sent, so it keeps only the low 8 bits: 30
            // stays 30, but 200 becomes -56.
            iRet = mRfidManager.setOutputPower((byte) nPower);
        }
        return iRet;
    }

    /**
     *  把16进制string转byte[]数组
     * @param hex - 16进制字符串
     * @return byte[] 返回转换后的byte[]
     * */
    public static byte[] hexStringToBytes(String hex) {
        // Lower-casing is not needed for Character.digit, which accepts both cases, but it leaves
        // the digit pairs unchanged.
        String s = hex.toLowerCase();
        // Each output byte uses two characters, so the input is expected to have an even length.
        // With an odd length the second charAt in the last loop runs past the end.
        byte[] baKeyword = new byte[s.length() / 2];
        // i advances twice inside the body, once per nibble, and j advances once per output byte.
        for (int i = 0, j = 0; i < s.length(); j++) {
            // The high nibble is shifted left by 4 and ORed with the low nibble. For "1a", digit
            // '1' is 1 and digit 'a' is 10, so (1 << 4) | 10 = 26, which is 0x1A.
            baKeyword[j] = (byte) ((byte) (Character.digit(s.charAt(i++), 16) & 0xff) << 4 | (byte) (Character.digit(s.charAt(i++), 16) & 0xff));
        }
        return baKeyword;
    }

    /**
     *  停止盘点指令
     * @return -1 = 失败
     * */

    @UniJSMethod(uiThread = false)
    public int stopInventory() {
        Log.v(TAG,"stopInventory()   ");
        int iRet = -1;
        if(mRfidManager != null){
            // An exception from the SDK here is not caught and reaches the caller.
            iRet =  mRfidManager.stopInventory();
        }
        return iRet;
    }
    /**
     *  断开AIDL和服务端连接
     * @return true = 成功 , false = 失败
     * */
    @UniJSMethod(uiThread = false)
    public boolean disconnect() {
        Log.v(TAG,"disconnect()   ");
        // Stays false when there was no manager to disconnect.
        boolean iRet =false;
        if(mRfidManager != null){
            iRet =  mRfidManager.disConnect();
        }
        // Cleared whether the disconnect succeeded or not, so every later call falls back to its
        // default until init runs again.
        mRfidManager = null;
        return iRet;
    }
    /**
     *  释放RFID模块管理类
     * */
    @UniJSMethod(uiThread = false)
    public void release() {
        Log.v(TAG,"release()   ");
        if(mRfidManager != null){
            mRfidManager.release();
        }
        // Cleared unconditionally, as in disconnect, so a second release call does nothing.
        mRfidManager = null;
    }


    /**
     *  获取固件版本信息
     * */
    @UniJSMethod(uiThread = false)
    public String getFirmwareVersion() {
        // An empty string means either no manager or a thrown exception; a caller cannot tell
        // these apart.
        String firmwareVersion="";
        if(mRfidManager != null){
            try {
                firmwareVersion=mRfidManager.getFirmwareVersion();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return firmwareVersion;
    }

    /**
     * 获取频率范围
     * */
    @UniJSMethod(uiThread = false)
    public RfidDate getFrequencyRegion() {
        // Null here covers both the missing-manager case and a thrown exception.
        RfidDate rfidDate=null;
        if(mRfidManager != null){
            try {
                rfidDate = mRfidManager.getFrequencyRegion();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rfidDate;
    }

    /**
     *  获取rfid射频功率
     *  @return 射频功率, -1 = 失败
     * */
    @UniJSMethod(uiThread = false)
    public int getOutputPower() {
        // -1 marks failure, so a real power value is only trusted when it is not -1.
        int power=-1;
        if(mRfidManager != null){
            try {
                power = mRfidManager.getOutputPower();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return power;
    }

    /**
     * 获取RFID模块的温度
     * */
    @UniJSMethod(uiThread = false)
    public String getReaderTemperature() {
        // Unlike getFirmwareVersion, failure gives null here instead of an empty string.
        String readerTemperature=null;

        if(mRfidManager != null){
            try {
                readerTemperature = mRfidManager.getReaderTemperature();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return readerTemperature;

    }
    /**
     *  通过标签的EPC数据kill注销标签
     * @param EPCString - EPC数据
     * @param password - 密码
     * @return -1 = 失败
     * */
    @UniJSMethod(uiThread = false)
    public int killTag( String EPCString,byte[] password) {
        int iRet=-1;
        if(mRfidManager != null){
            try {
                iRet = mRfidManager.killTag(EPCString,password);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iRet;
    }
    /**
     *  锁定存储区域
     * @param EPCString - 被锁定的EPC数据
     * @param password - 访问密码
     * @param lockType - 锁定类型
     * @param lockArea - 被锁定的区域
     * @return -1 = 失败
     * */
    @UniJSMethod(uiThread = false)
    public int lockTag( String EPCString,byte[] password,byte lockType, byte lockArea) {
        int iRet=-1;
        if(mRfidManager != null){
            try {
                iRet = mRfidManager.lockTag(EPCString,password, lockType, lockArea);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iRet;
    }

    /**
     * 设置RFID的频率范围
     * @param k - 频段参数
     * @param l - 频段参数
     * @param band - 频段参数
     * @return -1 = 失败
     */
    @UniJSMethod(uiThread = false)
    public int setFrequencyRegion(byte k, byte l,byte band) {
        int iRet=-1;
        if(mRfidManager != null){
            try {
                iRet = mRfidManager.setFrequencyRegion(k, l, band);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iRet;
    }

    /**
     * 获取RFID模块固件版本
     * @return String
     * 当前固件版本, 失败返回"unknown"
     * */
    @UniJSMethod(uiThread = false)
    public String getModuleFirmware() {
        // This method has no manager check. The "unknown" default is what the caller gets whenever
        // the call throws.
        String moduleVersion = "unknown";
        try {
            moduleVersion = mRfidManager.getModuleFirmware();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return moduleVersion;
    }

    /**
     *  更新标签EPC
     * @param oldTmp - 原来的EPC
     * @param newTmp - 新生成的EPC
     * @return -1 = 失败
     * */
    @UniJSMethod(uiThread = false)
    public int writeEpcString( String oldTmp, String newTmp ) {
        // Stays -1 when there is no manager or when the SDK call throws; both EPC strings go to
        // the SDK unchanged.
        int iRet=-1;
        if(mRfidManager != null){
            try {
                iRet =mRfidManager.writeEpcString(oldTmp,newTmp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iRet;
    }
    /**
     * 设置盘点间隔时间
     * @param interval ： 盘点间隔时间
     * */
    @UniJSMethod(uiThread = false)
    public int setScanInterval(int interval) {
        // The interval goes to the SDK unchanged. The result is -1 without a manager or when the
        // call throws.
        int iRet=-1;
        if(mRfidManager != null){
            try {
                iRet =mRfidManager.setScanInterval(interval);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iRet;
    }
    /**
     * 获取设置的盘点间隔时间
     * @return  interval ： 间隔时间, -1 = 失败
     * */
    @UniJSMethod(uiThread = false)
    public int getScanInterval() {
        // -1 means failure and is not a real interval value.
        int iRet=-1;
        if(mRfidManager != null){
            try {
                iRet =mRfidManager.getScanInterval();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iRet;
    }

    /**
     *  获取QueryMode模式
     * @return QueryMode模式值, -1 = 失败
     * */
    @UniJSMethod(uiThread = false)
    public int getQueryMode() {
        // Returns the SDK's mode value, or -1 when the mode cannot be read.
        int iRet=-1;
        if(mRfidManager != null){
            try {
                iRet=mRfidManager.getQueryMode();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iRet;
    }

    /**
     * 获取RFID模块类型
     * @return int 读卡器类型, -1 = 失败
     * */
    @UniJSMethod(uiThread = false)
    public int getReaderType() {
        // The separate NullPointerException branch does the same as the general catch, so any
        // exception leads to -1. setCustomRegion and getCustomRegion rely on this -1 to reject the
        // reader.
        int iRet = -1;
        if(mRfidManager != null){
            try {
                iRet = mRfidManager.getReaderType();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iRet;
    }
    /**
     *  开始扫描RFID
     * @return -1 = 失败
     */
    @UniJSMethod(uiThread = false)
    public int startRead() {
        // Any exception, including a NullPointerException, leaves the result at -1.
        int iRet = -1;
        if(mRfidManager != null){
            try {
                iRet = mRfidManager.startRead();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iRet;
    }

    /**
     * 扫描一次rfid
     */
    @UniJSMethod(uiThread = false)
    public void scanRfid() {
        // Without a manager, or when the call throws, nothing happens and the caller is not told.
        if(mRfidManager != null){
            try {
                mRfidManager.scanRfid();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *  设置临时参数
     * @param rfidParameter - 临时参数
     * */
    @UniJSMethod(uiThread = false)
    public void setInventoryParameter(RfidParameter rfidParameter) {
        // The parameter object goes to the SDK unchanged. Failures are only printed, because the
        // method returns nothing.
        if(mRfidManager != null){
            try {
                mRfidManager.setInventoryParameter(rfidParameter);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     *  返回临时参数
     * @return 返回参数
     * */
    @UniJSMethod(uiThread = false)
    public RfidParameter getInventoryParameter() {
        // Null means no manager or a thrown exception.
        RfidParameter params = null;
        if(mRfidManager != null){
            try {
                params =mRfidManager.getInventoryParameter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return params;
    }

    /**
     * 获取设备ID
     * @return 返回设备ID
     */
    @UniJSMethod(uiThread = false)
    public String getDeviceId() {
        // An empty string is the failure value here.
        String deviceId = "";
        if(mRfidManager != null){
            try {
                deviceId = mRfidManager.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deviceId;
    }

    /**
     *设置自定义频段功能
     * @param Ktal - 中心频率
     * @param Space - 间隔
     * @param ChannelCnt - 通道数
     * @param Dwell - 驻留时间
     * @return 0xFF = 参数不合法, -1 = 失败
     */
    @UniJSMethod(uiThread = false)
    public int setCustomRegion(byte Ktal, int Space, int ChannelCnt, int Dwell) {
        // There are two failure codes. 0xFF (255) means the arguments or the reader type were
        // rejected, and -1 means there is no manager or the SDK call threw.
        if(mRfidManager != null){
            // Checked before the reader is queried: dwell, channel count and space must all be
            // positive, and at most 60 channels are allowed.
            if(Dwell<=0||ChannelCnt<=0||Space<=0||ChannelCnt>60){
                return 0xFF;//参数不合法
            }
            try {
                // 255 is the same value as 0xFF. The space must be a multiple of 150, so 300
                // passes and 200 is rejected.
                if(Space%150!=0){return 255;}//参数不合法
                // This calls the module's own wrapper, so a reader-type failure comes back as -1
                // and falls into the unsupported branch below.
                int rfidType = getReaderType();
                // The space is converted into the unit each supported reader type takes. For Space
                // = 300, type 0x71 gets 300 / 150 = 2 and type 0x28 gets 300 / 10 = 30.
                if(rfidType==0x71){
                    Space=Space/150;
                }else if(rfidType==0x28){
                    Space=Space/10;
                }else{
                    return 0xFF;//不支持的读卡器类型
                }
                // Returns the SDK's status directly. If the call throws, control goes to the catch
                // block and then to the final -1.
                return mRfidManager.setCustomRegion(Ktal, Space, ChannelCnt, Dwell);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only when there is no manager or an exception was caught.
        return -1;
    }

    /**
     * 获取自定义频段设置
     * @return CustomRegionBean 自定义bean
     * */
    @UniJSMethod(uiThread = false)
    public CustomRegionBean getCustomRegion() {
        if(mRfidManager != null){
            try {
                // getCustomRegion must apply the same reader-type rule as setCustomRegion, so that
                // the space it reports matches what was set.
                int rfidType = getReaderType();
                if(rfidType==0x71||rfidType==0x28) {//只有这两种读卡器类型支持当前接口
                    CustomRegionBean customRegionBean = mRfidManager.getCustomRegion();
                    // Reverses the division in setCustomRegion. A stored 2 on type 0x71 becomes 2
                    // * 150 = 300, and a stored 30 on type 0x28 becomes 30 * 10 = 300. Only the
                    // first FreSpace entry is scaled.
                    if (rfidType == 0x71) {//间隔按150换算
                        customRegionBean.FreSpace[0] = customRegionBean.FreSpace[0] * 150;
                    } else {//间隔按10换算
                        customRegionBean.FreSpace[0] = customRegionBean.FreSpace[0] * 10;
                    }
                    // The bean returned by the SDK is changed in place and then returned.
                    return customRegionBean;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Null covers no manager, any other reader type (including the -1 failure value) and
        // exceptions.
        return null;
    }

    /**
     * 获取Profile
     * @return byte[]数组
     * */
    @UniJSMethod(uiThread = false)
    public byte[]  getProfile() {
        // Null means no manager or a thrown exception; otherwise the SDK's byte array is returned
        // as-is.
        byte[] profile=null;
        if(mRfidManager != null){
            try {
                profile =mRfidManager.getProfile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return profile;
    }

    /**
     *  设置Profile
     * @param profile - Profile
     * @return -1 = 失败
     * */
    @UniJSMethod(uiThread = false)
    public int setProfile(byte profile) {
        // The single byte goes to the SDK unchanged; -1 means no manager or a thrown exception.
        int iRet=-1;
        if(mRfidManager != null){
            try {
                iRet =mRfidManager.setProfile(profile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iRet;
    }

    /**
     *  添加遮罩
     * @param maskIndex - maskIndex
     * @param offset - 开始读取的偏移量
     * @param len - 长度
     * @param mask - 遮罩
     * @return -1 = 失败
     * */
    @UniJSMethod(uiThread = false)
    public int addMask(int maskIndex, int offset, int len, String mask) {
        // All four arguments go to the SDK unchanged. The result is -1 without a manager or when
        // the call throws.
        int iRet=-1;
        if(mRfidManager != null){
            try {
                iRet =mRfidManager.addMask(maskIndex, offset, len, mask);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iRet;
    }

    /**
     *  清除Mask
     * @return -1 = 失败
     * */
    @UniJSMethod(uiThread = false)
    public int clearMask() {
        // Same failure handling as addMask: -1 when there is no manager or the call throws.
        int iRet=-1;
        if(mRfidManager != null){
            try {
                iRet =mRfidManager.clearMask();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iRet;
    }

    /**
     * 通过tid读取tag数据
     * @param tid - TID
     * @param bank : 要读取的区域
     * @param offset : 开始读取的字偏移量
     * @param len : 要读取的长度
     * @param pwd - 访问密码
     * @return string 读取到的数据（字符串）
     * */
    @UniJSMethod(uiThread = false)
    public String readDataByTid(String tid, byte bank, byte offset, byte len, String pwd) {
        // Null is the failure value here, while readTag uses an empty string for failure.
        String readDataByTidStr = null;
        if(mRfidManager != null){
            try {
                readDataByTidStr =mRfidManager.readDataByTid(tid,bank, offset, len,pwd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return readDataByTidStr;
    }

    /**
     *  设置读取距离
     * @param param - 读取距离
     * @return -1 = 失败
     * */
    @UniJSMethod(uiThread = false)
    public int setFocus(int param) {
        // The distance value goes to the SDK unchanged; -1 means no manager or a thrown exception.
        int iRet=-1;
        if(mRfidManager != null){
            try {
                iRet =mRfidManager.setFocus(param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iRet;
    }

    /**
     * 返回读取距离
     * @return  读取距离, -1 = 失败
     */
    @UniJSMethod(uiThread = false)
    public int getFocus() {
        // -1 means the distance could not be read.
        int iRet=-1;
        if(mRfidManager != null){
            try {
                iRet =mRfidManager.getFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iRet;
    }


    /**
     * 判断RFID模块是否在线
     * @return boolean [true:是 ,false:不是]
     */
    @UniJSMethod(uiThread = false)
    public boolean isLive() {
        // A missing manager gives false, so a reader that was never initialised reports as not
        // live.
        boolean iRet=false;
        if(mRfidManager != null){
            try {
                iRet =mRfidManager.isLive();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iRet;
    }

    /**
     *  设置读取范围
     * @param param - 读取范围
     * @return -1 = 失败
     * */
    @UniJSMethod(uiThread = false)
    public int setRange(int param) {
        // Same pattern as setFocus: the value goes to the SDK, and -1 means no manager or a thrown
        // exception.
        int iRet=-1;
        if(mRfidManager != null){
            try {
                iRet =mRfidManager.setRange(param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iRet;
    }

    /**
     * 获取读取范围
     * @return 读取范围, -1 = 失败
     */
    @UniJSMethod(uiThread = false)
    public int getRange() {
        // -1 means the range could not be read.
        int iRet=-1;
        if(mRfidManager != null){
            try {
                iRet =mRfidManager.getRange();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iRet;
    }

    /**
     *  通过tid销毁注销标签
     * @param Len - 长度
     * @param tid - TID
     * @param pwd - 访问密码
     * @return -1 = 失败
     * */
    @UniJSMethod(uiThread = false)
    public int killTagByTid(byte Len, byte[] tid, byte[] pwd) {
        // The SDK call below has no try/catch, so exceptions reach the caller. The same applies to
        // the LED, dwell and inventoryOnce methods further down.
        int iRet=-1;
        if(mRfidManager != null){
            iRet =mRfidManager.killTagByTid(Len,tid,pwd);
        }
        return iRet;
    }
    /**
     * 通过tid锁定标签
     * @param Len - 长度
     * @param strTid - TID
     * @param LockType - 锁定类型
     * @param LockArea - 被锁定的区域
     * @param pwd - 访问密码
     * @return -1 = 失败
     * */
    @UniJSMethod(uiThread = false)
    public int lockbyTID(byte Len, byte[] strTid, byte LockType, byte LockArea, byte[] pwd) {
        // Returns -1 only when there is no manager; otherwise it returns the SDK's own status.
        int iRet=-1;
        if(mRfidManager != null){
            iRet =mRfidManager.lockbyTID(Len,strTid,LockType,LockArea,pwd);
        }
        return iRet;
    }
    /**
     * 盘点单个标签
     * @return -1 = 失败
     * */
    @UniJSMethod(uiThread = false)
    public int inventorySingle() {
        // Returns -1 without a manager; otherwise it returns the SDK's result for a single-tag
        // inventory.
        int iRet=-1;
        if(mRfidManager != null){
            iRet =mRfidManager.inventorySingle();
        }
        return iRet;
    }
    /**
     *设置模块一个频点数据传输的时间
     * @param ms  时间
     * @return -1 = 失败
     * */
    @UniJSMethod(uiThread = false)
    public int setDwellTime(int ms) {
        // The time goes to the SDK unchanged; -1 is returned only when there is no manager.
        int iRet=-1;
        if(mRfidManager != null){
            iRet =mRfidManager.setDwellTime(ms);
        }
        return iRet;
    }
    /**
     *获取模块一个频点数据传输的时间
     * @return  时间, -1 = 失败
     * */
    @UniJSMethod(uiThread = false)
    public int getDwellTime() {
        // -1 is returned only when there is no manager; otherwise the SDK's value is returned.
        int iRet=-1;
        if(mRfidManager != null){
            iRet =mRfidManager.getDwellTime();
        }
        return iRet;
    }
    /**
     * LED 盘存RFID 指令接口
     * @param statue  盘点状态 1 or 0
     * @param led_epc  标签不为空
     * @return -1 = 参数不合法或失败
     * */
    @UniJSMethod(uiThread = false)
    public int startInventoryLed(int statue, List<String> led_epc) {
        int iRet=-1;
        // The SDK is called only if the manager exists, the status is 0 or 1, and the list is
        // non-null and non-empty. For example, a status of 2 or an empty list returns -1 without
        // calling the SDK.
        if(mRfidManager != null&&statue>=0&&statue<=1&&!(led_epc == null || led_epc.size() == 0)){
            iRet =mRfidManager.startInventoryLed(statue,led_epc);
        }
        return iRet;
    }
    /**
     * 停止LED盘存
     * */
    @UniJSMethod(uiThread = false)
    public void stopInventoryLed() {
        // There is no return value, so a missing manager cannot be seen from the caller.
        if(mRfidManager != null){
            mRfidManager.stopInventoryLed();
        }
    }
    /**
     *设置输出Log
     * @param enable  是否输出log
     * */
    @UniJSMethod(uiThread = false)
    public void enableLog(boolean enable) {
        // Affects the SDK's logging only; this module's own Log calls are not affected.
        if(mRfidManager != null){
            mRfidManager.enableLog(enable);
        }
    }
    /**
     * ISO 开始盘点
     * @param session  session
     * @param Target  标签目标
     * @param TagFocus  标签重叠
     * @param slot_count 数
     * @param FastId  快速id
     * @param phase  是否是相位
     * @return int
     * */
    @UniJSMethod(uiThread = false)
    public int  inventoryOnce(byte  session,  byte   Target,  byte   TagFocus,  byte   slot_count,  byte   FastId,  byte   phase){
        // All six bytes go to the SDK unchanged; -1 is returned only when there is no manager.
        int iRet=-1;
        if(mRfidManager != null){
            iRet =mRfidManager.inventoryOnce(session,Target,TagFocus,slot_count,FastId,phase);
        }
        return iRet;
    }
    /**
     *ISO 开始盘点（可选遮罩）
     * @param session  session
     * @param Target  标签目标
     * @param TagFocus  标签重叠
     * @param slot_count 数
     * @param FastId  快速id
     * @param mask_adr  遮罩地址
     * @param mask_len  遮罩长度
     * @param mask  遮罩数据
     * @return int
     * */
    @UniJSMethod(uiThread = false)
    public int  inventoryOnceMix(byte  session,  byte   Target,  byte   TagFocus,  byte   slot_count,  byte   FastId,  byte[]   mask_adr,  byte   mask_len,   byte[]  mask){
        // The mask arrays and length go to the SDK unchanged; -1 is returned only when there is no
        // manager.
        int iRet=-1;
        if(mRfidManager != null){
            iRet =mRfidManager.inventoryOnceMix(session,Target,TagFocus,slot_count,FastId,mask_adr,mask_len,mask);
        }
        return iRet;
    }

    /**
     * 注册一个回调接口(接收扫描结果)
     */
    class RegisterCall implements IRfidCallback {

        /**
         * Called by the SDK for each tag read. The EPC, data and RSSI strings are packed into one
         * JSON object for the JS side.
         */
        @Override
        public void onInventoryTag(String strEPC, String tagData, String rssi) {
            // Keys "epc", "data" and "rssi" make up the object the JS callback receives.
            JSONObject data = new JSONObject();
            data.put("epc",strEPC);
            data.put("data",tagData);
            data.put("rssi",rssi);
            if(mOnInventoryTag != null){
                // invokeAndKeepAlive keeps the JS callback registered, so the same callback
                // receives every later tag instead of only the first.
                mOnInventoryTag.invokeAndKeepAlive(data);
            }else {
                Log.v(TAG," mOnInventoryTag == null ");
            }
        }

        /**
         * Signals the end of a batch of tags. The payload is an empty string, so JS should rely
         * only on the call itself.
         */
        @Override
        public void onInventoryTagEnd() {
            if(mOnInventoryTagEnd != null){
                // Kept alive for the same reason as the tag callback, so every later end event
                // reaches it.
                mOnInventoryTagEnd.invokeAndKeepAlive("");
            }else {
                Log.v(TAG," mOnInventoryTagEnd == null ");
            }
        }
    }
}
