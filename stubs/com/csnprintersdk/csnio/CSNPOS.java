// Stand-in for the CSN printer SDK's command layer (com.csnprintersdk.csnio, outside code no registry
// serves): a plain printer device that sends each print call, as a line of text, to the port, and
// answers the status query from the status it keeps.
package com.csnprintersdk.csnio;

import android.graphics.Bitmap;

import java.nio.charset.Charset;

/**
 * Each print call writes its name and arguments as one GBK text line to the port set by Set, and
 * returns true only when the port accepted every byte; with no port set, it returns false.
 * POS_RTQueryStatus sends nothing; it copies the kept status byte while a port is open, and
 * ignores its type, timeout and retries arguments.
 */
public class CSNPOS {
    /** The printer's real-time status byte: 0x04 cover open, 0x20 paper out. */
    public volatile byte status;
    private CSNUSBPrinting io;

    public void Set(CSNUSBPrinting io) {
        this.io = io;
    }

    private boolean take(String name, Object... args) {
        StringBuilder line = new StringBuilder(name);
        for (Object a : args) line.append(' ').append(a);
        byte[] bytes = (line + "\n").getBytes(Charset.forName("GBK"));
        return io != null && io.Write(bytes) == bytes.length;
    }

    public boolean POS_RTQueryStatus(byte[] status, int type, int timeout, int retries) {
        if (io == null || !io.IsOpened()) return false;
        status[0] = this.status;
        return true;
    }

    public boolean POS_PrintPicture(Bitmap bitmap, int x, int y, int width) {
        return take("POS_PrintPicture", bitmap.getWidth() + "x" + bitmap.getHeight(), x, y, width);
    }

    public boolean POS_S_TextOut(String text, int x, int y, int font, int rotate, int multi) {
        return take("POS_S_TextOut", text, x, y, font, rotate, multi);
    }

    public boolean POS_TextOut(String text, int x, int y, int font, int height, int width, int align) {
        return take("POS_TextOut", text, x, y, font, height, width, align);
    }

    public boolean POS_S_SetBarcode(String text, int x, int y, int type, int height, int narrow, int rotate) {
        return take("POS_S_SetBarcode", text, x, y, type, height, narrow, rotate);
    }

    public boolean POS_S_SetQRcode(String text, int x, int y, int width) {
        return take("POS_S_SetQRcode", text, x, y, width);
    }

    public boolean POS_DoubleQRCode(String text, int x, int y, int width, String text2, int x2, int y2, int width2,
                                    int pitch) {
        return take("POS_DoubleQRCode", text, x, y, width, text2, x2, y2, width2, pitch);
    }

    public boolean POS_FeedLine() {
        return take("POS_FeedLine");
    }

    public boolean POS_S_Align(int align) {
        return take("POS_S_Align", align);
    }

    public boolean POS_SetLineHeight(int height) {
        return take("POS_SetLineHeight", height);
    }

    public boolean POS_Reset() {
        return take("POS_Reset");
    }

    public boolean POS_SetMotionUnit(int horizontal, int vertical) {
        return take("POS_SetMotionUnit", horizontal, vertical);
    }

    public boolean POS_S_SetAreaWidth(int width) {
        return take("POS_S_SetAreaWidth", width);
    }

    public boolean POS_SetDoubleByteMode() {
        return take("POS_SetDoubleByteMode");
    }

    public boolean POS_SetSingleByteMode() {
        return take("POS_SetSingleByteMode");
    }

    public boolean POS_SetDoubleByteEncoding(int codePage) {
        return take("POS_SetDoubleByteEncoding", codePage);
    }

    public boolean POS_FullCutPaper() {
        return take("POS_FullCutPaper");
    }

    public boolean POS_HalfCutPaper() {
        return take("POS_HalfCutPaper");
    }

    public boolean POS_Beep(int count, int times) {
        return take("POS_Beep", count, times);
    }

    public boolean POS_KickDrawer(int id, int time) {
        return take("POS_KickDrawer", id, time);
    }

    public boolean POS_SetPrintSpeed(int speed) {
        return take("POS_SetPrintSpeed", speed);
    }

    public boolean POS_SetBasic(int field1, int field2, int field3, int field4, int field5) {
        return take("POS_SetBasic", field1, field2, field3, field4, field5);
    }
}
