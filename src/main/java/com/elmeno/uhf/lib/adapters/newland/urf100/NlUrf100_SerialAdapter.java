/*
 * Adapts a UHF RFID module on a serial UART to the library's reader interface by forwarding each
 * call to an NLApisModule instance. connect opens the port, marks the adapter ready and asks the
 * settings service to apply parameters; disconnect closes it and drops every cached struct. The
 * read, write, lock and kill methods build argument structs that all point at one shared filter
 * struct and at the currently selected antenna. getParam and setParam turn string keys into device
 * get and set calls, caching fetched structs in fields until disconnect. Inventory tags, VSWR
 * results and ready notifications arrive as messages on a Handler running on a static background
 * thread.
 */
package com.elmeno.uhf.lib.adapters.newland.urf100;

import aidc.uhf.pda.args_comm.NLApisModule;
import aidc.uhf.pda.args_comm.NLArgUrmDefines;
import aidc.uhf.pda.args_comm.NLInvTagT;
import aidc.uhf.pda.args_comm.NLSwrParamT;
import aidc.uhf.pda.args_comm.NLUfcExtReadT;
import aidc.uhf.pda.args_comm.NLUfcFilterT;
import aidc.uhf.pda.args_comm.NLUfcTagOpCommonT;
import aidc.uhf.pda.args_comm.NLUrfTagKillT;
import aidc.uhf.pda.args_comm.NLUrfTagLockT;
import aidc.uhf.pda.args_comm.NLUrfTagReadT;
import aidc.uhf.pda.args_comm.NLUrfTagWriteT;
import aidc.uhf.pda.args_comm.NLUrmAntsParamT;
import aidc.uhf.pda.args_comm.NLUrmFactoryInfoT;
import aidc.uhf.pda.args_comm.NLUrmFreqsT;
import aidc.uhf.pda.args_comm.NLUrmProtoT;
import aidc.uhf.pda.args_comm.NLUrmTagAddtionalDataT;
import aidc.uhf.pda.args_comm.NLVswrResultT;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;
import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.adapters.UHFConfigInfo;
import com.elmeno.uhf.lib.UHFReader.READER_STATE;
import com.elmeno.uhf.lib.Wrapper;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFSerialBaseAdapter;
import com.elmeno.uhf.lib.adapters.newland.Mapper;
import com.elmeno.uhf.lib.adapters.newland.urm500.SwrInfo;
import com.elmeno.uhf.lib.adapters.newland.urm500.TagsCache;
import com.elmeno.uhf.lib.data.ConnectionInfo;
import com.elmeno.uhf.lib.services.IOnUHFDeviceStateChangeListener;
import com.elmeno.uhf.lib.services.UHFSettingService;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NlUrf100_SerialAdapter extends UHFSerialBaseAdapter {
    private static final String TAG = NlUrf100_SerialAdapter.class.getSimpleName();

    /**
     * SKU read from the factory info on first request; null means not fetched yet, and isConnected
     * treats a non-empty value as connected.
     */
    private String mUhfDeviceModel; // cached UHF device model
    protected Context mCtx;
    protected UHFSettingService mSettingsService;
    /**
     * Maps a bean's simple class name to the NLApisModule getter found for it by reflection. It is
     * static, so all instances share it, and disconnect clears it.
     */
    private static HashMap<String, Method> mBeanMethodMap = new HashMap<String, Method>();
    /**
     * Counted down by the message handler each time a ready notification arrives; it is static and
     * shared by every instance.
     */
    protected static CountDownLatch latch = new CountDownLatch(8);

    /**
     * Holds the whole devInfo string given to connect, including any text after the first colon;
     * restoreDefaultSettings reconnects with it and getConnectionInfo reports it.
     */
    private String mDevPath = "";
    private boolean mTagFilterEnable = false;
    /**
     * One instance is assigned by reference as limitArgs of every read, write, lock and kill
     * struct, so the antenna and timeout set by one operation stay on it for the next. The filter
     * set through TAG_FILTER therefore applies to every later tag operation.
     */
    private NLUfcTagOpCommonT mTagFilterDetails = new NLUfcTagOpCommonT();
    /**
     * These structs are fetched from the device on first use by getParam or setParam and reused
     * after that; disconnect sets them all back to null so the next session reads fresh values.
     */
    private NLUfcFilterT mFilterT;
    private NLUfcExtReadT mReadExtT;
    private NLUrmTagAddtionalDataT mAdditionalDataT;
    private NLUrmProtoT mProtoT;
    private NLUrmAntsParamT mNlUrmAntsParamT;

    /**
     * True only after nlUFCInvStart mapped to OK_ERR; stopTagInventory always resets it.
     */
    protected boolean isInv = false;
    /**
     * Milliseconds written into the shared limitArgs by GetTagData, writeTagData and
     * writeTagEpcEx; lock and kill do not set it and send whatever value the shared struct already
     * holds.
     */
    private int SINGLE_TAG_OP_TIMEOUT = 1500;
    /**
     * Volatile because the handler thread sets it on a ready notification while caller threads
     * read it in every guard.
     */
    protected volatile boolean isConnectedAndReady = false;
    private NLUrmFreqsT nlUrmFreqsT;

    /**
     * One thread for all instances; the static block below starts it before the looper field is
     * read.
     */
    static HandlerThread handlerThread = new HandlerThread("myHandlerThread");

    static {
        handlerThread.start();
    }

    /**
     * Static initializers run in textual order, so the thread is already started here; getLooper
     * on a thread that was never started returns null.
     */
    private static Looper looper = handlerThread.getLooper();

    public NlUrf100_SerialAdapter() {
    }

    /**
     * The no-argument constructor leaves the context, settings service and result sender unset;
     * this one supplies all three.
     */
    public NlUrf100_SerialAdapter(Context ctx, UHFSettingService settingsService, ResultSender resultSender) {
        mCtx = ctx;
        mSettingsService = settingsService;
        mResultSender = resultSender;
        isInv = false;
    }

    /**
     * Connects only when the module type is detected and devInfo is non-empty. Only the text
     * before the first colon is used as the UART path, so "/dev/ttyS4:abc" opens "/dev/ttyS4"
     * while mDevPath keeps the whole string.
     */
    @Override
    public READER_STATE connect(String devInfo) {
        if (!detectModuleType()) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        if (TextUtils.isEmpty(devInfo)) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        if (TextUtils.isEmpty(devInfo)) {
            return READER_STATE.IO_ERR;
        }
        // The module is created lazily and given mUIHandler so its events post to this adapter;
        // disconnect nulls it, so each reconnect builds a fresh one.
        if (null == mApisModule) {
            mApisModule = new NLApisModule();
            mApisModule.mUIHandler = mUIHandler;
        }
        mDevPath = devInfo;
        String dev = devInfo.split(":")[0];
        int module = NLApisModule.nlUrmFetchUartModuleID(dev);
        Log.d(TAG, "--connect(),nlUrmFetchUartModuleID, dev:=" + dev + ", module:=" + module);
        // Only module ID 3 continues; any other ID calls disconnect to reset state and reports
        // UNKNOWN_READER_TYPE.
        if (module != 3) {
            disconnect();
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        READER_STATE er = Mapper.ResultCode.map(mApisModule.urf100OpenUart(dev));
        Log.d(TAG, "--connect(),state:=" + er.name());
        if (er == READER_STATE.OK_ERR) {
            // The ready flag is set before effectParams so that any getParam or setParam it
            // triggers passes the not-connected guard; a failed open instead runs disconnect,
            // which also nulls mDevPath.
            isConnectedAndReady = true;
            effectParams();
        } else {
            disconnect();
        }
        return er;
    }

    protected void effectParams() {
        mSettingsService.effectParams(this);
    }

    /**
     * Returns OK_ERR when no module exists, otherwise the mapped result of closing the UART.
     * Inventory is stopped first, the module's handler is detached, and every cached struct, the
     * shared reflection map and the device path are cleared, so the next connect starts from
     * nothing.
     */
    @Override
    public READER_STATE disconnect() {
        Log.d(TAG, "--- Enter disconnect ---");
        int rCode = 0;
        READER_STATE er = READER_STATE.OK_ERR;
        stopTagInventory();
        if (null != mApisModule) {
            rCode = mApisModule.urf100CloseUart();
            er = Mapper.ResultCode.map(rCode);
            mApisModule.mUIHandler = null;
        }
        mUhfDeviceModel = null;
        mReadExtT = null;
        mFilterT = null;
        mNlUrmAntsParamT = null;
        mAdditionalDataT = null;
        mProtoT = null;
        mApisModule = null;
        nlUrmFreqsT = null;
        isConnectedAndReady = false;
        mBeanMethodMap.clear();
        mDevPath = null;
        Log.d(TAG, "---Disconnect complete, er:=" + er.name());
        return er;
    }

    /**
     * Once a model string is cached this keeps returning true until disconnect clears it; before
     * that, getUHFDeviceModel returns null when not ready, giving false.
     */
    @Override
    public boolean isConnected() {
        if (mUhfDeviceModel == null)
            mUhfDeviceModel = getUHFDeviceModel();
        return !TextUtils.isEmpty(mUhfDeviceModel);
    }

    // keeps access passwords out of the log
    private static String maskPassword(String hexAccesspasswd) {
        return TextUtils.isEmpty(hexAccesspasswd) ? hexAccesspasswd : "********";
    }

    /**
     * Returns null when not connected or when the readback is empty. The result of nlUFCTagOpRead
     * is not checked; success is judged only by readbackLen. len is cast to a byte, so a count of
     * 300 words becomes 44.
     */
    @Override
    public byte[] GetTagData(int memBank, int startAddr, int len, String hexAccesspasswd) {
        if(!isConnectedAndReady||mApisModule==null){
            Log.d(TAG, "---GetTagData, it is not connect, fail to get data.");
            return null;
        }
        NLUrfTagReadT nlUrfTagReadT = new NLUrfTagReadT();
        nlUrfTagReadT.limitArgs = mTagFilterDetails;
        nlUrfTagReadT.limitArgs.ant = (byte) mSingleTagAntId;
        nlUrfTagReadT.readArgs.enable = true;
        // An empty or null password is replaced by the hex string "00000000" before conversion.
        nlUrfTagReadT.readArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        nlUrfTagReadT.readArgs.memoryBank = (byte) Mapper.BankOperationRead.map(memBank);
        nlUrfTagReadT.readArgs.wordPointer = startAddr;
        nlUrfTagReadT.readArgs.wordCount = (byte) len;
        String format = String.format("bank=%s,address=%s,blkcnt=%s,hexAccesspasswd=%s,ant_id:=%d", memBank, startAddr, len, maskPassword(hexAccesspasswd), mSingleTagAntId);
        Log.d(TAG, "GetTagData: " + format);
        nlUrfTagReadT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;

        mApisModule.nlUFCTagOpRead(nlUrfTagReadT);

        // Copies bytes 0 up to readbackLen; a readbackLen of 0 gives an empty array, which the
        // next check turns into null.
        byte[] returnBuff = subArray(nlUrfTagReadT.readback, 0, nlUrfTagReadT.readbackLen);
        Log.d(TAG, "GetTagData: " + HexUtil.bytes2HexString(returnBuff));
        if (returnBuff == null || returnBuff.length == 0) {
            return null;
        }
        return returnBuff;

    }

    @Override
    public byte[] GetTagDataByAnt(int ant, int memBank, int startAddr, int len, String hexAccesspasswd) {
        // The antenna is stored in the field rather than passed through, so later calls without an
        // antenna keep using it.
        mSingleTagAntId = ant;
        return GetTagData(memBank, startAddr, len, hexAccesspasswd);
    }

    /**
     * end is exclusive: start 0 and end 4 copy 4 bytes. An end past src.length makes arraycopy
     * throw, and end below start gives a negative array size.
     */
    private byte[] subArray(byte[] src, int start, int end) {
        int len = end - start;
        byte[] dest = new byte[len];
        System.arraycopy(src, start, dest, 0, len);
        return dest;
    }

    /**
     * memId and lockType are translated to device codes by Mapper before sending; the struct
     * reuses the shared filter and antenna, and no timeout is set here.
     */
    @Override
    public READER_STATE LockTag(int memId, int lockType, String hexAccesspasswd) {
        if(!isConnectedAndReady||mApisModule==null){
            Log.d(TAG, "---LockTag, it is not connect, fail to lock tag.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagLockT lockArgs = new NLUrfTagLockT();
        lockArgs.limitArgs = mTagFilterDetails;
        lockArgs.limitArgs.ant = (byte) mSingleTagAntId;
        lockArgs.lockArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        lockArgs.lockArgs.memoryBank = (byte) Mapper.BankOperationLockMemory.it2Yjy(memId);
        lockArgs.lockArgs.lockMode = (byte) Mapper.BankOperationLockMode.it2Yjy(lockType);
        int rCode = mApisModule.nlUFCTagOpLock(lockArgs);
        READER_STATE er = Mapper.ResultCode.map(rCode);
        String format = String.format("lockObjects=%s,lockTypes=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", memId, lockType, maskPassword(hexAccesspasswd), mSingleTagAntId, er.name());
        Log.d(TAG, "LockTag: " + format);
        return er;
    }

    @Override
    public READER_STATE LockTagByAnt(int ant, int memId, int lockType, String hexAccesspasswd) {
        mSingleTagAntId = ant;
        return LockTag(memId, lockType, hexAccesspasswd);
    }

    /**
     * Unlike read, write and lock, an empty password is not replaced with zeros; the hex string is
     * converted as given.
     */
    @Override
    public READER_STATE destroyTag(String hexAccesspasswd) {
        if(!isConnectedAndReady||mApisModule==null){
            Log.d(TAG, "---destroyTag, it is not connect, fail to destroy tag.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagKillT nlUrfTagKillT = new NLUrfTagKillT();
        nlUrfTagKillT.limitArgs = mTagFilterDetails;
        nlUrfTagKillT.limitArgs.ant = (byte) mSingleTagAntId;
        nlUrfTagKillT.killPwd = NLApisModule.hexStrToBytes(hexAccesspasswd);
        int rCode = mApisModule.nlUFCTagOpKill(nlUrfTagKillT);
        READER_STATE er = Mapper.ResultCode.map(rCode);
        String format = String.format("hexAccesspasswd=%s,ant_id:=%d,er:=%s", maskPassword(hexAccesspasswd), mSingleTagAntId, er.name());
        Log.d(TAG, "destroyTag: " + format);
        return er;
    }

    @Override
    public READER_STATE destroyTagByAnt(int ant, String hexAccesspasswd) {
        mSingleTagAntId = ant;
        return destroyTag(hexAccesspasswd);
    }

    @Override
    public boolean isInInventory() {
        return isInv;
    }

    /**
     * A second start while isInv is true returns OK_ERR without touching the device. isInv becomes
     * true only when the mapped result is OK_ERR.
     */
    @Override
    public READER_STATE startTagInventory() {
        Log.d(TAG, "startTagInventory-h: ");
        if(!isConnectedAndReady||mApisModule==null){
            Log.d(TAG, "---startTagInventory, failed, module is not connect.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        if (isInv) {//防重复打开模块
            return READER_STATE.OK_ERR;
        }
        int rCode = mApisModule.nlUFCInvStart();
        isInv = Mapper.ResultCode.map(rCode) == READER_STATE.OK_ERR;
        return Mapper.ResultCode.map(rCode);
    }

    /**
     * isInv is cleared on every path, including the not-connected one that disconnect can hit. The
     * TagsCache timer is stopped after the device call whatever it returned.
     */
    @Override
    public READER_STATE stopTagInventory() {
        Log.d(TAG, "stopTagInventory-h: ");
        if(!isConnectedAndReady||mApisModule==null){
            Log.d(TAG, "---stopTagInventory, failed, module is not connect.");
            isInv = false;
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        int rCode = 0;
        if (mApisModule != null)
            rCode = mApisModule.nlUFCInvStop();
        isInv = false;
        TagsCache.getInstance(mResultSender).stopTimer();
        READER_STATE er = Mapper.ResultCode.map(rCode);
        Log.d(TAG, String.format("---stopTagInventory, er:=[%s]", er.name()));
        return er;
    }

    /**
     * wordCount is data.length / 2, so a 5-byte array is sent as 2 words while the data field
     * still holds all 5 bytes. A null data array throws before any device call.
     */
    @Override
    public READER_STATE writeTagData(int memoryBank, int startAddr, byte[] data, String hexAccesspasswd) {
        if(!isConnectedAndReady||mApisModule==null){
            Log.d(TAG, "---writeTagData, it is not connect, fail to write data.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagWriteT nlUrfTagWriteT = new NLUrfTagWriteT();
        nlUrfTagWriteT.limitArgs = mTagFilterDetails;
        nlUrfTagWriteT.limitArgs.ant = (byte) mSingleTagAntId;
        nlUrfTagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationWrite.map(memoryBank);
        nlUrfTagWriteT.writeArgs.wordPointer = startAddr;
        nlUrfTagWriteT.writeArgs.wordCount = (byte) (data.length / 2);
        nlUrfTagWriteT.writeArgs.data = data;
        nlUrfTagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        nlUrfTagWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        Wrapper.toString(nlUrfTagWriteT.writeArgs);
        int rCode = mApisModule.nlUFCTagOpWrite(nlUrfTagWriteT);
        READER_STATE er = Mapper.ResultCode.map(rCode);
        String format = String.format("bank=%d,startAddr=%d,data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", memoryBank, startAddr, NLApisModule.bytesToHexStr(data, 0, data.length), maskPassword(hexAccesspasswd), mSingleTagAntId, er.name());
        Log.d(TAG, "writeTagData: " + format);
        return er;
    }

    @Override
    public READER_STATE writeTagDataByAnt(int ant, int memoryBank, int startAddr, byte[] data, String hexAccesspasswd) {
        mSingleTagAntId = ant;
        return writeTagData(memoryBank, startAddr, data, hexAccesspasswd);
    }

    /**
     * Writes dataEpc starting at word 2 with a bank code from Mapper.BankOperationRead.map(1); a
     * 12-byte EPC gives a wordCount of 6. The extra byte 12 goes to nlUFCTagOpWriteEx as given.
     */
    @Override
    public READER_STATE writeTagEpcEx(byte[] dataEpc, String hexAccesspasswd) {
        if(!isConnectedAndReady||mApisModule==null){
            Log.d(TAG, "---writeTagEpcEx, it is not connect, fail to write data.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagWriteT nlUrfTagWriteT = new NLUrfTagWriteT();
        nlUrfTagWriteT.limitArgs = mTagFilterDetails;
        nlUrfTagWriteT.limitArgs.ant = (byte) mSingleTagAntId;
        nlUrfTagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationRead.map(1);
        nlUrfTagWriteT.writeArgs.wordPointer = 2;
        nlUrfTagWriteT.writeArgs.wordCount = (byte) (dataEpc.length / 2);
        nlUrfTagWriteT.writeArgs.data = dataEpc;
        nlUrfTagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        nlUrfTagWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        int rCode = mApisModule.nlUFCTagOpWriteEx((byte) 12, nlUrfTagWriteT);
        READER_STATE er = Mapper.ResultCode.map(rCode);
        String format = String.format("data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", NLApisModule.bytesToHexStr(dataEpc, 0, dataEpc.length), maskPassword(hexAccesspasswd), mSingleTagAntId, er.name());
        Log.d(TAG, "writeTagEpcEx: " + format);
        return er;
    }

    @Override
    public READER_STATE writeTagEpcExByAnt(int ant, byte[] data, String hexAccesspasswd) {
        mSingleTagAntId = ant;
        return writeTagEpcEx(data, hexAccesspasswd);
    }

    /**
     * Returns null when not ready; otherwise the cached SKU, or the SKU read once from factory
     * info and cached until disconnect.
     */
    @Override
    public String getUHFDeviceModel() {
        if(!isConnectedAndReady||mApisModule==null){
            Log.d(TAG, "---getUHFDeviceModel, it is not connect, fail to get device model.");
            return null;
        }
        if (null != mUhfDeviceModel)
            return mUhfDeviceModel;
        NLUrmFactoryInfoT factoryInfoT = new NLUrmFactoryInfoT();
        mApisModule.nlUFCGetFactoryInfo(factoryInfoT);
        Wrapper.toString(factoryInfoT);
        String module = factoryInfoT.sku;
        mUhfDeviceModel = module;
        Log.d(TAG, "--getUHFDeviceModel(),module:=" + module);
        return factoryInfoT.sku;
    }

    /**
     * Returns sDefValue when not connected, for unknown keys, and for any branch that falls
     * through without returning. Most branches read their struct from the device once and then
     * answer from the cache; the RSSI and frequency branches re-read the additional-data config
     * every call.
     */
    @Override
    public String getParam(String paramKey, String paramName, String sDefValue) {
        Log.d(TAG, "getParam: " + String.format("paramKey=%s,paramName=%s,sDefValue=%s", paramKey, paramName, sDefValue));
        if(!isConnectedAndReady||mApisModule==null){
            Log.d(TAG, "---getParam, it is not connect, fail to getParams.");
            return sDefValue;
        }
        // Both key and name must match. A nonzero rCode falls through to sDefValue instead of
        // reporting the stale cached flag.
        if ("INV_FIELD_RSSI".equals(paramKey) && "PARAM_INV_FIELD_RSSI".equals(paramName)) {//获取rssi
            if (mAdditionalDataT == null) {
                mAdditionalDataT = new NLUrmTagAddtionalDataT();
            }
            int rCode = mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);

            Log.d(TAG, "--getParam, INV_FIELD_RSSI, rCode:=" + rCode + ", cfg.enRssi:=" + mAdditionalDataT.enRssi);
            if (rCode == 0) {
                return mAdditionalDataT.enRssi ? "1" : "0";
            }
        } else if ("INV_FIELD_FREQUENCE".equals(paramKey)) {//字段-频率
            if (mAdditionalDataT == null) {
                mAdditionalDataT = new NLUrmTagAddtionalDataT();
            }
            int rCode = mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
            Log.d(TAG, "--getParam, INV_FIELD_FREQUENCE, rCode:=" + rCode + ", cfg.enAntfreq:=" + mAdditionalDataT.enAntfreq);
            if (rCode == 0) {
                return mAdditionalDataT.enAntfreq ? "1" : "0";
            }
        } else if ("IS_PLAID_MODE".equals(paramKey)) {//功率是否大于30dB
            // Reads the RF_ANTPOWER JSON through a recursive call and compares the first antenna
            // only: read 33 and write 33 give "true", read 33 and write 30 give "false".
            JSONArray jRet = null;
            String value = getParam("RF_ANTPOWER", "", "");
            try {
                jRet = new JSONArray(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject job = jRet.optJSONObject(0);
            job.optInt("antid");
            short reader = (short) job.optInt("readPower");
            short write = (short) job.optInt("writePower");
            if (reader > 30 && write > 30) {
                return "true";
            } else {
                return "false";
            }
        } else if ("GET_YJY_BEAN".equals(paramKey)) {// runs a VSWR measurement: "antenna|regionId|txPower"
            // paramName must hold at least three "|"-separated integers, for example "1|2|25";
            // each is cast to a byte. The reply is the string form of the mapped READER_STATE,
            // while measurements arrive later as event 17 in the handler. Fewer parts return
            // sDefValue and a non-number throws NumberFormatException.
            String[] split1 = paramName.split("\\|");
            if (split1 != null && split1.length > 2) {
                int antenna = Integer.parseInt(split1[0]);
                int regionId = Integer.parseInt(split1[1]);
                int txPower = Integer.parseInt(split1[2]);
                NLSwrParamT nlSwrParamT = new NLSwrParamT();
                nlSwrParamT.antenna = (byte) antenna;
                nlSwrParamT.regionId = (byte) regionId;
                nlSwrParamT.txPower = (byte) txPower;
                Log.d(TAG, "getParam: " + String.format("antenna=%s,regionId=%s,txPower=%s", antenna, regionId, txPower));
                return "" + Mapper.ResultCode.map(mApisModule.nlUFCVswr(nlSwrParamT));
            }
        } else if ("RF_MAXPOWER".equals(paramKey)) {
            // A fixed pair {30, 30} is reported; the device is not queried.
            String converToString = UHFConstants.converToString(new int[]{30, 30});
            if (converToString != null)
                return converToString;
        } else if (("ANTS".equals(paramKey) && "PARAM_MAX_ANTS_COUNT".equals(paramName)) || "READER_AVAILABLE_ANTPORTS".equals(paramKey) || "READER_CONN_ANTS".equals(paramKey)) {
            // Antenna power is fetched once, then validAnts in the cached struct is overwritten
            // with 1, which also limits the RF_ANTPOWER loop below to one entry.
            if (mNlUrmAntsParamT == null) {
                mNlUrmAntsParamT = new NLUrmAntsParamT();
                mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
            }
            // always reported as a single-antenna module
            mNlUrmAntsParamT.validAnts = 1;
            return String.valueOf(mNlUrmAntsParamT.validAnts);

        } else if (paramKey.equals("RF_ANTPOWER")) {
            if (mNlUrmAntsParamT == null) {
                mNlUrmAntsParamT = new NLUrmAntsParamT();
                mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
            }
            JSONArray jSONArray = new JSONArray();
            try {
                byte antsCount = mNlUrmAntsParamT.validAnts;
                Log.d(TAG, "--getParam,RF_ANTPOWER, antCount:=" + antsCount);
                // A count of 0 is reported as four antennas; antsCfg must then have at least four
                // entries.
                if (antsCount == 0)
                    antsCount = 4;
                for (int i = 0; i < antsCount; ++i) {
                    // Each entry becomes an object with antid, readPower, writePower and enable,
                    // the same keys setParam RF_ANTPOWER reads.
                    NLUrmAntsParamT.NLUrmAntCfgT cfgT = mNlUrmAntsParamT.antsCfg[i];
                    JSONObject jO_ant = new JSONObject();
                    jO_ant.put("antid", (short) cfgT.antNo);
                    jO_ant.put("readPower", cfgT.txPowerInv);
                    jO_ant.put("writePower", cfgT.txPowerTag);
                    jO_ant.put("enable", cfgT.enable);
                    Log.d(TAG, "--getParam,ant power enable:=" + cfgT.enable);
                    jSONArray.put(jO_ant);
                }
            } catch (JSONException e) {
                Log.w(TAG, "--getParam, get RF_ANTPOWER failed.", e);
            }
            String sValue = jSONArray.toString();
            Log.i(TAG, "--getParam, get RF_ANTPOWER, json:=" + sValue);
            return sValue;
        } else if (paramKey.equals("POTL_GEN2_SESSION")) {
            if (mProtoT == null) {
                mProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mProtoT);
            }
            // Session comes from the protocol struct cached on first read; it is refreshed only
            // when a setParam on the protocol fails.
            byte sessionIt = mProtoT.session;
            Log.i(TAG, "--getParam, get POTL_GEN2_SESSION, session:=" + sessionIt);
            return "" + sessionIt;
        } else if (paramKey.equals("POTL_GEN2_Q")) {
            if (mProtoT == null) {
                mProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mProtoT);
            }
            // Fixed Q mode reports initialQ; adaptive mode reports "-1", the value setParam uses
            // to select adaptive mode.
            if (mProtoT.fixedQMode) {
                int qIt = mProtoT.initialQ;
                Log.i(TAG, "--getParam, get POTL_GEN2_Q, value:=" + qIt);
                return "" + qIt;
            }
            Log.i(TAG, "--getParam, get POTL_GEN2_Q, value:=-1");
            return "-1";
        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            if (mProtoT == null) {
                mProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mProtoT);
            }
            short modeYjy = mProtoT.rfMode;
            Log.i(TAG, "--getParam, get POTL_GEN2_TAGENCODING, value:=" + modeYjy);
            // The device rfMode is converted to the library's encoding value by
            // Mapper.Mode.yJy2It.
            return "" + Mapper.Mode.yJy2It(modeYjy);
        } else if (paramKey.equals("POTL_GEN2_TARGET")) {
            if (mProtoT == null) {
                mProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mProtoT);
            }
            byte startDest = mProtoT.startTarget;
            String itValue = "0";
            boolean dualTarget = mProtoT.dualTarget;
            // Maps the two device fields back to the 0 to 3 code that setParam accepts: single
            // target start 0 gives "0", start 1 gives "1", dual target start 0 gives "2", start 1
            // gives "3"; any other startTarget gives "0".
            if (dualTarget) {
                if (startDest == 0)
                    itValue = "2";
                else if (startDest == 1)
                    itValue = "3";
            } else {
                if (startDest == 0)
                    itValue = "0";
                else if (startDest == 1)
                    itValue = "1";
            }
            Log.i(TAG, "--getParam, get POTL_GEN2_TARGET, value:=" + itValue);
            return itValue;
        } else if ("FREQUENCY_HOPTABLE".equals(paramKey)) {
            if (nlUrmFreqsT == null) {
                nlUrmFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
            }
            int[] freqs = nlUrmFreqsT.freqs;
            byte len = nlUrmFreqsT.cntFreqs;

            // Only the first cntFreqs entries are reported, so a count of 3 gives three
            // frequencies even if the array is longer.
            int[] temp = new int[len];
            System.arraycopy(freqs, 0, temp, 0, len);


            String id_list = UHFConstants.converToString(temp);
            Log.i(TAG, "--getParam, get FREQUENCY_HOPTABLE, value:=" + id_list);
            return id_list;
        } else if (paramKey.equals("FREQUENCY_REGION")) {
            if (nlUrmFreqsT == null) {
                nlUrmFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
            }
            byte region = nlUrmFreqsT.regionId;
            // The device region ID is turned back into the library's value with
            // Mapper.Region.mapInvert, the inverse of the map used by setParam.
            String language_str = "" + Mapper.Region.mapInvert(region);
            Log.i(TAG, "--getParam, get FREQUENCY_REGION, value:=" + language_str);
            return language_str;
        } else if ("COMMON_CMD".equals(paramKey)) {
            byte[] resp = new byte[1024];
            // The command text is uppercased before sending, and the reply is read from a
            // 1024-byte buffer.
            mApisModule.nlUFCCommonQA(paramName.toUpperCase(), resp, 1000);
            String value = textBeforeNul(resp);
            Log.i(TAG, "--getParam, get COMMON_CMD, value:=" + value);
            return value;
        } else if ("COMMON_CMD_INV_Start".equals(paramKey)) {
        } else if ("COMMON_CMD_INV_STOP".equals(paramKey)) {
            // Stops inventory, then still returns sDefValue.
            stopTagInventory();
        } else if ("URM_BAUD_SWITCH".equals(paramKey)) {
        } else if ("MODULE_INFO".equals(paramKey)) {
            NLUrmFactoryInfoT factoryInfoT = new NLUrmFactoryInfoT();
            // Factory info and the firmware text are found by reflection: getBeanValueFromDevice
            // looks for an NLApisModule getter taking NLUrmFactoryInfoT, then one taking
            // StringBuffer. Each line ends with CRLF and the text starts with CRLF.
            factoryInfoT = getBeanValueFromDevice(factoryInfoT);
            StringBuilder info = new StringBuilder();
            info.append("\r\nSKU:" + factoryInfoT.sku + "\r\n");
            info.append("MID:" + factoryInfoT.mid + "\r\n");
            info.append("Date:" + factoryInfoT.date + "\r\n");
            info.append("SN:" + factoryInfoT.sn + "\r\n");
            info.append("manufactory:" + factoryInfoT.name + "\r\n");
            info.append("FWV:" + getBeanValueFromDevice(new StringBuffer()).toString() + "\r\n");
            return info.toString();
        } else if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            if (mReadExtT == null) {
                mReadExtT = new NLUfcExtReadT();
                mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }
            // Reports bytecnt as wordCount * 2, for example 4 words give 8, and always sends an
            // empty accesspwd. A disabled setting returns sDefValue.
            if (mReadExtT.enable) {
                byte bank = mReadExtT.memoryBank;
                int len = mReadExtT.wordCount * 2;
                int startaddr = mReadExtT.wordPointer;
                try {
                    JSONObject jObjTemp = new JSONObject();
                    jObjTemp.put("bank", bank);
                    jObjTemp.put("bytecnt", len);
                    jObjTemp.put("startaddr", startaddr);
                    jObjTemp.put("accesspwd", "");
                    String sValue = jObjTemp.toString();
                    Log.d(TAG, "--getParam, TAG_EMBEDEDDATA sValue:= " + sValue);
                    return sValue;
                } catch (Exception e) {
                    Log.w(TAG, "--getParam, get TAG_EMBEDEDDATA failed.", e);
                }
            }
        } else if ("TAG_FILTER".equals(paramKey)) {
            if (mFilterT == null) {
                mFilterT = new NLUfcFilterT();
                mApisModule.nlUFCGetUfcFilter(mFilterT);
            }
            if (mFilterT.enable) {
                byte bank = mFilterT.memoryBank;
                byte bitlen = mFilterT.lenBits;
                // Hex data covers lenBits / 8 whole bytes, so a 12-bit filter reports only 1 byte.
                // A disabled filter or a JSON error returns sDefValue.
                String hexData = NLApisModule.bytesToHexStr(mFilterT.data, 0, mFilterT.lenBits / 8);
                int startaddr = mFilterT.addrBits;
                int invert = mFilterT.bInverse ? 1 : 0;
                try {
                    JSONObject jObjTemp = new JSONObject();
                    jObjTemp.put("bank", bank);
                    jObjTemp.put("fdata", hexData);
                    jObjTemp.put("flen", bitlen);
                    jObjTemp.put("startaddr", startaddr);
                    jObjTemp.put("isInvert", invert);
                    String sValue = jObjTemp.toString();
                    Log.d(TAG, "--getParam, TAG_FILTER sValue:= " + sValue);
                    return sValue;
                } catch (Exception e) {
                }
            }
        } else if ("SINGLE_TAG_ANT".equals(paramKey) && "PARAM_SINGLE_TAG_ANT_ID".equals(paramName)) {
            // Returns the antenna stored by the ByAnt methods or by setParam SINGLE_TAG_ANT; it is
            // not read from the device.
            return String.valueOf(mSingleTagAntId);
        }
        return sDefValue;
    }

    /**
     * Unknown keys and branches that fall through return IO_ERR. Most branches follow one pattern:
     * fetch the struct on first use, change fields, send it, and on failure re-read it from the
     * device so the cache matches the device again.
     */
    @Override
    public READER_STATE setParam(String paramKey, String paramName, String sValue) {
        if(!isConnectedAndReady||mApisModule==null){
            Log.d(TAG, "---setParam, it is not connect, fail to setParams.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        // A non-digit value does not match this branch; it goes through the rest of the chain and
        // ends as IO_ERR.
        if ("INVENTORY_SCENE".equals(paramKey) && TextUtils.isDigitsOnly(sValue)) {
            int scene = Integer.parseInt(sValue);
            int rCode = mApisModule.nlUFCSetInventoryScene((byte) scene);
            return Mapper.ResultCode.map(rCode);
        } else if (paramKey.equals("TAG_FILTER")) {
            // On the first TAG_FILTER set, the device's filter is read into a new NLUfcFilterT.
            if (mFilterT == null) {
                mFilterT = new NLUfcFilterT();
                mApisModule.nlUFCGetUfcFilter(mFilterT);
            }
            // A PARAM_CLEAR name or a null value disables both the local filter and the device
            // filter. On failure only the device copy is re-read; the local flag stays off.
            if ("PARAM_CLEAR".equals(paramName) || null == sValue) {
                mTagFilterEnable = false;
                mTagFilterDetails.enableFilter = false;
                mFilterT.enable = false;
                int rCode = mApisModule.nlUFCSetUfcFilter(mFilterT);
                READER_STATE er = Mapper.ResultCode.map(rCode);
                if (er != READER_STATE.OK_ERR) {
                    mFilterT = new NLUfcFilterT();
                    mApisModule.nlUFCGetUfcFilter(mFilterT);
                }
                return er;
            }
            try {
                JSONObject jsonObject = new JSONObject(sValue);
                // The required keys are read before either copy changes, so bad JSON leaves both
                // as they were.
                readFilterKeys(jsonObject);
                mTagFilterEnable = true;
                mTagFilterDetails.enableFilter = true;
                mTagFilterDetails.memoryBank = (byte) Mapper.BankFilter.map(jsonObject.getInt("bank"));
                mTagFilterDetails.addrBits = (byte) jsonObject.getInt("startaddr");
                // flen is optional; without it the bit length is four times the hex length, so
                // "E200" gives 16. Both copies take the same value, cast to a byte.
                int len = jsonObject.optInt("flen", -1);
                if (len != -1)
                    mTagFilterDetails.lenBits = (byte) len;
                else
                    mTagFilterDetails.lenBits = (byte) (jsonObject.getString("fdata").length() * 4);
                mTagFilterDetails.data = NLApisModule.hexStrToBytes(jsonObject.getString("fdata"));
                mFilterT.enable = true;
                mFilterT.memoryBank = (byte) Mapper.BankFilter.map(jsonObject.getInt("bank"));
                mFilterT.addrBits = (byte) jsonObject.getInt("startaddr");
                if (len != -1)
                    mFilterT.lenBits = (byte) len;
                else
                    mFilterT.lenBits = (byte) (jsonObject.getString("fdata").length() * 4);
                mFilterT.data = NLApisModule.hexStrToBytes(jsonObject.getString("fdata"));
                // isInvert is required: if it is missing getInt throws after the local copy was
                // updated, the exception is logged, and the call ends as IO_ERR.
                mFilterT.bInverse = ((byte) jsonObject.getInt("isInvert")) != 0;
                int rCode = mApisModule.nlUFCSetUfcFilter(mFilterT);
                READER_STATE er = Mapper.ResultCode.map(rCode);
                if (er != READER_STATE.OK_ERR) {
                    mFilterT = new NLUfcFilterT();
                    mApisModule.nlUFCGetUfcFilter(mFilterT);
                }
                Log.d(TAG, "--setParam, set TAG_FILTER, sValue:=" + sValue + ",er:=" + er.name());
                return er;
            } catch (Exception e) {
                Log.d(TAG, "--setParam, set filter datas failed.", e);
            }
        } else if (paramKey.equals("RF_ANTPOWER")) {
            // A JSON parse error is rethrown as a RuntimeException rather than returned as a
            // state.
            try {
                JSONArray jSONArray = new JSONArray(sValue);
                int length = jSONArray.length();
                if (mNlUrmAntsParamT == null) {
                    mNlUrmAntsParamT = new NLUrmAntsParamT();
                    mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                }
                // validAnts is forced to 1, so only the first JSON entry is applied and the rest
                // are ignored.
                mNlUrmAntsParamT.validAnts = 1;
                int antCount = mNlUrmAntsParamT.validAnts;
                if (length > antCount) {
                    length = antCount;
                }
                for (int i = 0; i < length; i++) {
                    JSONObject jObjTemp = jSONArray.getJSONObject(i);
                    int antid = jObjTemp.optInt("antid");
                    int readPower = jObjTemp.optInt("readPower");
                    int writePower = jObjTemp.optInt("writePower");
                    boolean antEnable = jObjTemp.optBoolean("enable");
                    // Powers of 100 or more are divided by 100 with integer division: 3000 becomes
                    // 30 and 2950 becomes 29.
                    if (readPower >= 100) {// values of 100 or more are scaled down by 100
                        readPower = readPower / 100;
                    }
                    if (writePower >= 100) {
                        writePower = writePower / 100;
                    }
                    // A missing or zero antid becomes i + 1, so the first entry gets 1, and values
                    // above 4 are clamped to 4. A missing enable reads as false.
                    if (antid == 0) {
                        antid = i + 1;
                    }
                    if (antid > 4) {
                        antid = 4;
                    }
                    mNlUrmAntsParamT.antsCfg[i].antNo = (byte) antid;
                    mNlUrmAntsParamT.antsCfg[i].txPowerInv = (short) readPower;
                    mNlUrmAntsParamT.antsCfg[i].txPowerTag = (short) writePower;
                    mNlUrmAntsParamT.antsCfg[i].enable = antEnable;
                }
                int rCode = mApisModule.nlUFCSetAntsPower(mNlUrmAntsParamT);
                READER_STATE er = Mapper.ResultCode.map(rCode);
                // On failure a fresh struct is read so the cache reflects the device, including
                // its own validAnts count.
                if (er != READER_STATE.OK_ERR) {
                    NLUrmAntsParamT tempAp = new NLUrmAntsParamT();
                    mApisModule.nlUFCGetAntsPower(tempAp);
                    mNlUrmAntsParamT = tempAp;
                }
                Log.d(TAG, "--setParam, set RF_ANTPOWER, sValue:=" + sValue + ",er:=" + er.name());
                return er;
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        } else if (paramKey.equals("POTL_GEN2_SESSION")) {
            // Only the first comma-separated value is used, so "1,0" sets session 1; no values
            // fall through to IO_ERR.
            int[] ints = UHFConstants.convertToIntArray(sValue, ",");
            if (ints != null && ints.length > 0) {
                byte session = (byte) ints[0];
                if (mProtoT == null) {
                    mProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                mProtoT.session = session;
                int rCode = mApisModule.nlUFCSetTagProtocal(mProtoT);
                READER_STATE er = Mapper.ResultCode.map(rCode);
                if (er != READER_STATE.OK_ERR) {
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                Log.d(TAG, "--setParam, set POTL_GEN2_SESSION, sValue:=" + sValue + ",er:=" + er.name());
                return er;
            }
        } else if (paramKey.equals("POTL_GEN2_Q")) {
            int[] ints = UHFConstants.convertToIntArray(sValue, ",");
            if (ints != null && ints.length > 0) {
                int qIt = ints[0];
                if (mProtoT == null) {
                    mProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                // -1 switches to adaptive Q and keeps the old initialQ; any other value is cast to
                // a byte and set as a fixed Q.
                if (qIt == -1) {
                    mProtoT.fixedQMode = false;
                    int rCode = mApisModule.nlUFCSetTagProtocal(mProtoT);
                    READER_STATE er = Mapper.ResultCode.map(rCode);
                    if (er != READER_STATE.OK_ERR) {
                        mApisModule.nlUFCGetTagProtocal(mProtoT);
                    }
                    Log.d(TAG, "--setParam, set POTL_GEN2_Q, sValue:=" + sValue + ",er:=" + er.name());
                    return er;
                } else {
                    mProtoT.initialQ = (byte) qIt;
                    mProtoT.fixedQMode = true;
                    int rCode = mApisModule.nlUFCSetTagProtocal(mProtoT);
                    READER_STATE er = Mapper.ResultCode.map(rCode);
                    if (er != READER_STATE.OK_ERR) {
                        mApisModule.nlUFCGetTagProtocal(mProtoT);
                    }
                    Log.d(TAG, "--setParam, set POTL_GEN2_Q, sValue:=" + sValue + ",er:=" + er.name());
                    return er;
                }
            }
            return READER_STATE.IO_ERR;
        } else if ("INV_FIELD_RSSI".equals(paramKey)) {
            // Only 1 enables RSSI; any other integer disables it, and a non-numeric value makes
            // parseInt throw out of setParam.
            int rssi = Integer.parseInt(sValue);
            if (mAdditionalDataT == null) {
                mAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
            }
            mAdditionalDataT.enRssi = (rssi == 1) ? true : false;
            int rCode = mApisModule.nlUFCSetTagAdditionCfg(mAdditionalDataT);
            READER_STATE er = Mapper.ResultCode.map(rCode);
            if (er != READER_STATE.OK_ERR) {
                mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
            }
            Log.d(TAG, "--setParam, set INV_FIELD_RSSI, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        } else if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            // Same rule as RSSI: 1 enables the frequency field, any other integer disables it.
            int ifF = Integer.parseInt(sValue);
            if (mAdditionalDataT == null) {
                mAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
            }
            mAdditionalDataT.enAntfreq = (ifF == 1) ? true : false;
            int rCode = mApisModule.nlUFCSetTagAdditionCfg(mAdditionalDataT);
            READER_STATE er = Mapper.ResultCode.map(rCode);
            if (er != READER_STATE.OK_ERR) {
                mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
            }
            Log.d(TAG, "--setParam, set INV_FIELD_FREQUENCE, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            int[] ints = UHFConstants.convertToIntArray(sValue, ",");
            if (ints != null && ints.length > 0) {
                int modeIt = ints[0];
                if (mProtoT == null) {
                    mProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                // The library encoding is turned into the device rfMode by Mapper.Mode.it2Yjy, the
                // inverse of the getParam branch.
                mProtoT.rfMode = (short) Mapper.Mode.it2Yjy(modeIt);
                int rCode = mApisModule.nlUFCSetTagProtocal(mProtoT);
                READER_STATE er = Mapper.ResultCode.map(rCode);
                if (er != READER_STATE.OK_ERR) {
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                Log.d(TAG, "--setParam, set POTL_GEN2_TAGENCODING, sValue:=" + sValue + ",er:=" + er.name());
                return er;
            }
        } else if (paramKey.equals("POTL_GEN2_TARGET")) {
            int[] ints = UHFConstants.convertToIntArray(sValue, ",");
            if (ints != null && ints.length > 0) {
                int itValue = ints[0];
                if (mProtoT == null) {
                    mProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                //values：0：A 1：B 2：AB  3：BA
                if (itValue == 0) {
                    mProtoT.startTarget = 0;
                    mProtoT.dualTarget = false;
                } else if (itValue == 1) {
                    mProtoT.startTarget = 1;
                    mProtoT.dualTarget = false;
                } else if (itValue == 2) {
                    mProtoT.startTarget = 0;
                    mProtoT.dualTarget = true;
                } else if (itValue == 3) {
                    mProtoT.startTarget = 1;
                    mProtoT.dualTarget = true;
                } else {
                    Log.d(TAG, "--setParam, set POTL_GEN2_TARGET, sValue:=" + sValue + ",er:=" + READER_STATE.IO_ERR.name());
                    return READER_STATE.IO_ERR;
                }
                int rCode = mApisModule.nlUFCSetTagProtocal(mProtoT);
                READER_STATE er = Mapper.ResultCode.map(rCode);
                if (er != READER_STATE.OK_ERR)
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                Log.d(TAG, "--setParam, set POTL_GEN2_TARGET, sValue:=" + sValue + ",er:=" + er.name());
                return er;
            }
        } else if (paramKey.equals("INV_POLICY")) {
            // Empty or non-digit values return CMD_FAILED_ERR before setInvMode is reached.
            if (TextUtils.isEmpty(sValue) || !TextUtils.isDigitsOnly(sValue))
                return READER_STATE.CMD_FAILED_ERR;
            // Only digit strings reach here; the mode is applied through setInvMode.
            READER_STATE er = setInvMode(Integer.parseInt(sValue));
            Log.d(TAG, "--setParam, set INV_POLICY, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        } else if (paramKey.equals("FREQUENCY_REGION")) {
            // The value is mapped to a device region ID, the default hop table for that region
            // replaces the cached list, and cntFreqs follows the table length.
            int regionId = Mapper.Region.map(Integer.parseInt(sValue));
            int[] freqs = getFreqs(regionId);
            if (nlUrmFreqsT == null) {
                nlUrmFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
            }
            nlUrmFreqsT.regionId = (byte) regionId;
            nlUrmFreqsT.cntFreqs = (byte) freqs.length;
            nlUrmFreqsT.freqs = freqs;
            int rCode = mApisModule.nlUFCSetFreqList(nlUrmFreqsT);
            READER_STATE er = Mapper.ResultCode.map(rCode);
            if (er != READER_STATE.OK_ERR)
                mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
            Log.d(TAG, "--setParam, set FREQUENCY_REGION, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        } else if (paramKey.equals("FREQUENCY_HOPTABLE")) {
            // Replaces the hop table with the given list and leaves the region unchanged; a null
            // parse result returns IO_ERR.
            int[] hops = UHFConstants.convertToIntArray(sValue, ",");
            if (hops == null)
                return READER_STATE.IO_ERR;
            if (nlUrmFreqsT == null) {
                nlUrmFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
            }
            nlUrmFreqsT.cntFreqs = (byte) hops.length;
            nlUrmFreqsT.freqs = hops;
            int rCode = mApisModule.nlUFCSetFreqList(nlUrmFreqsT);
            READER_STATE er = Mapper.ResultCode.map(rCode);
            if (er != READER_STATE.OK_ERR)
                mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
            Log.d(TAG, "--setParam, set FREQUENCY_HOPTABLE, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        } else if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            // bytecnt is halved into words: 8 gives 4 words, and 7 gives 3. bank is passed as
            // given, and getParam reports it the same way. A JSON error returns IO_ERR without
            // sending the struct.
            if (mReadExtT == null) {
                // Created empty rather than read from the device, so fields the JSON does not set
                // keep default values.
                mReadExtT = new NLUfcExtReadT();
            }
            // Clears on a null value, or on PARAM_CLEAR together with "1". A missing accesspwd
            // keeps the struct's current password.
            if (sValue == null || (paramName.equals("PARAM_CLEAR") && "1".equals(sValue))) {
                mReadExtT.enable = false;
            } else {
                try {
                    JSONObject jObjTemp = new JSONObject(sValue);
                    int bank = jObjTemp.optInt("bank");
                    int startaddr = jObjTemp.optInt("startaddr");
                    int len = jObjTemp.optInt("bytecnt");
                    String accessPassword = jObjTemp.optString("accesspwd");
                    byte[] accesspwd = null;
                    if (!TextUtils.isEmpty(accessPassword)) {
                        accesspwd = NLApisModule.hexStrToBytes(accessPassword);
                    }
                    mReadExtT.enable = true;
                    mReadExtT.wordCount = (byte) (len / 2);
                    mReadExtT.memoryBank = (byte) bank;
                    mReadExtT.wordPointer = startaddr;
                    if (null != accesspwd)
                        mReadExtT.accessPwd = accesspwd;
                } catch (Exception e) {
                    Log.w(TAG, "--setParam, set TAG_EMBEDEDDATA failed.", e);
                    return READER_STATE.IO_ERR;
                }
            }
            int rCode = mApisModule.nlUFCSetUfcAdditionalRead(mReadExtT);
            READER_STATE er = Mapper.ResultCode.map(rCode);
            if (er != READER_STATE.OK_ERR) {
                // On failure the struct is replaced by a fresh read so getParam reports the
                // device's setting.
                mReadExtT = new NLUfcExtReadT();
                mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }
            Log.d(TAG, "--setParam, set TAG_EMBEDEDDATA, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        } else if (paramKey.equals("INV_CLEAR_CACHE")) {
            // Accepted without contacting the device.
            return READER_STATE.OK_ERR;
        } else if ("URM_ProtocolCfg_Gen2".equals(paramKey)) {
        } else if (paramKey.equals("FAST_ID")) {
            if (mProtoT == null) {
                mProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mProtoT);
            }
            // Only "1" enables FastID; any other value, null included, disables it.
            mProtoT.fastIdEnable = "1".equals(sValue) ? true : false;
            int rCode = mApisModule.nlUFCSetTagProtocal(mProtoT);
            READER_STATE er = Mapper.ResultCode.map(rCode);
            if (er != READER_STATE.OK_ERR) {
                mApisModule.nlUFCGetTagProtocal(mProtoT);
            }
            Log.d(TAG, "--setParam, set FAST_ID, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        } else if ("SINGLE_TAG_ANT".equals(paramKey) && "PARAM_SINGLE_TAG_ANT_ID".equals(paramName) && !TextUtils.isEmpty(sValue)) {
            // Stored locally and used by the next tag operation; a non-digit value falls through
            // to IO_ERR.
            if (TextUtils.isDigitsOnly(sValue)) {
                mSingleTagAntId = Integer.parseInt(sValue);
                return READER_STATE.OK_ERR;
            }
        } else if ("CARRIER_WAVE".equals(paramKey)) {
            if ("PARAM_DO_CARRIER_WAVE_REMAIN".equals(paramName)) {
                boolean enable = ("1".equals(sValue));
                // Only "1" turns the carrier on; other values turn it off. Other names under
                // CARRIER_WAVE return IO_ERR.
                int rCode = mApisModule.nlUFCSetCarrayWaveRemainOn(enable);
                READER_STATE er = Mapper.ResultCode.map(rCode);
                Log.d(TAG, String.format("---setParam, PARAM_DO_CARRIER_WAVE_REMAIN,rCode:=[%d] er:=[%s]", rCode, er.name()));
                return er;
            }
        }

        return READER_STATE.IO_ERR;
    }

    /**
     * Only mode 0 is accepted. It applies four settings through the settings service in order
     * (scene 0, session 0, the encoding Mapper gives for 285, target 2 which is AB) and stops at
     * the first one that does not return OK_ERR, returning that state.
     */
    private READER_STATE setInvMode(int mode) {
        Log.d(TAG, "setInvMode: " + mode);
        if (mode != 0)
            return READER_STATE.IO_ERR;

        int it_session = 0;
        int it_target = 2;//ab
        int it_Encoding = Mapper.Mode.yJy2It(285);
        READER_STATE rCode = READER_STATE.IO_ERR;
        rCode = mSettingsService.setParam("INVENTORY_SCENE", "PARAM_INVENTORY_SCENE", "" + 0);
        if (rCode == READER_STATE.OK_ERR)
            rCode = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", "" + it_session);
        if (rCode == READER_STATE.OK_ERR)
            rCode = mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", "" + it_Encoding);
        if (rCode == READER_STATE.OK_ERR)
            rCode = mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", "" + it_target);
        return rCode;
    }


    /**
     * Returns true only when the adapter was connected, disconnect succeeded, the saved settings
     * were cleared and the reconnect returned OK_ERR. When not connected, settings are still
     * cleared but the result is false. mDevPath is copied first because disconnect nulls it.
     */
    @Override
    public boolean restoreDefaultSettings() {
        try {
            boolean bRet = false;
            boolean connected = isConnected();
            String devPath = mDevPath;
            READER_STATE rCode = READER_STATE.IO_ERR;
            if (isConnected()) {
                rCode = disconnect();
            } else {
                rCode = READER_STATE.OK_ERR;
            }
            if (rCode == READER_STATE.OK_ERR) {
                //清空本地缓存信息
                boolean rst = mSettingsService.clearSavedUHFSettings();
                if (rst && connected) {
                    // The reconnect waits 500 ms after clearing settings before calling connect
                    // with the copied path.
                    Thread.sleep(500);
                    rCode = connect(devPath);
                    Log.d(TAG, "Reconnect on restore default, state: " + rCode.name());
                } else
                    rCode = READER_STATE.CMD_FAILED_ERR;
            }
            Log.d(TAG, "Reset default settings complete, state: " + rCode.name());
            bRet = rCode == READER_STATE.OK_ERR;
            return bRet;
        } catch (Exception e) {
            Log.w(TAG, "Do reset default settings failed.", e);
            return false;
        }
    }


    @Override
    public ConnectionInfo getConnectionInfo() {
        if (!isConnectedAndReady)
            return null;
        // Returns null until the ready flag is set; the device model comes from the cached SKU.
        return ConnectionInfo.create(mDevPath, 1, getUHFDeviceModel());
    }

    /**
     * Wraps one name and value in a map and delegates to modifySpecifiedFields.
     */
    public <T, K> T modifySpecifiedField(String fieldName, K fieldValue, T bean) {
        HashMap<String, K> map = new HashMap<>();
        map.put(fieldName, fieldValue);
        return modifySpecifiedFields(map, bean);
    }

    /**
     * Reads the bean's current values from the device by reflection, then overwrites the named
     * public fields on that object and returns it; nothing is written back to the device. A
     * missing field or access error returns null, and a value of the wrong type throws
     * IllegalArgumentException.
     */
    public <T, Vs> T modifySpecifiedFields(Map<String, Vs> podMap, T bean) {
        try {
            T oldBean = getBeanValueFromDevice(bean);
            for (String fieldName : podMap.keySet()) {
                // getField finds public fields only, including inherited ones; a non-public name
                // throws NoSuchFieldException and leads to null.
                Field field = oldBean.getClass().getField(fieldName);
                field.setAccessible(true);
                field.set(oldBean, podMap.get(fieldName));
            }
            return oldBean;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Refreshes the bean from the device, then reads one public field and casts it unchecked to T,
     * so a wrong T fails at the caller. Arrays are logged item by item; a missing field returns
     * null.
     */
    public <T, K> T getBeanFieldValueFromDevice(K oldBean, String fieldName) {
        T fieldValue = null;
        try {
            oldBean = getBeanValueFromDevice(oldBean);
            Field field = oldBean.getClass().getField(fieldName);
            field.setAccessible(true);
            fieldValue = (T) field.get(oldBean);
            Log.d(TAG, "getBeanFieldValue: " + String.format("fieldName:%s,fieldValue:%s", fieldName, Wrapper.isArray(fieldValue) ? Wrapper.arrayItem2String(fieldValue) : fieldValue));
            return fieldValue;
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Finds an NLApisModule method whose name contains "Get" and whose only parameter has the same
     * simple class name as the bean, invokes it on mApisModule to fill the bean, and caches it by
     * that name. If nothing matches, the bean comes back unchanged and nothing is cached.
     * Reflection failures are rethrown as RuntimeException.
     */
    public <T> T getBeanValueFromDevice(T bean) {
        Method[] apisModuleDeclaredMethods = NLApisModule.class.getDeclaredMethods();
        if (isInCache(bean.getClass().getSimpleName())) {
            return invokeFromCached(bean);
        }
        // getDeclaredMethods returns methods in no fixed order, so if several getters take the
        // same type, whichever comes first is used and cached.
        for (Method method : apisModuleDeclaredMethods) {
            //            这里的实现是通过遍历所有NLAisModule中的方法，拿到判断其 如果是含Get的方法，然后判断其参数 如果是类的bean则反射执行这个get方法赋值
            String methodName = method.getName();
            if (methodName.contains("Get")) {
                if (method.getParameterTypes().length == 1) {
                    if (method.getParameterTypes()[0].getSimpleName().equals(bean.getClass().getSimpleName())) {
                        try {
                            mBeanMethodMap.put(bean.getClass().getSimpleName(), method);
                            method.invoke(mApisModule, bean);
                            return bean;
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException(e);
                        } catch (InvocationTargetException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        }
        return bean;
    }

    /**
     * Keys are simple names only, so two classes with the same simple name in different packages
     * share one cached method.
     */
    private static boolean isInCache(String simpleName) {
        return mBeanMethodMap.keySet().contains(simpleName);
    }

    /**
     * Reuses the cached getter with the current mApisModule.
     */
    private <T> T invokeFromCached(T bean) {
        Method method = mBeanMethodMap.get(bean.getClass().getSimpleName());
        try {
            method.invoke(mApisModule, bean);
            return bean;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    private int[] getFreqs(int regionId) {
        // regionId is the device ID from Mapper.Region.map: 10 selects DEF_FREQS_CHINA, 7
        // DEF_FREQS_ETSI_LOWER, -1 DEF_FREQS_ALL, and every other value DEF_FREQS_FCC.
        int[] freqs = NLArgUrmDefines.DEF_FREQS_FCC;
        if (regionId == 10) {
            freqs = NLArgUrmDefines.DEF_FREQS_CHINA;
        }
        if (regionId == 7) {
            freqs = NLArgUrmDefines.DEF_FREQS_ETSI_LOWER;
        }
        if (regionId == -1) {
            freqs = NLArgUrmDefines.DEF_FREQS_ALL;
        }
        return freqs;
    }

    /**
     * Defaults to antenna 1; the ByAnt methods and SINGLE_TAG_ANT change it, and it is copied into
     * the shared limitArgs of each tag operation.
     */
    private int mSingleTagAntId = 1;

    /**
     * Runs on the static background looper, not the main thread. Messages with what 100 are
     * ignored; the rest carry an int "event" and a byte array "Msg" in their Bundle.
     */
    protected Handler mUIHandler = new Handler(looper) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 100) {
                super.handleMessage(msg);
                Bundle data = msg.getData();
                int event_id = data.getInt("event");
                byte[] msg_bytes = data.getByteArray("Msg");
                if (event_id == 12) {
                    // a single inventoried tag

                    NLInvTagT nlInvTagT = NLInvTagT.parser(msg_bytes);
                    // Each message holds one tag, mapped to a one-element TagInfo array.
                    TagInfo[] tagInfos = {Mapper.TagInfos.map(nlInvTagT)};

                    mResultSender.sendResult(tagInfos, null);
                } else if (event_id == 17) {
                    NLVswrResultT nlVswrResultT = NLVswrResultT.parser(msg_bytes);
                    SwrInfo swrInfo = new SwrInfo();
                    // A frequency of 0 marks the end of a sweep and sets the finished flag;
                    // otherwise the text is the frequency and the ratio to two decimals, for
                    // example 920125 and 1.234 give "SWR: 920125 1.23".
                    if (nlVswrResultT.frequencyKhz == 0) {
                        swrInfo.setFinish(true);
                    } else {
                        DecimalFormat fnum = new DecimalFormat("0.00");
                        String swr = "SWR: " + nlVswrResultT.frequencyKhz + " " + fnum.format(nlVswrResultT.swr);
                        swrInfo.setData(swr);
                    }
                    Log.d(TAG, "handleMessage: " + swrInfo.getData());
                    mResultSender.sendResultByBroadcast(swrInfo.getData());
                } else if (event_id == 30) {
                    // connection state change; 101 means the module is ready
                    byte b = msg_bytes[0];
                    Log.d(TAG, "handleMessage ble state : " + b);
                    // Only a first byte of 101 changes state: it sets the volatile ready flag and
                    // counts down the shared latch.
                    if (101 == b) {
                        isConnectedAndReady = true;
                        latch.countDown();
                    }
                }
            }
        }
    };

    @Override
    public void ready() {
    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener listener) {

    }

    @Override
    public void destroy() {
    }

    @Override
    public READER_STATE doUpdateFirmware(String fwFilePath) {
        return null;
    }


    @Override
    public UHFConfigInfo loadModuleInfo() {
        return null;
    }

    @Override
    public Map<String, java.lang.Object> getAllParams() {
        return null;
    }

    @Override
    public UHFConfigInfo getUHFModuleInfo() {
        return null;
    }

    @Override
    public boolean isDeviceAvailable() {
        return false;
    }
}
