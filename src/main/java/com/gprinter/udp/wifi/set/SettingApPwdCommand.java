/*
 * Builds an AT+WAKEY command from a password, sends it as UDP bytes and turns the text reply into
 * a ResultResp. The password alone picks between an open setting and a WPA2PSK/AES setting.
 */
package com.gprinter.udp.wifi.set;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;

public class SettingApPwdCommand extends CommandUDP{
    private String pwd;
    public SettingApPwdCommand(String pwd){
        this.pwd = pwd;
    }
    @Override
    public byte[] getCommand() {
        return getAT_WAKEY(pwd).getBytes();
    }

    @Override
    public Response resolveResponseData(long ignore, byte[] data) {
        // Null data gives a null Response. Otherwise the result is true only when the reply,
        // decoded with the platform default charset, contains "+ok".
        if(data != null) {
            try {
                String s = new String(data);
                ResultResp response = new ResultResp();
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


    public String getAT_WAKEY(String str) {
        String WAKEYstring = new String();

        // An empty password selects "AT+WAKEY=OPEN,NONE\r". Any other value gives
        // "AT+WAKEY=WPA2PSK,AES,<pwd>\r", with the password appended as is.
        if (str.equals(""))
        {
            WAKEYstring="AT+WAKEY=OPEN,NONE";
            WAKEYstring+="\r";
        }
        else
        {
            WAKEYstring="AT+WAKEY=WPA2PSK,AES,";
            WAKEYstring+=str;
            WAKEYstring+="\r";
        }

        return WAKEYstring;
    }

}
