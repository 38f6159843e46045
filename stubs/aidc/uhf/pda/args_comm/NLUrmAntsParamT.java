// Stand-in for the UHF reader's native API (aidc.uhf.pda.args_comm): antenna power settings.
package aidc.uhf.pda.args_comm;

public class NLUrmAntsParamT {
    public byte validAnts;
    public NLUrmAntCfgT[] antsCfg = {new NLUrmAntCfgT(), new NLUrmAntCfgT(), new NLUrmAntCfgT(), new NLUrmAntCfgT()};

    public static class NLUrmAntCfgT {
        public byte antNo;
        public boolean enable;
        public short txPowerInv;
        public short txPowerTag;
    }
}
