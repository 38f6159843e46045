package com.elmeno.uhf.lib.adapters;

import aidc.uhf.pda.args_comm.NLApisModule;

import android.annotation.SuppressLint;
import android.util.Log;

import com.elmeno.uhf.lib.IUHFTagInventoryListener;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.data.ConnectionInfo;
import com.elmeno.uhf.lib.services.IOnUHFDeviceStateChangeListener;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Base class for reader back ends. Listener registration goes through mResultSender, which a
 * subclass must assign; until then register and unregister do nothing.
 */
public abstract class UHFBaseAdapter {
    /**
     * getClass() runs on the concrete instance, so each subclass logs under its own simple name.
     */
    private final String TAG = "UHFBaseAdapter-" + getClass().getSimpleName();

    public NLApisModule mApisModule;
    private Object CONNECT_LOCK = new Object();

    /**
     * Null until a subclass assigns it; the registration helpers check for that.
     */
    protected ResultSender mResultSender;
    /**
     * Stays 0 until setBatteryTemperature is called.
     */
    protected int mBatteryTemperature = 0;

    public UHFBaseAdapter() {
        Log.d(TAG, "UHFBaseAdapter: " + getClass().getSimpleName());
    }

    public abstract void ready();

    protected boolean detectModuleType() { return true; }

    public abstract void destroy();

    public abstract UHFReader.READER_STATE connect(String devName);

    public abstract UHFReader.READER_STATE disconnect();

    /**
     * 是否已连接
     *
     * @return 连接状态,true 为已连接,false 为未连接
     */
    public abstract boolean isConnected();

    /**
     * 获取连接信息
     *
     * @return
     */
    public abstract ConnectionInfo getConnectionInfo();

    /**
     * 获取UHF传输模组信息
     *
     * @return
     */
    public abstract UHFConfigInfo getUHFModuleInfo();

    public abstract UHFConfigInfo loadModuleInfo();

    public abstract String getUHFDeviceModel();

    /**
     * 获取 参数设置项
     *
     * @param groupName 分类名称
     * @param settingName 设置选项名称
     * @param defaultValue 默认值
     * @return
     */
    public abstract String getParam(String groupName, String settingName, String defaultValue);

    /**
     * 设置 参数设置项
     *
     * @param groupName 分类名称
     * @param settingName 设置选项名称
     * @param value 实际值
     *
     * @return
     */
    public abstract UHFReader.READER_STATE setParam(String groupName, String settingName, String value);

    public abstract Map<String, Object> getAllParams();

    /**
     * 恢复默认设置
     * 
     * @return 开始恢复为 true 否则为 false
     */
    public abstract boolean restoreDefaultSettings();

    /**
     * 开始触发式盘点, 成功后盘点完成之前请不要调用此方法
     *
     * @return
     */
    public abstract UHFReader.READER_STATE startTagInventory();

    /**
     * 停止盘点
     *
     * @return
     */
    public abstract UHFReader.READER_STATE stopTagInventory();

    public abstract boolean isInInventory();

    /**
     * 销毁 EPC 标签, 当前连接天线
     *
     * @param accessPWD 密码
     * @return
     */
    public abstract UHFReader.READER_STATE destroyTag(String accessPWD);

    /**
     * 销毁 EPC 标签, 指定天线
     *
     * @param antenna 天线 1/2
     * @param accessPWD 密码
     * @return
     */
    public abstract UHFReader.READER_STATE destroyTagByAnt(int antenna, String accessPWD);

    /**
     * 锁定 EPC 标签 指定密码锁定, 锁定保护的 Bank, 锁定类型, 被锁定的 Bank, 当前连接天线
     * 
     * @param destroyPWD 密码
     * @param lockBank 锁定保护的 Bank <br/>
     *            <i>0: kill password<br/>
     *            1: access password<br/>
     *            2: EPC<br/>
     *            3: TID<br/>
     *            4: User</i>
     * @param lockType 锁定类型 <br/>
     *            <i>0: lock memory bank<br/>
     *            1: unlock memory bank<br/>
     *            2: permanent lock memory bank<br/>
     *            3: permanent unlock memory bank</i>
     * 
     * @return
     */
    public abstract UHFReader.READER_STATE LockTag(int lockBank, int lockType, String destroyPWD);

    /**
     * 锁定 EPC 标签 指定密码锁定, 锁定保护的 Bank, 锁定类型, 被锁定的 Bank, 指定天线
     *
     * @param destroyPWD 密码
     * @param lockBank 锁定保护的 Bank <br/>
     *            <i>0: kill password<br/>
     *            1: access password<br/>
     *            2: EPC<br/>
     *            3: TID<br/>
     *            4: User</i>
     * @param lockType 锁定类型 <br/>
     *            <i>0: lock memory bank<br/>
     *            1: unlock memory bank<br/>
     *            2: permanent lock memory bank<br/>
     *            3: permanent unlock memory bank</i>
     *
     * @return
     */
    public abstract UHFReader.READER_STATE LockTagByAnt(int antenna, int lockBank, int lockType, String destroyPWD);

