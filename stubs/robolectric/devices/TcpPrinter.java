// Stand-in for a network receipt/label printer (a device): a listener on 127.0.0.1 that records
// every byte it receives and prints it as it arrives.
package devices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class TcpPrinter implements AutoCloseable {
    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    /** Port 0 picks a free port; a fixed port that is busy is tried again for up to 60 s. */
    public TcpPrinter(int port) throws IOException, InterruptedException {
        server = RunDevices.listen(port, this::read);
    }

    private void read(Socket s) {
        byte[] buf = new byte[4096];
        try (InputStream in = s.getInputStream()) {
            for (int n; (n = in.read(buf)) > 0; ) {
                synchronized (received) {
                    received.write(buf, 0, n);
                    received.notifyAll();
                }
                RunDevices.print("net.printer", buf, 0, n);
            }
        } catch (IOException ignored) {
        }
    }

    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    /** What arrived once at least `count` bytes are in, or after 5 s. */
    public byte[] received(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        synchronized (received) {
            while (received.size() < count && System.currentTimeMillis() < end) received.wait(100);
            return received.toByteArray();
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
