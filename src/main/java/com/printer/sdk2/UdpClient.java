/*
 * Listens for UDP datagrams on one port in a pool thread and sends datagrams. open starts the
 * receive loop, which publishes its socket through the shared socket field. close clears that
 * field and closes the socket, ending the loop. Received bytes reach the stored callback on the
 * pool thread, and send reuses the listening socket when it exists.
 */
package com.printer.sdk2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;

public class UdpClient {

    public PrinterResponse<byte[]> response;
    public DatagramSocket socket;
    public int port;


    public void open(final int port, PrinterResponse<byte[]> response) throws SocketException {
        // Reopening the same port while listening does nothing, not even replacing the callback. A
        // different port closes the old listener first.
        if (this.port == port && this.socket != null) {
            return;
        }
        if (this.port != port) {
            close();
        }
        PrinterLog.log("open udp monitor --> " + port);
        this.port = port;
        this.response = response;
        ThreadHelper.submitRunnable(new Runnable() {
                @Override
                public void run() {
                    DatagramSocket s = null;
                    try {
                        s = new DatagramSocket(port);
                        // The field is set only after binding succeeds, so until then send falls
                        // back to a temporary socket.
                        socket = s;
                        byte[] buffer = new byte[1024];
                        DatagramPacket incomingPacket = new DatagramPacket(buffer, 0, buffer.length);
                        while (true) {
                            // The loop stops once close or a newer open has replaced the field.
                            // Closing the socket also ends a blocked receive with an exception.
                            if (socket != s) {
                                break;
                            }
                            s.receive(incomingPacket);
                            // The copy is needed because the 1024-byte buffer is reused by the
                            // next receive. Longer datagrams are cut to 1024 bytes.
                            byte[] bytes = Arrays.copyOf(incomingPacket.getData(), incomingPacket.getLength());
                            PrinterLog.log(String.format("udp read %d bytes from [%s:%d]: %s", bytes.length,
                                    incomingPacket.getAddress().getHostAddress(), incomingPacket.getPort(), new String(bytes)));
                            if (UdpClient.this.response != null) {
                                UdpClient.this.response.onPrinterResponse(bytes);
                            }
                        }
                    } catch (IOException e) {
                        // The trace prints only when the failure did not come from this listener
                        // being closed or replaced.
                        if (s == null || socket == s) {
                            e.printStackTrace();
                        }
                    } finally {
                        if (s != null) {
                            s.close();
                            // The field is cleared only if it still points at this socket, so a
                            // newer listener's socket is left alone.
                            if (socket == s) {
                                socket = null;
                            }
                        }
                    }
                }
            });
    }

    public void close() {
        PrinterLog.log("close udp monitor --> " + this.port);
        response = null;
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public void close2() {
        close();
    }

    public synchronized void send(String host, int port, byte[] data) throws IOException {
        send(host, port, data, 0, data.length);
    }

    public synchronized void send(String host, int port, byte[] data, int offset, int length) throws IOException {
        DatagramPacket packet = new DatagramPacket(data, offset, length, InetAddress.getByName(host), port);
        // Sending from the listening socket gives the datagram the monitored port as its source.
        // Without a listener, a temporary socket is opened and closed per call.
        if (socket != null) {
            // 使用监听端口发送
            socket.send(packet);
        } else {
            // 临时端口发送
            DatagramSocket s = new DatagramSocket();
            try {
                s.send(packet);
            } finally {
                s.close();
            }
        }
        PrinterLog.log(String.format("udp write %d bytes: %s", length, new String(data)));
    }
}
