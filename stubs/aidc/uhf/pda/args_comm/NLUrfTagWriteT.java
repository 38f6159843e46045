// Stand-in for the UHF reader's native API (aidc.uhf.pda.args_comm): single-tag write.
package aidc.uhf.pda.args_comm;

public class NLUrfTagWriteT {
    public NLUfcTagOpCommonT limitArgs = new NLUfcTagOpCommonT();
    public WriteArgs writeArgs = new WriteArgs();

    public static class WriteArgs {
        public byte[] accessPwd;
        public byte memoryBank;
        public int wordPointer;
        public byte wordCount;
        public byte[] data;
    }
}
