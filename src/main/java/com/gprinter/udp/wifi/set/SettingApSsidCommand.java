/*
 * Builds an AT+WAP command from an SSID, sends it as UDP bytes and turns the text reply into a
 * ResultResp. The constructor records in valid whether an SSID was given, and getCommand checks
 * that flag before building any text.
 */
package com.gprinter.udp.wifi.set;

import android.text.TextUtils;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;

public class SettingApSsidCommand extends CommandUDP{
    private String ssid;
    private boolean valid = false;
    public SettingApSsidCommand(String ssid){
        // A null or empty SSID leaves valid false and ssid unset, so getCommand later returns null
        // instead of bytes.
        if(TextUtils.isEmpty(ssid)){
            valid = false;
            return;
        }
        valid = true;
        this.ssid = ssid;
    }
    @Override
    public byte[] getCommand() {
        if(!valid){
            return null;
        }
        return getAT_WAP(ssid).getBytes();
    }

    @Override
    public Response resolveResponseData(long ignore, byte[] data) {
        if(data != null) {
            try {
                String s = new String(data);
                ResultResp response = new ResultResp();
                // The result is true only when the reply, decoded with the platform default
                // charset, contains "+ok". Null data gives a null Response.
                if (s.contains("+ok")) {
                    response.setResult(true);
                } else {
                    response.setResult(false);
                }
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }


    public String getAT_WAP(String wssidstring) {
        String WAPstring="";
        if (!wssidstring.equals(""))
        {
            // The mode text "11BGN" and channel "CH1" are fixed, so ssid "Shop" gives
            // "AT+WAP=11BGN,Shop,CH1\r".
            WAPstring="AT+WAP=11BGN,"+wssidstring;
            WAPstring+=",";
            WAPstring+="CH1";
            WAPstring+="\r";
        }
        return WAPstring;
    }

}
