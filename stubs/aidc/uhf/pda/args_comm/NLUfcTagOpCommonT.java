// Stand-in for the UHF reader's native API (aidc.uhf.pda.args_comm): common arguments of single-tag operations.
package aidc.uhf.pda.args_comm;

public class NLUfcTagOpCommonT {
    public byte ant;
    public int maxOpTimeoutMs;
    public boolean enableFilter;
    public byte memoryBank;
    public int addrBits;
    public byte lenBits;
    public byte[] data;
}
