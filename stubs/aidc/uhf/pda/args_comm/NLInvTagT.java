// Stand-in for the UHF reader's native API (aidc.uhf.pda.args_comm): one inventoried tag, as event 12 carries it.
package aidc.uhf.pda.args_comm;

import java.nio.ByteBuffer;

public class NLInvTagT {
    public byte ant;
    public int rssi;
    public int freq;
    public int phase;
    public int timeStamp;
    public byte[] pc = new byte[2];
    public byte[] epc;
    public byte[] crc = new byte[2];
    public byte[] embData;

    /** Layout: ant(1) rssi(2) freq(4) phase(2) timeStamp(4) pc(2) epcLen(1) epc crc(2) embLen(1) emb. */
    public static NLInvTagT parser(byte[] msg) {
        ByteBuffer b = ByteBuffer.wrap(msg);
        NLInvTagT t = new NLInvTagT();
        t.ant = b.get();
        t.rssi = b.getShort();
        t.freq = b.getInt();
        t.phase = b.getShort() & 0xFFFF;
        t.timeStamp = b.getInt();
        b.get(t.pc);
        t.epc = new byte[b.get() & 0xFF];
        b.get(t.epc);
        b.get(t.crc);
        t.embData = new byte[b.get() & 0xFF];
        b.get(t.embData);
        return t;
    }

    byte[] toBytes() {
        ByteBuffer b = ByteBuffer.allocate(20 + epc.length + embData.length);
        b.put(ant).putShort((short) rssi).putInt(freq).putShort((short) phase).putInt(timeStamp).put(pc)
                .put((byte) epc.length).put(epc).put(crc).put((byte) embData.length).put(embData);
        return b.array();
    }
}
