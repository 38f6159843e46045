// Stand-in for the UHF reader's native API (aidc.uhf.pda.args_comm): one extra read command.
package aidc.uhf.pda.args_comm;

public class NLUfcExtCmdReadT {
    public boolean enabled;
    public byte cmd;
    public byte bank;
    public int addrWord;
    public byte lenWord;
}
