/*
 * Reads fields out of a received frame held as raw bytes, using the layout BaseMessage writes:
 * head at bytes 0-1, sequence at 2-3, status at 4-5, payload length at 8-9 and payload from 10.
 * Each getter returns null, or -1 for the length, when the frame is too short.
 */
package com.elmeno.uhf.lib.serialport.bean.message;

import android.util.Log;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class Message  extends BaseMessage{

    private static final String TAG = "Message";

    public byte[]  getPayLoadFromOriginByte() {
        Log.i(TAG, String.format("getPayload originByte:%s", getOriginByte()==null?"null":HexUtil.bytes2HexString(getOriginByte())));
        // A declared length of zero also yields null, since subOfOriginByte rejects len 0. Bytes
        // after the declared payload are ignored.
        if (getOriginByte() != null && getOriginByte().length > 9) {
            byte[] payLoadLenB = subOfOriginByte(8, 2);
            int payLoadLenD = HexUtil.bytes2int(payLoadLenB);
            System.out.println(String.format("payLoadLen:%d",payLoadLenD));
            if (getOriginByte().length >= 10 + payLoadLenD) {
                return subOfOriginByte(10, payLoadLenD);
            }
        }
        return null;
    }

    public byte[] getStatusCode() {
        if (getOriginByte() != null && getOriginByte().length > 5) {
            return subOfOriginByte(4, 2);
        }
        return null;
    }

    public byte[] getHead(){
        if (getOriginByte() != null && getOriginByte().length > 1) {
            return subOfOriginByte(0, 2);
        }
        return null;
    }

    public byte[] getIDFlow(){
        if (getOriginByte() != null && getOriginByte().length > 3) {
            return subOfOriginByte(2, 2);
        }
        return null;
    }

    public int getContentLen() {
        if (getOriginByte() != null && getOriginByte().length > 9) {
            byte[] payLoadLenB = subOfOriginByte(8, 2);
            return HexUtil.bytes2int(payLoadLenB);
        }
        return -1;
    }

}
