/*
 * Defines string constants that name reader settings. Each nested holder pairs a KEY with one or
 * more PARAM names, and a few also carry default or enumerated values. The class also maps a fixed
 * set of Android key codes to control characters through getSpecialKeyChar. AntBean converts
 * per-antenna enable flags and read/write powers to and from a JSON array. The constants hold no
 * state. The only shared state is the static key-code map, which is filled once when the class
 * initializes and is only read afterwards.
 */
package com.elmeno.uhf.lib;

import android.util.Log;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has only static members. The nested holders are plain containers of compile-time constants, so
 * callers read them directly, as in UHFParams.ANTS.KEY, and never create any object except
 * AntBean.
 */
public class UHFParams {

    /**
     * 提示模式操作
     */
    public static final class PROMPT_MODE {
        /**
         * Every holder in this file except AntBean declares a KEY. The PARAM strings beside it
         * name that setting's individual values. Field names and string values do not always
         * match: PARAM_SOUND holds "PARAM_PROMPT_MODE", so anything comparing literals must use
         * the value, not the field name.
         */
        public static final String KEY = "PROMPT_MODE";
        public static final String PARAM_SOUND = "PARAM_PROMPT_MODE";
        public static final String PARAM_VIBRATION = "PARAM_VIBRATION";
        public static final String PARAM_LIGHT = "PARAM_LIGHT";
    }

    public static final class FIND_DEVICE {
        public static final String KEY = "FIND_DEVICE";
        public static final String PARAM_FIND_DEVICE = "PARAM_FIND_DEVICE";
    }

    /**
     * 恢复出厂操作
     */
    public static final class RESTORE_FACTORY {
        public static final String KEY = "RESTORE_FACTORY";
        public static final String PARAM_RESTORE_FACTORY = "PARAM_RESTORE_FACTORY";
    }

    /**
     * 获取蓝牙连接状态
     */
    public static final class GET_BLE_STATE {
        /**
         * The KEY value is "BLE_STATE", without the GET_ prefix that the holder's name carries.
         */
        public static final String KEY = "BLE_STATE";
        public static final String PARAM_BLE_STATE = "PARAM_BLE_STATE";
    }


    public static final class BATTERY_WARNING {
        public static final String KEY = "BATTERY_WARNING";
        /**
         * Groups an enable flag with two separate warning values under one KEY. The two values are
         * independent strings with no ordering between them in this code.
         */
        public static final String PARAM_BATTERY_WARNING_ENABLE = "PARAM_BATTERY_WARNING_ENABLE";
        public static final String PARAM_BATTERY_WARNING_1 = "PARAM_BATTERY_WARNING_1";
        public static final String PARAM_BATTERY_WARNING_2 = "PARAM_BATTERY_WARNING_2";
    }

    /**
     * 获取闲时时间
     */
    public static final class STANDBY_TIME {
        public static final String KEY = "STANDBY_TIME";
        public static final String PARAM_STANDBY_TIME = "PARAM_STANDBY_TIME";
    }

    /**
     * 低功耗模式参数
     */
    public static final class LOWER_POWER {
        public static final String KEY = "LOWER_POWER";
        /**
         * The string value is "PARAM_LOWER_POWER_DBM", which lacks the READ part of the field
         * name.
         */
        public static final String PARAM_LOWER_POWER_READ_DBM = "PARAM_LOWER_POWER_DBM";
        public static final String PARAM_LOWER_POWER_LEVEL = "PARAM_LOWER_POWER_LEVEL";
        public static final String PARAM_LOWER_POWER_DM_ENABLE = "PARAM_LOWER_POWER_DM_ENABLE";
    }

    /**
     * 获取电池电量信息
     */
    public static final class CHARGE_VALUE {
        public static final String KEY = "CHARGE_VALUE";
        public static final String PARAM_CHARGE_VALUE = "PARAM_CHARGE_VALUE";
    }

    public static final class TEMPTURE {
        public static final String KEY = "TEMPTURE";
        public static final String PARAM_TEMPTURE = "PARAM_TEMPTURE";
    }

    public static final class INV_QUICK_MODE {
        public static final String KEY = "INV_QUICK_MODE";
        /**
         * This string value is identical to INV_QUICK_MODE_EX.PARAM_INV_QUICK_MODE, so only the
         * KEY tells the two settings apart.
         */
        public static final String PARAM_INV_QUICK_MODE = "PARAM_INV_QUICK_MODE";
    }

