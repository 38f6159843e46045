/*
 * Models the same firmware-upgrade frame layout as FwBean: shared header fields, command and
 * device id constants, and one inner class per frame type built on Sender or Answerer. Each frame
 * class sets a one-byte len of 0x08 in its constructor and declares body fields without Order
 * annotations. creteCMD here returns null, and createTail sums public fields by reflection. The
 * frame classes are non-static inner classes, so each needs an enclosing FwBeanBackup instance.
 */
package com.elmeno.uhf.lib.adapters.newland.urm300;

import android.util.Log;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public abstract class FwBeanBackup {
    private static final String TAG= FwBeanBackup.class.getSimpleName();

    List<Class> subClass = Arrays
            .asList(RequestFrame.class, StartFrame.class, EndFrame.class, DataFrame.class, AckFrame.class);
    protected byte[] flag;
    protected byte[] seq;
    protected byte[] len;
    protected byte[] devId;
    protected byte[] cmdId;
    protected byte[] tail;

    private final byte[] CMD_ID_CAST_FW_UPD= {(byte) 0x80, (byte) 0x80};//主机或者APP广播固件升级
    private final byte[] CMD_ID_REQ_FW_UPD={(byte) 0x80, (byte) 0x8A};//请求固件升级
    private final byte[] CMD_ID_RES_FW_UPD={(byte) 0x80, (byte) 0x8B};//应答固件升级
    private final byte[] CMD_START={0x00};
    private final byte[] CMD_END={(byte) 0xFF};
    private final byte[] CMD_DATA={(byte) 0x80};
    private final byte[] Dev_ID_Sender={(byte) 0xFF};//APP,主机或者其他发送固件升级
    private final byte[] Dev_ID_Answer={(byte) 0xFE};//模块发送固件升级应答
    protected final int MAX_FW_DATA=8*1024;

    public FwBeanBackup(){
        flag = new byte[]{0x55, (byte) 0xAA};
    }

    /**
     * Adds the values of all public fields, inherited ones included, each read as a single byte
     * with getByte. The addition is signed, so a byte of 0xAA subtracts 86. The total is packed by
     * intTo2Bytes without the byte reversal that FwBean applies.
     */
    protected byte[] createTail() throws IllegalAccessException {
        Field[] fields = getClass().getFields();
        String fmt="";
        int sum=0;
        for (Field field : fields) {
            String name = field.getName();
            fmt = fmt+field.getName();
            field.setAccessible(true);
            byte aByte = field.getByte(this);
            sum=sum+aByte;
            Log.i(TAG, "createTail: "+String.format("name:%s,value:%s",name,aByte));
        }
        Log.i(TAG, "createTail: "+String.format("cls:%s,fields:%s",getClass().getSimpleName(),fmt));
        return HexUtil.intTo2Bytes(sum);
    }

    public byte[] creteCMD() {
        return null;
    }

    class Sender extends FwBeanBackup{
        /**
         * Gives StartFrame, EndFrame and DataFrame the request command id and the sender device
         * id.
         */
        public Sender(){
            cmdId=CMD_ID_REQ_FW_UPD;
            devId=Dev_ID_Sender;
        }
    }

    class Answerer extends FwBeanBackup{
        public Answerer(){
            cmdId=CMD_ID_RES_FW_UPD;
        }
    }

    public class RequestFrame extends FwBeanBackup{
        private byte[] date;
        private byte[] time;
        private byte[] sum;
        private byte[] size;
        private byte[] magic;
        public RequestFrame(){
            // A single fixed length byte, unlike FwBean's two-byte length computed per frame.
            len=new byte[]{0x08};
            devId=Dev_ID_Sender;
            cmdId=CMD_ID_CAST_FW_UPD;
        }
    }

    public class StartFrame extends Sender {
        private final byte[] cmd=CMD_START;
        private byte[] date;
        private byte[] time;
        private byte[] sum;
        private byte[] size;
        private byte[] magic={(byte)0xA5,0};
        public StartFrame(){
            len=new byte[]{0x08};
        }
    }

    public class EndFrame extends Sender{
        private final byte[] cmd=CMD_END;
        private byte[] fwSize;
        public EndFrame(){
            len=new byte[]{0x08};
        }
    }

    public class DataFrame extends Sender {
        private final byte[] cmd=CMD_DATA;
        private byte[] dataSeq;
        private byte[] data=new byte[MAX_FW_DATA];
        public DataFrame(){
            len=new byte[]{0x08};
        }
    }

    public  class AckFrame extends Answerer {
        private byte[] cmd;
        private byte[] result;
        private byte[] dataSeq;
        public AckFrame(){
            len=new byte[]{0x08};
            // The reply device id is written as a literal here rather than taken from
            // Dev_ID_Answer.
            devId=new byte[]{(byte) 0xFE};
        }
    }

}
