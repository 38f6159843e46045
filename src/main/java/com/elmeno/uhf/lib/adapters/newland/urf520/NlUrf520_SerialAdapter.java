/*
 * Adapts a UHF RFID reader module on a serial UART to the library's UHFSerialBaseAdapter contract
 * by calling the NLApisModule API. connect opens the UART, turns on GPI event reporting and asks
 * UHFSettingService to reapply saved parameters; disconnect closes the UART and drops every cached
 * config struct. Single-tag read, write, lock and kill each build a request struct around one
 * shared filter object and the current single-tag antenna id, then map the module's int result
 * through Mapper.ResultCode. getParam and setParam dispatch on string keys: each config struct is
 * read from the module once, edited in place, written back, and read again when the write fails.
 * Module events arrive as Messages on one shared background Looper and go out through
 * ResultSender.
 */
package com.elmeno.uhf.lib.adapters.newland.urf520;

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
import aidc.uhf.pda.args_comm.NLUrmExtGpiEventT;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NlUrf520_SerialAdapter extends UHFSerialBaseAdapter
{
    protected Context mCtx;
    /**
     * SKU cached by isConnected; a non-empty value counts as connected, and disconnect clears it.
     */
    private String mUhfDeviceModel;
    /**
     * Whole string given to connect, including any part after ':', kept so restoreDefaultSettings
     * can reconnect with the same argument and getConnectionInfo can report it.
     */
    private String mDevPath = "";
    /**
     * True only after nlUFCInvStart reports OK_ERR; stopTagInventory clears it on every path,
     * including when the module is not connected.
     */
    protected boolean isInv = false;

    /**
     * Milliseconds written into limitArgs.maxOpTimeoutMs by the read and write operations; lock
     * and kill do not set it.
     */
    private int SINGLE_TAG_OP_TIMEOUT = 1500;

    /**
     * Volatile because the handler thread sets it on event 30 while caller threads read it; every
     * tag operation and parameter call is gated on it.
     */
    protected volatile boolean isConnectedAndReady = false;
    /**
     * Records whether setParam TAG_FILTER last installed a filter (true) or cleared it (false).
     */
    private boolean mTagFilterEnable = false;
    /**
     * One instance shared by every single-tag operation: each assigns it as limitArgs and then
     * writes the antenna and, for read and write, the timeout into it, so those values carry over
     * to later calls; setParam TAG_FILTER fills its filter fields.
     */
    private NLUfcTagOpCommonT mTagFilterDetails = new NLUfcTagOpCommonT();
    protected UHFSettingService mSettingsService;
    private static final String TAG = NlUrf520_SerialAdapter.class.getSimpleName();
    /**
     * Static cache of reflected NLApisModule getter methods, keyed by the simple class name of the
     * bean they fill; shared by all instances and emptied by disconnect.
     */
    private static HashMap<String, Method> mBeanMethodMap = new HashMap<String, Method>();
    /**
     * Antenna for single-tag operations, 1 until changed; each ByAnt variant overwrites it before
     * delegating, so the new value also applies to later calls made without an antenna, and
     * setParam SINGLE_TAG_ANT can set it too.
     */
    private int mSingleTagAntId = 1;

    /**
     * Static count of 8, counted down once for each enable report (event 30, state 101), so it
     * reaches zero after eight such reports across all instances.
     */
    protected static CountDownLatch latch = new CountDownLatch(8);

    /**
     * Started once when the class loads; its Looper backs the handler of every instance, so all
     * module events are handled on this single background thread, not the main thread.
     */
    static HandlerThread handlerThread;
    private static Looper looper;

    static {
        handlerThread = new HandlerThread("myHandlerThread");
        handlerThread.start();
        looper = handlerThread.getLooper();
    }

    /**
     * Given to NLApisModule in connect so the module posts its events here; each Message carries
     * an int "event" and a byte[] "Msg" in its data Bundle.
     */
    protected Handler mUIHandler = new Handler(looper) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages with what 100 are dropped before the Bundle is read.
            if (msg.what == 100) {
                return;
            }
            Bundle data = msg.getData();
            int event = data.getInt("event");
            byte[] bytes = data.getByteArray("Msg");
            // 12: inventory tag report
            if (event == 12) {

                // Each report is wrapped in a one-element array, so every tag read reaches
                // sendResult on its own.
                TagInfo[] tagInfos = new TagInfo[1];
                NLInvTagT nlInvTagT = NLInvTagT.parser(bytes);
                TagInfo tagInfo = Mapper.TagInfos.map(nlInvTagT);
                tagInfos[0] = tagInfo;
                mResultSender.sendResult(tagInfos, null);
                return;
            } else if (event == 30) {
                // The first payload byte carries the enable state.
                byte ble_state = bytes[0];
                Log.d(TAG, "handleMessage ble state : " + ble_state);
                //ble state enable : 101   ble diable : 100
                if (101 == ble_state) {
                    // Only state 101 marks the adapter ready and counts the latch down; state 100
                    // leaves the flag unchanged.
                    isConnectedAndReady = true;
                    latch.countDown();
                }
                return;
            } else if (event == 16) {
                // 16: gpi level event
                NLUrmExtGpiEventT gpiEvent = NLUrmExtGpiEventT.parser(bytes);
                // The module numbers inputs from 1 and the key from 0, so gpi_idx 1 with level 1
                // becomes GPI_0 = 1, matching the key names getParam GIPO returns.
                String key = "GPI_" + (gpiEvent.gpi_idx - 1);
                byte value = gpiEvent.gpi_lvl;
                Bundle params = new Bundle();
                params.putInt(key, value);
                Log.d(TAG, String.format("---handleMessage.DTURM_GPI, gpiEvent.gpi_idx:=[%d], gpiEvent.gpi_lvl:=[%d]", gpiEvent.gpi_idx, gpiEvent.gpi_lvl));
                mResultSender.sendEventCallback(UHFConstants.EVENT_REPORT_TYPE_GPIO, params);
                return;
            } else if (event == 17) {
                // 17: vswr result
                NLVswrResultT nlVswrResultT = NLVswrResultT.parser(bytes);
                SwrInfo swrInfo = new SwrInfo();
                // A zero frequency marks the end of the sweep; otherwise the text joins frequency
                // and SWR rounded to two places, e.g. 920125 kHz with swr 1.347 gives "SWR: 920125
                // 1.35".
                if (nlVswrResultT.frequencyKhz == 0) {
                    swrInfo.setFinish(true);
                } else {
                    DecimalFormat df = new DecimalFormat("0.00");
                    String s = df.format(nlVswrResultT.swr);
                    swrInfo.setData("SWR: " + nlVswrResultT.frequencyKhz + " " + s);
                }
                Log.d(TAG, "handleMessage: " + swrInfo.getData());
                // Both the progress lines and the finish marker go out by broadcast rather than
                // through sendResult.
                mResultSender.sendResultByBroadcast(swrInfo.getData());
            }
        }
    };
    /**
     * Cached config structs: each stays null until first read from the module, is edited in place
     * by setParam and written back, is replaced by a fresh read when that write fails, and is set
     * to null by disconnect so the next connection reads it again.
     */
    private NLUrmAntsParamT mNlUrmAntsParamT;
    private NLUrmExtGpioConfigT mNLUrmExtGpioConfigT;
    private NLUrmProtoT mTagProtoT;
    private NLUfcFilterT mFilterT;
    private NLUrmFreqsT mFreqsT;
    private NLUfcExtReadT mReadExtT;
    private NLUrmTagAddtionalDataT mTagAdditionalDataT;
    /**
     * Module region id last chosen by setParam FREQUENCY_REGION; -1 until then.
     */
    private byte mCurrRegion = -1;

    /**
     * Leaves mSettingsService and mResultSender null, and connect and the event handler both use
     * them.
     */
    public NlUrf520_SerialAdapter () {}
    public NlUrf520_SerialAdapter (Context mCtx, UHFSettingService settingsService, ResultSender resultSender)
    {
        this.mCtx = mCtx;
        mSettingsService = settingsService;
        mResultSender = resultSender;
        isInv = false;
    }
    @Override
    public void destroy() {

    }

    @Override
    public void ready() {

    }

    @Override
    public READER_STATE connect(String com) {
        // The module type check runs before the path is validated, so an unknown module is
        // reported even for an empty path.
        if (!detectModuleType()) return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;

        if (TextUtils.isEmpty(com)) {
            return READER_STATE.INVALID_PARA;
        }
        // The module object is created once per connection and given the event handler before any
        // call, so events from opening the UART are already delivered.
        if (mApisModule == null) {
            mApisModule = new NLApisModule();
            mApisModule.mUIHandler = mUIHandler;
        }
        mDevPath = com;
        // Only the part before the first ':' names the device, e.g. "/dev/ttyS1:x" opens
        // "/dev/ttyS1".
        String [] devs = mDevPath.split(":");
        String dev = devs[0];
        // Only module ids 2 and 8 go on to open the UART; any other id tears everything down
        // through disconnect and returns UNKNOWN_READER_TYPE.
        int module = NLApisModule.nlUrmFetchUartModuleID(dev);
        Log.d(TAG, "--connect(),nlUrmFetchUartModuleID, dev:=" + dev + ", module:=" + module);

        // only these uart module ids are supported
        if (module == 2 || module == 8) {
            int rCode = mApisModule.urf520OpenUart(dev);
            READER_STATE state = Mapper.ResultCode.map(rCode);
            Log.d(TAG, "--connect(),state:=" + state.name());
            if (state == READER_STATE.OK_ERR) {
                // Set before the GPIO calls and effectParams so that parameter calls made from
                // there pass the connection check.
                isConnectedAndReady = true;

                if (mNLUrmExtGpioConfigT == null) {
                    mNLUrmExtGpioConfigT = new NLUrmExtGpioConfigT();
                }
                // Reads the current GPIO config, changes only enIntReport and writes it back, so
                // GPI level changes arrive as event 16; if the read fails nothing is written. The
                // struct stays cached for setParam GIPO.
                int _rCode = mApisModule.nlUFCGetGpioState(mNLUrmExtGpioConfigT);
                if (_rCode == 0) {
                    mNLUrmExtGpioConfigT.enIntReport = true;
                    Log.d(TAG, "---Connect, success . And enable gpi-event report, rCode:=" + mApisModule.nlUFCSetGpioState(mNLUrmExtGpioConfigT));
                }

                effectParams();
            } else {
                // An open failure still runs disconnect, which resets all state and drops the
                // module object.
                disconnect();
            }

            return state;
        }

        disconnect();
        return READER_STATE.UNKNOWN_READER_TYPE;
    }

    /**
     * Hands this adapter to the settings service to reapply saved parameters; protected so
     * subclasses can change what happens after connecting.
     */
    protected void effectParams () {
        mSettingsService.effectParams(this);
    }

    @Override
    public READER_STATE disconnect() {
        Log.d(TAG, "--- Enter disconnect ---");
        READER_STATE state = READER_STATE.OK_ERR;

        stopTagInventory();
        if (mApisModule != null) {
            int rCode = mApisModule.urf520CloseUart();
            state = Mapper.ResultCode.map(rCode);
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
        // The method cache is static, so clearing it affects every instance; it is rebuilt by the
        // next reflective lookup.
        mBeanMethodMap.clear();
        mDevPath = null;
        isConnectedAndReady = false;
        // Dropping the module object makes the next connect create a fresh one.
        mApisModule = null;
        Log.d(TAG, "---Disconnect complete. er:=" + state.name());

        return state;
    }

    @Override
    public boolean isConnected() {
        if (TextUtils.isEmpty(mUhfDeviceModel)) {
            mUhfDeviceModel = getUHFDeviceModel();
        }
        return !TextUtils.isEmpty(mUhfDeviceModel);
    }

    @Override
    public byte[] GetTagData(int bank, int address, int blockcnt, String hexAccesspasswd) {
        if (isConnectedAndReady && mApisModule != null) {
            NLUrfTagReadT tagOpReadT = new NLUrfTagReadT();
            tagOpReadT.limitArgs = mTagFilterDetails;
            tagOpReadT.limitArgs.ant = (byte) mSingleTagAntId;
            tagOpReadT.readArgs.enable = true;
            tagOpReadT.readArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
            tagOpReadT.readArgs.memoryBank = (byte) (Mapper.BankOperationRead.map(bank) & 0xFF);
            tagOpReadT.readArgs.wordPointer = address;
            tagOpReadT.readArgs.wordCount = (byte) blockcnt;
            
            Log.d(TAG, "GetTagData: " + String.format("bank=%s,address=%s,blkcnt=%s,hexAccesspasswd=%s,ant_id:=%d", bank, address, blockcnt, "****", mSingleTagAntId));

            tagOpReadT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;

            // The return code is not checked; success is judged only by how many bytes the module
            // put in readbackLen.
            mApisModule.nlUFCTagOpRead(tagOpReadT);

            // Copies the first readbackLen bytes; a length of 0 gives an empty array, which
            // becomes null below.
            byte[] readback = subArray(tagOpReadT.readback, 0, tagOpReadT.readbackLen);
            Log.d(TAG, "GetTagData: " + HexUtil.bytes2HexString(readback));

            if (readback == null || readback.length == 0) {
                return null;
            }

            return readback;

        } else {
            Log.d(TAG, "---GetTagData, it is not connect, fail to get data.");
        }

        return null;
    }

    @Override
    public byte[] GetTagDataByAnt(int ant_id, int bank, int address, int blockcnt, String hexAccesspasswd) {
        mSingleTagAntId = ant_id;
        return GetTagData(bank, address, blockcnt, hexAccesspasswd);
    }

    /**
     * Copies the half-open range from start up to end into a new array; start equal to end gives
     * an empty array.
     */
    private byte[] subArray(byte[] array, int start, int end) {
        int len = end - start;
        byte[] ret = new byte[len];
        System.arraycopy(array, start, ret, 0, len);
        return ret;
    }

    @Override
    public READER_STATE LockTag(int locktype, int action, String hexAccesspasswd) {
        if (isConnectedAndReady && mApisModule != null) {
            NLUrfTagLockT tagOpLockT = new NLUrfTagLockT();
            tagOpLockT.limitArgs = mTagFilterDetails;
            tagOpLockT.limitArgs.ant = (byte) mSingleTagAntId;
            tagOpLockT.lockArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
            tagOpLockT.lockArgs.memoryBank = (byte) (Mapper.BankOperationLockMemory.it2Yjy(locktype) & 0xFF);
            tagOpLockT.lockArgs.lockMode = (byte) (Mapper.BankOperationLockMode.it2Yjy(action) & 0xFF);

            int rCode = mApisModule.nlUFCTagOpLock(tagOpLockT);
            READER_STATE er = Mapper.ResultCode.map(rCode);

            Log.d(TAG, "LockTag: " + String.format("lockObjects=%s,lockTypes=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", locktype, action, "****", mSingleTagAntId, er.name()));
            return er;
        } else {
            Log.d(TAG, "---LockTag, it is not connect, fail to lock tag.");
            // Being disconnected is reported as UNKNOWN_READER_TYPE, the same as in the other
            // single-tag operations.
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
    }

    @Override
    public READER_STATE LockTagByAnt(int ant_id, int locktype, int action, String hexAccesspasswd) {
        mSingleTagAntId = ant_id;
        return LockTag(locktype, action, hexAccesspasswd);
    }

    @Override
    public READER_STATE destroyTag(String hexAccesspasswd) {

        if (isConnectedAndReady && mApisModule != null) {
            NLUrfTagKillT tagOpKillT = new NLUrfTagKillT();
            tagOpKillT.limitArgs = mTagFilterDetails;
            tagOpKillT.limitArgs.ant = (byte) mSingleTagAntId;
            tagOpKillT.killPwd = NLApisModule.hexStrToBytes(hexAccesspasswd);

            int rCode = mApisModule.nlUFCTagOpKill(tagOpKillT);
            READER_STATE er = Mapper.ResultCode.map(rCode);

            Log.d(TAG, "destroyTag: " + String.format("hexAccesspasswd=%s,ant_id:=%d,er:=%s", "****", mSingleTagAntId, er.name()));
            return er;
        } else {
            Log.d(TAG, "---destroyTag, it is not connect, fail to destroy tag.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
    }

    @Override
    public READER_STATE destroyTagByAnt(int ant_id, String hexAccesspasswd) {
        mSingleTagAntId = ant_id;
        return destroyTag(hexAccesspasswd);
    }

    @Override
    public boolean isInInventory() {
        return isInv;
    }

    @Override
    public READER_STATE startTagInventory() {
        Log.d(TAG, "startTagInventory-h: ");
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---startTagInventory, failed, module is not connect.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }

        if (isInv) return READER_STATE.OK_ERR;

        int rCode = mApisModule.nlUFCInvStart();
        // Set only when the module reports success.
        READER_STATE er = Mapper.ResultCode.map(rCode);
        isInv = er == READER_STATE.OK_ERR;
        return er;
    }

    @Override
    public READER_STATE stopTagInventory() {
        Log.d(TAG, "stopTagInventory-h: ");

        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---stopTagInventory, failed, module is not connect.");
            isInv = false;
            return READER_STATE.UNKNOWN_READER_TYPE;
        }

        int rCode = mApisModule.nlUFCInvStop();
        isInv = false;
        TagsCache.getInstance(mResultSender).stopTimer();
        READER_STATE er = Mapper.ResultCode.map(rCode);
        Log.d(TAG, String.format("---stopTagInventory, er:=[%s]", er.name()));

        return er;
    }

    @Override
    public READER_STATE writeTagData(int bank, int address, byte[] data, String hexAccesspasswd) {
        if (isConnectedAndReady && mApisModule != null) {
            NLUrfTagWriteT tagOpWriteT = new NLUrfTagWriteT();
            tagOpWriteT.limitArgs = mTagFilterDetails;
            tagOpWriteT.limitArgs.ant = (byte) mSingleTagAntId;
            tagOpWriteT.writeArgs.memoryBank = (byte) (Mapper.BankOperationWrite.map(bank) & 0xFF);
            tagOpWriteT.writeArgs.wordPointer = address;
            tagOpWriteT.writeArgs.wordCount = (byte) (data.length / 2);
            tagOpWriteT.writeArgs.data = data;
            tagOpWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);

            tagOpWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;

            Wrapper.toString(tagOpWriteT.writeArgs);

            int rCode = mApisModule.nlUFCTagOpWrite(tagOpWriteT);
            READER_STATE er = Mapper.ResultCode.map(rCode);

            Log.d(TAG, "writeTagData: " + String.format("bank=%d,startAddr=%d,data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", bank, address, NLApisModule.bytesToHexStr(data, 0, data.length), "****", mSingleTagAntId, er.name()));
            return er;
        } else {
            Log.d(TAG, "---writeTagData, it is not connect, fail to write data.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
    }

    @Override
    public READER_STATE writeTagDataByAnt(int ant_id, int bank, int address, byte[] data, String hexAccesspasswd) {
        mSingleTagAntId = ant_id;
        return writeTagData(bank, address, data, hexAccesspasswd);
    }

    @Override
    public READER_STATE writeTagEpcEx(byte[] epc, String hexAccesspasswd) {
        if (isConnectedAndReady && mApisModule != null) {
            NLUrfTagWriteT tagOpWriteT = new NLUrfTagWriteT();
            tagOpWriteT.limitArgs = mTagFilterDetails;
            tagOpWriteT.limitArgs.ant = (byte) mSingleTagAntId;
            // bank 1: EPC
            tagOpWriteT.writeArgs.memoryBank = (byte) (Mapper.BankOperationRead.map(1) & 0xFF);
            tagOpWriteT.writeArgs.wordPointer = 2;
            tagOpWriteT.writeArgs.wordCount = (byte) (epc.length / 2);
            tagOpWriteT.writeArgs.data = epc;
            tagOpWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);

            tagOpWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;

            int rCode = mApisModule.nlUFCTagOpWriteEx((byte) 12, tagOpWriteT);
            READER_STATE er = Mapper.ResultCode.map(rCode);

            Log.d(TAG, "writeTagEpcEx: " + String.format("data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", NLApisModule.bytesToHexStr(epc, 0, epc.length), "****", mSingleTagAntId, er.name()));
            return er;
        } else {
            Log.d(TAG, "---writeTagEpcEx, it is not connect, fail to write data.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
    }

    @Override
    public READER_STATE writeTagEpcExByAnt(int ant_id, byte[] epc, String hexAccesspasswd) {
        mSingleTagAntId = ant_id;
        return writeTagEpcEx(epc, hexAccesspasswd);
    }

    @Override
    public UHFConfigInfo getUHFModuleInfo() {
        return null;
    }

    @Override
    public READER_STATE doUpdateFirmware(String path) {
        return null;
    }

    @Override
    public String getUHFDeviceModel() {
        if (!isConnectedAndReady || mApisModule == null){
            Log.d(TAG, "---getUHFDeviceModel, failed cause by module disconnected.");
            return null;
        }

        NLUrmFactoryInfoT info = new NLUrmFactoryInfoT();
        mApisModule.nlUFCGetFactoryInfo(info);
        Wrapper.toString(info);

        String sku = info.sku;

        Log.d(TAG, "--getUHFDeviceModel(),module:=" + sku);

        return sku;
    }

    @Override
    public boolean isDeviceAvailable() {
        return false;
    }

    @Override
    public UHFConfigInfo loadModuleInfo() {
        return null;
    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener listener) {

    }

    @Override
    public String getParam(String key, String name, String sDefValue) {

        String sValue;
        Log.d(TAG, "getParam: " + String.format("paramKey=%s,paramName=%s,sDefValue=%s", key, name, sDefValue));
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---getParam, it is not connect, fail to getParams.");
            return sDefValue;
        }

        // Unlike most branches, this one reads the config from the module on every call and
        // overwrites the cached struct; a non-zero return code falls through to the default.
        if ("INV_FIELD_RSSI".equals(key) && "PARAM_INV_FIELD_RSSI".equals(name)) {
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
            }
            int rCode = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            Log.d(TAG, "--getParam, INV_FIELD_RSSI, rCode:=" + rCode + ", cfg.enRssi:=" + mTagAdditionalDataT.enRssi);
            if (rCode == 0) {
                return mTagAdditionalDataT.enRssi ? "1" : "0";
            }
        } else if ("INV_FIELD_FREQUENCE".equals(key)){
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
            }
            int rCode = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            Log.d(TAG, "--getParam, INV_FIELD_FREQUENCE, rCode:=" + rCode + ", cfg.enAntfreq:=" + mTagAdditionalDataT.enAntfreq);
            if (rCode == 0) {
                return mTagAdditionalDataT.enAntfreq ? "1" : "0";
            }
        } else if ("IS_PLAID_MODE".equals(key)) {
            // Derived from the RF_ANTPOWER JSON through a recursive call; only the first antenna
            // is checked, and "true" needs both powers above 33, e.g. readPower 30 gives "false".
            String antPower = getParam("RF_ANTPOWER", "", "");
            JSONArray antPwrArray = null;
            try {
                antPwrArray = new JSONArray(antPower);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject jsonObject = antPwrArray.optJSONObject(0);
            int antid = jsonObject.optInt("antid");
            short readPower = (short) jsonObject.optInt("readPower");
            short writePower = (short) jsonObject.optInt("writePower");
            boolean b = true;
            if (readPower <= 33 || writePower <= 33) {
                b = false;
            }
            return b ? "true" : "false";
        } else if ("GET_YJY_BEAN".equals(key)) {
            // name carries "antenna|regionId|txPower", e.g. "1|10|30"; fewer than three parts fall
            // through to the default, and non-numeric parts throw NumberFormatException. The
            // result is the state name, such as "OK_ERR".
            String[] strings = name.split("\\|");
            if (strings != null && strings.length > 2) {
                int antenna = Integer.parseInt(strings[0]);
                int regionId = Integer.parseInt(strings[1]);
                int txPower = Integer.parseInt(strings[2]);

                NLSwrParamT nlSwrParamT = new NLSwrParamT();
                nlSwrParamT.antenna = (byte) antenna;
                nlSwrParamT.regionId = (byte) regionId;
                nlSwrParamT.txPower = (byte) txPower;
                Log.d(TAG, "getParam: " + String.format("antenna=%s,regionId=%s,txPower=%s", antenna, regionId, txPower));

                int rCode = mApisModule.nlUFCVswr(nlSwrParamT);
                READER_STATE er1 = Mapper.ResultCode.map(rCode);
                return "" + er1;
            }
        } else if ("RF_MAXPOWER".equals(key)) {
            // A fixed pair of 3300 values, not read from the module.
            String s = UHFConstants.converToString(new int[]{3300, 3300});
            if(s != null){
                return s;
            }
        } else if ("ANTS".equals(key) && "PARAM_MAX_ANTS_COUNT".equals(name)
                || "READER_AVAILABLE_ANTPORTS".equals(key)
                || "READER_CONN_ANTS".equals(key)) {
            if (mNlUrmAntsParamT == null) {
                mNlUrmAntsParamT = new NLUrmAntsParamT();
                mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
            }

            // Overwrites the cached count with 4, so this branch always answers "4" and
            // RF_ANTPOWER later builds four entries.
            mNlUrmAntsParamT.validAnts = 4;

            return String.valueOf(mNlUrmAntsParamT.validAnts);
        } else if (key.equals("RF_ANTPOWER")) {
            // Built from the cached struct, so after the first read it does not pick up changes
            // made outside this adapter.
            if (mNlUrmAntsParamT == null) {
                mNlUrmAntsParamT = new NLUrmAntsParamT();
                mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
            }

            JSONArray jsonArray = new JSONArray();
            try {
                NLUrmAntsParamT.NLUrmAntCfgT antCfgT;
                byte antCount = mNlUrmAntsParamT.validAnts;
                Log.d(TAG, "--getParam,RF_ANTPOWER, antCount:=" + antCount);
                // A count of 0 is treated as 4 so the array is never empty.
                if (antCount == 0) {
                    antCount = 4;
                }
                for (int i = 0; i < antCount; ++i) {
                    antCfgT = mNlUrmAntsParamT.antsCfg[i];

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("antid", (short) antCfgT.antNo);
                    // Powers are reported in the module's own units, while setParam RF_ANTPOWER
                    // divides values of 100 or more by 100, so 3000 written comes back as 30.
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
        } else if (key.equals("POTL_GEN2_SESSION")) {

            if(mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }

            byte session = mTagProtoT.session;

            Log.i(TAG, "--getParam, get POTL_GEN2_SESSION, session:=" + session);

            return "" + session;
        } else if (key.equals("POTL_GEN2_Q")) {

            if(mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }

            // A dynamic Q is reported as "-1", the same value setParam POTL_GEN2_Q takes to select
            // dynamic mode.
            if (mTagProtoT.fixedQMode) {
                byte initialQ = mTagProtoT.initialQ;

                Log.i(TAG, "--getParam, get POTL_GEN2_Q, value:=" + initialQ);

                return "" + initialQ;
            } else {
                String value = "-1";
                Log.i(TAG, "--getParam, get POTL_GEN2_Q, value:=" + value);
                return value;
            }
        } else if (key.equals("POTL_GEN2_TAGENCODING")) {

            if(mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }

            short value = mTagProtoT.rfMode;

            Log.i(TAG, "--getParam, get POTL_GEN2_TAGENCODING, value:=" + value);

            // The module's rfMode is converted back to the library encoding, the reverse of the
            // setParam branch.
            return "" + Mapper.Mode.yJy2It(value);

        } else if (key.equals("POTL_GEN2_TARGET")) {

            if(mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }

            byte target = mTagProtoT.startTarget;
            String value = null;
            // Maps the pair back to one number: single target 0 or 1 gives "0" or "1", dual target
            // starting at 0 or 1 gives "2" or "3", and any other start target gives "0". setParam
            // POTL_GEN2_TARGET uses the same table in reverse.
            if (mTagProtoT.dualTarget) {
                if (target == 0) {
                    value = "2";
                } else if (target == 1) {
                    value = "3";
                } else {
                    value = "0";
                }
            } else {
                if (target == 0) {
                    value = "0";
                } else if (target == 1) {
                    value = "1";
                } else {
                    value = "0";
                }
            }

            Log.i(TAG, "--getParam, get POTL_GEN2_TARGET, value:=" + value);

            return value;
        } else if ("FREQUENCY_HOPTABLE".equals(key)) {
            if(mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }

            int[] freqs = mFreqsT.freqs;
            byte cntFreqs = mFreqsT.cntFreqs;
            // Only the first cntFreqs entries are valid, so the list is trimmed before formatting.
            int[] value = new int[cntFreqs];
            System.arraycopy(freqs, 0, value, 0, cntFreqs);

            String _value = UHFConstants.converToString(value);
            Log.i(TAG, "--getParam, get FREQUENCY_HOPTABLE, value:=" + _value);

            return _value;
        } else if (key.equals("FREQUENCY_REGION")) {

            if(mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }

            /** 反转匹配region */
            String value = "" + Mapper.Region.mapInvert(mFreqsT.regionId);

            Log.i(TAG, "--getParam, get FREQUENCY_REGION, value:=" + value);

            return value;
        } else if ("COMMON_CMD".equals(key)) {
            byte[] buffer = new byte[1024];
            int timeout = 1000;
            // The name is upper-cased and sent as a query with a one-second timeout into a
            // 1024-byte buffer.
            mApisModule.nlUFCCommonQA(name.toUpperCase(), buffer, timeout);
            // Only the bytes before the first NUL are decoded.
            String value = textBeforeNul(buffer);

            Log.i(TAG, "--getParam, get COMMON_CMD, value:=" + value);

            return value;
        } else if ("COMMON_CMD_INV_STOP".equals(key)) {
            // Stops inventory and then falls through to return sDefValue.
            stopTagInventory();
        } else if ("MODULE_INFO".equals(key)) {
            NLUrmFactoryInfoT factoryInfoT = new NLUrmFactoryInfoT();
            // Goes through the reflective getter lookup; the firmware version comes from whichever
            // getter takes a single StringBuffer. The text starts with a CRLF and ends each field
            // with one.
            factoryInfoT = getBeanValueFromDevice(factoryInfoT);

            String value = "";
            value += "\r\nSKU:" + factoryInfoT.sku + "\r\n";
            value += "MID:" + factoryInfoT.mid+"\r\n";
            value += "Date:" + factoryInfoT.date+"\r\n";
            value += "SN:" + factoryInfoT.sn+"\r\n";
            value += "manufactory:" + factoryInfoT.name+"\r\n";
            StringBuffer fwv2 = new StringBuffer();
            fwv2 = getBeanValueFromDevice(fwv2);// firmware version
            value += "FWV:" + fwv2.toString()+"\r\n";
            return value;
        } else if ("TAG_EMBEDEDDATA".equals(key)) {
            if (mReadExtT == null) {
                mReadExtT = new NLUfcExtReadT();
                mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }

            if (mReadExtT.enable) {
                byte bank = mReadExtT.memoryBank;
                // Reported in bytes, twice the stored word count, and the access password is
                // always given as empty.
                int bytecnt = mReadExtT.wordCount * 2;
                int address = mReadExtT.wordPointer;

                String json = null;
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("bank", bank);
                    obj.put("bytecnt", bytecnt);
                    obj.put("startaddr", address);
                    obj.put("accesspwd", "");

                    json = obj.toString();
                    Log.d(TAG, "--getParam, TAG_EMBEDEDDATA sValue:= " + json);

                    return json;
                } catch (Exception e) {
                    Log.w(TAG, "--getParam, get TAG_EMBEDEDDATA failed.", e);
                }
            }
        } else if ("TAG_FILTER".equals(key)) {
            
            if (mFilterT == null) {
                mFilterT = new  NLUfcFilterT();
                mApisModule.nlUFCGetUfcFilter(mFilterT);
            }

            if (mFilterT.enable) {
                byte bank = mFilterT.memoryBank;
                byte lenBits = mFilterT.lenBits;
                // Only whole bytes are shown: lenBits 32 gives 4 bytes (8 hex characters), and 12
                // bits gives 1 byte.
                String fdata = NLApisModule.bytesToHexStr(mFilterT.data, 0, mFilterT.lenBits / 8);
                int startaddr = mFilterT.addrBits;
                boolean bInver = mFilterT.bInverse;
                int _bInver = bInver ? 1 : 0;

                try {
                    JSONObject obj = new JSONObject();
                    obj.put("bank", bank);
                    obj.put("fdata", fdata);
                    obj.put("flen", lenBits);
                    obj.put("startaddr", startaddr);
                    obj.put("isInvert", _bInver);

                    sValue = obj.toString();
                    Log.d(TAG, "--getParam, TAG_FILTER sValue:= " + sValue);

                    return sValue;
                } catch (Exception ignore) {
                }
            }
        } else if ("SINGLE_TAG_ANT".equals(key) && "PARAM_SINGLE_TAG_ANT_ID".equals(name)) {
            // Answered from the local field without a module call.
            return String.valueOf(mSingleTagAntId);
        } else if ("GIPO".equals(key) && "PARAM_GIPO_LIST".equals(name)) {
            // Always read fresh; outputs are listed as GPIO_0 to GPIO_3 and inputs as GPI_0 to
            // GPI_3, and a successful read also replaces the cached config.
            NLUrmExtGpioConfigT gpioT = new NLUrmExtGpioConfigT();
            int rCode = mApisModule.nlUFCGetGpioState(gpioT);
            if (rCode == 0) {
                JSONObject obj = null;

                try {
                    obj = new JSONObject();
                    obj.put("GPIO_0", gpioT.gpoLvl[0]);
                    obj.put("GPIO_1", gpioT.gpoLvl[1]);
                    obj.put("GPIO_2", gpioT.gpoLvl[2]);
                    obj.put("GPIO_3", gpioT.gpoLvl[3]);
                    obj.put("GPI_0", gpioT.gpiLvl[0]);
                    obj.put("GPI_1", gpioT.gpiLvl[1]);
                    obj.put("GPI_2", gpioT.gpiLvl[2]);
                    obj.put("GPI_3", gpioT.gpiLvl[3]);

                    sValue = obj.toString();
                    mNLUrmExtGpioConfigT = gpioT;
                } catch (Exception e) {
                    Log.w(TAG, "--getParam, GPIO fail", e );
                    sValue = sDefValue;
                }
            } else {
                sValue = sDefValue;
            }
            Log.w(TAG, String.format("--getParam, GPIO, rCode:=[%d], value:= %s", rCode, sValue));

            return sValue;
        }

        sValue = sDefValue;

        return sValue;
    }

    @Override
    public READER_STATE setParam(String paramKey, String paramName, String sValue) {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---setParam, it is not connect, fail to setParams.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }

        // Keeps two copies of the filter: mTagFilterDetails is applied to each single-tag
        // operation, and mFilterT is sent to the module through nlUFCSetUfcFilter.
        if (paramKey.equals("TAG_FILTER")) {

            if (mFilterT == null) {
                mFilterT = new  NLUfcFilterT();
            }

            // A null value or PARAM_CLEAR disables both copies; if the module rejects this,
            // mFilterT is read again, but the single-tag filter stays disabled.
            if ("PARAM_CLEAR".equals(paramName) || sValue == null) {
                mTagFilterEnable = false;
                mTagFilterDetails.enableFilter = false;
                mFilterT.enable = false;

                int rCode = mApisModule.nlUFCSetUfcFilter(mFilterT);
                READER_STATE er = Mapper.ResultCode.map(rCode);
                if (er != READER_STATE.OK_ERR) {
                    mFilterT = new  NLUfcFilterT();
                    mApisModule.nlUFCGetUfcFilter(mFilterT);
                }

                return er;
            } else {
                mTagFilterEnable = true;
            }

            try {
                JSONObject obj = new JSONObject(sValue);
                readFilterKeys(obj);
                mTagFilterDetails.enableFilter = true;
                mTagFilterDetails.memoryBank = (byte) (Mapper.BankFilter.map(obj.getInt("bank")) & 0xFF);
                mTagFilterDetails.addrBits = (byte) obj.getInt("startaddr");
                // An explicit flen in bits wins; otherwise each hex character counts 4 bits, e.g.
                // "E200" gives 16. Both are narrowed to a byte.
                int flen = obj.optInt("flen", -1);
                if (flen != -1) {
                    mTagFilterDetails.lenBits = (byte) flen;
                } else {
                    mTagFilterDetails.lenBits = (byte) (obj.getString("fdata").length() * 4);
                }
                mTagFilterDetails.data = NLApisModule.hexStrToBytes(obj.getString("fdata"));


                mFilterT.enable = true;
                mFilterT.memoryBank = (byte) (Mapper.BankFilter.map(obj.getInt("bank")) & 0xFF);
                mFilterT.addrBits = (byte) obj.getInt("startaddr");
                if (flen != -1) {
                    mFilterT.lenBits = (byte) flen;
                } else {
                    mFilterT.lenBits = (byte) (obj.getString("fdata").length() * 4);
                }
                mFilterT.data = NLApisModule.hexStrToBytes(obj.getString("fdata"));
                // Any non-zero isInvert sets inverse matching.
                mFilterT.bInverse = (byte) obj.getInt("isInvert") != 0;

                int rCode = mApisModule.nlUFCSetUfcFilter(mFilterT);
                READER_STATE er = Mapper.ResultCode.map(rCode);
                if (er != READER_STATE.OK_ERR) {
                    mFilterT = new  NLUfcFilterT();
                    mApisModule.nlUFCGetUfcFilter(mFilterT);
                }

                Log.d(TAG, "--setParam, set TAG_FILTER, sValue:=" + sValue + ",er:=" + er.name());

                return er;
            } catch (Exception e) {
                // The required keys are read before any field is assigned, so on a JSON error both
                // filters stay as they were, and the call continues to the checks below.
                Log.d(TAG, "--setParam, set filter datas failed.", e );
            }
        }
        /** value必须为json字符串 */
        if (paramKey.equals("RF_ANTPOWER")) {
            // Expects a JSON array of antenna objects. Powers of 100 or more are divided by 100,
            // so 3000 and 30 both become 30; a missing or zero antid becomes position + 1 and
            // anything above 4 becomes 4. Entry i always fills antsCfg[i], whatever its antid.
            NLUrmAntsParamT antPwrt = null;
            try {
                JSONArray array = new JSONArray(sValue);
                int len = array.length();

                if (mNlUrmAntsParamT == null) {
                    mNlUrmAntsParamT = new NLUrmAntsParamT();
                    mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                }
                // Edits the cached struct in place, so when the write fails it is replaced by a
                // fresh read to match the module again.
                antPwrt = mNlUrmAntsParamT;
                antPwrt.validAnts = 4;
                for (int i = 0; i < len; ++i) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    int antid = jsonObject.optInt("antid");
                    int readPower = jsonObject.optInt("readPower");
                    int writePower = jsonObject.optInt("writePower");
                    boolean enable = jsonObject.optBoolean("enable");
                    readPower = readPower >= 100 ? readPower / 100 : readPower;
                    writePower = writePower >= 100 ? writePower / 100 : writePower;
                    if(antid == 0){
                        antid = i + 1;
                    }
                    if(antid > 4){
                        antid = 4;
                    }
                    antPwrt.antsCfg[i].antNo = (byte) antid;
                    antPwrt.antsCfg[i].txPowerInv = (short) readPower;
                    antPwrt.antsCfg[i].txPowerTag = (short) writePower;
                    antPwrt.antsCfg[i].enable = enable;
                }
            } catch (JSONException e) {
                // Malformed JSON escapes as a RuntimeException instead of a result code.
                throw new RuntimeException(e);
            }

            int rCode = mApisModule.nlUFCSetAntsPower(antPwrt);
            READER_STATE er = Mapper.ResultCode.map(rCode);
            if (er != READER_STATE.OK_ERR) {
                NLUrmAntsParamT _antPwrt = new NLUrmAntsParamT();
                mApisModule.nlUFCGetAntsPower(_antPwrt);
                mNlUrmAntsParamT = _antPwrt;
            }

            Log.d(TAG, "--setParam, set RF_ANTPOWER, sValue:=" + sValue + ",er:=" + er.name());

            return er;
        }

        if (paramKey.equals("POTL_GEN2_SESSION")) {
            String value = sValue;
            // Only the first number of a comma list is used; an empty or unparseable list falls
            // through and ends at IO_ERR.
            int[] ints = UHFConstants.convertToIntArray(value, ",");
            if (ints != null && ints.length > 0) {
                byte session = (byte) ints[0];

                if(mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                mTagProtoT.session = session;

                int rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                READER_STATE er = Mapper.ResultCode.map(rCode);

                if (er != READER_STATE.OK_ERR) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                Log.d(TAG, "--setParam, set POTL_GEN2_SESSION, sValue:=" + sValue + ",er:=" + er.name());
                return er;
            }
        }

        if (paramKey.equals("POTL_GEN2_Q")) {
            String value = sValue;

            int[] ints = UHFConstants.convertToIntArray(value, ",");
            if (ints != null && ints.length > 0) {
                int Q;
                Q = ints[0];
                if(mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }

                // -1 switches to dynamic Q and keeps the stored initialQ; any other value becomes
                // a fixed initial Q.
                if (Q == -1) {
                    mTagProtoT.fixedQMode = false;

                    int rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                    READER_STATE er = Mapper.ResultCode.map(rCode);
                    if (er != READER_STATE.OK_ERR) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    Log.d(TAG, "--setParam, set POTL_GEN2_Q, sValue:=" + sValue + ",er:=" + er.name());
                    return er;

                } else {
                    mTagProtoT.initialQ = (byte) Q;
                    mTagProtoT.fixedQMode = true;

                    int rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                    READER_STATE er = Mapper.ResultCode.map(rCode);
                    if (er != READER_STATE.OK_ERR) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    Log.d(TAG, "--setParam, set POTL_GEN2_Q, sValue:=" + sValue + ",er:=" + er.name());
                    return er;
                }
            }

            return READER_STATE.IO_ERR;
        }

        if ("INV_FIELD_RSSI".equals(paramKey)) {
            // "1" enables and any other number disables; a non-numeric value throws
            // NumberFormatException to the caller.
            int v = Integer.parseInt(sValue);
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }

            mTagAdditionalDataT.enRssi = v == 1;

            int rCode = mApisModule.nlUFCSetTagAdditionCfg(mTagAdditionalDataT);
            READER_STATE er = Mapper.ResultCode.map(rCode);
            if (er != READER_STATE.OK_ERR) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }

            Log.d(TAG, "--setParam, set INV_FIELD_RSSI, sValue:=" + sValue + ",er:=" + er.name());

            return er;
        }

        if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            // Same rules as the RSSI switch, applied to the enAntfreq flag of the same struct.
            int v = Integer.parseInt(sValue);
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }

            mTagAdditionalDataT.enAntfreq = v == 1;

            int rCode = mApisModule.nlUFCSetTagAdditionCfg(mTagAdditionalDataT);
            READER_STATE er = Mapper.ResultCode.map(rCode);
            if (er != READER_STATE.OK_ERR) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }

            Log.d(TAG, "--setParam, set INV_FIELD_FREQUENCE, sValue:=" + sValue + ",er:=" + er.name());

            return er;
        }

        if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            String value = sValue;

            int[] ints = UHFConstants.convertToIntArray(value, ",");
            if (ints != null && ints.length > 0) {
                int encoding = ints[0];
                if(mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }

                // The library encoding is converted to the module's rfMode through Mapper.Mode.
                mTagProtoT.rfMode = (short) Mapper.Mode.it2Yjy(encoding);

                int rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                READER_STATE er = Mapper.ResultCode.map(rCode);
                if (er != READER_STATE.OK_ERR) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                Log.d(TAG, "--setParam, set POTL_GEN2_TAGENCODING, sValue:=" + sValue + ",er:=" + er.name());

                return er;
            }
        }

        if (paramKey.equals("POTL_GEN2_TARGET")) {
            String value = sValue;
            int[] _values = UHFConstants.convertToIntArray(value, ",");
            if (_values != null && _values.length > 0) {
                int _value = _values[0];

                if(mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }

                // 0 and 1 select a single target, and 2 and 3 select dual target starting at 0 or
                // 1; other values return IO_ERR without calling the module.
                if (_value == 0) {
                    mTagProtoT.startTarget = 0;
                    mTagProtoT.dualTarget = false;
                } else if (_value == 1) {
                    mTagProtoT.startTarget = 1;
                    mTagProtoT.dualTarget = false;
                } else if (_value == 2) {
                    mTagProtoT.startTarget = 0;
                    mTagProtoT.dualTarget = true;
                } else if (_value == 3) {
                    mTagProtoT.startTarget = 1;
                    mTagProtoT.dualTarget = true;
                } else {
                    Log.d(TAG, "--setParam, set POTL_GEN2_TARGET, sValue:=" + sValue + ",er:=" + READER_STATE.IO_ERR.name());
                    return READER_STATE.IO_ERR;
                }

                int rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                READER_STATE er = Mapper.ResultCode.map(rCode);
                if (er != READER_STATE.OK_ERR) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                Log.d(TAG, "--setParam, set POTL_GEN2_TARGET, sValue:=" + sValue + ",er:=" + er.name());

                return er;
            }
        }

        if (paramKey.equals("INV_POLICY")) {
            // Accepts only a non-empty string of digits, e.g. "1"; anything else returns
            // CMD_FAILED_ERR.
            if (TextUtils.isEmpty(sValue) || !TextUtils.isDigitsOnly(sValue)) {
                return READER_STATE.CMD_FAILED_ERR;
            }

            int moduleEnumType = Integer.parseInt(sValue);
            READER_STATE er = setInvMode(moduleEnumType);
            Log.d(TAG, "--setParam, set INV_POLICY, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        }

        if (paramKey.equals("FREQUENCY_REGION")) {
            // Maps the library region to the module's id, picks the default table for it, and
            // writes region, count and list together so they stay consistent.
            int regionId = Integer.parseInt(sValue);
            int s510Region = Mapper.Region.map(regionId);
            mCurrRegion = (byte) s510Region;
            int[] freqs = getFreqs(s510Region);

            if(mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }

            mFreqsT.regionId = mCurrRegion;
            mFreqsT.cntFreqs = (byte) freqs.length;
            mFreqsT.freqs = freqs;

            int rCode = mApisModule.nlUFCSetFreqList(mFreqsT);
            READER_STATE er = Mapper.ResultCode.map(rCode);
            if (er != READER_STATE.OK_ERR) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            Log.d(TAG, "--setParam, set FREQUENCY_REGION, sValue:=" + sValue + ",er:=" + er.name());

            return er;
        }

        if (paramKey.equals("FREQUENCY_HOPTABLE")) {
            String value = sValue;

            // Replaces only the list and keeps the current region; the count is narrowed to a
            // byte.
            int[] hopIntArray = UHFConstants.convertToIntArray(value, ",");
            if (hopIntArray == null) {
                return READER_STATE.IO_ERR;
            }

            if(mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }

            mFreqsT.cntFreqs = (byte) hopIntArray.length;
            mFreqsT.freqs = hopIntArray;

            int rCode = mApisModule.nlUFCSetFreqList(mFreqsT);
            READER_STATE er = Mapper.ResultCode.map(rCode);
            if (er != READER_STATE.OK_ERR) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            Log.d(TAG, "--setParam, set FREQUENCY_HOPTABLE, sValue:=" + sValue + ",er:=" + er.name());

            return er;
        }

        if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            if(mReadExtT == null) {
                mReadExtT = new NLUfcExtReadT();
            }

            byte[] pwd = null;
            // Cleared when the value is null, or when the name is PARAM_CLEAR and the value is
            // "1".
            if (sValue == null || (paramName.equals("PARAM_CLEAR") && "1".equals(sValue))) {
                mReadExtT.enable = false;
            } else {
                try {
                    JSONObject obj = new JSONObject(sValue);
                    int bank = obj.optInt("bank");
                    int startaddr = obj.optInt("startaddr");
                    int bytecnt = obj.optInt("bytecnt");
                    String hexAccesspasswd = obj.optString("accesspwd");
                    if (!TextUtils.isEmpty(hexAccesspasswd)) {
                        pwd = NLApisModule.hexStrToBytes(hexAccesspasswd);
                    }
                    mReadExtT.enable = true;
                    // Byte count becomes words by halving, e.g. 12 gives 6 and 5 gives 2; the
                    // stored password changes only when a non-empty one is given.
                    mReadExtT.wordCount = (byte) (bytecnt / 2);
                    mReadExtT.memoryBank = (byte) bank;
                    mReadExtT.wordPointer = startaddr;
                    if(pwd != null){
                        mReadExtT.accessPwd = pwd;
                    }
                } catch (Exception e) {
                    Log.w(TAG, "--setParam, set TAG_EMBEDEDDATA failed.", e );
                    return READER_STATE.IO_ERR;
                }
            }

            int rCode = mApisModule.nlUFCSetUfcAdditionalRead(mReadExtT);
            READER_STATE er = Mapper.ResultCode.map(rCode);
            if (er != READER_STATE.OK_ERR) {
                mReadExtT = new NLUfcExtReadT();
                mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }
            Log.d(TAG, "--setParam, set TAG_EMBEDEDDATA, sValue:=" + sValue + ",er:=" + er.name());

            return er;
        }

        if (paramKey.equals("INV_CLEAR_CACHE")) {
            // Accepted as OK_ERR without any module call.
            return READER_STATE.OK_ERR;
        }

        if (paramKey.equals("FAST_ID")) {

            if(mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            // "1" enables and any other value, including null, disables.
            mTagProtoT.fastIdEnable = "1".equals(sValue);

            int rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
            READER_STATE er = Mapper.ResultCode.map(rCode);
            if (er != READER_STATE.OK_ERR) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            Log.d(TAG, "--setParam, set FAST_ID, sValue:=" + sValue + ",er:=" + er.name());

            return er;
        }

        // Only a non-empty string of digits is accepted; anything else falls through to IO_ERR.
        if ("SINGLE_TAG_ANT".equals(paramKey) && "PARAM_SINGLE_TAG_ANT_ID".equals(paramName) && !TextUtils.isEmpty(sValue) && TextUtils.isDigitsOnly(sValue)) {
            mSingleTagAntId = Integer.parseInt(sValue);
            return READER_STATE.OK_ERR;
        }

        if (paramKey.equals("GIPO") && paramName.equals("PARAM_GIPO_LIST")) {
            Log.d(TAG, "--setParam, set GPIO, sValue:= " + sValue);

            try {
                JSONObject obj = new JSONObject(sValue);
                // -1 or a missing key leaves that output unchanged; otherwise 0 or less means low
                // and anything above means high, e.g. {"GPIO_0":5} sets output 0 to 1.
                int gpo_0 = obj.optInt("GPIO_0", -1);
                int gpo_1 = obj.optInt("GPIO_1", -1);
                int gpo_2 = obj.optInt("GPIO_2", -1);
                int gpo_3 = obj.optInt("GPIO_3", -1);

                // Starts from the cached config, which still has the enIntReport set in connect,
                // so writing outputs keeps GPI reporting on.
                NLUrmExtGpioConfigT gpioConfigT = mNLUrmExtGpioConfigT;
                if (gpioConfigT == null) {
                    gpioConfigT = new NLUrmExtGpioConfigT();
                    
                    int rCode = mApisModule.nlUFCGetGpioState(gpioConfigT);
                    if (rCode != 0) {
                        return READER_STATE.IO_ERR;
                    }
                }

                if (gpo_0 != -1) {
                    gpioConfigT.gpoLvl[0] = gpo_0 <= 0 ? (byte) 0 : 1;
                }
                if (gpo_1 != -1) {
                    gpioConfigT.gpoLvl[1] = gpo_1 <= 0 ? (byte) 0 : 1;
                }
                if (gpo_2 != -1) {
                    gpioConfigT.gpoLvl[2] = gpo_2 <= 0 ? (byte) 0 : 1;
                }
                if (gpo_3 != -1) {
                    gpioConfigT.gpoLvl[3] = gpo_3 <= 0 ? (byte) 0 : 1;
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
                // A JSON error is only logged and falls through to IO_ERR.
                Log.w(TAG, "--setParam, set GIPO fail.", e );
            }
        }

        if ("CARRIER_WAVE".equals(paramKey) && "PARAM_DO_CARRIER_WAVE_REMAIN".equals(paramName)) {
            // "1" keeps the carrier on; any other value turns that off.
            boolean remainOn = "1".equals(sValue);

            int rCode = mApisModule.nlUFCSetCarrayWaveRemainOn(remainOn);
            READER_STATE er = Mapper.ResultCode.map(rCode);

            Log.d(TAG, String.format("---setParam, PARAM_DO_CARRIER_WAVE_REMAIN,rCode:=[%d] er:=[%s]", rCode, er.name()));

            return er;
        }

        return READER_STATE.IO_ERR;
    }

    @Override
    public Map<String, Object> getAllParams() {
        return null;
    }

    /**
     * Mode 1 selects session 1 and target 0, mode 2 only sets inventory scene 1, and any other
     * mode selects session 0 with target 2. The first failing step's state is returned and the
     * rest are skipped.
     */
    private READER_STATE setInvMode(int mode) {
        Log.d(TAG, "setInvMode: " + mode);

        int moduleEnumType;
        int Session;
        int Target;
        if (mode == 1) {
            moduleEnumType = 0xf4;
            Session = 1;
            Target = 0;
        } else if (mode == 2) {
            // mode 2 only switches the module inventory scene
            int rCode = mApisModule.nlUFCSetInventoryScene((byte) 1);
            return Mapper.ResultCode.map(rCode);
        } else {
            moduleEnumType = 0x11d;
            Session = 0;
            Target = 2;
        }

        READER_STATE er;
        {
            // Scene 0 is set before the protocol values for modes other than 2.
            int rCode = mApisModule.nlUFCSetInventoryScene((byte) 0);
            er = Mapper.ResultCode.map(rCode);
            if (er != READER_STATE.OK_ERR) return er;
        }

        {
            // Goes through the settings service instead of calling setParam here directly, so each
            // value passes through that service's setParam.
            er = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(Session));
            if (er != READER_STATE.OK_ERR) return er;
        }

        {
            // moduleEnumType is a module rfMode converted back to the library encoding here, and
            // setParam POTL_GEN2_TAGENCODING converts it forward again.
            int protocolMode = Mapper.Mode.yJy2It(moduleEnumType);
            String string = String.valueOf(protocolMode);
            er = mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", string);
            if (er != READER_STATE.OK_ERR) return er;
        }

        {
            er = mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", "" + Target);
        }

        return er;
    }

    @Override
    public boolean restoreDefaultSettings() {
        try {
            boolean isConnectedBeforeReset = isConnected();

            // Saved first because disconnect sets mDevPath to null.
            String oldDeviceId = mDevPath;
            READER_STATE disRe = READER_STATE.OK_ERR;
            if (isConnected()) {
                disRe = disconnect();
            }

            READER_STATE re = disRe;
            if (disRe == READER_STATE.OK_ERR) {

                // Clear all saved UHF settings and reconnect so the default settings take effect.
                if(mSettingsService.clearSavedUHFSettings() && isConnectedBeforeReset){
                    // A half-second pause between closing and reopening the UART.
                    Thread.sleep(500);
                    re = connect(oldDeviceId);
                    Log.d(TAG, "Reconnect on restore default, state: " + re.name());
                } else {
                    re = READER_STATE.CMD_FAILED_ERR;
                }
            }

            Log.d(TAG, "Reset default settings complete, state: " + re.name());

            return re == READER_STATE.OK_ERR;
        } catch (Exception e) {
            Log.w(TAG, "Do reset default settings failed.", e);
            return false;
        }
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        // Null when not ready; otherwise reports the saved path, 1, and a fresh SKU query.
        if (!isConnectedAndReady) return null;
        return ConnectionInfo.create(mDevPath, 1, getUHFDeviceModel());
    }

    /**
     * Wraps a single name and value in a map for modifySpecifiedFields.
     */
    private <T, K> T modifySpecifiedField(String fieldName, K fieldValue, T clazz) {
        HashMap<String, K> map = new HashMap<>();
        map.put(fieldName, fieldValue);
        return modifySpecifiedFields(map, clazz);
    }

    private <T, Vs> T modifySpecifiedFields(Map<String, Vs> fieldMaps, T clazz) {
        // Fills the bean from the device first and then overwrites the named fields by reflection;
        // getField finds only public fields. The changed bean is returned but not written to the
        // module, and null is returned on a missing field or access error.
        try {
            clazz = getBeanValueFromDevice(clazz);
            for (String key : fieldMaps.keySet()) {
                Field field = clazz.getClass().getField(key);
                field.setAccessible(true);
                field.set(clazz, fieldMaps.get(key));
            }
            return clazz;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    private <T, K> T getBeanFieldValueFromDevice(K k, String fieldName) {
        // Fills the bean from the device, then reads one public field by name with an unchecked
        // cast to T; null on error.
        try {
            k = getBeanValueFromDevice(k);
            Field field = k.getClass().getField(fieldName);
            field.setAccessible(true);
            T fieldValue = (T) field.get(k);
            Log.d(TAG, "getBeanFieldValue: " + String.format("fieldName:%s,fieldValue:%s",
                            fieldName,
                            Wrapper.isArray(fieldValue) ? Wrapper.arrayItem2String(fieldValue) : fieldValue)
                    );
            return fieldValue;
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }

        return null;
    }

    // fills the bean through the NLApisModule getter that takes its type
    private <T> T getBeanValueFromDevice(T bean) {
        // check cache
        if (isInCache(bean.getClass().getSimpleName())) {
            // The cached Method is invoked on whichever module object is current, so a reconnect
            // reuses it with the new instance.
            return invokeFromCached(bean);
        }
        // Picks a method whose name contains "Get" and whose only parameter has the bean's simple
        // class name, e.g. a bean of type NLUrmFactoryInfoT matches a getter taking
        // NLUrmFactoryInfoT. The match is cached and invoked, and its return code is ignored. If
        // more than one matches, the first in getDeclaredMethods order wins, and Java does not
        // specify that order.
        Method[] methods = NLApisModule.class.getDeclaredMethods();
        for (Method method : methods) {
            if (method.getName().contains("Get")
                    && method.getParameterTypes().length == 1
                    && method.getParameterTypes()[0].getSimpleName().equals(bean.getClass().getSimpleName())) {
                try {
                    mBeanMethodMap.put(bean.getClass().getSimpleName(), method);
                    method.invoke(mApisModule, bean);
                    return bean;
                } catch (IllegalAccessException e) {
                    // Reflection failures, including exceptions thrown by the getter, are rethrown
                    // unchecked.
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // With no match the bean comes back unfilled and nothing is cached, so the scan runs again
        // on the next call.
        return bean;
    }

    /**
     * Looks only at the static map, so an entry added by any instance counts.
     */
    private static boolean isInCache(String className) {
        return mBeanMethodMap.keySet().contains(className);
    }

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
        // Starts from the FCC table and swaps it for module region ids 10, 7 and -1; -1 is the
        // value of mCurrRegion before any region is chosen.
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

}
