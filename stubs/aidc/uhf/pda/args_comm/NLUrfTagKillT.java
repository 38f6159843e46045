// Stand-in for the UHF reader's native API (aidc.uhf.pda.args_comm): single-tag kill.
package aidc.uhf.pda.args_comm;

public class NLUrfTagKillT {
    public NLUfcTagOpCommonT limitArgs = new NLUfcTagOpCommonT();
    public byte[] killPwd;
}
