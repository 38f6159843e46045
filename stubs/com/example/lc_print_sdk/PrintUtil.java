// Stand-in for the LC print SDK's PrintUtil (built-in printer service, outside code no registry serves):
// a plain printer device that keeps its settings for the getters, queues each print call's content,
// prints the queue on start() ("  <- printer <call>" a call) and reports that to the listener's
// onPrintCallback.
package com.example.lc_print_sdk;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PrintUtil {
    public interface PrinterBinderListener {
        void onPrintCallback(int key);

        void onVersion(String version);
    }

    /** The code start() reports when the queue has been printed. */
    public static final int PRINT_DONE = 0;
    private static final String VERSION = "LC-standin-1.0";

    /** Each print call printed by start(): its name and arguments. */
    public static final List<String> printed = new CopyOnWriteArrayList<>();
    private static final List<String> queue = new ArrayList<>();
    private static PrintUtil instance;
    private static PrinterBinderListener listener;
    private static int fontSize, concentration, feedPaperSpace, unwindPaperLen;
    private static boolean bold, mark, underLine, reverse;
    private float lineSpacing;

    public static synchronized PrintUtil getInstance(Context context) {
        if (instance == null) instance = new PrintUtil();
        return instance;
    }

    /** The service answers a new listener with its version. */
    public static synchronized void setPrintEventListener(PrinterBinderListener l) {
        listener = l;
        if (l != null) l.onVersion(VERSION);
    }

    public static synchronized void close() {
        queue.clear();
        listener = null;
        instance = null;
    }

    public static String getVersion() {
        return VERSION;
    }

    /** 1 while the printer service is open. */
    public static synchronized int getsupportprint() {
        return instance != null ? 1 : 0;
    }

    private static synchronized void add(String name, Object... args) {
        StringBuilder line = new StringBuilder(name);
        for (Object a : args) line.append(' ').append(a);
        queue.add(line.toString());
    }

    public static void start() {
        PrinterBinderListener l;
        synchronized (PrintUtil.class) {
            for (String call : queue) System.out.println("  <- printer " + call);
            printed.addAll(queue);
            queue.clear();
            l = listener;
        }
        if (l != null) l.onPrintCallback(PRINT_DONE);
    }

    public static synchronized void resetPrint() {
        queue.clear();
    }

    public static void printText(String text) {
        add("text", text);
    }

    public static void printText(int offset, int fontSize, boolean bold, boolean underLine, String text) {
        add("text", offset, fontSize, bold, underLine, text);
    }

    public static void printQR(String text) {
        add("qr", text);
    }

    public static void printQR(int offset, int size, String text) {
        add("qr", offset, size, text);
    }

    public static void printBarcode(int height, String text, int type) {
        add("barcode", height, text, type);
    }

    public static void printBarcode(int offset, int height, String text, int type, int hriPosition) {
        add("barcode", offset, height, text, type, hriPosition);
    }

    public static void printBitmap(Bitmap bitmap) {
        add("bitmap", bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    public static void printBitmap(int offset, Bitmap bitmap) {
        add("bitmap", offset, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    public static void printLine(int length) {
        add("line", length);
    }

    public void printGoToNextMark() {
        add("nextMark");
    }

    public void printGoToNextMark(int distance) {
        add("nextMark", distance);
    }

    public static void printFontSize(int size) {
        fontSize = size;
    }

    public static int getFontSize() {
        return fontSize;
    }

    public static void printTextBold(boolean b) {
        bold = b;
    }

    public static boolean isFontBold() {
        return bold;
    }

    public static void printConcentration(int level) {
        concentration = level;
    }

    public static void printEnableMark(boolean enable) {
        mark = enable;
    }

    public static boolean isBlackLabel() {
        return mark;
    }

    public static void setFeedPaperSpace(int space) {
        feedPaperSpace = space;
    }

    public static int getFeedPaperSpace() {
        return feedPaperSpace;
    }

    public static void setUnwindPaperLen(int length) {
        unwindPaperLen = length;
    }

    public static int getUnwindPaperLen() {
        return unwindPaperLen;
    }

    public static void setUnderLine(boolean b) {
        underLine = b;
    }

    public static boolean isUnderLine() {
        return underLine;
    }

    public static void setReverse(boolean b) {
        reverse = b;
    }

    public static boolean isReverse() {
        return reverse;
    }

    public void setLineSpacing(float spacing) {
        lineSpacing = spacing;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }
}
