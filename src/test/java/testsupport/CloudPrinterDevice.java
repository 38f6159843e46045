package testsupport;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A cloud receipt/label printer for tests, on a TCP port of 127.0.0.1 or on any stream pair. It
 * answers the queries of the cloud printer library's EscUtil (GS I 68/67/65 serial,
 * model and version; job id; job state; GS r 1 status), in the stable formats when its model and
 * version are stable ones, and records every other byte in {@link #data()}.
 */
public class CloudPrinterDevice implements Closeable {
    public volatile String sn = "N411P00000001";
    /** NT2 models are never stable; NT311 from 2.56.0 on is. */
    public volatile boolean stable;
    /** Answer to a job-state query: 3 done, 1 and 2 busy. */
    public volatile int jobState = 3;
    /** Answer to a status query (bit 1 paper out, bit 5 cover, ...). */
    public volatile int status;
    private static final byte[] ID = {0, 0, 0, 7};
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private ServerSocket server;

    /** Listens on 127.0.0.1:port, waiting up to a minute while another test holds the port. */
    public CloudPrinterDevice listen(int port) throws IOException, InterruptedException {
        for (int i = 0; ; i++) {
            try {
                server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
                break;
            } catch (BindException e) {
                if (i == 600) throw e;
                Thread.sleep(100);
            }
        }
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    new Thread(() -> {
                        try (Socket c = s) {
                            serve(c.getInputStream(), c.getOutputStream());
                        } catch (IOException ignored) {
                        }
                    }).start();
                }
            } catch (IOException ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
        return this;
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
            while (i < pending.length) {
                int used = answer(pending, i, out);
                if (used < 0) break;
                if (used == 0) {
                    synchronized (data) {
                        data.write(pending[i]);
                    }
                    used = 1;
                }
                i += used;
            }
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
        String model = stable ? "NT311" : "NT212";
        int m;
        if ((m = match(p, i, 0x1D, 0x49, 0x44)) > 0) out.write(text(sn));
        else if (m == 0 && (m = match(p, i, 0x1D, 0x49, 0x43)) > 0) out.write(text(model));
        else if (m == 0 && (m = match(p, i, 0x1D, 0x49, 0x41)) > 0) out.write(text(model + (stable ? "/2.60.0" : "/1.0.0")));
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
