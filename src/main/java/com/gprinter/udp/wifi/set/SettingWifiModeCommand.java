/*
 * Builds an AT+WMODE command from a mode string, sends it as UDP bytes and turns the text reply
 * into a ResultResp. The constructor records in valid whether a mode was given, and getCommand
 * returns null instead of bytes when it was not.
 */
package com.gprinter.udp.wifi.set;

import android.text.TextUtils;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;

public class SettingWifiModeCommand extends CommandUDP {
    private String mode;
    private boolean valid = false;
    public SettingWifiModeCommand (String mode){
        // Both null and "" count as missing here, which leaves valid false and mode unset.
        if(TextUtils.isEmpty(mode)){
            valid = false;
            return;
        }
        valid =true;
        this.mode = mode;
    }
    @Override
    public byte[] getCommand() {
        if(!valid){
            return null;
        }
        return getAT_WMODE(mode).getBytes();
    }

    @Override
    public Response resolveResponseData(long ignore, byte[] data) {
        if(data != null) {
            try {
                String s = new String(data);
                ResultResp response = new ResultResp();
                // The result is true only when the decoded reply contains "+ok". Null data gives a
                // null Response.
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

    /**
     * The mode text is appended unchecked, so mode M gives "AT+WMODE=M\r", and an empty value
     * returns an empty string.
     */
    public String getAT_WMODE(String wmodestring) {
        String WMODEstring = "";
        if (!wmodestring.equals("")) {
            WMODEstring = "AT+WMODE=";
            WMODEstring += wmodestring;
            WMODEstring += "\r";
        }
        return WMODEstring;
    }
}
