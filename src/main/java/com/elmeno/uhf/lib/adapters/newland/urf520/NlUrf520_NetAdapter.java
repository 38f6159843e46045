/*
 * Adapts a UHF RFID reader module reached over the network to the UHFSerialBaseAdapter contract,
 * sending device calls through an NLApisModule instance opened with a host and port. connect opens
 * the net client, confirms the reported model, turns on GPI event reporting and asks the settings
 * service to reapply saved parameters; disconnect reverses this and drops the cached device
 * structs. Messages posted to the handler given to the module are handled on one background
 * HandlerThread shared by all instances, and become tag results, GPIO callbacks, SWR broadcasts or
 * a disconnect notice. Single-tag read, write, lock and kill share one filter struct and a
 * remembered antenna id. getParam and setParam dispatch on string keys over lazily cached device
 * structs that are re-read whenever the device rejects a set.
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

/**
 * Device methods check isConnectedAndReady together with a non-null mApisModule before use, and
 * disconnect resets both along with the caches, so a new connect starts from empty state.
 */
public class NlUrf520_NetAdapter extends UHFSerialBaseAdapter {

    private static final String TAG = NlUrf520_NetAdapter.class.getSimpleName();

    /**
     * Host and port split from the connect string; disconnect sets both to null.
     */
    private String mIp = "";
    private String mPort = "";

    /**
     * Maps a bean class's simple name to the NLApisModule getter found for it by reflection. It is
     * static, so all adapter instances share it, and each access synchronizes on the map itself;
     * disconnect on any instance empties it for all.
     */
    private static HashMap<String, Method> mBeanMethodMap = new HashMap<>();


// ---------------------Special parameters----------------------
    private boolean mTagFilterEnable = false;
    /**
     * Assigned by reference as limitArgs in read, lock, kill and write, so the antenna id and
     * timeout each operation sets stay in this one object afterwards. A lock or kill therefore
     * runs with whatever maxOpTimeoutMs the last read or write left, or the struct's initial value
     * if none ran. setParam TAG_FILTER fills its filter fields.
     */
    private NLUfcTagOpCommonT mTagFilterDetails = new NLUfcTagOpCommonT();

    /**
     * Becomes true only when nlUFCInvStart maps to OK_ERR, and both paths of stopTagInventory
     * clear it whatever the stop result.
     */
    protected boolean isInv = false;

    /**
     * Used after connect to reapply stored parameters, and by setInvMode to apply session,
     * encoding and target.
     */
    protected UHFSettingService mSettingsService;

    /**
     * Cached device structs: null means not fetched since connect. getParam fills them on first
     * use, setParam edits and writes them back, and disconnect sets them all to null.
     */
    private NLUfcFilterT mFilterT;
    private NLUrmAntsParamT mNlUrmAntsParamT;
    private NLUrmProtoT mTagProtoT;
    private NLUrmFreqsT mFreqsT;
    private NLUrmExtGpioConfigT mNLUrmExtGpioConfigT;

    /**
     * Additional-read settings for TAG_EMBEDEDDATA; setParam may create it without a device read,
     * unlike the other caches.
     */
    private NLUfcExtReadT mReadExtT;
    /**
     * Value copied into maxOpTimeoutMs by the read and write operations.
     */
    private int SINGLE_TAG_OP_TIMEOUT = 1500;

// ^^^^^^^^^^^^^^^^^^^^Special parameters^^^^^^^^^^^^^^^^^^^^

    private NLUrmTagAddtionalDataT mTagAdditionalDataT;

    /**
     * Set only when the net client opens with OK_ERR and cleared in disconnect. It is volatile
     * because the handler thread's disconnect path writes it while caller threads read it in their
     * guards.
     */
    protected volatile boolean isConnectedAndReady = false;
    /**
     * Factory-info sku read after a successful open; connect requires it to contain the expected
     * model substring, and isConnected treats an empty value as disconnected.
     */
    private String mUhfDeviceModel;
    protected static CountDownLatch latch = new CountDownLatch(8);

    private IOnUHFDeviceStateChangeListener mStateListener;
    /**
     * Antenna used by single-tag operations, starting at 1. Each ByAnt method and setParam
     * SINGLE_TAG_ANT overwrite it and the value persists, so a later plain GetTagData uses the
     * antenna from the last ByAnt call.
     */
    private int mSingleTagAntId = 1;

    protected Context mCtx;
    /**
     * One thread for all adapter instances. It is started in the static block before the looper
     * field below is initialised, since static initialisers run in textual order, so getLooper
     * sees a started thread.
     */
    static HandlerThread handlerThread = new HandlerThread("myHandlerThread");

