// Stand-in for the UHF reader's native API (aidc.uhf.pda.args_comm): list of extra commands.
package aidc.uhf.pda.args_comm;

public class NLUfcExtCmdsT {
    public int count;
    public Object[] transactions = {new NLUfcExtCmdReadT(), new NLUfcExtCmdReadT(), new NLUfcExtCmdReadT(), new NLUfcExtCmdReadT()};
}
