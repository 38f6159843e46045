/*
 * Stores the last connected device name and a connection-success flag in a private
 * SharedPreferences file through one process-wide instance. Every save shares a single editor
 * created in the constructor. The getters return an empty name and false when nothing is stored.
 * The other helpers inspect or clear any named preferences file through the Context passed to
 * them.
 */
package com.elmeno.uhf.lib.adapters.newland;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class ConnectionManager {
    private static final String PREF_NAME = "MyPrefs";
    private static final String KEY_LAST_CONNECTED_DEVICE = "lastConnectedDevice";
    private static final String KEY_CONNECTION_SUCCESS = "connectionSuccess";

    /**
     * Marked volatile so that a thread seeing a non-null instance through the double-checked
     * locking also sees it fully constructed.
     */
    private static volatile ConnectionManager instance;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private ConnectionManager(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Only the context from the first call opens the preferences file; later calls ignore their
     * context.
     */
    public static ConnectionManager getInstance(Context context) {
        // Double-checked locking to reduce synchronization overhead
        if (instance == null) {
            synchronized (ConnectionManager.class) {
                if (instance == null) {
                    instance = new ConnectionManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * apply() schedules the write in the background, and commit() then writes the pending changes
     * synchronously; its boolean result is discarded.
     */
    public void saveLastConnectedDevice(String deviceName) {
        editor.putString(KEY_LAST_CONNECTED_DEVICE, deviceName);
        editor.apply();
        editor.commit();
    }
    public  void clearLastConnectDevice(){
        editor.remove(KEY_LAST_CONNECTED_DEVICE);
        editor.apply();
        editor.commit();
    }
    public void saveConnectionSuccess(boolean success) {
        editor.putBoolean(KEY_CONNECTION_SUCCESS, success);
        editor.apply();
        editor.commit();
    }

    /**
     * Returns an empty string if no device was saved or after clearLastConnectDevice.
     */
    public String getLastConnectedDevice() {
        return sharedPreferences.getString(KEY_LAST_CONNECTED_DEVICE, "");
    }

    public boolean getConnectionSuccess() {
        return sharedPreferences.getBoolean(KEY_CONNECTION_SUCCESS, false);
    }

    /**
     * Builds the path from the parent of getFilesDir plus shared_prefs/<prefName>.xml and checks
     * only that this file exists on disk.
     */
    public boolean isSharedPreferencesExists(Context context, String prefName) {
        String sharedPrefsDir = context.getFilesDir().getParent() + "/shared_prefs/";
        File file = new File(sharedPrefsDir + prefName + ".xml");
        return file.exists();
    }

    public boolean isSharedPreferencesEmpty(Context context, String prefName) {
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return preferences.getAll().isEmpty();
    }

    /**
     * Uses its own editor rather than the shared field and removes every key in the named file.
     */
    public void clearSharedPreferences(Context context, String prefName) {
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    public interface ConnectionCallback {
        void onConnectionSuccess(String deviceName);
        void onConnectionFailure();
    }
}