    static {
        handlerThread.start();
    }
    /**
     * getLooper waits until the started thread has prepared its looper.
     */
    private static Looper looper = handlerThread.getLooper();
    /**
     * Passed to NLApisModule in connect. Because it runs on the shared background looper, result
     * sender and state listener callbacks run on that thread, not on the main thread.
     */
    protected Handler mUIHandler = new Handler(looper) {
        @Override
        public void handleMessage(Message msg) {
            // Messages with what equal to 100 are ignored completely; each other message is
            // decoded from its Bundle's "event" int and "Msg" bytes.
            if (msg.what != 100) {
                super.handleMessage(msg);
                Bundle b = msg.getData();

                int event = b.getInt("event");
                byte[] bMsg = b.getByteArray("Msg");

                switch (event) {
                    // inventoried tag
                    case 12:
                        // Each inventory message carries one tag, so results are sent as
                        // one-element arrays, one callback per tag.
                        NLInvTagT tag = NLInvTagT.parser(bMsg);
                        TagInfo tagInfos[] = new TagInfo[1];
                        tagInfos[0] = Mapper.TagInfos.map(tag);
                        mResultSender.sendResult(tagInfos, null);
                        break;
                    // GPI event
                    case 16:
                        NLUrmExtGpiEventT gpiEvent = NLUrmExtGpiEventT.parser(bMsg);
                        // The device index is one-based while the reported key is zero-based:
                        // gpi_idx 2 becomes "GPI_1", the same key names getParam GIPO uses.
                        String key = "GPI_" + (gpiEvent.gpi_idx - 1);
                        byte gpoValue = gpiEvent.gpi_lvl;
                        Bundle result = new Bundle();
                        result.putInt(key, gpoValue);
                        Log.d(TAG, String.format("---handleMessage.DTURM_GPI, gpiEvent.gpi_idx:=[%d], gpiEvent.gpi_lvl:=[%d]", gpiEvent.gpi_idx, gpiEvent.gpi_lvl));
                        // The level goes out through sendEventCallback as a GPIO event, not
                        // through the tag result path.
                        mResultSender.sendEventCallback(UHFConstants.EVENT_REPORT_TYPE_GPIO, result);
                        break;
                    // standing wave ratio result
                    case 17:
                        NLVswrResultT swrResult = NLVswrResultT.parser(bMsg);
                        SwrInfo swrInfo = new SwrInfo();
                        // A frequency of zero marks the end of the sweep and only sets the finish
                        // flag. Otherwise the text is "SWR: " followed by the frequency and the
                        // ratio, which DecimalFormat "0.00" keeps to two decimals, so an swr of
                        // 1.347 prints as 1.35.
                        if (swrResult.frequencyKhz == 0) {
                            swrInfo.setFinish(true);
                        } else {
                            DecimalFormat df = new DecimalFormat("0.00");
                            swrInfo.setData("SWR: " + swrResult.frequencyKhz + " " + df.format(swrResult.swr));
                        }
                        Log.d(TAG, "handleMessage: " + swrInfo.getData());
                        // Sent as a broadcast rather than through sendResult, for progress lines
                        // and for the finish marker alike.
                        mResultSender.sendResultByBroadcast(swrInfo.getData());
                        break;

                    // abnormal disconnection
                    case 99:
                        // Runs the full disconnect on the handler thread before the listener hears
                        // of it, so the listener already sees isConnected return false; the
                        // listener receives the state code 17.
                        disconnect();
                        Log.d(TAG, "---handleMessage: disconnect in background.");
                        if (mStateListener != null) {
                            mStateListener.onUHFStateChanged(NlUrf520_NetAdapter.this, 17);
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * Leaves the context, settings service and result sender unset.
     */
    public NlUrf520_NetAdapter() {
    }

    /**
     * isInv starts false; the module is not created until connect.
     */
    public NlUrf520_NetAdapter(Context ctx, UHFSettingService mSettingsService, ResultSender mResultSender){
        mCtx = ctx;
        this.mSettingsService = mSettingsService;
        this.mResultSender = mResultSender;
        isInv = false;
    }

    /**
     * Expects "host:port". Returns INVALID_PARA for empty input, the mapped open code on success,
     * and UNKNOWN_READER_TYPE whenever no matching model was read. That includes an open that
     * failed, since the model then stays null, and any such outcome tears the connection down
     * through disconnect.
     */
    @Override
    public UHFReader.READER_STATE connect(String readerConnInfo) {
        if (TextUtils.isEmpty(readerConnInfo)) {
            return UHFReader.READER_STATE.INVALID_PARA;
        }

        // The module is built once per connection and gets the event handler before opening;
        // disconnect nulls it so the next connect builds a new one.
        if (mApisModule == null) {
            mApisModule = new NLApisModule();
            mApisModule.mUIHandler = mUIHandler;
        }

        //--------------------------connect network
        String[] ids = readerConnInfo.split(":");
        // Text after a second colon is ignored; with no colon the port is empty.
        mIp = ids[0];
        mPort = ids.length > 1 ? ids[1] : "";

        // Port stays -1 when absent or not all digits; the parsed int is narrowed to short.
        short port = -1;
        if (!TextUtils.isEmpty(mPort) && TextUtils.isDigitsOnly(mPort)) {
            port = (short) Integer.parseInt(mPort);
        }

        Log.d(TAG, String.format("---connect, ip:=[%s],port:=[%s]", mIp, mPort));
        // The open call returns a module code that Mapper.ResultCode turns into a READER_STATE.
        int nCode = mApisModule.urf520OpenNetClient(mIp, port);
        UHFReader.READER_STATE rEnum = Mapper.ResultCode.map(nCode);
        // The flag must be set before the model query, because getUHFDeviceModel returns null
        // while isConnectedAndReady is false.
        if (rEnum == UHFReader.READER_STATE.OK_ERR) {
            isConnectedAndReady = true;
            mUhfDeviceModel = getUHFDeviceModel();
        }

        Log.d(TAG, "--connect(),state:=" + rEnum.name() + ", model:=" + mUhfDeviceModel);

        // A null model, from a failed open or a failed factory-info read, takes the else branch
        // just like a different model.
        if (mUhfDeviceModel != null && mUhfDeviceModel.contains("URF520")) {
            if (mNLUrmExtGpioConfigT == null) {
                mNLUrmExtGpioConfigT = new NLUrmExtGpioConfigT();
            }
            // Reads the current GPIO config first and changes only enIntReport, so the other GPIO
            // fields are written back with the device's own values. A failed read skips enabling
            // reports but connect still succeeds, and the set result is only logged.
            nCode = mApisModule.nlUFCGetGpioState(mNLUrmExtGpioConfigT);
            //	enable gpi-event report
            if (nCode == 0) {
                mNLUrmExtGpioConfigT.enIntReport = true;
                int rcode = mApisModule.nlUFCSetGpioState(mNLUrmExtGpioConfigT);

                Log.d(TAG, "---Connect, success . And enable gpi-event report, rCode:=" + rcode);
            }
            // Runs after the GPIO step, so the settings service works with a connected, identified
            // adapter.
            effectParams();
        } else {
            rEnum = UHFReader.READER_STATE.UNKNOWN_READER_TYPE;

            disconnect();
            Log.d(TAG, "--connect(), Not [URF520], it disconnect.");
        }

        return rEnum;
    }

    /**
     * Actively update the effect parameter, otherwise there will be time-delay.
     */
    protected void effectParams(){
        mSettingsService.effectParams(this);
    }

    /**
     * Order matters: inventory is stopped while isConnectedAndReady is still true, otherwise
     * stopTagInventory would only clear the flag without reaching the device. Returns OK_ERR when
     * no module existed, else the mapped close code; the caches, the shared bean-method map and
     * the connection info are cleared either way.
     */
    @Override
    public UHFReader.READER_STATE disconnect() {
        Log.d(TAG, "--- Enter disconnect ---");
        UHFReader.READER_STATE rEnum = UHFReader.READER_STATE.OK_ERR;
        stopTagInventory();
        if (mApisModule != null) {
            rEnum = Mapper.ResultCode.map(mApisModule.urf520CloseNetClient());
            mApisModule.mUIHandler = null;
        }
        mUhfDeviceModel = null;
        mReadExtT = null;
        mFilterT = null;
        mNlUrmAntsParamT = null;
        mTagProtoT = null;
        mFreqsT = null;
        mNLUrmExtGpioConfigT = null;
        mTagAdditionalDataT = null;
        isConnectedAndReady = false;

        // The map is static, so this clears cached getter lookups for every instance, not only
        // this one.
        synchronized (mBeanMethodMap) {
            mBeanMethodMap.clear();
        }
        // Nulled after the close, so getConnectionInfo and restoreDefaultSettings must read them
        // before disconnect runs.
        mIp = null;
        mPort = null;
        mApisModule = null;

        Log.d(TAG, "---Disconnect complete, er:=" + rEnum.name());
        return rEnum;
    }

    /**
     * Queries the device only while the cached model is empty. After disconnect getUHFDeviceModel
     * returns null, so this returns false without contacting the device.
     */
    @Override
    public boolean isConnected() {
        if (TextUtils.isEmpty(mUhfDeviceModel)) mUhfDeviceModel = getUHFDeviceModel();
        return !TextUtils.isEmpty(mUhfDeviceModel);
    }

    /**
     * Read Tag Data.
     *
     * @param memBank         BANK_EPC, BANK_RESERVED, BANK_TID, BANK_USER
     * @param startAddr
     * @param blkcnt
     * @param hexAccesspasswd In hex string.
     * @return byte array data, null if failed.
     */
    @Override
    public byte[] GetTagData(int memBank, int startAddr, int blkcnt, String hexAccesspasswd) {
        // Returns null when not connected or when the read produced no bytes; the module's return
        // code from nlUFCTagOpRead is not inspected.
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---GetTagData, it is not connect, fail to get data.");
            return null;
        }

        NLUrfTagReadT tagReadT = new NLUrfTagReadT();
        // limitArgs is the shared mTagFilterDetails, so any filter set through setParam TAG_FILTER
        // applies to this read, and the antenna written here stays in that object.
        tagReadT.limitArgs = mTagFilterDetails;
        tagReadT.limitArgs.ant = (byte) mSingleTagAntId;
        tagReadT.readArgs.enable = true;
        // An empty or null password becomes the eight-digit zero string before hex decoding, as in
        // write and lock.
        tagReadT.readArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        tagReadT.readArgs.memoryBank = (byte) Mapper.BankOperationRead.map(memBank);
        tagReadT.readArgs.wordPointer = startAddr;
        // blkcnt is a word count and is narrowed to a byte.
        tagReadT.readArgs.wordCount = (byte) blkcnt;

        Log.d(TAG, (Object)"GetTagData: " + String.format("bank=%s,address=%s,blkcnt=%s,hexAccesspasswd=%s,ant_id:=%d", memBank, startAddr, blkcnt, hexAccesspasswd, mSingleTagAntId));

        tagReadT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        mApisModule.nlUFCTagOpRead(tagReadT);

        // Keeps only the first readbackLen bytes of the readback buffer, e.g. readbackLen 4 gives
        // a four-byte array and readbackLen 0 leads to null below.
        byte[] aryRet = subArray(tagReadT.readback, 0, tagReadT.readbackLen);

        Log.d(TAG, (Object)"GetTagData: " + HexUtil.bytes2HexString(aryRet));

        return aryRet == null || aryRet.length == 0 ? null : aryRet;
    }

    /**
     * The antenna id is stored, not restored, so it also applies to later calls without ByAnt.
     */
    @Override
    public byte[] GetTagDataByAnt(int antId, int bank, int address, int len, String accessPwd) {
        mSingleTagAntId = antId;
        return GetTagData(bank, address, len, accessPwd);
    }

    /**
     * end is exclusive: (0, 4) copies indexes 0 to 3. An end smaller than start gives a negative
     * length, and new byte[] throws NegativeArraySizeException.
     */
    private byte[] subArray(byte[] srcArray, int start, int end) {
        int length = end - start;
        byte[] desArray  = new byte[length];
        System.arraycopy(srcArray, start, desArray, 0, length);
        return desArray;
    }

    /**
     * Lock tag.
     *
     * @param selectMask      LOCK_OBJECT_EPC, LOCK_OBJECT_TID, LOCK_OBJECT_USER
     * @param accessPassword  LOCK_ACTION_LOCK, LOCK_ACTION_UNLOCK, LOCK_ACTION_PERMANENTLY_LOCK, LOCK_ACTION_PERMANENTLY_UNLOCK
     * @param hexAccesspasswd In hex string.
     * @return See {@link UHFReader.READER_STATE}.
     */
    @Override
    public UHFReader.READER_STATE LockTag(int selectMask, int accessPassword, String hexAccesspasswd) {
        // selectMask carries the lock object and accessPassword the lock action; each is mapped
        // through Mapper's it2Yjy to the module's codes. No timeout is set here, so the shared
        // filter struct's current maxOpTimeoutMs applies. Returns UNKNOWN_READER_TYPE when not
        // connected.
        int nReturn = -1;
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---LockTag, it is not connect, fail to lock tag.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }

        NLUrfTagLockT tLock = new NLUrfTagLockT();
        tLock.limitArgs = mTagFilterDetails;
        tLock.limitArgs.ant = (byte) mSingleTagAntId;
        tLock.lockArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        tLock.lockArgs.memoryBank = (byte) Mapper.BankOperationLockMemory.it2Yjy(selectMask);
        tLock.lockArgs.lockMode = (byte) Mapper.BankOperationLockMode.it2Yjy(accessPassword);
        nReturn = mApisModule.nlUFCTagOpLock(tLock);
        UHFReader.READER_STATE er = Mapper.ResultCode.map(nReturn);
        Log.d(TAG, (Object)"LockTag: " + String.format("lockObjects=%s,lockTypes=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", selectMask, accessPassword, hexAccesspasswd, mSingleTagAntId, er.name()));
        return er;
    }

    @Override
    public UHFReader.READER_STATE LockTagByAnt(int antId, int selectMask, int accessPassword, String hexAccesspasswd) {
        mSingleTagAntId = antId;
        return LockTag(selectMask, accessPassword, hexAccesspasswd);
    }

    /**
     * Destroy(kill) tag.
     *
     * @param hexAccesspasswd In hex string.
     * @return See {@link UHFReader.READER_STATE}.
     */
    @Override
    public UHFReader.READER_STATE destroyTag(String hexAccesspasswd) {
        // Unlike read, write and lock, the kill password is handed to hexStrToBytes as given,
        // without the zero default for empty input. Returns UNKNOWN_READER_TYPE when not
        // connected.
        int nReturn = -1;
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---destroyTag, it is not connect, fail to destroy tag.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }

        NLUrfTagKillT tLock = new NLUrfTagKillT();
        tLock.limitArgs = mTagFilterDetails;
        tLock.limitArgs.ant = (byte) mSingleTagAntId;
        tLock.killPwd = NLApisModule.hexStrToBytes(hexAccesspasswd);

        nReturn = mApisModule.nlUFCTagOpKill(tLock);
        UHFReader.READER_STATE er = Mapper.ResultCode.map(nReturn);
        Log.d(TAG, (Object)"destroyTag: " + String.format("hexAccesspasswd=%s,ant_id:=%d,er:=%s", hexAccesspasswd, mSingleTagAntId, er.name()));
        return er;
    }

    @Override
    public UHFReader.READER_STATE destroyTagByAnt(int antId, String hexAccesspasswd) {
        mSingleTagAntId = antId;
        return destroyTag(hexAccesspasswd);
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

        // A second start while isInv is true returns OK_ERR without calling the module again.
        if (isInv) return UHFReader.READER_STATE.OK_ERR;
        int rCode = mApisModule.nlUFCInvStart();
        // isInv follows the mapped result, so a failed start leaves it false and the next call
        // tries again.
        isInv = Mapper.ResultCode.map(rCode) == UHFReader.READER_STATE.OK_ERR;
        return Mapper.ResultCode.map(rCode);
    }

    @Override
    public UHFReader.READER_STATE stopTagInventory() {
        Log.d(TAG, "stopTagInventory-h: ");
        // Even without a connection isInv is cleared, so isInInventory reports false after any
        // stop call.
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---stopTagInventory, failed, module is not connect.");
            isInv = false;
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        // isInv is cleared whether or not the device accepted the stop.
        int rCode = mApisModule.nlUFCInvStop();
        isInv = false;

        // Stops the timer of the shared TagsCache tied to mResultSender whenever the connection
        // check passes, regardless of rCode.
        TagsCache.getInstance(mResultSender).stopTimer();

        UHFReader.READER_STATE er = Mapper.ResultCode.map(rCode);
        Log.d(TAG, String.format("---stopTagInventory, er:=[%s]", er.name()));
        return er;
    }

    /**
     * Write tag data.
     *
     * @param memBank         BANK_EPC, BANK_RESERVED, BANK_TID, BANK_USER
     * @param startAddr
     * @param dtArray
     * @param hexAccesspasswd In hex string.
     * @return See {@link UHFReader.READER_STATE}.
     */
    @Override
    public UHFReader.READER_STATE writeTagData(int memBank, int startAddr, byte[] dtArray, String hexAccesspasswd) {
        // Same guard, shared filter handling, antenna and timeout as GetTagData.
        int nReturn = -1;
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---writeTagData, it is not connect, fail to write data.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }

        NLUrfTagWriteT tagWriteT = new NLUrfTagWriteT();
        tagWriteT.limitArgs = mTagFilterDetails;
        tagWriteT.limitArgs.ant = (byte) mSingleTagAntId;
        tagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationWrite.map(memBank);
        tagWriteT.writeArgs.wordPointer = startAddr;
        // wordCount is half the byte length, rounded down: a five-byte array gives 2 words while
        // the full array is still passed as data. dtArray must not be null.
        tagWriteT.writeArgs.wordCount = (byte) (dtArray.length / 2);
        tagWriteT.writeArgs.data = dtArray;
        tagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        tagWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;

        Wrapper.toString(tagWriteT.writeArgs);
        nReturn = mApisModule.nlUFCTagOpWrite(tagWriteT);
        UHFReader.READER_STATE er = Mapper.ResultCode.map(nReturn);
        Log.d(TAG, (Object)"writeTagData: " + String.format("bank=%d,startAddr=%d,data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", memBank, startAddr, NLApisModule.bytesToHexStr(dtArray, 0, dtArray.length), hexAccesspasswd, mSingleTagAntId,er.name()));
        return er;
    }

    @Override
    public UHFReader.READER_STATE writeTagDataByAnt(int antId, int memBank, int startAddr, byte[] dtArray, String hexAccesspasswd) {
        mSingleTagAntId = antId;
        return writeTagData(memBank, startAddr, dtArray, hexAccesspasswd);
    }

    /**
     * Write Tag EPC, length of data must be multiple of 2.
     * 
     * @param dtArray
     * @param hexAccesspasswd In hex string.
     * @return
     */
    @Override
    public UHFReader.READER_STATE writeTagEpcEx(byte[] dtArray, String hexAccesspasswd){
        // The data is written from word 2 of the bank that BankOperationRead maps from 1.
        int nReturn = -1;
        // Builds the same write struct as writeTagData, with its bank and pointer fixed, and sends
        // it through nlUFCTagOpWriteEx with a leading argument of 12 instead of nlUFCTagOpWrite.
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---writeTagEpcEx, it is not connect, fail to write data.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }

        NLUrfTagWriteT tagWriteT = new NLUrfTagWriteT();
        tagWriteT.limitArgs = mTagFilterDetails;
        tagWriteT.limitArgs.ant = (byte) mSingleTagAntId;
        tagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationRead.map(1);
        tagWriteT.writeArgs.wordPointer = 2;
        tagWriteT.writeArgs.wordCount = (byte) (dtArray.length / 2);
        tagWriteT.writeArgs.data = dtArray;
        tagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        tagWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;

        nReturn = mApisModule.nlUFCTagOpWriteEx((byte) 12, tagWriteT);
        UHFReader.READER_STATE er = Mapper.ResultCode.map(nReturn);
        Log.d(TAG, (Object)"writeTagEpcEx: " + String.format("data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", NLApisModule.bytesToHexStr(dtArray, 0, dtArray.length), hexAccesspasswd, mSingleTagAntId,er.name()));
        return er;
    }

