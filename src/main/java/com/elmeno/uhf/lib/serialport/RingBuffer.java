/*
 * Fixed-size circular queue in which flipped records that the writer has wrapped to the start
 * while the reader has not. The two positions plus that flag give the fill level. put and take
 * return false or null instead of blocking, so callers poll. reset rewinds both positions and the
 * flag without clearing stored slots.
 */
package com.elmeno.uhf.lib.serialport;

public class RingBuffer<Item> {
    int count = 0;
    private Item[] items = null;
    private int writePos = 0;
    private int readPos = 0;
    private boolean flipped = false;
    private Item debug[] = (Item[])new Object[1024*1024];

    public RingBuffer(int size) {
        items = (Item[])new Object[size];
    }

    public synchronized void reset() {
        writePos = 0;
        readPos = 0;
        flipped = false;
    }

    public synchronized int size() {
        return items.length;
    }

    public int available() {
        if (!flipped) {
            // With size 4, four puts and two takes leave writePos 4 and readPos 2, giving 2. One
            // more put wraps writePos to 1 and flips, giving 4 - 2 + 1 = 3.
            return writePos - readPos;
        } else {
            return size() - readPos + writePos;
        }
    }

    public int remainingCapacity() {
        return !flipped ? size() - writePos: readPos - writePos;
    }

    public synchronized boolean put(Item item) {
        if (!flipped) {
            // The wrap happens on the put after the last slot is filled; slot 0 is reused only if
            // the reader has already moved past it.
            if (writePos == size()) {
                writePos = 0;
                flipped = true;
                if (readPos > 0) {
                    items[writePos ++] = item;
                    return true;
                }

                return false;
            } else {
                items[writePos ++] = item;
                return true;
            }
        } else {
            // While flipped, the writer may only fill slots below readPos, so items not yet read
            // are not overwritten.
            if (writePos < readPos) {
                items[writePos ++] = item;
                return true;
            }

            return false;
        }
    }

    public synchronized Item take() {
        if (!flipped) {
            if (readPos < writePos) {
                return items[readPos ++];
            }

            return null;
        } else {
            // When the reader reaches the end it wraps to 0 and clears flipped, so it again trails
            // the writer in the same pass.
            if (readPos == size()) {
                readPos = 0;
                flipped = false;
                if (writePos > 0) {
                    return items[readPos ++];
                }

                return null;
            } else {
                return items[readPos ++];
            }
        }
    }
}
