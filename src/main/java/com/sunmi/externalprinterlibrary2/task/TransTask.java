/*
 * Sends the task's bytes to the printer port and reports the printer's outcome once through the
 * optional ResultCallback. The bytes go out in chunks, and then the printer is asked for an id for
 * the job. That id is polled with a job-status query, and after each block of ten polls a general
 * printer-status query runs. The two query methods and the id request share one receive buffer and
 * clear it before each read. The inherited isStable flag picks which command set EscUtil builds.
 */
package com.sunmi.externalprinterlibrary2.task;

import android.os.SystemClock;

import com.sunmi.externalprinterlibrary2.ResultCallback;
import com.sunmi.externalprinterlibrary2.io.DevicePort;
import com.sunmi.externalprinterlibrary2.style.CloudPrinterStatus;
import com.sunmi.externalprinterlibrary2.utils.EscUtil;

import java.util.Arrays;

/**
 * Transmit task
 */
public class TransTask extends BaseTask {
    /**
     * Largest chunk passed to sendData in one call; a 2500-byte job goes out as 1024, 1024 and 452
     * bytes.
     */
    private static final int BUFFER_SIZE = 1024;
    /**
     * Bounds both the id receive retries and each level of the nested polling loop, so at most 10
     * × 10 job-status queries run.
     */
    private static final int MAX_RETRY_COUNT = 10;
    /**
     * Receive buffer reused by getPrintId, checkTask and checkPrinter; each fills it with zeros
     * before reading so bytes from an earlier reply cannot be read as part of a shorter one.
     */
    private final byte[] buffer = new byte[BUFFER_SIZE];
    private final ResultCallback callback;

    /**
     * The callback may be null, and every report below is guarded for that; the task is queued at
     * low priority.
     */
    public TransTask(DevicePort port, byte[] data, ResultCallback callback) {
        super(port, data, Priority.LOW);
        this.callback = callback;
    }

    @Override
    public void run() {
        // Check is port connected or not
        if (!devicePort.isConnected()) {
            if (callback != null) {
                callback.onFailed(CloudPrinterStatus.OFFLINE);
            }
            return;
        }
        // Send data to target device
        int offset = 0;
        // With empty data the loop below never runs and the code goes straight to the id request.
        int remaining = sendData.length;
        while (offset < sendData.length) {
            byte[] buf;
            // Full chunks are copied while more than BUFFER_SIZE bytes remain; the last copy takes
            // exactly the remainder, so no padding is sent.
            if (remaining > BUFFER_SIZE) {
                buf = new byte[BUFFER_SIZE];
                System.arraycopy(sendData, offset, buf, 0, BUFFER_SIZE);
                offset += BUFFER_SIZE;
                remaining -= BUFFER_SIZE;
                devicePort.sendData(buf);
            } else {
                buf = new byte[remaining];
                System.arraycopy(sendData, offset, buf, 0, remaining);
                offset += remaining;
                devicePort.sendData(buf);
            }
        }
        // Get id after sending
        byte[] id = getPrintId();
        // Check the status of id
        if (id != null) {
            // Each outer round allows ten job-status queries; a reply of 1 or 2, or a failed query
            // while still connected, moves on to the next query.
            for (int i = MAX_RETRY_COUNT; i > 0; i--) {
                for (int j = MAX_RETRY_COUNT; j > 0; j--) {
                    int result = checkTask(id);
                    // checkTask returns -1 for a failed query, so a single reply byte of 0xFF,
                    // which sign-extends to -1, is handled here as a failure too.
                    if (result != -1) {
                        switch (result) {
                            case 0:
                                // Printer is printing
                                if (callback != null) {
                                    callback.onFailed(CloudPrinterStatus.RUNNING);
                                }
                                return;
                            case 1:
                                // Query again
                                break;
                            case 2:
                                // Query again
                                break;
                            case 3:
                                // Printer print complete
                                if (callback != null) {
                                    callback.onComplete();
                                }
                                return;
                            default:
                                // Unknown status
                                if (callback != null) {
                                    callback.onFailed(CloudPrinterStatus.UNKNOWN);
                                }
                                return;
                        }
                    } else {
                        // A failed query only ends the task when the port has dropped; otherwise
                        // polling continues.
                        if (!devicePort.isConnected()) {
                            if (callback != null) {
                                callback.onFailed(CloudPrinterStatus.OFFLINE);
                            }
                            return;
                        }
                    }
                }
                // Query printer status
                CloudPrinterStatus status = checkPrinter();
                // Any printer state other than RUNNING, including cover open, paper problems,
                // overheating or a failed query, ends the task with that state.
                if (status != CloudPrinterStatus.RUNNING) {
                    if (callback != null) {
                        callback.onFailed(status);
                    }
                    return;
                }
            }
            // Reached when all ten rounds pass with the job still pending and the printer still
            // RUNNING.
            if (callback != null) {
                callback.onComplete();
            }

        } else {
            // Check if port is connected
            if (callback != null) {
                // No id came back; the port state decides whether this is reported as OFFLINE or
                // UNKNOWN.
                if (devicePort.isConnected()) {
                    callback.onFailed(CloudPrinterStatus.UNKNOWN);
                } else {
                    callback.onFailed(CloudPrinterStatus.OFFLINE);
                }
            }
        }
    }