    /**
     * 连续盘点指令之间的时间间隔
     */
    public static final class INV_INTERVAL {
        public static final String KEY = "INV_INTERVAL";
        public static final String PARAM_INV_INTERVAL_TIME = "PARAM_INV_INTERVAL_TIME";
        /**
         * Typed long, unlike the int defaults elsewhere in this file. The value 50 has no unit
         * recorded here.
         */
        public static final long DEFAULT_INV_INTERVAL_TIME = 50;
    }

    public static final class INV_TIME_OUT {
        public static final String KEY = "INV_TIME_OUT";
        public static final String PARAM_INV_TIME_OUT = "PARAM_INV_TIME_OUT";
        /**
         * Also 50 and also long, but it is a separate constant from DEFAULT_INV_INTERVAL_TIME.
         * Changing one does not change the other.
         */
        public static final long DEFAULT_INV_TIMEOUT = 50;
    }


    public static final class POWERSAVE_MODE {
        public static final String KEY = "POWERSAVE_MODE";
        public static final String PARAM_POWERSAVE_MODE = "PARAM_POWERSAVE_MODE";
    }


    public static final class ANTS {
        public static final String KEY = "ANTS";
        /**
         * PARAM_ANTS_GROUP, PARAM_MAX_ANTS_COUNT and PARAM_OPERATE_ANTS share the single KEY
         * "ANTS".
         */
        public static final String PARAM_ANTS_GROUP = "PARAM_ANTS_GROUP";
        // PARAM_MAX_ANTS_COUNT is used to limit the max available-ants count.
        public static final String PARAM_MAX_ANTS_COUNT = "PARAM_MAX_ANTS_COUNT";
        public static final String PARAM_OPERATE_ANTS = "PARAM_OPERATE_ANTS";
    }

    /**
     * GEN2的TARI参数
     */
    public static final class POTL_GEN2_TARI {
        public static final String KEY = "POTL_GEN2_TARI";
        public static final String PARAM_POTL_GEN2_TARI = "PARAM_POTL_GEN2_TARI";
    }

    public static final class POTL_ISO180006B_BLF {
        public static final String KEY = "POTL_ISO180006B_BLF";
        public static final String PARAM_POTL_ISO180006B_BLF = "PARAM_POTL_ISO180006B_BLF";
    }

    public static final class RF_LBT_ENABLE {
        public static final String KEY = "RF_LBT_ENABLE";
        public static final String PARAM_RF_LBT_ENABLE = "PARAM_RF_LBT_ENABLE";
    }


    public static final class RF_HOPTIME {
        public static final String KEY = "RF_HOPTIME";
        public static final String PARAM_RF_HOPTIME = "PARAM_RF_HOPTIME";
    }


    public static final class TAGDATA_RECORDHIGHESTRSSI {
        public static final String KEY = "TAGDATA_RECORDHIGHESTRSSI";
        public static final String PARAM_TAGDATA_RECORDHIGHESTRSSI = "PARAM_TAGDATA_RECORDHIGHESTRSSI";
    }

    public static final class TAGDATA_UNIQUEBYEMDDATA {
        public static final String KEY = "TAGDATA_UNIQUEBYEMDDATA";
        public static final String PARAM_TAGDATA_UNIQUEBYEMDDATA = "PARAM_TAGDATA_UNIQUEBYEMDDATA";
    }

    public static final class TAGDATA_UNIQUEBYANT {
        public static final String KEY = "TAGDATA_UNIQUEBYANT";
        public static final String PARAM_TAGDATA_UNIQUEBYANT = "PARAM_TAGDATA_UNIQUEBYANT";
    }

    /**
     * 标签的目标
     */
    public static final class POTL_GEN2_TARGET {
        public static final String KEY = "POTL_GEN2_TARGET";
        public static final String PARAM_POTL_GEN2_TARGET = "PARAM_POTL_GEN2_TARGET";
    }

    /**
     * 标签写入模式
     */
    public static final class POTL_GEN2_WRITEMODE {
        public static final String KEY = "POTL_GEN2_WRITEMODE";
        public static final String PARAM_POTL_GEN2_WRITEMODE = "PARAM_POTL_GEN2_WRITEMODE";
    }

