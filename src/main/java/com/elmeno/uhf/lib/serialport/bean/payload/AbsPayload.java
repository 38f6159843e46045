/*
 * Splits a received payload into tag-length-value entries for subclasses to decode in toBean. tl
 * is the header size (tag byte plus length bytes): 2 by default, 3 when the first entry's length
 * byte marks a two-byte length, and subclasses use it as the offset of the value. getTLVs returns
 * the whole content as one entry, a list of consecutive entries when they exactly fill the
 * content, or null otherwise.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import android.util.Log;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import java.util.ArrayList;

public abstract class  AbsPayload implements IPayload {
    protected byte[] payLoadContent;
    /**
     * getTLVs changes this to 3 and never resets it, so it stays 3 for later calls on the same
     * object.
     */
    protected int tl = 2;

    private String TAG = "MainActivity";

    public void setPayLoadContent(byte[] payLoadContent) {
        this.payLoadContent = payLoadContent;
    }

    protected ArrayList<byte[]> getTLVs() {
        if(payLoadContent != null) {
            Log.i(TAG, "getTLVs: "+String.format("plContent:%s", HexUtil.bytes2HexString(payLoadContent)));
            if(payLoadContent.length > tl) {
                int valueLenD = 0;
                byte[] valueLenBT = subOfOriginByte(1, 1);
                boolean lOfTLVIs2 = HexUtil.lOfTLVIs2(valueLenBT[0]);
                byte[] valueLenB = lOfTLVIs2? subOfOriginByte(1,2): subOfOriginByte(1,1);
                // The marker bit is cleared before the two length bytes are read as a number.
                if(lOfTLVIs2){
                    tl=3;
                    valueLenB[0] = HexUtil.setHighestBit0(valueLenB[0]);
                }
                valueLenD = HexUtil.bytes2int(valueLenB);
                Log.i(TAG, String.format("payLoadContent.length:%s,valueLenD + tl : %d,valueLenD:%d,valueLenB:%s",
                        payLoadContent.length, valueLenD + tl,valueLenD,  HexUtil.bytes2HexString(valueLenB)));
                // When the content holds exactly one entry, the whole content is returned as a
                // copy.
                if (payLoadContent.length == (valueLenD + tl) ) {
                    return new ArrayList<byte[]>(){{
                        add(subOfOriginByte(0, payLoadContent.length));
                    }};
                }else if(payLoadContent.length > (valueLenD + tl)){
                    Log.i(TAG, String.format("payLoadOriginByte：%s",  HexUtil.bytes2HexString(payLoadContent)));
                    int tl = this.tl;
                    int lenCount = 0;
                    int forTimes = 0;
                    ArrayList<byte[]> tlvs2Rt = new ArrayList<>();
                    // each TLV's length is read from the tl - 1 bytes after its tag
                    for(int i=0; i < payLoadContent.length; ){
                        if (i + tl - 1 >= payLoadContent.length) {
                            break;
                        }
                        // Every entry is read with the first entry's header size. With a one-byte
                        // header the length is a signed byte, so values above 127 come out
                        // negative and end the loop.
                        int lenOfV = tl == 3
                                ? HexUtil.bytes2int(new byte[]{HexUtil.setHighestBit0(payLoadContent[i + 1]), payLoadContent[i + 2]})
                                : payLoadContent[i + 1];
                        // startIndex always equals i, since each earlier entry used lenOfV plus tl
                        // bytes.
                        int startIndex = lenCount+tl*forTimes;
                        int rst = tl + lenOfV;
                        if (lenOfV < 0 || startIndex < 0 || startIndex + rst > payLoadContent.length) {
                            break;
                        }
                        i += lenOfV + tl;
                        byte[] rstArray = new byte[rst];
                        Log.i(TAG,String.format( "start idx:%d,lenCount:%d,forTimes:%d,lenOfV:%d,rst:%d,rstArray:%s", startIndex,lenCount,forTimes,lenOfV, rst,HexUtil.bytes2HexString(rstArray)));
                        System.arraycopy(payLoadContent, startIndex, rstArray, 0, rst);
                        lenCount += lenOfV;
                        forTimes++;
                        tlvs2Rt.add(rstArray);
                    }
                    // For example, 22 01 00 23 02 AA BB with tl 2 splits into entries of 3 and 4
                    // bytes; lenCount 3 plus 2*2 makes 7, which matches the length, so both are
                    // returned. Any leftover bytes give null.
                    if(lenCount+forTimes*tl == payLoadContent.length) {
                        return tlvs2Rt;
                    }
                }
            }
        }
        Log.i(TAG, String.format("payload verify failed : %s", this.getClass().getSimpleName()));
        return null;
    }

    public byte[] getPayLoadContent() {
        return payLoadContent;
    }

    protected byte[] subOfOriginByte(int offset, int len) {
        return subOfOriginByte(offset, len, payLoadContent);
    }

    /**
     * Bounds-checked copy that returns null for a negative offset, a non-positive length or a
     * range past the end.
     */
    protected byte[] subOfOriginByte(int offset, int len, byte[] payLoadContent) {
        byte[] rst = null;
        if(offset >= 0 && len > 0 && offset + len <= payLoadContent.length){
            rst = new byte[len];
            System.arraycopy(payLoadContent, offset, rst, 0, len);
        }
        return rst;

    }

}
