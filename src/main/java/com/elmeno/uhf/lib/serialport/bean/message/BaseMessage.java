/*
 * Serializes a command into a hex-string frame made of a 55AA head, a two-byte sequence number, a
 * status, the command type, a two-byte payload length and an optional tag-length-value payload.
 * Subclasses fill cmdTp, tagTLV and valueTLV before calling bean2Msg. Received frames are stored
 * as raw bytes through setOriginByte and read back in slices with subOfOriginByte.
 */
package com.elmeno.uhf.lib.serialport.bean.message;

import android.util.Log;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public abstract class BaseMessage implements IMessage {

    private static final String TAG = "BaseMessage";

    protected String mode = "55AA";
    protected String status = "0000";
    protected String payLoadLen;
    protected String cmdTp;
    protected String id;
    protected String tagTLV = "";
    protected String valueTLV = "";

    /**
     * Static, so the sequence is shared by every message instance and advances once per bean2Msg
     * call.
     */
    protected static byte idFlowFirstByte;
    protected static byte idFlowSecondByte;

    protected byte[] getOriginByte() {
        Log.i(TAG, "getOriginByte: " + HexUtil.bytes2HexString(originByte));
        return originByte;
    }

    public void setOriginByte(byte[] originByte) {
        this.originByte = originByte;
    }

    private byte[] originByte;
    private String payLoad;

    @Override
    public String bean2Msg() {
        // Must run first, because genMessage reads payLoad, which stays null until this sets it.
        genPayloadIfTagNotEmpty();
        return genMessage();
    }

    @Override
    public void msg2Bean(byte[] bytes) {
    }

    private void genPayloadIfTagNotEmpty() {
        int valueLenD = valueTLV.length()/2;
        String valueLenH;
        // Values up to 127 bytes take a one-byte length, while longer ones take the two-byte form.
        // For example, valueTLV "00" gives valueLenD 1, so the payload is the tag followed by 01
        // and 00; a 200-byte value takes the two-byte path.
        if(valueLenD > 0x7f){
            byte[] temp = HexUtil.intTo2Bytes(valueLenD);
            valueLenH = HexUtil.bytes2HexString(HexUtil.setHighest1(temp));
            //L为2字节时:最高位设置为1，LH以2个字节表示
        }else {
            valueLenH = HexUtil.byte2HexString((byte)valueLenD);
        }
        payLoad = tagTLV != "" ? tagTLV + valueLenH + valueTLV : "";
        Log.i(TAG, String.format("valueTLVH:%s,valueTLVD:%d,valueTLV:%s,", valueLenH, valueLenD, valueTLV));
    }

    private String genMessage() {
        payLoadLen = HexUtil.bytes2HexString(HexUtil.intTo2Bytes(payLoad.length()/2));
        Log.i(TAG, String.format("payloadLenH:%s,payloadLenD:%d,payload:%s,", payLoadLen, payLoad.length()/2, payLoad));
        return mode + genIdFlow() + status + cmdTp + payLoadLen + payLoad;
    }

    private String genIdFlow() {
        idFlowFirstByte +=1;
        // The second byte is 0xff minus the first, so a first byte of 1 gives FE. As a Java byte,
        // the first byte wraps past 127 to -128.
        idFlowSecondByte = (byte) (0xff - idFlowFirstByte);
        return HexUtil.bytes2HexString(new byte[]{idFlowFirstByte,idFlowSecondByte});
    }

    /**
     *起始下标从0开始，若offset==0,则表示从第一个字节开始.
     */
    protected byte[] subOfOriginByte(int offset, int len){
        // Returns null instead of throwing when the range falls outside originByte. originByte
        // must be set before this is called.
        byte[] rst = null;
        if(offset >= 0 && len > 0 && offset + len <= originByte.length){
            rst = new byte[len];
            System.arraycopy(originByte, offset, rst, 0, len);
        }
        return rst;

    }
}
