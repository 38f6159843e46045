// Stand-in for the UHF reader's native API (aidc.uhf.pda.args_comm): a GPI level change (event 16).
package aidc.uhf.pda.args_comm;

public class NLUrmExtGpiEventT {
    public byte gpi_idx;
    public byte gpi_lvl;

    /** Layout: gpi_idx(1) gpi_lvl(1). */
    public static NLUrmExtGpiEventT parser(byte[] msg) {
        NLUrmExtGpiEventT e = new NLUrmExtGpiEventT();
        e.gpi_idx = msg[0];
        e.gpi_lvl = msg[1];
        return e;
    }
}