    public static final class POTL_GEN2_BLF {
        public static final String KEY = "POTL_GEN2_BLF";
        public static final String PARAM_POTL_GEN2_BLF = "PARAM_POTL_GEN2_BLF";
    }

    public static final class FREQUENCY_HOPTABLE {
        public static final String KEY = "FREQUENCY_HOPTABLE";
        public static final String PARAM_HTB = "PARAM_HTB";
    }


    /**
     * 频率范围设置
     */
    public static final class FREQUENCY_REGION {
        public static final String KEY = "FREQUENCY_REGION";
        public static final String PARAM_FREQUENCY_REGION = "PARAM_FREQUENCY_REGION";
    }

    /**
     * 模块ip地址
     */
    public static final class READER_IP {
        public static final String KEY = "READER_IP";
        public static final String PARAM_READER_IP = "PARAM_READER_IP";
    }


    public static final class SINGLE_TAG_ANT {
        public static final String KEY = "SINGLE_TAG_ANT";
        /**
         * The field is named PARAM_SINGLE_READ_ANT, but its value is "PARAM_SINGLE_TAG_ANT_ID".
         */
        public static final String PARAM_SINGLE_READ_ANT = "PARAM_SINGLE_TAG_ANT_ID";
    }

    public static final class READER_IS_CHK_ANT {
        public static final String KEY = "READER_IS_CHK_ANT";
        public static final String PARAM_READER_IS_CHK_ANT = "PARAM_READER_IS_CHK_ANT";
    }

    /**
     * 模块可用天线端口数量
     */
    public static final class READER_AVAILABLE_ANTPORTS {
        public static final String KEY = "READER_AVAILABLE_ANTPORTS";
        public static final String PARAM_READER_AVAILABLE_ANTPORTS = "PARAM_READER_AVAILABLE_ANTPORTS";
    }

    /**
     * 模块连接的天线
     */
    public static final class READER_CONN_ANTS {
        public static final String KEY = "READER_CONN_ANTS";
        public static final String PARAM_CONNECT_ANTS = "PARAM_CONNECT_ANTS";
    }

    /**
     * 设置/获取模块电子标签操作的协议
     */
    public static final class TAG_INVPOTL {
        public static final String KEY = "TAG_INVPOTL";
        public static final String PARAM_TAG_INVPOTL = "PARAM_TAG_INVPOTL";
    }

    /**
     * 设置/获取电子标签嵌入数据
     */
    public static final class TAG_EMBEDEDDATA {
        public static final String KEY = "TAG_EMBEDEDDATA";
        /**
         * PARAM_CLEAR here has the same value, "PARAM_CLEAR", as TAG_FILTER.PARAM_CLEAR. Only the
         * KEY of the enclosing holder separates the two.
         */
        public static final String PARAM_CLEAR = "PARAM_CLEAR";
        public static final String PARAM_TAG_EMBEDEDDATA = "PARAM_TAG_EMBEDEDDATA";
    }

    public static final class TAG_FILTER {
        public static final String KEY = "TAG_FILTER";
        /**
         * Same string as TAG_EMBEDEDDATA.PARAM_CLEAR; see the KEY to tell which holder is meant.
         */
        public static final String PARAM_CLEAR = "PARAM_CLEAR";
        public static final String PARAM_TAG_FILTER = "PARAM_TAG_FILTER";
    }


    /**
     * RF最小功率
     */
    public static final class RF_MINPOWER {
        public static final String KEY = "RF_MINPOWER";
        public static final String PARAM_RF_MINPOWER = "PARAM_RF_MINPOWER";
    }

    /**
     * RF最大功率
     */
    public static final class RF_MAXPOWER {
        public static final String KEY = "RF_MAXPOWER";
        public static final String PARAM_RF_MAXPOWER = "PARAM_RF_MAXPOWER";
    }

    public static final class RF_ANTPOWER {
        public static final String KEY = "RF_ANTPOWER";
        public static final String PARAM_RF_ANTPOWER = "PARAM_RF_ANTPOWER";
    }

    /**
     * GEN2最大EPC长度
     */
    public static final class POTL_GEN2_MAXEPCLEN {
        public static final String KEY = "POTL_GEN2_MAXEPCLEN";
        public static final String PARAM_POTL_GEN2_MAXEPCLEN = "PARAM_POTL_GEN2_MAXEPCLEN";
    }

