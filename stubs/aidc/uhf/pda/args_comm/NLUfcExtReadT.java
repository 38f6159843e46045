// Stand-in for the UHF reader's native API (aidc.uhf.pda.args_comm): additional read during inventory.
package aidc.uhf.pda.args_comm;

public class NLUfcExtReadT {
    public boolean enable;
    public byte memoryBank;
    public int wordPointer;
    public byte wordCount;
    public byte[] accessPwd = new byte[4];
}
