/*
 * Keeps one reader facade per process around a chosen serial adapter. A connect runs on its own
 * thread: it disconnects any previous adapter, switches the module's power on, then tries
 * candidate adapters in order and stores the first that reports OK_ERR. Start, stop, parameter
 * reads and isConnected go through that stored adapter. Each state change, from the manager or
 * relayed from the adapter through onUHFStateChanged, is logged and broadcast, and during a
 * connect also goes to the caller's listener. connect and disconnect are synchronized with each
 * other; the other calls read the volatile adapter once into a local.
 */
package com.elmeno.uhf.lib;

import aidc.uhf.pda.args_comm.NLApisModule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFBaseAdapter;
import com.elmeno.uhf.lib.adapters.UHFConfigInfo;
import com.elmeno.uhf.lib.adapters.newland.urf100.NlUrf100_SerialAdapter;
import com.elmeno.uhf.lib.adapters.newland.urf120.NlUrf120_SerialAdapter;
import com.elmeno.uhf.lib.adapters.newland.urf520.NlUrf520_SerialAdapter;
import com.elmeno.uhf.lib.adapters.newland.urm300.v2.NLUrm300V2SerialAdapter;
import com.elmeno.uhf.lib.adapters.newland.urm500.NLUrm500APIAdapter;
import com.elmeno.uhf.lib.services.IOnUHFDeviceStateChangeListener;
import com.elmeno.uhf.lib.services.UHFSettingService;
import com.elmeno.uhf.lib.util.PowerSwitch;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader facade: one per process. It switches the module's power, picks the serial adapter
 * for the module on the port, drives it, and broadcasts each state change as
 * {@link UHFConstants#ACTOIN_UHF_STATE_CHANGE} with the int extra "uhf_state"
 * (3 connecting, 1 connected, 6 connect failed, 2 disconnected, 4 inventory started, 5 stopped).
 */
public class UHFManager implements IOnUHFDeviceStateChangeListener {
    private static final String TAG = UHFConstants.TAG_PREFIX + "UHFManager";
    public static final int STATE_CONNECTED = 1, STATE_DISCONNECTED = 2, STATE_CONNECTING = 3,
            STATE_START_INVENTORY = 4, STATE_STOP_INVENTORY = 5, STATE_CONNECT_FAIL = 6;

    /**
     * Created lazily under the class lock in getInstance and never cleared.
     */
    private static UHFManager sInstance;

    private final Context mContext;
    private UHFSettingService mSettingService;
    private ResultSender mResultSender;
    /**
     * Volatile so other threads see an adapter the connect thread stored or cleared. Readers copy
     * it into a local before the null check, so a concurrent disconnect cannot null it between the
     * check and the use.
     */
    private volatile UHFBaseAdapter mAdapter;
    /**
     * Holds the last power switch result; it is forced true after a successful connect and false
     * after disconnect.
     */
    private volatile boolean mPowerOn;

    public interface IUHFConnectStateListener {
        void onConnectStateChange(int state);
    }

    public interface IUHFMiscEventListener {
        void onEventLog(int eventType, Bundle data);
    }

    private UHFManager(Context context) {
        mContext = context;
    }

    public static synchronized UHFManager getInstance(Context context) {
        if (sInstance == null) {
            // Assigned before the ResultSender is built: its constructor asks for this instance.
            sInstance = new UHFManager(context.getApplicationContext());
            sInstance.mSettingService = new UHFSettingService(sInstance.mContext);
            sInstance.mResultSender = new ResultSender(sInstance.mContext, sInstance.mSettingService);
        }
        return sInstance;
    }

    /**
     * Connects in the background. pluginType 1 is a serial port; devPath is "port[:baud]".
     * modelName picks the adapter when given, else the module id that the port reports does.
     */
    public void asyncConnect(final String devPath, int pluginType, final String modelName, final IUHFConnectStateListener l) {
        // Each call starts a fresh thread. Because connect is synchronized, overlapping calls run
        // one after another, and the later one replaces the adapter the earlier one stored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect(devPath, modelName, l);
            }
        }, "UHFConnect").start();
    }

    /**
     * Connects on the serial path of the device's UHF config.
     */
    public void loadUHFModule() {
        List<UHFConfigInfo> configs = UHFConstants.getNewlandUHFConfigs();
        // With no config the path is empty, so the connect reports connecting and then connect
        // failed without trying any adapter.
        asyncConnect(configs == null || configs.isEmpty() ? "" : configs.get(0).serial_path, 1, "", null);
    }

    private synchronized void connect(String devPath, String modelName, IUHFConnectStateListener l) {
        // The listener hears CONNECTING first and then exactly one of CONNECTED or CONNECT_FAIL at
        // the end.
        sendState(STATE_CONNECTING, l);
        UHFBaseAdapter old = mAdapter;
        // The field is cleared before the old adapter disconnects, so start, stop and isConnected
        // see no adapter while the switch is under way.
        mAdapter = null;
        if (old != null) old.disconnect();
        mPowerOn = PowerSwitch.powerOn();
        // Starting from INVALID_PARA means an empty path ends in CONNECT_FAIL. When every
        // candidate fails, er holds the last candidate's result.
        UHFReader.READER_STATE er = UHFReader.READER_STATE.INVALID_PARA;
        if (!TextUtils.isEmpty(devPath)) {
            for (UHFBaseAdapter adapter : candidates(devPath, modelName)) {
                // The listener is set before connect, so states the adapter reports while
                // connecting are relayed too.
                adapter.setOnUHFDeviceStateChangeListener(this);
                er = adapter.connect(devPath);
                Log.d(TAG, adapter.getClass().getSimpleName() + " connect " + devPath + ": " + er);
                // The first success wins, and candidates after it are never connected.
                if (er == UHFReader.READER_STATE.OK_ERR) {
                    mAdapter = adapter;
                    break;
                }
            }
        }
        if (er == UHFReader.READER_STATE.OK_ERR) {
            // Power is marked on after success even when the power switch call reported otherwise.
            mPowerOn = true;
            sendState(STATE_CONNECTED, l);
        } else {
            sendState(STATE_CONNECT_FAIL, l);
        }
    }

    /**
     * The adapter for the model name, or for the module id on the port; URM500 checks no id, so it
     * comes last.
     */
    private List<UHFBaseAdapter> candidates(String devPath, String modelName) {
        String model = modelName;
        if (TextUtils.isEmpty(model)) {
            // Only the part before ':' is passed, so "/dev/ttyS1:115200" asks on "/dev/ttyS1". An
            // id not listed below leaves the model empty, so only the URM500 adapter is tried.
            switch (NLApisModule.nlUrmFetchUartModuleID(devPath.split(":")[0])) {
                case 1:
                    model = UHFConstants.NEWLAND_MODULE_NAME_URM300;
                    break;
                case 2:
                case 8:
                    model = UHFConstants.NEWLAND_MODULE_NAME_URF520;
                    break;
                case 3:
                    model = UHFConstants.NEWLAND_MODULE_NAME_URF100;
                    break;
                case 7:
                    model = UHFConstants.NEWLAND_MODULE_NAME_URF120;
                    break;
            }
        }
        List<UHFBaseAdapter> list = new ArrayList<UHFBaseAdapter>();
        if (UHFConstants.NEWLAND_MODULE_NAME_URM300.equals(model)) {
            list.add(new NLUrm300V2SerialAdapter(mContext, mSettingService, mResultSender));
        } else if (UHFConstants.NEWLAND_MODULE_NAME_URF520.equals(model)) {
            list.add(new NlUrf520_SerialAdapter(mContext, mSettingService, mResultSender));
        } else if (UHFConstants.NEWLAND_MODULE_NAME_URF100.equals(model)) {
            list.add(new NlUrf100_SerialAdapter(mContext, mSettingService, mResultSender));
        } else if (UHFConstants.NEWLAND_MODULE_NAME_URF120.equals(model)) {
            list.add(new NlUrf120_SerialAdapter(mContext, mSettingService, mResultSender));
        }
        // URM500 is added in every case, so the list holds one or two adapters, and this one is
        // tried last.
        list.add(new NLUrm500APIAdapter(mContext, mSettingService, mResultSender));
        return list;
    }

    public boolean isConnected() {
        UHFBaseAdapter adapter = mAdapter;
        return adapter != null && adapter.isConnected();
    }

    public boolean isPowerOn() {
        return mPowerOn;
    }

    public UHFReader.READER_STATE startTagInventory() {
        UHFBaseAdapter adapter = mAdapter;
        // Without a stored adapter the call returns INVALID_READER_HANDLE and broadcasts nothing.
        if (adapter == null) return UHFReader.READER_STATE.INVALID_READER_HANDLE;
        UHFReader.READER_STATE er = adapter.startTagInventory();
        // Only a successful start is broadcast; a failure comes back only as the return value.
        if (er == UHFReader.READER_STATE.OK_ERR) sendState(STATE_START_INVENTORY, null);
        return er;
    }

    public UHFReader.READER_STATE stopTagInventory() {
        UHFBaseAdapter adapter = mAdapter;
        if (adapter == null) return UHFReader.READER_STATE.INVALID_READER_HANDLE;
        UHFReader.READER_STATE er = adapter.stopTagInventory();
        if (er == UHFReader.READER_STATE.OK_ERR) sendState(STATE_STOP_INVENTORY, null);
        return er;
    }

    public synchronized UHFReader.READER_STATE disconnect() {
        UHFBaseAdapter adapter = mAdapter;
        mAdapter = null;
        // With no adapter the result is OK_ERR. Power off and the DISCONNECTED broadcast happen
        // either way.
        UHFReader.READER_STATE er = adapter == null ? UHFReader.READER_STATE.OK_ERR : adapter.disconnect();
        PowerSwitch.powerOff();
        mPowerOn = false;
        sendState(STATE_DISCONNECTED, null);
        return er;
    }

    /**
     * A saved setting first, then the module's value; def (never null from here) when neither has one.
     */
    public String getParam(String key, String name, String def) {
        // A null default lets a missing saved value be told apart from a saved one; a saved value,
        // even an empty one, wins over the module's.
        String value = mSettingService.getParam(key, name, null);
        if (value != null) return value;
        UHFBaseAdapter adapter = mAdapter;
        return adapter == null ? def : adapter.getParam(key, name, def);
    }

    public UHFReader.READER_STATE setParam(String key, String name, String value) {
        // Writes only to the setting service; the adapter is not called here.
        return mSettingService.setParam(key, name, value);
    }

    @Override
    public void onUHFStateChanged(UHFBaseAdapter adapter, int state) {
        // Adapter-reported states are broadcast with no caller listener, since only connect passes
        // one.
        sendState(state, null);
    }

    private void sendState(int state, IUHFConnectStateListener l) {
        Log.d(TAG, "state " + state + " " + UHFConstants.mUhfStateMap.get(state));
        // The listener runs on the calling thread (the connect thread during a connect), before
        // the broadcast is sent.
        if (l != null) l.onConnectStateChange(state);
        Intent intent = new Intent(UHFConstants.ACTOIN_UHF_STATE_CHANGE);
        intent.putExtra("uhf_state", state);
        mContext.sendBroadcast(intent);
    }
}