    /**
     * POTL_GEN2_TAGENCODING, 标签以什么编码(FM0或者miller编码方式对标签的RF数据进行反向散射)
     */
    public static final class POTL_GEN2_TAGENCODING {
        public static final String KEY = "POTL_GEN2_TAGENCODING";
        public static final String PARAM_POTL_GEN2_TAGENCODING = "PARAM_POTL_GEN2_TAGENCODING";
    }

    /**
     * POTL_GEN2_Q, 防碰撞(Anti-Collision)算法使用的Q值
     */
    public static final class POTL_GEN2_Q {
        public static final String KEY = "POTL_GEN2_Q";
        public static final String PARAM_POTL_GEN2_Q = "PARAM_POTL_GEN2_Q";
    }

    /**
     * POTL_GEN2_SESSION, 会话模式
     */
    public static final class POTL_GEN2_SESSION {
        public static final String KEY = "POTL_GEN2_SESSION";
        public static final String PARAM_POTL_GEN2_SESSION = "PARAM_POTL_GEN2_SESSION";
    }

    public static final class URM_ProtocolCfg_Gen2 {
        public static final String KEY = "URM_ProtocolCfg_Gen2";
        public static final String PARAM_URM_ProtocolCfg_Gen2 = "PARAM_URM_ProtocolCfg_Gen2";
    }

    // [set]param1(string) - 波特率
    public static final class URM_BAUD_SWITCH {
        public static final String KEY = "URM_BAUD_SWITCH";
        /**
         * The value keeps the spelling "BAUTRATE" exactly as written, so lookups by literal must
         * match it.
         */
        public static final String PARAM_URM_BAUTRATE_SWITCH = "PARAM_URM_BAUTRATE_SWITCH";
    }

    public static final class CONTINUE_OR_ONCE_INV_MODE {
        public static final String KEY = "CONTINUE_OR_ONCE_INV_MODE";
        public static final String PARAM_CONTINUE_OR_ONCE_INV_MODE = "PARAM_CONTINUE_OR_ONCE_INV_MODE";
    }

    public static final class INVENTORY_REGULAR_TIME {
        public static final String KEY = "INVENTORY_REGULAR_TIME";
        public static final String PARAM_INVENTORY_REGULAR_TIME = "PARAM_INVENTORY_REGULAR_TIME";
    }

    public static final class INVENTORY_IDLE_TIME {
        public static final String KEY = "INVENTORY_IDLE_TIME";
        public static final String PARAM_INVENTORY_IDLE_TIME = "PARAM_INVENTORY_IDLE_TIME";
    }

    public static final class INVENTORY_SCENE {
        public static final String KEY = "INVENTORY_SCENE";
        public static final String PARAM_INVENTORY_SCENE = "PARAM_INVENTORY_SCENE";
    }

    public static final class BATCH_SETTING {
        public static final String KEY = "BATCH_SETTING";
        public static final String PARAM_BATCH_SETTING_START = "PARAM_BATCH_SETTING_START";
        /**
         * START and COMMIT are two distinct PARAM names under one KEY. Nothing in this file
         * enforces the order in which they are sent.
         */
        public static final String PARAM_BATCH_SETTING_COMMIT = "PARAM_BATCH_SETTING_COMMIT";
    }


    public static final class INV_POLICY_DATA {
        public static final String KEY = "INV_POLICY_DATA";
        public static final String PARAM_INV_POLICY_DATA   = "PARAM_INV_POLICY_DATA";
        /**
         * These four names are lowercase, unlike the upper-case PARAM_ strings used everywhere
         * else, so they cannot collide with any PARAM name in this file.
         */
        public static final String INV_POLICY = "inv_policy";
        public static final String INV_POLICY_READ_POWER = "inv_policy_read_power";
        public static final String INV_POLICY_WRITE_POWER = "inv_policy_write_power";
        public static final String INV_POLICY_FAE_MODE = "inv_policy_fae_mode";
    }

