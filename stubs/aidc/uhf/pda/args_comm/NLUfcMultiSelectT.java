// Stand-in for the UHF reader's native API (aidc.uhf.pda.args_comm): multiple select filters.
package aidc.uhf.pda.args_comm;

public class NLUfcMultiSelectT {
    public int count;
    public boolean bInverse;
    public NLUfcSelectT[] selects = {new NLUfcSelectT(), new NLUfcSelectT(), new NLUfcSelectT(), new NLUfcSelectT()};

    public static class NLUfcSelectT {
        public boolean enable;
        public byte action;
        public byte memoryBank;
        public int addrBits;
        public byte lenBits;
        public byte[] data;
    }
}
