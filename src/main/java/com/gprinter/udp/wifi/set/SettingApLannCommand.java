/*
 * Builds an AT+LANN command from an IP and a mask, sends it as UDP bytes and turns the text reply
 * into a ResultResp. Each getCommand call rebuilds the text from the values given to the
 * constructor.
 */
package com.gprinter.udp.wifi.set;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;

public class SettingApLannCommand extends CommandUDP{
    private String ip;
    private String mask;
    public SettingApLannCommand(String ip, String mask){
        this.ip = ip;
        this.mask = mask;
    }
    @Override
    public byte[] getCommand() {
        return getAT_LANN(ip, mask).getBytes();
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


    /**
     * With ip A and mask M the result is "AT+LANN=A,M\r". An empty ip skips the build and returns
     * an empty string, so getCommand sends zero bytes.
     */
    public String getAT_LANN(String ip,String mask) {
        String LANNstring="";
        if (!ip.equals(""))
        {
            LANNstring="AT+LANN="+ip;
            LANNstring+=",";
            LANNstring+=mask;
            LANNstring+="\r";
        }
        return LANNstring;
    }

}
