// Stand-in for the UHF reader's native API (aidc.uhf.pda.args_comm): one VSWR point (event 17).
package aidc.uhf.pda.args_comm;

import java.nio.ByteBuffer;

public class NLVswrResultT {
    public int frequencyKhz;
    public float swr;

    /** Layout: frequencyKhz(4) swr(float 4); frequency 0 ends the sweep. */
    public static NLVswrResultT parser(byte[] msg) {
        ByteBuffer b = ByteBuffer.wrap(msg);
        NLVswrResultT r = new NLVswrResultT();
        r.frequencyKhz = b.getInt();
        r.swr = b.getFloat();
        return r;
    }
}