    public static final class INV_POLICY {
        public static final String KEY = "INV_POLICY";
        public static final String PARAM_INV_POLICY = "PARAM_INV_POLICY";
        /**
         * if need set power of antenna, please set 'PARAM_INV_POLICY_READ_POWER'
         */
        public static final String PARAM_INV_POLICY_READ_POWER = "PARAM_INV_POLICY_READ_POWER";
    }

    public static final class HIGH_TEMPERATURE {
        public static final String KEY = "HIGH_TEMPERATURE";
        public static final String PARAM_HIGH_TEMPERATURE_MONITOR_ENABLE = "PARAM_HIGH_TEMPERATURE_MONITOR_ENABLE";
        public static final String PARAM_HIGH_TEMPERATURE_VALUE = "PARAM_HIGH_TEMPERATURE_VALUE";
        public static final String PARAM_HIGH_TEMPERATURE_ANT_POWER = "PARAM_HIGH_TEMPERATURE_ANT_POWER";
        public static final String PARAM_HIGH_TEMPERATURE_INV_STRATEGY = "PARAM_HIGH_TEMPERATURE_INV_STRATEGY";

        /**
         * Three string choices grouped with the high-temperature parameters: "normal", "q_s0" and
         * "q_s1". They are plain strings, so the comparison is case-sensitive text matching.
         */
        public static final String VALUE_SLR1200_INV_POLICY_NORMAL = "normal";
        public static final String VALUE_SLR1200_INV_POLICY_QUICK_S0 = "q_s0";
        public static final String VALUE_SLR1200_INV_POLICY_QUICK_S1 = "q_s1";

        // value of parameters
        public static final int DEFAULT_TEMPERATURE_VALUE = 55; // 55DegreeC
        /**
         * Powers on this scale are hundredths of a dBm, so 3000 would mean 30.00 dBm and 2700
         * means the 27.00 dBm noted here.
         */
        public static final int DEFAULT_ANT_POWER_VALUE = 2700; // 27.00dBm
    }

    public static final class INV_FIELD_PROTOCAL {
        public static final String KEY = "INV_FIELD_PROTOCAL";
        public static final String PARAM_INV_FIELD_PROTOCAL = "PARAM_INV_FIELD_PROTOCAL";
    }

    public static final class INV_FIELD_FREQUENCE {
        public static final String KEY = "INV_FIELD_FREQUENCE";
        public static final String PARAM_INV_FIELD_FREQUENCE = "PARAM_INV_FIELD_FREQUENCE";
    }

    public static final class INV_FIELD_RSSI {
        public static final String KEY = "INV_FIELD_RSSI";
        public static final String PARAM_INV_FIELD_RSSI = "PARAM_INV_FIELD_RSSI";
    }

    public static final class MODULE_INFO {
        public static final String KEY = "MODULE_INFO";
        public static final String PARAM_MODULE_INFO = "PARAM_MODULE_INFO";
    }

    public static final class TAG_SEARCH_MODE {
        public static final String KEY = "TAG_SEARCH_MODE";
        public static final String PARAM_TAG_SEARCH_MODE = "PARAM_TAG_SEARCH_MODE";
    }

    public static final class INV_SMART_MODE_PARAMS {
        public static final String KEY = "INV_SMART_MODE_PARAMS";
        public static final String PARAM_INV_SMART_MODE_PARAMS = "PARAM_INV_SMART_MODE_PARAMS";
    }

    public static final class INV_SMART_MODE {
        public static final String KEY = "INV_SMART_MODE";
        public static final String PARAM_INV_SMART_MODE = "PARAM_INV_SMART_MODE";
    }

    public static final class INV_QUICK_MODE_EX {
        public static final String KEY = "INV_QUICK_MODE_EX";
        /**
         * Shares its value "PARAM_INV_QUICK_MODE" with INV_QUICK_MODE; the KEY "INV_QUICK_MODE_EX"
         * is what differs.
         */
        public static final String PARAM_INV_QUICK_MODE = "PARAM_INV_QUICK_MODE";
    }

    public static final class GPIO {
        /**
         * The KEY value is spelled "GIPO", not "GPIO", and PARAM_GIPO holds "PARAM_GIPO_LIST". The
         * GPI_n and GPIO_n strings keep the holder's own spelling.
         */
        public static final String KEY  = "GIPO";
        public static final String GPI_0 = "GPI_0";
        public static final String GPI_1 = "GPI_1";
        public static final String GPI_2 = "GPI_2";
        public static final String GPI_3 = "GPI_3";
        public static final String GPIO_0 = "GPIO_0";
        public static final String GPIO_1 = "GPIO_1";
        public static final String GPIO_2 = "GPIO_2";
        public static final String GPIO_3 = "GPIO_3";
        public static final String PARAM_GIPO = "PARAM_GIPO_LIST";
    }

