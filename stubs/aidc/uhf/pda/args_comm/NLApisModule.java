// Stand-in for the UHF reader's native API (aidc.uhf.pda.args_comm.NLApisModule): a plain reader on a serial
// device file. Settings: system property "aidc.uhf.module_id" (module id the port reports, default 2) and
// "aidc.uhf.tags" (comma-separated EPC hex strings the reader sees, one event 12 each per inventory start).
// A network reader is a TCP connection to "ip", port; the peer closing it is event 99 (link lost).
package aidc.uhf.pda.args_comm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class NLApisModule {
    private static final int OK = 0, ERR = 1, NO_TAG = 4;

    public Handler mUIHandler;
    private Closeable mPort;
    private String mDev, mModel;
    private final Map<Class<?>, Object> mSaved = new HashMap<>();
    private byte mGen2x;
    private volatile Thread mInventory;

    public static int nlUrmFetchUartModuleID(String dev) {
        return dev != null && new File(dev).exists() ? Integer.getInteger("aidc.uhf.module_id", 2) : -1;
    }

    public static byte[] hexStrToBytes(String hex) {
        if (hex == null) return new byte[0];
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    public static String bytesToHexStr(byte[] b, int off, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = off; b != null && i < off + len && i < b.length; i++) sb.append(String.format("%02X", b[i]));
        return sb.toString();
    }

    private int open(String dev, String model) {
        if (!new File(dev).exists()) return ERR;
        try {
            mPort = new RandomAccessFile(dev, "rw");
            mDev = dev;
            mModel = model;
            return OK;
        } catch (IOException e) {
            return ERR;
        }
    }

    private int close() {
        nlUFCInvStop();
        try {
            if (mPort != null) mPort.close();
        } catch (IOException ignored) {
        }
        mPort = null;
        return OK;
    }

    private int openNet(String ip, short port, String model) {
        final Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(ip, port & 0xFFFF), 3000);
        } catch (IOException | IllegalArgumentException e) {
            return ERR;
        }
        mPort = s;
        mDev = ip + ":" + (port & 0xFFFF);
        mModel = model;
        new Thread(() -> {
            try {
                while (s.getInputStream().read() >= 0) ;
            } catch (IOException ignored) {
            }
            if (!s.isClosed()) post(99, new byte[0]);
        }).start();
        return OK;
    }

    public int urf520OpenNetClient(String ip, short port) { return openNet(ip, port, "URF520"); }
    public int urf520CloseNetClient() { return close(); }
    public int urf100OpenNetClient(String ip, short port) { return openNet(ip, port, "URF100"); }
    public int urf100CloseNetClient() { return close(); }
    public int urf520OpenUart(String dev) { return open(dev, "URF520"); }
    public int urf520CloseUart() { return close(); }
    public int urf100OpenUart(String dev) { return open(dev, "URF100"); }
    public int urf100CloseUart() { return close(); }
    public int urf120OpenUart(String dev) { return open(dev, "URF120"); }
    public int urf120CloseUart() { return close(); }
    public int urm300V2Open(String dev, int baud) { return open(dev, "URM300"); }
    public int urm300V2Close() { return close(); }
    public int urm500Open(String dev, int baud) { return open(dev, "URM500"); }
    public int urm500Close() { return close(); }

    public int nlUFCGetFactoryInfo(NLUrmFactoryInfoT info) {
        if (mPort == null) return ERR;
        info.sku = mModel;
        info.mid = String.valueOf(nlUrmFetchUartModuleID(mDev));
        info.sn = mDev;
        info.date = "";
        info.name = "";
        return OK;
    }

    public int nlUFCInvStart() {
        if (mPort == null) return ERR;
        final String[] epcs = System.getProperty("aidc.uhf.tags", "").split(",");
        Thread t = new Thread(() -> {
            for (String epc : epcs) {
                if (epc.isEmpty() || mInventory != Thread.currentThread()) continue;
                NLInvTagT tag = new NLInvTagT();
                tag.ant = 1;
                tag.rssi = -50;
                tag.freq = NLArgUrmDefines.DEF_FREQS_CHINA[0];
                tag.epc = hexStrToBytes(epc.trim());
                tag.pc = new byte[]{(byte) (tag.epc.length / 2 << 3), 0};
                tag.embData = new byte[0];
                post(12, tag.toBytes());
            }
        });
        mInventory = t;
        t.start();
        return OK;
    }

    public int nlUFCInvStop() {
        mInventory = null;
        return mPort == null ? ERR : OK;
    }

    private void post(int event, byte[] msg) {
        Handler h = mUIHandler;
        if (h == null) return;
        Message m = h.obtainMessage();
        Bundle b = new Bundle();
        b.putInt("event", event);
        b.putByteArray("Msg", msg);
        m.setData(b);
        m.sendToTarget();
    }

    /** Settings the module keeps: a set stores a copy of the struct, a get copies it back. */
    private int save(Object o) {
        if (mPort == null) return ERR;
        mSaved.put(o.getClass(), copy(o, newOf(o)));
        return OK;
    }

    private int load(Object o) {
        if (mPort == null) return ERR;
        Object s = mSaved.get(o.getClass());
        if (s != null) copy(s, o);
        return OK;
    }

    private static Object newOf(Object o) {
        try {
            return o.getClass().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object copy(Object from, Object to) {
        try {
            for (Field f : from.getClass().getFields()) f.set(to, f.get(from));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return to;
    }

    public int nlUFCGetAntsPower(NLUrmAntsParamT p) { return load(p); }
    public int nlUFCSetAntsPower(NLUrmAntsParamT p) { return save(p); }
    public int nlUFCGetFreqList(NLUrmFreqsT p) { return load(p); }
    public int nlUFCSetFreqList(NLUrmFreqsT p) { return save(p); }
    public int nlUFCGetGpioState(NLUrmExtGpioConfigT p) { return load(p); }
    public int nlUFCSetGpioState(NLUrmExtGpioConfigT p) { return save(p); }
    public int nlUFCGetTagAdditionCfg(NLUrmTagAddtionalDataT p) { return load(p); }
    public int nlUFCSetTagAdditionCfg(NLUrmTagAddtionalDataT p) { return save(p); }
    public int nlUFCGetTagProtocal(NLUrmProtoT p) { return load(p); }
    public int nlUFCSetTagProtocal(NLUrmProtoT p) { return save(p); }
    public int nlUFCGetUfcAdditionalRead(NLUfcExtReadT p) { return load(p); }
    public int nlUFCSetUfcAdditionalRead(NLUfcExtReadT p) { return save(p); }
    public int nlUFCGetUfcFilter(NLUfcFilterT p) { return load(p); }
    public int nlUFCSetUfcFilter(NLUfcFilterT p) { return save(p); }
    public int nlUFCGetExtCmds(NLUfcExtCmdsT p) { return load(p); }
    public int nlUFCSetExtCmds(NLUfcExtCmdsT p) { return save(p); }
    public int nlUFCSetSelects(NLUfcMultiSelectT p) { return save(p); }

    public int nlUFCGetGen2xSupport(byte[] out) {
        if (mPort == null) return ERR;
        out[0] = mGen2x;
        return OK;
    }

    public int nlUFCSetGen2xSupport(byte on) {
        mGen2x = on;
        return mPort == null ? ERR : OK;
    }

    public int nlUFCSetCarrayWaveRemainOn(boolean on) { return mPort == null ? ERR : OK; }
    public int nlUFCSetInventoryScene(byte scene) { return mPort == null ? ERR : OK; }
    public int nlUFCCommonQA(String cmd, byte[] answer, int timeoutMs) { return mPort == null ? ERR : OK; }
    public int nlUFCVswr(NLSwrParamT p) { return mPort == null ? ERR : OK; }

    /** Single-tag operations find no tag in the field. */
    public int nlUFCTagOpRead(NLUrfTagReadT p) { return mPort == null ? ERR : NO_TAG; }
    public int nlUFCTagOpWrite(NLUrfTagWriteT p) { return mPort == null ? ERR : NO_TAG; }
    public int nlUFCTagOpWriteEx(byte cmd, NLUrfTagWriteT p) { return mPort == null ? ERR : NO_TAG; }
    public int nlUFCTagOpLock(NLUrfTagLockT p) { return mPort == null ? ERR : NO_TAG; }
    public int nlUFCTagOpKill(NLUrfTagKillT p) { return mPort == null ? ERR : NO_TAG; }
}
