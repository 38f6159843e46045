/*
 * Builds an AT+WANN command that sets the station network to either DHCP or static addressing,
 * sends it as UDP bytes and turns the text reply into a ResultResp. The one-argument constructor
 * sets only the dhcp flag, while the four-argument one also stores the static IP, mask and gateway
 * that getCommand reads when dhcp is false.
 */
package com.gprinter.udp.wifi.set;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;

public class SettingStaLannCommand extends CommandUDP{
    private boolean dhcp;
    private String ip;
    private String mask;
    private String gateWay;
    public SettingStaLannCommand(boolean dhcp){
        this.dhcp = dhcp;
    }

    public SettingStaLannCommand(boolean dhcp, String ip, String mask, String gateWay){
        this.dhcp = dhcp;
        this.ip = ip;
        this.mask = mask;
        this.gateWay = gateWay;
    }
    @Override
    public byte[] getCommand() {
        return getAT_WANN(dhcp, ip, mask, gateWay).getBytes();
    }

    @Override
    public Response resolveResponseData(long ignore, byte[] data) {
        // Null data gives a null Response. Otherwise the result is true only when the decoded
        // reply contains "+ok".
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


    public String getAT_WANN(boolean isUsedDHCP, String strIP, String strMask,
                             String strGateway) {
        String WANNstring = new String();

        // With DHCP on, the result is "AT+WANN=DHCP\r" and the IP, mask and gateway are ignored.
        if (isUsedDHCP) {
            WANNstring = "AT+WANN=DHCP";
            WANNstring += "\r";
            return WANNstring;
        }
        WANNstring = "AT+WANN=static,";
        WANNstring += strIP;
        WANNstring += ",";
        WANNstring += strMask;
        WANNstring += ",";
        WANNstring += strGateway;
        WANNstring += "\r";
        return WANNstring;
    }
}
