/*
 * Builds an AT+WSSSID command from the station SSID, sends it as UDP bytes and turns the text
 * reply into a ResultResp. The constructor sets valid, and getCommand returns null instead of
 * bytes when no SSID was given.
 */
package com.gprinter.udp.wifi.set;

import android.text.TextUtils;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;

public class SettingStaSsidCommand extends CommandUDP{
    private String ssid;
    private boolean valid = false;
    public SettingStaSsidCommand(String ssid){
        // TextUtils.isEmpty treats both null and "" as missing, so valid stays false and ssid
        // stays unset.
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
        return getAT_WSSSID(ssid).getBytes();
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


    /**
     * For example, "Shop" gives "AT+WSSSID=Shop\r". An empty value returns an empty string.
     */
    public String getAT_WSSSID(String wssidstring) {
        String WSSIDstring="";
        if (!wssidstring.equals(""))
        {
            WSSIDstring="AT+WSSSID=";
            WSSIDstring+=wssidstring;
            WSSIDstring+="\r";
        }
        return WSSIDstring;
    }
}
