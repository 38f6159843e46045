/*
 * Initialises PrinterHelper with the Application when the uni-app host process starts; sub-process
 * creation does nothing.
 */
package com.hk.cyrerel;

import android.app.Application;

import com.allavio.esc.PrinterHelper;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class HKAppProxy implements UniAppHookProxy {

    @Override
    public void onCreate(Application application) {
        PrinterHelper.init(application);
    }

    @Override
    public void onSubProcessCreate(Application application) {

    }
}
