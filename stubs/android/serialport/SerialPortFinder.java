// Stand-in for android-serialport-api's SerialPortFinder (an AAR with native code): lists the serial device nodes (ttyS*, ttyUSB*, ttyACM*) under /dev.
package android.serialport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SerialPortFinder {
    public String[] getAllDevicesPath() {
        List<String> paths = new ArrayList<>();
        File[] files = new File("/dev").listFiles();
        if (files != null) {
            for (File f : files) {
                String n = f.getName();
                if (n.startsWith("ttyS") || n.startsWith("ttyUSB") || n.startsWith("ttyACM")) paths.add(f.getAbsolutePath());
            }
        }
        return paths.toArray(new String[0]);
    }
}
