// Stand-in for the UHF reader's native API (aidc.uhf.pda.args_comm): single-tag lock.
package aidc.uhf.pda.args_comm;

public class NLUrfTagLockT {
    public NLUfcTagOpCommonT limitArgs = new NLUfcTagOpCommonT();
    public LockArgs lockArgs = new LockArgs();

    public static class LockArgs {
        public byte[] accessPwd;
        public byte memoryBank;
        public byte lockMode;
    }
}
