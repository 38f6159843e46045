/*
 * Base class for a printer link. A subclass opens the link and calls onConnected, which starts two
 * worker threads. The writer thread drains a queue of commands to the output. The reader thread
 * polls the input and hands each chunk to the command awaiting a reply and to an optional global
 * listener. Commands with a response listener are registered with the reader together with a
 * scheduled timeout, which answers with null, or with the bytes gathered so far for
 * read-until-timeout commands, if no reply ends them first. Both threads loop while connected is
 * true; an IOException in either clears it through claimDisconnect and runs disconnect, which
 * wakes the writer, closes the streams and notifies the listener.
 */
package com.printer.sdk2;

import android.content.Context;

import com.printer.sdk2.command.Cmd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class PrinterConnection {

    public Context context;
    public InputStream inputStream;
    public OutputStream outputStream;
    public ConnectionListenerInternal connectionListener;

    /**
     * Volatile because both worker threads test it as their loop condition while other threads
     * clear it; once false, each loop exits after its current pass.
     */
    public volatile boolean connected;

    public ConnectType connectType;

    /**
     * Gets a copy of every chunk the reader receives, in addition to any per-command listener.
     */
    public PrinterResponse<byte[]> responseListener;

    public ReadThread readThread;
    public WriteThread writeThread;

    public PrinterConnection(Context context, ConnectionListenerInternal connectionListener) {
        this.context = context.getApplicationContext();
        this.connectionListener = connectionListener;
    }

    public abstract void connect();

    /**
     * Must only be called once read and write work, because the threads start using them at once;
     * connected is set before the threads start so their loops do not end immediately.
     */
    public void onConnected() {
        PrinterLog.debug("Connection", "Printer connected");
        connected = true;

        readThread = new ReadThread();
        readThread.start();
        writeThread = new WriteThread();
        writeThread.start();

        if (connectionListener != null) {
            connectionListener.onPrinterConnected();
        }
    }

    public void notifyConnectFail() {
        PrinterLog.debug("Connection", "Printer connect fail");
        if (connectionListener != null) {
            connectionListener.onPrinterConnectFail();
        }
    }

    public void write(byte[] bytes, int offset, int length) throws IOException {
        if (outputStream != null) {
            outputStream.write(bytes, offset, length);
        } else {
            throw new IOException("OutputStream is null");
        }
    }

    public void write(byte[] bytes) throws IOException {
        if (outputStream != null) {
            outputStream.write(bytes);
        } else {
            throw new IOException("OutputStream is null");
        }
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (inputStream != null) {
            return inputStream.read(buffer, offset, length);
        } else {
            throw new IOException("OutputStream is null");
        }
    }

    public int read(byte[] buffer) throws IOException {
        if (inputStream != null) {
            return inputStream.read(buffer);
        } else {
            throw new IOException("OutputStream is null");
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Synchronized test-and-clear: when the reader and writer both fail, only the first caller
     * gets true and runs disconnect, and the other gets false.
     */
    private synchronized boolean claimDisconnect() {
        boolean wasConnected = connected;
        connected = false;
        return wasConnected;
    }

    /**
     * 异步发送数据
     *
     * @return 成功添加到发送队列返回true, 其他情况false
     */
    public boolean sendAsync(byte[] data) {
        // Raw bytes carry no response listener, so the writer sends them without registering them
        // on the reader; false when disconnected, for null or empty data, or when the 1000-entry
        // write queue is full.
        return connected && writeThread != null && writeThread.enqueue(data);
    }

    /**
     * send commands
     *
     * @return true if command add to queue ok
     */
    public boolean send(Cmd command, PrinterResponse<byte[]> responseListener) {
        // The listener is attached here, before the command reaches the writer, because the writer
        // uses it to decide whether to register the command with the reader for reply matching.
        if (connected && writeThread != null) {
            command.setResponseListener(responseListener);
            return writeThread.enqueue(command);
        }
        return false;
    }

    /**
     * 断开打印机连接
     */
    public void disconnect() {
        PrinterLog.debug("Connection", "Printer disconnect");
        // Cleared first so both worker loops stop after their current pass.
        connected = false;

        if (writeThread != null) {
            // takeFirst blocks the writer while its queue is empty; this empty command wakes it so
            // it can see connected is false and exit, and its zero-length bytes are never written.
            writeThread.enqueue(new Cmd() {
                @Override
                public byte[] getBytes() {
                    return new byte[0];
                }
            });
        }

        // A read or write failing after this finds connected already false, so claimDisconnect
        // returns false and disconnect is not run again from the worker threads.
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }

            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (IOException e) {
            PrinterLog.error("Connection", e);
        }
        if (connectionListener != null) {
            connectionListener.onPrinterDisconnect();
        }
    }

    /**
     * 设置Response接口(一般不需要设置，如果直接用write(byte[] data)方式发送数据，且有回复数据时可以通过它来接收数据)
     */
    public void setResponseListener(PrinterResponse<byte[]> responseListener) {
        this.responseListener = responseListener;
    }

    public ConnectType getConnectType() {
        return connectType;
    }

    public class ReadThread extends Thread {

        /**
         * readBuffer takes each chunk of up to 1024 bytes; buffer (2048 bytes) gathers chunks for
         * a read-until-timeout command, with bufferedLength as its fill level, reset by the writer
         * before such a command is sent and by the timeout task after delivery.
         */
        public final int bufferSize = 1024;
        public final byte[] readBuffer = new byte[bufferSize];
        public final byte[] buffer = new byte[2 * bufferSize];
        public int bufferedLength = 0;

        /**
         * Commands awaiting a reply, oldest first; incoming data is always matched to the head.
         * With capacity 100, offerLast returns false beyond that.
         */
        public final BlockingDeque<Cmd> pendingCommands = new LinkedBlockingDeque<>(100);

        public ScheduledExecutorService timeoutExecutor;

        /**
         * Schedules the timeout first, then appends the command. The pool is created lazily and
         * again after the thread's exit has shut it down. If offerLast fails because 100 commands
         * wait, the timeout still runs later but finds nothing to remove.
         */
        public boolean queueCommand(final Cmd command) {
            if (timeoutExecutor == null || timeoutExecutor.isShutdown()) {
                timeoutExecutor = Executors.newScheduledThreadPool(5);
            }

            timeoutExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    PrinterResponse<byte[]> response = command.getResponseListener();
                    // remove returns false when the reader has already polled the command to
                    // answer it, and the timeout then does nothing.
                    boolean removed = pendingCommands.remove(command);
                    if (removed) {
                        if (response != null && !command.isReadUntilTimeout()) {
                            response.onPrinterResponse(null);
                        }
                        // For read-until-timeout commands the timeout is the normal end: chunks of
                        // 300 and 200 bytes are delivered as one 500-byte array, or null if
                        // nothing came, and the buffer is then emptied.
                        if (command.isReadUntilTimeout()) {
                            if (response != null) {
                                if (bufferedLength > 0) {
                                    response.onPrinterResponse(Arrays.copyOf(buffer, bufferedLength));
                                } else {
                                    response.onPrinterResponse(null);
                                }
                                bufferedLength = 0;
                            }
                        }
                    }
                }
            }, command.getResponseTimeout(), TimeUnit.MILLISECONDS);

            return pendingCommands.offerLast(command);
        }

        @Override
        public void run() {
            super.run();
            Cmd command;
            int len;
            while (connected) {
                try {
                    // Zero or negative counts are ignored and the loop reads again.
                    len = read(readBuffer);
                    if (len > 0) {
                        PrinterLog.debug("Connection", "read " + len + " bytes");
                        command = pendingCommands.peek();
                        if (command != null && command.getResponseListener() != null) {
                            // Data is gathered only while the head command reads until timeout,
                            // the chunk still fits the 2048-byte buffer and its timeout since the
                            // write has not passed; with 1800 bytes buffered a 300-byte chunk
                            // fails the fit test. Otherwise the head is removed and answered with
                            // this chunk alone.
                            if (command.isReadUntilTimeout()  //检测超时
                                    && (bufferedLength + len <= buffer.length) //防止数组值过大
                                    && (System.currentTimeMillis() - command.getWriteTimeStamp() < command.getResponseTimeout())) {
                                //未超时，将数据先保存起来
                                System.arraycopy(readBuffer, 0, buffer, bufferedLength, len);
                                bufferedLength += len;
                            } else {
                                //超时或其他异常情况，直接返回
                                pendingCommands.poll();
                                command.getResponseListener().onPrinterResponse(Arrays.copyOf(readBuffer, len));
                            }
                        }
                        // Copied into a local so the call uses one reference even if
                        // setResponseListener runs meanwhile.
                        if (responseListener != null) {
                            PrinterResponse<byte[]> response = responseListener;
                            response.onPrinterResponse(Arrays.copyOf(readBuffer, len));
                        }
                    }
                } catch (IOException e) {
                    // Only the thread that still sees connected true runs disconnect; a read
                    // failing after another path disconnected just lets the loop end.
                    if (claimDisconnect()) {
                        PrinterLog.error("Connection", "IOException on read data");
                        PrinterLog.error("Connection", e);
                        disconnect();
                    }
                }
            }
            PrinterLog.error(PrinterConnection.class.getName(), "Connection was lost, stop ReadThread!");
            // Waiting commands are dropped without calling their listeners; a timeout that still
            // runs afterwards finds its command gone and does nothing.
            pendingCommands.clear();
            if (timeoutExecutor != null && !timeoutExecutor.isShutdown()) {
                timeoutExecutor.shutdown();
                timeoutExecutor = null;
            }
        }
    }

    /**
     * 数据发送线程
     */
    public class WriteThread extends Thread {

        /**
         * Capacity 1000; enqueue returns false instead of blocking when it is full.
         */
        public final BlockingDeque<Cmd> commandQueue = new LinkedBlockingDeque<>(1000);

        public WriteThread() {
        }

        public boolean enqueue(Cmd command) {
            if (command != null) {
                return commandQueue.offerLast(command);
            }
            return false;
        }

        /**
         * Wraps raw bytes in a Cmd with no response listener; null or empty data is refused.
         */
        public boolean enqueue(byte[] data) {
            if (data != null && data.length > 0) {
                return commandQueue.offerLast(new Cmd() {
                    @Override
                    public byte[] getBytes() {
                        return data;
                    }
                });
            }
            return false;
        }

        @Override
        public void run() {
            super.run();
            Cmd command;
            while (connected) {
                try {
                    // Blocks until a command arrives; the empty command from disconnect makes this
                    // return so the loop can see connected is false.
                    command = commandQueue.takeFirst();
                    byte[] data = command.getBytes();
                    // Checked again after the blocking take, so a command taken after disconnect
                    // is not written and empty commands, such as the wake-up one, are skipped.
                    if (connected && data != null && data.length > 0) {
                        if (command.getResponseListener() != null) {
                            // Registered before writing so a fast reply already finds its command
                            // at the reader, and the timeout counts from here.
                            readThread.queueCommand(command);
                        }
                        Cmd collecting = readThread.pendingCommands.peek();
                        if (command.isReadUntilTimeout() && (collecting == null || collecting == command
                                || !collecting.isReadUntilTimeout())) {
                            // Reset before writing, so the collecting buffer starts empty for this
                            // command's reply; while an earlier command still collects its reply,
                            // the buffer is left to it.
                            readThread.bufferedLength = 0;
                        }

                        PrinterLog.debug("Connection", "write " + data.length + " bytes");
                        write(data);
                        // The reader measures the collecting window from this stamp, which is set
                        // only after write returns.
                        command.setWriteTimeStamp(System.currentTimeMillis());
                    }
                } catch (IOException e) {
                    if (claimDisconnect()) { //连接没有断开时
                        PrinterLog.error("Connection", e);
                        disconnect();
                    }
                } catch (Exception e) {
                    // Other failures, such as getBytes throwing or the take being interrupted, are
                    // logged and the loop goes on to the next command.
                    PrinterLog.error("Connection", e);
                }
            }

            PrinterLog.error("Connection", "Lost connection, stop WriteThread!");
            // Commands still queued are discarded unsent.
            commandQueue.clear();
        }
    }
}
