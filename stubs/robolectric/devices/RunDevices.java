// The devices of a run of the start (example/HostExample), from settings of the run (system
// properties): usb.printer=VID:PID (hex), net.printer=PORT, cloud.printer=<Bluetooth address>,
// android.id=<hex> (else a random one), second.display=<size qualifiers>. The start's @Config names
// the shadows, among them ProcessMemory, which needs no setting.
package devices;

import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.function.Consumer;

public class RunDevices {
    public static void start() throws IOException, InterruptedException {
        String usb = System.getProperty("usb.printer");
        if (usb != null) {
            String[] ids = usb.split(":");
            UsbPrinter.attach("/dev/bus/usb/001/002", Integer.parseInt(ids[0], 16), Integer.parseInt(ids[1], 16), false);
        }
        String net = System.getProperty("net.printer");
        if (net != null) new TcpPrinter(Integer.parseInt(net));
        String cloud = System.getProperty("cloud.printer");
        if (cloud != null) new CloudPrinterDevice().listen(9100).bluetooth(cloud);
        // a device always has an id: without the setting, a random 64-bit one, as Android makes it
        String id = System.getProperty("android.id", String.format("%016x", new SecureRandom().nextLong()));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
        String display = System.getProperty("second.display");
        if (display != null) SecondDisplay.attach(display);
    }

    /**
     * Listens on 127.0.0.1:port and serves each client on its own thread. Port 0 picks a free port;
     * a fixed port that is busy is tried again for up to 60 s.
     */
    static ServerSocket listen(int port, Consumer<Socket> client) throws IOException, InterruptedException {
        ServerSocket bound = null;
        for (long end = System.currentTimeMillis() + 60000; bound == null; ) {
            try {
                bound = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
            } catch (BindException busy) {
                if (System.currentTimeMillis() > end) throw busy;
                Thread.sleep(200);
            }
        }
        ServerSocket server = bound;
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    new Thread(() -> client.accept(s)).start();
                }
            } catch (IOException closed) {
            }
        });
        t.setDaemon(true);
        t.start();
        return server;
    }

    /** Prints what a printer received, one line a write: 0x20-0x7E as characters, the rest as \xNN. */
    static void print(String printer, byte[] b, int off, int len) {
        StringBuilder line = new StringBuilder("  <- ").append(printer).append(' ');
        for (int i = off; i < off + len; i++) {
            int c = b[i] & 0xFF;
            if (c >= 0x20 && c <= 0x7E) line.append((char) c);
            else line.append(String.format("\\x%02x", c));
        }
        System.out.println(line);
    }
}