    public static final class COMMON_CMD_INV_Start {
        public static final String KEY = "COMMON_CMD_INV_Start";
        public static final String PARAM_COMMON_CMD_INV_START = "PARAM_COMMON_CMD_INV_START";
    }

    public static final class COMMON_CMD_INV_STOP {
        public static final String KEY = "COMMON_CMD_INV_STOP";
        public static final String PARAM_COMMON_CMD_INV_STOP = "PARAM_COMMON_CMD_INV_STOP";
    }

    public static final class GET_SWR {
        /**
         * The KEY value is "GET_YJY_BEAN" and does not follow the holder name GET_SWR.
         */
        public static final String KEY = "GET_YJY_BEAN";
        public static final String PARAM_GET_YJY_BEAN = "PARAM_GET_YJY_BEAN";
    }

    public static final class IS_PLAID_MODE {
        public static final String KEY = "IS_PLAID_MODE";
        public static final String PARAM_IS_PLAID_MODE = "PARAM_IS_PLAID_MODE";
    }

    public static final class COMMON_CMD {
        public static final String KEY = "COMMON_CMD";
        public static final String PARAM_COMMON_CMD = "PARAM_COMMON_CMD";
    }

    public static final class INV_CLEAR_CACHE {
        public static final String KEY = "INV_CLEAR_CACHE";
        public static final String PARAM_INV_CLEAR_CACHE = "PARAM_INV_CLEAR_CACHE";
    }

    public static final class FIRMWARE_UPDATE {
        public static final String KEY = "FIRMWARE_UPDATE";
        public static final String PARAM_FIRMWARE_UPDATE = "PARAM_FIRMWARE_UPDATE";
    }

    public static final class OUTPUT_CUSTOM_EMULATE_KEY {
        public static final String KEY = "OUTPUT_CUSTOM_EMULATE_KEY";
        public static final String PARAM_OUTPUT_CUSTOM_EMULATE_KEY = "PARAM_OUTPUT_CUSTOM_EMULATE_KEY";
        /**
         * 0 is also what getSpecialKeyChar returns for an unmapped key code. No entry in the
         * key-code map uses 0, so 0 stays free to mean "none".
         */
        public static final int VALUE_EMULATE_KEYCODE_NONE = 0;
    }

    public static final class EXTEND_OUTPUT_MODE {
        public static final String KEY = "EXTEND_OUTPUT_MODE";
        public static final String PARAM_EXTEND_OUTPUT_MODE = "PARAM_EXTEND_OUTPUT_MODE";
        public static final String PARAM_EXTEND_OUTPUT_MODE_BANK = "PARAM_EXTEND_OUTPUT_MODE_BANK";
        /**
         * AUTO_FILL is 1, EMULATE_KEY is 2 and NONE is -1. These are int values, while the PARAM
         * names beside them are strings.
         */
        public static final int VALUE_OUTPUT_MODE_AUTO_FILL = 1;
        public static final int VALUE_OUTPUT_MODE_EMULATE_KEY = 2;
        public static final int VALUE_OUTPUT_MODE_NONE = -1;
    }

    public static final class FAST_ID {
        public static final String KEY = "FAST_ID";
        public static final String PARAM_FAST_ID = "PARAM_FAST_ID";
    }

    public static final class REGION_CERTIFICATION {
        public static final String KEY = "REGION_CERTIFICATION";
        public static final String PARAM_REGION_CERTIFICATION = "PARAM_REGION_CERTIFICATION";
    }

    public static final class GEN2X {
        public static final String KEY = "GEN2X";
        public static final String PARAM_GEN2X_PROTOCOL = "PARAM_GEN2X_PROTOCOL";
    }

    /**
     * One PARAM under the KEY "CARRIER_WAVE". Its name is the only information this file gives
     * about the value.
     */
    public static final class CARRIER_WAVE {
        public static final String KEY = "CARRIER_WAVE";
        public static final String PARAM_DO_CARRIER_WAVE_REMAIN = "PARAM_DO_CARRIER_WAVE_REMAIN";
    }

