/*
 * Builds an AT+WSKEY command from a station password, sends it as UDP bytes and turns the text
 * reply into a ResultResp. The password alone picks between an open setting and a WPA2PSK/AES
 * setting.
 */
package com.gprinter.udp.wifi.set;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;

public class SettingStaPwdCommand extends CommandUDP{
    private String pwd;
    public SettingStaPwdCommand(String pwd){
        this.pwd = pwd;
    }
    @Override
    public byte[] getCommand() {
        return getAT_WSAKEY(pwd).getBytes();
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


    public String getAT_WSAKEY(String str) {
        String WSAKEYstring = new String();

        // An empty password gives "AT+WSKEY=OPEN,NONE\r". Any other value gives
        // "AT+WSKEY=WPA2PSK,AES,<pwd>\r".
        if (str.equals(""))
        {
            WSAKEYstring="AT+WSKEY=OPEN,NONE";
            WSAKEYstring+="\r";
        }
        else
        {
            WSAKEYstring="AT+WSKEY=WPA2PSK,AES,";
            WSAKEYstring+=str;
            WSAKEYstring+="\r";
        }

        return WSAKEYstring;
    }

}
