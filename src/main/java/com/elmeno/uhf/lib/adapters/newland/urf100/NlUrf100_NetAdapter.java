/*
 * Adapts a UHF reader module reached over a network client, opened from a "host:port" string and
 * kept only when the module reports the model "URF100". It exposes single-tag read, write, lock
 * and kill, inventory start and stop, and string-keyed parameter get and set, all built on
 * NLApisModule calls. Asynchronous results (inventoried tags, SWR readings, a state byte) arrive
 * as Messages on a handler backed by one static HandlerThread and are forwarded through
 * mResultSender. Device configuration structures are read lazily, cached in fields, modified and
 * sent back by setParam, and dropped by disconnect. Every device call except connect requires
 * isConnectedAndReady and a non-null module.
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
import com.elmeno.uhf.lib.UHFReader;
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

/**
 * ClassName: {@link NlUrf100_NetAdapter}
 * Function: urf100互联模块适配
 */
public class NlUrf100_NetAdapter extends UHFSerialBaseAdapter {
    private static final String TAG = NlUrf100_NetAdapter.class.getSimpleName();
    /**
     * Host part of the last connect string; set to null by disconnect, so restoreDefaultSettings
     * copies it before disconnecting.
     */
    private String mIp = "";
    /**
     * Port text after the first colon, or empty when the connect string has none; also nulled by
     * disconnect.
     */
    private String mPort = "";
    /**
     * Written by setParam TAG_FILTER alongside mTagFilterDetails.enableFilter; false after a
     * clear.
     */
    private boolean mTagFilterEnable = false;
    /**
     * Shared by reference: every single-tag operation assigns this same object to its limitArgs,
     * so the antenna id and timeout each operation writes into it persist, and a TAG_FILTER set
     * changes the filter for all later operations.
     */
    private NLUfcTagOpCommonT mTagFilterDetails = new NLUfcTagOpCommonT();
    /**
     * True between a successful startTagInventory and the next stop or disconnect; while it is
     * set, startTagInventory returns OK_ERR without calling the module.
     */
    protected boolean isInv = false;

    /**
     * Milliseconds placed in limitArgs.maxOpTimeoutMs by read and write operations; lock and kill
     * leave whatever value the shared filter already holds.
     */
    private int SINGLE_TAG_OP_TIMEOUT = 1500;
    /**
     * Gate checked by device operations. Set by connect on a successful open or by the handler
     * when a state message carries 101; cleared by disconnect. Volatile because the handler thread
     * writes it while caller threads read it.
     */
    protected volatile boolean isConnectedAndReady = false;
    /**
     * Model text from the factory info sku, cached after the first query; connect keeps the link
     * only when it equals "URF100", and disconnect clears it.
     */
    private String mUhfDeviceModel;
    /**
     * Antenna id written into limitArgs.ant by each single-tag operation; starts at 1, changed by
     * the ByAnt methods and by setParam SINGLE_TAG_ANT, and kept for later calls.
     */
    private int mSingleTagAntId = 1;


    /**
     * Cached antenna power settings, read from the device on first use by getParam or setParam;
     * validAnts is forced to 1 before it is reported or sent.
     */
    private NLUrmAntsParamT mNlUrmAntsParamT;
    /**
     * Static, so shared by all instances; the handler counts it down once per state message
     * carrying 101, so it reaches zero after eight such messages.
     */
    protected static CountDownLatch latch = new CountDownLatch(8);
    /**
     * One background thread shared by all instances; its looper runs mUIHandler so module
     * callbacks are handled away from the caller's thread.
     */
    static HandlerThread handlerThread = new HandlerThread("myHandlerThread");

    //启动消息处理线程
    static {
        // The thread must be running before getLooper, which returns null for a thread that has
        // not started.
        handlerThread.start();

        // getLooper waits until the started thread has prepared its looper, so looper is set
        // before any instance builds mUIHandler.
        looper = handlerThread.getLooper();
    }

    /**
     * Assigned by the static block above; because this declaration has no initialiser, its later
     * position does not reset that value.
     */
    private static Looper looper;
    /**
     * Cached Gen2 protocol settings shared by the session, Q, tag encoding, target and FAST_ID
     * keys; each setter changes one field and sends the whole structure back, so the others keep
     * their cached values.
     */
    private NLUrmProtoT mProtoT;
    /**
     * Cached extra-data flags for inventory results; getParam refills it from the device on every
     * call, setParam sends it whole.
     */
    private NLUrmTagAddtionalDataT mAdditionalDataT;
    /**
     * Cached region id and hop table; a FREQUENCY_REGION set replaces both, a FREQUENCY_HOPTABLE
     * set only the count and list.
     */
    private NLUrmFreqsT nlUrmFreqsT;
    /**
     * Cached embedded-read settings for TAG_EMBEDEDDATA; the setter creates it without a device
     * read when none is cached.
     */
    private NLUfcExtReadT mReadExtT;
    /**
     * Cached device-side filter for TAG_FILTER; setParam writes the same bank, start and data into
     * it and into mTagFilterDetails.
     */
    private NLUfcFilterT mFilterT;
    /**
     * Used by connect through effectParams to apply stored settings, by setInvMode to route its
     * sub-settings, and by restoreDefaultSettings to clear saved ones.
     */
    protected UHFSettingService mSettingsService;
    protected Context mCtx;

    /**
     * Sets none of the context, settings service or sender itself, so connect, setInvMode and
     * restoreDefaultSettings rely on the three-argument constructor to provide mSettingsService.
     */
    public NlUrf100_NetAdapter() {
        super();
    }

    /**
     * Only stores collaborators; the module object is created later, on the first connect.
     */
    public NlUrf100_NetAdapter(Context context, UHFSettingService settingsService, ResultSender resultSender) {
        this.mCtx = context;
        mSettingsService = settingsService;
        mResultSender = resultSender;
        isInv = false;
    }