    // Android keycode -> control character used when emulating key output
    private static final HashMap<Integer, Integer> mSpecialKeycodesMap = new HashMap<>();
    static {
        // Filled once in this static initializer, and no other code in the class writes the map.
        // The mapped values are all distinct and all between 8 and 31, so the mapping is
        // one-to-one and never yields 0. The values are not in key order: F1 to F10 take 22 to 31,
        // while F11 and F12 take 16 and 21.
        mSpecialKeycodesMap.put(KeyEvent.KEYCODE_ENTER, 13);
        mSpecialKeycodesMap.put(KeyEvent.KEYCODE_DPAD_LEFT, 8);
        mSpecialKeycodesMap.put(KeyEvent.KEYCODE_TAB, 9);
        mSpecialKeycodesMap.put(KeyEvent.KEYCODE_DPAD_DOWN, 10);
        mSpecialKeycodesMap.put(KeyEvent.KEYCODE_FORWARD_DEL, 12);
        mSpecialKeycodesMap.put(KeyEvent.KEYCODE_INSERT, 14);
        mSpecialKeycodesMap.put(KeyEvent.KEYCODE_ESCAPE, 15);
        mSpecialKeycodesMap.put(KeyEvent.KEYCODE_HOME, 17);
        mSpecialKeycodesMap.put(KeyEvent.KEYCODE_SYSRQ, 18);
        mSpecialKeycodesMap.put(KeyEvent.KEYCODE_DEL, 19);
        mSpecialKeycodesMap.put(KeyEvent.KEYCODE_F1, 22);
        mSpecialKeycodesMap.put(KeyEvent.KEYCODE_F2, 23);
        mSpecialKeycodesMap.put(KeyEvent.KEYCODE_F3, 24);
        mSpecialKeycodesMap.put(KeyEvent.KEYCODE_F4, 25);
        mSpecialKeycodesMap.put(KeyEvent.KEYCODE_F5, 26);
        mSpecialKeycodesMap.put(KeyEvent.KEYCODE_F6, 27);
        mSpecialKeycodesMap.put(KeyEvent.KEYCODE_F7, 28);
        mSpecialKeycodesMap.put(KeyEvent.KEYCODE_F8, 29);
        mSpecialKeycodesMap.put(KeyEvent.KEYCODE_F9, 30);
        mSpecialKeycodesMap.put(KeyEvent.KEYCODE_F10, 31);
        mSpecialKeycodesMap.put(KeyEvent.KEYCODE_F11, 16);
        mSpecialKeycodesMap.put(KeyEvent.KEYCODE_F12, 21);
    }
    /**
     * Looks the key code up in the static map and returns the mapped control character, or char 0
     * when the code has no entry. For example, getSpecialKeyChar(KeyEvent.KEYCODE_TAB) returns
     * (char) 9, while a letter key such as KEYCODE_A returns 0.
     */
    public static char getSpecialKeyChar(int keyCode) {
        if (mSpecialKeycodesMap.containsKey(keyCode)) {
            // Unboxes the Integer and narrows it to char. Every mapped value is below 32, so the
            // cast never truncates.
            return (char)mSpecialKeycodesMap.get(keyCode).intValue();
        } else {
            return 0;
        }
    }

    /**
     * Mutable holder for one antenna's settings. Its fields are public and are written both by
     * callers and by parseFromJson. A power of -1 means "not set" and is left out when serialized.
     */
    public static class AntBean {
        /**
         * Tag for the warnings logged by both JSON helpers.
         */
        private static final String TAG = "AntBean";

        public int antId;
        public boolean enable;
        /**
         * -1 is reserved as "unset": toJsonStrFromMap omits the field, and parseFromJson restores
         * -1 when the JSON lacks it.
         */
        public int read_power;
        public int write_power;

        /**
         * Stores the arguments as given, with no range check. Pass -1 for a power that should stay
         * out of the JSON.
         */
        public AntBean(int antId, boolean enable, int read_power, int write_power) {
            this.antId = antId;
            this.enable = enable;
            this.read_power = read_power;
            this.write_power = write_power;
        }

