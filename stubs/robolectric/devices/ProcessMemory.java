// Stand-in for the device's memory figures, which Robolectric's ActivityManager doesn't give: this
// machine's own, total and available memory from /proc/meminfo and the process's Pss from
// /proc/self/smaps_rollup, with the Java heap in use as its dalvik part.
package devices;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/** Use with {@code @Config(shadows = ProcessMemory.class)}. */
@Implements(ActivityManager.class)
public class ProcessMemory extends ShadowActivityManager {
    @Implementation
    protected void getMemoryInfo(ActivityManager.MemoryInfo outInfo) {
        Map<String, Long> kb = kb("/proc/meminfo");
        outInfo.totalMem = kb.get("MemTotal") * 1024;
        outInfo.availMem = kb.get("MemAvailable") * 1024;
    }

    /** This process's figures in KB for each pid asked for: it is the only process. */
    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Map<String, Long> kb = kb("/proc/self/smaps_rollup");
        long pss = kb.get("Pss"), anon = kb.getOrDefault("Pss_Anon", pss);
        Runtime heap = Runtime.getRuntime();
        Debug.MemoryInfo[] out = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            out[i] = new Debug.MemoryInfo();
            out[i].dalvikPss = (int) ((heap.totalMemory() - heap.freeMemory()) / 1024);
            out[i].nativePss = (int) Math.max(0, anon - out[i].dalvikPss);
            out[i].otherPss = (int) (pss - anon);
        }
        return out;
    }

    /** The "Name:  value kB" lines of a /proc file. */
    private static Map<String, Long> kb(String file) {
        Map<String, Long> values = new HashMap<>();
        try {
            for (String line : Files.readAllLines(Paths.get(file))) {
                String[] f = line.split(":?\\s+");
                if (f.length == 3 && f[2].equals("kB")) values.put(f[0], Long.parseLong(f[1]));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return values;
    }
}
