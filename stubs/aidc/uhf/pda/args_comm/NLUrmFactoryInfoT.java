// Stand-in for the UHF reader's native API (aidc.uhf.pda.args_comm): factory information of the module.
package aidc.uhf.pda.args_comm;

public class NLUrmFactoryInfoT {
    public String sku;
    public String mid;
    public String sn;
    public String date;
    public String name;
}
