// Stand-in for the UHF reader's native API (aidc.uhf.pda.args_comm): inventory filter.
package aidc.uhf.pda.args_comm;

public class NLUfcFilterT {
    public boolean enable;
    public boolean bInverse;
    public byte memoryBank;
    public int addrBits;
    public byte lenBits;
    public byte[] data;
}