    @Override
    public UHFReader.READER_STATE writeTagEpcExByAnt(int antId, byte[] dtArray, String hexAccesspasswd) {
        mSingleTagAntId = antId;
        return writeTagEpcEx(dtArray, hexAccesspasswd);
    }

    @Override
    public String getUHFDeviceModel() {
        // Fetches factory info from the device on every call; the module's return code is ignored
        // and the struct's sku is returned as it stands.
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---getUHFDeviceModel, failed cause by module disconnected.");
            return null;
        }

        NLUrmFactoryInfoT nlUrm = new NLUrmFactoryInfoT();
        mApisModule.nlUFCGetFactoryInfo(nlUrm);
        Wrapper.toString(nlUrm);

        String model = nlUrm.sku;
        Log.d(TAG, "--getUHFDeviceModel(),module:=" + model);
        return model;
    }

    @Override
    public boolean restoreDefaultSettings() {
        // The first isConnected result is kept because disconnect clears that state, and
        // connectInfo is built beforehand because disconnect nulls mIp and mPort. The second
        // isConnected call queries again before deciding whether to disconnect.
        try {
            boolean isConnected = isConnected();
            //remember the connection info
            String connectInfo = mIp + ":" + mPort;
            UHFReader.READER_STATE result = isConnected() ? disconnect() : UHFReader.READER_STATE.OK_ERR;
            if (result == UHFReader.READER_STATE.OK_ERR) {
                // Reconnection only happens when the adapter was connected. If it was not, or
                // clearing fails, the result is CMD_FAILED_ERR, so a disconnected adapter reports
                // false even after a successful clear. Example: connected, clear returns true,
                // disconnect gives OK_ERR, a 500 ms sleep follows, and the return value is whether
                // connect gives OK_ERR.
                if (mSettingsService.clearSavedUHFSettings() && isConnected) {
                    //sleep for 500ms
                    Thread.sleep(500);
                    //reconnect
                    result = connect(connectInfo);
                    Log.d(TAG, "Reconnect on restore default, state: " + result.name());
                } else {
                    result = UHFReader.READER_STATE.CMD_FAILED_ERR;
                }
            }
            Log.d(TAG, "Reset default settings complete, state: " + result.name());
            return result == UHFReader.READER_STATE.OK_ERR;
        } catch (Exception e){
            Log.w(TAG, "Do reset default settings failed.", e);
            return false;
        }
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        // Returns null unless connected; otherwise combines the stored host and port with the
        // connection type code 3 and a freshly queried model.
        if (!isConnectedAndReady) return null;
        String address = mIp + ":" + mPort;
        return ConnectionInfo.create(address, 3, getUHFDeviceModel());
    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener listener) {
        // Only one listener is kept; a new call replaces it and null removes it.
        mStateListener = listener;
    }

    /*------------------------------------------------------*/
    /*                                                      */
    /*---------------------setting params-------------------*/
    /*                                                      */
    /*------------------------------------------------------*/

    @Override
    public String getParam(String paramKey, String paramName, String sDefValue) {
        // A key that matches nothing, or a branch whose device read fails, falls to sDefValue at
        // the end; without a connection sDefValue is returned before any device call.
        Log.d(TAG, "getParam: " + String.format("paramKey=%s,paramName=%s,sDefValue=%s", paramKey, paramName, sDefValue));
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---getParam, it is not connect, fail to getParams.");
            return sDefValue;
        }

        // Both key and name must match here, and the additional-data struct is read again on every
        // call rather than only when null.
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
            // Unlike the RSSI branch, any paramName is accepted.
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
            }
            int rCode = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            Log.d(TAG, "--getParam, INV_FIELD_FREQUENCE, rCode:=" + rCode + ", cfg.enAntfreq:=" + mTagAdditionalDataT.enAntfreq);
            if (rCode == 0) {
                return mTagAdditionalDataT.enAntfreq ? "1" : "0";
            }
        } else {
            if ("IS_PLAID_MODE".equals(paramKey)) {
                // Builds on the RF_ANTPOWER branch of this method and looks only at the first
                // antenna. Both powers must exceed 33: readPower 34 with writePower 30 gives
                // "false".
                String antPower = getParam("RF_ANTPOWER", "", "");
                JSONArray array;
                try {
                    array = new JSONArray(antPower);
                } catch (JSONException e) {
                    e.printStackTrace();
                    array = null;
                }
                JSONObject firstAnt = array.optJSONObject(0);
                firstAnt.optInt("antid");
                short readPower = (short) firstAnt.optInt("readPower");
                short writePower = (short) firstAnt.optInt("writePower");
                return readPower > 33 && writePower > 33 ? "true" : "false";
            }

            /*
                SWR. Standing wave ratio
             */
            if ("GET_YJY_BEAN".equals(paramKey)) {
                // paramName is "ant|region|power" split on the literal pipe, e.g. "1|10|30" gives
                // antenna 1, region 10 and power 30, each narrowed to a byte. Fewer than three
                // parts skips the sweep, and the call goes on to the checks below.
                String[] vals = paramName.split("\\|");
                if (vals != null && vals.length > 2) {
                    int antId = Integer.parseInt(vals[0]);
                    int regionId = Integer.parseInt(vals[1]);
                    int txPower = Integer.parseInt(vals[2]);

                    NLSwrParamT swrParamT = new NLSwrParamT();
                    swrParamT.antenna = (byte) antId;
                    swrParamT.regionId = (byte) regionId;
                    swrParamT.txPower = (byte) txPower;
                    Log.d(TAG, (Object) "getParam: " + String.format("antenna=%s,regionId=%s,txPower=%s", antId, regionId, txPower));
                    int rCode = mApisModule.nlUFCVswr(swrParamT);
                    // Returns only the string form of the mapped start code; the sweep results
                    // come later as event 17 broadcasts from mUIHandler.
                    return "" + Mapper.ResultCode.map(rCode);
                }
            }

            if ("RF_MAXPOWER".equals(paramKey)) {
                // Reports the fixed pair 3300,3300 through converToString without querying the
                // device.
                String maxPower = UHFConstants.converToString(new int[]{3300, 3300});
                if (maxPower != null) {
                    return maxPower;
                }
            } else {
                // Any of these three key forms returns the antenna count. The cached validAnts is
                // overwritten with 4 first, so this branch returns "4", and later RF_ANTPOWER
                // reads iterate four antennas.
                if (("ANTS".equals(paramKey) && "PARAM_MAX_ANTS_COUNT".equals(paramName))
                        || "READER_AVAILABLE_ANTPORTS".equals(paramKey)
                        || "READER_CONN_ANTS".equals(paramKey)) {
                    if (mNlUrmAntsParamT == null) {
                        mNlUrmAntsParamT = new NLUrmAntsParamT();
                        mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                    }
                    mNlUrmAntsParamT.validAnts = 4;
                    return String.valueOf(mNlUrmAntsParamT.validAnts);
                }

                // The antenna struct is fetched once per connection and then served from the
                // cache, which setParam RF_ANTPOWER keeps current. Each antenna becomes an object
                // with antid, readPower, writePower and enable; a JSONException is logged and the
                // array built so far is returned.
                if (paramKey.equals("RF_ANTPOWER")) {
                    if (mNlUrmAntsParamT == null) {
                        mNlUrmAntsParamT = new NLUrmAntsParamT();
                        mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                    }
                    JSONArray array = new JSONArray();
                    try {
                        byte validAnts = mNlUrmAntsParamT.validAnts;
                        Log.d(TAG, "--getParam,RF_ANTPOWER, antCount:=" + (int) validAnts);
                        // fall back to 4 antennas when the device reports none
                        int antCount = validAnts != 0 ? validAnts : 4;
                        for (int i = 0; i < antCount; i++) {
                            NLUrmAntsParamT.NLUrmAntCfgT antCfg = mNlUrmAntsParamT.antsCfg[i];
                            JSONObject jobject = new JSONObject();
                            // antNo is narrowed to short for the JSON; the read and write powers
                            // come from the struct's txPowerInv and txPowerTag.
                            jobject.put("antid", (short) antCfg.antNo);
                            jobject.put("readPower", antCfg.txPowerInv);
                            jobject.put("writePower", antCfg.txPowerTag);
                            jobject.put("enable", antCfg.enable);
                            Log.d(TAG, "--getParam,ant power enable:=" + antCfg.enable);
                            array.put(jobject);
                        }
                    } catch (JSONException e) {
                        Log.w(TAG, "--getParam, get RF_ANTPOWER failed.", e);
                    }
                    String json = array.toString();
                    Log.i(TAG, "--getParam, get RF_ANTPOWER, json:=" + json);
                    return json;
                }

                // Session, Q, encoding and target all share one NLUrmProtoT cache, fetched on the
                // first of these keys to be read.
                if (paramKey.equals("POTL_GEN2_SESSION")) {
                    if (mTagProtoT == null) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    byte session = mTagProtoT.session;
                    Log.i(TAG, "--getParam, get POTL_GEN2_SESSION, session:=" + (int) session);
                    return "" + (int) session;
                }

                if (paramKey.equals("POTL_GEN2_Q")) {
                    if (mTagProtoT == null) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    // Auto Q is reported as "-1", the same value setParam POTL_GEN2_Q takes to
                    // switch back to auto.
                    if (mTagProtoT.fixedQMode) {
                        byte initialQ = mTagProtoT.initialQ;
                        Log.i(TAG, "--getParam, get POTL_GEN2_Q, value:=" + (int) initialQ);
                        return "" + (int) initialQ;
                    }
                    Log.i(TAG, "--getParam, get POTL_GEN2_Q, value:=-1");
                    return "-1";
                }

                if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
                    if (mTagProtoT == null) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    short rfMode = mTagProtoT.rfMode;
                    Log.i(TAG, "--getParam, get POTL_GEN2_TAGENCODING, value:=" + (int) rfMode);
                    // rfMode is translated with Mapper.Mode.yJy2It, the inverse direction of the
                    // it2Yjy used by setParam.
                    return "" + Mapper.Mode.yJy2It(rfMode);
                }

                if (paramKey.equals("POTL_GEN2_TARGET")) {
                    if (mTagProtoT == null) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    byte startTarget = mTagProtoT.startTarget;
                    String target;
                    // Maps the device pair back to the codes setParam accepts: single with start 1
                    // gives "1", dual with start 0 gives "2", dual with start 1 gives "3", and
                    // anything else gives "0".
                    if (mTagProtoT.dualTarget) {
                        if (startTarget == 0) {
                            target = "2";
                        } else if (startTarget == 1) {
                            target = "3";
                        } else {
                            target = "0";
                        }
                    } else if (startTarget == 1) {
                        target = "1";
                    } else {
                        target = "0";
                    }
                    Log.i(TAG, "--getParam, get POTL_GEN2_TARGET, value:=".concat(target));
                    return target;
                }

                if ("FREQUENCY_HOPTABLE".equals(paramKey)) {
                    if (mFreqsT == null) {
                        mFreqsT = new NLUrmFreqsT();
                        mApisModule.nlUFCGetFreqList(mFreqsT);
                    }
                    int cntFreqs = mFreqsT.cntFreqs;
                    int[] freqs = new int[cntFreqs];
                    // Only the first cntFreqs entries are copied, e.g. cntFreqs 3 yields a
                    // three-value string from converToString.
                    System.arraycopy(mFreqsT.freqs, 0, freqs, 0, cntFreqs);
                    String hopTable = UHFConstants.converToString(freqs);
                    Log.i(TAG, "--getParam, get FREQUENCY_HOPTABLE, value:=" + hopTable);
                    return hopTable;
                }

                if (paramKey.equals("FREQUENCY_REGION")) {
                    if (mFreqsT == null) {
                        mFreqsT = new NLUrmFreqsT();
                        mApisModule.nlUFCGetFreqList(mFreqsT);
                    }
                    // Mapper.Region.mapInvert undoes the Mapper.Region.map that setParam applies.
                    String region = "" + Mapper.Region.mapInvert(mFreqsT.regionId);
                    Log.i(TAG, "--getParam, get FREQUENCY_REGION, value:=" + region);
                    return region;
                }

                if ("COMMON_CMD".equals(paramKey)) {
                    // The upper-cased paramName is sent as the query with a 1024-byte answer
                    // buffer and a wait argument of 1000; textBeforeNul converts the buffer to the
                    // returned string.
                    byte[] answer = new byte[1024];
                    mApisModule.nlUFCCommonQA(paramName.toUpperCase(), answer, 1000);
                    String sAnswer = textBeforeNul(answer);
                    Log.i(TAG, "--getParam, get COMMON_CMD, value:=".concat(sAnswer));
                    return sAnswer;
                }

                if ("COMMON_CMD_INV_STOP".equals(paramKey)) {
                    // Stops inventory but does not return here, so the call continues through the
                    // remaining checks and ends with sDefValue.
                    stopTagInventory();
                }

                if ("MODULE_INFO".equals(paramKey)) {
                    // Both values come through the reflective getter lookup, one for the
                    // factory-info struct and one for a StringBuffer. Each field ends with "\r\n",
                    // and the text also starts with one, so the result begins with a line break
                    // before "SKU:".
                    NLUrmFactoryInfoT factoryInfo = getBeanValueFromDevice(new NLUrmFactoryInfoT());
                    String info = "\r\nSKU:" + factoryInfo.sku + "\r\n";
                    info = info + "MID:" + factoryInfo.mid + "\r\n";
                    info = info + "Date:" + factoryInfo.date + "\r\n";
                    info = info + "SN:" + factoryInfo.sn + "\r\n";
                    info = info + "manufactory:" + factoryInfo.name + "\r\n";
                    return info + "FWV:" + getBeanValueFromDevice(new StringBuffer()).toString() + "\r\n";
                }

                if ("TAG_EMBEDEDDATA".equals(paramKey)) {
                    if (mReadExtT == null) {
                        mReadExtT = new NLUfcExtReadT();
                        mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
                    }
                    if (mReadExtT.enable) {
                        byte bank = mReadExtT.memoryBank;
                        // bytecnt is reported in bytes, twice the stored word count, e.g.
                        // wordCount 3 gives 6; accesspwd is reported empty. A disabled setting
                        // falls through to sDefValue.
                        int bytecnt = mReadExtT.wordCount * 2;
                        int startaddr = mReadExtT.wordPointer;
                        try {
                            JSONObject eJson = new JSONObject();
                            eJson.put("bank", bank);
                            eJson.put("bytecnt", bytecnt);
                            eJson.put("startaddr", startaddr);
                            eJson.put("accesspwd", "");
                            String sValue = eJson.toString();
                            Log.d(TAG, "--getParam, TAG_EMBEDEDDATA sValue:= " + sValue);
                            return sValue;
                        } catch (Exception e) {
                            Log.w(TAG, "--getParam, get TAG_EMBEDEDDATA failed.", e);
                        }
                    }
                }

                if ("TAG_FILTER".equals(paramKey)) {
                    // Fetched once per connection; a disabled filter falls through to sDefValue.
                    if (mFilterT == null) {
                        mFilterT = new NLUfcFilterT();
                        mApisModule.nlUFCGetUfcFilter(mFilterT);
                    }
                    if (mFilterT.enable) {
                        byte bank = mFilterT.memoryBank;
                        byte flen = mFilterT.lenBits;
                        // Only whole bytes are converted: lenBits 12 gives 12 / 8 = 1 byte of hex.
                        // An exception while building the JSON is swallowed and the call falls
                        // through to sDefValue.
                        String fdata = NLApisModule.bytesToHexStr(mFilterT.data, 0, mFilterT.lenBits / 8);
                        int startaddr = mFilterT.addrBits;
                        int isInvert = mFilterT.bInverse ? 1 : 0;
                        try {
                            JSONObject filterJ = new JSONObject();
                            filterJ.put("bank", bank);
                            filterJ.put("fdata", fdata);
                            filterJ.put("flen", flen);
                            filterJ.put("startaddr", startaddr);
                            filterJ.put("isInvert", isInvert);
                            String sValue = filterJ.toString();
                            Log.d(TAG, "--getParam, TAG_FILTER sValue:= " + sValue);
                            return sValue;
                        } catch (Exception e) {
                        }
                    }
                }

                if ("SINGLE_TAG_ANT".equals(paramKey) && "PARAM_SINGLE_TAG_ANT_ID".equals(paramName)) {
                    // Served from memory without a device call.
                    return String.valueOf(mSingleTagAntId);
                }

                if ("GIPO".equals(paramKey) && "PARAM_GIPO_LIST".equals(paramName)) {
                    // Read from the device on every call. On success the struct also replaces the
                    // cached GPIO config, which setParam GIPO then edits.
                    NLUrmExtGpioConfigT gpioConfigT = new NLUrmExtGpioConfigT();
                    int rCode = mApisModule.nlUFCGetGpioState(gpioConfigT);
                    String sValue = sDefValue;
                    if (rCode == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("GPIO_0", gpioConfigT.gpoLvl[0]);
                            jsonObject.put("GPIO_1", gpioConfigT.gpoLvl[1]);
                            jsonObject.put("GPIO_2", gpioConfigT.gpoLvl[2]);
                            jsonObject.put("GPIO_3", gpioConfigT.gpoLvl[3]);
                            jsonObject.put("GPI_0", gpioConfigT.gpiLvl[0]);
                            jsonObject.put("GPI_1", gpioConfigT.gpiLvl[1]);
                            jsonObject.put("GPI_2", gpioConfigT.gpiLvl[2]);
                            jsonObject.put("GPI_3", gpioConfigT.gpiLvl[3]);
                            sValue = jsonObject.toString();
                            mNLUrmExtGpioConfigT = gpioConfigT;
                        } catch (Exception e) {
                            sValue = sDefValue;
                            Log.w(TAG, "--getParam, GPIO fail", e);
                        }
                    }
                    Log.w(TAG, String.format("--getParam, GPIO, rCode:=[%d], value:= %s", rCode, sValue));
                    return sValue;
                }
            }
        }
        // Reached for unknown keys and for matched keys whose data could not be produced.
        return sDefValue;
    }

    @Override
    public UHFReader.READER_STATE setParam(String paramKey, String paramName, String sValue) {
        // Without a connection the result is UNKNOWN_READER_TYPE; unmatched keys, and most
        // branches whose input cannot be used, end in IO_ERR at the bottom.
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---setParam, it is not connect, fail to setParams.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }


    /*
    Filter
     */
        if (paramKey.equals("TAG_FILTER")) {
            if (mFilterT == null) {
                mFilterT = new NLUfcFilterT();
            }
            //{"bank":1,"fdata":"B0","flen":8,"startaddr":32,"isInvert":0}
            if ("PARAM_CLEAR".equals(paramName) || sValue == null) {
                // Clearing disables both the filter applied to single-tag operations and the
                // filter written by nlUFCSetUfcFilter. A rejected device write reloads mFilterT
                // from the device, while the single-tag filter stays off.
                mTagFilterEnable = false;
                mTagFilterDetails.enableFilter = false;
                mFilterT.enable = false;

                UHFReader.READER_STATE  rEnum = Mapper.ResultCode.map(mApisModule.nlUFCSetUfcFilter(mFilterT));
                if (rEnum != UHFReader.READER_STATE.OK_ERR) {
                    mFilterT = new NLUfcFilterT();
                    mApisModule.nlUFCGetUfcFilter(mFilterT);
                }
                return rEnum;
            }

            // The flag is set after the required fields are read. A JSON error is only logged, and
            // the call falls through to end with IO_ERR.
            JSONObject filterJ;
            try {
                // bank, startaddr, fdata and isInvert are required, as getInt and getString throw
                // when they are missing; flen is optional.
                filterJ = new JSONObject(sValue);
                readFilterKeys(filterJ);
                mTagFilterEnable = true;
                mTagFilterDetails.enableFilter = true;
                mTagFilterDetails.memoryBank = (byte) Mapper.BankFilter.map(filterJ.getInt("bank"));
                // startaddr is narrowed to a byte, like the mapped bank and lenBits.
                mTagFilterDetails.addrBits = (byte) filterJ.getInt("startaddr");
                // Without flen, fdata "B0C1" gives 4 hex digits times 4, so 16 bits.
                int flen = filterJ.optInt("flen", -1);
                if (flen != -1) {
                    mTagFilterDetails.lenBits = (byte) flen;
                } else {
                    // if flen is absent, lenBits is derived from the hex data length
                    mTagFilterDetails.lenBits = (byte) (filterJ.getString("fdata").length() * 4);
                }
                // The same fdata string is decoded again for mFilterT below.
                mTagFilterDetails.data = NLApisModule.hexStrToBytes(filterJ.getString("fdata"));

                mFilterT.enable = true;
                mFilterT.memoryBank = (byte) Mapper.BankFilter.map(filterJ.getInt("bank"));
                mFilterT.addrBits = (byte) filterJ.getInt("startaddr");

                if (flen != -1) {
                    mFilterT.lenBits = (byte) flen;
                } else {
                    // if flen is absent, lenBits is derived from the hex data length
                    mFilterT.lenBits = (byte) (filterJ.getString("fdata").length() * 4);
                }

                mFilterT.data = NLApisModule.hexStrToBytes(filterJ.getString("fdata"));
                // Any non-zero isInvert turns on inverse matching.
                mFilterT.bInverse = ((byte) filterJ.getInt("isInvert")) != 0;
                UHFReader.READER_STATE rEnum = Mapper.ResultCode.map(mApisModule.nlUFCSetUfcFilter(mFilterT));
                // A rejected write replaces the cache with a fresh device read, so mFilterT
                // matches the device again.
                if (rEnum != UHFReader.READER_STATE.OK_ERR) {
                    mFilterT = new NLUfcFilterT();
                    mApisModule.nlUFCGetUfcFilter(mFilterT);
                }
                Log.d(TAG, "--setParam, set TAG_FILTER, sValue:=" + sValue + ",er:=" + rEnum.name());
                return rEnum;
            } catch (Exception e) {
                Log.d(TAG, "--setParam, set filter datas failed.", e);
            }
        }


    /*
     Config Antenna RF Power
     */
        if (paramKey.equals("RF_ANTPOWER")) {
            // Unlike the other branches, malformed JSON is rethrown as a RuntimeException instead
            // of returning an error state.
            try {
                JSONArray array = new JSONArray(sValue);
                int jsonSize = array.length();
                if(mNlUrmAntsParamT == null){
                    mNlUrmAntsParamT = new NLUrmAntsParamT();
                    mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                }
                // The count is pinned to 4 before writing, matching what the antenna-count keys in
                // getParam report.
                mNlUrmAntsParamT.validAnts = 4;
                for (int i = 0; i < jsonSize; i++) {
                    JSONObject jobject = array.getJSONObject(i);
                    int antId = jobject.optInt("antid");
                    int antRead = jobject.optInt("readPower");
                    int antWrt = jobject.optInt("writePower");
                    boolean enable = jobject.optBoolean("enable");

                    // Values of 100 or more are divided by 100 with integer division, e.g. 3000
                    // becomes 30 and 2950 becomes 29; smaller values are used as given.
                    if(antRead >= 100){
                        antRead /= 100;
                    }

                    if(antWrt >= 100){
                        antWrt /= 100;
                    }

                    // antid 0, or a missing antid, falls back to the entry's position, so the
                    // third entry gets 3; ids above 4 are clamped to 4.
                    if (antId == 0) {
                        antId = i + 1;
                    }
                    if (antId > 4) {
                        antId = 4;
                    }
                    // Entries are written by array position, not by antid, and antennas not
                    // covered by the JSON keep their cached settings.
                    mNlUrmAntsParamT.antsCfg[i].antNo = (byte) antId;
                    mNlUrmAntsParamT.antsCfg[i].txPowerInv = (short) antRead;
                    mNlUrmAntsParamT.antsCfg[i].txPowerTag = (short) antWrt;
                    mNlUrmAntsParamT.antsCfg[i].enable = enable;
                }
                // On rejection the cache is re-read from the device, so later getParam calls
                // report the device's actual powers.
                UHFReader.READER_STATE rEnum = Mapper.ResultCode.map(mApisModule.nlUFCSetAntsPower(mNlUrmAntsParamT));
                if(rEnum != UHFReader.READER_STATE.OK_ERR){
                    NLUrmAntsParamT antsT = new NLUrmAntsParamT();
                    mApisModule.nlUFCGetAntsPower(antsT);
                    mNlUrmAntsParamT = antsT;
                }
                Log.d(TAG, "--setParam, set RF_ANTPOWER, sValue:=" + sValue + ",er:=" + rEnum.name());
                return rEnum;
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

        }

    /*
     POTL_GEN2_SESSION
    */
        if (paramKey.equals("POTL_GEN2_SESSION")) {
            // Only the first comma-separated value is used: "1" and "1,2" both set session 1. An
            // empty or unparsable list skips this branch and ends in IO_ERR.
            int[] vList = UHFConstants.convertToIntArray(sValue, ",");
            if (vList != null && vList.length > 0) {
                byte value = (byte) vList[0];
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                mTagProtoT.session = value;

                UHFReader.READER_STATE rEnum = Mapper.ResultCode.map(mApisModule.nlUFCSetTagProtocal(mTagProtoT));
                if (rEnum != UHFReader.READER_STATE.OK_ERR) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                Log.d(TAG, "--setParam, set POTL_GEN2_SESSION, sValue:=" + sValue + ",er:=" + rEnum.name());
                return rEnum;
            }
        }

    /*
    POTL_GEN2_Q
    */
        if (paramKey.equals("POTL_GEN2_Q")) {
            int[] intValArray = UHFConstants.convertToIntArray(sValue, ",");
            if (intValArray != null && intValArray.length > 0) {
                int qVal = intValArray[0];
                if(mTagProtoT == null){
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                // -1 switches to auto Q and leaves initialQ untouched; any other value becomes the
                // fixed initial Q, narrowed to a byte.
                if (qVal == -1) {
                    //auto Q
                    mTagProtoT.fixedQMode = false;
                    UHFReader.READER_STATE  rEnum = Mapper.ResultCode.map(mApisModule.nlUFCSetTagProtocal(mTagProtoT));
                    if (rEnum != UHFReader.READER_STATE.OK_ERR) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    Log.d(TAG, "--setParam, set POTL_GEN2_Q, sValue:=" + sValue + ",er:=" + rEnum.name());
                    return rEnum;
                } else {
                    mTagProtoT.initialQ = (byte) qVal;
                    mTagProtoT.fixedQMode = true;
                    UHFReader.READER_STATE rEnum = Mapper.ResultCode.map(mApisModule.nlUFCSetTagProtocal(mTagProtoT));
                    if (rEnum != UHFReader.READER_STATE.OK_ERR) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    Log.d(TAG, "--setParam, set POTL_GEN2_Q, sValue:=" + sValue + ",er:=" + rEnum.name());
                    return rEnum;
                }
            } else {
                // An empty or unparsable Q list returns IO_ERR directly.
                return UHFReader.READER_STATE.IO_ERR;
            }
        }

    /*
    INV_FIELD_RSSI
    */
        if ("INV_FIELD_RSSI".equals(paramKey)) {
            // Integer.parseInt throws NumberFormatException for null or non-numeric text. Only 1
            // enables RSSI; 0, 2 or any other number disables it.
            int en = Integer.parseInt(sValue);
            if(mTagAdditionalDataT == null){
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }
            mTagAdditionalDataT.enRssi = en == 1;

            UHFReader.READER_STATE rEnum = Mapper.ResultCode.map(mApisModule.nlUFCSetTagAdditionCfg(mTagAdditionalDataT));
            if(rEnum != UHFReader.READER_STATE.OK_ERR){
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }
            Log.d(TAG, "--setParam, set INV_FIELD_RSSI, sValue:=" + sValue + ",er:=" + rEnum.name());
            return rEnum;
        }

    /*
    INV_FIELD_FREQUENCE
    */
        if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            // Same parsing rule as INV_FIELD_RSSI: only 1 enables the antenna-frequency field.
            int en = Integer.parseInt(sValue);
            if(mTagAdditionalDataT == null){
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }
            mTagAdditionalDataT.enAntfreq = en == 1;

            UHFReader.READER_STATE rEnum = Mapper.ResultCode.map(mApisModule.nlUFCSetTagAdditionCfg(mTagAdditionalDataT));
            if(rEnum != UHFReader.READER_STATE.OK_ERR){
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }
            Log.d(TAG, "--setParam, set INV_FIELD_FREQUENCE, sValue:=" + sValue + ",er:=" + rEnum.name());
            return rEnum;
        }

    /*
    POTL_GEN2_TAGENCODING
    */
        if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            int[] vList = UHFConstants.convertToIntArray(sValue, ",");
            if (vList != null && vList.length > 0) {
                int value = vList[0];
                if(mTagProtoT == null){
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                // The external encoding id is turned into the module's rfMode with
                // Mapper.Mode.it2Yjy.
                mTagProtoT.rfMode = (short) Mapper.Mode.it2Yjy(value);
                UHFReader.READER_STATE rEnum = Mapper.ResultCode.map(mApisModule.nlUFCSetTagProtocal(mTagProtoT));
                if(rEnum != UHFReader.READER_STATE.OK_ERR){
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                Log.d(TAG, "--setParam, set POTL_GEN2_TAGENCODING, sValue:=" + sValue + ",er:=" + rEnum.name());
                return rEnum;
            }
        }

    /*
    POTL_GEN2_TARGET
    */
        if (paramKey.equals("POTL_GEN2_TARGET")) {
            int[] vList = UHFConstants.convertToIntArray(sValue, ",");
            if (vList != null && vList.length > 0) {
                int bTarget = vList[0];
                if(mTagProtoT == null){
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                // Codes 0 to 3 pick the start target and whether dual target is on; for example 3
                // sets start target 1 with dual on. Any other code returns IO_ERR before touching
                // the device.
                if (bTarget == 0) {
                    mTagProtoT.startTarget = 0;
                    mTagProtoT.dualTarget = false;
                } else if (bTarget == 1) {
                    mTagProtoT.startTarget = 1;
                    mTagProtoT.dualTarget = false;
                } else if (bTarget == 2) {
                    //dual
                    mTagProtoT.startTarget = 0;
                    mTagProtoT.dualTarget = true;
                } else if (bTarget == 3) {
                    //dual
                    mTagProtoT.startTarget = 1;
                    mTagProtoT.dualTarget = true;
                } else {
                    Log.d(TAG, "--setParam, set POTL_GEN2_TARGET, sValue:=" + sValue + ",er:=" + UHFReader.READER_STATE.IO_ERR.name());
                    return UHFReader.READER_STATE.IO_ERR;
                }

                UHFReader.READER_STATE rEnum = Mapper.ResultCode.map(mApisModule.nlUFCSetTagProtocal(mTagProtoT));
                if(rEnum != UHFReader.READER_STATE.OK_ERR){
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                Log.d(TAG, "--setParam, set POTL_GEN2_TARGET, sValue:=" + sValue + ",er:=" + rEnum.name());
                return rEnum;
            }
        }

    /*
    INV_POLICY
    */
        if (paramKey.equals("INV_POLICY")) {
            // Only non-negative digit strings reach setInvMode; "-1" or an empty value gives
            // CMD_FAILED_ERR.
            if (TextUtils.isEmpty(sValue) || !TextUtils.isDigitsOnly(sValue)) {
                return UHFReader.READER_STATE.CMD_FAILED_ERR;
            }
            UHFReader.READER_STATE rEnum = setInvMode(Integer.parseInt(sValue));
            Log.d(TAG, "--setParam, set INV_POLICY, sValue:=" + sValue + ",er:=" + rEnum.name());
            return rEnum;
        }

    /*
    FREQUENCY_REGION
    */
        if (paramKey.equals("FREQUENCY_REGION")) {
            // The external region id is mapped to the module's id first; the default channel table
            // is then chosen from that mapped id, and region, count and table are written
            // together. A non-numeric value throws from parseInt.
            int regionId = Mapper.Region.map(Integer.parseInt(sValue));
            int[] freqs = getFreqs(regionId);

            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }

            mFreqsT.regionId = (byte) regionId;
            // The channel count is narrowed to a byte.
            mFreqsT.cntFreqs = (byte) freqs.length;
            mFreqsT.freqs = freqs;

            UHFReader.READER_STATE rEnum = Mapper.ResultCode.map(mApisModule.nlUFCSetFreqList(mFreqsT));
            if(rEnum != UHFReader.READER_STATE.OK_ERR){
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            Log.d(TAG, "--setParam, set FREQUENCY_REGION, sValue:=" + sValue + ",er:=" + rEnum.name());
            return rEnum;
        }

    /*
    FREQUENCY_HOPTABLE
    */
        if (paramKey.equals("FREQUENCY_HOPTABLE")) {
            int[] freqs = UHFConstants.convertToIntArray(sValue, ",");
            if (freqs == null) {
                return UHFReader.READER_STATE.IO_ERR;
            }

            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }

            // The new table keeps the current regionId; only the channel count and list change.
            mFreqsT.cntFreqs = (byte) freqs.length;
            mFreqsT.freqs = freqs;

            UHFReader.READER_STATE rEnum = Mapper.ResultCode.map(mApisModule.nlUFCSetFreqList(mFreqsT));
            if(rEnum != UHFReader.READER_STATE.OK_ERR){
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            Log.d(TAG, "--setParam, set FREQUENCY_HOPTABLE, sValue:=" + sValue + ",er:=" + rEnum.name());
            return rEnum;
        }

    /*
    TAG_EMBEDEDDATA
    */
        if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            // A null cache is created without reading the device first, so fields not set below
            // keep the struct's initial values.
            if(mReadExtT == null){
                mReadExtT = new NLUfcExtReadT();
            }

            // Clearing needs a null value, or paramName PARAM_CLEAR with value "1"; PARAM_CLEAR
            // with any other value goes on to parse sValue as JSON.
            if(sValue == null || (paramName.equals("PARAM_CLEAR") && "1".equals(sValue))) {
                mReadExtT.enable = false;
            }else{
                try {
                    JSONObject eJson = new JSONObject(sValue);
                    int bank = eJson.optInt("bank");
                    int startaddr = eJson.optInt("startaddr");
                    int bytecnt = eJson.optInt("bytecnt");
                    String accesspwd = eJson.optString("accesspwd");
                    byte[] pwdBytes = null;
                    // An empty accesspwd leaves the previously stored password in place.
                    if (TextUtils.isEmpty(accesspwd) == false) {
                        pwdBytes = NLApisModule.hexStrToBytes(accesspwd);
                    }
                    mReadExtT.enable = true;
                    // Odd byte counts round down, so bytecnt 5 becomes 2 words. On a parse error
                    // nothing is sent.
                    mReadExtT.wordCount = (byte) (bytecnt / 2);
                    mReadExtT.memoryBank = (byte) bank;
                    mReadExtT.wordPointer = startaddr;
                    if(pwdBytes != null){
                        mReadExtT.accessPwd = pwdBytes;
                    }
                }catch (Exception e){
                    Log.w(TAG, "--setParam, set TAG_EMBEDEDDATA failed.", e);
                    return UHFReader.READER_STATE.IO_ERR;
                }
            }

            // The clear path and the update path share this write; rejection replaces the cache
            // with a fresh device read.
            UHFReader.READER_STATE rEnum = Mapper.ResultCode.map(mApisModule.nlUFCSetUfcAdditionalRead(mReadExtT));
            if(rEnum != UHFReader.READER_STATE.OK_ERR){
                mReadExtT = new NLUfcExtReadT();
                mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }
            Log.d(TAG, "--setParam, set TAG_EMBEDEDDATA, sValue:=" + sValue + ",er:=" + rEnum.name());
            return rEnum;
        }

    /*
    INV_CLEAR_CACHE
    */
        if (paramKey.equals("INV_CLEAR_CACHE")) {
            // Accepted as a no-op that reports OK_ERR.
            return UHFReader.READER_STATE.OK_ERR;
        }

    /*
    FAST_ID
    */
        if (paramKey.equals("FAST_ID")) {
            if(mTagProtoT == null){
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            // Only "1" enables FastID; any other value, including null, disables it.
            mTagProtoT.fastIdEnable = "1".equals(sValue);
            UHFReader.READER_STATE rEnum = Mapper.ResultCode.map(mApisModule.nlUFCSetTagProtocal(mTagProtoT));
            if(rEnum != UHFReader.READER_STATE.OK_ERR){
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            Log.d(TAG, "--setParam, set FAST_ID, sValue:=" + sValue + ",er:=" + rEnum.name());
            return rEnum;
        }

        /*
         * SingleTagAnt. 单标签盘存,天线号
         */
        if("SINGLE_TAG_ANT".equals(paramKey) && "PARAM_SINGLE_TAG_ANT_ID".equals(paramName)) {
            // Stored in memory only; no device call is made. Non-digit input falls through to
            // IO_ERR.
            if (!TextUtils.isEmpty(sValue) && TextUtils.isDigitsOnly(sValue)) {
                mSingleTagAntId = Integer.parseInt(sValue);
                return UHFReader.READER_STATE.OK_ERR;
            }
        }

        /*
         * GPO, GPI. GPIO control and read.
         */
        if(paramKey.equals("GIPO") && paramName.equals("PARAM_GIPO_LIST")) {
            Log.d(TAG, "--setParam, set GPIO, sValue:= " + sValue);
            try{
                JSONObject jsonObject = new JSONObject(sValue);
                // A missing key reads as -1 and leaves that output unchanged; any other value at
                // or below 0 drives it low and anything above 0 drives it high. For
                // {"GPIO_0":1,"GPIO_2":0}, output 0 goes high, output 2 goes low, and outputs 1
                // and 3 keep their levels.
                int gpo0Value = jsonObject.optInt("GPIO_0", -1);
                int gpo1Value = jsonObject.optInt("GPIO_1", -1);
                int gpo2Value = jsonObject.optInt("GPIO_2", -1);
                int gpo3Value = jsonObject.optInt("GPIO_3", -1);

                // Starts from the cached config left by connect, getParam GIPO or the last
                // successful set, so unchanged outputs are written back with those levels; only
                // when nothing is cached is the device read.
                NLUrmExtGpioConfigT gpioConfigT = mNLUrmExtGpioConfigT;
                if(gpioConfigT == null){
                    gpioConfigT = new NLUrmExtGpioConfigT();
                    int rCode = mApisModule.nlUFCGetGpioState(gpioConfigT);
                    if(rCode != 0){
                        return UHFReader.READER_STATE.IO_ERR;
                    }
                }

                if(gpo0Value != -1){
                    gpioConfigT.gpoLvl[0] = gpo0Value <= 0 ? (byte)0 : (byte)1;
                }
                if(gpo1Value != -1){
                    gpioConfigT.gpoLvl[1] = gpo1Value <= 0 ? (byte)0 : (byte)1;
                }
                if(gpo2Value != -1){
                    gpioConfigT.gpoLvl[2] = gpo2Value <= 0 ? (byte)0 : (byte)1;
                }
                if(gpo3Value != -1){
                    gpioConfigT.gpoLvl[3] = gpo3Value <= 0 ? (byte)0 : (byte)1;
                }
                Log.d(TAG, "gpioConfigT.gpoLvl[]:=" + Arrays.toString(gpioConfigT.gpoLvl) +",  gpioConfigT.gpiLvl[]:=" + Arrays.toString(gpioConfigT.gpiLvl));

                // The whole config, including the GPI levels as read, is written back in one call.
                int rCode = mApisModule.nlUFCSetGpioState(gpioConfigT);
                if(rCode == 0){
                    mNLUrmExtGpioConfigT = gpioConfigT;
                }else{
                    // Rejected levels must not stay cached, so the next set reads the state again.
                    mNLUrmExtGpioConfigT = null;
                }
                Log.d(TAG, "--setParam, set GPIO complete rCode:= " + rCode);
                return Mapper.ResultCode.map(rCode);
            }catch (Exception e){
                Log.w(TAG, "--setParam, set GIPO fail.", e);
            }
        }

        /*
	        Carrier wave remain on
		 */
        if("CARRIER_WAVE".equals(paramKey) && "PARAM_DO_CARRIER_WAVE_REMAIN".equals(paramName)){
            // Only "1" keeps the carrier on; any other value turns that off.
            boolean isRemain = "1".equals(sValue);
            int rCode = mApisModule.nlUFCSetCarrayWaveRemainOn(isRemain);
            UHFReader.READER_STATE rState = Mapper.ResultCode.map(rCode);
            Log.d(TAG, String.format("---setParam, PARAM_DO_CARRIER_WAVE_REMAIN,rCode:=[%d] er:=[%s]", rCode, rState.name()));
            return rState;
        }

        return UHFReader.READER_STATE.IO_ERR;
    }

    /**
     * Applies a preset. Policy 1 sets scene 0, session 1, encoding 244 and target 0; policy 2 only
     * sets scene 1 and returns; every other value sets scene 0, session 0, encoding 285 and dual
     * target 2. Steps stop at the first failure and earlier steps are not rolled back.
     */
    private UHFReader.READER_STATE setInvMode(int invPolicy) {
        // 244 for single-tag mode; 285 for multi-tag mode

        Log.d(TAG, "setInvMode: " + invPolicy);
        UHFReader.READER_STATE rEnum;
        int target = 0;
        int tagEncoding = 244;
        int session = 1;//S1
        byte scene = 0;
        if (invPolicy == 1) {
            target = 0;
            session = 1;
            tagEncoding = 244;
            scene = 0;
        } else if (invPolicy == 2) {
            // Policy 2 changes only the scene; session, encoding and target keep whatever they
            // were.
            return Mapper.ResultCode.map(mApisModule.nlUFCSetInventoryScene((byte) 1));
        }
        else{
            target = 2;//2-dual target inventory
            session = 0;
            tagEncoding = 285;
            scene = 0;
        }
        rEnum = UHFReader.READER_STATE.IO_ERR;

        // The scene is written first; each setting below runs only while the step before it
        // returned OK_ERR.
        rEnum = Mapper.ResultCode.map(mApisModule.nlUFCSetInventoryScene(scene));
        if (rEnum == UHFReader.READER_STATE.OK_ERR){
            // Session, encoding and target go through the settings service's setParam rather than
            // calling this class's setParam directly.
            rEnum = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION",  String.valueOf(session));
        }
        if (rEnum == UHFReader.READER_STATE.OK_ERR){
            // The encoding is converted with Mapper.Mode.yJy2It into the external id form that
            // POTL_GEN2_TAGENCODING takes.
            int tagEncodeId = Mapper.Mode.yJy2It(tagEncoding);
            rEnum = mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING",  String.valueOf(tagEncodeId));
        }
        if (rEnum == UHFReader.READER_STATE.OK_ERR){
            rEnum = mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET",  target + "");
        }

        return rEnum;
    }

    /**
     * Does nothing; connection teardown happens in disconnect.
     */
    @Override
    public void destroy() {

    }

    /**
     * Returns null without contacting the device.
     */
    @Override
    public UHFReader.READER_STATE doUpdateFirmware(String fw) {
        return null;
    }

    /**
     * Returns null instead of a parameter map.
     */
    @Override
    public Map<String, Object> getAllParams() {
        return null;
    }

    /**
     * Returns null.
     */
    @Override
    public UHFConfigInfo getUHFModuleInfo() {
        return null;
    }

    @Override
    public void ready() {
    }

    @Override
    public boolean isDeviceAvailable() {
        return false;
    }

    /**
     * Returns null.
     */
    @Override
    public UHFConfigInfo loadModuleInfo() {
        return null;
    }

    /**
     * @param fieldName
     * @param newValue
     * @param bean
     * @return 返回修改后的对象
     */
    private <T, K> T modifySpecifiedField(String fieldName, K newValue, T bean) {
        // Wraps one field name and value in a map for modifySpecifiedFields.
        HashMap<String, Object> map = new HashMap<>();
        map.put(fieldName, newValue);
        return modifySpecifiedFields(map, bean);
    }

    /**
     * First fills the bean from the device through the reflective getter, then sets each named
     * public field on it; the change stays in the object, and no set call is made here. A missing
     * field or access failure returns null, while a value of the wrong type makes Field.set throw
     * IllegalArgumentException, which is not caught.
     */
    private <T, Vs> T modifySpecifiedFields(Map<String, Vs> map, T bean) {
        try {
            //先获取flash中旧的值
            Object original = getBeanValueFromDevice(bean);
            for (String key : map.keySet()) {
                Field field = original.getClass().getField(key);//修改的变量名

                field.setAccessible(true);

                field.set(original, map.get(key));//修改对象的值
            }

            return (T) original;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     *
     * @param bean， 无需给属性赋值
     * @param fieldName
     * @param <T>
     * @param <K>
     * @return
     */
    private <T, K> T getBeanFieldValueFromDevice(K bean, String fieldName) {
        // The bean is filled from the device first, then the named public field is read; arrays
        // are logged item by item through Wrapper. A missing field returns null.
        try {
            //先获取flash中旧的值, 必须有
            getBeanValueFromDevice(bean);

            Field field = bean.getClass().getField(fieldName);
            field.setAccessible(true);
            Object result = field.get(bean);
            Log.d(TAG, "getBeanFieldValue: " + String.format("fieldName:%s,fieldValue:%s", fieldName, Wrapper.isArray(result) ? Wrapper.arrayItem2String(result) : result));
            return (T) result;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Finds the NLApisModule getter taking this bean type, caches it and fills the bean from the device.
    private <T> T getBeanValueFromDevice(T bean) {
        //命中缓存
        if (isInCache(bean.getClass().getSimpleName())) return invokeFromCached(bean);

        // Scans NLApisModule's declared methods for one whose name contains "Get", that takes
        // exactly one parameter, and whose parameter type has the bean's simple name. The first
        // match in reflection order wins, and getDeclaredMethods leaves that order unspecified.
        Method[] methods = NLApisModule.class.getDeclaredMethods();
        A:
        for (Method method : methods) {
            if (method.getName().contains("Get")) {
                if (method.getParameterTypes().length != 1) {
                    continue A;
                }
                if (!method.getParameterTypes()[0].getSimpleName().equals(bean.getClass().getSimpleName())) {
                    continue A;
                }
                try {
                    //refresh cache
                    synchronized (mBeanMethodMap) {
                        // Cached under the bean's simple name before invocation, so a getter that
                        // throws stays cached.
                        mBeanMethodMap.put(bean.getClass().getSimpleName(), method);
                    }
                    method.invoke(mApisModule, bean);
                    return bean;
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        // With no matching getter the bean is returned unfilled and uncached, so the next call
        // scans again.
        return bean;
    }

    /**
     * Matches on simple class names only, so two bean classes with the same simple name share one
     * entry.
     */
    private boolean isInCache(String simpleName) {
        synchronized (mBeanMethodMap) {
            return mBeanMethodMap.keySet().contains(simpleName);
        }
    }

    /**
     * Reflection failures, including exceptions thrown by the getter, are rethrown as
     * RuntimeException.
     */
    private <T> T invokeFromCached(T bean) {
        Method method;
        synchronized (mBeanMethodMap) {
            method = mBeanMethodMap.get(bean.getClass().getSimpleName());
        }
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
     * The FCC table is the default for any id other than 10, 7 and -1; e.g. regionId 7 selects
     * DEF_FREQS_ETSI_LOWER and 3 keeps DEF_FREQS_FCC.
     */
    private int[] getFreqs(int regionId) {
        int[] result = NLArgUrmDefines.DEF_FREQS_FCC;
        if (regionId == 10) {
            result = NLArgUrmDefines.DEF_FREQS_CHINA;
        }
        if (regionId == 7) {
            result = NLArgUrmDefines.DEF_FREQS_ETSI_LOWER;
        }
        if (regionId == -1) {
            result = NLArgUrmDefines.DEF_FREQS_ALL;
        }

        return result;
    }

}
