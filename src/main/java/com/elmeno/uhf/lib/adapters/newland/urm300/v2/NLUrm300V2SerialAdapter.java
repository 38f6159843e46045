/*
 * Drives a serial-attached UHF RFID module through the UHFSerialBaseAdapter contract: each call
 * becomes an NLApisModule request, and the module's integer result is mapped through
 * Mapper.ResultCode. connect opens the serial node, sets isConnectedAndReady, then asks
 * UHFSettingService to push the saved settings. Each tag operation checks that flag and
 * mApisModule before touching the module. Events the module raises on its own reach mUIHandler on
 * a shared background thread and are forwarded through ResultSender. String-keyed
 * getParam/setParam calls read and write protocol, frequency, filter and additional-data
 * structures, which are cached in fields until disconnect clears them.
 */
package com.elmeno.uhf.lib.adapters.newland.urm300.v2;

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
import com.elmeno.uhf.lib.adapters.newland.urm500.SwrInfo;
import com.elmeno.uhf.lib.adapters.newland.urm500.TagsCache;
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
 * Only one antenna is modelled: every ByAnt variant ignores its antenna argument and calls the
 * plain operation.
 */
public class NLUrm300V2SerialAdapter extends UHFSerialBaseAdapter {
    private final static String TAG = NLUrm300V2SerialAdapter.class.getSimpleName();


    /**
     * Holds the full "node[:baud]" string given to connect. restoreDefaultSettings reuses it to
     * reconnect and getConnectionInfo reports it; disconnect sets it to null.
     */
    private String mDevPath = "";

    protected Context mCtx;
    /**
     * Cached factory SKU. getUHFDeviceModel fills it once per connection, and isConnected treats a
     * non-empty value as connected.
     */
    private String mUhfDeviceModel;
    /**
     * The cached device structures below are created lazily by getParam/setParam and set to null
     * by disconnect, so the next connection reads fresh values from the module.
     */
    private NLUfcFilterT mFilterT;
    private NLUrmTagAddtionalDataT mTagAdditionalDataT;
    private NLUrmAntsParamT mNlUrmAntsParamT;
    private NLUrmProtoT mTagProtoT;
    private NLUrmFreqsT mFreqsT;
    private NLUfcExtCmdsT mExtCmds;//内嵌读的条件，目前表现为主动读

    //过滤
    private boolean mTagFilterEnable = false;
    /**
     * This one instance is assigned as limitArgs for read, lock, kill and write. Whatever
     * setParam("TAG_FILTER") puts here, and the 500 ms timeout that read and write store into it,
     * stays in effect for all later single-tag operations.
     */
    private NLUfcTagOpCommonT mTagFilterDetails = new NLUfcTagOpCommonT();// 用于非盘点的操作，如单次读写，即时设置，就会一直生效


    /**
     * One background thread is shared by every instance of this adapter, so event handling for all
     * of them is serialized on it.
     */
    static HandlerThread handlerThread = null;
    private static Looper looper;

    static {
        // getLooper blocks until the started thread has prepared its looper, so looper is non-null
        // by the time any instance builds mUIHandler.
        handlerThread = new HandlerThread("myHandlerThread");
        handlerThread.start();
        looper = handlerThread.getLooper();
    }

    /**
     * Bound to the background looper, so handleMessage never runs on the main thread. connect
     * hands this handler to NLApisModule and disconnect detaches it again.
     */
    protected Handler mUIHandler = new Handler(looper) {
        @Override
        public void handleMessage(Message msg) {
            // Messages with what == 100 are dropped before their Bundle is read.
            if (msg.what == 100) {
                return;
            }

            super.handleMessage(msg);

            // The Bundle carries an int "event" code and the raw "Msg" bytes, which the matching
            // NL*T.parser decodes.
            Bundle bd = msg.getData();
            int event = bd.getInt("event");

            byte[] brvd_msg_event = bd.getByteArray("Msg");
            if (event == 12) {             // 单点盘点事件
                // Each message carries one tag, so results are sent one TagInfo at a time rather
                // than in batches.
                NLInvTagT invT = NLInvTagT.parser(brvd_msg_event);
                TagInfo[] infos = new TagInfo[]{Mapper.TagInfos.map(invT)};
                mResultSender.sendResult(infos, null);

            } else if (event == 17) {     // VSWR结果
                NLVswrResultT vswrResult = NLVswrResultT.parser(brvd_msg_event);
                SwrInfo swrInfo = new SwrInfo();

                // A zero frequency closes the sweep: the info is only marked finished and carries
                // no data. Otherwise, for example, frequencyKhz 915250 and swr 1.234 give "SWR:
                // 915250 1.23".
                if (vswrResult.frequencyKhz == 0) {
                    swrInfo.setFinish(true);
                } else {
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    swrInfo.setData("SWR: " + vswrResult.frequencyKhz + " " + decimalFormat.format(vswrResult.swr));
                }
                Log.d(TAG, "handleMessage: " + swrInfo.getData());
                // Both the finish marker and each data point are sent as broadcasts.
                mResultSender.sendResultByBroadcast(swrInfo.getData());
            }
        }
    };

    protected UHFSettingService mSettingsService;

    private IOnUHFDeviceStateChangeListener mOnUHFDeviceStateChangeListener;

    /**
     * Volatile because the guards read it from caller threads while connect and disconnect write
     * it.
     */
    protected volatile boolean isConnectedAndReady = false;

    /**
     * Inventory-running flag. It is written only in the synchronized start/stop methods and read
     * without locking by isInInventory.
     */
    protected boolean isInv;

    /**
     * Opens nothing; the module object is created on the first connect.
     */
    public NLUrm300V2SerialAdapter(Context context, UHFSettingService settingService, ResultSender resultSender) {
        mCtx = context;
        mSettingsService = settingService;
        mResultSender = resultSender;
        this.isInv = false;
    }