        /**
         * Defaults match parseFromJson's defaults for missing fields: antenna 1, enabled, and both
         * powers unset.
         */
        public AntBean() {
            antId = 1;
            enable = true;
            read_power = -1;
            write_power = -1;
        }

        /**
         * Parses a JSON array of antenna objects into a map keyed by antId. It returns null for an
         * empty array and for any exception, such as malformed text or a non-object element; the
         * exception is logged. Later elements with the same antid replace earlier ones, so
         * [{"antid":2,"readPower":2700},{"antid":2,"enable":false}] yields one entry for antenna 2
         * with enable false and read_power -1.
         */
        public static Map<Integer, AntBean> parseFromJson(String str) {
            try {
                JSONArray jray = new JSONArray(str);
                int nlen = jray.length();
                // An empty array returns null, not an empty map, so callers must handle null.
                if (nlen == 0) {
                    return null;
                }
                Map<Integer, AntBean> map = new HashMap<>();
                for (int i = 0; i < nlen; i++) {
                    // A fresh bean is made per element so that values from one element never carry
                    // into the next.
                    AntBean bean = new AntBean();
                    // getJSONObject throws when an element is not an object. The catch below then
                    // discards every bean parsed so far.
                    JSONObject jobj = jray.getJSONObject(i);
                    if (jobj.has("antid")) {
                        // optInt yields 0 when antid is present but cannot be read as a number, so
                        // such an entry is filed under antenna 0 rather than the default 1.
                        bean.antId = jobj.optInt("antid");
                    } else {
                        bean.antId = 1;
                    }
                    if (jobj.has("readPower")) {
                        bean.read_power = jobj.optInt("readPower");
                    } else {
                        bean.read_power = -1;
                    }
                    if (jobj.has("writePower")) {
                        bean.write_power = jobj.optInt("writePower");
                    } else {
                        bean.write_power = -1;
                    }

                    if (jobj.has("enable")) {
                        // optBoolean accepts a boolean or the text "true" or "false". Any other
                        // value gives false, which disables the antenna even though a missing
                        // field would enable it.
                        bean.enable = jobj.optBoolean("enable");
                    } else {
                        bean.enable = true;
                    }
                    // Keyed by the parsed antId, so a duplicate antid overwrites the earlier bean
                    // and the map can hold fewer entries than the array.
                    map.put(bean.antId, bean);
                }
                if (!map.isEmpty()) {
                    return map;
                }
            } catch (Exception ex) {
                 Log.w(TAG, "---AntBean.parseFromJson, failed.", ex);
            }
            // Reached only after an exception, because a non-empty array always fills the map.
            return null;
        }

        /**
         * Serializes the map's beans to a JSON array string using the same field names
         * parseFromJson reads, so parsing the result rebuilds the same beans keyed by antId. It
         * returns null for a null or empty map, and null for the whole result if any bean fails.
         */
        public static String toJsonStrFromMap(Map<Integer, AntBean> map) {
            if (map == null || map.isEmpty()) {
                return null;
            }
            // Iterates the values only. Each entry's antid comes from bean.antId, not from its map
            // key, and the element order follows the map's own iteration order.
            Iterator<AntBean> iter = map.values().iterator();
            AntBean bean;
            JSONArray jray = new JSONArray();
            while (iter.hasNext()) {
                bean = iter.next();
                try {
                    JSONObject jobj = new JSONObject();
                    // antid and enable are always written. The powers are written only when set,
                    // so a bean (1, true, 2700, -1) becomes
                    // {"antid":1,"enable":true,"readPower":2700}.
                    jobj.put("antid", bean.antId);
                    jobj.put("enable", bean.enable);
                    // Skipping -1 keeps "unset" out of the JSON, and parseFromJson then restores
                    // -1 for the missing field.
                    if (bean.read_power != -1) {
                        jobj.put("readPower", bean.read_power);
                    }
                    if (bean.write_power != -1) {
                        jobj.put("writePower", bean.write_power);
                    }
                    jray.put(jobj);
                } catch (Exception ex) {
                    Log.w(TAG, "---AntBean.toJsonStrFromMap, failed.", ex);
                    return null;
                }
            }
            // A non-empty map with no failure always gives a non-empty array here, so null from
            // this line means an empty result.
            if (jray.length() > 0) {
                return jray.toString();
            }
            return null;
        }
    }
}
