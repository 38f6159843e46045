/*
 * Gathers static constants and helper functions for the UHF library: module-name tests, intent
 * action and extra names, state-code names, string and array conversions, and lookups of device
 * configuration. Two static maps are filled once in static initializers. One maps raw module names
 * to aliases for getDeviceAliaName; the other maps numeric state codes to names for
 * getUHFStateNameById. The config loader searches three XML locations and caches the parsed list
 * in a static field once a parse succeeds. The device-path helper instead parses the system copy
 * afresh on each call.
 */
package com.elmeno.uhf.lib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elmeno.uhf.lib.adapters.UHFConfigInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UHFConstants {
    private static final String TAG = "NL_UHF/UHFConstants";
    public static final String TAG_PREFIX = "NL_UHF/";
    /**
     * @brief  Inventory policy -- normal.
     */
    public static final int INV_POLICY_NORMAL_VALUE = 0;
    /**
     * @brief  Inventory policy -- quickly.
     */
    public static final int INV_POLICY_QUICKLY_VALUE = 1;

    public static final int INV_POLICY_MULTI_VALUE = 2;

    public static final String NEWLAND_MODULE_NAME_BU10_OR_BU20 = "BU10_BU20";
    public static final String SILION_MODULE_NAME_SLR1200 = "MODOULE_SLR1200";
    public static final String SILION_MODULE_NAME_SIM7100 = "MODOULE_SIM7100";
    public static final String NEWLAND_MODULE_NAME_URM300 = "URM300";
    public static final String NEWLAND_MODULE_NAME_NLS_URM500 = "NLS-URM500";
    public static final String NEWLAND_MODULE_NAME_URM500 = "URM500";
    public static final String NEWLAND_MODULE_NAME_URF100 = "URF100";
    public static final String NEWLAND_MODULE_NAME_URF120 = "URF120";
    public static final String NEWLAND_MODULE_NAME_URF520 = "URF520";
    public static final String NATION_RFID_MODULE_NAME_N6110 = "N6110";
    public static final String NATION_RFID_MODULE_NAME_N6801 = "N6801";
    public static final String NATION_RFID_MODULE_NAME_N7010 = "N7010";

    public static final String NEWLAND_MODULE_NAME_URM_R2 = "URM_R2"; //SLR1200
    public static final String NEWLAND_MODULE_NAME_URM_E7 = "URM_E7"; //SIM7100

    /**
     * Filled only by the config loader. It stays null until a config file parses to a non-null
     * list.
     */
    private static List<UHFConfigInfo> mUHFConfigList;
    /**
     * Public and mutable, so entries put in elsewhere change every later alias lookup.
     */
    public static Map<String, String> mModelNameMap = new HashMap<String, String>();
    public final static Map<Integer, String> mUhfStateMap = new HashMap<>();

    /**
     * An unlisted name such as "X1" comes back unchanged. A null name also returns null, since the
     * map holds no null key and the fallback returns the input.
     */
    public static String getDeviceAliaName(String modelName) {
        if(mModelNameMap.containsKey(modelName)) {
            return mModelNameMap.get(modelName);
        } else{
            return modelName;
        }
    }

    static {
        // The last four entries map names to themselves, so only the first three produce a
        // different alias.
        mModelNameMap.put(SILION_MODULE_NAME_SLR1200, NEWLAND_MODULE_NAME_URM_R2);
        mModelNameMap.put(SILION_MODULE_NAME_SIM7100, NEWLAND_MODULE_NAME_URM_E7);
        mModelNameMap.put("BS30", "BU10");
        mModelNameMap.put(NEWLAND_MODULE_NAME_URF520, NEWLAND_MODULE_NAME_URF520);
        mModelNameMap.put(NEWLAND_MODULE_NAME_URM500, NEWLAND_MODULE_NAME_URM500);
        mModelNameMap.put(NEWLAND_MODULE_NAME_URM300, NEWLAND_MODULE_NAME_URM300);
        mModelNameMap.put(NEWLAND_MODULE_NAME_URF100, NEWLAND_MODULE_NAME_URF100);
    }

    static {
        // The codes are not inserted in numeric order, and codes 5 and 8 share the stop-inventory
        // name, so a name alone does not tell those two apart.
        mUhfStateMap.put(3, "UHF_STATE_CONNECTING");
        mUhfStateMap.put(1, "UHF_STATE_CONNECTED");
        mUhfStateMap.put(2, "UHF_STATE_DISCONNECTED");
        mUhfStateMap.put(6, "UHF_STATE_CONNECT_FAIL");
        mUhfStateMap.put(4, "UHF_STATE_START_INVENTORY");
        mUhfStateMap.put(7, "UHF_STATE_START_INVENTORY_BLE");
        mUhfStateMap.put(5, "UHF_STATE_STOP_INVENTORY");
        mUhfStateMap.put(8, "UHF_STATE_STOP_INVENTORY");
        mUhfStateMap.put(9, "UHF_STATE_BLE_KEY_UP");
        mUhfStateMap.put(10, "UHF_STATE_BLE_KEY_DOWN");
    }

    /**
     * @brief UHFService notification when tag data(EPC Tid etc) reported.
     */
    public static final String ACTION_UHF_RESULT_SEND = "elmeno.intent.action.uhf.ACTION_RESULT_EX";
    public static final String ACTION_UHF_RESULT_SEND_ON_NEWLAND_PDA = "elmeno.intent.action.uhf.ACTION_RESULT";
    public static final String ACTION_UHF_RESULT_SEND_SWR = "elmeno.intent.action.uhf.SWR";
    public static final String ACTION_UHF_RESULT_SEND_BLE = "elmeno.intent.action.uhf.ACTION_RESULT_BLE";
    
    /**
     * @brief UHFService notification when IMU data reported.
     */
    public static final String ACTION_IMU_RESULT_SEND = "elmeno.intent.action.imu.ACTION_RESULT";
    /**
     * @brief UHFService notification when BLE state reported.
     */
    public static final String ACTION_BLE_STATE_RESULT_SEND = "elmeno.intent.action.ble.state.ACTION_RESULT";
    /**
     * @brief UHFService notification to action event.
     */
    public static final String ACTION_UHF_EVENT_REPORT = "elmeno.intent.action.UHF_EVENT_REPORT";

    public static final String ACTOIN_UHF_STATE_CHANGE = "com.elmeno.intent.action.ACTOIN_UHF_STATE_CHANGE_EX";
    public static final String ACTOIN_UHF_STATE_CHANGE_ON_NEWLAND_PDA = "com.elmeno.intent.action.ACTOIN_UHF_STATE_CHANGE";
    /**
     * @brief tag data extra.<br/>
     * note: ACTION_UHF_RESULT_SEND needed.<br/>
     */
    public static final String EXTRA_TAG_INFO = "tag_info";
    /**
     * @brief IMU data extra.<br/>
     * note: ACTION_IMU_RESULT_SEND needed.<br/>
     */
    public static final String EXTRA_IMU = "extra_imu_data";
     /**
     * @brief event type, see {@link #EVENT_REPORT_TYPE_GPIO}.<br/>
     */
    public static final String EXTRA_EVENT_REPORT_TYPE = "event_report_type";
    /**
     * @brief event data, see {@link #EVENT_REPORT_TYPE_GPIO}.<br/>
     */
    public static final String EXTRA_EVENT_REPORT_DATA = "event_report_data";
     /**
     * @brief event type, value is {@link #EVENT_REPORT_TYPE_GPIO}.<br/>
     */
    public static final int EVENT_REPORT_TYPE_GPIO = 1;
    
    /**
     * Bind message types for the UI mode of the uhf service.
     */
    public static final int BIND_MSG_TYPE_UI_INV = 100;
    public static final int BIND_MSG_TYPE_UI_TAGVIEW = 101;

    /**
     * Check if the device is newland pda
     *
     * @return true if the device is newland pda
     */
    public static boolean isNewlandPDA() {
        // Class.forName either returns a non-null class or throws. The method is therefore true
        // exactly when that scan manager class can be loaded.
        try {
            return Class.forName("com.elmeno.android.scan.ScanManager") != null;
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isEmbedInNewlandInnerUHFService(Context context) {
        // True only when this library runs inside the app whose package name equals this literal.
        return "com.elmeno.uhf.silion".equals(context.getPackageName());
    }

    /**
     * Get uhf config list from "uhf_module_config.xml".<br/>
     * The parsed list is cached after the first successful call.
     *
     * @return the config list, or null if no readable config file is found
     */
    public static List<UHFConfigInfo> getNewlandUHFConfigs() {
        // Tries the three directories in order, and the first file that exists and is readable
        // wins. If none qualifies, null is returned and nothing is cached.
        if (mUHFConfigList == null) {
            File file = new File("/unrecoverable/uhf", "uhf_module_config.xml");
            if (!file.exists() || !file.canRead()) {
                file = new File("/newland/usr/uhf", "uhf_module_config.xml");
            }
            if (!file.exists() || !file.canRead()) {
                file = new File("/system/usr/uhf", "uhf_module_config.xml");
            }
            if (!file.exists() || !file.canRead()) {
                return null;
            }
            // The cache is set only here, so a null parse result leaves it null and the next call
            // searches and parses again. No lock guards the check and the assignment, so
            // concurrent first calls may each parse.
            mUHFConfigList = UHFConfigInfo.parseUHFModuleInfo(file.getAbsolutePath());
        }
        return mUHFConfigList;
    }

    public static boolean isSIM7100(String moduleName) {
        // Accepts either the raw module name or the alias that getDeviceAliaName maps it to, so
        // the test holds before or after aliasing.
        return UHFConstants.SILION_MODULE_NAME_SIM7100.equals(moduleName) || UHFConstants.NEWLAND_MODULE_NAME_URM_E7.equals(moduleName);
    }

    public static boolean isSLR1200(String moduleName) {
        // Same raw-or-alias rule as isSIM7100.
        return UHFConstants.SILION_MODULE_NAME_SLR1200.equals(moduleName) || UHFConstants.NEWLAND_MODULE_NAME_URM_R2.equals(moduleName);
    }

    public static boolean isURF520(String deviceAddress) {
        boolean isURF520 = false;
        // A substring test on the address, so any value containing the digits 520 anywhere, such
        // as "AB520CD", counts.
        if (deviceAddress != null && deviceAddress.contains("520")) {
            isURF520 = true;
        }
        return isURF520;
    }

    public static boolean isURM300(String deviceAddress) {
        boolean isURM300 = false;
        // Case-insensitive, unlike the neighbouring tests, so a lower-case spelling of the
        // constant also matches.
        if (UHFConstants.NEWLAND_MODULE_NAME_URM300.equalsIgnoreCase(deviceAddress)) {
            isURM300 = true;
        }
        return isURM300;
    }
    
    public static boolean isURM500(String deviceAddress) {
        boolean isURM500 = false;
        // Both the prefixed and the plain name count, compared exactly.
        if (NEWLAND_MODULE_NAME_NLS_URM500.equals(deviceAddress) || NEWLAND_MODULE_NAME_URM500.equals(deviceAddress)) {
            isURM500 = true;
        }
        return isURM500;
    }

    public static boolean isURF100(String deviceAddress) {
        boolean isURF100 = false;
        if (UHFConstants.NEWLAND_MODULE_NAME_URF100.equals(deviceAddress)) {
            isURF100 = true;
        }
        return isURF100;
    }

    public static boolean isURF120(String moduleName) {
        return UHFConstants.NEWLAND_MODULE_NAME_URF120.equals(moduleName);
    }

    public static boolean isBUx0(String moduleName) {
        // The guard is needed because String.contains(null) throws NullPointerException.
        if(null == moduleName) {
            return false;
        }
        // The test runs in reverse: true when the given name appears inside the constant. Its
        // first or last four characters therefore match, while any longer name does not.
        return UHFConstants.NEWLAND_MODULE_NAME_BU10_OR_BU20.contains(moduleName);
    }

    public static boolean isN6110(String moduleName) {
        boolean isN6110 = false;
        // Three module names share this one family test.
        if (UHFConstants.NATION_RFID_MODULE_NAME_N6110.equals(moduleName) || UHFConstants.NATION_RFID_MODULE_NAME_N6801.equals(moduleName)
            || UHFConstants.NATION_RFID_MODULE_NAME_N7010.equals(moduleName)) {
            isN6110 = true;
        }
        return isN6110;
    }

    /**
     * A null or unknown name gives true, since each of the four tests returns false for it.
     */
    public static boolean isUnionCmd(String moduleName) {
        if (isSIM7100(moduleName)
                || isSLR1200(moduleName)
                || isBUx0(moduleName)
                || isN6110(moduleName))
        {
            return false;
        }
        return true;
    }

    public static boolean strIsMac(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        //指定正则表达式
        String regExp = "([A-Fa-f0-9]{2}:){5}[A-Fa-f0-9]{2}";
        // A whole-string match of six colon-separated hex pairs in either case. For example,
        // "0a:1B:2c:3D:4e:5F" is true and the same pairs joined by dashes are false.
        if (str.matches(regExp)) {
            Log.d(TAG, "[ " + str + " ] is mac address.");
            return true;
        } else {
            Log.d(TAG, "[ " + str + " ] is not  mac address.");
            return false;
        }
    }

    public static boolean strIsIP(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        // drop a trailing ":port" part
        if (str.contains(":")) {
            str = str.split(":")[0];
        }

        String ip = str;

        String ipRgex = "^((25[0-5]|2[0-4]\\d|[01]?\\d\\d?)\\.){3}(25[0-5]|2[0-4]\\d|[01]?\\d\\d?)$";

        return ip.matches(ipRgex);
    }

    public static int[] convertToIntArray(String input, String flag) {
        if (input == null) {
            return null;
        }

        try {
            int[] ret;
            // String.split treats flag as a regular expression and drops trailing empty pieces, so
            // "1,2,3," with "," gives {1, 2, 3}. Any piece that is not an int, such as the empty
            // one in "1,,2", makes the call return null.
            String[] strs = input.split(flag);
            ret = new int[strs.length];
            for (int i = 0; i < strs.length; i++) {
                ret[i] = Integer.parseInt(strs[i]);
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null or empty array gives null rather than "". For example, {1, 2, 3} gives "1,2,3", with
     * no separator after the last element.
     */
    public static String converToString(int[] array) {
        String str = null;
        if (array != null && array.length > 0) {
            str = "";
            for (int i = 0; i < array.length; i++) {
                str += String.valueOf(array[i]);
                if (i < (array.length - 1)) {
                    str += ",";
                }
            }
        }

        return str;
    }

    /**
     * Same as the comma version, but the caller chooses the separator placed between elements.
     */
    public static String converToString(int[] array, String flag) {
        String str = null;
        if (array != null && array.length > 0) {
            str = "";
            for (int i = 0; i < array.length; i++) {
                str += String.valueOf(array[i]);
                if (i < (array.length - 1)) {
                    str += flag;
                }
            }
        }

        return str;
    }

    /**
     * String concatenation writes a null element as the text "null".
     */
    public static String converToString(String[] array, String flag) {
        String str = null;
        if (array != null && array.length > 0) {
            str = "";
            for (int i = 0; i < array.length; i++) {
                str += array[i];
                if (i < (array.length - 1)) {
                    str += flag;
                }
            }
        }

        return str;
    }
    
    public static String getSystemProperties(String key, String defValue) {
        String value = defValue;
        try {
            // SystemProperties is reached by reflection because it is not part of the public SDK.
            // Its get method is static, so the object passed to invoke is ignored. Any failure,
            // including a missing class or method, yields defValue.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, key, defValue));
        } catch (Exception e) {
            e.printStackTrace();
            value = defValue;
        }
        return value;
    }

    public static String getDevPathOnNewlandPDA() {
        if (UHFConstants.isNewlandPDA()) {
            // Bypasses the cached list and the other two directories, and uses only the first
            // entry's serial_path.
            List<UHFConfigInfo> uhfModuleInfos = UHFConfigInfo.parseUHFModuleInfo("/system/usr/uhf/uhf_module_config.xml");
            if (uhfModuleInfos == null || uhfModuleInfos.size() <= 0) {
                return "";
            } else {
                return uhfModuleInfos.get(0).serial_path;
            }
        }
        // An empty string also stands for no path when the host check fails.
        return "";
    }

    public static String getUHFStateNameById(int state) {
        // Unknown codes come back as their decimal text; for example, 42 gives "42".
        if (UHFConstants.mUhfStateMap.containsKey(state)) {
            return UHFConstants.mUhfStateMap.get(state);
        } else {
            return String.valueOf(state);
        }
    }


}
