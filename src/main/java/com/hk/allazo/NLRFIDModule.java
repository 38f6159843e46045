/*
 * Exposes a UHF RFID reader to a uni-app JavaScript page. init checks that the scan class exists
 * and reads which module types are allowed. It then registers two broadcast receivers and connects
 * a shared UHFManager on a background thread. startTagInventory and stopTagInventory drive
 * reading; each tag batch arrives as a broadcast that mUhfBR passes to startAnalysis, which fires
 * one "RFIDResultListener" event per tag. Query methods answer through callbacks with a JSON
 * "code" of "1" or "-1", and log() mirrors every diagnostic to logcat and to an "RFIDLogListener"
 * event, so init must run before the inventory and close calls do anything.
 */
package com.hk.allazo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFCommonParams;
import com.elmeno.uhf.lib.UHFManager;
import com.elmeno.uhf.lib.adapters.UHFConfigInfo;
import com.elmeno.uhf.lib.UHFReader;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NLRFIDModule extends UniModule {

    /**
     * Null until initDevice runs, and each JS method checks it before use; it is the shared
     * instance returned by UHFManager.getInstance, and it is not reset to null by closeConnect.
     */
    private UHFManager mUHFMgr;
    /**
     * Serial path from the first module config entry, or "" when none is found; it is written
     * before the connect thread starts, which then reads it.
     */
    private String devPath;

    /**
     * The only type token for which init proceeds when exactly one type is configured.
     */
    public static final String NEWLAND_MODULE_SERIAL_TYPE = "SERIAL";

    @UniJSMethod(uiThread = true)
    public void init() {
        if (!isNewlandPDA()) {
            toast(getStr(R.string.q1));
            return;
        }
        // Connects when the type list is null or empty, or when it holds exactly "SERIAL"; for
        // example "SERIAL,USB" gives two entries, so no connection is attempted and only a toast
        // is shown.
        String[] types = loadSupportDeviceTypes();

        //todo 此处没有支持多种操作
        if (types == null || types.length == 0) {
            initDevice();
        } else if (types.length == 1) {
            String str = types[0];
            log("当前type == " + str);
            if (str.equals(NEWLAND_MODULE_SERIAL_TYPE)) {
                initDevice();
            } else {
                log("未找到串口1");
                toast("未找到默认串口1");
            }
        } else {
            log("未找到串口2");
            toast("未找到默认串口2");
        }
    }

    /**
     * Reports "1" only when the manager exists, power is on and startTagInventory returns OK_ERR;
     * tag data never comes through this callback but later through mUhfBR.
     */
    @UniJSMethod(uiThread = true)
    public void startTagInventory(UniJSCallback callback) {
        JSONObject result = new JSONObject();
        if (mUHFMgr == null) {
            toast(getStr(R.string.q2));
            log("mUHFMgr等于null未初始化");
            result.put("code","-1");
        } else if (!mUHFMgr.isPowerOn()) {
            toast(getStr(R.string.q3));
            log("开启盘点没有检测到上电设备");
            result.put("code","-1");
        } else {
            UHFReader.READER_STATE err = mUHFMgr.startTagInventory();

            if(err == UHFReader.READER_STATE.OK_ERR){
                result.put("code","1");
                log("开启盘点成功");
            }else{
                result.put("code","-1");
                log("开启盘点失败:"+err);
            }
        }
        if (callback != null) {
            callback.invoke(result);
        }
    }

    /**
     * Checks neither power nor the stop result, so any existing manager yields "1".
     */
    @UniJSMethod(uiThread = true)
    public void stopTagInventory(UniJSCallback callback) {
        JSONObject result = new JSONObject();
        if (mUHFMgr == null) {
           toast(getStr(R.string.q2));
            log("mUHFMgr等于null未初始化");
            result.put("code","-1");
        } else
        {
            mUHFMgr.stopTagInventory();
            result.put("code","1");
        }
        if (callback != null) {
            callback.invoke(result);
        }
    }
    /**
     * Reports "1" only when the scan class is present, the manager exists and the manager says it
     * is connected.
     */
    @UniJSMethod(uiThread = true)
    public void isConnect(UniJSCallback callback) {
        JSONObject result = new JSONObject();
        if(!isNewlandPDA()) {
            toast(getStr(R.string.q1));
            result.put("code","-1");
        } else if (mUHFMgr==null){
            toast(getStr(R.string.q2));
            result.put("code","-1");
        } else {
            boolean isConnect = mUHFMgr.isConnected();
            result.put("code",isConnect?"1":"-1");
        }

        if (callback != null) {
            callback.invoke(result);
        }
    }
    /**
     * Both unregister calls share one try, so if the first throws (for instance because the
     * receiver was never registered) the second is skipped and only a log line results.
     */
    @UniJSMethod(uiThread = true)
    public void closeConnect() {
        if(mUHFMgr==null){
            toast(getStr(R.string.q2));
        } else {
            mUHFMgr.disconnect();
            try {
                mUniSDKInstance.getContext().unregisterReceiver(mUHFStateReceiver);
                mUniSDKInstance.getContext().unregisterReceiver(mUhfBR);
                log("注销广播完成");
            }catch (Exception e){
                log("注销广播异常:"+e.getMessage());
            }
        }

    }

    /**
     * Receivers are registered before connecting so that state broadcasts raised during the
     * connect are caught; calling init again registers them again.
     */
    private void initDevice() {
        try {
            IntentFilter filter1 = new IntentFilter("com.elmeno.intent.action.ACTOIN_UHF_STATE_CHANGE_EX");
            this.mWXSDKInstance.getContext().registerReceiver(mUHFStateReceiver, filter1);
            IntentFilter filter = new IntentFilter("elmeno.intent.action.uhf.ACTION_RESULT_EX");
            this.mWXSDKInstance.getContext().registerReceiver(mUhfBR, filter);
        }catch (Exception e){
            log("注册广播异常:"+e.getMessage());
        }
        devPath = getDevPathOnNewlandPDA();
        log("配置的串口路径--devPath:="+devPath);
        mUHFMgr = UHFManager.getInstance(mWXSDKInstance.getContext());
        // An already connected manager is reused without reconnecting.
        if (!mUHFMgr.isConnected()) {
            try {
                log("isSupportSelectDevice: " + isSupportSelectDevice());
                // The connect runs off the UI thread because init is invoked with uiThread = true.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // When the manager exposes isConnected, it connects explicitly on devPath
                        // with its state changes logged; otherwise loadUHFModule leaves the choice
                        // of port to the library.
                        if (isSupportSelectDevice()) {
                            mUHFMgr.asyncConnect(devPath, 1, "", new UHFManager.IUHFConnectStateListener() {
                                @Override
                                public void onConnectStateChange(int state) {
                                    log("连接状态:" + state);
                                }
                            });
                        } else {
                            mUHFMgr.loadUHFModule();
                        }
                    }
                }).start();
            } catch (Exception e) {
                log("连接异常：" + e.getMessage());
            }
        }
    }

    /**
     * Emits one event per tag, so a batch of five tags fires five events; a null array fires none,
     * and an empty EPC is sent with a null code.
     */
    private void startAnalysis(Parcelable[] parcelables) {
        for (int i = 0; parcelables != null && i < parcelables.length; i++) {
            TagInfo tagInfo = TagInfo.parse(parcelables[i]);
            String epcStr = encodeStringBySettings(tagInfo.EpcId);


            Map<String, Object> result = new HashMap<>();
            result.put("code", epcStr);

            mUniSDKInstance.fireGlobalEventCallback("RFIDResultListener", result);
        }
    }


    /**
     * Reads the DATA_ENCODE parameter on every call and defaults to hex; a non-numeric or unlisted
     * value drops out of the switch to the hex return, while a charset failure returns "".
     */
    private String encodeStringBySettings(byte[] EpcId) {
        if (EpcId == null || EpcId.length == 0) return null;
        UHFManager uhfManager = UHFManager.getInstance(mWXSDKInstance.getContext());
        String encode = uhfManager.getParam("DATA_ENCODE", "PARAM_DATA_ENCODE", String.valueOf(UHFCommonParams.DATA_ENCODE.VALUE_ENCODE_HEX));
        try {
            int data_encode = UHFCommonParams.DATA_ENCODE.VALUE_ENCODE_HEX;
            if (!TextUtils.isEmpty(encode) && TextUtils.isDigitsOnly(encode)) data_encode = Integer.parseInt(encode);

            // 1 = HEX, 2 = ASCII, 3 = GBK, 4 = UTF-8
            switch (data_encode) {
                case UHFCommonParams.DATA_ENCODE.VALUE_ENCODE_HEX:
                    return UHFReader.bytes_Hexstr(EpcId);
                case UHFCommonParams.DATA_ENCODE.VALUE_ENCODE_ASCII:
                    return new String(EpcId, "US-ASCII");
                case UHFCommonParams.DATA_ENCODE.VALUE_ENCODE_GBK:
                    return new String(EpcId, "GBK");
                case UHFCommonParams.DATA_ENCODE.VALUE_ENCODE_UTF8:
                    return new String(EpcId, "UTF-8");
            }
        } catch (Exception ignored) {
            return "";
        }
        return UHFReader.bytes_Hexstr(EpcId);
    }

    /**
     * Reflection probe: true when UHFManager has a public no-argument isConnected method, false on
     * any lookup failure.
     */
    public static boolean isSupportSelectDevice() {
        try {
            UHFManager.class.getMethod("isConnected");
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Converts only "ACTION_RESULT_EX" broadcasts; their "tag_info" extra holds the tag batch.
     */
    private BroadcastReceiver mUhfBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (!"elmeno.intent.action.uhf.ACTION_RESULT_EX".equals(intent.getAction()))
                return;
            final Parcelable[] parcelables = intent.getParcelableArrayExtra("tag_info");
            startAnalysis(parcelables);
        }
    };
    /**
     * Candidates are tried in a fixed order; the last one is handed to the parser whether or not
     * it exists, and the result is the first entry's serial_path, or "" when the parser returns
     * null or an empty list.
     */
    public static String getDevPathOnNewlandPDA() {
        if (NLRFIDModule.isNewlandPDA()) {
            File xmlFile = new File("/unrecoverable/uhf/uhf_module_config.xml");
            if (!xmlFile.exists())
                xmlFile = new File("/persist/uhf/uhf_module_config.xml");
            if (!xmlFile.exists())
                xmlFile = new File("/system/usr/uhf/uhf_module_config.xml");
            if (!xmlFile.exists())
                xmlFile = new File("/system_ext/usr/uhf/uhf_module_config.xml");
            if (!xmlFile.exists())
                xmlFile = new File("/newland/usr/uhf/uhf_module_config.xml");
            List<UHFConfigInfo> infos = UHFConfigInfo.parseUHFModuleInfo(xmlFile.getAbsolutePath());
            return infos != null && infos.size() > 0 ? infos.get(0).serial_path : "";
        } else
            return "";
    }

    /**
     * 读取配置激活方式
     */
    private String[] loadSupportDeviceTypes() {
        // A non-empty system property wins and is split on commas without trimming, so "SERIAL,
        // USB" yields " USB" as the second entry.
        String prop = getSystemProperty("persist.sys.nls.uhf.type", "");
        if (!TextUtils.isEmpty(prop)) {
            return prop.split(",");
        }

        // Falls back to three XML locations in order and returns null when none exists, which init
        // treats like an unconfigured device and connects.
        File xmlFile = new File("/unrecoverable/uhf", "uhf_support_modules.xml");
        if (!xmlFile.exists())
            xmlFile = new File("/newland/usr/uhf", "uhf_support_modules.xml");
        if (!xmlFile.exists())
            xmlFile = new File("/system/usr/uhf", "uhf_support_modules.xml");
        if (!xmlFile.exists())
            return null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        InputStream inputStream = null;
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            inputStream = new FileInputStream(xmlFile);
            Document doc = builder.parse(inputStream);
            Element rootElement = doc.getDocumentElement();
            // Only the first support-module-type element is read, taking the text of every type
            // element below it.
            NodeList moduleTypeNode = rootElement.getElementsByTagName("support-module-type");
            if (moduleTypeNode.getLength() <= 0)
                return null;
            Element typeElement = (Element) moduleTypeNode.item(0);
            NodeList type = typeElement.getElementsByTagName("type");
            if (type.getLength() <= 0)
                return null;
            List<String> list = new ArrayList<>();
            for (int index = 0; index < type.getLength(); index++) {
                Node typeNode = type.item(index);
                // A type element with no child node counts as "" and is skipped.
                String typeName = typeNode.getFirstChild() == null ? "" : typeNode.getFirstChild().getNodeValue();
                if (!TextUtils.isEmpty(typeName)) {
                    list.add(typeName);
                    Log.e("jying", "Type:=" + typeName);
                }
            }
            // Only the collected type names; none gives null, as no type element does.
            return list.isEmpty() ? null : list.toArray(new String[0]);
        } catch (Exception e) {
            // A parse failure is only logged; the method then falls through to return null.
            Log.e("jying", "解析超高频模块配置失败:" + e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Reads the hidden SystemProperties class by reflection; a null default selects the
     * one-argument get, and any reflection failure returns defaultValue.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> sp = Class.forName("android.os.SystemProperties");
            Method get = sp.getMethod("get", String.class);
            Method get2 = sp.getMethod("get", String.class, String.class);
            if (defaultValue == null)
                return (String) get.invoke(sp, key);
            else
                return (String) get2.invoke(sp, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean isNewlandPDA() {
        try {

            // Presence check only: a missing class throws ClassNotFoundException, which yields
            // false.
            return Class.forName("com.elmeno.android.scan.ScanManager") != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Logs each state change without storing it, so isConnect asks the manager directly instead.
     */
    private BroadcastReceiver mUHFStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if ("com.elmeno.intent.action.ACTOIN_UHF_STATE_CHANGE_EX".equals(action)) {
                // -1 marks a missing extra and falls to the default branch.
                int currentState = intent.getIntExtra("uhf_state", -1);
                log("mUHFStateReceiver当前状态: " + currentState);
                switch (currentState) {
                    case UHFManager.STATE_CONNECTING:
                        log("监听广播：正在连接中");
                        break;
                    case UHFManager.STATE_CONNECTED:
                        log("监听广播：连接成功");
                        break;
                    case UHFManager.STATE_DISCONNECTED:
                    case UHFManager.STATE_CONNECT_FAIL:
                    case 17:
                        log("监听广播：断开连接或连接RFID模块失败");
                        break;
                    case UHFManager.STATE_START_INVENTORY:
                        log("监听广播：盘点功能被启动");
                        break;
                    case UHFManager.STATE_STOP_INVENTORY:
                        log("监听广播：盘点功能被停止");
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private String getStr(int id){
        return mWXSDKInstance.getContext().getResources().getString(id);
    }

    /**
     * Called only from the JS methods, which run on the UI thread, so a Looper is available for
     * the toast.
     */
    private void toast(String msg) {
        Toast.makeText(mWXSDKInstance.getContext(),msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * May run on the connect thread through onConnectStateChange; every message goes to logcat
     * under "jying" and to JS as "RFIDLogListener".
     */
    private void log(String msg) {
        Log.e("jying",msg);
        Map<String, Object> result = new HashMap<>();
        result.put("code", msg);
        mUniSDKInstance.fireGlobalEventCallback("RFIDLogListener", result);

    }
}
