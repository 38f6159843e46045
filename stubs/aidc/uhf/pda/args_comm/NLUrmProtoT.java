// Stand-in for the UHF reader's native API (aidc.uhf.pda.args_comm): Gen2 protocol settings.
package aidc.uhf.pda.args_comm;

public class NLUrmProtoT {
    public boolean dualTarget;
    public boolean fastIdEnable;
    public boolean fixedQMode;
    public byte initialQ;
    public byte session;
    public byte startTarget;
    public short rfMode;
}
