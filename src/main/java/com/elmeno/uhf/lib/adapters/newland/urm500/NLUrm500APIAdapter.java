/*
 * Drives a UHF RFID module through NLApisModule and maps its numeric codes and structures onto the
 * UHFReader interface. connect opens the serial path and starts a background handler that turns
 * module events into TagInfo results or SWR broadcasts for the ResultSender, and disconnect tears
 * that down again. Single-tag read, write, lock and kill calls all pass one shared filter object,
 * which setParam("TAG_FILTER") fills in. getParam and setParam turn string keys and JSON or
 * comma-separated values into module structures, which are cached, filled from the device on first
 * use and read back after a failed write. Every device call requires isConnectedAndReady, which
 * only a successful connect sets, and reflection helpers find module getter methods by their
 * parameter type.
 */
package com.elmeno.uhf.lib.adapters.newland.urm500;

import aidc.uhf.pda.args_comm.NLApisModule;
import aidc.uhf.pda.args_comm.NLArgUrmDefines;
import aidc.uhf.pda.args_comm.NLInvTagT;
import aidc.uhf.pda.args_comm.NLSwrParamT;
import aidc.uhf.pda.args_comm.NLUfcExtCmdReadT;
import aidc.uhf.pda.args_comm.NLUfcExtCmdsT;
import aidc.uhf.pda.args_comm.NLUfcFilterT;
import aidc.uhf.pda.args_comm.NLUfcMultiSelectT;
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
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.Wrapper;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFSerialBaseAdapter;
import com.elmeno.uhf.lib.adapters.newland.Mapper;
import com.elmeno.uhf.lib.data.ConnectionInfo;
import com.elmeno.uhf.lib.services.IOnUHFDeviceStateChangeListener;
import com.elmeno.uhf.lib.services.UHFSettingService;
import com.elmeno.uhf.lib.util.PowerSwitch;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用 nl-uhf API 的 UHF 手持适配器
 */
public class NLUrm500APIAdapter extends UHFSerialBaseAdapter {

    private static final String TAG = NLUrm500APIAdapter.class.getSimpleName();
    /**
     * Holds the full "path[:baud]" string given to connect; restoreDefaultSettings reconnects with
     * it, and disconnect sets it to null.
     */
    private String mDevPath = "";

    private boolean mTagFilterEnable = false;
    /**
     * The one filter object that every single-tag read, write, lock and kill hands over by
     * reference as limitArgs, so a TAG_FILTER setting limits all of them. The timeout that a read
     * or write stores in it stays there for later calls, and disconnect does not reset it, so the
     * filter outlives a reconnect.
     */
    private NLUfcTagOpCommonT mTagFilterDetails = new NLUfcTagOpCommonT();

    /**
     * These structures start as null, are created on first use (setParam fills them from the
     * module before changing a field), act as caches shared by getParam and setParam, and are all
     * set to null by disconnect.
     */
    private NLUfcExtCmdsT mExtCmds;
    private NLUfcFilterT mFilterT;
    private NLUrmTagAddtionalDataT mTagAdditionalDataT;
    /**
     * The last antenna power table read by getParam("RF_ANTPOWER") or sent by
     * setParam("RF_ANTPOWER"); setParam("IS_PLAID_MODE", "0") sends this table back unchanged.
     */
    private NLUrmAntsParamT mNlUrmAntsParamT;
    private NLUrmProtoT mTagProtoT;
    private NLUrmFreqsT mFreqsT;


    protected Context mCtx;
    protected UHFSettingService mSettingsService;
    /**
     * True only after nlUFCInvStart succeeded; startTagInventory checks it to avoid a second
     * start, and stopTagInventory and ready clear it.
     */
    protected boolean isInv;

    /**
     * Static, so every adapter instance shares one handler thread; each initNLApis starts a new
     * thread and disconnect quits the current one.
     */
    static HandlerThread handlerThread;
    /**
     * Every device operation checks this first. It is set only after urm500Open succeeds and
     * cleared by disconnect; volatile makes a write on one thread visible to callers on other
     * threads.
     */
    protected volatile boolean isConnectedAndReady = false;


    /**
     * Cached SKU from the factory info; isConnected treats any non-empty value as connected, which
     * is why disconnect clears it.
     */
    private String mUhfDeviceModel;

    /**
     * Milliseconds; copied into maxOpTimeoutMs before each single-tag read and write.
     */
    private int SINGLE_TAG_OP_TIMEOUT = 500;

    private IOnUHFDeviceStateChangeListener mOnUHFDeviceStateChangeListener;

    /**
     * Only stores the collaborators; no device access happens here, and the API module is created
     * by the first connect.
     */
    public NLUrm500APIAdapter(Context ctx, UHFSettingService settingsService, ResultSender resultSender) {
        mCtx = ctx;
        mSettingsService = settingsService;
        mResultSender = resultSender;
    }


