/*
 * Drives a UHF RFID module over a serial port through NLApisModule and turns its native structs
 * into the string keys, JSON values and READER_STATE codes of the adapter API. connect opens the
 * UART, checks the module ID and hands the adapter to the settings service, and disconnect closes
 * the port and clears every cached struct. Tag read, write, lock and kill build their commands on
 * one shared filter object and the stored single-tag antenna. getParam and setParam read module
 * structs once, keep them in fields, change them in place and read them again when the module
 * rejects a change. Inventoried tags and SWR results arrive as messages on a shared background
 * looper and go out through mResultSender.
 */
package com.elmeno.uhf.lib.adapters.newland.urf120;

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
import aidc.uhf.pda.args_comm.NLUrmExtGpioConfigT;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NlUrf120_SerialAdapter extends UHFSerialBaseAdapter {
    private static final String TAG = NlUrf120_SerialAdapter.class.getSimpleName();
    private String mDevPath = "";
    /**
     * Maps a struct's simple class name to the NLApisModule getter found for it by reflection. It
     * is static, so all adapter instances share it, and disconnect on any instance clears it.
     */
    private static HashMap<String, Method> mBeanMethodMap = new HashMap<>();
    protected Context mCtx;
    protected UHFSettingService mSettingsService;

    private NLUrmTagAddtionalDataT mTagAdditionalDataT;
    private NLUrmProtoT mTagProtoT;
    private NLUrmFreqsT mFreqsT;
    private NLUrmAntsParamT mNlUrmAntsParamT;
    private NLUrmExtGpioConfigT mNLUrmExtGpioConfigT;
    private NLUfcExtReadT mReadExtT;
    private NLUfcFilterT mFilterT;

    private String mUhfDeviceModel;

    /**
     * One filter object that GetTagData, LockTag, destroyTag and writeTagData all pass as their
     * limitArgs. Because it is shared and not copied, the antenna and timeout written into it by
     * one operation stay set for the next, and TAG_FILTER in setParam writes its enable flag,
     * bank, address, length and data here.
     */
    private NLUfcTagOpCommonT mTagFilterDetails = new NLUfcTagOpCommonT();
    protected boolean isInv = false;
    /**
     * Timeout in milliseconds that read and write put into the shared filter object before they
     * call the module. Lock and kill do not set it, so they carry whatever value that object last
     * held.
     */
    private int SINGLE_TAG_OP_TIMEOUT = 1500;//Single Tag Operation Timeout
    /**
     * Volatile because connect and disconnect change it on the caller's thread while the handler's
     * looper thread can also set it to true. Every tag operation and both parameter methods test
     * it first.
     */
    protected volatile boolean isConnectedAndReady = false;
    /**
     * Set by every *ByAnt method and by SINGLE_TAG_ANT in setParam. It stays in force for later
     * calls without an antenna argument and is written into limitArgs.ant as a byte.
     */
    private int mSingleTagAntId = 1; // single tag antenna id, default is 1.

    /**
     * Static latch starting at 8. Each BLE state event with the matching state byte counts it down
     * once, across all instances.
     */
    protected static CountDownLatch latch = new CountDownLatch(8);
    /**
     * One handler thread for the whole class, started by the static block below. Every adapter's
     * mUIHandler runs on its looper, so event handling never blocks the thread that issued the
     * command.
     */
    static HandlerThread handlerThread = new HandlerThread("myHandlerThread");
    private static Looper looper;

    static {
        handlerThread.start();
        looper = handlerThread.getLooper();
    }

    /**
     * Receives the events that NLApisModule posts once connect has attached this handler to it.
     * Each message carries an int "event" number and a "Msg" byte array in its bundle.
     */
    protected Handler mUIHandler = new Handler(looper) {
        public void handleMessage(Message msg) {
            // Messages with what 100 are dropped before the bundle is read.
            if (msg.what == 100) {
                return;
            } else {
                super.handleMessage(msg);
                // Any event number not matched below is read and then ignored.
                int eventNo = 0;
                Bundle data = msg.getData();
                eventNo = data.getInt("event");
                byte[] Msg = data.getByteArray("Msg");

                if (eventNo == 12) {
                    // inventoried tag
                    NLInvTagT invtag = NLInvTagT.parser(Msg);
                    // Each inventoried tag is parsed and mapped, then sent at once as a
                    // one-element array, so results stream to the sender tag by tag.
                    final TagInfo tagInfo = Mapper.TagInfos.map(invtag);
                    mResultSender.sendResult(new TagInfo[]{tagInfo}, null);
                } else if (eventNo == 17) {
                    // SWR measurement result, frequency 0 marks the end
                    NLVswrResultT vswrResultT = NLVswrResultT.parser(Msg);
                    // A zero frequency only marks the end of a sweep; any other value becomes a
                    // text line. For example 920125 kHz with swr 1.234 gives "SWR: 920125 1.23".
                    SwrInfo swrInfo = new SwrInfo();
                    if (vswrResultT.frequencyKhz == 0) {
                        swrInfo.setFinish(true);
                    } else {
                        DecimalFormat df = new DecimalFormat("0.00");
                        swrInfo.setData("SWR: " + vswrResultT.frequencyKhz + " " + df.format(vswrResultT.swr));
                    }
                    Log.d(TAG, "handleMessage: " + swrInfo.getData());
                    // Both the finish marker and the data lines go out by broadcast. For the
                    // finish case getData is whatever SwrInfo holds when no data was set.
                    mResultSender.sendResultByBroadcast(swrInfo.getData());
                } else if (eventNo == 30) {
                    // BLE link state
                    byte state = Msg[0];
                    Log.d(TAG, "handleMessage ble state : " + state);
                    // Only this one state byte counts. It raises the ready flag and counts down
                    // the static latch, and other state bytes are only logged.
                    if (0x65 == state) {
                        isConnectedAndReady = true;
                        latch.countDown();
                    }

                }
            }
        }
    };

    /**
     * Leaves the context, settings service and result sender unset, so connect, effectParams and
     * event delivery have nothing to work with until those are provided.
     */
    public NlUrf120_SerialAdapter() {
        super();
    }

    /**
     * Keeps the context, the settings service used by effectParams and setInvMode, and the sender
     * that receives tags and SWR lines.
     */
    public NlUrf120_SerialAdapter(Context context,
                                  UHFSettingService settingsService,
                                  ResultSender resultSender) {
        mCtx = context;
        mSettingsService = settingsService;
        mResultSender = resultSender;
        isInv = false;
    }

    @Override
    public UHFReader.READER_STATE connect(String port) {
        // Module type detection comes before any port handling, so an unrecognised platform
        // returns UNKNOWN_READER_TYPE without touching the serial port.
        if (!detectModuleType()) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        if (TextUtils.isEmpty(port)) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        if (TextUtils.isEmpty(port)) {
            return UHFReader.READER_STATE.IO_ERR;
        }

        // The API module is created only once per connection and gets this adapter's handler, so
        // events reach mUIHandler. disconnect sets it back to null, so a reconnect builds a new
        // one.
        if (mApisModule == null) {
            mApisModule = new NLApisModule();
            mApisModule.mUIHandler = mUIHandler;
        }

        // The full port string is kept for getConnectionInfo and for reconnecting, but only the
        // part before the first colon names the device. A port "/dev/ttyS1:opt" opens
        // "/dev/ttyS1".
        mDevPath = port;
        String dev = port.split(":")[0];
        int module = NLApisModule.nlUrmFetchUartModuleID(dev);
        Log.d(TAG, "--connect(),nlUrmFetchUartModuleID, dev:=" + dev + ", module:=" + module);
        // Only module ID 7 is accepted. Anything else is closed down at once through disconnect
        // and reported as UNKNOWN_READER_TYPE.
        if (module != 7) {
            disconnect();
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        int er = mApisModule.urf120OpenUart(dev);
        UHFReader.READER_STATE se = Mapper.ResultCode.map(er);
        Log.d(TAG, "--connect(),state:=" + se.name());

        // The flag is raised before effectParams because getParam and setParam refuse to act while
        // it is false. The settings service receives this adapter only after the port is usable.
        if (se == UHFReader.READER_STATE.OK_ERR) {
            isConnectedAndReady = true;
            effectParams();
            return se;
        }
        // On any failed open, disconnect also clears caches and drops the module object, so the
        // next connect starts from scratch.
        disconnect();
        return se;

    }

    /**
     * Hands this adapter to the settings service so it can apply its settings; connect calls it
     * only after a successful open.
     */
    protected void effectParams() {
        mSettingsService.effectParams(this);
    }

    @Override
    public UHFReader.READER_STATE disconnect() {
        Log.d(TAG, "--- Enter disconnect ---");
        // Returns OK_ERR when there was no module to close; otherwise the close result is mapped
        // to a state.
        UHFReader.READER_STATE se = UHFReader.READER_STATE.OK_ERR;
        stopTagInventory();
        if (mApisModule != null) {
            se = Mapper.ResultCode.map(mApisModule.urf120CloseUart());
            mApisModule.mUIHandler = null;
        }
        mUhfDeviceModel = null;
        mReadExtT = null;
        mFilterT = null;
        mNlUrmAntsParamT = null;
        mNLUrmExtGpioConfigT = null;
        mTagProtoT = null;
        mFreqsT = null;
        mTagAdditionalDataT = null;
        isConnectedAndReady = false;
        // Clearing the static getter map affects every instance, and the next reflective lookup
        // repeats the method scan.
        mBeanMethodMap.clear();
        mDevPath = null;
        mApisModule = null;
        Log.d(TAG, "---Disconnect complete, er:=" + se.name());
        return se;
    }

    @Override
    public boolean isConnected() {
        if (mUhfDeviceModel == null) {
            mUhfDeviceModel = this.getUHFDeviceModel();
        }
        return !TextUtils.isEmpty(mUhfDeviceModel);
    }

    @Override
    public byte[] GetTagData(int memBank, int offset, int blocks, String accessPwd) {
        byte[] bTagData = null;
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---GetTagData, it is not connect, fail to get data.");
            return bTagData;
        }

        NLUrfTagReadT readTagT = new NLUrfTagReadT();
        // The shared filter object takes the current antenna, and further down the 1500 ms
        // timeout, both of which persist for later operations.
        readTagT.limitArgs = mTagFilterDetails;
        readTagT.limitArgs.ant = (byte) mSingleTagAntId;
        readTagT.readArgs.enable = true;

        // An empty or null password becomes eight zero hex digits, which hexStrToBytes turns into
        // four bytes. The same default is used by lock and both writes.
        String hexAccesspasswd = TextUtils.isEmpty(accessPwd) ? "00000000" : accessPwd;
        readTagT.readArgs.accessPwd = NLApisModule.hexStrToBytes(hexAccesspasswd);
        int bank = Mapper.BankOperationRead.map(memBank);
        readTagT.readArgs.memoryBank = (byte) bank;

        readTagT.readArgs.wordPointer = offset;
        // The word count is cast to a byte, so counts above 127 wrap; for example 200 becomes -56.
        readTagT.readArgs.wordCount = (byte) blocks;

        Log.d(TAG, "GetTagData: " + String.format("bank=%s,address=%s,blkcnt=%s,hexAccesspasswd=%s,ant_id:=%d", memBank, offset, blocks, "****", mSingleTagAntId));

        readTagT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        mApisModule.nlUFCTagOpRead(readTagT);
        bTagData = subArray(readTagT.readback, 0, readTagT.readbackLen);

        Log.d(TAG, "GetTagData: " + HexUtil.bytes2HexString(bTagData));
        // An empty read is reported as null rather than as a zero-length array, so callers need to
        // check only for null.
        if (bTagData == null || bTagData.length == 0) {
            bTagData = null;
        }
        return bTagData;
    }

    @Override
    public byte[] GetTagDataByAnt(int antenna, int memBank, int offset, int blocks, String accessPwd) {
        mSingleTagAntId = antenna;
        return GetTagData(memBank, offset, blocks, accessPwd);
    }

    /**
     * Copies source from offset up to end, exclusive; end 12 and offset 0 give 12 bytes. An end
     * below offset gives a negative size and throws NegativeArraySizeException.
     */
    private byte[] subArray(byte[] source, int offset, int end) {
        byte[] result = new byte[end - offset];
        System.arraycopy(source, offset, result, 0, end - offset);
        return result;
    }

    @Override
    public UHFReader.READER_STATE LockTag(int objects, int type, String accessPwd) {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---LockTag, it is not connect, fail to lock tag.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }

        NLUrfTagLockT lockTagT = new NLUrfTagLockT();
        lockTagT.limitArgs = mTagFilterDetails;
        lockTagT.limitArgs.ant = (byte) mSingleTagAntId;
        String hexAccesspasswd = TextUtils.isEmpty(accessPwd) ? "00000000" : accessPwd;
        lockTagT.lockArgs.accessPwd = NLApisModule.hexStrToBytes(hexAccesspasswd);
        byte bank = (byte) Mapper.BankOperationLockMemory.it2Yjy(objects);
        lockTagT.lockArgs.memoryBank = bank;
        lockTagT.lockArgs.lockMode = (byte) Mapper.BankOperationLockMode.it2Yjy(type);

        int resultCode = mApisModule.nlUFCTagOpLock(lockTagT);
        UHFReader.READER_STATE er = Mapper.ResultCode.map(resultCode);
        Log.d(TAG, "LockTag: " + String.format("lockObjects=%s,lockTypes=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", objects, type, "****", mSingleTagAntId, er.name()));
        return er;
    }

    @Override
    public UHFReader.READER_STATE LockTagByAnt(int antenna, int objects, int type, String accessPwd) {
        this.mSingleTagAntId = antenna;
        return LockTag(objects, type, accessPwd);
    }

    @Override
    public UHFReader.READER_STATE destroyTag(String KillPasswd) {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---destroyTag, it is not connect, fail to destory tag.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagKillT killTagT = new NLUrfTagKillT();
        killTagT.limitArgs = mTagFilterDetails;
        killTagT.limitArgs.ant = (byte) mSingleTagAntId;
        String hexAccesspasswd = KillPasswd;
        killTagT.killPwd = NLApisModule.hexStrToBytes(hexAccesspasswd);

        int resultCode = mApisModule.nlUFCTagOpKill(killTagT);
        UHFReader.READER_STATE er = Mapper.ResultCode.map(resultCode);
        Log.d(TAG, "destroyTag: " + String.format("hexAccesspasswd=%s,ant_id:=%d,er:=%s", "****", mSingleTagAntId, er.name()));
        return er;
    }

    @Override
    public UHFReader.READER_STATE destroyTagByAnt(int antenna, String accessPwd) {
        this.mSingleTagAntId = antenna;
        return destroyTag(accessPwd);
    }

    @Override
    public boolean isInInventory() {
        return isInv;
    }

    @Override
    public UHFReader.READER_STATE startTagInventory() {
        Log.d(TAG, "startTagInventory-h: ");
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---startTagInventory, failed, module is not connect.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        if (isInv) {
            return UHFReader.READER_STATE.OK_ERR;
        }
        int resultCode = mApisModule.nlUFCInvStart();
        UHFReader.READER_STATE er = Mapper.ResultCode.map(resultCode);
        // The flag is set only when the module accepted the command.
        isInv = (er == UHFReader.READER_STATE.OK_ERR);
        return er;
    }

    @Override
    public UHFReader.READER_STATE stopTagInventory() {
        Log.d(TAG, "stopTagInventory-h: ");
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---stopTagInventory, failed, module is not connect.");
            isInv = false;
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        int resultCode = mApisModule.nlUFCInvStop();
        isInv = false;
        TagsCache.getInstance(mResultSender).stopTimer();
        UHFReader.READER_STATE er = Mapper.ResultCode.map(resultCode);
        Log.d(TAG, String.format("---stopTagInventory, er:=[%s]", er.name()));
        return er;
    }

    @Override
    public UHFReader.READER_STATE writeTagData(int memBank, int offset, byte[] data, String accessPwd) {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---writeTagData, it is not connect, fail to write data.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagWriteT writeTagT = new NLUrfTagWriteT();
        writeTagT.limitArgs = mTagFilterDetails;
        writeTagT.limitArgs.ant = (byte) mSingleTagAntId;
        int bank = Mapper.BankOperationWrite.map(memBank);
        writeTagT.writeArgs.memoryBank = (byte) bank;
        writeTagT.writeArgs.wordPointer = offset;
        writeTagT.writeArgs.wordCount = (byte) (data.length / 2);
        writeTagT.writeArgs.data = data;
        String hexAccesspasswd = TextUtils.isEmpty(accessPwd) ? "00000000" : accessPwd;

        writeTagT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(hexAccesspasswd);
        writeTagT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        // Called for the write arguments and its return value is discarded.
        Wrapper.toString(writeTagT.writeArgs);
        int resultCode = mApisModule.nlUFCTagOpWrite(writeTagT);
        UHFReader.READER_STATE se = Mapper.ResultCode.map(resultCode);
        Log.d(TAG, "writeTagData: " + String.format(
                "bank=%d,startAddr=%d,data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", memBank, offset, NLApisModule.bytesToHexStr(data, 0, data.length), "****", mSingleTagAntId, se.name()));
        return se;
    }

    @Override
    public UHFReader.READER_STATE writeTagDataByAnt(int antenna, int memBank, int offset, byte[] data, String accessPwd) {
        this.mSingleTagAntId = antenna;
        return writeTagData(memBank, offset, data, accessPwd);
    }

    @Override
    public UHFReader.READER_STATE writeTagEpcEx(byte[] data, String accessPwd) {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---writeTagEpcEx, it is not connect, fail to write data.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        // Bank 1 at word 2 is passed through BankOperationRead, not BankOperationWrite, before the
        // extended write with command byte 0x0C.
        byte memBank = 1;
        int startAddr = 2;

        NLUrfTagWriteT writeTagT = new NLUrfTagWriteT();
        writeTagT.limitArgs = mTagFilterDetails;
        writeTagT.limitArgs.ant = (byte) mSingleTagAntId;
        int bank = Mapper.BankOperationRead.map(memBank);

        writeTagT.writeArgs.memoryBank = (byte) bank;
        writeTagT.writeArgs.wordPointer = startAddr;
        writeTagT.writeArgs.wordCount = (byte) (data.length / 2);
        writeTagT.writeArgs.data = data;
        writeTagT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(accessPwd) ? "00000000" : accessPwd);
        writeTagT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;

        int resultCode = mApisModule.nlUFCTagOpWriteEx((byte) 0x0C, writeTagT);
        UHFReader.READER_STATE se = Mapper.ResultCode.map(resultCode);
        Log.d(TAG, "writeTagEpcEx: " + String.format(
                "data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", NLApisModule.bytesToHexStr(data, 0, data.length), "****", mSingleTagAntId, se.name()));
        return se;
    }

    @Override
    public UHFReader.READER_STATE writeTagEpcExByAnt(int antenna, byte[] data, String accessPwd) {
        this.mSingleTagAntId = antenna;
        return writeTagEpcEx(data, accessPwd);
    }

    @Override
    public String getUHFDeviceModel() {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---getUHFDeviceModel, it is not connect, fail to get device model.");
            return null;
        }

        NLUrmFactoryInfoT factoryInfoT = new NLUrmFactoryInfoT();
        mApisModule.nlUFCGetFactoryInfo(factoryInfoT);
        Wrapper.toString(factoryInfoT);

        String product = factoryInfoT.sku;

        Log.d(TAG, "--getUHFDeviceModel(),module:=" + product);
        return product;
    }

    @Override
    public String getParam(String paramKey, String paramName, String sDefValue) {
        Log.d(TAG, "getParam: " + String.format("paramKey=%s,paramName=%s,sDefValue=%s", paramKey, paramName, sDefValue));

        if (!isConnectedAndReady) {
            Log.d(TAG, "---getParam, it is not connect, fail to getParams.");
            return sDefValue;
        }

        String sValue = sDefValue;
        // Both the key and the name must match for the RSSI query; the frequency query below
        // checks only the key. Each re-reads the module's additional-data config every time and
        // falls back to the default when the read returns non-zero.
        if ("INV_FIELD_RSSI".equals(paramKey)
                && "PARAM_INV_FIELD_RSSI".equals(paramName)) {
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
            }
            int rCode = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            Log.d(TAG, "--getParam, INV_FIELD_RSSI, rCode:=" + rCode + ", cfg.enRssi:=" + mTagAdditionalDataT.enRssi);
            if (rCode == 0) {
                if (mTagAdditionalDataT.enRssi) {
                    return "1";
                } else {
                    return "0";
                }
            }
        } else if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
            }
            int rCode = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            Log.d(TAG, "--getParam, INV_FIELD_FREQUENCE, rCode:=" + rCode + ", cfg.enAntfreq:=" + mTagAdditionalDataT.enAntfreq);
            if (rCode == 0) {
                if (mTagAdditionalDataT.enAntfreq) {
                    return "1";
                } else {
                    return "0";
                }
            }
        } else if ("IS_PLAID_MODE".equals(paramKey)) {

            // Derived from the RF_ANTPOWER JSON of this same method. It is "true" only when the
            // first antenna's read and write powers are both above 33, for example 33 and 33 give
            // "false".
            String rfAntpower = this.getParam("RF_ANTPOWER", "", "");
            JSONArray array = null;
            try {
                array = new JSONArray(rfAntpower);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject jsonObject = array.optJSONObject(0);
            jsonObject.optInt("antid");
            short readPower = (short) jsonObject.optInt("readPower");
            short writePower = (short) jsonObject.optInt("writePower");
            if (readPower > 33 && writePower > 33) {
                return "true";
            } else {
                return "false";
            }

        } else if ("GET_YJY_BEAN".equals(paramKey)) {
            // paramName must hold at least three pipe-separated integers: antenna, region and
            // transmit power, as in "1|2|30". The call only starts an SWR measurement; its
            // readings arrive later as event 17 in the handler, and here only the mapped state's
            // string form is returned.
            String[] params = paramName.split("\\|");
            if (params != null && params.length > 2) {
                int antenna = Integer.parseInt(params[0]);
                int regionId = Integer.parseInt(params[1]);
                int txPower = Integer.parseInt(params[2]);
                NLSwrParamT swrParamT = new NLSwrParamT();
                swrParamT.antenna = (byte) antenna;
                swrParamT.regionId = (byte) regionId;
                swrParamT.txPower = (byte) txPower;
                Log.d(TAG, "getParam: " + String.format("antenna=%s,regionId=%s,txPower=%s", antenna, regionId, txPower));
                int result = mApisModule.nlUFCVswr(swrParamT);

                UHFReader.READER_STATE er = Mapper.ResultCode.map(result);
                return er + "";
            }
        } else if ("RF_MAXPOWER".equals(paramKey)) {
            // A fixed pair of 3300 and 3300, not read from the module; setParam RF_ANTPOWER
            // divides values of 100 or more by 100, so this pair matches a power of 33.
            String string = UHFConstants.converToString(new int[]{33 * 100, 33 * 100});
            if (string != null) {
                return string;
            }
        } else if (("ANTS".equals(paramKey) && "PARAM_MAX_ANTS_COUNT".equals(paramName))
                || "READER_AVAILABLE_ANTPORTS".equals(paramKey)
                || "READER_CONN_ANTS".equals(paramKey)) {
            if (mNlUrmAntsParamT == null) {
                mNlUrmAntsParamT = new NLUrmAntsParamT();
                mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
            }
            // The antenna count is overwritten with 4 in the cached struct, so these keys always
            // answer "4" and later RF_ANTPOWER output lists four entries.
            mNlUrmAntsParamT.validAnts = 4;
            sValue = String.valueOf(mNlUrmAntsParamT.validAnts);
        } else if (paramKey.equals("RF_ANTPOWER")) {
            // Builds a JSON array with one object per antenna holding antid, readPower, writePower
            // and enable. A count of zero is treated as 4, so an unread struct still yields four
            // entries.
            if (mNlUrmAntsParamT == null) {
                mNlUrmAntsParamT = new NLUrmAntsParamT();
                mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
            }
            JSONArray jsonArray = new JSONArray();
            try {
                byte antCount = mNlUrmAntsParamT.validAnts;
                Log.d(TAG, "--getParam,RF_ANTPOWER, antCount:=" + antCount);
                if (antCount == 0) {
                    antCount = 4;
                }
                for (int i = 0; i < antCount; i++) {
                    NLUrmAntsParamT.NLUrmAntCfgT antCfgT = mNlUrmAntsParamT.antsCfg[i];
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("antid", (short) antCfgT.antNo);
                    jsonObject.put("readPower", antCfgT.txPowerInv);
                    jsonObject.put("writePower", antCfgT.txPowerTag);
                    jsonObject.put("enable", antCfgT.enable);
                    Log.d(TAG, "--getParam,ant power enable:=" + antCfgT.enable);
                    jsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
                Log.w(TAG, "--getParam, get RF_ANTPOWER failed.", e);
            }
            sValue = jsonArray.toString();
            Log.i(TAG, "--getParam, get RF_ANTPOWER, json:=" + sValue);
            return sValue;
        } else if (paramKey.equals("POTL_GEN2_SESSION")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            // The session comes from the cached protocol struct, read once and shared with the Q,
            // encoding, target and FAST_ID keys.
            byte sessionValue = mTagProtoT.session;
            Log.i(TAG, "--getParam, get POTL_GEN2_SESSION, session:=" + sessionValue);
            return "" + sessionValue;
        } else if (paramKey.equals("POTL_GEN2_Q")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            // Reports initialQ only in fixed-Q mode and "-1" otherwise, which is the same encoding
            // setParam POTL_GEN2_Q accepts.
            if (mTagProtoT.fixedQMode) {
                byte initialqValue = mTagProtoT.initialQ;
                Log.i(TAG, "--getParam, get POTL_GEN2_Q, value:=" + initialqValue);
                return "" + initialqValue;
            } else {
                Log.i(TAG, "--getParam, get POTL_GEN2_Q, value:=-1");
                return "-1";
            }

        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            // The module's rfMode is translated back to the adapter's encoding number by
            // Mapper.Mode; setParam uses the reverse mapping.
            short sessionValue = mTagProtoT.rfMode;
            Log.i(TAG, "--getParam, get POTL_GEN2_TAGENCODING, value:=" + sessionValue);
            return "" + Mapper.Mode.yJy2It(sessionValue);
        } else if (paramKey.equals("POTL_GEN2_TARGET")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            // Folds dualTarget and startTarget into one code: 0 for A, 1 for B, 2 for A-B and 3
            // for B-A. Any other startTarget value reports "0".
            byte startTarget = mTagProtoT.startTarget;
            String str_startTarget = "0";
            if (mTagProtoT.dualTarget) {
                if (startTarget == 0) {
                    str_startTarget = "2";// A-B
                } else if (startTarget == 1) {
                    str_startTarget = "3";//B-A
                }
            } else {
                if (startTarget == 0) {
                    str_startTarget = "0";//A
                } else if (startTarget == 1) {
                    str_startTarget = "1";//B
                }
            }
            Log.i(TAG, "--getParam, get POTL_GEN2_TARGET, value:=" + str_startTarget);
            return str_startTarget;
        } else if ("FREQUENCY_HOPTABLE".equals(paramKey)) {
            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            // Only the first cntFreqs entries of the cached frequency array are returned; a count
            // of 3 gives a three-item string even if the array is longer.
            int[] freqs = mFreqsT.freqs;
            int[] hopTable = new int[mFreqsT.cntFreqs];
            System.arraycopy(freqs, 0, hopTable, 0, mFreqsT.cntFreqs);
            String string = UHFConstants.converToString(hopTable);
            Log.i(TAG, "--getParam, get FREQUENCY_HOPTABLE, value:=" + string);
            return string;
        } else if (paramKey.equals("FREQUENCY_REGION")) {
            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            // The module's region ID is translated back to the adapter's region number with the
            // inverse Mapper.Region table.
            String str_regionId = "" + Mapper.Region.mapInvert(mFreqsT.regionId);
            Log.i(TAG, "--getParam, get FREQUENCY_REGION, value:=" + str_regionId);
            return str_regionId;
        } else if ("COMMON_CMD".equals(paramKey)) {
            // The reply is read into 1024 bytes with a 1000 timeout. The bytes before the first
            // zero byte are decoded with the platform charset.
            byte[] outBuf = new byte[1024];
            // The command text is sent upper-cased.
            mApisModule.nlUFCCommonQA(paramName.toUpperCase(), outBuf, 1000);
            String s = textBeforeNul(outBuf);
            Log.i(TAG, "--getParam, get COMMON_CMD, value:=" + s);
            return s;
        } else if ("COMMON_CMD_INV_Start".equals(paramKey)) {
            // do nothing
        } else if ("COMMON_CMD_INV_STOP".equals(paramKey)) {
            // Stops inventory as a side effect and then returns the default value.
            stopTagInventory();
        } else if ("URM_BAUD_SWITCH".equals(paramKey)) {
            // do nothing
        } else if ("MODULE_INFO".equals(paramKey)) {
            // Both structs are filled through the reflective getter lookup instead of a direct API
            // call. The text starts with a line break and has one CRLF-terminated line per field,
            // with the firmware version taken from the StringBuffer getter last.
            NLUrmFactoryInfoT factoryInfo = getBeanValueFromDevice(new NLUrmFactoryInfoT());
            String res = "";
            res += "\r\nSKU:" + factoryInfo.sku + "\r\n";
            res += "MID:" + factoryInfo.mid + "\r\n";
            res += "Date:" + factoryInfo.date + "\r\n";
            res += "SN:" + factoryInfo.sn + "\r\n";
            res += "manufactory:" + factoryInfo.name + "\r\n";
            String fwv = getBeanValueFromDevice(new StringBuffer()).toString();
            res += "FWV:" + fwv + "\r\n";
            return res;
        } else if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            // Read from the module once and cached. The JSON reports bytecnt as twice the word
            // count, so 4 words give 8, and accesspwd is always empty; when embedded reading is
            // disabled the default is returned.
            if (mReadExtT == null) {
                mReadExtT = new NLUfcExtReadT();
                mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }
            if (mReadExtT.enable) {
                byte bank = mReadExtT.memoryBank;
                int bytecnt = mReadExtT.wordCount * 2;
                int startaddr = mReadExtT.wordPointer;
                try {
                    JSONObject jObject = new JSONObject();
                    jObject.put("bank", bank);
                    jObject.put("bytecnt", bytecnt);
                    jObject.put("startaddr", startaddr);
                    jObject.put("accesspwd", "");
                    String sValue1 = jObject.toString();
                    Log.d(TAG, "--getParam, TAG_EMBEDEDDATA sValue:= " + sValue1);
                    return sValue1;
                } catch (Exception e) {
                    Log.w(TAG, "--getParam, get TAG_EMBEDEDDATA failed.", e);
                }
            }
        } else if ("TAG_FILTER".equals(paramKey)) {
            if (mFilterT == null) {
                mFilterT = new NLUfcFilterT();
                mApisModule.nlUFCGetUfcFilter(mFilterT);
            }
            // fdata holds lenBits / 8 bytes as hex, rounded down: a 32-bit filter gives 4 bytes or
            // 8 hex digits, and a 12-bit filter gives only 1 byte. isInvert is 1 or 0 from the
            // inverse flag.
            if (mFilterT.enable) {
                byte bank = mFilterT.memoryBank;
                byte flen = mFilterT.lenBits;
                String fdataHex = NLApisModule.bytesToHexStr(mFilterT.data, 0, mFilterT.lenBits / 8);
                int startaddr = mFilterT.addrBits;
                byte isInvert = (mFilterT.bInverse) ? (byte) 1 : 0;
                try {
                    JSONObject jObject = new JSONObject();
                    jObject.put("bank", bank);
                    jObject.put("fdata", fdataHex);
                    jObject.put("flen", flen);
                    jObject.put("startaddr", startaddr);
                    jObject.put("isInvert", isInvert);
                    String sValue1 = jObject.toString();
                    Log.d(TAG, "--getParam, TAG_FILTER sValue:= " + sValue1);
                    return sValue1;
                } catch (Exception e) {
                    // ignore this exception.
                }
            }
        } else if ("SINGLE_TAG_ANT".equals(paramKey)
                && "PARAM_SINGLE_TAG_ANT_ID".equals(paramName)) {
            // Answers from the field only and does not query the module.
            return String.valueOf(mSingleTagAntId);
        } else if ("GIPO".equals(paramKey)
                && "PARAM_GIPO_LIST".equals(paramName)) {
            // Read fresh from the module on every call; on success the four output levels are
            // returned and the struct is kept so a later GPIO set can start from it.
            NLUrmExtGpioConfigT cfg = new NLUrmExtGpioConfigT();
            int rCode = mApisModule.nlUFCGetGpioState(cfg);
            try {
                if (rCode == 0) {
                    JSONObject jObject = new JSONObject();
                    jObject.put("GPIO_0", cfg.gpoLvl[0]);
                    jObject.put("GPIO_1", cfg.gpoLvl[1]);
                    jObject.put("GPIO_2", cfg.gpoLvl[2]);
                    jObject.put("GPIO_3", cfg.gpoLvl[3]);
                    sValue = jObject.toString();
                    // cache cfg object.
                    mNLUrmExtGpioConfigT = cfg;
                }
            } catch (Exception e) {
                Log.w(TAG, "--getParam, GPIO fail", e);
            }
            Log.w(TAG, String.format("--getParam, GPIO, rCode:=[%d], value:= %s", rCode, sValue));
            return sValue;

        }
        return sValue;
    }

    @Override
    public UHFReader.READER_STATE setParam(String paramKey, String paramName, String sValue) {
        if (!isConnectedAndReady) {
            Log.d(TAG, "---setParam, it is not connect, fail to setParams.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }


        //-- TAG_FILTER --
        if (paramKey.equals("TAG_FILTER")) {
            if (mFilterT == null) {
                mFilterT = new NLUfcFilterT();
            }
            // A null value also clears the filter. Both the shared single-tag filter and the
            // module filter are disabled, and the module filter is sent.
            if ("PARAM_CLEAR".equals(paramName) || sValue == null) {
                mTagFilterDetails.enableFilter = false;
                mFilterT.enable = false;
                int rCode = mApisModule.nlUFCSetUfcFilter(mFilterT);
                UHFReader.READER_STATE state = Mapper.ResultCode.map(rCode);
                if (state != UHFReader.READER_STATE.OK_ERR) {
                    // invoke again to make sure that this cache object is equal to internal module object.
                    mFilterT = new NLUfcFilterT();
                    mApisModule.nlUFCGetUfcFilter(mFilterT);
                }
                return state;
            }
            try {
                JSONObject jObject = new JSONObject(sValue);
                // The required keys are read before either copy changes, so bad JSON leaves both
                // as they were.
                readFilterKeys(jObject);
                mTagFilterDetails.enableFilter = true;
                // The same values go into the shared single-tag filter and the module filter.
                // Without flen the bit length is four times the hex digit count: "E200" gives 16
                // bits.
                mTagFilterDetails.memoryBank = (byte) Mapper.BankFilter.map(jObject.getInt("bank"));
                mTagFilterDetails.addrBits = (byte) jObject.getInt("startaddr");
                int flen = jObject.optInt("flen", -1);
                if (flen != -1) {
                    mTagFilterDetails.lenBits = (byte) flen;
                } else {
                    mTagFilterDetails.lenBits = (byte) (jObject.getString("fdata").length() * 4);
                }
                mTagFilterDetails.data = NLApisModule.hexStrToBytes(jObject.getString("fdata"));

                mFilterT.enable = true;
                mFilterT.memoryBank = (byte) Mapper.BankFilter.map(jObject.getInt("bank"));
                mFilterT.addrBits = (byte) jObject.getInt("startaddr");
                if (flen != -1) {
                    mFilterT.lenBits = (byte) flen;
                } else {
                    mFilterT.lenBits = (byte) (jObject.getString("fdata").length() * 4);
                }
                mFilterT.data = NLApisModule.hexStrToBytes(jObject.getString("fdata"));
                // The int is cast to a byte before the comparison, so only its low eight bits
                // decide the inverse flag.
                mFilterT.bInverse = (byte) jObject.getInt("isInvert") != 0;

                int rCode = mApisModule.nlUFCSetUfcFilter(mFilterT);
                UHFReader.READER_STATE state = Mapper.ResultCode.map(rCode);
                if (state != UHFReader.READER_STATE.OK_ERR) {
                    // invoke again to make sure that this cache object is equal to internal module object.
                    mFilterT = new NLUfcFilterT();
                    mApisModule.nlUFCGetUfcFilter(mFilterT);
                }
                Log.d(TAG, "--setParam, set TAG_FILTER, sValue:=" + sValue + ",er:=" + state.name());
                return state;
            } catch (Exception e) {
                Log.d(TAG, "--setParam, set filter datas failed.", e);
            }
        }

        //--RF_ANTPOWER --
        if (paramKey.equals("RF_ANTPOWER")) {
            // Accepts a JSON array like the one getParam produces. Each entry is written by its
            // position in the array, not by its antid, and the count is forced to 4.
            try {
                JSONArray jArray = new JSONArray(sValue);
                int jArrayCnt = jArray.length();

                if (mNlUrmAntsParamT == null) {
                    mNlUrmAntsParamT = new NLUrmAntsParamT();
                    mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                }
                NLUrmAntsParamT nlUrmAntsParamT = mNlUrmAntsParamT;
                nlUrmAntsParamT.validAnts = 4;
                for (int i = 0; i < jArrayCnt; i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    int antId = jObject.optInt("antid");
                    int readPower = jObject.optInt("readPower");
                    int writePower = jObject.optInt("writePower");
                    boolean enable = jObject.optBoolean("enable");
                    // Powers given in hundredths are scaled down: 3000 becomes 30, while 30 stays
                    // 30.
                    if (readPower >= 100) {
                        readPower = readPower / 100;
                    }
                    if (writePower >= 100) {
                        writePower = writePower / 100;
                    }
                    // A missing or zero antid takes the entry's position plus one, and IDs above 4
                    // are clamped to 4.
                    if (antId == 0) {
                        antId = i + 1;
                    }
                    if (antId > 4) {
                        antId = 4;
                    }
                    nlUrmAntsParamT.antsCfg[i].antNo = (byte) antId;
                    nlUrmAntsParamT.antsCfg[i].txPowerInv = (short) readPower;
                    nlUrmAntsParamT.antsCfg[i].txPowerTag = (short) writePower;
                    nlUrmAntsParamT.antsCfg[i].enable = enable;
                }
                int rCode = mApisModule.nlUFCSetAntsPower(nlUrmAntsParamT);
                UHFReader.READER_STATE state = Mapper.ResultCode.map(rCode);
                if (state != UHFReader.READER_STATE.OK_ERR) {
                    NLUrmAntsParamT temp = new NLUrmAntsParamT();
                    mApisModule.nlUFCGetAntsPower(temp);
                    this.mNlUrmAntsParamT = temp;
                }
                Log.d(TAG, "--setParam, set RF_ANTPOWER, sValue:=" + sValue + ",er:=" + state.name());
                return state;
            } catch (JSONException e) {
                // Malformed JSON is not turned into a state; it leaves setParam as a
                // RuntimeException.
                throw new RuntimeException(e);
            }

        }


        if (paramKey.equals("POTL_GEN2_SESSION")) {
            // Only the first comma-separated number is used, so "1,0" sets session 1. An empty or
            // unparsable list falls through to the later checks.
            int[] xsessions = UHFConstants.convertToIntArray(sValue, ",");
            if (xsessions != null && xsessions.length > 0) {
                byte sessionName = (byte) xsessions[0];
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                mTagProtoT.session = sessionName;
                int rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                UHFReader.READER_STATE state = Mapper.ResultCode.map(rCode);
                if (state != UHFReader.READER_STATE.OK_ERR) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                Log.d(TAG, "--setParam, set POTL_GEN2_SESSION, sValue:=" + sValue + ",er:=" + state.name());
                return state;
            }
        }

        if (paramKey.equals("POTL_GEN2_Q")) {
            int[] values = UHFConstants.convertToIntArray(sValue, ",");
            if (values != null && values.length > 0) {
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                int value = values[0];
                // -1 turns off fixed-Q mode and leaves initialQ as it was; any other number
                // becomes the fixed initial Q. An empty list returns IO_ERR directly.
                if (value == -1) {
                    mTagProtoT.fixedQMode = false;
                    int rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                    UHFReader.READER_STATE state = Mapper.ResultCode.map(rCode);
                    if (state != UHFReader.READER_STATE.OK_ERR) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    Log.d(TAG, "--setParam, set POTL_GEN2_Q, sValue:=" + sValue + ",er:=" + state.name());
                    return state;
                } else {
                    mTagProtoT.initialQ = (byte) value;
                    mTagProtoT.fixedQMode = true;
                    int rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                    UHFReader.READER_STATE state = Mapper.ResultCode.map(rCode);
                    if (state != UHFReader.READER_STATE.OK_ERR) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    Log.d(TAG, "--setParam, set POTL_GEN2_Q, sValue:=" + sValue + ",er:=" + state.name());
                    return state;
                }
            } else {
                return UHFReader.READER_STATE.IO_ERR;
            }
        }

        if ("INV_FIELD_RSSI".equals(paramKey)) {
            // parseInt throws NumberFormatException out of setParam for non-numeric input. Only 1
            // enables RSSI; 0 and every other number disable it.
            int value = Integer.parseInt(sValue);
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }
            mTagAdditionalDataT.enRssi = (value == 1);
            int rCode = mApisModule.nlUFCSetTagAdditionCfg(mTagAdditionalDataT);
            UHFReader.READER_STATE state = Mapper.ResultCode.map(rCode);
            if (state != UHFReader.READER_STATE.OK_ERR) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }
            Log.d(TAG, "--setParam, set INV_FIELD_RSSI, sValue:=" + sValue + ",er:=" + state.name());
            return state;

        } else if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            // Same handling as RSSI: only 1 enables the antenna and frequency field.
            int value = Integer.parseInt(sValue);
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }
            mTagAdditionalDataT.enAntfreq = (value == 1);
            int rCode = mApisModule.nlUFCSetTagAdditionCfg(mTagAdditionalDataT);
            UHFReader.READER_STATE state = Mapper.ResultCode.map(rCode);
            if (state != UHFReader.READER_STATE.OK_ERR) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }
            Log.d(TAG, "--setParam, set INV_FIELD_FREQUENCE, sValue:=" + sValue + ",er:=" + state.name());
            return state;
        }

        if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            int[] xModes = UHFConstants.convertToIntArray(sValue, ",");
            if (xModes != null && xModes.length > 0) {
                int xModeValue = xModes[0];
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }

                // The adapter's encoding number is translated to the module's rfMode by
                // Mapper.Mode before the protocol struct is sent.
                mTagProtoT.rfMode = (short) Mapper.Mode.it2Yjy(xModeValue);

                int rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                UHFReader.READER_STATE state = Mapper.ResultCode.map(rCode);
                if (state != UHFReader.READER_STATE.OK_ERR) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                Log.d(TAG, "--setParam, set POTL_GEN2_TAGENCODING, sValue:=" + sValue + ",er:=" + state.name());
                return state;
            }
        }

        if (paramKey.equals("POTL_GEN2_TARGET")) {
            int[] targets = UHFConstants.convertToIntArray(sValue, ",");
            if (targets != null && targets.length > 0) {
                int targetValue = targets[0];
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                // Codes 0 to 3 mirror getParam's target codes. Other values return IO_ERR without
                // sending anything, although the protocol struct may already have been read into
                // the cache.
                if (targetValue == 0) {
                    mTagProtoT.startTarget = 0;
                    mTagProtoT.dualTarget = false;
                } else if (targetValue == 1) {
                    mTagProtoT.startTarget = 1;
                    mTagProtoT.dualTarget = false;
                } else if (targetValue == 2) {
                    mTagProtoT.startTarget = 0;
                    mTagProtoT.dualTarget = true;
                } else if (targetValue == 3) {
                    mTagProtoT.startTarget = 1;
                    mTagProtoT.dualTarget = true;
                } else {
                    Log.d(TAG, "--setParam, set POTL_GEN2_TARGET, sValue:=" + sValue + ",er:=" + UHFReader.READER_STATE.IO_ERR.name());
                    return UHFReader.READER_STATE.IO_ERR;
                }
                int rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                UHFReader.READER_STATE state = Mapper.ResultCode.map(rCode);
                if (state != UHFReader.READER_STATE.OK_ERR) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                Log.d(TAG, "--setParam, set POTL_GEN2_TARGET, sValue:=" + sValue + ",er:=" + state.name());
                return state;
            }
        }

        //-- INV_POLICY --
        if (paramKey.equals("INV_POLICY")) {
            // Only non-empty digit strings are accepted, so "-1" or "1a" return CMD_FAILED_ERR
            // without any module call.
            if (TextUtils.isEmpty(sValue) || !TextUtils.isDigitsOnly(sValue)) {
                return UHFReader.READER_STATE.CMD_FAILED_ERR;
            }
            int invPolicy = Integer.parseInt(sValue);
            UHFReader.READER_STATE er = setInvMode(invPolicy);
            Log.d(TAG, "--setParam, set INV_POLICY, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        }


        if (paramKey.equals("FREQUENCY_REGION")) {
            // The adapter region is mapped to the module's ID and a matching default frequency
            // list is chosen by getFreqs. Region ID, count and list are then sent together, so any
            // custom hop table is replaced.
            int region = Integer.parseInt(sValue);
            int region_reader = Mapper.Region.map(region);

            int[] freqs = getFreqs(region_reader);
            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            mFreqsT.regionId = (byte) region_reader;
            mFreqsT.cntFreqs = (byte) freqs.length;
            mFreqsT.freqs = freqs;
            int rCode = mApisModule.nlUFCSetFreqList(mFreqsT);
            UHFReader.READER_STATE se = Mapper.ResultCode.map(rCode);
            if (se != UHFReader.READER_STATE.OK_ERR) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            Log.d(TAG, "--setParam, set FREQUENCY_REGION, sValue:=" + sValue + ",er:=" + se.name());
            return se;
        }

        if (paramKey.equals("FREQUENCY_HOPTABLE")) {
            // The new list replaces the frequencies but keeps the cached region ID. A null parse
            // result returns IO_ERR before the module is touched.
            int[] freqs = UHFConstants.convertToIntArray(sValue, ",");
            if (freqs == null) {
                return UHFReader.READER_STATE.IO_ERR;
            }

            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            mFreqsT.cntFreqs = (byte) freqs.length;
            mFreqsT.freqs = freqs;

            int rCode = mApisModule.nlUFCSetFreqList(mFreqsT);
            UHFReader.READER_STATE se = Mapper.ResultCode.map(rCode);

            if (se != UHFReader.READER_STATE.OK_ERR) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            Log.d(TAG, "--setParam, set FREQUENCY_HOPTABLE, sValue:=" + sValue + ",er:=" + se.name());
            return se;
        }

        //--TAG_EMBEDEDDATA
        if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            if (mReadExtT == null) {
                mReadExtT = new NLUfcExtReadT();
            }
            // if sValue is null, then clear embedded read settings.
            if (sValue == null
                    || (paramName.equals("PARAM_CLEAR") && "1".equals(sValue))) {
                mReadExtT.enable = false;
            } else {
                try {
                    // set embedded read settings.
                    // {"bank":1,"startaddr":2,"bytecnt":8,"accesspwd":"00000000"}
                    JSONObject jObject = new JSONObject(sValue);
                    int bankId = jObject.optInt("bank");
                    int startAddress = jObject.optInt("startaddr");
                    int byteCnt = jObject.optInt("bytecnt");
                    String accessPwd = jObject.optString("accesspwd");
                    byte[] realAccessPasswd = null;
                    if (!TextUtils.isEmpty(accessPwd)) {
                        realAccessPasswd = NLApisModule.hexStrToBytes(accessPwd);
                    }
                    mReadExtT.enable = true;
                    // bytecnt is halved to words, so 8 bytes give 4 words and an odd count loses
                    // its last byte. The password is replaced only when a non-empty one is given,
                    // so an empty accesspwd keeps the cached one.
                    mReadExtT.wordCount = (byte) (byteCnt / 2);
                    mReadExtT.memoryBank = (byte) bankId;
                    mReadExtT.wordPointer = startAddress;
                    if (realAccessPasswd != null) {
                        mReadExtT.accessPwd = realAccessPasswd;
                    }
                } catch (Exception e) {
                    Log.w(TAG, "--setParam, set TAG_EMBEDEDDATA failed.", e);
                    return UHFReader.READER_STATE.IO_ERR;
                }
            }
            int rCode = mApisModule.nlUFCSetUfcAdditionalRead(mReadExtT);
            UHFReader.READER_STATE state = Mapper.ResultCode.map(rCode);
            if (state != UHFReader.READER_STATE.OK_ERR) {
                // invoke again to make sure that this cache object is equal to internal device object.
                mReadExtT = new NLUfcExtReadT();
                mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }
            Log.d(TAG, "--setParam, set TAG_EMBEDEDDATA, sValue:=" + sValue + ",er:=" + state.name());
            return state;
        }

        //for clear invcache.
        if (paramKey.equals("INV_CLEAR_CACHE")) {
            // Returns OK_ERR at once without any module call.
            return UHFReader.READER_STATE.OK_ERR;
        }


        if ("URM_ProtocolCfg_Gen2".equals(paramKey)) {

        }


        //-- FAST_ID --
        if (paramKey.equals("FAST_ID")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }

            // Only the string "1" turns FAST_ID on; anything else, including null, turns it off.
            mTagProtoT.fastIdEnable = "1".equals(sValue);
            int rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
            UHFReader.READER_STATE state = Mapper.ResultCode.map(rCode);
            if (state != UHFReader.READER_STATE.OK_ERR) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            Log.d(TAG, "--setParam, set FAST_ID, sValue:=" + sValue + ",er:=" + state.name());
            return state;
        }

        // Stores the antenna only for digit-only strings and sends nothing to the module; other
        // values fall through to the end and return IO_ERR.
        if ("SINGLE_TAG_ANT".equals(paramKey)
                && "PARAM_SINGLE_TAG_ANT_ID".equals(paramName)
                && !TextUtils.isEmpty(sValue) && TextUtils.isDigitsOnly(sValue)) {
            mSingleTagAntId = Integer.parseInt(sValue);
            return UHFReader.READER_STATE.OK_ERR;
        }

        if (paramKey.equals("GIPO")
                && paramName.equals("PARAM_GIPO_LIST")) {
            Log.d(TAG, "--setParam, set GPIO, sValue:= " + sValue);
            try {
                JSONObject jObject = new JSONObject(sValue);
                // A missing key reads as -1 and leaves that output as it is. Any value of 0 or
                // less sets level 0 and anything positive sets 1, so {"GPIO_1":5} sets only output
                // 1 high.
                int gpoLvl0 = jObject.optInt("GPIO_0", -1);
                int gpoLvl1 = jObject.optInt("GPIO_1", -1);
                int gpoLvl2 = jObject.optInt("GPIO_2", -1);
                int gpoLvl3 = jObject.optInt("GPIO_3", -1);

                // The whole config is sent back, so the base is the struct cached by getParam GPIO
                // or by the last successful set. Only when none is cached is the current state
                // read first.
                NLUrmExtGpioConfigT gpioConfigT = mNLUrmExtGpioConfigT;
                if (gpioConfigT == null) {
                    gpioConfigT = new NLUrmExtGpioConfigT();
                    int rCode = mApisModule.nlUFCGetGpioState(gpioConfigT);
                    // try to get gpio state for setting requires all information of current gpio state.
                    if (rCode != 0) {
                        return UHFReader.READER_STATE.IO_ERR;
                    }
                }
                // set gpo value by user.
                if (gpoLvl0 != -1) {
                    gpioConfigT.gpoLvl[0] = gpoLvl0 <= 0 ? (byte) 0 : (byte) 1;
                }
                if (gpoLvl1 != -1) {
                    gpioConfigT.gpoLvl[1] = gpoLvl1 <= 0 ? (byte) 0 : (byte) 1;
                }
                if (gpoLvl2 != -1) {
                    gpioConfigT.gpoLvl[2] = gpoLvl2 <= 0 ? (byte) 0 : (byte) 1;
                }
                if (gpoLvl3 != -1) {
                    gpioConfigT.gpoLvl[3] = gpoLvl3 <= 0 ? (byte) 0 : (byte) 1;
                }
                Log.d(TAG, "gpioConfigT.gpoLvl[]:=" + Arrays.toString(gpioConfigT.gpoLvl) + ",  gpioConfigT.gpiLvl[]:=" + Arrays.toString(gpioConfigT.gpiLvl));
                int rCode = mApisModule.nlUFCSetGpioState(gpioConfigT);
                if (rCode == 0) {
                    mNLUrmExtGpioConfigT = gpioConfigT;
                } else {
                    // Rejected levels must not stay cached, so the next set reads the state again.
                    mNLUrmExtGpioConfigT = null;
                }
                Log.d(TAG, "--setParam, set GPIO complete rCode:= " + rCode);
                return Mapper.ResultCode.map(rCode);
            } catch (Exception e) {
                Log.w(TAG, "--setParam, set GIPO fail.", e);
            }
        }
        if ("CARRIER_WAVE".equals(paramKey)
                && "PARAM_DO_CARRIER_WAVE_REMAIN".equals(paramName)) {
            // sValue 0-false, 1-true
            boolean remain = "1".equals(sValue);
            int rCode = mApisModule.nlUFCSetCarrayWaveRemainOn(remain);
            UHFReader.READER_STATE se = Mapper.ResultCode.map(rCode);
            Log.d(TAG, String.format("---setParam, PARAM_DO_CARRIER_WAVE_REMAIN,rCode:=[%d] er:=[%s]", rCode, se.name()));
            return se;
        }
        return UHFReader.READER_STATE.IO_ERR;
    }

    // set inventory mode: session, tag encoding and target for the policy
    private UHFReader.READER_STATE setInvMode(int invPolicy) {
        // Policies 1 and 0-or-other both select scene 0 and then set session, encoding and target
        // one after another. Each step runs only after the previous one returned OK_ERR, and the
        // first failure is returned. The settings go through the settings service's setParam
        // rather than this class directly.
        Log.d(TAG, "setInvMode: " + invPolicy);
        int session;
        int tagEncoding;
        int target;
        if (invPolicy == 1) {
            session = 1;
            tagEncoding = 244;
            target = 0;
        } else if (invPolicy == 2) {
            // policy 2 only switches the inventory scene
            return Mapper.ResultCode.map(mApisModule.nlUFCSetInventoryScene((byte) 1));
        } else {
            session = 0;
            tagEncoding = 285;
            target = 2;
        }
        UHFReader.READER_STATE er;
        int rCode = mApisModule.nlUFCSetInventoryScene((byte) 0);
        er = Mapper.ResultCode.map(rCode);
        if (er == UHFReader.READER_STATE.OK_ERR) {
            er = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(session));
        }
        if (er == UHFReader.READER_STATE.OK_ERR) {
            // The module encoding is turned into the adapter's number first, because setParam
            // POTL_GEN2_TAGENCODING maps it back with it2Yjy.
            tagEncoding = Mapper.Mode.yJy2It(tagEncoding);
            er = mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", String.valueOf(tagEncoding));
        }
        if (er == UHFReader.READER_STATE.OK_ERR) {
            er = mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", target + "");
        }
        return er;
    }

    @Override
    public boolean restoreDefaultSettings() {
        try {

            boolean wasConnected = isConnected();
            String devPath = mDevPath;
            UHFReader.READER_STATE s = UHFReader.READER_STATE.OK_ERR;
            if (this.isConnected()) {
                s = this.disconnect();
            }
            if (s == UHFReader.READER_STATE.OK_ERR) {
                // clear all of value saved by UHFSettingService.
                boolean cleared = mSettingsService.clearSavedUHFSettings();
                // When the adapter was not connected, or clearing failed, the result is
                // CMD_FAILED_ERR, so a reader that was not connected reports false even when
                // clearing succeeded.
                if (cleared && wasConnected) {
                    // wait for appropriate time for reconnect.
                    Thread.sleep(500);
                    s = connect(devPath);
                    Log.d(TAG, "Reconnect on restore default, state: " + s.name());
                } else {
                    s = UHFReader.READER_STATE.CMD_FAILED_ERR;
                }
            }
            Log.d(TAG, "Reset default settings complete, state: " + s.name());
            return s == UHFReader.READER_STATE.OK_ERR;
        } catch (Exception e) {
            Log.w(TAG, "Do reset default settings failed.", e);
        }
        return false;
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        if (!this.isConnectedAndReady) {
            return null;
        }
        return ConnectionInfo.create(mDevPath, 1, this.getUHFDeviceModel());
    }

    //-- inner methods for internal to operate module settings --

    private <T, K> T modifySpecifiedField(String fieldName, K value, T bean) {
        Map<String, K> map = new HashMap<String, K>();
        map.put(fieldName, value);
        return modifySpecifiedFields(map, bean);
    }

    /**
     * Fills the bean from the module through the reflective getter, then sets each named public
     * field by reflection and returns the changed object. Nothing is sent back to the module. A
     * missing field or access failure prints the stack trace and returns null; changes made before
     * the failure stay on the object.
     */
    private <T, Vs> T modifySpecifiedFields(Map<String, Vs> fieldsValues, T bean) {
        try {
            T obj = getBeanValueFromDevice(bean);
            for (String fieldName : fieldsValues.keySet()) {
                Field field = obj.getClass().getField(fieldName);
                field.setAccessible(true);
                Vs value = fieldsValues.get(fieldName);
                field.set(obj, value);
            }
            return obj;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills the bean from the module, then reads one public field by name and returns it through
     * an unchecked cast. An array value is logged item by item; a missing field returns null.
     */
    private <T, K> T getBeanFieldValueFromDevice(K bean, String fieldName) {
        try {
            getBeanValueFromDevice(bean);
            Field field = bean.getClass().getField(fieldName);
            field.setAccessible(true);
            Object fieldValue = field.get(bean);
            Log.d(TAG, "getBeanFieldValue: " + String.format("fieldName:%s,fieldValue:%s",
                    fieldName, Wrapper.isArray(fieldValue) ? Wrapper.arrayItem2String(fieldValue) : fieldValue));
            return (T) fieldValue;
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Finds the NLApisModule getter for a struct by scanning declared methods whose name contains
     * "Get" and whose single parameter has the bean's simple class name. The first match is cached
     * under that name and invoked on the bean. getDeclaredMethods has no fixed order, so if
     * several methods match, which one is used is not specified. With no match the bean comes back
     * unfilled.
     */
    private <T> T getBeanValueFromDevice(T bean) {

        if (isInCache(bean.getClass().getSimpleName())) {
            return invokeFromCached(bean);
        }

        // get nlapis method by reflection
        Method[] methods = NLApisModule.class.getDeclaredMethods();

        for (Method method : methods) {
            if (method.getName().contains("Get")) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length == 1 && parameterTypes[0].getSimpleName().equals(bean.getClass().getSimpleName())) {
                    try {
                        mBeanMethodMap.put(bean.getClass().getSimpleName(), method);
                        // Invocation errors are rethrown as RuntimeException, so a failing native
                        // getter ends the calling getParam rather than returning a state.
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
        return bean;
    }

    private static boolean isInCache(String className) {
        // Looks up by simple class name, so two struct classes with the same simple name share one
        // entry.
        return mBeanMethodMap.keySet().contains(className);
    }

    private <T> T invokeFromCached(T bean) {
        // The method was stored by getBeanValueFromDevice for this class name; it is invoked on
        // the current module object, so a call after disconnect runs against a null module.
        Method m = mBeanMethodMap.get(bean.getClass().getSimpleName());
        try {
            m.invoke(mApisModule, bean);
            return bean;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    private int[] getFreqs(int region) {
        // Starts from the FCC list and overrides it only for module region IDs 0x0A, 0x07 and -1;
        // every other region gets the FCC list.
        int[] freqs = NLArgUrmDefines.DEF_FREQS_FCC;
        if (region == 0x0A) {
            freqs = NLArgUrmDefines.DEF_FREQS_CHINA;
        }
        if (region == 0x07) {
            freqs = NLArgUrmDefines.DEF_FREQS_ETSI_LOWER;
        }
        if (region == -1) {
            freqs = NLArgUrmDefines.DEF_FREQS_ALL;
        }
        return freqs;
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean isDeviceAvailable() {
        // Answers false whatever the connection state; connection status comes from isConnected.
        return false;
    }

    @Override
    public UHFReader.READER_STATE doUpdateFirmware(String s) {
        return null;
    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener onUHFDeviceStateChangeListener) {

    }

    @Override
    public void ready() {

    }

    @Override
    public Map<String, Object> getAllParams() {
        return null;
    }

    @Override
    public UHFConfigInfo loadModuleInfo() {
        return null;
    }

    @Override
    public UHFConfigInfo getUHFModuleInfo() {
        return null;
    }
}