    @Override
    public UHFReader.READER_STATE connect(String devPath) {
        if (TextUtils.isEmpty(devPath)) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        String[] parts = devPath.split(":");
        // split never returns null, but ":" splits to zero parts because trailing empty strings
        // are removed, so that input yields INVALID_PARA.
        if (parts == null || parts.length < 1) {
            return UHFReader.READER_STATE.INVALID_PARA;
        }

        // A new module object is needed after each disconnect, because disconnect nulls
        // mApisModule.
        if (mApisModule == null) {
            mApisModule = new NLApisModule();
            mApisModule.mUIHandler = mUIHandler;
        }

        mDevPath = devPath;

        String devNod = devPath.split(":")[0];
        // The module ID is read from the node before opening. Any ID other than 1 resets all state
        // through disconnect and returns IO_ERR.
        int moduleId = NLApisModule.nlUrmFetchUartModuleID(devNod);
        Log.d(TAG, "connect: " + moduleId + " " + devNod);
        // 1 为 URM300 V2 模块
        if (moduleId != 1) {
            disconnect();
            return UHFReader.READER_STATE.IO_ERR;
        }

        long start = System.currentTimeMillis();
        int rtCode =
                mApisModule.urm300V2Open(devNod, devPath.split(":").length > 1 ? Integer.parseInt(devPath.split(":")[1]) : 921600);
        Log.d(TAG, "--urm300V2Open, rtCode:=" + rtCode);

        UHFReader.READER_STATE er = Mapper.ResultCode.map(rtCode);
        // The flag must be set before effectParams, because setParam and the other guarded calls
        // refuse to act while it is false. On failure, disconnect closes the port and clears the
        // caches.
        if (er == UHFReader.READER_STATE.OK_ERR) {
            isConnectedAndReady = true;
            effectParams();
        } else {
            disconnect();
        }
        Log.d(TAG, "effectParams end ");
        return er;
    }

    /**
     * Protected so subclasses can change how saved settings are applied after a successful open.
     */
    protected void effectParams() {
        mSettingsService.effectParams(this);
    }


    @Override
    public boolean isConnected() {
        if (TextUtils.isEmpty(mUhfDeviceModel)) {
            mUhfDeviceModel = getUHFDeviceModel();
        }
        return !TextUtils.isEmpty(mUhfDeviceModel);
    }

    @Override
    public byte[] GetTagData(int bank, int address, int length, String hexAccesspasswd) {
        Log.d(TAG, "GetTagData: " + String.format("bank=%s,address=%s,blkcnt=%s,hexAccesspasswd=%s", bank, address, length, hexAccesspasswd));
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---GetTagData, it is not connect, fail to get data.");
            return null;
        }

        NLUrfTagReadT nlUrfTagReadT = new NLUrfTagReadT();

        // The shared filter object is assigned, not copied, so the timeout set below is written
        // into mTagFilterDetails itself.
        nlUrfTagReadT.limitArgs = mTagFilterDetails;

        nlUrfTagReadT.readArgs.enable = true;
        nlUrfTagReadT.readArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        nlUrfTagReadT.readArgs.memoryBank = (byte) Mapper.BankOperationRead.map(bank);
        nlUrfTagReadT.readArgs.wordPointer = address;
        // The word count is truncated to a byte. For example, length 300 becomes 44, and 200
        // becomes -56.
        nlUrfTagReadT.readArgs.wordCount = (byte) length;
        Log.d(TAG, "GetTagData: " + String.format("nlUrfTagReadT.readArgs.memoryBank=%s,nlUrfTagReadT.readArgs.wordPointer=%s,nlUrfTagReadT.readArgs.wordCount=%s,accessPwd=%s"
                , nlUrfTagReadT.readArgs.memoryBank, nlUrfTagReadT.readArgs.wordPointer, nlUrfTagReadT.readArgs.wordCount, HexUtil.bytes2HexString(nlUrfTagReadT.readArgs.accessPwd)));
        nlUrfTagReadT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        int rCode = mApisModule.nlUFCTagOpRead(nlUrfTagReadT);

        byte[] readback = subArray(nlUrfTagReadT.readback, 0, nlUrfTagReadT.readbackLen);
        Log.d(TAG, "GetTagData: " + HexUtil.bytes2HexString(readback));

        if (readback == null || readback.length == 0) {
            return null;
        }

