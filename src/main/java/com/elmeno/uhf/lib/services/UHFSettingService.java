/*
 * Keeps UHF settings in private shared preferences and uses the group to decide whether a change
 * must first be accepted by the adapter. Module settings can only be changed after effectParams
 * has supplied an adapter.
 */
package com.elmeno.uhf.lib.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.adapters.UHFBaseAdapter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Saved UHF settings, stored as "group/name" = value. Module settings go through the current
 * adapter and are saved when it accepts them; output settings are the service's own.
 */
public class UHFSettingService {
    /**
     * setParam saves these groups directly, without asking the adapter, and effectParams skips
     * them.
     */
    private static final List<String> SERVICE_GROUPS = Arrays.asList("DATA_ENCODE", "TAG_SENDER",
            "EXTEND_OUTPUT_MODE", "INV_FINDER_MODE", "OUTPUT_CUSTOM_EMULATE_KEY");

    private final SharedPreferences mPrefs;
    private UHFBaseAdapter mAdapter;

    public UHFSettingService(Context context) {
        mPrefs = context.getSharedPreferences("uhf_settings", Context.MODE_PRIVATE);
    }

    public String getParam(String group, String name, String defValue) {
        return mPrefs.getString(group + "/" + name, defValue);
    }

    /**
     * A missing key returns the default's own text, which parses back to defValue. A stored value
     * that is not a number also falls back to defValue.
     */
    public int getIntParamValue(String group, String name, int defValue) {
        try {
            return Integer.parseInt(getParam(group, name, String.valueOf(defValue)));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public UHFReader.READER_STATE setParam(String group, String name, String value) {
        UHFReader.READER_STATE er = UHFReader.READER_STATE.OK_ERR;
        // A module group is saved only if the adapter returns OK_ERR. With no adapter yet, the
        // result is INVALID_READER_HANDLE and nothing is stored.
        if (!SERVICE_GROUPS.contains(group)) {
            // The field is read once into a local, so the null check and the call use the same
            // adapter.
            UHFBaseAdapter adapter = mAdapter;
            er = adapter == null ? UHFReader.READER_STATE.INVALID_READER_HANDLE : adapter.setParam(group, name, value);
        }
        if (er == UHFReader.READER_STATE.OK_ERR) {
            mPrefs.edit().putString(group + "/" + name, value).commit();
        }
        return er;
    }

    /**
     * Makes a the current adapter and applies the saved module settings to it.
     */
    public void effectParams(UHFBaseAdapter a) {
        mAdapter = a;
        for (Map.Entry<String, ?> e : mPrefs.getAll().entrySet()) {
            // The key is split at the first slash only, so "G/a/b" gives group "G" and name "a/b".
            // A key with no slash is skipped.
            String[] key = e.getKey().split("/", 2);
            if (key.length == 2 && !SERVICE_GROUPS.contains(key[0])) {
                // The adapter's result is ignored here. Each stored value is passed on as text.
                a.setParam(key[0], key[1], String.valueOf(e.getValue()));
            }
        }
    }

    /**
     * Removes every stored key, from service and module groups alike, and returns the result of
     * commit().
     */
    public boolean clearSavedUHFSettings() {
        return mPrefs.edit().clear().commit();
    }
}
