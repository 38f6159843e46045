/*
 * Bridges to scanner settings held in platform classes that are loaded by name at runtime. Each
 * accessor uses reflection and falls back to a default or an empty result instead of throwing when
 * those classes are absent. Global's key and value constants are looked up once, when Global is
 * initialized, with literals as fallback. Its get and put methods forward to the platform's
 * ScanSettings.Global string storage, and the int and long variants convert through decimal
 * strings.
 */
package com.elmeno.uhf.lib.scanner;

import android.content.ContentResolver;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 扫描相关设置
 */
public class ScanSettings {

    public static final String TAG = "ScanSettings";

    public static HashMap<String, String> getCache() {
        HashMap<String, String> cache = new HashMap<>();
        try {
            // The scan manager singleton is fetched reflectively and its getScanSettings result is
            // returned as-is; if the class or either method cannot be reached, callers get the
            // empty map created above.
            Class<?> ScanManagerClz = Class.forName("com.elmeno.android.scan.ScanManager");
            Object mInstance = ScanManagerClz.getMethod("getInstance").invoke(ScanManagerClz);
            Method method = ScanManagerClz.getMethod("getScanSettings");
            cache = (HashMap<String, String>) method.invoke(mInstance);
        } catch (Exception e) {
            Log.w(TAG, "Get scanner settings cache failed.", e);
        }
        return cache;
    }

    public static class Global {

        // =======================ScanSettings=================================
        public static final String TRIGGER_MODE_MAIN = getStringFieldValue("TRIGGER_MODE_MAIN", "trigger_mode_main");
        public static final String TRIGGER_MODE_LEFT = getStringFieldValue("TRIGGER_MODE_LEFT", "trigger_mode_left");
        public static final String TRIGGER_MODE_RIGHT = getStringFieldValue("TRIGGER_MODE_RIGHT", "trigger_mode_right");
        public static final String TRIGGER_MODE_BACK = getStringFieldValue("TRIGGER_MODE_BACK", "trigger_mode_back");
        public static final String KEYBOARD_SCAN_KEY_MAIN = getStringFieldValue("KEYBOARD_SCAN_KEY_MAIN", "keyboard_scan_key_main");
        public static final String KEYBOARD_SCAN_KEY_LEFT = getStringFieldValue("KEYBOARD_SCAN_KEY_LEFT", "keyboard_scan_key_left");
        public static final String KEYBOARD_SCAN_KEY_RIGHT = getStringFieldValue("KEYBOARD_SCAN_KEY_RIGHT", "keyboard_scan_key_right");
        public static final String KEYBOARD_SCAN_KEY_BACK = getStringFieldValue("KEYBOARD_SCAN_KEY_BACK", "keyboard_scan_key_back");

        /**
         * Same fallback for values: 1 and 0 are used when the platform constants cannot be read.
         */
        public static final int VALUE_TRIGGER_ON = getIntFieldValue("VALUE_TRIGGER_ON", 1);
        public static final int VALUE_TRIGGER_OFF = getIntFieldValue("VALUE_TRIGGER_OFF", 0);

        /**
         * Any reflection failure, such as a missing class, a missing field or a field of another
         * type, returns defaultValue without logging.
         */
        private static int getIntFieldValue(String name, int defaultValue) {
            try {
                Field field = Class.forName("com.elmeno.android.scan.ScanSettingValues").getDeclaredField(name);
                return field.getInt(Class.forName("com.elmeno.android.scan.ScanSettingValues"));
            } catch (Exception e) {
                return defaultValue;
            }
        }

        private static long getLongFieldValue(String name, long defaultValue) {
            try {
                Field field = Class.forName("com.elmeno.android.scan.ScanSettingValues").getDeclaredField(name);
                return field.getLong(Class.forName("com.elmeno.android.scan.ScanSettingValues"));
            } catch (Exception e) {
                Log.w("TAG", e);
                return defaultValue;
            }
        }

        private static String getStringFieldValue(String name, String defaultValue) {
            try {
                Class<?> ScanSettingValuesClz = Class.forName("com.elmeno.android.scan.ScanSettingValues");
                Field field = ScanSettingValuesClz.getDeclaredField(name);
                return (String) field.get(name);
            } catch (Exception e) {
                return defaultValue;
            }
        }

        /**
         * Invoked as a static method on the platform's Global class, returning its Boolean result.
         * It returns false after logging when the class, the method or the call fails.
         */
        public static boolean putString(ContentResolver cr, String key, String value) {
            try {
                Class<?> GlobalClz = Class.forName("com.elmeno.android.scan.ScanSettings$Global");
                Method method = GlobalClz.getMethod("putString", ContentResolver.class, String.class, String.class);
                return (Boolean) method.invoke(GlobalClz, cr, key, value);
            } catch (Exception e) {
                Log.w(TAG, "Can't set key " + key, e);
                return false;
            }
        }

        public static boolean putInt(ContentResolver cr, String key, int value) {
            try {
                // Values are stored as decimal strings, so putInt(cr, key, 5) writes "5" and
                // getInt reads it back by parsing.
                return putString(cr, key, String.valueOf(value));
            } catch (Exception e) {
                Log.w(TAG, "Can't set key " + key, e);
                return false;
            }
        }

        public static boolean putLong(ContentResolver cr, String key, long value) {
            try {
                return putString(cr, key, String.valueOf(value));
            } catch (Exception e) {
                Log.w(TAG, "Can't set key " + key, e);
                return false;
            }
        }

        public static String getString(ContentResolver cr, String key, String defaultValue) {
            try {
                Class<?> GlobalClz = Class.forName("com.elmeno.android.scan.ScanSettings$Global");
                Method method = GlobalClz.getMethod("getString", ContentResolver.class, String.class, String.class);
                // A failed reflective lookup is logged and yields the caller's defaultValue.
                return (String) method.invoke(GlobalClz, cr, key, defaultValue);
            } catch (Exception e) {
                Log.w(TAG, "query " + key + " failed!", e);
                return defaultValue;
            }
        }

        public static int getInt(ContentResolver cr, String key, int defaultValue) {
            try {
                // Passing null as the default lets a missing key be told apart from a stored
                // value. A stored non-number such as "abc" makes parseInt throw, which is caught
                // and gives defaultValue.
                String value = getString(cr, key, null);
                if (value != null) {
                    return Integer.parseInt(value);
                }
                return defaultValue;
            } catch (Exception e) {
                Log.w(TAG, "query " + key + " failed!", e);
                return defaultValue;
            }
        }

        public static long getLong(ContentResolver cr, String key, long defaultValue) {
            try {
                // Same as getInt but parsed as long, so a stored value beyond int range such as
                // "5000000000" is kept.
                String value = getString(cr, key, null);
                if (value != null) {
                    return Long.parseLong(value);
                }
                return defaultValue;
            } catch (Exception e) {
                Log.w(TAG, "query " + key + " failed!", e);
                return defaultValue;
            }
        }
    }

}