        return readback;
    }

    @Override
    public byte[] GetTagDataByAnt(int ant, int memBank, int startAddr, int readCnt, String pwd) {
        return GetTagData(memBank, startAddr, readCnt, pwd);
    }

    /**
     * Timeout in milliseconds stored into maxOpTimeoutMs for reads and writes. MAX_ANT_POWER caps
     * the powers accepted by setParam("RF_ANTPOWER").
     */
    private final int SINGLE_TAG_OP_TIMEOUT = 500;
    private final int MAX_ANT_POWER = 30;

    /**
     * Copies src[begin, end) into a new array with end exclusive. For example, begin 0 and end 4
     * copy four bytes. end < begin throws NegativeArraySizeException, and end beyond src.length
     * throws from arraycopy.
     */
    private byte[] subArray(byte[] src, int begin, int end) {
        int size = end - begin;
        byte[] res = new byte[size];
        System.arraycopy(src, begin, res, 0, size);
        return res;
    }


    @Override
    public UHFReader.READER_STATE LockTag(int bank, int lockType, String hexAccespwd) {
        Log.d(TAG, "LockTag: " + String.format("lockObjects=%s,lockTypes=%s,hexAccesspasswd=%s", bank, lockType, hexAccespwd));
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---LockTag, it is not connect, fail to lock tag.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }

        NLUrfTagLockT nlUrfTagLockT = new NLUrfTagLockT();
        nlUrfTagLockT.limitArgs = mTagFilterDetails;

        nlUrfTagLockT.lockArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccespwd) ? "00000000" : hexAccespwd);
        nlUrfTagLockT.lockArgs.memoryBank = (byte) Mapper.BankOperationLockMemory.it2Yjy(bank);
        nlUrfTagLockT.lockArgs.lockMode = (byte) Mapper.BankOperationLockMode.it2Yjy(lockType);

        int rCode = mApisModule.nlUFCTagOpLock(nlUrfTagLockT);
        return Mapper.ResultCode.map(rCode);
    }

    @Override
    public UHFReader.READER_STATE LockTagByAnt(int ant, int lockObject, int lockType, String hexAccesspasswd) {
        return LockTag(lockObject, lockType, hexAccesspasswd);
    }

    @Override
    public UHFReader.READER_STATE destroyTag(String hexAccesspasswd) {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---destroyTag, it is not connect, fail to destroy tag.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }

        NLUrfTagKillT nlUrfTagKillT = new NLUrfTagKillT();
        nlUrfTagKillT.limitArgs = mTagFilterDetails;

        nlUrfTagKillT.killPwd = NLApisModule.hexStrToBytes(hexAccesspasswd);
        int rCode = mApisModule.nlUFCTagOpKill(nlUrfTagKillT);
        return Mapper.ResultCode.map(rCode);
    }

    @Override
    public UHFReader.READER_STATE destroyTagByAnt(int ant, String hexAccesspasswd) {
        return destroyTag(hexAccesspasswd);
    }

    @Override
    public boolean isInInventory() {
        return isInv;
    }

    @Override
    public synchronized UHFReader.READER_STATE startTagInventory() {
        Log.d(TAG, "startTagInventory-h: ");
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---startTagInventory, failed, module is not connect.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        if (isInv) {
            return UHFReader.READER_STATE.OK_ERR;
        }
        int rCode = mApisModule.nlUFCInvStart();
        // isInv is set only when the module started, so later starts are no-ops until
        // stopTagInventory runs.
        isInv = Mapper.ResultCode.map(rCode) == UHFReader.READER_STATE.OK_ERR;
        return Mapper.ResultCode.map(rCode);
    }

    @Override
    public synchronized UHFReader.READER_STATE stopTagInventory() {
        Log.d(TAG, "stopTagInventory-h: ");
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---stopTagInventory, failed, module is not connect.");
            isInv = false;
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        int rCode = mApisModule.nlUFCInvStop();
        isInv = false;
        TagsCache.getInstance(mResultSender).stopTimer();
        UHFReader.READER_STATE er = Mapper.ResultCode.map(rCode);
        Log.d(TAG, String.format("---stopTagInventory, er:=[%s]", er.name()));
        return er;
    }

    @Override
    public UHFReader.READER_STATE writeTagData(int bank, int startAddr, byte[] data, String hexAccesspwd) {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---writeTagData, it is not connect, fail to write data.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }

        NLUrfTagWriteT nlUrfTagWriteT = new NLUrfTagWriteT();
        nlUrfTagWriteT.limitArgs = mTagFilterDetails;

        nlUrfTagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationWrite.map(bank);
        nlUrfTagWriteT.writeArgs.wordPointer = startAddr;
        nlUrfTagWriteT.writeArgs.wordCount = (byte) (data.length / 2);
        nlUrfTagWriteT.writeArgs.data = data;
        nlUrfTagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspwd) ? "00000000" : hexAccesspwd);
        nlUrfTagWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;

        Wrapper.toString(nlUrfTagWriteT.writeArgs);

        int rCode = mApisModule.nlUFCTagOpWrite(nlUrfTagWriteT);
        return Mapper.ResultCode.map(rCode);
    }

    @Override
    public UHFReader.READER_STATE writeTagDataByAnt(int ant, int bank, int startAddr,
                                                    byte[] data, String pwd) {
        return writeTagData(bank, startAddr, data, pwd);
    }

    @Override
    public UHFReader.READER_STATE writeTagEpcEx(byte[] newEpc, String hexAccesspwd) {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---writeTagEpcEx, it is not connect, fail to write data.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }

        NLUrfTagWriteT nlUrfTagWriteT = new NLUrfTagWriteT();
        nlUrfTagWriteT.limitArgs = mTagFilterDetails;

        nlUrfTagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationRead.map(1);
        nlUrfTagWriteT.writeArgs.wordPointer = 2;
        nlUrfTagWriteT.writeArgs.wordCount = (byte) (newEpc.length / 2);
        nlUrfTagWriteT.writeArgs.data = newEpc;
        nlUrfTagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspwd) ? "00000000" : hexAccesspwd);

        // As in writeTagData, this timeout is stored into the shared mTagFilterDetails.
        nlUrfTagWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;

        int rCode = mApisModule.nlUFCTagOpWriteEx((byte) 12, nlUrfTagWriteT);
        return Mapper.ResultCode.map(rCode);
    }

    @Override
    public UHFReader.READER_STATE writeTagEpcExByAnt(int ant, byte[] newEpc, String pwd) {
        return writeTagEpcEx(newEpc, pwd);
    }

    @Override
    public UHFReader.READER_STATE disconnect() {
        Log.d(TAG, "--- Enter disconnect ---");
        UHFReader.READER_STATE er = UHFReader.READER_STATE.OK_ERR;

        stopTagInventory();

        if (mApisModule != null) {
            // The handler is detached after the port closes, so events from this module stop
            // reaching mUIHandler.
            int rCode = mApisModule.urm300V2Close();
            er = Mapper.ResultCode.map(rCode);
            mApisModule.mUIHandler = null;
        }
        mUhfDeviceModel = null;
        mDevPath = null;
        mExtCmds = null;
        mFilterT = null;
        mTagAdditionalDataT = null;
        mNlUrmAntsParamT = null;
        mTagProtoT = null;
        mFreqsT = null;
        // mBeanMethodMap is static, so clearing it here also drops the cached reflection lookups
        // of every other instance.
        mBeanMethodMap.clear();
        isConnectedAndReady = false;
        mApisModule = null;
        Log.d(TAG, "Disconnect(), er:=" + er.name());
        return er;
    }

    @Override
    public String getUHFDeviceModel() {
        synchronized (this) {
            Log.d(TAG, "getUHFDeviceModel: --");
            if (!isConnectedAndReady || mApisModule == null) {
                Log.d(TAG, "---getUHFDeviceModel, failed cause by module disconnected.");
                return null;
            }
            if (mUhfDeviceModel != null) {
                return mUhfDeviceModel;
            }
            NLUrmFactoryInfoT nlUrmFactoryInfoT = new NLUrmFactoryInfoT();
            Log.d(TAG, "getUHFDeviceModel: -- before");
            int rCode = mApisModule.nlUFCGetFactoryInfo(nlUrmFactoryInfoT);
            if (rCode != 0) {
                mApisModule.nlUFCGetFactoryInfo(nlUrmFactoryInfoT);
            }
            Log.d(TAG, "getUHFDeviceModel: -- " + rCode);
            Wrapper.toString(nlUrmFactoryInfoT);
            // A null SKU is not cached in effect, so the next call queries the module again.
            return mUhfDeviceModel = nlUrmFactoryInfoT.sku;
        }
    }

    @Override
    public String getParam(String paramKey, String paramName, String sDefValue) {
        Log.d(TAG, "getParam: " + String.format("paramKey:=%s,paramName:=%s,sDefValue:=%s", paramKey, paramName, sDefValue));
        if (!isConnectedAndReady) {
            Log.d(TAG, "---getParam, it is not connect, fail to getParams.");
            return sDefValue;
        }

        // 兼容下操作
        if ("INV_FIELD_RSSI".equals(paramKey) && "PARAM_INV_FIELD_RSSI".equals(paramName)) {
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
            }
            int rCode = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            Log.d(TAG, "--getParam, INV_FIELD_RSSI, rCode:=" + rCode + ", cfg.enRssi:=" + mTagAdditionalDataT.enRssi);
            if (rCode == 0) {
                return mTagAdditionalDataT.enRssi ? "1" : "0";
            }
        } else if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
            }
            int rCode = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            Log.d(TAG, "--getParam, INV_FIELD_FREQUENCE, rCode:=" + rCode + ", cfg.enAntfreq:=" + mTagAdditionalDataT.enAntfreq);
            if (rCode == 0) {
                return mTagAdditionalDataT.enAntfreq ? "1" : "0";
            }
        } else if ("IS_PLAID_MODE".equals(paramKey)) {
            // 注意：仅收发功率超过 33 才为盘架模式，即有一个功率低于或等于33 则不是盘架模式

            String rf_antpower = getParam("RF_ANTPOWER", "", "");
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(rf_antpower);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject jsonObj = jsonArray.optJSONObject(0);
            int antid = jsonObj.optInt("antid");
            short readPower = (short) jsonObj.optInt("readPower");
            short writePower = (short) jsonObj.optInt("writePower");
            if (readPower > 33 && writePower > 33) {
                return "true";
            } else {
                return "false";
            }
        } else if ("GET_YJY_BEAN".equals(paramKey)) {
            // paramName is "antenna|region|power", for example "1|10|30", and fewer than three
            // parts returns sDefValue. Only the start result's enum name is returned; the
            // handler's event 17 branch broadcasts any SWR data and its finish marker.
            String[] split = paramName.split("\\|");
            if (split == null || split.length <= 2) {
                return sDefValue;
            }
            int antenna = Integer.parseInt(split[0]);
            int regionId = Integer.parseInt(split[1]);
            int txPower = Integer.parseInt(split[2]);

            NLSwrParamT nlSwrParamT = new NLSwrParamT();
            nlSwrParamT.antenna = (byte) antenna;
            nlSwrParamT.regionId = (byte) regionId;
            nlSwrParamT.txPower = (byte) txPower;

            Log.d(TAG, "getParam: " + String.format("antenna=%s,regionId=%s,txPower=%s", antenna, regionId, txPower));
            int rCode = mApisModule.nlUFCVswr(nlSwrParamT);
            return Mapper.ResultCode.map(rCode) + "";
        } else if ("RF_MAXPOWER".equals(paramKey)) {
            // The reported range is the fixed pair 30,30 and is not read from the module.
            String devPowerRange = UHFConstants.converToString(new int[]{30, 30});
            if (devPowerRange != null)
                return devPowerRange;
        } else if (paramKey.equals("RF_ANTPOWER")) {
            // Only antsCfg[0] is reported, always as antid "1". The module's return code is only
            // logged, and the JSON is built either way.
            if (mNlUrmAntsParamT == null) {
                mNlUrmAntsParamT = new NLUrmAntsParamT();
            }
            int rCode = mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("antid", "1");
                jsonObject.put("readPower", mNlUrmAntsParamT.antsCfg[0].txPowerInv);
                jsonObject.put("writePower", mNlUrmAntsParamT.antsCfg[0].txPowerTag);
                jsonObject.put("enable", mNlUrmAntsParamT.antsCfg[0].enable);
            } catch (JSONException e) {
                Log.w(TAG, "---getParam, failed.", e);
            }
            jsonArray.put(jsonObject);
            String sValue = jsonArray.toString();
            Log.d(TAG, String.format("---getParam complete,"
                            + " key:=[%s], name:=[%s], err=:[%d]\n, sValue:=[%s]",
                    paramKey, paramName, rCode, sValue));
            return sValue;
        } else if (paramKey.equals("POTL_GEN2_SESSION")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
            }
            int rCode = mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            byte session = mTagProtoT.session;
            Log.d(TAG, String.format("---getParam complete,"
                            + " key:=[%s], name:=[%s], err=:[%d], sValue:=[%s]",
                    paramKey, paramName, rCode, "" + session));
            return "" + session;
        } else if (paramKey.equals("POTL_GEN2_Q")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
            }
            int rCode = mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            String sValue = mTagProtoT.fixedQMode ? ("" + mTagProtoT.initialQ) : "-1";
            Log.d(TAG, String.format("---getParam complete,"
                            + " key:=[%s], name:=[%s], err=:[%d], sValue:=[%s]",
                    paramKey, paramName, rCode, sValue));
            return sValue;
        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
            }
            int rCode = mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            short rfMode = mTagProtoT.rfMode;
            Log.d(TAG, String.format("---getParam complete,"
                            + " key:=[%s], name:=[%s], err=:[%d], sValue:=[%s]",
                    paramKey, paramName, rCode, "" + rfMode));
            return Mapper.Mode.yJy2It(rfMode) + "";
        } else if (paramKey.equals("POTL_GEN2_TARGET")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
            }
            int rCode = mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            byte startTarget = mTagProtoT.startTarget;
            String sValue = sDefValue;
            boolean session_invert = mTagProtoT.dualTarget;
            if (session_invert) {
                if (startTarget == 0) {
                    sValue = "2";
                } else if (startTarget == 1) {
                    sValue = "3";
                }
            } else {
                if (startTarget == 0) {
                    sValue = "0";
                } else if (startTarget == 1) {
                    sValue = "1";
                }
            }
            Log.d(TAG, String.format("---getParam complete,"
                            + " key:=[%s], name:=[%s], err=:[%d], sValue:=[%s]",
                    paramKey, paramName, rCode, sValue));
            return sValue;
        } else if ("FREQUENCY_HOPTABLE".equals(paramKey)) {
            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
            }
            int rCode = mApisModule.nlUFCGetFreqList(mFreqsT);
            int[] freqs = mFreqsT.freqs;
            int[] freqs2 = new int[mFreqsT.cntFreqs];
            System.arraycopy(freqs, 0, freqs2, 0, mFreqsT.cntFreqs);
            String sValue = UHFConstants.converToString(freqs2);
            Log.d(TAG, String.format("---getParam complete,"
                            + " key:=[%s], name:=[%s], err=:[%d]\n, sValue:=[%s]",
                    paramKey, paramName, rCode, sValue));
            return sValue;
        } else if (paramKey.equals("FREQUENCY_REGION")) {
            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
            }
            int rCode = mApisModule.nlUFCGetFreqList(mFreqsT);
            byte regionId = mFreqsT.regionId;
            Log.d(TAG, String.format("---getParam complete,"
                            + " key:=[%s], name:=[%s], err=:[%d], sValue:=[%s]",
                    paramKey, paramName, rCode, "" + regionId));
            return Mapper.Region.mapInvert(regionId) + "";
        } else if ("COMMON_CMD".equals(paramKey)) {//只支持返回字符串命令
            byte[] readBuf = new byte[1024];
            mApisModule.nlUFCCommonQA(paramName.toUpperCase(), readBuf, 1000);
            // Only the bytes before the first NUL are converted.
            String sValue = textBeforeNul(readBuf);
            Log.d(TAG, "getParam-: " + sValue);
            return sValue;
        } else if ("COMMON_CMD_INV_Start".equals(paramKey)) {
        } else if ("COMMON_CMD_INV_STOP".equals(paramKey)) {
            stopTagInventory();
        } else if ("URM_BAUD_SWITCH".equals(paramKey)) {
        } else if ("TAG_EMBEDEDDATA".equals(paramKey)) {// 主动读
            if (mExtCmds == null) {
                mExtCmds = new NLUfcExtCmdsT();
            }
            int rCode = mApisModule.nlUFCGetExtCmds(mExtCmds);
            if (rCode == 0) {
                if (mExtCmds.count > 0) {
                    NLUfcExtCmdReadT nlUfcExtCmdReadT = (NLUfcExtCmdReadT) mExtCmds.transactions[0];
                    int bank = nlUfcExtCmdReadT.bank;
                    int startaddr = nlUfcExtCmdReadT.addrWord;
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("bank", bank);
                        jsonObject.put("bytecnt", nlUfcExtCmdReadT.lenWord * 2);
                        jsonObject.put("startaddr", startaddr);
                        jsonObject.put("accesspwd", "");
                        String sValue = jsonObject.toString();
                        Log.d(TAG, String.format("---getParam," + " key:=[%s], name:=[%s]," + " err=:[%d]\n, sValue:=[%s]",
                                paramKey, paramName, rCode, sValue));
                        return sValue;
                    } catch (Exception er) {
                        Log.w(TAG, "--getParam, get TAG_EMBEDEDDATA failed.", er);
                    }
                }
            }
        } else if ("TAG_FILTER".equals(paramKey)) {
            if (mFilterT == null) {
                mFilterT = new NLUfcFilterT();
            }
            mApisModule.nlUFCGetUfcFilter(mFilterT);
            if (mFilterT.enable) {
                int bank = mFilterT.memoryBank;
                int fLen = mFilterT.lenBits;
                String fData = NLApisModule.bytesToHexStr(mFilterT.data, 0, mFilterT.lenBits / 8);
                int startAddr = mFilterT.addrBits;
                int invert = mFilterT.bInverse ? 1 : 0;

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("bank", bank);
                    jsonObject.put("fdata", fData);
                    jsonObject.put("flen", fLen);
                    jsonObject.put("startaddr", startAddr);
                    jsonObject.put("isInvert", invert);
                    String sValue = jsonObject.toString();
                    Log.d(TAG, "--getParam, TAG_FILTER sValue:= " + sValue);
                    return sValue;
                } catch (Exception e) {
                }
            }
        } else if ("MODULE_INFO".equals(paramKey)) {
            // Both structures are filled by the reflection lookup in getBeanValueFromDevice. The
            // firmware version comes from whichever Get method takes a StringBuffer.
            NLUrmFactoryInfoT nlUrmFactoryInfoT = getBeanValueFromDevice(new NLUrmFactoryInfoT());
            String result = "";
            result += "\r\n";
            result += "SKU:" + nlUrmFactoryInfoT.sku + "\r\n";
            result += "MID:" + nlUrmFactoryInfoT.mid + "\r\n";
            result += "Date:" + nlUrmFactoryInfoT.date + "\r\n";
            result += "SN:" + nlUrmFactoryInfoT.sn + "\r\n";
            result += "manufactory:" + nlUrmFactoryInfoT.name + "\r\n";
            result += "FWV:" + getBeanValueFromDevice(new StringBuffer()).toString() + "\r\n";
            return result;
        }

        return sDefValue;
    }


    @Override
    public UHFReader.READER_STATE setParam(String paramKey, String paramName, String sValue) {
        Log.d(TAG, String.format("---setParam, key:=[%s],name:=[%s],sValue:=[%s]",
                paramKey, paramName, sValue));
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---setParam, it is not connect, fail to setParams.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        if (paramKey.equals("TAG_FILTER")) {
            // Clearing turns off the operation filter and every select slot, and sends a count of
            // 0.
            if ("PARAM_CLEAR".equals(paramName) || sValue == null) {
                mTagFilterEnable = false;
                mTagFilterDetails.enableFilter = false;

                NLUfcMultiSelectT nlUfcMultiSelectT = new NLUfcMultiSelectT();
                for (byte i = 0; i < nlUfcMultiSelectT.selects.length; i++) {
                    nlUfcMultiSelectT.selects[i].enable = false;
                }
                nlUfcMultiSelectT.count = 0;

                int rCode = mApisModule.nlUFCSetSelects(nlUfcMultiSelectT);

                return Mapper.ResultCode.map(rCode);
            } else {
                // Expects JSON with bank, startaddr, fdata, an optional flen in bits, and
                // isInvert. The same condition goes to the single-tag filter and to select slot 0.
                // A missing required key throws JSONException, which is rethrown as
                // RuntimeException.
                mTagFilterEnable = true;
                try {
                    JSONObject jsonObject = new JSONObject(sValue);
                    readFilterKeys(jsonObject);
                    mTagFilterDetails.enableFilter = true;
                    mTagFilterDetails.memoryBank = (byte) Mapper.BankFilter.map(jsonObject.getInt("bank"));
                    mTagFilterDetails.addrBits = (byte) jsonObject.getInt("startaddr");
                    int flen;
                    // Without flen the length is four bits per hex char. For example, "3000" gives
                    // 16 bits. Lengths and addresses are cast to byte, so 160 becomes -96.
                    if ((flen = jsonObject.optInt("flen", -1)) != -1) {
                        mTagFilterDetails.lenBits = (byte) flen;
                    } else {
                        mTagFilterDetails.lenBits = (byte) ((jsonObject.getString("fdata")).length() * 4);
                    }
                    mTagFilterDetails.data = NLApisModule.hexStrToBytes(jsonObject.getString("fdata"));

                    // 把过滤条件作为 SEL 下发给模块
                    NLUfcMultiSelectT nlUfcMultiSelectT = new NLUfcMultiSelectT();
                    NLUfcMultiSelectT.NLUfcSelectT nlUfcSelectT = nlUfcMultiSelectT.selects[0];
                    nlUfcSelectT.enable = true;
                    nlUfcMultiSelectT.count = 1;
                    nlUfcSelectT.action = 0;
                    nlUfcSelectT.memoryBank = (byte) Mapper.BankFilter.map(jsonObject.getInt("bank"));
                    nlUfcSelectT.addrBits = (byte) jsonObject.getInt("startaddr");
                    if (flen != -1) {
                        nlUfcSelectT.lenBits = (byte) flen;
                    } else {
                        nlUfcSelectT.lenBits = (byte) ((jsonObject.getString("fdata")).length() * 4);
                    }
                    nlUfcSelectT.data = NLApisModule.hexStrToBytes(jsonObject.getString("fdata"));
                    nlUfcMultiSelectT.bInverse = ((byte) jsonObject.getInt("isInvert")) != 0;
                    if (nlUfcMultiSelectT.selects != null) {
                        for (byte i = 1; i < nlUfcMultiSelectT.selects.length - 1; i++) {
                            nlUfcMultiSelectT.selects[i].enable = false;
                        }
                    }

                    int rCode = mApisModule.nlUFCSetSelects(nlUfcMultiSelectT);
                    return Mapper.ResultCode.map(rCode);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        } else if (paramKey.equals("RF_ANTPOWER")) {
            // Powers of 100 or more are divided by 100 with integer division, then capped at 30.
            // For example, 2650 becomes 26 and 33 becomes 30. An empty array falls through to
            // IO_ERR, and antid is read but antenna 1 is always set.
            try {
                JSONArray jsonArray = new JSONArray(sValue);
                if (jsonArray.length() > 0) {
                    JSONObject object = jsonArray.getJSONObject(0);
                    int antid = object.optInt("antid");
                    int readPower = object.optInt("readPower");
                    int writePower = object.optInt("writePower");
                    if (readPower >= 100) {
                        readPower /= 100;
                    }
                    if (writePower >= 100) {
                        writePower /= 100;
                    }
                    readPower = Math.min(readPower, MAX_ANT_POWER);
                    writePower = Math.min(writePower, MAX_ANT_POWER);

                    NLUrmAntsParamT nlUrmAntsParamT = new NLUrmAntsParamT();
                    nlUrmAntsParamT.validAnts = 1;//only one can be use
                    nlUrmAntsParamT.antsCfg[0].antNo = 1;
                    nlUrmAntsParamT.antsCfg[0].txPowerInv = (short) readPower;
                    nlUrmAntsParamT.antsCfg[0].txPowerTag = (short) writePower;
                    int rCode = mApisModule.nlUFCSetAntsPower(nlUrmAntsParamT);
                    return Mapper.ResultCode.map(rCode);
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        } else if (paramKey.equals("POTL_GEN2_SESSION")) {
            // Only the first comma-separated value is used.
            int[] session = UHFConstants.convertToIntArray(sValue, ",");
            if (session != null && session.length > 0) {
                // The cached NLUrmProtoT is sent whole, so it is read from the device first when
                // nothing is cached.
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                mTagProtoT.session = (byte) session[0];
                int rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                if (rCode != 0) {
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                return Mapper.ResultCode.map(rCode);
            }

        } else if (paramKey.equals("POTL_GEN2_Q")) {// Q值：第一个参数有效范围(-1-15)，-1 开启动态Q模式，其他数据为静态Q模式。
            int[] qValues = UHFConstants.convertToIntArray(sValue, ",");
            if (qValues != null && qValues.length > 0) {
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                int qVal = qValues[0];
                UHFReader.READER_STATE er = null;
                int rCode;
                if (qVal == -1) {
                    mTagProtoT.fixedQMode = false;
                    rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                } else {
                    mTagProtoT.initialQ = (byte) qVal;
                    mTagProtoT.fixedQMode = true;
                    rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                }
                if (rCode != 0) {
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                er = Mapper.ResultCode.map(rCode);
                Log.d(TAG, "--setParam, set POTL_GEN2_Q, sValue:=" + sValue + ",er:=" + er.name());
                return er;
            }
            return UHFReader.READER_STATE.IO_ERR;
        } else if ("INV_FIELD_RSSI".equals(paramKey)) {
            // parseInt throws on non-numeric input. 1 enables the field, and any other number
            // disables it.
            int paramValue = Integer.parseInt(sValue);
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }
            mTagAdditionalDataT.enRssi = paramValue == 1;
            int rCode = mApisModule.nlUFCSetTagAdditionCfg(mTagAdditionalDataT);
            return Mapper.ResultCode.map(rCode);
        } else if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            int paramValue = Integer.parseInt(sValue);
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }
            mTagAdditionalDataT.enAntfreq = paramValue == 1;
            int rCode = mApisModule.nlUFCSetTagAdditionCfg(mTagAdditionalDataT);
            return Mapper.ResultCode.map(rCode);
        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            int code;
            int[] encoding = UHFConstants.convertToIntArray(sValue, ",");
            if (encoding != null && encoding.length > 0) {
                code = encoding[0];
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                mTagProtoT.rfMode = (short) Mapper.Mode.it2Yjy(code);
                int rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                if (rCode != 0) {
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                return Mapper.ResultCode.map(rCode);
            }
        } else if (paramKey.equals("POTL_GEN2_TARGET")) {
            // Accepts 0 to 3, the inverse of the getParam mapping. Any other value keeps a nonzero
            // code, skips the set, re-reads the cache and returns that code mapped like a module
            // error.
            int[] session_flag = UHFConstants.convertToIntArray(sValue, ",");
            if (session_flag != null && session_flag.length > 0) {
                int sessionflag = session_flag[0];
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                int result = 0x0;
                if (sessionflag == 0) {//s0
                    mTagProtoT.startTarget = 0;
                    mTagProtoT.dualTarget = false;
                } else if (sessionflag == 1) {//s1
                    mTagProtoT.startTarget = 1;
                    mTagProtoT.dualTarget = false;
                } else if (sessionflag == 2) {//AB
                    mTagProtoT.startTarget = 0;
                    mTagProtoT.dualTarget = true;
                } else if (sessionflag == 3) {//BA
                    mTagProtoT.startTarget = 1;
                    mTagProtoT.dualTarget = true;
                } else {
                    result = 60167;
                }
                int rCode = result;
                if (result == 0) {
                    rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                }
                if (rCode != 0) {
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                return Mapper.ResultCode.map(rCode);
            }
        } else if (paramKey.equals("INV_POLICY")) {
            // Only unsigned digits pass, so "-1" or "" yields CMD_FAILED_ERR.
            if (TextUtils.isEmpty(sValue) || !TextUtils.isDigitsOnly(sValue)) {
                return UHFReader.READER_STATE.CMD_FAILED_ERR;
            }
            return setInvMode(Integer.parseInt(sValue));
        } else if (paramKey.equals("FREQUENCY_REGION")) {
            // The region number is mapped to a module region ID, and the default hop table comes
            // from getFreqs. modifySpecifiedFields first reads the current list from the module,
            // so only these three fields change.
            int paramValue = Integer.parseInt(sValue);
            int siParam = Mapper.Region.map(paramValue);
            Log.d(TAG, String.format("--setParam, FREQUENCY_REGION,"
                            + " sValue:=[%s], regionId:=[%d]", sValue, siParam));
            int[] freqs = getFreqs(siParam);

            HashMap<String, Object> onlySetValuesMap = new HashMap<>();
            onlySetValuesMap.put("regionId", (byte) siParam);
            // Boxed as Byte to match the primitive fields, because Field.set unboxes but does not
            // narrow an Integer into a byte field.
            onlySetValuesMap.put("cntFreqs",  (byte) freqs.length);
            onlySetValuesMap.put("freqs", freqs);
            NLUrmFreqsT nlUrmFreqsT = modifySpecifiedFields(onlySetValuesMap, new NLUrmFreqsT());
            int rCode = mApisModule.nlUFCSetFreqList(nlUrmFreqsT);

            return Mapper.ResultCode.map(rCode);
        } else if (paramKey.equals("FREQUENCY_HOPTABLE")) {
            // The count is cast to a byte. The new list replaces freqs and keeps the region
            // currently on the module.
            int[] paramValue = UHFConstants.convertToIntArray(sValue, ",");
            if (paramValue == null) {
                return UHFReader.READER_STATE.IO_ERR;
            }
            HashMap<String, Object> onlySetValuesMap = new HashMap<>();
            onlySetValuesMap.put("cntFreqs", (byte) paramValue.length);
            onlySetValuesMap.put("freqs", paramValue);
            NLUrmFreqsT nlUrmFreqsT = modifySpecifiedFields(onlySetValuesMap, new NLUrmFreqsT());
            int rCode = mApisModule.nlUFCSetFreqList(nlUrmFreqsT);
            return Mapper.ResultCode.map(rCode);
        } else if ("TAG_EMBEDEDDATA".equals(paramKey)) {// 主动读
            // count starts at 1 and drops to 0 when sValue is null or paramName is PARAM_CLEAR
            // with "1". bytecnt is halved into words, so 5 becomes 2.
            if (mExtCmds == null) {
                mExtCmds = new NLUfcExtCmdsT();
            }
            mExtCmds.count = 1;

            if (sValue == null || (paramName.equals("PARAM_CLEAR") && "1".equals(sValue))) { //清除
                mExtCmds.count = 0;
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(sValue);
                    int bank = jsonObject.optInt("bank");
                    int startaddr = jsonObject.optInt("startaddr");
                    int bytecnt = jsonObject.optInt("bytecnt");
                    int wordCnt = bytecnt / 2;
                    String accessPasswd = jsonObject.optString("accesspwd");
                    if (!TextUtils.isEmpty(accessPasswd)) {
                        NLApisModule.hexStrToBytes(accessPasswd);
                    }
                    NLUfcExtCmdReadT nlUfcExtCMdReadT = new NLUfcExtCmdReadT();
                    nlUfcExtCMdReadT.enabled = true;
                    nlUfcExtCMdReadT.cmd = 1;
                    nlUfcExtCMdReadT.bank = (byte) bank;
                    nlUfcExtCMdReadT.lenWord = (byte) wordCnt;
                    nlUfcExtCMdReadT.addrWord = startaddr;
                    mExtCmds.transactions[0] = nlUfcExtCMdReadT;
                } catch (Exception er) {
                    Log.w(TAG, "--setParam, set TAG_EMBEDEDDATA failed.", er);
                    return UHFReader.READER_STATE.INVALID_PARA;
                }
            }

            // When the module rejects the command set, the cache is replaced with what the module
            // reports.
            UHFReader.READER_STATE er = Mapper.ResultCode.map(mApisModule.nlUFCSetExtCmds(mExtCmds));
            if (er != UHFReader.READER_STATE.OK_ERR) {
                mExtCmds = new NLUfcExtCmdsT();
                mApisModule.nlUFCGetExtCmds(mExtCmds);
            }
            Log.d(TAG, "--setParam, set TAG_EMBEDEDDATA, sValue:=" + sValue + ",er:=" + er.name());

            return er;
        } else if (paramKey.equals("INV_CLEAR_CACHE")) {
            return UHFReader.READER_STATE.OK_ERR;
        } else if ("URM_ProtocolCfg_Gen2".equals(paramKey)) {
        } else if (paramKey.equals("FAST_ID")) {
            // "1" enables fast ID and any other value disables it.
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            mTagProtoT.fastIdEnable = "1".equals(sValue);

            int rcode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
            if (rcode != 0) {
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            return Mapper.ResultCode.map(rcode);
        } else if ("CARRIER_WAVE".equals(paramKey)) {
            // Only PARAM_DO_CARRIER_WAVE_REMAIN is handled. Other names under this key return
            // IO_ERR.
            if ("PARAM_DO_CARRIER_WAVE_REMAIN".equals(paramName)) {
                boolean enable = "1".equals(sValue);
                int rCode = mApisModule.nlUFCSetCarrayWaveRemainOn(enable);
                UHFReader.READER_STATE er = Mapper.ResultCode.map(rCode);
                Log.d(TAG, String.format("---setParam, PARAM_DO_CARRIER_WAVE_REMAIN,rCode:=[%d] er:=[%s]", rCode, er.name()));
                return er;
            }
        }
        return UHFReader.READER_STATE.IO_ERR;
    }

    /**
     * Mode 1 selects scene 0, then session 1, encoding 10 and target 0. Mode 2 only selects scene
     * 1. Any other mode selects scene 0 with session 0, encoding 11 and target 2 (dual target
     * starting at 0). Each step runs only if the previous one returned OK_ERR.
     */
    private UHFReader.READER_STATE setInvMode(int sceneMode) {
        Log.d(TAG, "setInvMode: " + sceneMode);
        if (sceneMode == 1) {
            int sessionFlag = 1;
            String targetParam = "0";
            String modeParam = "10";

            UHFReader.READER_STATE er = Mapper.ResultCode.map(mApisModule.nlUFCSetInventoryScene((byte) 0));
            if (er == UHFReader.READER_STATE.OK_ERR)
                er = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", sessionFlag + "");

            if (er == UHFReader.READER_STATE.OK_ERR)
                er = mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", modeParam);

            if (er == UHFReader.READER_STATE.OK_ERR)
                er = mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", targetParam);
            return er;
        } else if (sceneMode == 2) {
            return Mapper.ResultCode.map(mApisModule.nlUFCSetInventoryScene((byte) 1));
        } else {// 其他暂时都当默认

            int sessionFlag = 0;
            String targetParam = "2";
            String modeParam = "11";
            UHFReader.READER_STATE er = Mapper.ResultCode.map(mApisModule.nlUFCSetInventoryScene((byte) 0));
            if (er == UHFReader.READER_STATE.OK_ERR)
                er = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", sessionFlag + "");

            if (er == UHFReader.READER_STATE.OK_ERR)
                er = mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", modeParam);

            if (er == UHFReader.READER_STATE.OK_ERR)
                er = mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", targetParam);
            return er;
        }
    }

    /**
     * Static and keyed by the bean's simple class name, so instances share the lookup. disconnect
     * clears it.
     */
    private static HashMap<String, Method> mBeanMethodMap = new HashMap<>();

    @Override
    public boolean restoreDefaultSettings() {
        try {
            boolean wasConnected = isConnected();
            String backup = mDevPath;

            UHFReader.READER_STATE er = wasConnected ? disconnect() : UHFReader.READER_STATE.OK_ERR;
            if (er == UHFReader.READER_STATE.OK_ERR) {
                boolean ret = mSettingsService.clearSavedUHFSettings();
                // When the adapter was not connected, this ends as CMD_FAILED_ERR even if clearing
                // succeeded, so the method returns false.
                if (ret && wasConnected) {
                    PowerSwitch.powerOff();
                    Thread.sleep(1000L);
                    PowerSwitch.powerOn();
                    Thread.sleep(500L);
                    er = connect(backup);
                    Log.d(TAG, "Reconnect on restore default, state: " + er.name());
                } else {
                    er = UHFReader.READER_STATE.CMD_FAILED_ERR;
                }
            }
            Log.d(TAG, "Reset default settings complete, state: " + er.name());
            boolean ret = er == UHFReader.READER_STATE.OK_ERR;
            // The listener gets state 1 only on success. An exception, including an interrupted
            // sleep, returns false without notifying it.
            if (mOnUHFDeviceStateChangeListener != null && ret) {
                mOnUHFDeviceStateChangeListener.onUHFStateChanged(this, 1);
            }
            return ret;
        } catch (Exception e) {
            Log.w(TAG, "Do reset default settings failed.", e);
        }
        return false;
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        // Returns null while not ready. Otherwise the model is fetched, or its cached value
        // reused, for the info.
        if (!isConnectedAndReady) return null;
        return ConnectionInfo.create(mDevPath, 1,
                getUHFDeviceModel());
    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener listener) {
        mOnUHFDeviceStateChangeListener = listener;
    }


    /**
     * Single-field form of modifySpecifiedFields.
     */
    private <T, K> T modifySpecifiedField(String fieldName, K fieldValue, T bean) {
        HashMap<String, K> onlySetBeanFieldValues = new HashMap<>();
        onlySetBeanFieldValues.put(fieldName, fieldValue);
        return modifySpecifiedFields(onlySetBeanFieldValues, bean);
    }

    /**
     * The bean is first filled from the module so unnamed fields keep the module's values. The
     * named fields are then set through public-field reflection. A missing field returns null,
     * while a type mismatch throws IllegalArgumentException uncaught.
     */
    private <T, Vs> T modifySpecifiedFields(Map<String, Vs> onlySetBeanFieldValues, T bean) {
        try {
            bean = getBeanValueFromDevice(bean);
            Set<String> keySet = onlySetBeanFieldValues.keySet();
            for (String fieldName : keySet) {
                Field fieldOfBean = bean.getClass().getField(fieldName);
                fieldOfBean.setAccessible(true);
                fieldOfBean.set(bean, onlySetBeanFieldValues.get(fieldName));
            }
            return bean;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The field value is cast without checking to the caller's T. Reflection failures return null.
     */
    private <T, K> T getBeanFieldValueFromDevice(K bean, String fieldName) {
        try {
            bean = getBeanValueFromDevice(bean);
            Field fieldOfBean = bean.getClass().getField(fieldName);
            fieldOfBean.setAccessible(true);
            T fieldValue = (T) fieldOfBean.get(bean);
            Log.d(TAG, new StringBuilder("getBeanFieldValue: ").append(String.format("fieldName:%s,fieldValue:%s", fieldName, Wrapper.isArray(fieldValue) ? Wrapper.arrayItem2String(fieldValue) : fieldValue)).toString());
            return fieldValue;
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Looks for an NLApisModule method whose name contains "Get" and whose single parameter has
     * the same simple name as the bean's class. It caches and invokes the first match and returns
     * the filled bean. With no match the bean is returned unfilled, and invocation errors become
     * RuntimeException.
     */
    private <T> T getBeanValueFromDevice(T bean) {
        if (isInCache(bean.getClass().getSimpleName())) {
            return invokeFromCached(bean);
        }

        Method[] declaredMethods = NLApisModule.class.getDeclaredMethods();
        // getDeclaredMethods has no defined order, so if several methods match, which one is
        // cached is not fixed.
        for (Method method : declaredMethods) {
            if (method.getName().contains("Get") && method.getParameterTypes().length == 1 && method.getParameterTypes()[0].getSimpleName().equals(bean.getClass().getSimpleName())) {
                try {
                    mBeanMethodMap.put(bean.getClass().getSimpleName(), method);
                    method.invoke(mApisModule, bean);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
                return bean;
            }
        }
        return bean;
    }

    private static boolean isInCache(String name) {
        return mBeanMethodMap.keySet().contains(name);
    }

    /**
     * Called only after isInCache confirmed a method for this class name.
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

    /**
     * Region 10 uses the China table, 7 the lower ETSI table and -1 the all-frequencies table. Any
     * other ID falls back to FCC.
     */
    private int[] getFreqs(int regionId) {
        int[] freqs = NLArgUrmDefines.DEF_FREQS_FCC;
        if (regionId == 10)
            freqs = NLArgUrmDefines.DEF_FREQS_CHINA;
        if (regionId == 7)
            freqs = NLArgUrmDefines.DEF_FREQS_ETSI_LOWER;
        if (regionId == -1)//匹配所有值
            freqs = NLArgUrmDefines.DEF_FREQS_ALL;
        return freqs;
    }

    /**
     * Empty: connection setup happens entirely in connect.
     */
    @Override
    public void ready() {

    }

    /**
     * Returns null, so callers must not expect a parameter map.
     */
    @Override
    public Map<String, Object> getAllParams() {
        return null;
    }

    @Override
    public void destroy() {

    }

    /**
     * Always false.
     */
    @Override
    public boolean isDeviceAvailable() {
        return false;
    }

    /**
     * Both module-info methods return null.
     */
    @Override
    public UHFConfigInfo loadModuleInfo() {
        return null;
    }

    @Override
    public UHFConfigInfo getUHFModuleInfo() {
        return null;
    }

    /**
     * Returns null rather than a READER_STATE.
     */
    @Override
    public UHFReader.READER_STATE doUpdateFirmware(String firmwarePath) {
        return null;
    }


}
