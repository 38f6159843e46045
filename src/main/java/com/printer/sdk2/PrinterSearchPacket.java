package com.printer.sdk2;

import com.printer.sdk2.model.WifiPrinterDevice;

import java.nio.charset.StandardCharsets;

/**
 * The UDP broadcast probe of the network search and the parser of its replies. A printer answers
 * "PSDK-PRINTER ip port name"; any other reply is not a printer.
 */
public class PrinterSearchPacket {
    private static final String PROBE = "PSDK-SEARCH";
    private static final String REPLY = "PSDK-PRINTER";

    public byte[] getBytes() {
        return PROBE.getBytes(StandardCharsets.US_ASCII);
    }

    public static WifiPrinterDevice parse(byte[] response) {
        if (response == null) {
            return null;
        }
        String[] parts = new String(response, StandardCharsets.UTF_8).trim().split(" ", 4);
        if (parts.length < 3 || !REPLY.equals(parts[0])) {
            return null;
        }
        try {
            return new WifiPrinterDevice(parts[1], Integer.parseInt(parts[2]), parts.length > 3 ? parts[3] : parts[1]);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
