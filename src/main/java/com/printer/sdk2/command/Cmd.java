package com.printer.sdk2.command;

import com.printer.sdk2.PrinterResponse;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * A printer command: the bytes its builder methods append, plus how a reply to it is awaited.
 */
public class Cmd {
    private static final Charset CHARSET = Charset.forName("GBK");

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private PrinterResponse<byte[]> responseListener;
    private long writeTimeStamp;

    public synchronized void addData(byte b) {
        buffer.write(b);
    }

    public synchronized void addData(byte[] data) {
        if (data != null && data.length > 0) {
            buffer.write(data, 0, data.length);
        }
    }

    public synchronized void addData(String text) {
        if (text != null) {
            addData(text.getBytes(CHARSET));
        }
    }

    /**
     * A copy of the bytes added so far.
     */
    public synchronized byte[] getBytes() {
        return buffer.toByteArray();
    }

    public PrinterResponse<byte[]> getResponseListener() {
        return responseListener;
    }

    public void setResponseListener(PrinterResponse<byte[]> responseListener) {
        this.responseListener = responseListener;
    }

    /**
     * True for a command whose reply comes in pieces, collected until the response timeout.
     */
    public boolean isReadUntilTimeout() {
        return false;
    }

    /**
     * How long a reply is awaited, in ms.
     */
    public long getResponseTimeout() {
        return 3000;
    }

    public long getWriteTimeStamp() {
        return writeTimeStamp;
    }

    public void setWriteTimeStamp(long writeTimeStamp) {
        this.writeTimeStamp = writeTimeStamp;
    }
}