    /**
     * 获取嵌入式标签数据(TID,USER) 所获取的嵌入式的标签数据,指定块01,起始地址,数据长度,密码,当前连接天线
     * 
     * @param blockID 01--Tid<br/>
     *            <i>02--USER</i>
     * @param readAddr 起始地址
     * @param readLen 数据长度
     * @param accessPWD 密码
     * @return
     */
    public abstract byte[] GetTagData(int blockID, int readAddr, int readLen, String accessPWD);

    /**
     * 获取嵌入式标签数据(TID,USER) 所获取的嵌入式的标签数据,指定块01,起始地址,数据长度,密码,指定天线
     *
     * @param blockID 01--Tid<br/>
     *            <i>02--USER</i>
     * @param readAddr 起始地址
     * @param readLen 数据长度
     * @param accessPWD 密码
     * @return
     */
    public abstract byte[] GetTagDataByAnt(int antenna, int blockID, int readAddr, int readLen, String accessPWD);

    /**
     * 写嵌入式的标签数据 将数据写入到嵌入式标签数据，指定块01,起始位置,所写的数据,密码,当前连接天线
     * 
     * @param blockID 01--Tid<br/>
     *            <i>02--USER</i>
     * @param writeAddr 起始地址
     * @param writeData 将要写入的数据
     * @param accessPWD 密码
     * @return
     */
    public abstract UHFReader.READER_STATE writeTagData(int blockID, int writeAddr, byte[] writeData, String accessPWD);

    /**
     * 写嵌入式的标签数据 将数据写入到嵌入式标签数据，指定天线
     * 
     * @param blockID 01--Tid<br/>
     *            <i>02--USER</i>
     * @param writeAddr 起始地址
     * @param writeData 将要写入的数据
     * @param accessPWD 密码
     * @return
     */
    public abstract UHFReader.READER_STATE writeTagDataByAnt(int antenna, int blockID, int writeAddr, byte[] writeData, String accessPWD);

    /**
     * 写扩展模式的epc, 通常用于增大 EPC 数据长度 将标签EPC ID 进行扩长, 所写的数据，密码
     * 
     * @param EpcData 将要写入的Epc
     * @param accessPWD 密码
     * 
     * @return
     */
    public abstract UHFReader.READER_STATE writeTagEpcEx(byte[] EpcData, String accessPWD);

    /**
     * 写扩展模式的epc, 通常用于增大 EPC 数据长度, 指定天线
     *
     * @param EpcData 将要写入的Epc
     * @param accessPWD 密码
     *
     * @return
     */
    public abstract UHFReader.READER_STATE writeTagEpcExByAnt(int antenna, byte[] EpcData, String accessPWD);

    public abstract void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener listener);

    public abstract boolean isDeviceAvailable();

    /**
     * 升级模组固件,固件文件全称，包括路径
     * 
     * @param binFilePath 固件文件全称，包括路径
     * @return
     */
    public abstract UHFReader.READER_STATE doUpdateFirmware(String binFilePath);

    /**
     * 触发式盘点, 成功后回调函数和注册的监听, 通用实现
     *
     * @param _listener
     */
    public final void registerTagInventoryListener(IUHFTagInventoryListener _listener) {
        // Final, so every back end shares this behaviour. Null is ignored, and failures are logged
        // rather than thrown to the caller.
        if (_listener != null) {
            try {
                // Read into a local once, so the null check and the call use the same reference
                // even if the field is reassigned meanwhile.
                ResultSender resultSender = this.mResultSender;
                if (resultSender != null) {
                    resultSender.registerInventoryListener(_listener);
                }
            } catch (Exception e) {
                Log.w(TAG, "register listener failed.", e);
            }
        }
    }

    /**
     * 取消注册盘点回调监听, 通用实现
     *
     * @param _listener
     */
    public final void unRegisterTagInventoryListener(IUHFTagInventoryListener _listener) {
        // Same rules as registration: null is ignored and errors are only logged.
        if (_listener != null) {
            try {
                ResultSender resultSender = this.mResultSender;
                if (resultSender != null) {
                    resultSender.removeInventoryListener(_listener);
                }
            } catch (Exception e) {
                Log.w(TAG, "unRegister listener failed.", e);
            }
        }
    }

    public boolean isOEMGuangZhouFuLe() {
        // An unset property yields the null default, which fails the comparison, so the result is
        // false.
        String oemID = getSystemProperties("persist.sys.oem.id", null);
        if ("GuangZhouFuLe".equals(oemID)) {
            return true;
        } else {
            return false;
        }
    }

    public void setBatteryTemperature(int batteryTemperature) {
        this.mBatteryTemperature = batteryTemperature;
    }

    public static String getSystemProperties(String key, String defaultValue) {
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection. Any
            // failure to find or call it returns defaultValue.
            @SuppressLint("PrivateApi") Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", new Class[] { String.class, String.class });
            // get is static, so the receiver passed to invoke is ignored. An unset key returns
            // defaultValue.
            return (String) get.invoke(c, new Object[] { key, defaultValue });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }
}
