// Stand-in for the UHF reader's native API (aidc.uhf.pda.args_comm): default frequency tables (kHz).
package aidc.uhf.pda.args_comm;

/**
 * Each table holds count kHz values, stepping by step from first.
 */
public class NLArgUrmDefines {
    public static final int[] DEF_FREQS_CHINA = range(920125, 250, 20);
    public static final int[] DEF_FREQS_FCC = range(902750, 500, 50);
    public static final int[] DEF_FREQS_ETSI_LOWER = range(865700, 600, 4);
    public static final int[] DEF_FREQS_JP = range(916800, 1200, 4);
    public static final int[] DEF_FREQS_ALL = range(840125, 250, 480);

    private static int[] range(int first, int step, int count) {
        int[] f = new int[count];
        for (int i = 0; i < count; i++) f[i] = first + i * step;
        return f;
    }
}
