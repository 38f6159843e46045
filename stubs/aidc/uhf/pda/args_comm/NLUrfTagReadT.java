// Stand-in for the UHF reader's native API (aidc.uhf.pda.args_comm): single-tag read.
package aidc.uhf.pda.args_comm;

public class NLUrfTagReadT {
    public NLUfcTagOpCommonT limitArgs = new NLUfcTagOpCommonT();
    public NLUfcExtReadT readArgs = new NLUfcExtReadT();
    public byte[] readback = new byte[512];
    public int readbackLen;
}
