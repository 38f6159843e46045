/*
 * Connects to a printer over TCP. Each blocking socket call runs as a task on one single-thread
 * executor, and run waits for it with its own deadline, so calls from any thread are served in
 * order and a caller waits at most that deadline. Any exception or time-out is logged and turned
 * into the given fallback value. closeOperator shuts the executor down, after which a submit is
 * rejected and open returns false.
 */
package com.allavio.esc.connect;

import com.allavio.esc.log.Log;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * WiFi 连接：TCP 连到打印机的端口。网络读写在自己的线程里做，调用方可以在主线程调用。
 */
public class WifiOperator extends BaseOperator {
    private static final int CONNECT_TIMEOUT = 5000;
    private final String ip;
    private final int port;
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private Socket socket;

    public WifiOperator(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    /**
     * The wait is bounded by timeout, but the submitted task is not cancelled when it runs past
     * it.
     */
    private <T> T run(Callable<T> task, long timeout, T failed) {
        try {
            return io.submit(task).get(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Log.e("WifiOperator: " + e);
            return failed;
        }
    }

    @Override
    public boolean open() {
        return run(() -> {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
            socket = s;
            return true;
        }, CONNECT_TIMEOUT + 1000, false);
    }

    @Override
    public boolean writeData(byte[] data) {
        if (socket == null || data == null) return false;
        return run(() -> {
            socket.getOutputStream().write(data);
            socket.getOutputStream().flush();
            return true;
        }, 30000, false);
    }

    @Override
    public byte[] readData(long timeout) {
        if (socket == null) return new byte[0];
        return run(() -> {
            // Math.max keeps the socket time-out at 1 ms or more, since 0 would mean waiting
            // forever.
            socket.setSoTimeout((int) Math.max(1, timeout));
            InputStream in = socket.getInputStream();
            byte[] buf = new byte[1024];
            try {
                int n = in.read(buf);
                return n > 0 ? java.util.Arrays.copyOf(buf, n) : new byte[0];
            } catch (SocketTimeoutException e) {
                return new byte[0];
            }
        }, timeout + 1000, new byte[0]);
    }

    @Override
    public boolean closeOperator() {
        Socket s = socket;
        // socket is cleared before closing, so isConnect and writeData treat the operator as
        // closed at once.
        socket = null;
        boolean ok = s != null && run(() -> {
            s.close();
            return true;
        }, 3000, false);
        io.shutdown();
        return ok;
    }

    @Override
    public boolean isConnect() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }
}