    /**
     * Get printing id
     *
     * @return Printing id
     */
    private byte[] getPrintId() {
        // Waits before asking for the id and discards any unread input, so only the reply to this
        // request is parsed. Up to eleven reads are tried, with 2 s between them. A 4-byte reply
        // is the id itself. A 7-byte reply starting 0x37 0x0B carries the id in bytes 2 to 5. Any
        // other length, or a failed send, yields null.
        SystemClock.sleep(600);
        devicePort.flushRecv();
        int retryCount = MAX_RETRY_COUNT;
        int length;
        byte[] data = isStable ? EscUtil.customGetIdStable() : EscUtil.customGetId();
        if (devicePort.sendData(data) > 0) {
            Arrays.fill(buffer, (byte) 0x00);
            do {
                length = devicePort.recvData(buffer);
                if (length == 4) {
                    // Success
                    return Arrays.copyOf(buffer, length);
                } else if (length == 7) {
                    if (buffer[0] == 0x37 && buffer[1] == 0x0B) {
                        return Arrays.copyOfRange(buffer, 2, 6);
                    }
                }
                // retryCount counts down from 10, so after the 11th unmatched read the method
                // gives up and returns null.
                if (retryCount == 0) {
                    return null;
                } else {
                    retryCount--;
                }
                SystemClock.sleep(2000);
            } while (true);
        }
        return null;
    }

    /**
     * Get printing status
     *
     * @param id Printing id
     * @return Task status, or -1 if the query failed
     */
    private int checkTask(byte[] id) {
        // Sends the job-status query for the given id and reads one reply. A 1-byte reply is the
        // status itself. A 4-byte reply starting 0x37 0x0C carries it in byte 2. Anything else, or
        // a failed send, gives -1.
        SystemClock.sleep(100);
        devicePort.flushRecv();
        byte[] data = isStable ? EscUtil.customQueryIdStable(id) : EscUtil.customQueryId(id);
        if (devicePort.sendData(data) > 0) {
            Arrays.fill(buffer, (byte) 0x00);
            int length = devicePort.recvData(buffer);
            if (length == 1) {
                return buffer[0];
            } else if (length == 4) {
                if (buffer[0] == 0x37 && buffer[1] == 0x0C) {
                    return buffer[2];
                }
            }
        }
        return -1;
    }

    /**
     * Check printer status
     *
     * @return Result of checking
     */
    private CloudPrinterStatus checkPrinter() {
        // Returns RUNNING for a reply it cannot parse, such as a wrong length or a 4-byte reply
        // not starting 0x37 0x09. It returns OFFLINE or UNKNOWN for a failed send or a negative
        // read, depending on the port. Otherwise it maps the status byte's bits in a fixed order.
        SystemClock.sleep(100);
        devicePort.flushRecv();
        byte[] data;
        if (isStable) {
            data = EscUtil.customQueryStatusStable();
        } else {
            data = EscUtil.customQueryStatus();
        }
        int length;
        if (devicePort.sendData(data) > 0) {
            Arrays.fill(buffer, (byte) 0x00);
            length = devicePort.recvData(buffer);
            byte status;
            if (length == 1) {
                status = buffer[0];
            } else if (length == 4) {
                if (buffer[0] == 0x37 && buffer[1] == 0x09) {
                    status = buffer[2];
                } else {
                    return CloudPrinterStatus.RUNNING;
                }
            } else if (length < 0) {
                if (devicePort.isConnected()) {
                    return CloudPrinterStatus.UNKNOWN;
                } else {
                    return CloudPrinterStatus.OFFLINE;
                }
            } else {
                return CloudPrinterStatus.RUNNING;
            }
            // Status bits, checked in order of priority
            if (((status >> 5) & 1) == 1) {
                // Cover open
                return CloudPrinterStatus.COVER;
            } else if (((status >> 1) & 1) == 1) {
                // Out of paper
                return CloudPrinterStatus.OUT_PAPER;
            } else if (((status >> 3) & 1) == 1) {
                // Jam paper
                return CloudPrinterStatus.JAM_PAPER;
            } else if (((status >> 4) & 1) == 1) {
                // Bit 4 is checked after the cover and paper bits, so a byte with bit 4 and bit 1
                // set reports OUT_PAPER.
                return CloudPrinterStatus.RUNNING;
            } else if (((status >> 6) & 1) == 1) {
                // Over hot
                return CloudPrinterStatus.OVER_HOT;
            } else if (((status >> 7) & 1) == 1) {
                // Motor hot
                return CloudPrinterStatus.MOTOR_HOT;
            } else if (status == 4 || status == 5) {
                // Once the earlier bit tests have passed, only bits 0 and 2 can still be set,
                // giving the values 0, 1, 4 or 5 handled here.
                return CloudPrinterStatus.RUNNING;
            } else if (status == 0 || status == 1) {
                return CloudPrinterStatus.RUNNING;
            } else {
                return CloudPrinterStatus.UNKNOWN;
            }
        } else {
            // Query status failed
            if (devicePort.isConnected()) {
                return CloudPrinterStatus.UNKNOWN;
            } else {
                return CloudPrinterStatus.OFFLINE;
            }
        }
    }
}
