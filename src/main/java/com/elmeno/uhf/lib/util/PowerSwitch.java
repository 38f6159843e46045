/*
 * Switches the UHF reader's power by writing "1" or "0" to sysfs control files, and only on
 * devices where UHFConstants.isNewlandPDA() is true; elsewhere it reports success without touching
 * anything. powerOn and powerOff funnel into powerDriver, which tries three routes in turn: the
 * power_driver path of the first Newland config entry, then the droi gpio vbat/ldo pair, then the
 * nls_serial switch. The first route that applies decides the result.
 */
package com.elmeno.uhf.lib.util;

import android.util.Log;

import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.adapters.UHFConfigInfo;

import java.io.File;
import java.io.FileWriter;

public class PowerSwitch
{
  private static final String TAG = "PowerSwitch";
    private static final String POWER_PATH = "/sys/bus/platform/devices/newland-platform/uhf_power";
  private static final String POWER_ON = "1";
  private static final String POWER_OFF = "0";

  public static boolean powerOn()
  {
    return powerBase(POWER_ON);
  }
  
  public static boolean powerOff()
  {
    return powerBase(POWER_OFF);
  }

  private static boolean powerBase(String status)
  {
    // Any status other than "1" is treated as power off.
    return powerDriver(POWER_ON.equals(status));
  }

  public static boolean powerDriver(boolean on)
  {
    if (!UHFConstants.isNewlandPDA()) {
      return true;
    }
    Log.d(TAG, "Enter Power driver, : " + on);
    try
    {
      // If this block throws, the error is only logged and control falls through to the gpio
      // routes, as it does when the configured file doesn't exist.
      UHFConfigInfo configInfo = UHFConstants.getNewlandUHFConfigs().get(0);
      File powerFile = new File(configInfo.power_driver);
      if (powerFile.exists())
      {
        FileWriter powerFW = new FileWriter(configInfo.power_driver);
        powerFW.write(on ? POWER_ON : POWER_OFF);
        powerFW.close();
        Log.d(TAG, "Power driver, " + configInfo.power_driver + ",Power state: " + (on ? "POWER ON." : "POWER DOWN."));
        Thread.sleep(500L);
        return true;
      }
    } catch (Exception e) {
      Log.w(TAG, "Power driver, write power on data error.", e);
    }

    // Once rfid_vbat_en exists this route is the one used; it returns false if a write throws.
    File f = new File("/sys/devices/platform/droi_gpio_common/rfid_vbat_en");
    if (f.exists()) {
      try {
        FileWriter fw = new FileWriter(f);
        fw.write(on ? POWER_ON : POWER_OFF);
        fw.close();
        Log.d(TAG, "Power driver: " + f.getAbsolutePath() + ", Power state: " + (on ? "POWER ON." : "POWER DOWN."));
        Thread.sleep(100L);
        // The ldo enable gets the same value as vbat, written 100 ms after it.
        fw = new FileWriter(new File("/sys/devices/platform/droi_gpio_common/rfid_ldo_en"));
        fw.write(on ? POWER_ON : POWER_OFF);
        fw.close();
        Log.d(TAG, "Power driver: /sys/devices/platform/droi_gpio_common/rfid_ldo_en" + ", Power state: " + (on ? "POWER ON." : "POWER DOWN."));
        Thread.sleep(100L);
      } catch (Exception e) {
        Log.w(TAG, "Power driver, write power on data error.", e);
        return false;
      }
      return true;
    }
    try
    {
      FileWriter powerFW = new FileWriter("/sys/bus/platform/devices/sys_switch.0/nls_serial");
      // Only power-on writes to nls_serial; power-off opens and closes the file without writing
      // and still returns true.
      if (on) {
        powerFW.write("txrx=serial");
        Log.d(TAG, "Power driver, nls_serial : " + (on ? "txrx=serial" : "txrx=gpio"));
      }
      powerFW.close();
      Thread.sleep(50L);
      return true;
    } catch (Exception e) {
      Log.w(TAG, "Power driver, write gpio to serial error.", e);
    }return false;
  }
}
