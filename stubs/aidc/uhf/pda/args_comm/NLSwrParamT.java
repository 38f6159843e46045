// Stand-in for the UHF reader's native API (aidc.uhf.pda.args_comm): VSWR sweep arguments.
package aidc.uhf.pda.args_comm;

public class NLSwrParamT {
    public byte antenna;
    public byte regionId;
    public byte txPower;
}
