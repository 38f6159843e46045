/*
 * Builds an AT+WSDNS command from a DNS server value, sends it as UDP bytes and turns the text
 * reply into a ResultResp whose result shows whether "+ok" came back.
 */
package com.gprinter.udp.wifi.set;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;

public class SettingStaDnsCommand extends CommandUDP{
    private String dns;
    public SettingStaDnsCommand(String dns){
        this.dns = dns;
    }
    @Override
    public byte[] getCommand() {
        return getAT_DNS(dns).getBytes();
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


    public String getAT_DNS(String DNS) {
        String DNSstring = "";
        // A value D gives "AT+WSDNS=D\r". An empty value returns an empty string, so zero bytes
        // are sent.
        if (!DNS.equals("")) {
            DNSstring = "AT+WSDNS=" + DNS;
            DNSstring += "\r";
        }
        return DNSstring;
    }

}