    /**
     * Handles the result messages from URF100 on the handler thread.
     */
    protected Handler mUIHandler = new Handler(looper) {
        // Runs on the static handler thread. A message whose what is 100 is ignored; every other
        // one is dispatched by the int "event" in its data Bundle, with the payload bytes under
        // "Msg".
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
            } else {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                int event = bundle.getInt("event");
                byte[] message = bundle.getByteArray("Msg");
                // Event 12 parses one tag, maps it to a TagInfo and sends it as a one-element
                // array, so tags are delivered one message at a time, not batched.
                if (event == 12) {
                    NLInvTagT nlInvTagT = NLInvTagT.parser(message);
                    TagInfo[] arr = new TagInfo[1];
                    arr[0] = Mapper.TagInfos.map(nlInvTagT);
                    mResultSender.sendResult(arr, null);
                } else if (event == 17) {
                    // Event 17 parses an SWR result; a frequencyKhz of 0 marks the SwrInfo
                    // finished and sets no data, and either way getData is broadcast.
                    NLVswrResultT nlVswrResultT = NLVswrResultT.parser(message);
                    SwrInfo swrInfo = new SwrInfo();
                    if (nlVswrResultT.frequencyKhz == 0) {
                        swrInfo.setFinish(true);
                    } else {
                        // Two decimals via DecimalFormat, e.g. swr 1.456 at 915250 kHz gives "SWR:
                        // 915250 1.46".
                        String swrRst = new DecimalFormat("0.00").format(nlVswrResultT.swr);
                        swrInfo.setData("SWR: " + nlVswrResultT.frequencyKhz + " " + swrRst);
                    }
                    Log.d(TAG, "handleMessage: " + swrInfo.getData());
                    mResultSender.sendResultByBroadcast(swrInfo.getData());
                } else if (event == 30) {
                    // Event 30 reads only the first payload byte; just the value 101 sets the
                    // ready flag and releases one count of latch, other values are only logged.
                    byte state = message[0];
                    Log.d(TAG, "handleMessage ble state : " + state);
                    if (101 == state) {
                        isConnectedAndReady = true;
                        latch.countDown();
                    }

                }
            }
        }
    };

    @Override
    public UHFReader.READER_STATE connect(String connectInfo) {
        // An empty or null connect string is rejected before any module is created.
        if (TextUtils.isEmpty(connectInfo)) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        if (TextUtils.isEmpty(connectInfo)) {
            return UHFReader.READER_STATE.IO_ERR;
        }
        // A module is made only when none exists and is given this handler so its callbacks reach
        // handleMessage; disconnect nulls both, so each later connect builds a fresh module.
        if (mApisModule == null) {
            mApisModule = new NLApisModule();
            mApisModule.mUIHandler = mUIHandler;
        }

        // e.g. "reader:8160" gives mIp "reader" and mPort "8160"; with no colon mPort is empty and
        // the port stays -1.
        String[] items = connectInfo.split(":");
        mIp = items[0];
        mPort = items.length > 1 ? items[1] : "";


        short port = -1;
        // The port is parsed as an int and passed in the 16 bits of a short, so ports above 32767
        // keep their bit pattern.
        if (!TextUtils.isEmpty(mPort) && TextUtils.isDigitsOnly(mPort)) {
            // e.g. "40000" parses to 40000 and casts to -25536; a value with a non-digit such as
            // "80a" leaves -1.
            port = (short) Integer.parseInt(mPort);
        }

        Log.d(TAG, String.format("---connect, ip:=[%s],port:=[%s]", mIp, mPort));
        // Only an open result that maps to OK_ERR marks the adapter ready, and that flag must be
        // set first because getUHFDeviceModel returns null without it.
        int rCode = mApisModule.urf100OpenNetClient(mIp, port);
        UHFReader.READER_STATE er = Mapper.ResultCode.map(rCode);
        if (er == UHFReader.READER_STATE.OK_ERR) {
            isConnectedAndReady = true;
            mUhfDeviceModel = getUHFDeviceModel();
        }

        Log.d(TAG, "--connect(),state:=" + er.name() + ", model:=" + mUhfDeviceModel);
        //判断是否URF100模块，否则断开目标设备。
        if ("URF100".equals(mUhfDeviceModel)) {
            // Stored settings are applied only after the model check passes and before the open
            // result is returned.
            effectParams();
            return er;
        } else {
            disconnect();
            Log.d(TAG, "--connect(), Not [URF100], it disconnect.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
    }

    /**
     * Hands this adapter to the settings service so it can apply its stored parameters; protected
     * so a subclass can change how settings are applied.
     */
    protected void effectParams() {
        this.mSettingsService.effectParams(this);
    }

    /**
     * Stops inventory while the ready flag is still set, so the stop reaches the module, then
     * closes the net client, detaches the handler and clears every cached structure, the model and
     * the address, so the next connect rereads everything. Returns OK_ERR when no module exists.
     */
    @Override
    public UHFReader.READER_STATE disconnect() {
        Log.d(TAG, "--- Enter disconnect ---");
        UHFReader.READER_STATE er = UHFReader.READER_STATE.OK_ERR;
        stopTagInventory();
        if (mApisModule != null) {
            int rCode = mApisModule.urf100CloseNetClient();
            er = Mapper.ResultCode.map(rCode);
            mApisModule.mUIHandler = null;
        }
        isInv = false;
        mUhfDeviceModel = null;
        mReadExtT = null;
        mFilterT = null;
        mNlUrmAntsParamT = null;
        mAdditionalDataT = null;
        mProtoT = null;
        nlUrmFreqsT = null;
        mIp = null;
        mPort = null;
        //release all
        mBeanMethodMap.clear();
        isConnectedAndReady = false;
        mApisModule = null;
        Log.d(TAG, "---Disconnect complete, er:=" + er.name());
        return er;
    }

    /**
     * Queries the model only when none is cached; getUHFDeviceModel returns null unless the ready
     * flag is set, so after disconnect this returns false without contacting the device.
     */
    @Override
    public boolean isConnected() {
        if (mUhfDeviceModel == null) {
            mUhfDeviceModel = getUHFDeviceModel();
        }
        return !TextUtils.isEmpty(mUhfDeviceModel);
    }

    @Override
    public void ready() {

    }

    /**
     * Returns false for this adapter regardless of connection state.
     */
    @Override
    public boolean isDeviceAvailable() {
        return false;
    }

    /**
     * Returns null rather than a READER_STATE, so callers must handle a null result.
     */
    @Override
    public UHFReader.READER_STATE doUpdateFirmware(String filePath) {
        return null;
    }

    /**
     * Reads blockCount words from word address of the bank mapped from tagType, using the shared
     * filter, mSingleTagAntId and the 1500 ms timeout; an empty password becomes "00000000".
     * Success is judged by the readback length, not the result code: an empty readback or a
     * not-ready adapter returns null.
     */
    @Override
    public byte[] GetTagData(int tagType, int address, int blockCount, String accessPwd) {
        if (isConnectedAndReady && mApisModule != null) {
            NLUrfTagReadT urfTagReadT = new NLUrfTagReadT();
            // limitArgs now refers to the shared mTagFilterDetails, so the antenna and timeout
            // written next change that shared object.
            urfTagReadT.limitArgs = mTagFilterDetails;
            urfTagReadT.limitArgs.ant = (byte) mSingleTagAntId;
            urfTagReadT.readArgs.enable = true;
            urfTagReadT.readArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(accessPwd) ? "00000000" : accessPwd);
            urfTagReadT.readArgs.memoryBank = (byte) Mapper.BankOperationRead.map(tagType);
            urfTagReadT.readArgs.wordPointer = address;
            // wordCount is one byte, so blockCount 300 casts to 44.
            urfTagReadT.readArgs.wordCount = (byte) blockCount;
            Log.d(TAG, "GetTagData: " + String.format("bank=%s,address=%s,blkcnt=%s,hexAccesspasswd=%s,ant_id:=%d", tagType, address, blockCount, accessPwd, mSingleTagAntId));
            urfTagReadT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
            int rCode = mApisModule.nlUFCTagOpRead(urfTagReadT);
            // Copies only the first readbackLen bytes, e.g. a 4-word read that filled 8 bytes
            // returns those 8; a length of 0 gives an empty array, which the next check turns into
            // null.
            byte[] allOrigin = subArray(urfTagReadT.readback, 0, urfTagReadT.readbackLen);
            Log.d(TAG, "GetTagData: " + HexUtil.bytes2HexString(allOrigin));
            if (allOrigin == null || allOrigin.length == 0) {
                return null;
            }
            return allOrigin;
        } else {
            Log.d(TAG, "---GetTagData, it is not connect, fail to read data.");
        }
        return null;
    }

    /**
     * Sets the antenna for this and every later single-tag operation, then reads; the previous id
     * is not restored.
     */
    @Override
    public byte[] GetTagDataByAnt(int ant, int tagType, int address, int blockCount, String accessPwd) {
        this.mSingleTagAntId = ant;
        return GetTagData(tagType, address, blockCount, accessPwd);
    }

    /**
     * Copies array[startIndex, endIndex) into a new array; endIndex below startIndex throws
     * NegativeArraySizeException, and a range past the array end makes System.arraycopy throw.
     */
    private byte[] subArray(byte[] array, int startIndex, int endIndex) {
        byte[] newArray = new byte[endIndex - startIndex]; // 创建子数组，长度为 endIndex - startIndex
        System.arraycopy(array, startIndex, newArray, 0, newArray.length); // 复制元素
        return newArray;
    }

    /**
     * Locks the memory area mapped from lockObjects with the mode mapped from lockTypes, on the
     * tag selected by the shared filter and antenna; returns the mapped result, or
     * UNKNOWN_READER_TYPE when not ready.
     */
    @Override
    public UHFReader.READER_STATE LockTag(int lockObjects, int lockTypes, String accessPwd) {
        if (isConnectedAndReady && mApisModule != null) {
            NLUrfTagLockT urfTagLockT = new NLUrfTagLockT();
            urfTagLockT.limitArgs = mTagFilterDetails;
            urfTagLockT.limitArgs.ant = (byte) mSingleTagAntId;
            urfTagLockT.lockArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(accessPwd) ? "00000000" : accessPwd);
            urfTagLockT.lockArgs.memoryBank = (byte) Mapper.BankOperationLockMemory.it2Yjy(lockObjects);
            urfTagLockT.lockArgs.lockMode = (byte) Mapper.BankOperationLockMode.it2Yjy(lockTypes);
            int rCode = mApisModule.nlUFCTagOpLock(urfTagLockT);
            UHFReader.READER_STATE er = Mapper.ResultCode.map(rCode);
            Log.d(TAG, "LockTag: " + String.format("lockObjects=%s,lockTypes=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s",
                    lockObjects, lockTypes, accessPwd, mSingleTagAntId, er.name()));
            return er;
        } else {
            Log.d(TAG, "---LockTag, it is not connect, fail to lock tag.");
        }
        return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
    }

    /**
     * Sets the antenna for this and later single-tag operations, then locks.
     */
    @Override
    public UHFReader.READER_STATE LockTagByAnt(int ant, int lockObjects, int lockTypes, String accessPwd) {
        this.mSingleTagAntId = ant;
        return LockTag(lockObjects, lockTypes, accessPwd);
    }

    /**
     * Kills the selected tag using accessPwd as the kill password; unlike read, write and lock, an
     * empty password is passed to hexStrToBytes as is rather than replaced by "00000000".
     */
    @Override
    public UHFReader.READER_STATE destroyTag(String accessPwd) {
        if (isConnectedAndReady && mApisModule != null) {
            NLUrfTagKillT nlUrfTagKillT = new NLUrfTagKillT();
            nlUrfTagKillT.limitArgs = mTagFilterDetails;
            nlUrfTagKillT.limitArgs.ant = (byte) mSingleTagAntId;
            nlUrfTagKillT.killPwd = NLApisModule.hexStrToBytes(accessPwd);
            int rCode = mApisModule.nlUFCTagOpKill(nlUrfTagKillT);
            UHFReader.READER_STATE er = Mapper.ResultCode.map(rCode);
            Log.d(TAG, "destroyTag: " + String.format("hexAccesspasswd=%s,ant_id:=%d,er:=%s", accessPwd, mSingleTagAntId, er.name()));
            return er;
        } else {
            Log.d(TAG, "---destroyTag, it is not connect, fail to destroy tag.");
        }
        return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
    }

    /**
     * Sets the antenna for this and later single-tag operations, then kills.
     */
    @Override
    public UHFReader.READER_STATE destroyTagByAnt(int ant, String accessPwd) {
        this.mSingleTagAntId = ant;
        return destroyTag(accessPwd);
    }

    /**
     * Reports the local flag only; the module is not asked.
     */
    @Override
    public boolean isInInventory() {
        return isInv;
    }

    /**
     * Returns OK_ERR at once while isInv is set. isInv becomes true only when the start maps to
     * OK_ERR; tags then arrive as event 12 messages on mUIHandler.
     */
    @Override
    public UHFReader.READER_STATE startTagInventory() {
        Log.d(TAG, "startTagInventory-h: ");
        if (isConnectedAndReady && mApisModule != null) {
            if (isInv) {
                return UHFReader.READER_STATE.OK_ERR;
            }
            int rCode = mApisModule.nlUFCInvStart();
            isInv = Mapper.ResultCode.map(rCode) == UHFReader.READER_STATE.OK_ERR;
            return Mapper.ResultCode.map(rCode);
        } else {
            Log.d(TAG, "---startTagInventory, failed, module is not connect.");
        }
        return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
    }

    /**
     * Clears isInv on every path and returns the mapped stop result, or UNKNOWN_READER_TYPE
     * without contacting the module when not ready.
     */
    @Override
    public UHFReader.READER_STATE stopTagInventory() {
        Log.d(TAG, "---stopTagInventory: ");
        if (isConnectedAndReady && mApisModule != null) {
            int rCode = mApisModule.nlUFCInvStop();
            isInv = false;
            // The TagsCache timer for this sender is stopped even when the module stop failed.
            TagsCache.getInstance(mResultSender).stopTimer();
            UHFReader.READER_STATE er = Mapper.ResultCode.map(rCode);
            Log.d(TAG, "---stopTagInventory, " + String.format("er:=[%s]", er.name()));
            return er;
        } else {
            Log.d(TAG, "---stopTagInventory, failed, module is not connect.");
        }
        isInv = false;
        return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
    }

    /**
     * Returns null for this adapter.
     */
    @Override
    public Map<String, Object> getAllParams() {
        return null;
    }

    /**
     * Returns null for this adapter.
     */
    @Override
    public UHFConfigInfo getUHFModuleInfo() {
        return null;
    }

    /**
     * Returns null for this adapter.
     */
    @Override
    public UHFConfigInfo loadModuleInfo() {
        return null;
    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener stateChangeListener) {
        //不支持
    }

    /**
     * Writes dataBytes at word address into the bank mapped from tagType, using the shared filter,
     * antenna and 1500 ms timeout; an empty password becomes "00000000". Returns the mapped
     * result, or UNKNOWN_READER_TYPE when not ready.
     */
    @Override
    public UHFReader.READER_STATE writeTagData(int tagType, int address, byte[] dataBytes, String accessPwd) {
        if (isConnectedAndReady && mApisModule != null) {
            NLUrfTagWriteT urfTagWriteT = new NLUrfTagWriteT();
            urfTagWriteT.limitArgs = mTagFilterDetails;
            urfTagWriteT.limitArgs.ant = (byte) mSingleTagAntId;
            urfTagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationWrite.map(tagType);
            urfTagWriteT.writeArgs.wordPointer = address;
            // Whole words only: 5 bytes gives wordCount 2, so the odd last byte is not counted,
            // though the full array is still passed as data.
            urfTagWriteT.writeArgs.wordCount = (byte) (dataBytes.length / 2);
            urfTagWriteT.writeArgs.data = dataBytes;
            urfTagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(accessPwd) ? "00000000" : accessPwd);
            urfTagWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
            Wrapper.toString(urfTagWriteT.writeArgs);
            int rCode = mApisModule.nlUFCTagOpWrite(urfTagWriteT);
            UHFReader.READER_STATE er = Mapper.ResultCode.map(rCode);
            Log.d(TAG, "writeTagData: " + String.format("bank=%d,startAddr=%d,data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", tagType, address, NLApisModule.bytesToHexStr(dataBytes, 0, dataBytes.length), accessPwd, mSingleTagAntId, er.name()));
            return er;
        } else {
            Log.d(TAG, "---writeTagData, it is not connect, fail to write data.");
        }
        return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
    }

    /**
     * Sets the antenna for this and later single-tag operations, then writes.
     */
    @Override
    public UHFReader.READER_STATE writeTagDataByAnt(int ant, int tagType, int address, byte[] dataBytes, String accessPwd) {
        this.mSingleTagAntId = ant;
        return writeTagData(tagType, address, dataBytes, accessPwd);
    }

    /**
     * Writes dataBytes from word 2 of the bank that the read mapping gives for 1, through
     * nlUFCTagOpWriteEx with the extra byte argument 12; word count, password default and timeout
     * follow writeTagData.
     */
    @Override
    public UHFReader.READER_STATE writeTagEpcEx(byte[] dataBytes, String accessPwd) {
        if (isConnectedAndReady && mApisModule != null) {
            NLUrfTagWriteT urfTagWriteT = new NLUrfTagWriteT();
            urfTagWriteT.limitArgs = mTagFilterDetails;
            urfTagWriteT.limitArgs.ant = (byte) mSingleTagAntId;
            urfTagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationRead.map(1);
            urfTagWriteT.writeArgs.wordPointer = 2;
            urfTagWriteT.writeArgs.wordCount = (byte) (dataBytes.length / 2);
            urfTagWriteT.writeArgs.data = dataBytes;
            urfTagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(accessPwd) ? "00000000" : accessPwd);
            urfTagWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
            int rCode = mApisModule.nlUFCTagOpWriteEx((byte) 12, urfTagWriteT);
            UHFReader.READER_STATE er = Mapper.ResultCode.map(rCode);
            Log.d(TAG, "writeTagEpcEx: " + String.format("data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", NLApisModule.bytesToHexStr(dataBytes, 0, dataBytes.length), accessPwd, mSingleTagAntId, er.name()));
            return er;
        } else {
            Log.d(TAG, "---writeTagEpcEx, it is not connect, fail to write data.");
        }
        return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
    }

    /**
     * Sets the antenna for this and later single-tag operations, then writes through
     * writeTagEpcEx.
     */
    @Override
    public UHFReader.READER_STATE writeTagEpcExByAnt(int ant, byte[] dataBytes, String accessPwd) {
        this.mSingleTagAntId = ant;
        return writeTagEpcEx(dataBytes, accessPwd);
    }


    /**
     * Releases nothing; the module is freed by disconnect.
     */
    @Override
    public void destroy() {

    }

    /**
     * Returns the cached model when present; otherwise reads factory info and caches its sku
     * without checking the result code. Returns null when not ready.
     */
    @Override
    public String getUHFDeviceModel() {
        if (isConnectedAndReady && mApisModule != null) {
            if (mUhfDeviceModel != null) {
                return mUhfDeviceModel;
            }
            NLUrmFactoryInfoT nlUrmFactoryInfoT = new NLUrmFactoryInfoT();
            int rCode = mApisModule.nlUFCGetFactoryInfo(nlUrmFactoryInfoT);
            Wrapper.toString(nlUrmFactoryInfoT);
            mUhfDeviceModel = nlUrmFactoryInfoT.sku;
            Log.d(TAG, "--getUHFDeviceModel(),module:=" + mUhfDeviceModel);
            return mUhfDeviceModel;
        } else {
            Log.d(TAG, "---getUHFDeviceModel, it is not connect, fail to get device model.");
        }
        return null;
    }

    /**
     * Each key has its own branch. Most read a cached structure fetched from the device only on
     * first use, so a change made outside this adapter shows only after disconnect clears the
     * cache; the additional-data flags are reread on every call. Unknown keys, failed flag reads
     * and a not-ready adapter return defaultValue.
     */
    @Override
    public String getParam(String paramKey, String paramName, String defaultValue) {
        String sValue = defaultValue;
        Log.d(TAG, "getParam: " + String.format("paramKey=%s,paramName=%s,sDefValue=%s", paramKey, paramName, sValue));
        if (isConnectedAndReady && mApisModule != null) {
            int rCode = 0;
            //addition data
            if ("INV_FIELD_RSSI".equals(paramKey) && "PARAM_INV_FIELD_RSSI".equals(paramName)) {
                if (mAdditionalDataT == null) {
                    mAdditionalDataT = new NLUrmTagAddtionalDataT();
                }
                rCode = mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
                Log.d(TAG, "--getParam, INV_FIELD_RSSI, rCode:=" + rCode + ", cfg.enRssi:=" + mAdditionalDataT.enRssi);
                if (rCode == 0) {
                    sValue = mAdditionalDataT.enRssi ? "1" : "0";
                    return sValue;
                }
            } else if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
                if (mAdditionalDataT == null) {
                    mAdditionalDataT = new NLUrmTagAddtionalDataT();
                }
                rCode = mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
                Log.d(TAG, "--getParam, INV_FIELD_FREQUENCE, rCode:=" + rCode + ", cfg.enAntfreq:=" + mAdditionalDataT.enAntfreq);
                if (rCode == 0) {
                    sValue = mAdditionalDataT.enAntfreq ? "1" : "0";
                    return sValue;
                }
            }

            //check plaid mode
            if ("IS_PLAID_MODE".equals(paramKey)) {
                // Reuses this method's RF_ANTPOWER branch and checks the first antenna only:
                // "true" needs both read and write power above 33, so 30 and 30 give "false".
                String antsPowerJsonStr = getParam("RF_ANTPOWER", "", "");
                JSONArray antArr = null;
                try {
                    antArr = new JSONArray(antsPowerJsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject antPowObj = antArr.optJSONObject(0);
                int antId = antPowObj.optInt("antid");
                short readPower = (short) antPowObj.optInt("readPower");
                short writePower = (short) antPowObj.optInt("writePower");
                if (readPower > 33 && writePower > 33) {
                    return "true";
                } else return "false";
            }


            // paramName carries three '|'-separated integers, antenna, region id and power, e.g.
            // "1|3|30"; fewer than three fields fall through. The mapped result of nlUFCVswr is
            // returned as text.
            if ("GET_YJY_BEAN".equals(paramKey)) {
                String[] items = paramName.split("\\|");
                if (items != null && items.length > 2) {
                    int antena = Integer.parseInt(items[0]);
                    int regionId = Integer.parseInt(items[1]);
                    int txPower = Integer.parseInt(items[2]);
                    NLSwrParamT nlSwrParamT = new NLSwrParamT();
                    nlSwrParamT.antenna = (byte) antena;
                    nlSwrParamT.regionId = (byte) regionId;
                    nlSwrParamT.txPower = (byte) txPower;
                    Log.d(TAG, "getParam: " + String.format("antenna=%s,regionId=%s,txPower=%s", antena, regionId, txPower));
                    return "" + Mapper.ResultCode.map(mApisModule.nlUFCVswr(nlSwrParamT));
                }
            }

            if ("RF_MAXPOWER".equals(paramKey)) {
                //URF100 最大发射功率
                int[] max_vals = new int[]{30, 30};
                String max_power_str = UHFConstants.converToString(max_vals);
                if (max_power_str != null) {
                    return max_power_str;
                }
            } else if (("ANTS".equals(paramKey) && "PARAM_MAX_ANTS_COUNT".equals(paramName)) || "READER_AVAILABLE_ANTPORTS".equals(paramKey) || "READER_CONN_ANTS".equals(paramKey)) {
                //URF100
                //MAX_ANTS_COUNT
                //互联模块只有1个天线口
                if (mNlUrmAntsParamT == null) {
                    // The device is read only when nothing is cached.
                    mNlUrmAntsParamT = new NLUrmAntsParamT();
                    rCode = mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                }
                // Reports one antenna whatever the device returned, and writes 1 into the cache,
                // so later RF_ANTPOWER gets and sets also handle one entry.
                mNlUrmAntsParamT.validAnts = 1;
                return String.valueOf(mNlUrmAntsParamT.validAnts);
            } else if (paramKey.equals("RF_ANTPOWER")) {
                //URF100
                if (mNlUrmAntsParamT == null) {
                    mNlUrmAntsParamT = new NLUrmAntsParamT();
                    rCode = mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                }
                JSONArray jn = new JSONArray();
                JSONObject jbSub;
                try {
                    // validAnts 0 is treated as 4 entries; after an ANTS query or RF_ANTPOWER set
                    // it is 1, giving e.g.
                    // [{"antid":1,"readPower":30,"writePower":30,"enable":true}].
                    byte antCount = mNlUrmAntsParamT.validAnts;
                    Log.d(TAG, "--getParam,RF_ANTPOWER, antCount:=" + antCount);
                    if (antCount == 0) {
                        antCount = 4;
                    }
                    for (int i = 0; i < antCount; i++) {
                        NLUrmAntsParamT.NLUrmAntCfgT nlUrmAntCfgT = mNlUrmAntsParamT.antsCfg[i];
                        jbSub = new JSONObject();
                        jbSub.put("antid", (short) nlUrmAntCfgT.antNo);
                        jbSub.put("readPower", nlUrmAntCfgT.txPowerInv);
                        jbSub.put("writePower", nlUrmAntCfgT.txPowerTag);
                        jbSub.put("enable", nlUrmAntCfgT.enable);
                        Log.d(TAG, "--getParam,ant power enable:=" + nlUrmAntCfgT.enable);
                        jn.put(jbSub);
                    }
                } catch (JSONException e) {
                    Log.w(TAG, "--getParam, get RF_ANTPOWER failed.", e);
                }
                String json = jn.toString();
                Log.i(TAG, "--getParam, get RF_ANTPOWER, json:=" + json);
                return json;

            } else if (paramKey.equals("POTL_GEN2_SESSION")) {
                //URF100
                if (mProtoT == null) {
                    mProtoT = new NLUrmProtoT();
                    rCode = mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                // Returned as its decimal byte value, e.g. "1".
                byte sessionByte = mProtoT.session;
                Log.i(TAG, "--getParam, get POTL_GEN2_SESSION, session:=" + sessionByte);
                return sessionByte + "";
            } else if (paramKey.equals("POTL_GEN2_Q")) {
                //URF100
                if (mProtoT == null) {
                    mProtoT = new NLUrmProtoT();
                    rCode = mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                // A non-fixed Q is reported as "-1", the same value setParam accepts to turn fixed
                // Q off.
                if (mProtoT.fixedQMode) {
                    byte value = mProtoT.initialQ;
                    Log.i(TAG, "--getParam, get POTL_GEN2_Q, value:=" + value);
                    return value + "";
                } else {
                    Log.i(TAG, "--getParam, get POTL_GEN2_Q, value:=-1");
                    return "-1";
                }
            } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
                //URF100
                if (mProtoT == null) {
                    mProtoT = new NLUrmProtoT();
                    rCode = mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                // rfMode is turned into the caller's numbering with yJy2It, the reverse of the
                // it2Yjy conversion setParam applies.
                short rfmode = mProtoT.rfMode;
                Log.i(TAG, "--getParam, get POTL_GEN2_TAGENCODING, value:=" + rfmode);
                return Mapper.Mode.yJy2It(rfmode) + "";
            } else if (paramKey.equals("POTL_GEN2_TARGET")) {
                //URF100
                if (mProtoT == null) {
                    mProtoT = new NLUrmProtoT();
                    rCode = mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                // Folds start target and dual flag into one code: single 0 gives 0, single 1 gives
                // 1, dual from 0 gives 2, dual from 1 gives 3, and any other start value gives 0;
                // setParam POTL_GEN2_TARGET applies the reverse mapping.
                byte startTarget = mProtoT.startTarget;
                if (mProtoT.dualTarget) {
                    if (startTarget == 0) {
                        //A<->B
                        startTarget = 2;
                    } else if (startTarget == 1) {
                        //B<->A
                        startTarget = 3;
                    } else {
                        startTarget = 0;
                    }
                } else {
                    if (startTarget == 0) {
                        //A
                        startTarget = 0;
                    } else if (startTarget == 1) {
                        //B
                        startTarget = 1;
                    } else {
                        startTarget = 0;
                    }
                }
                Log.i(TAG, "--getParam, get POTL_GEN2_TARGET, value:=" + startTarget);
                return startTarget + "";
            } else if ("FREQUENCY_HOPTABLE".equals(paramKey)) {
                //URF100
                //获取跳频表
                if (nlUrmFreqsT == null) {
                    nlUrmFreqsT = new NLUrmFreqsT();
                    rCode = mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
                }
                // Only the first cntFreqs entries are copied, e.g. cntFreqs 3 gives three values
                // however long freqs is.
                int[] allFreqs = nlUrmFreqsT.freqs;
                byte valids = nlUrmFreqsT.cntFreqs;
                int[] copy_all1 = new int[valids];
                System.arraycopy(allFreqs, 0, copy_all1, 0, valids);
                String freqTableStr = UHFConstants.converToString(copy_all1);
                Log.i(TAG, "--getParam, get FREQUENCY_HOPTABLE, value:=" + freqTableStr);
                return freqTableStr;
            } else if (paramKey.equals("FREQUENCY_REGION")) {
                //URF100
                //获取国家和地区
                if (nlUrmFreqsT == null) {
                    nlUrmFreqsT = new NLUrmFreqsT();
                    rCode = mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
                }
                // The cached region id is converted with mapInvert; it shares the cached structure
                // with the hop table, so one device read serves both keys.
                String s = Mapper.Region.mapInvert(nlUrmFreqsT.regionId) + "";
                Log.i(TAG, "--getParam, get FREQUENCY_REGION, value:=" + s);
                return s;
            } else if ("COMMON_CMD".equals(paramKey)) {
                // paramName is upper-cased and sent as a text command with a 1024-byte reply
                // buffer and 1000 as the last argument; the reply text is returned whatever rCode
                // is.
                byte caseData[] = new byte[1024];
                rCode = mApisModule.nlUFCCommonQA(paramName.toUpperCase(), caseData, 1000);
                String caseStr = textBeforeNul(caseData);
                Log.i(TAG, "--getParam, get COMMON_CMD, value:=" + caseStr);
                return caseStr;
            } else if ("COMMON_CMD_INV_Start".equals(paramKey)) {
            } else if ("COMMON_CMD_INV_STOP".equals(paramKey)) {
                // Stops inventory, then falls through to return defaultValue like the empty
                // branches beside it.
                stopTagInventory();
            } else if ("URM_BAUD_SWITCH".equals(paramKey)) {
            } else if ("MODULE_INFO".equals(paramKey)) {
                // Factory info is filled through the reflective lookup, which finds the module Get
                // method taking this type; the fields are joined as "label:value" lines separated
                // by CRLF.
                NLUrmFactoryInfoT nlUrmFactoryInfoT = getBeanValueFromDevice(new NLUrmFactoryInfoT());
                sValue = "\r\nSKU:" + nlUrmFactoryInfoT.sku + "\r\n";
                sValue += "MID:" + nlUrmFactoryInfoT.mid + "\r\n";
                sValue += "Date:" + nlUrmFactoryInfoT.date + "\r\n";
                sValue += "SN:" + nlUrmFactoryInfoT.sn + "\r\n";
                sValue += "manufactory:" + nlUrmFactoryInfoT.name + "\r\n";
                //需要处理FWV
                StringBuffer stringBuffer = new StringBuffer();
                // The StringBuffer is filled by whichever module Get method takes a StringBuffer;
                // when none exists it stays empty and "FWV:" is followed by nothing.
                getBeanValueFromDevice(stringBuffer);
                sValue += "FWV:" + stringBuffer.toString() + "\r\n";
                return sValue;
            } else if ("TAG_EMBEDEDDATA".equals(paramKey)) {
                if (mReadExtT == null) {
                    mReadExtT = new NLUfcExtReadT();
                    rCode = mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
                }
                // Reported only when enabled, otherwise defaultValue is returned; words are turned
                // back into bytes, e.g. wordCount 6 gives bytecnt 12, and accesspwd is returned
                // empty.
                if (mReadExtT.enable) {
                    byte memoryBank = mReadExtT.memoryBank;
                    int bytecnt = mReadExtT.wordCount * 2;
                    int startaddr = mReadExtT.wordPointer;
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("bank", memoryBank);
                        jsonObject.put("bytecnt", bytecnt);
                        jsonObject.put("startaddr", startaddr);
                        jsonObject.put("accesspwd", "");
                        sValue = jsonObject.toString();
                        Log.d(TAG, "--getParam, TAG_EMBEDEDDATA sValue:= " + sValue);
                        return sValue;
                    } catch (Exception e) {
                        Log.w(TAG, "--getParam, get TAG_EMBEDEDDATA failed.", e);
                    }
                }
            } else if ("TAG_FILTER".equals(paramKey)) {
                if (mFilterT == null) {
                    mFilterT = new NLUfcFilterT();
                    rCode = mApisModule.nlUFCGetUfcFilter(mFilterT);
                }
                // Returned as JSON only when enabled; fdata holds lenBits / 8 bytes in hex, e.g.
                // lenBits 16 gives two bytes such as "1234", and a length not divisible by 8 drops
                // the partial byte. A JSON error falls through to defaultValue.
                boolean enable1 = mFilterT.enable;
                if (enable1) {
                    byte bank = mFilterT.memoryBank;
                    byte flen = mFilterT.lenBits;
                    String fdata = NLApisModule.bytesToHexStr(mFilterT.data, 0, mFilterT.lenBits / 8);
                    int startaddr = mFilterT.addrBits;
                    int invert = mFilterT.bInverse ? 1 : 0;
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("bank", bank);
                        jsonObject.put("fdata", fdata);
                        jsonObject.put("flen", flen);
                        jsonObject.put("startaddr", startaddr);
                        jsonObject.put("isInvert", invert);
                        sValue = jsonObject.toString();
                        Log.d(TAG, "--getParam, TAG_FILTER sValue:= " + sValue);
                        return sValue;
                    } catch (Exception e) {
                    }
                }
            } else if ("SINGLE_TAG_ANT".equals(paramKey) && "PARAM_SINGLE_TAG_ANT_ID".equals(paramName)) {
                // The current antenna for single-tag operations, returned through the final
                // return.
                sValue = String.valueOf(mSingleTagAntId);
            }
        } else {
            Log.d(TAG, "---getParam, it is not connect, fail to getParams.");
        }
        return sValue;
    }

    /**
     * Each key changes one field of its cached structure, loading it from the device first when
     * needed, sends the whole structure, and on failure rereads the device so the cache does not
     * keep a rejected value. Returns UNKNOWN_READER_TYPE when not ready and IO_ERR for unknown
     * keys or branches that fall through.
     */
    @Override
    public UHFReader.READER_STATE setParam(String paramKey, String paramName, String sValue) {
        if (isConnectedAndReady && mApisModule != null) {
            // The scene number is sent as one byte; a value with a non-digit skips this branch and
            // ends at IO_ERR.
            if ("INVENTORY_SCENE".equals(paramKey) && TextUtils.isDigitsOnly(sValue)) {
                int rCode;
                int scene = Integer.parseInt(sValue);
                rCode = mApisModule.nlUFCSetInventoryScene((byte) scene);
                return Mapper.ResultCode.map(rCode);
            } else if (paramKey.equals("TAG_FILTER")) {
                UHFReader.READER_STATE er;
                int rCode;
                if (mFilterT == null) {
                    mFilterT = new NLUfcFilterT();
                    rCode = mApisModule.nlUFCGetUfcFilter(mFilterT);
                }
                // Clearing turns off both the per-operation filter and the device filter; when the
                // device rejects it, the device filter is reread into a fresh structure.
                if ("PARAM_CLEAR".equals(paramName) || sValue == null) {
                    mTagFilterEnable = false;
                    mTagFilterDetails.enableFilter = false;
                    mFilterT.enable = false;
                    er = Mapper.ResultCode.map(mApisModule.nlUFCSetUfcFilter(mFilterT));
                    if (er != UHFReader.READER_STATE.OK_ERR) {
                        mFilterT = new NLUfcFilterT();
                        mApisModule.nlUFCGetUfcFilter(mFilterT);
                    }
                    return er;
                } else {
                    //{"bank":1,"fdata":"1234","flen":16,"startaddr":32,"isInvert":0}
                    try {
                        JSONObject jsonObject = new JSONObject(sValue);
                        // The required keys are read before either filter changes, so bad JSON
                        // leaves both as they were.
                        readFilterKeys(jsonObject);
                        mTagFilterEnable = true;
                        mTagFilterDetails.enableFilter = true;
                        // Both filters receive the same bank, start and data; e.g.
                        // {"bank":1,"fdata":"1234","startaddr":32} without flen gives lenBits 16,
                        // four hex digits times 4.
                        mTagFilterDetails.memoryBank = (byte) Mapper.BankFilter.map(jsonObject.getInt("bank"));
                        // startaddr is cast to one byte, so 300 becomes 44 and values from 128 up
                        // turn negative.
                        mTagFilterDetails.addrBits = (byte) jsonObject.getInt("startaddr");
                        int tmp = jsonObject.optInt("flen", -1);
                        if (tmp != -1) {
                            mTagFilterDetails.lenBits = (byte) tmp;
                        } else {
                            mTagFilterDetails.lenBits = (byte) (jsonObject.getString("fdata").length() * 4);
                        }
                        mTagFilterDetails.data = NLApisModule.hexStrToBytes(jsonObject.getString("fdata"));
                        mFilterT.enable = true;
                        mFilterT.memoryBank = (byte) Mapper.BankFilter.map(jsonObject.getInt("bank"));
                        mFilterT.addrBits = (byte) jsonObject.getInt("startaddr");
                        if (tmp != -1) {
                            mFilterT.lenBits = (byte) tmp;
                        } else {
                            mFilterT.lenBits = (byte) (jsonObject.getString("fdata").length() * 4);
                        }
                        mFilterT.data = NLApisModule.hexStrToBytes(jsonObject.getString("fdata"));
                        // Only the device filter carries the invert flag; mTagFilterDetails gets
                        // no invert setting here.
                        mFilterT.bInverse = (byte) jsonObject.getInt("isInvert") != 0;
                        er = Mapper.ResultCode.map(mApisModule.nlUFCSetUfcFilter(mFilterT));
                        if (er != UHFReader.READER_STATE.OK_ERR) {
                            mFilterT = new NLUfcFilterT();
                            mApisModule.nlUFCGetUfcFilter(mFilterT);
                        }
                        Log.d(TAG, "--setParam, set TAG_FILTER, sValue:=" + sValue + ",er:=" + er.name());
                        return er;
                    } catch (Exception e) {
                        // The exception is logged and the call falls through to the IO_ERR return
                        // at the end of the method.
                        Log.d(TAG, "--setParam, set filter datas failed.", e);
                    }
                }
            }

            // Only the first JSON entry is used because validAnts is forced to 1. Powers of 100 or
            // more are divided by 100, so 3000 becomes 30 and 2950 becomes 29; antid 0 becomes the
            // entry position plus 1, and ids above 4 become 4.
            if (paramKey.equals("RF_ANTPOWER")) {
                JSONArray jn = null;
                try {
                    jn = new JSONArray(sValue);
                    JSONObject jbCfg;
                    int antLen = jn.length();
                    int antId, readPow, writePow;
                    boolean enable;
                    if (mNlUrmAntsParamT == null) {
                        mNlUrmAntsParamT = new NLUrmAntsParamT();
                        mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                    }
                    //互联模块只有1个天线口
                    mNlUrmAntsParamT.validAnts = 1;
                    if (antLen > mNlUrmAntsParamT.validAnts) {
                        antLen = mNlUrmAntsParamT.validAnts;
                    }
                    for (int i = 0; i < antLen; i++) {
                        jbCfg = jn.getJSONObject(i);
                        antId = jbCfg.optInt("antid");
                        readPow = jbCfg.optInt("readPower");
                        writePow = jbCfg.optInt("writePower");
                        enable = jbCfg.optBoolean("enable");
                        if (readPow >= 100) {
                            readPow = readPow / 100;
                        }
                        if (writePow >= 100) {
                            writePow = writePow / 100;
                        }
                        if (antId == 0) {
                            antId = i + 1;
                        }
                        if (antId > 4) {
                            antId = 4;
                        }
                        mNlUrmAntsParamT.antsCfg[i].antNo = (byte) antId;
                        mNlUrmAntsParamT.antsCfg[i].txPowerInv = (short) readPow;
                        mNlUrmAntsParamT.antsCfg[i].txPowerTag = (short) writePow;
                        mNlUrmAntsParamT.antsCfg[i].enable = enable;
                    }
                    UHFReader.READER_STATE er;
                    int rCode;
                    rCode = mApisModule.nlUFCSetAntsPower(mNlUrmAntsParamT);
                    er = Mapper.ResultCode.map(rCode);
                    if (er != UHFReader.READER_STATE.OK_ERR) {
                        NLUrmAntsParamT nlUrmAntsParamT = new NLUrmAntsParamT();
                        // After a rejected set, the cache is replaced by a fresh device read so it
                        // matches what the device kept.
                        rCode = mApisModule.nlUFCGetAntsPower(nlUrmAntsParamT);
                        mNlUrmAntsParamT = nlUrmAntsParamT;
                    }
                    Log.d(TAG, "--setParam, set RF_ANTPOWER, sValue:=" + sValue + ",er:=" + er.name());
                    return er;
                } catch (JSONException e) {
                    // Malformed JSON is rethrown as an unchecked exception instead of returning an
                    // error state.
                    throw new RuntimeException(e);
                }

            } else if (paramKey.equals("POTL_GEN2_SESSION")) {
                // Only the first comma-separated value is used, e.g. "2,0" sets session 2; no
                // parsable value falls through to IO_ERR.
                int[] arrays = UHFConstants.convertToIntArray(sValue, ",");
                if (arrays != null && arrays.length > 0) {
                    byte session = (byte) arrays[0];
                    if (mProtoT == null) {
                        mProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mProtoT);
                    }
                    mProtoT.session = session;
                    int rCode = mApisModule.nlUFCSetTagProtocal(mProtoT);
                    UHFReader.READER_STATE er = Mapper.ResultCode.map(rCode);
                    if (er != UHFReader.READER_STATE.OK_ERR) {
                        // The device session is reread into mProtoT so the cache matches what the
                        // device kept.
                        rCode = mApisModule.nlUFCGetTagProtocal(mProtoT);

                    }
                    Log.d(TAG, "--setParam, set POTL_GEN2_SESSION, sValue:=" + sValue + ",er:=" + er.name());
                    return er;
                }
            } else if (paramKey.equals("POTL_GEN2_Q")) {
                int[] arrays = UHFConstants.convertToIntArray(sValue, ",");
                if (arrays != null && arrays.length > 0) {
                    int value = arrays[0];
                    if (mProtoT == null) {
                        mProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mProtoT);
                    }
                    // -1 turns fixed Q off and leaves initialQ as it was; any other value becomes
                    // initialQ with fixed Q on, e.g. "4" gives fixed Q 4.
                    if (value == -1) {
                        mProtoT.fixedQMode = false;
                        int rCode = mApisModule.nlUFCSetTagProtocal(mProtoT);
                        UHFReader.READER_STATE er = Mapper.ResultCode.map(rCode);
                        if (er != UHFReader.READER_STATE.OK_ERR) {
                            rCode = mApisModule.nlUFCGetTagProtocal(mProtoT);
                        }
                        Log.d(TAG, "--setParam, set POTL_GEN2_Q, sValue:=" + sValue + ",er:=" + er.name());
                        return er;
                    } else {
                        mProtoT.initialQ = (byte) value;
                        mProtoT.fixedQMode = true;
                        int rCode = mApisModule.nlUFCSetTagProtocal(mProtoT);
                        UHFReader.READER_STATE er = Mapper.ResultCode.map(rCode);
                        if (er != UHFReader.READER_STATE.OK_ERR) {
                            rCode = mApisModule.nlUFCGetTagProtocal(mProtoT);
                        }
                        Log.d(TAG, "--setParam, set POTL_GEN2_Q, sValue:=" + sValue + ",er:=" + er.name());
                        return er;
                    }
                }
                // Reached when sValue gives no parsable first value.
                return UHFReader.READER_STATE.IO_ERR;
            } else if ("INV_FIELD_RSSI".equals(paramKey)) {
                UHFReader.READER_STATE er;
                int rCode;
                // Any number other than 1 turns the RSSI flag off, e.g. "0" or "2"; text that is
                // not a number throws NumberFormatException from parseInt.
                int enable = Integer.parseInt(sValue);
                if (mAdditionalDataT == null) {
                    mAdditionalDataT = new NLUrmTagAddtionalDataT();
                    rCode = mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
                }
                mAdditionalDataT.enRssi = enable == 1 ? true : false;
                rCode = mApisModule.nlUFCSetTagAdditionCfg(mAdditionalDataT);
                er = Mapper.ResultCode.map(rCode);
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    rCode = mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);

                }
                Log.d(TAG, "--setParam, set INV_FIELD_RSSI, sValue:=" + sValue + ",er:=" + er.name());
                return er;
            } else if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
                UHFReader.READER_STATE er;
                int rCode;
                // Same rule as the RSSI flag: only 1 enables it, and non-numeric text throws from
                // parseInt.
                int enable = Integer.parseInt(sValue);
                if (mAdditionalDataT == null) {
                    mAdditionalDataT = new NLUrmTagAddtionalDataT();
                    rCode = mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
                }
                mAdditionalDataT.enAntfreq = enable == 1 ? true : false;
                rCode = mApisModule.nlUFCSetTagAdditionCfg(mAdditionalDataT);
                er = Mapper.ResultCode.map(rCode);
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    rCode = mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);

                }
                Log.d(TAG, "--setParam, set INV_FIELD_FREQUENCE, sValue:=" + sValue + ",er:=" + er.name());
                return er;
            } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
                int[] arrays = UHFConstants.convertToIntArray(sValue, ",");
                if (arrays != null && arrays.length > 0) {
                    int value = arrays[0];
                    if (mProtoT == null) {
                        mProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mProtoT);
                    }
                    // The caller's value is converted to the device rfMode with it2Yjy, the
                    // reverse of getParam's yJy2It.
                    mProtoT.rfMode = (short) Mapper.Mode.it2Yjy(value);
                    int rCode = mApisModule.nlUFCSetTagProtocal(mProtoT);
                    UHFReader.READER_STATE er = Mapper.ResultCode.map(rCode);
                    if (er != UHFReader.READER_STATE.OK_ERR) {
                        rCode = mApisModule.nlUFCGetTagProtocal(mProtoT);

                    }
                    Log.d(TAG, "--setParam, set POTL_GEN2_TAGENCODING, sValue:=" + sValue + ",er:=" + er.name());
                    return er;
                }
            } else if (paramKey.equals("POTL_GEN2_TARGET")) {
                int[] arrays = UHFConstants.convertToIntArray(sValue, ",");
                if (arrays != null && arrays.length > 0) {
                    int value = arrays[0];
                    if (mProtoT == null) {
                        mProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mProtoT);
                    }

                    // Codes 0 to 3 set start target and dual flag as the reverse of getParam's
                    // mapping; any other code returns IO_ERR before anything is sent.
                    if (value == 0) {
                        //A
                        mProtoT.startTarget = 0;
                        mProtoT.dualTarget = false;
                    } else if (value == 1) {
                        //B
                        mProtoT.startTarget = 1;
                        mProtoT.dualTarget = false;
                    } else if (value == 2) {
                        //A<->B
                        mProtoT.startTarget = 0;
                        mProtoT.dualTarget = true;
                    } else if (value == 3) {
                        //B<->A
                        mProtoT.startTarget = 1;
                        mProtoT.dualTarget = true;
                    } else {
                        Log.d(TAG, "--setParam, set POTL_GEN2_TARGET, sValue:=" + sValue + ",er:=" + UHFReader.READER_STATE.IO_ERR.name());
                        return UHFReader.READER_STATE.IO_ERR;
                    }

                    int rCode = mApisModule.nlUFCSetTagProtocal(mProtoT);
                    UHFReader.READER_STATE er = Mapper.ResultCode.map(rCode);
                    if (er != UHFReader.READER_STATE.OK_ERR) {
                        rCode = mApisModule.nlUFCGetTagProtocal(mProtoT);

                    }
                    Log.d(TAG, "--setParam, set POTL_GEN2_TARGET, sValue:=" + sValue + ",er:=" + er.name());
                    return er;
                }
            } else if (paramKey.equals("INV_POLICY")) {
                // Empty or non-digit values return CMD_FAILED_ERR.
                if (!TextUtils.isEmpty(sValue) && TextUtils.isDigitsOnly(sValue)) {
                    // setInvMode accepts only 0 and routes its sub-settings back through the
                    // settings service.
                    UHFReader.READER_STATE res = setInvMode(Integer.parseInt(sValue));
                    Log.d(TAG, "--setParam, set INV_POLICY, sValue:=" + sValue + ",er:=" + res.name());
                    return res;
                }
                return UHFReader.READER_STATE.CMD_FAILED_ERR;
            } else if (paramKey.equals("FREQUENCY_REGION")) {
                // The caller's region is mapped to the device id, getFreqs picks that id's default
                // table, and region id, count and list are sent together.
                int region = Mapper.Region.map(Integer.parseInt(sValue));
                int[] regionFreqs = getFreqs(region);
                if (nlUrmFreqsT == null) {
                    nlUrmFreqsT = new NLUrmFreqsT();
                    mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
                }
                nlUrmFreqsT.regionId = (byte) region;
                nlUrmFreqsT.cntFreqs = (byte) regionFreqs.length;
                nlUrmFreqsT.freqs = regionFreqs;
                int rCode = mApisModule.nlUFCSetFreqList(nlUrmFreqsT);
                UHFReader.READER_STATE er = Mapper.ResultCode.map(rCode);
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    rCode = mApisModule.nlUFCGetFreqList(nlUrmFreqsT);

                }
                Log.d(TAG, "--setParam, set FREQUENCY_REGION, sValue:=" + sValue + ",er:=" + er.name());
                return er;
            } else if (paramKey.equals("FREQUENCY_HOPTABLE")) {
                // Uses the cached nlUrmFreqsT, keeping its region id. It is read from the device
                // first when the cache is empty.
                int[] hopTables = UHFConstants.convertToIntArray(sValue, ",");
                if (hopTables == null) {
                    return UHFReader.READER_STATE.IO_ERR;
                }
                if (nlUrmFreqsT == null) {
                    nlUrmFreqsT = new NLUrmFreqsT();
                    mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
                }
                // e.g. "1,2,3" sets cntFreqs 3 and those three values.
                nlUrmFreqsT.cntFreqs = (byte) hopTables.length;
                nlUrmFreqsT.freqs = hopTables;
                int rCode = mApisModule.nlUFCSetFreqList(nlUrmFreqsT);
                UHFReader.READER_STATE er = Mapper.ResultCode.map(rCode);
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    rCode = mApisModule.nlUFCGetFreqList(nlUrmFreqsT);

                }
                Log.d(TAG, "--setParam, set FREQUENCY_HOPTABLE, sValue:=" + sValue + ",er:=" + er.name());
                return er;
            } else if ("TAG_EMBEDEDDATA".equals(paramKey)) {
                if (mReadExtT == null) {
                    mReadExtT = new NLUfcExtReadT();
                }
                // A null value, or PARAM_CLEAR with "1", disables the embedded read; the structure
                // is still sent to the device.
                if (sValue == null || (paramName.equals("PARAM_CLEAR") && "1".equals(sValue))) {
                    mReadExtT.enable = false;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(sValue);
                        int bProtectBank = jsonObject.optInt("bank"), startaddr = jsonObject.optInt("startaddr");
                        String accesspwd = jsonObject.optString("accesspwd");
                        byte[] arrays = null;
                        if (!TextUtils.isEmpty(accesspwd)) {
                            arrays = NLApisModule.hexStrToBytes(accesspwd);
                        }
                        int bytecnt = jsonObject.optInt("bytecnt");
                        mReadExtT.enable = true;
                        // bytecnt is halved into words, so 12 gives 6 and an odd 13 also gives 6;
                        // when accesspwd is empty the previously cached password is kept.
                        mReadExtT.wordCount = (byte) (bytecnt / 2);
                        mReadExtT.memoryBank = (byte) bProtectBank;
                        mReadExtT.wordPointer = startaddr;
                        if (arrays != null) {
                            mReadExtT.accessPwd = arrays;
                        }
                    } catch (Exception e) {
                        // A parse error returns IO_ERR without sending mReadExtT.
                        Log.w(TAG, "--setParam, set TAG_EMBEDEDDATA failed.", e);
                        return UHFReader.READER_STATE.IO_ERR;
                    }
                }
                int rCode = mApisModule.nlUFCSetUfcAdditionalRead(mReadExtT);
                UHFReader.READER_STATE er = Mapper.ResultCode.map(rCode);
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    // On failure the cache is replaced by a fresh device read.
                    mReadExtT = new NLUfcExtReadT();
                    rCode = mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);

                }
                Log.d(TAG, "--setParam, set TAG_EMBEDEDDATA, sValue:=" + sValue + ",er:=" + er.name());
                return er;
            } else if (paramKey.equals("INV_CLEAR_CACHE")) {
                //该模块未实现清除功能
                return UHFReader.READER_STATE.OK_ERR;
            } else if ("URM_ProtocolCfg_Gen2".equals(paramKey)) {
            } else if (paramKey.equals("FAST_ID")) {
                // Loads mProtoT from the device when no earlier protocol get or set cached it.
                if (mProtoT == null) {
                    mProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                // Any value other than "1" turns FAST_ID off.
                mProtoT.fastIdEnable = "1".equals(sValue);
                int rCode = mApisModule.nlUFCSetTagProtocal(mProtoT);
                UHFReader.READER_STATE er = Mapper.ResultCode.map(rCode);
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    rCode = mApisModule.nlUFCGetTagProtocal(mProtoT);

                }
                Log.d(TAG, "--setParam, set FAST_ID, sValue:=" + sValue + ",er:=" + er.name());
                return er;
            } else if ("SINGLE_TAG_ANT".equals(paramKey) && "PARAM_SINGLE_TAG_ANT_ID".equals(paramName) && !TextUtils.isEmpty(sValue) && TextUtils.isDigitsOnly(sValue)) {
                // Stores the antenna used by single-tag operations.
                mSingleTagAntId = Integer.parseInt(sValue);
                return UHFReader.READER_STATE.OK_ERR;
            }
            // Checked after the chain above, so it runs for this key and for any branch that fell
            // through; nlUFCSetCarrayWaveRemainOn gets true only for "1".
            if ("CARRIER_WAVE".equals(paramKey) && "PARAM_DO_CARRIER_WAVE_REMAIN".equals(paramName)) {
                int rCode = mApisModule.nlUFCSetCarrayWaveRemainOn("1".equals(sValue));
                UHFReader.READER_STATE er = Mapper.ResultCode.map(rCode);
                Log.d(TAG, String.format("---setParam, PARAM_DO_CARRIER_WAVE_REMAIN,rCode:=[%d] er:=[%s]", rCode, er.name()));
                return er;
            }
        } else {
            Log.d(TAG, "---setParam, it is not connect, fail to setParams.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }

        return UHFReader.READER_STATE.IO_ERR;
    }


    /**
     * Accepts only mode 0 and applies four settings in order through mSettingsService: scene,
     * session, tag encoding, then target, stopping at the first result that is not OK_ERR and
     * returning it.
     */
    private UHFReader.READER_STATE setInvMode(int iMode) {
        UHFReader.READER_STATE res = UHFReader.READER_STATE.IO_ERR;
        Log.d(TAG, "setInvMode: " + iMode);
        //只支持模式0
        if (iMode != 0) {
            return UHFReader.READER_STATE.IO_ERR;
        }

        // iMode is 0 here, so target is 2, the code getParam reports for dual targeting starting
        // from 0.
        int target = iMode != 0 ? 0 : 2;
        res = mSettingsService.setParam("INVENTORY_SCENE", "PARAM_INVENTORY_SCENE", String.valueOf(iMode));
        if (res == UHFReader.READER_STATE.OK_ERR) {
            res = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(iMode));
        }
        if (res == UHFReader.READER_STATE.OK_ERR) {
            // 285 is converted with yJy2It into the caller's numbering, because the setParam it
            // goes through converts back with it2Yjy.
            int i = Mapper.Mode.yJy2It(285);
            res = mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", String.valueOf(i));
        }
        if (res == UHFReader.READER_STATE.OK_ERR) {
            res = mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", target + "");
        }
        return res;
    }

    @Override
    public boolean restoreDefaultSettings() {
        UHFReader.READER_STATE opstate;
        try {
            // Captured before disconnect because disconnect clears the model, so the later check
            // would see no device.
            boolean isReconnect = isConnected();
            // Built now because disconnect sets mIp and mPort to null.
            String connectInfo = mIp + ":" + mPort;
            opstate = isConnected() ? disconnect() : UHFReader.READER_STATE.OK_ERR;
            if (opstate == UHFReader.READER_STATE.OK_ERR) {
                // Reconnects only when a device was connected and clearing succeeded; with nothing
                // connected this yields CMD_FAILED_ERR and the method returns false.
                if (mSettingsService.clearSavedUHFSettings() && isReconnect) {
                    // A 500 ms pause between close and reopen; connect then reapplies settings
                    // through effectParams.
                    Thread.sleep(500);
                    opstate = connect(connectInfo);
                    Log.d(TAG, "Reconnect on restore default, state: " + opstate.name());
                } else {
                    opstate = UHFReader.READER_STATE.CMD_FAILED_ERR;
                }
            }
            Log.d(TAG, "Reset default settings complete, state: " + opstate.name());
            return opstate == UHFReader.READER_STATE.OK_ERR;
        } catch (Exception e) {
            Log.w(TAG, "Do reset default settings failed.", e);
            return false;
        }
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        // Returns null when not ready; otherwise host:port, the type code 3 and the model.
        if (!isConnectedAndReady) {
            return null;
        }
        return ConnectionInfo.create(mIp + ":" + mPort, 3, getUHFDeviceModel());
    }

    /**
     * Wraps one name and value in a map for modifySpecifiedFields.
     */
    private <T, K> T modifySpecifiedField(String fieldName, K fieldValue, T object) {
        HashMap<String, K> map = new HashMap<>();
        map.put(fieldName, fieldValue);
        return modifySpecifiedFields(map, object);
    }

    /**
     * Refreshes object from the device, then sets each named field by reflection; getField finds
     * public fields only. Changes stay in memory and are not sent back. Returns null on a missing
     * field or access error.
     */
    private <T, Vs> T modifySpecifiedFields(Map<String, Vs> vals, T object) {
        try {
            T objectSync = getBeanValueFromDevice(object);
            for (String f : vals.keySet()) {
                Field field = objectSync.getClass().getField(f);
                field.setAccessible(true);
                field.set(objectSync, vals.get(f));
            }
            return objectSync;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Refreshes object from the device, then reads one public field by name, logging arrays item
     * by item; the unchecked cast to T fails only where the caller uses the result. Returns null
     * on a missing field or access error.
     */
    private <T, K> T getBeanFieldValueFromDevice(K object, String fieldName) {

        try {
            getBeanValueFromDevice(object);
            Field field = object.getClass().getField(fieldName);
            field.setAccessible(true);
            Object obj = field.get(object);
            Log.d(TAG, "getBeanFieldValue: " + String.format("fieldName:%s,fieldValue:%s", fieldName, Wrapper.isArray(obj) ? Wrapper.arrayItem2String(obj) : obj));
            return (T) obj;
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Finds a declared module method whose name contains "Get", taking one parameter whose simple
     * type name equals the argument's simple class name, caches it and invokes it to fill the
     * argument in place. With no match the argument comes back untouched; reflection failures are
     * rethrown unchecked.
     */
    private <T> T getBeanValueFromDevice(T cls) {
        //按真正的类名查找
        if (isInCache(cls.getClass().getSimpleName())) {
            return invokeFromCached(cls);
        } else {
            Method[] methods = NLApisModule.class.getDeclaredMethods();
            for (Method method : methods) {
                if (method.getName().contains("Get") && (method.getParameterTypes().length == 1) && method.getParameterTypes()[0].getSimpleName().equals(cls.getClass().getSimpleName())) {
                    try {
                        //将产生的Method加入到缓存中
                        mBeanMethodMap.put(cls.getClass().getSimpleName(), method);
                        method.invoke(mApisModule, cls);
                        return cls;
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return cls;
    }

    //类名到读取方法的缓存
    private static HashMap<String, Method> mBeanMethodMap = new HashMap<>();

    /**
     * The key passed is a simple class name, matching how getBeanValueFromDevice stores entries.
     */
    private static boolean isInCache(String methodName) {
        return mBeanMethodMap.keySet().contains(methodName);
    }

    /**
     * Invokes the cached method for the argument's simple class name; callers check isInCache
     * first, since a missing entry yields a null method.
     */
    private <T> T invokeFromCached(T cls) {
        Method method = mBeanMethodMap.get(cls.getClass().getSimpleName());
        try {
            method.invoke(mApisModule, cls);
            return cls;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Picks a default table from NLArgUrmDefines by device region id: 10, 7 and -1 select the
     * CHINA, ETSI_LOWER and ALL tables, and any other id falls back to FCC. The shared constant
     * array itself is returned, and setParam stores that reference in nlUrmFreqsT.freqs.
     */
    private int[] getFreqs(int region) {
        int[] availableFreqs = NLArgUrmDefines.DEF_FREQS_FCC;
        if (region == 10) {
            availableFreqs = NLArgUrmDefines.DEF_FREQS_CHINA;
        }
        if (region == 7) {
            availableFreqs = NLArgUrmDefines.DEF_FREQS_ETSI_LOWER;
        }
        if (region == -1) {
            availableFreqs = NLArgUrmDefines.DEF_FREQS_ALL;
        }
        return availableFreqs;
    }
}
