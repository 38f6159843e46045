// The start: runs a page script through the uni-app host stand-in under Robolectric, one JS call a
// line: "<plug-in name>.<method> <JSON array of arguments>". Blank lines and lines starting with #
// are skipped; "tap <view id name>" taps that view of the open screen, as the user would. Prints
// each return value and everything delivered to the page; HostSystem does the system's and the
// user's part (providers, permission answers, opened screens, taps, toasts).
//   mvn -q test -Dtest=HostExample -Dscript=example/scan-edit.txt
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.alibaba.fastjson.JSON;

import devices.CloudPrinterDevice;
import devices.ProcessMemory;
import devices.RunDevices;
import devices.SecondDisplay;
import devices.UsbPrinter;
import io.dcloud.host.HostActivity;
import io.dcloud.host.HostSystem;
import io.dcloud.host.UniHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostSystem.Toasts.class, UsbPrinter.Connection.class, UsbPrinter.Manager.class,
        CloudPrinterDevice.Discovery.class, ProcessMemory.class, SecondDisplay.Screen.class})
public class HostExample {
    @Test
    public void run() throws Exception {
        String script = System.getProperty("script", "example/scan-edit.txt");
        HostSystem.createProviders();
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        RunDevices.start();
        UniHost host = activity.host;
        host.instance.listener = e -> System.out.println("  <- " + e);
        HostSystem system = new HostSystem(activity, s -> System.out.println("  <- " + s));
        for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("-> " + line);
            if (line.startsWith("tap ")) {
                String why = system.tap(line.substring(4).trim());
                if (why != null) System.out.println("  ! " + why);
                run(system, 10);
                continue;
            }
            int dot = line.indexOf('.'), space = line.indexOf(' ');
            String plugin = line.substring(0, dot);
            String method = space < 0 ? line.substring(dot + 1) : line.substring(dot + 1, space);
            String args = space < 0 ? "[]" : line.substring(space + 1);
            try {
                Object result = host.call(plugin, method, args);
                if (result != null) System.out.println("  = " + JSON.toJSONString(result));
            } catch (RuntimeException e) {
                System.out.println("  ! " + e);
            }
            run(system, 10);
        }
        // a screen still open at the end (a continuous scan) goes on for 2 s more
        for (int i = 0; i < 10 && system.screenOpen(); i++) run(system, 10);
    }

    /** Lets posted work, short background jobs and the system's part run for `steps` turns of 20 ms. */
    private static void run(HostSystem system, int steps) throws Exception {
        for (int i = 0; i < steps; i++) {
            // advances the simulated clock too, so delayed messages on any looper come due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            system.step();
        }
        shadowOf(Looper.getMainLooper()).idle();
        system.step();
    }
}
