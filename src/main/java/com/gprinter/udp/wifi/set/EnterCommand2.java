/*
 * Sends "AT+VER" followed by a carriage return as a UDP command and reports success whenever any
 * reply arrives, without reading what the reply says.
 */
package com.gprinter.udp.wifi.set;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;
import com.gprinter.udp.wifi.EnterResp;

public class EnterCommand2 extends CommandUDP{



    @Override
    public byte[] getCommand() {
        return "AT+VER\r".getBytes();
    }

    @Override
    public Response resolveResponseData(long ignore, byte[] data) {
        // Only the null check on data decides the result, and an exception while building the
        // response returns null instead of a response.
        EnterResp resp = null;
        try {
            resp = new EnterResp();
            if(data != null) {
                resp.setResult(true);

            } else {
                resp.setResult(false);

            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return resp;
    }
}
