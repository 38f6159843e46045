// Stand-in for the UHF reader's native API (aidc.uhf.pda.args_comm): extra data reported with each tag.
package aidc.uhf.pda.args_comm;

public class NLUrmTagAddtionalDataT {
    public boolean enAntfreq;
    public boolean enRssi;
}
