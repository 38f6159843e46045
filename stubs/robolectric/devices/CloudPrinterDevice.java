// Stand-in for the cloud receipt/label printer (a device), reached over TCP on 127.0.0.1, over
// Bluetooth (a bonded device that a discovery finds, on Robolectric's Bluetooth support) or over any
// stream pair; it prints what it receives as it arrives, leaving out the queries it answers.
package devices;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * It answers the queries of the cloud printer library's EscUtil (GS I 68/67/65 serial,
 * model and version; job id; job state; GS r 1 status), in the stable formats when its model and
 * version are stable ones, and records every other byte in {@link #data()}.
 */
public class CloudPrinterDevice implements Closeable {
    public volatile String sn = "N411P00000001";
    /** NT2 models are never stable; NT311 from 2.56.0 on is. */
    public volatile boolean stable;
    /** Model and firmware it reports when set ("NT311S/2.60.0"); otherwise those that go with stable. */
    public volatile String firmware;
    /** Answer to a job-state query: 3 done, 1 and 2 busy. */
    public volatile int jobState = 3;
    /** Answer to a status query (bit 1 paper out, bit 5 cover, ...). */
    public volatile int status;
    private static final byte[] ID = {0, 0, 0, 7};
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private ServerSocket server;

    /** Listens on 127.0.0.1:port, waiting up to a minute while another test holds the port. */
    public CloudPrinterDevice listen(int port) throws IOException, InterruptedException {
        server = RunDevices.listen(port, s -> {
            try (Socket c = s) {
                serve(c.getInputStream(), c.getOutputStream());
            } catch (IOException ignored) {
            }
        });
        return this;
    }

    /**
     * Makes it also the bonded Bluetooth printer of that address, found by the next discovery (with
     * {@code @Config(shadows = CloudPrinterDevice.Discovery.class)}), serving its RFCOMM socket. The
     * app has been allowed Bluetooth and location, which finding and connecting to it need.
     */
    public CloudPrinterDevice bluetooth(String address) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        BluetoothDevice bt = adapter.getRemoteDevice(address);
        shadowOf(bt).setName("CloudPrint_" + sn.substring(sn.length() - 4));
        shadowOf(bt).setBondState(BluetoothDevice.BOND_BONDED);
        ShadowBluetoothSocket socket = shadowOf(bt.createRfcommSocketToServiceRecord(null));
        Thread serving = new Thread(() -> {
            try {
                serve(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
            } catch (IOException ignored) {
            }
        });
        serving.setDaemon(true);
        serving.start();
        Discovery.found = bt;
        return this;
    }

    /** A discovery reports the Bluetooth printer as found. */
    @Implements(BluetoothAdapter.class)
    public static class Discovery extends ShadowBluetoothAdapter {
        static volatile BluetoothDevice found;

        @Implementation
        protected boolean startDiscovery() {
            boolean started = super.startDiscovery();
            if (started && found != null) {
                RuntimeEnvironment.getApplication().sendBroadcast(
                        new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
            }
            return started;
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The bytes received that were not queries. */
    public byte[] data() {
        synchronized (data) {
            return data.toByteArray();
        }
    }

    @Override
    public void close() throws IOException {
        if (server != null) server.close();
    }

    /** Answers the queries read from in on out until in ends. */
    public void serve(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        byte[] pending = new byte[0];
        int n;
        while ((n = read(in, buf)) > 0) {
            pending = Arrays.copyOf(pending, pending.length + n);
            System.arraycopy(buf, 0, pending, pending.length - n, n);
            int i = 0;
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            while (i < pending.length) {
                int used = answer(pending, i, out);
                if (used < 0) break;
                if (used == 0) {
                    synchronized (data) {
                        data.write(pending[i]);
                    }
                    printed.write(pending[i]);
                    used = 1;
                }
                i += used;
            }
            if (printed.size() > 0) RunDevices.print("cloud.printer", printed.toByteArray(), 0, printed.size());
            pending = Arrays.copyOfRange(pending, i, pending.length);
        }
    }

    /** A piped stream wakes its reader only on flush or after a second, so it is polled. */
    private static int read(InputStream in, byte[] buf) throws IOException {
        while (in instanceof PipedInputStream && in.available() == 0) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return -1;
            }
        }
        return in.read(buf);
    }

    /** Length of the query at p[i] after answering it, 0 for no query, -1 for one not complete yet. */
    private int answer(byte[] p, int i, OutputStream out) throws IOException {
        if (p[i] != 0x1D) return 0;
        String firmware = this.firmware != null ? this.firmware : stable ? "NT311/2.60.0" : "NT212/1.0.0";
        String model = firmware.split("/")[0];
        int m;
        if ((m = match(p, i, 0x1D, 0x49, 0x44)) > 0) out.write(text(sn));
        else if (m == 0 && (m = match(p, i, 0x1D, 0x49, 0x43)) > 0) out.write(text(model));
        else if (m == 0 && (m = match(p, i, 0x1D, 0x49, 0x41)) > 0) out.write(text(firmware));
        else if (m == 0 && (m = match(p, i, 0x1D, 0x72, 0x01)) > 0)
            out.write(stable ? new byte[]{0x37, 0x09, (byte) status, 0} : new byte[]{(byte) status});
        else if (m == 0 && (m = match(p, i, 0x1D, 0x28, 0x45, 0x01, 0x00, stable ? 0x0B : 0x0A)) > 0)
            out.write(stable ? new byte[]{0x37, 0x0B, ID[0], ID[1], ID[2], ID[3], 0} : ID);
        else if (m == 0 && (m = match(p, i, 0x1D, 0x28, 0x45, 0x05, 0x00, stable ? 0x0C : 0x0D)) > 0) {
            if (p.length < i + m + 4) return -1;
            int state = Arrays.equals(Arrays.copyOfRange(p, i + m, i + m + 4), ID) ? jobState : 4;
            out.write(stable ? new byte[]{0x37, 0x0C, (byte) state, 0} : new byte[]{(byte) state});
            m += 4;
        }
        out.flush();
        return m;
    }

    private static int match(byte[] p, int i, int... cmd) {
        for (int k = 0; k < cmd.length; k++) {
            if (i + k >= p.length) return -1;
            if (p[i + k] != (byte) cmd[k]) return 0;
        }
        return cmd.length;
    }

    private static byte[] text(String s) {
        return ("_" + s + "\0").getBytes(StandardCharsets.US_ASCII);
    }
}
