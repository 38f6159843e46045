// Stand-in for the UHF reader's native API (aidc.uhf.pda.args_comm): GPIO levels and interrupt report.
package aidc.uhf.pda.args_comm;

public class NLUrmExtGpioConfigT {
    public boolean enIntReport;
    public byte[] gpoLvl = new byte[4];
    public byte[] gpiLvl = new byte[4];
}