    private void initNLApis() {
        // The module is created once per connection; disconnect sets it to null, so the next
        // connect runs this method again and gets a fresh module and handler thread.
        mApisModule = new NLApisModule();
        //NL_Apis指定的消息处理,更新ui界面时填写mUIHandler
        handlerThread = new HandlerThread("myHandlerThread");
        handlerThread.start();
        // The handler runs on handlerThread's looper, so module callbacks are handled off the main
        // thread. Each message carries a Bundle with an int "event" and a byte array "Msg".
        mApisModule.mUIHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages whose what is 100 are dropped; all others are dispatched on their event
                // id, and ids other than 12 and 17 are ignored.
                if (msg.what != 100) {
                    Bundle bundle = msg.getData();
                    int eventId = bundle.getInt("event");
                    byte[] array = bundle.getByteArray("Msg");
                    if (eventId == 12) {
                        // An event 12 message holds one tag record, parsed by NLInvTagT and mapped
                        // to a TagInfo. It is sent as a one-element array, so during inventory the
                        // ResultSender receives tags one message at a time.
                        TagInfo[] tagInfos = {Mapper.TagInfos.map(NLInvTagT.parser(array))};
                        mResultSender.sendResult(tagInfos, null);
                    } else if (eventId == 17) {
                        SwrInfo swrInfo = new SwrInfo();
                        NLVswrResultT nlVswrResultT = NLVswrResultT.parser(array);
                        // A frequency of 0 ends the sweep: only the finish flag is set, the data
                        // is never filled, and this SwrInfo's data is still broadcast below.
                        if (nlVswrResultT.frequencyKhz == 0) {
                            swrInfo.setFinish(true);
                        } else {
                            DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
                            // The pattern "0.00" always gives two decimals, so frequencyKhz 920125
                            // with swr 1.5 produces "SWR: 920125 1.50".
                            swrInfo.setData("SWR: " + nlVswrResultT.frequencyKhz + " " + decimalFormat.format(nlVswrResultT.swr));
                        }
                        Log.d(TAG, "handleMessage: " + swrInfo.getData());
                        mResultSender.sendResultByBroadcast(swrInfo.getData());
                    }
                }
            }
        };
    }

    @Override
    public void destroy() {

    }

    @Override
    public void ready() {
        // Clears only the local flag; no stop command goes to the module.
        isInv = false;
    }

    @Override
    public boolean isDeviceAvailable() {
        return false;
    }

    @Override
    public UHFReader.READER_STATE connect(String sDevPath) {
        // The module type check runs before the path is validated, so an unknown module is
        // reported even when the path is empty.
        if (!detectModuleType()) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        if (TextUtils.isEmpty(sDevPath) ) {
            return UHFReader.READER_STATE.INVALID_PARA;
        }
        // A value like "/dev/ttyS1:115200" yields path "/dev/ttyS1" and baud 115200. A lone ":"
        // splits into an empty array and is rejected below.
        String[] info = sDevPath.split(":");
        if (info == null || info.length < 1) {
            return UHFReader.READER_STATE.INVALID_PARA;
        }
        mDevPath = sDevPath;
        if (mApisModule == null) {
            initNLApis();
        }
        // Baud rate used when the path has no ":rate" suffix.
        int baudrate = 921600;
        if (info.length > 1){
            // A suffix that is not a number makes parseInt throw NumberFormatException, which
            // reaches the caller before the port is opened.
            baudrate = Integer.parseInt(info[1]);
        }

        int rc = mApisModule.urm500Open(info[0], baudrate);
        //帮助定位连接异常问题
        Log.d(TAG, "eurm_errno: " + rc);
        UHFReader.READER_STATE er = Mapper.ResultCode.map(rc);
        // The raw code is mapped to a READER_STATE; only OK_ERR counts as connected.
        if (er == UHFReader.READER_STATE.OK_ERR) {
            // The flag must be set before effectParams, because the settings service applies
            // stored values through setParam, and setParam returns early while this flag is false.
            isConnectedAndReady = true;
            effectParams();
        } else {
            // After a failed open, disconnect closes the module and clears all cached state and
            // the handler thread, so the next connect starts from scratch.
            disconnect();
        }
        Log.d(TAG, "effectParams end ");
        Log.d(TAG, String.format("---Connect, complete. er:=[%s]", er.name()));
        return er;
    }

    protected void effectParams() {
        mSettingsService.effectParams(this);
    }



    @Override
    public UHFReader.READER_STATE disconnect() {
        final String tag = "--- Enter disconnect ---";
        Log.d(TAG, tag);
        // Inventory is stopped first, while isConnectedAndReady is still true; once the flag is
        // cleared below, stopTagInventory would return without sending the stop.
        stopTagInventory();
        int uRtCode = 0;
        if (mApisModule != null) {
            uRtCode = mApisModule.urm500Close();
            // The module's handler reference is cleared after closing, so this handler is no
            // longer reachable from the module.
            mApisModule.mUIHandler = null;
        }
        isConnectedAndReady = false;
        //清空资源
        mApisModule = null;
        mUhfDeviceModel = null;
        mDevPath=null;
        mExtCmds=null;
        mFilterT=null;
        mTagAdditionalDataT=null;
        mNlUrmAntsParamT=null;
        mTagProtoT=null;
        mFreqsT=null;
        // The reflection cache is static and shared by all instances; clearing it makes the next
        // connection look up the getter methods again.
        mBeanMethodMap.clear();
        if(handlerThread!=null)handlerThread.quitSafely();

        // With no module, uRtCode stays 0 and the state is mapped from that 0.
        UHFReader.READER_STATE er = Mapper.ResultCode.map(uRtCode);
        Log.d(TAG, "Disconnect(), er:=" + er.name());
        return er;
    }

    @Override
    public boolean isConnected() {
        // Only the first call with no cached model asks the device; after that any non-empty SKU
        // answers true until disconnect clears it.
        if (TextUtils.isEmpty(mUhfDeviceModel)){
            mUhfDeviceModel = getUHFDeviceModel();
        }
        return !TextUtils.isEmpty(mUhfDeviceModel);
    }

    /**
     * fetch single tag nl_apis
     */
    @Override
    public byte[] GetTagData(int membank, int address, int blkcnt, String accessPwd) {
        final String tag = "GetTagData";
        Log.d(TAG, tag + ": " + String.format("bank=%s,address=%s,blkcnt=%s,hexAccesspasswd=%s", membank, address, blkcnt, accessPwd));
        // Returns null both when not connected and when the tag returns no data, so callers cannot
        // tell these cases apart from the result.
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---GetTagData, it is not connect, fail to read data.");
            return null;
        }

        NLUrfTagReadT nlUrfTagReadT = new NLUrfTagReadT();
        // limitArgs is the shared filter object, so the active TAG_FILTER decides which tag
        // answers the read.
        nlUrfTagReadT.limitArgs = mTagFilterDetails;
        nlUrfTagReadT.readArgs.enable = true;
        // A null or empty password is replaced by a fixed default before hex conversion.
        accessPwd = TextUtils.isEmpty(accessPwd) ? "00000000" : accessPwd;

        nlUrfTagReadT.readArgs.accessPwd = NLApisModule.hexStrToBytes(accessPwd);
        // Mapper.BankOperationRead turns the caller's bank number into the module's bank code.
        nlUrfTagReadT.readArgs.memoryBank = (byte) Mapper.BankOperationRead.map(membank);
        nlUrfTagReadT.readArgs.wordPointer = address;
        // Address and count are in 16-bit words: address 2 with blkcnt 6 asks for 6 words, which
        // is 12 bytes, starting at word 2. The byte cast keeps only the low 8 bits of blkcnt.
        nlUrfTagReadT.readArgs.wordCount = (byte) blkcnt;

        Log.d(TAG, tag + ": " + String.format("nlUrfTagReadT.readArgs.memoryBank=%s,nlUrfTagReadT.readArgs.wordPointer=%s,nlUrfTagReadT.readArgs.wordCount=%s,accessPwd=%s",
                nlUrfTagReadT.readArgs.memoryBank,
                nlUrfTagReadT.readArgs.wordPointer,
                nlUrfTagReadT.readArgs.wordCount,
                HexUtil.bytes2HexString(nlUrfTagReadT.readArgs.accessPwd)));

        // This writes the timeout into the shared filter object, so it also applies to later lock
        // and kill calls, which do not set one.
        nlUrfTagReadT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        mApisModule.nlUFCTagOpRead(nlUrfTagReadT);
        // readback is a buffer; only its first readbackLen bytes are valid. For readbackLen 12 the
        // result is a 12-byte copy.
        byte[] readback = subArray(nlUrfTagReadT.readback, 0, nlUrfTagReadT.readbackLen);
        Log.d(TAG, tag + ": " + HexUtil.bytes2HexString(readback));
        // An empty readback is reported as null, the same as a failed read.
        return readback == null || readback.length == 0 ? null : readback;
    }

    @Override
    public byte[] GetTagDataByAnt(int ant, int membank, int address, int blkcnt, String accessPwd) {
        // The antenna number is ignored; this is the same as GetTagData.
        return this.GetTagData(membank, address, blkcnt, accessPwd);
    }

    private byte[] subArray(byte[] b,int off,int length){
        // Copies length - off bytes starting at index off; with off 0, as in GetTagData, it copies
        // the first length bytes.
        byte[] sub=new byte[length-off];
        System.arraycopy(b, off, sub, 0, length-off);
        return sub;
    }
    /**
     * single tag lockTag
     */
    @Override
    public UHFReader.READER_STATE LockTag(int select, int setProtect, String accessPwd) {
        final String tag = "LockTag";
        Log.d(TAG, tag + ": " + String.format("lockObjects=%s,lockTypes=%s,hexAccesspasswd=%s", select, setProtect, accessPwd));
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---LockTag, it is not connect, fail to lock tag.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagLockT nlUrfTagLockT = new NLUrfTagLockT();

        // The shared filter object selects the tag to lock, and the timeout left in it by an
        // earlier read or write applies.
        nlUrfTagLockT.limitArgs = mTagFilterDetails;
        accessPwd = TextUtils.isEmpty(accessPwd) ? "00000000" : accessPwd;

        nlUrfTagLockT.lockArgs.accessPwd = NLApisModule.hexStrToBytes(accessPwd);
        // Both arguments go through Mapper's it2Yjy conversions from the caller's lock values to
        // the module's memory-bank and lock-mode codes.
        nlUrfTagLockT.lockArgs.memoryBank = (byte) Mapper.BankOperationLockMemory.it2Yjy(select);
        nlUrfTagLockT.lockArgs.lockMode = (byte) Mapper.BankOperationLockMode.it2Yjy(setProtect);
        return Mapper.ResultCode.map(mApisModule.nlUFCTagOpLock(nlUrfTagLockT));
    }

    @Override
    public UHFReader.READER_STATE LockTagByAnt(int ant, int select, int setProtect, String accessPwd) {
        return this.LockTag(select, setProtect, accessPwd);
    }

    @Override
    public UHFReader.READER_STATE destroyTag(String accessPwd) {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---destroyTag, it is not connect, fail to destroy tag.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagKillT nlUrfTagKillT = new NLUrfTagKillT();
        nlUrfTagKillT.limitArgs = mTagFilterDetails;
        // Unlike read, write and lock, no default password is substituted here; the string goes
        // straight to hexStrToBytes.
        nlUrfTagKillT.killPwd = NLApisModule.hexStrToBytes(accessPwd);
        return Mapper.ResultCode.map(mApisModule.nlUFCTagOpKill(nlUrfTagKillT));
    }

    @Override
    public UHFReader.READER_STATE destroyTagByAnt(int ant, String accessPwd) {
        // The antenna number is ignored.
        return destroyTag(accessPwd);
    }

    @Override
    public boolean isInInventory() {
        return isInv;
    }

    @Override
    public UHFReader.READER_STATE startTagInventory() {
        final String tag = "startTagInventory";
        Log.d(TAG, tag + "-h: ");
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---startTagInventory, it is not connect, fail to start inventory.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        // A second start while inventory runs returns OK_ERR without calling the module.
        if (isInv){
            return UHFReader.READER_STATE.OK_ERR;
        }
        // Tags found during inventory do not come back from this call; they arrive as event 12
        // messages in the handler built by initNLApis.
        int rc = mApisModule.nlUFCInvStart();
        UHFReader.READER_STATE er = Mapper.ResultCode.map(rc);
        // isInv becomes true only when the module reports success, so a failed start can be
        // retried.
        isInv = er == UHFReader.READER_STATE.OK_ERR;
        return er;
    }



    @Override
    public UHFReader.READER_STATE stopTagInventory() {
        final String tag = "stopTagInventory";
        Log.d(TAG, tag + "-h: ");
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---stopTagInventory, it is not connect, fail to stop inventory.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }

        int rc = mApisModule.nlUFCInvStop();
        // isInv is cleared whatever the module returned, so the next startTagInventory always
        // calls nlUFCInvStart again.
        isInv = false;
        // Stops the timer of the TagsCache singleton bound to this ResultSender.
        TagsCache.getInstance(mResultSender).stopTimer();

        UHFReader.READER_STATE er = Mapper.ResultCode.map(rc);
        Log.d(TAG, String.format("---stopTagInventory, er:=[%s]", er.name()));
        return er;
    }

    @Override
    public UHFReader.READER_STATE writeTagData(int membank, int address, byte[] writeData, String accessPwd) {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---writeTagData, it is not connect, fail to write tag.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagWriteT nlUrfTagWriteT = new NLUrfTagWriteT();
        // The shared filter object selects the target tag, so setting a TAG_FILTER first limits
        // the write to matching tags.
        nlUrfTagWriteT.limitArgs = mTagFilterDetails;
        nlUrfTagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationWrite.map(membank);
        nlUrfTagWriteT.writeArgs.wordPointer =address;
        // Word count is half the byte length: 8 bytes give 4 words. An odd length such as 5 gives
        // 2 words, while the full array is still passed as data.
        nlUrfTagWriteT.writeArgs.wordCount = (byte) (writeData.length / 2);
        nlUrfTagWriteT.writeArgs.data = writeData;
        accessPwd = TextUtils.isEmpty(accessPwd) ? "00000000" : accessPwd;

        nlUrfTagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(accessPwd);

        nlUrfTagWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        Wrapper.toString(nlUrfTagWriteT.writeArgs);
        return Mapper.ResultCode.map(mApisModule.nlUFCTagOpWrite(nlUrfTagWriteT));
    }

    @Override
    public UHFReader.READER_STATE writeTagDataByAnt(int ant, int membank, int address, byte[] writeData, String accessPwd) {
        // The antenna number is ignored.
        return this.writeTagData(membank, address, writeData, accessPwd);
    }

    @Override
    public UHFReader.READER_STATE writeTagEpcEx(byte[] newEpcData, String accessPwd) {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---writeTagEpcEx, it is not connect, fail to write tag.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagWriteT nlUrfTagWriteT = new NLUrfTagWriteT();
        nlUrfTagWriteT.limitArgs = mTagFilterDetails;
        // bank 1: EPC
        nlUrfTagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationRead.map(1);
        // In the EPC Gen2 memory layout, words 0 and 1 of the EPC bank hold the CRC and the PC, so
        // the EPC itself starts at word 2.
        nlUrfTagWriteT.writeArgs.wordPointer =2;
        // Same half-length rule as writeTagData: a 12-byte EPC is written as 6 words.
        nlUrfTagWriteT.writeArgs.wordCount = (byte) (newEpcData.length / 2);
        nlUrfTagWriteT.writeArgs.data = newEpcData;
        accessPwd = TextUtils.isEmpty(accessPwd) ? "00000000" : accessPwd;
        nlUrfTagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(accessPwd);
        nlUrfTagWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        // Unlike writeTagData, this goes through nlUFCTagOpWriteEx with an extra byte argument of
        // 12.
        return Mapper.ResultCode.map(mApisModule.nlUFCTagOpWriteEx((byte) 12, nlUrfTagWriteT));
    }

    @Override
    public UHFReader.READER_STATE writeTagEpcExByAnt(int ant, byte[] newEpcData, String accessPwd) {
        // The antenna number is ignored.
        return this.writeTagEpcEx(newEpcData, accessPwd);
    }

    @Override
    public String getUHFDeviceModel() {
        // Synchronized on the adapter, so concurrent callers, including isConnected, run at most
        // one factory-info query at a time and see one cached value.
        synchronized (this) {
            Log.d(TAG, "getUHFDeviceModel: " + "--");
            if (!isConnectedAndReady || mApisModule == null) {
                Log.d(TAG, "---getUHFDeviceModel, it is not connect, fail to get device model.");
                return null;
            }
            // Once a model is cached, it is returned without asking the device again until
            // disconnect clears it.
            if (this.mUhfDeviceModel != null){
                return mUhfDeviceModel;
            }
            NLUrmFactoryInfoT factoryInfo = new NLUrmFactoryInfoT();
            Log.d(TAG, "getUHFDeviceModel: " + "-- before");
            int rc = mApisModule.nlUFCGetFactoryInfo(factoryInfo);
            // A nonzero result triggers one retry. The retry's return code is not kept, and the
            // logged rc is the first call's.
            if (rc != 0) {
                mApisModule.nlUFCGetFactoryInfo(factoryInfo);
            }
            Log.d(TAG, "getUHFDeviceModel: " + "-- " + rc);
            Wrapper.toString(factoryInfo);
            // The SKU field of the factory info is used as the device model string.
            mUhfDeviceModel = factoryInfo.sku;
            return mUhfDeviceModel;
        }
    }

    @Override
    public String getParam(String sParamKey, String sParamName, String sDefValue) {
        Log.d(TAG, "getParam: " + String.format("paramKey:=%s,paramName:=%s,sDefValue:=%s", sParamKey, sParamName, sDefValue));
        // While not connected, every key returns the caller's default. Keys that match no branch,
        // and branches whose module call fails, also end at sDefValue at the bottom.
        if (!isConnectedAndReady) {
            Log.d(TAG, "---getParam, it is not connect, fail to getParams.");
            return sDefValue;
        }

        // RSSI is only reported when both the key and the name match; the module's enRssi flag
        // becomes "1" or "0".
        if ("INV_FIELD_RSSI".equals(sParamKey) && "PARAM_INV_FIELD_RSSI".equals(sParamName)) {
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
            }
            int rCode = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            Log.d(TAG, "--getParam, INV_FIELD_RSSI, rCode:=" + rCode + ", cfg.enRssi:=" + mTagAdditionalDataT.enRssi);
            if (rCode == 0) {
                return "" + (mTagAdditionalDataT.enRssi ? "1" : "0");
            }
        } else if ("INV_FIELD_FREQUENCE".equals(sParamKey)) {
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
            }
            int rCode = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            Log.d(TAG, "--getParam, INV_FIELD_FREQUENCE, rCode:=" + rCode + ", cfg.enAntfreq:=" + mTagAdditionalDataT.enAntfreq);
            if (rCode == 0) {
                return "" + (mTagAdditionalDataT.enAntfreq ? "1" : "0");
            }
        } else if ("IS_PLAID_MODE".equals(sParamKey)) {
            // A new structure is used here, so the mNlUrmAntsParamT cache is not touched by this
            // query.
            NLUrmAntsParamT antsParamT = new NLUrmAntsParamT();
            int rCode = mApisModule.nlUFCGetAntsPower(antsParamT);
            // plaid mode: power of the first antenna above 33
            if (rCode == 0) {
                if (antsParamT.antsCfg[0].txPowerInv > 33 && antsParamT.antsCfg[0].txPowerTag > 33) {
                    return "" + "1";
                } else {
                    return "" + "0";
                }
            } else {
                // A failed power query reports "0", not the caller's default.
                return "" + "0";
            }
        }

        else if ("GET_YJY_BEAN".equals(sParamKey)) {
            // The name has the form "antenna|region|power", for example "1|2|30", which becomes
            // antenna 1, region 2, txPower 30. Fewer than three parts fall through to sDefValue,
            // and a non-numeric part makes parseInt throw.
            String[] datas = sParamName.split("\\|");
            if (datas != null && datas.length > 2) {
                int zmmAntId = Integer.parseInt(datas[0]);
                int regionId = Integer.parseInt(datas[1]);
                int powerLevel = Integer.parseInt(datas[2]);
                NLSwrParamT nlSwrParamT = new NLSwrParamT();
                nlSwrParamT.antenna = (byte) zmmAntId;
                nlSwrParamT.regionId = (byte) regionId;
                nlSwrParamT.txPower = (byte) powerLevel;
                Log.d(TAG, "getParam: " + String.format("antenna=%s,regionId=%s,txPower=%s", zmmAntId, regionId, powerLevel));
                // Returns the string form of the mapped state; the SWR readings are parsed from
                // NLVswrResultT in the event 17 branch of the handler.
                return "" + Mapper.ResultCode.map(mApisModule.nlUFCVswr(nlSwrParamT));
            }
        } else if ("RF_MAXPOWER".equals(sParamKey)) {
            // Always reports 33 for both read and write power, without asking the module.
            String sValue = UHFConstants.converToString(new int[]{33, 33});
            if (sValue != null) {
                return sValue;
            }
        } else if (sParamKey.equals("RF_ANTPOWER")) {
            NLUrmAntsParamT antsParamT = new NLUrmAntsParamT();
            int rCode = mApisModule.nlUFCGetAntsPower(antsParamT);
            if (rCode == 0) {
                // Caching this table is what lets setParam("IS_PLAID_MODE", "0") restore it later.
                mNlUrmAntsParamT = antsParamT;
                JSONArray antsPower = new JSONArray();
                try {
                    int antCount = mNlUrmAntsParamT.validAnts;
                    int antId;//天线编号
                    short readP;//天线读功率
                    short writeP;//天线写功率
                    boolean enable;//天线状态:true，启用
                    // Only the first validAnts entries are reported, for example
                    // [{"antid":1,"readPower":33,"writePower":33,"enable":true}]. Powers are given
                    // as stored by the module, not multiplied by 100.
                    for (int i = 0; i < antCount; i++) {
                        JSONObject antPowerItem = new JSONObject();
                        antId = mNlUrmAntsParamT.antsCfg[i].antNo;
                        readP = mNlUrmAntsParamT.antsCfg[i].txPowerInv;
                        writeP = mNlUrmAntsParamT.antsCfg[i].txPowerTag;
                        enable = mNlUrmAntsParamT.antsCfg[i].enable;
                        antPowerItem.put("antid", antId);
                        antPowerItem.put("readPower", readP);
                        antPowerItem.put("writePower", writeP);
                        antPowerItem.put("enable", enable);
                        antsPower.put(antPowerItem);
                    }

                } catch (JSONException e) {
                    Log.w(TAG, "---getParam, failed.", e);
                }
                // If a JSONException interrupts the loop, the array built so far is still
                // returned.
                String sValue = antsPower.toString();

                Log.d(TAG, String.format("---getParam complete, key:=[%s], name:=[%s], err=:[%d]\n, sValue:=[%s]", sParamKey, sParamName, rCode, sValue));
                return sValue;
            }
        } else if (sParamKey.equals("POTL_GEN2_SESSION")) {

            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
            }
            // The return code is only logged; the session comes from the cached structure either
            // way.
            int rCode = mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            int sValue = mTagProtoT.session;
            Log.d(TAG, String.format("---getParam complete, key:=[%s], name:=[%s], err=:[%d], sValue:=[%s]", sParamKey, sParamName, rCode, "" + sValue));
            return "" + sValue;
        } else if (sParamKey.equals("POTL_GEN2_Q")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
            }
            int rCode = mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            // Dynamic Q is reported as -1, the same value setParam("POTL_GEN2_Q") takes to select
            // dynamic mode.
            int sValue = mTagProtoT.fixedQMode ? mTagProtoT.initialQ : -1;
            Log.d(TAG, String.format("---getParam complete, key:=[%s], name:=[%s], err=:[%d], sValue:=[%s]", sParamKey, sParamName, rCode, "" + sValue));
            return "" + sValue;

        } else if (sParamKey.equals("POTL_GEN2_TAGENCODING")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
            }
            int rCode = mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            short sValue = mTagProtoT.rfMode;
            Log.d(TAG, String.format("---getParam complete, key:=[%s], name:=[%s], err=:[%d], sValue:=[%s]", sParamKey, sParamName, rCode, "" + sValue));
            // Mapper.Mode.yJy2It turns the module's rfMode back into the caller's encoding value;
            // setParam uses the opposite it2Yjy.
            return "" + Mapper.Mode.yJy2It(sValue);

        } else if (sParamKey.equals("POTL_GEN2_TARGET")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
            }
            int rCode = mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            //[0：A,1：B,2：A-B,3：B-A]
            int sValue = mTagProtoT.startTarget;
            // A startTarget other than 0 or 1 leaves the caller's default as the answer. With
            // dualTarget set, 0 reports "2" and 1 reports "3".
            String target = sDefValue;
            if (mTagProtoT.dualTarget) {
                if (sValue == 0) {
                    target = "2";
                } else if (sValue == 1) {
                    target = "3";
                }
            } else {
                if (sValue == 0) {
                    target = "0";
                } else if (sValue == 1) {
                    target = "1";
                }
            }
            Log.d(TAG, String.format("---getParam complete, key:=[%s], name:=[%s], err=:[%d], sValue:=[%s]", sParamKey, sParamName, rCode, target));
            return "" + target;
        } else if ("FREQUENCY_HOPTABLE".equals(sParamKey)) {
            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
            }
            int rCode = mApisModule.nlUFCGetFreqList(mFreqsT);
            int[] freqs = mFreqsT.freqs;
            // The freqs array can be longer than the table in use; only the first cntFreqs entries
            // are copied and converted to a string.
            int[] sValue = new int[mFreqsT.cntFreqs];
            System.arraycopy(freqs, 0, sValue, 0, mFreqsT.cntFreqs);
            String ret = UHFConstants.converToString(sValue);
            Log.d(TAG, String.format("---getParam complete, key:=[%s], name:=[%s], err=:[%d]\n, sValue:=[%s]", sParamKey, sParamName, rCode, ret));
            return ret;
        } else if (sParamKey.equals("FREQUENCY_REGION")) {
            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
            }
            int rCode = mApisModule.nlUFCGetFreqList(mFreqsT);
            byte sValue = mFreqsT.regionId;
            Log.d(TAG, String.format("---getParam complete, key:=[%s], name:=[%s], err=:[%d], sValue:=[%s]", sParamKey, sParamName, rCode, "" + sValue));
            // Mapper.Region.mapInvert turns the module's region id back into the caller's region
            // value; setParam maps the other way.
            return "" + Mapper.Region.mapInvert(sValue);

        } else if ("COMMON_CMD".equals(sParamKey)) {
            byte[] resultBuffer = new byte[1024];
            // The result buffer holds 1024 bytes, and 1000 is passed as the call's time limit.
            int rtCode = mApisModule.nlUFCCommonQA(sParamName.toUpperCase(), resultBuffer, 1000);
            // Only the bytes before the first NUL are converted. The command text is upper-cased
            // before it is sent.
            String result = textBeforeNul(resultBuffer);
            Log.d(TAG, String.format("--nlUFCCommonQA,cmd:=[%s],rtCode:=[%d],result:=[%s]", sParamName, rtCode, result));
            return result;
        } else if ("COMMON_CMD_INV_Start".equals(sParamKey)) {
            // not handled
        } else if ("COMMON_CMD_INV_STOP".equals(sParamKey)) {
            // After stopping inventory, this key still returns the caller's default.
            stopTagInventory();
        } else if ("URM_BAUD_SWITCH".equals(sParamKey)) {
            // not handled
        }

        else if ("TAG_EMBEDEDDATA".equals(sParamKey)) {
            if (mExtCmds == null) {
                mExtCmds = new NLUfcExtCmdsT();
            }
            int rCode = mApisModule.nlUFCGetExtCmds(mExtCmds);

            // Only the first transaction is reported, and only when the module call succeeded and
            // the count is above zero; otherwise the default is returned.
            if (rCode == 0 && mExtCmds.count > 0) {
                // fill to json string
                NLUfcExtCmdReadT nlUfcExtCmdRead = (NLUfcExtCmdReadT) mExtCmds.transactions[0];
                int bank = nlUfcExtCmdRead.bank;
                // The module counts words, so lenWord 6 becomes bytecnt 12; setParam halves it
                // again.
                int bytecnt = nlUfcExtCmdRead.lenWord * 2;
                int startaddr = nlUfcExtCmdRead.addrWord;
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("bank", bank);
                    obj.put("bytecnt", bytecnt);
                    obj.put("startaddr", startaddr);
                    // The access password is always reported as an empty string.
                    obj.put("accesspwd", "");
                    String sValue = obj.toString();
                    Log.d(TAG, String.format("---getParam, key:=[%s], name:=[%s], err=:[%d]\n, sValue:=[%s]", sParamKey, sParamName, rCode, sValue));
                    return sValue;
                } catch (Exception e) {
                    Log.w(TAG, "--getParam, get TAG_EMBEDEDDATA failed.", e);
                }
            }

        } else if ("TAG_FILTER".equals(sParamKey)) {
            if (mFilterT == null) {
                mFilterT = new NLUfcFilterT();
            }
            // The return code is ignored; a disabled filter returns the caller's default.
            mApisModule.nlUFCGetUfcFilter(mFilterT);
            if (mFilterT.enable) {
                int bank = mFilterT.memoryBank;
                // flen is reported in bits, exactly as stored in lenBits.
                int bytecnt = mFilterT.lenBits;
                // lenBits / 8 bytes become hex: 96 bits give 12 bytes, or 24 hex characters. For a
                // length that is not a whole number of bytes, such as 20, only 2 bytes are shown.
                String data = NLApisModule.bytesToHexStr(mFilterT.data, 0, mFilterT.lenBits / 8);
                int startaddr = mFilterT.addrBits;
                int isInvert = mFilterT.bInverse ? 1 : 0;
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("bank", bank);
                    obj.put("fdata", data);
                    obj.put("flen", bytecnt);
                    obj.put("startaddr", startaddr);
                    obj.put("isInvert", isInvert);
                    String sValue = obj.toString();
                    Log.d(TAG, "--getParam, TAG_FILTER sValue:= " + sValue);
                    return sValue;
                } catch (Exception e) {
                    //no-op
                }
            }
        } else if (sParamKey.equals("GEN2X")) {
            byte[] isSupported = new byte[1];
            // 0xff is preset as a marker: if the call fails or leaves the byte unchanged, the
            // caller's default is returned; otherwise the byte is returned as a decimal string.
            isSupported[0] = (byte) 0xff;
            int rtCode = mApisModule.nlUFCGetGen2xSupport(isSupported);
            String sValue = sDefValue;
            if (rtCode == 0 && isSupported[0] != (byte) 0xff) {
                sValue = String.valueOf(isSupported[0]);
            }
            Log.d(TAG, String.format("---getParam, GEN2X:=[%s], rtCode:=[%d]", sValue, rtCode));
            return sValue;
        }else if("MODULE_INFO".equals(sParamKey)){
            // getBeanValueFromDevice looks up, by reflection, the NLApisModule getter that takes
            // an NLUrmFactoryInfoT, and calls it to fill the structure.
            NLUrmFactoryInfoT urmFactoryInfoT = getBeanValueFromDevice(new NLUrmFactoryInfoT());
            String SKU = "\r\n"+"SKU:" + urmFactoryInfoT.sku + "\r\n" ;
            String MID = SKU + "MID:" + urmFactoryInfoT.mid +"\r\n";
            String DATE = MID + "Date:" + urmFactoryInfoT.date +"\r\n";
            String SN = DATE + "SN:" + urmFactoryInfoT.sn +"\r\n";
            String NAME = SN + "manufactory:" + urmFactoryInfoT.name +"\r\n";
            // The firmware version comes from the module getter whose single parameter is a
            // StringBuffer.
            StringBuffer fwVersion = getBeanValueFromDevice(new StringBuffer());
            // The result is one block of CRLF-separated "label:value" lines, starting with an
            // empty line, for example "\r\nSKU:...\r\nMID:...\r\n...FWV:...\r\n".
            NAME = NAME + "FWV:" +fwVersion.toString()+"\r\n";
            return NAME;
        }
        return sDefValue;
    }


    @Override
    public UHFReader.READER_STATE setParam(String sParamKey, String sParamName, String sValue) {
        Log.d(TAG, String.format("---setParam, key:=[%s],name:=[%s],sValue:=[%s]", sParamKey, sParamName, sValue));
        // While not connected, every key returns UNKNOWN_READER_TYPE. Unmatched keys, and branches
        // that bail out on empty input, end at IO_ERR at the bottom.
        if (!isConnectedAndReady) {
            Log.d(TAG, "---setParam, it is not connect, fail to setParams.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }

        // 读写器专有特性 -- setParam 返回结果
        if ("CARRIER_WAVE".equals(sParamKey)) {
            UHFReader.READER_STATE er = UHFReader.READER_STATE.IO_ERR;
            // Only the REMAIN name is handled; any other name returns IO_ERR. A value of "1" turns
            // the carrier on, anything else turns it off.
            if ("PARAM_DO_CARRIER_WAVE_REMAIN".equals(sParamName)) {
                int rCode = mApisModule.nlUFCSetCarrayWaveRemainOn("1".equals(sValue));
                er = Mapper.ResultCode.map(rCode);
            }
            Log.d(TAG, String.format("---setParam, PARAM_DO_CARRIER_WAVE_REMAIN, er:=[%s]", er.name()));
            return er;
        } else if ("IS_PLAID_MODE".equals(sParamKey)) {
            //1 enable plaid mode 0, as origin
            boolean isPlaidMode = "1".equals(sValue);
            int rCode;
            if (isPlaidMode) {
                NLUrmAntsParamT antsParamT = new NLUrmAntsParamT();
                rCode = mApisModule.nlUFCGetAntsPower(antsParamT);
                if (rCode == 0) {
                    // 34 on antenna 0 is above the threshold of 33 that getParam checks, so after
                    // this call getParam("IS_PLAID_MODE") reports "1".
                    short maxPower = 34;
                    antsParamT.antsCfg[0].txPowerInv = maxPower;
                    antsParamT.antsCfg[0].txPowerTag = maxPower;
                    rCode = mApisModule.nlUFCSetAntsPower(antsParamT);
                }
            } else {//使用之前保存的参数 mNlUrmAntsParamT
                // Plaid mode is turned off by sending back the table cached by an earlier
                // RF_ANTPOWER read or write, not by reading the current powers.
                rCode = mApisModule.nlUFCSetAntsPower(mNlUrmAntsParamT);
            }
            return Mapper.ResultCode.map(rCode);
        } else

            if (sParamKey.equals("TAG_FILTER")) {
                // Clearing disables the filter used by single-tag operations and sends a select
                // list with every entry disabled and a count of 0.
                if ("PARAM_CLEAR".equals(sParamName) || sValue == null) {
                    mTagFilterEnable=false;
                    mTagFilterDetails.enableFilter =false;
                    NLUfcMultiSelectT nlUfcMultiSelectT =new NLUfcMultiSelectT();
                    for (byte i=0; i<nlUfcMultiSelectT.selects.length; i++){
                        nlUfcMultiSelectT.selects[i].enable=false;
                    }
                    nlUfcMultiSelectT.count=0;
                    int rCode = mApisModule.nlUFCSetSelects(nlUfcMultiSelectT);
                    return Mapper.ResultCode.map(rCode);
                }else{
                    mTagFilterEnable=true;
                }
                try {
                    JSONObject obj = new JSONObject(sValue);
                    readFilterKeys(obj);

                    mTagFilterDetails.enableFilter = true;
                    mTagFilterDetails.memoryBank = (byte) Mapper.BankFilter.map(obj.getInt("bank"));
                    // The byte casts keep only the low 8 bits, so values from 128 to 255 become
                    // negative in Java but keep the same bit pattern.
                    mTagFilterDetails.addrBits = (byte) obj.getInt("startaddr");

                    // flen is optional; -1 means it is absent, and the length is then taken from
                    // the hex data.
                    int bitCount = obj.optInt("flen", -1);//bit in filter field

                    if (bitCount != -1) {
                        mTagFilterDetails.lenBits = (byte) bitCount;
                    } else {
                        // Without flen, each hex character counts as 4 bits: "E2003412" gives 32
                        // bits.
                        mTagFilterDetails.lenBits = (byte) (obj.getString("fdata").length() * 4);
                    }
                    // The same filter goes to two places: into mTagFilterDetails for single-tag
                    // operations, and below into select 0 for inventory.
                    mTagFilterDetails.data = NLApisModule.hexStrToBytes(obj.getString("fdata"));


                    //设置主选择指令 setSelects
                    NLUfcMultiSelectT nlUfcMultiSelectT =new NLUfcMultiSelectT();
                    //第一个为主选择指令,后面的为fillter, single fillter set
                    NLUfcMultiSelectT.NLUfcSelectT nlUfcSelectT = nlUfcMultiSelectT.selects[0];
                    // Only one select is active, with action 0; the bank, address, length and data
                    // repeat the values given to mTagFilterDetails.
                    nlUfcSelectT.enable=true;
                    nlUfcMultiSelectT.count=1;
                    nlUfcSelectT.action=0;
                    nlUfcSelectT.memoryBank= (byte) Mapper.BankFilter.map(obj.getInt("bank"));
                    nlUfcSelectT.addrBits = (byte) obj.getInt("startaddr");
                    if (bitCount != -1) {
                        nlUfcSelectT.lenBits = (byte) bitCount;
                    } else {
                        nlUfcSelectT.lenBits = (byte) (obj.getString("fdata").length() * 4);
                    }
                    nlUfcSelectT.data = NLApisModule.hexStrToBytes(obj.getString("fdata"));
                    // isInvert is read with getInt, so it is required; when it is missing, the
                    // JSONException is rethrown below after mTagFilterDetails has already been
                    // changed.
                    nlUfcMultiSelectT.bInverse = ((byte) obj.getInt("isInvert") != 0);
                    //把其余没有开启的fillters关闭
                    for (int i=1; nlUfcMultiSelectT.selects != null && i < nlUfcMultiSelectT.selects.length-1; i++ ){
                        nlUfcMultiSelectT.selects[i].enable=false;
                    }
                    int rCode = mApisModule.nlUFCSetSelects(nlUfcMultiSelectT);
                    return Mapper.ResultCode.map(rCode);
                } catch (JSONException e) {
                    // A malformed JSON value surfaces as an unchecked RuntimeException. The
                    // required keys are read before any field is assigned, but mTagFilterEnable is
                    // already true.
                    throw new RuntimeException(e);
                }

            } else if (sParamKey.equals("RF_ANTPOWER")) {
                //'[{"antid":1,"readPower":3300,"writePower":3300,"enable":true},{"antid":2,...]'
                try {
                    JSONArray antPowerArray = new JSONArray(sValue);
                    int antCount = antPowerArray.length();
                    if (antCount != 0) {
                        int antid, readPower, writePower;

                        JSONObject antPowerObj;
                        // On first use the table is filled from the module, so fields the JSON
                        // does not set, such as enable, keep their hardware values.
                        if (mNlUrmAntsParamT == null) {
                            mNlUrmAntsParamT = new NLUrmAntsParamT();
                            mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                        }
                        for (int i = 0; i < antCount; i++) {
                            antPowerObj = antPowerArray.getJSONObject(i);
                            // A missing antid reads as -1 and, like 0, is replaced by antenna 1.
                            antid = antPowerObj.optInt("antid", -1);
                            readPower = antPowerObj.optInt("readPower");
                            writePower = antPowerObj.optInt("writePower");

                            //update previous
                            if (antid <= 0) {
                                antid = 1;
                            }
                            // Powers of 100 or more are treated as hundredths: 3300 becomes 33,
                            // while 30 stays 30. The integer division drops the rest, so 3350
                            // becomes 33.
                            if (readPower >= 100) {
                                readPower /= 100;
                            }
                            if (writePower >= 100) {
                                writePower /= 100;
                            }

                            // validAnts becomes the number of JSON entries, and entry i fills slot
                            // i whatever its antid; slots beyond the JSON length keep their
                            // previous content.
                            mNlUrmAntsParamT.validAnts = (byte) antCount;
                            mNlUrmAntsParamT.antsCfg[i].antNo = (byte) antid;
                            mNlUrmAntsParamT.antsCfg[i].txPowerInv = (short) readPower;
                            mNlUrmAntsParamT.antsCfg[i].txPowerTag = (short) writePower;


                        }
                        int rCode = mApisModule.nlUFCSetAntsPower(mNlUrmAntsParamT);
                        UHFReader.READER_STATE er = Mapper.ResultCode.map(rCode);
                        Log.d(TAG, String.format("---setParam, RF_ANTPOWER; rCode:=[%d]", rCode));
                        return er;
                    } else {
                        return UHFReader.READER_STATE.INVALID_PARA;
                    }
                } catch (JSONException e) {
                    Log.w(TAG, "--setParam, RF_ANTPOWER failed.", e);
                    return UHFReader.READER_STATE.INVALID_PARA;
                }
            } else if (sParamKey.equals("POTL_GEN2_SESSION")) {
                // The value is comma-separated and only its first number is used. Protocol
                // settings follow one pattern: fill mTagProtoT from the module once, change one
                // field, send the whole structure, and read it back from hardware after a failure
                // so the cache matches the device.
                int[] configData = UHFConstants.convertToIntArray(sValue, ",");
                if (configData != null && configData.length > 0) {
                    int session = configData[0];
                    if (mTagProtoT == null) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    mTagProtoT.session =(byte) session;
                    int rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                    if (rCode != 0) {
                        //recover,从硬件中获取参数
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    // An empty or unparsable value falls out of this branch and ends at IO_ERR.
                    return Mapper.ResultCode.map(rCode);
                }
            } else if (sParamKey.equals("POTL_GEN2_Q")) {
                int[] configData = UHFConstants.convertToIntArray(sValue, ",");
                if (configData != null && configData.length > 0) {
                    int Q = configData[0];
                    if (mTagProtoT == null) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    int rCode=-1;
                    // -1 switches to dynamic Q and leaves initialQ unchanged; any other number is
                    // stored as a fixed initial Q, with only its low 8 bits kept.
                    if (Q == -1) {
                        //设置成动态Q 初始值保持之前的参数
                        mTagProtoT.fixedQMode = false;
                        rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                    } else {
                        mTagProtoT.initialQ =(byte) Q;
                        mTagProtoT.fixedQMode = true;
                        rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                    }
                    if (rCode != 0) {
                        //recover,从硬件中获取参数
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    UHFReader.READER_STATE er = Mapper.ResultCode.map(rCode);
                    Log.d(TAG, "--setParam, set POTL_GEN2_Q, sValue:=" + sValue + ",er:=" + er.name());
                    return er;
                }else{
                    return UHFReader.READER_STATE.IO_ERR;
                }

            }else if ("INV_FIELD_RSSI".equals(sParamKey)) {
                // The value must be an integer string; "1" enables RSSI, any other number disables
                // it, and a non-number makes parseInt throw.
                boolean isEnabled = Integer.parseInt(sValue) == 1;
                if (mTagAdditionalDataT == null) {
                    mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                    mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
                }
                mTagAdditionalDataT.enRssi = isEnabled;
                int rCode = mApisModule.nlUFCSetTagAdditionCfg(mTagAdditionalDataT);
                return Mapper.ResultCode.map(rCode);
            } else if ("INV_FIELD_FREQUENCE".equals(sParamKey)) {
                boolean isEnabled = Integer.parseInt(sValue) == 1;
                if (mTagAdditionalDataT == null) {
                    mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                    mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
                }
                mTagAdditionalDataT.enAntfreq = isEnabled;
                int rCode = mApisModule.nlUFCSetTagAdditionCfg(mTagAdditionalDataT);
                return Mapper.ResultCode.map(rCode);
            } else if (sParamKey.equals("POTL_GEN2_TAGENCODING")) {

                int[] configData = UHFConstants.convertToIntArray(sValue, ",");
                if (configData != null && configData.length > 0) {
                    int tagEncoding = configData[0];
                    if (mTagProtoT == null) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    // Mapper.Mode.it2Yjy turns the caller's encoding number into the module's
                    // rfMode; getParam maps it back with yJy2It.
                    mTagProtoT.rfMode = (short) Mapper.Mode.it2Yjy(tagEncoding);
                    int rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                    if (rCode != 0) {
                        //recover,从硬件中获取参数
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }

                    return Mapper.ResultCode.map(rCode);
                }

            } else if (sParamKey.equals("POTL_GEN2_TARGET")) {
                int[] configData = UHFConstants.convertToIntArray(sValue, ",");
                if (configData != null && configData.length > 0) {
                    int startTarget = configData[0];
                    if (mTagProtoT == null) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    int rCode = 0;
                    //[0：A,1：B,2：A-B,3：B-A]
                    if (startTarget == 0) {
                        mTagProtoT.startTarget = 0;
                        mTagProtoT.dualTarget = false;
                    } else if (startTarget == 1) {
                        mTagProtoT.startTarget = 1;
                        mTagProtoT.dualTarget = false;
                    } else if (startTarget == 2) {
                        mTagProtoT.startTarget = 0;
                        mTagProtoT.dualTarget = true;
                    } else if (startTarget == 3) {
                        mTagProtoT.startTarget = 1;
                        mTagProtoT.dualTarget = true;
                    } else {
                        // Any other value skips the send and returns the mapped code 60167, after
                        // the cache is read back from the module.
                        rCode = 60167;
                    }
                    if (rCode == 0) {
                        rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                    }
                    if (rCode != 0) {
                        //recover,从硬件中获取参数
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    return Mapper.ResultCode.map(rCode);
                }
            } else if (sParamKey.equals("INV_POLICY")) {
                // Only digit strings are accepted; "1" selects mode 1, and a non-digit or empty
                // value returns CMD_FAILED_ERR without calling the module.
                if (TextUtils.isEmpty(sValue) || !TextUtils.isDigitsOnly(sValue)) {
                    return UHFReader.READER_STATE.CMD_FAILED_ERR;
                }
                return setInvMode(Integer.parseInt(sValue));
            }

            else if (sParamKey.equals("FREQUENCY_REGION")) {
                if (mFreqsT == null) {
                    mFreqsT = new NLUrmFreqsT();
                    mApisModule.nlUFCGetFreqList(mFreqsT);
                }
                // The caller's region value is turned into a module region id, and that id picks a
                // default frequency table from getFreqs. The region, count and table are sent
                // together.
                int regionId = Mapper.Region.map(Integer.parseInt(sValue));
                int[] freqs = getFreqs(regionId);
                mFreqsT.regionId = (byte) regionId;
                mFreqsT.cntFreqs= (byte) freqs.length;
                mFreqsT.freqs = freqs;
                int rCode = mApisModule.nlUFCSetFreqList(mFreqsT);
                Log.d(TAG, String.format("--setParam, FREQUENCY_REGION, sValue:=[%s], regionId:=[%d], rCode:=[%d]", sValue, regionId, rCode));
                return Mapper.ResultCode.map(rCode);
            } else if (sParamKey.equals("FREQUENCY_HOPTABLE")) {
                // The value is a comma-separated frequency list; when it cannot be converted,
                // IO_ERR is returned.
                int[] freqs = UHFConstants.convertToIntArray(sValue, ",");
                if (freqs == null) {
                    return UHFReader.READER_STATE.IO_ERR;
                }
                final Map<String,Object> params = new HashMap<>();
                params.put("cntFreqs",(byte)freqs.length);
                params.put("freqs",freqs);
                // modifySpecifiedFields first fills a new structure from the module, then replaces
                // only cntFreqs and freqs, so the region id keeps its hardware value. The mFreqsT
                // cache is not updated.
                NLUrmFreqsT nlUrmFreqs = modifySpecifiedFields(params, new NLUrmFreqsT());
                int rCode = mApisModule.nlUFCSetFreqList(nlUrmFreqs);
                return Mapper.ResultCode.map(rCode);

            } else if ("TAG_EMBEDEDDATA".equals(sParamKey)) {

                if (mExtCmds == null) {
                    mExtCmds = new NLUfcExtCmdsT();
                }
                // Starts at one active transaction. A null value, or PARAM_CLEAR with "1", turns
                // all of them off. If the JSON cannot be parsed, nothing is sent and INVALID_PARA
                // is returned.
                mExtCmds.count = 1;
                // && binds tighter than ||, so the list is cleared when sValue is null, or when
                // the name is PARAM_CLEAR and the value is "1".
                if (sValue == null || sParamName.equals("PARAM_CLEAR") && "1".equals(sValue)) {
                    mExtCmds.count = 0;
                } else if (sValue != null) {
                    try {
                        JSONObject obj = new JSONObject(sValue);
                        int bank = obj.optInt("bank");
                        int startaddr = obj.optInt("startaddr");
                        int bytecnt = obj.optInt("bytecnt");
                        String accesspwd = obj.optString("accesspwd");
                        if (!TextUtils.isEmpty(accesspwd)) {
                            NLApisModule.hexStrToBytes(accesspwd);
                        }
                        NLUfcExtCmdReadT embedDataRead = new NLUfcExtCmdReadT();
                        embedDataRead.enabled = true;
                        embedDataRead.cmd = (byte) 0x01;
                        embedDataRead.bank = (byte) bank;
                        // bytecnt is halved into words: 12 bytes give 6 words, and an odd 13 also
                        // gives 6. bank, startaddr and bytecnt default to 0 when absent.
                        embedDataRead.lenWord = (byte) (bytecnt / 2);
                        embedDataRead.addrWord = startaddr;
                        mExtCmds.transactions[0] = embedDataRead;
                    } catch (Exception e) {
                        Log.w(TAG, "--setParam, set TAG_EMBEDEDDATA failed.", e);
                        // Setting the cache to null on a parse error means the next call starts
                        // from a new structure.
                        mExtCmds = null;
                        return UHFReader.READER_STATE.INVALID_PARA;
                    }

                }

                // On failure the cache is replaced by what the module reports, so later getParam
                // calls match the hardware.
                UHFReader.READER_STATE er = Mapper.ResultCode.map(mApisModule.nlUFCSetExtCmds(mExtCmds));
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    mExtCmds = new NLUfcExtCmdsT();
                    mApisModule.nlUFCGetExtCmds(mExtCmds);
                }
                Log.d(TAG, "--setParam, set TAG_EMBEDEDDATA, sValue:=" + sValue + ",er:=" + er.name());
                return er;
            }

            else if (sParamKey.equals("INV_CLEAR_CACHE")) {
                // Returns OK_ERR without calling the module.
                return UHFReader.READER_STATE.OK_ERR;
            }else if("URM_ProtocolCfg_Gen2".equals(sParamKey)){
                // not handled
            }else if (sParamKey.equals("FAST_ID")){
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                // "1" enables FastID and any other value disables it, following the same
                // read-back-on-failure pattern as the other protocol fields.
                mTagProtoT.fastIdEnable = "1".equals(sValue);
                int rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                if (rCode != 0) {
                    //recover,从硬件中获取参数
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                return Mapper.ResultCode.map(rCode);
            }


             else if (sParamKey.equals("GEN2X")) {
                // The value must be digits; it is sent as a byte, and non-digit input falls
                // through to IO_ERR.
                if (!TextUtils.isEmpty(sValue) && TextUtils.isDigitsOnly(sValue)) {
                    int iSwitch = Integer.parseInt(sValue);
                    int rtCode = mApisModule.nlUFCSetGen2xSupport((byte) iSwitch);
                    Log.d(TAG, String.format("---setParam, GEN2X:=[%d], rtCode:=[%d]", iSwitch, rtCode));
                    return Mapper.ResultCode.map(rtCode);
                }
            }
        return UHFReader.READER_STATE.IO_ERR;
    }


    /**
     * Mode 2 only switches the module to inventory scene 1. Mode 1 uses scene 0 with session 1,
     * encoding "10" and target "0" (A). Every other value uses scene 0 with session 0, encoding
     * "11" and target "2" (A-B).
     */
    private UHFReader.READER_STATE setInvMode(int sceneMode) {
        Log.d(TAG, "setInvMode: "+sceneMode);
        int dsession = 0;
        String dtagencoding = "11";
        String dtarget = "2";
        //1: session S1, target A
        //2: inventory scene 1
        //otherwise: session S0, target A-B
        switch (sceneMode) {
            case 1:
                dsession = 1;
                dtagencoding = "10";
                dtarget = "0";
                break;
            case 2:
                return Mapper.ResultCode.map(mApisModule.nlUFCSetInventoryScene((byte)1));
        }
        // The steps run in order, and each runs only if the one before returned OK_ERR; the first
        // failure is returned, and steps already applied stay in place. Protocol values go through
        // the settings service's setParam, not this class's setParam directly.
        UHFReader.READER_STATE er = Mapper.ResultCode.map(mApisModule.nlUFCSetInventoryScene((byte) 0));
        if (er == UHFReader.READER_STATE.OK_ERR)
            er = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(dsession));
        if (er == UHFReader.READER_STATE.OK_ERR)
            er = mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", String.valueOf(dtagencoding));
        if (er == UHFReader.READER_STATE.OK_ERR)
            er = mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", String.valueOf(dtarget));

        return er;
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        // Returns null while not connected; otherwise the stored path string and the device model,
        // which may be fetched from the module.
        if (!isConnectedAndReady) return null;
        return ConnectionInfo.create(mDevPath, 1,  getUHFDeviceModel());
    }

    @Override
    public boolean restoreDefaultSettings() {
        try {
            // isConnected may ask the device for its model when none is cached.
            final boolean connected = isConnected();
            // The path is captured before disconnect, because disconnect sets mDevPath to null and
            // the reconnect below still needs it.
            final String devPath = mDevPath;
            UHFReader.READER_STATE er = connected ? disconnect() : UHFReader.READER_STATE.OK_ERR;

            if (er == UHFReader.READER_STATE.OK_ERR){
                // clearSavedUHFSettings runs first even when the module was not connected; in that
                // case the saved settings are still cleared, but the result is CMD_FAILED_ERR and
                // false is returned.
                if(mSettingsService.clearSavedUHFSettings() && connected){
                    // Reinit module
                    PowerSwitch.powerOff();
                    Thread.sleep(1000);
                    PowerSwitch.powerOn();
                    Thread.sleep(500);

                    er = connect(devPath);
                    Log.d(TAG, "Reconnect on restore default, state: " + er.name());
                }else{
                    er = UHFReader.READER_STATE.CMD_FAILED_ERR;
                }
            }
            Log.d(TAG, "Reset default settings complete, state: " + er.name());
            boolean result = er == UHFReader.READER_STATE.OK_ERR;
            if(mOnUHFDeviceStateChangeListener != null && result){
                // The listener is told state 1 only after a successful reset and reconnect.
                mOnUHFDeviceStateChangeListener.onUHFStateChanged(this, 1);
            }
            return result;
        } catch (Exception e) {
            Log.w(TAG, "Do reset default settings failed.", e);
        }
        return false;
    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener listener) {
        this.mOnUHFDeviceStateChangeListener = listener;
    }

    @Override
    public UHFConfigInfo getUHFModuleInfo() {
        return null;
    }

    @Override
    public UHFConfigInfo loadModuleInfo() {
        return null;
    }

    @Override
    public Map<String, Object> getAllParams() {
        return null;
    }

    @Override
    public UHFReader.READER_STATE doUpdateFirmware(String firmwarePath) {
        return null;
    }

    private <T, K> T modifySpecifiedField(String fieldName, K newFieldValue, T bean){
        // Wraps one field and value in a map and defers to modifySpecifiedFields, which also
        // refreshes the bean from the device first.
        Map<String,Object> map = new HashMap<>();
        map.put(fieldName,newFieldValue);
        return modifySpecifiedFields(map,bean);

    }

    private <T, K> T modifySpecifiedFields(Map<String,K> map, T bean){
        try {
            // The bean is filled from the device first, so fields not named in the map keep their
            // hardware values.
            T beanValueFromDevice = getBeanValueFromDevice(bean);
            for (String s : map.keySet()) {
                K k = map.get(s);
                //1、获取需要反射操作的对象
                Field declaredField = beanValueFromDevice.getClass().getField(s);
                //2、设置权限
                declaredField.setAccessible(true);//表示反射的对象在使用时取消访问检查
                // Field.set unboxes wrapper values, so a Byte in the map can be set into a byte
                // field.
                declaredField.set(beanValueFromDevice, k);//给这个bean对象的属性赋新值
            }
            return beanValueFromDevice;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // null is returned when a named field is missing or cannot be set.
        return null;
    }

    /**
     * 从设备更新bean对象，并返回其指定字段的值
     * @param bean  需要刷新的实体类
     * @param fieldName  字段名
     */
    private <T,K> T getBeanFieldValueFromDevice(K bean,  String fieldName){
        try {
            // The bean is filled in place by the matching module getter; the named public field is
            // then read and cast to the caller's type, and null is returned on a reflection error.
            getBeanValueFromDevice(bean);
            //1、获取需要反射操作的对象
            Field declaredField = bean.getClass().getField(fieldName);
            //2、设置权限
            declaredField.setAccessible(true);//表示反射的对象在使用时取消访问检查
            Object o = declaredField.get(bean);
            Log.d(TAG, "getBeanFieldValue: "+String.format("fieldName:%s,fieldValue:%s",fieldName,Wrapper.isArray(o)? Wrapper.arrayItem2String(o):o));
            return (T)o;
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    private <T> T getBeanValueFromDevice(T bean) {

        //先从缓存中查找
        boolean inCache = isInCache(bean.getClass().getSimpleName());

        if(inCache){
            return invokeFromCached(bean);
        }
        // The search scans every method NLApisModule declares and takes the first one whose name
        // contains "Get" and whose only parameter type has the same simple name as the bean's
        // class. getDeclaredMethods returns methods in no particular order.
        Method[] methods = NLApisModule.class.getDeclaredMethods();
        for (Method method : methods) {
            if (method.getName().contains("Get")&&method.getParameterTypes().length==1&&method.getParameterTypes()[0].getSimpleName().equals(bean.getClass().getSimpleName())){
                try {
                    mBeanMethodMap.put(bean.getClass().getSimpleName(),method);
                    // The method is cached before it is invoked, so it stays cached even when the
                    // call throws.
                    method.invoke(mApisModule,bean);
                    return bean;
                } catch (IllegalAccessException e) {
                    // Reflection failures, and exceptions thrown by the module method itself,
                    // surface as unchecked RuntimeExceptions.
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // When no getter matches, the bean is returned untouched and nothing is cached, so the
        // search runs again on the next call.
        return bean;
    }

    /**
     * Maps a bean's simple class name to the module getter found for it. It is static and shared
     * across instances, and disconnect clears it.
     */
    private static HashMap<String, Method> mBeanMethodMap = new HashMap<>();
    private static boolean isInCache(String clazz) {
        Set<String> strings = mBeanMethodMap.keySet();
        return strings.contains(clazz);
    }

    private <T> T invokeFromCached(T bean) {
        // Assumes isInCache returned true for this class; the cached method is invoked on the
        // current mApisModule, so a method found under an earlier connection still works after a
        // reconnect.
        Method method = mBeanMethodMap.get(bean.getClass().getSimpleName());
        try {
            method.invoke(mApisModule,bean);
            return bean;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }


    private int[] getFreqs(int regionId) {
        // The FCC table is the fallback for any region id not listed below.
        int[] freqs = NLArgUrmDefines.DEF_FREQS_FCC;
        // Region id 10 selects DEF_FREQS_CHINA, 7 selects DEF_FREQS_ETSI_LOWER, -1 selects
        // DEF_FREQS_ALL and 25 selects DEF_FREQS_JP; the checks are independent, but at most one
        // can match a given id.
        if (regionId == 10) {
            freqs = NLArgUrmDefines.DEF_FREQS_CHINA;
        }
        if (regionId == 7) {
            freqs = NLArgUrmDefines.DEF_FREQS_ETSI_LOWER;
        }
        if (regionId == -1) {
            freqs = NLArgUrmDefines.DEF_FREQS_ALL;
        }
        if (regionId == 25) {
            freqs = NLArgUrmDefines.DEF_FREQS_JP;
        }

        return freqs;
    }

}
