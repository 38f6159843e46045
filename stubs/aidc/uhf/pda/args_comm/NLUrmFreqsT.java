// Stand-in for the UHF reader's native API (aidc.uhf.pda.args_comm): frequency list.
package aidc.uhf.pda.args_comm;

public class NLUrmFreqsT {
    public byte regionId;
    public byte cntFreqs;
    public int[] freqs;
}
