/*
 * Builds firmware-upgrade frames by reflection. Each frame subclass declares its body as byte[]
 * fields tagged with Order. creteCMD reads the firmware file, fills the date, time, checksum and
 * size fields, and joins the body in Order sequence. It then prefixes a header (flag, sequence
 * counter, length, device id, command id) and appends a two-byte additive checksum. The sequence
 * counter, file path and file content are static, so all frame instances share them and each build
 * advances the counter. The file path must be set before any frame is built, and the content must
 * be loaded before a DataFrame is constructed.
 */
package com.elmeno.uhf.lib.adapters.newland.urm300;

import android.util.Log;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

/**
 * 固件升级指令的抽象
 */
public abstract class FwBean{
    private static final String TAG= FwBean.class.getSimpleName();

    List<Class> subClass = Arrays
            .asList(RequestFrame.class, StartFrame.class, EndFrame.class, DataFrame.class, AckFrame.class);
    protected byte[] flag;
    /**
     * Static, so one counter numbers the frames of every subclass; autoFilter advances it before
     * the length and tail are built, so the header and checksum see the advanced value.
     */
    protected static byte[] seq=new byte[]{0x00,0x00};
    /**
     * Total frame length in bytes, rewritten by autoFilter on every build.
     */
    protected byte[] len;
    protected byte[] devId;
    protected byte[] cmdId;
    protected byte[] tail;

    private static final byte[] CMD_ID_CAST_FW_UPD= {(byte) 0x80, (byte) 0x80};//主机或者APP广播固件升级
    private static final byte[] CMD_ID_REQ_FW_UPD={(byte) 0x80, (byte) 0x8A};//请求固件升级
    private static final byte[] CMD_ID_RES_FW_UPD={(byte) 0x80, (byte) 0x8B};//应答固件升级
    private static final byte[] CMD_START= {0x00};
    private static final byte[] CMD_END= {(byte) 0xFF};
    private static final byte[] CMD_DATA= {(byte) 0x80};
    private static final byte[] Dev_ID_Sender= {(byte) 0xFF};//APP,主机或者其他发送固件升级
    private final byte[] Dev_ID_Answer= {(byte) 0xFE};//模块发送固件升级应答
    /**
     * Fixed size of one DataFrame payload; a short final chunk is still sent as the full 8192
     * bytes, padded with zeros.
     */
    protected final int MAX_FW_DATA=8*1024;
    protected final byte[] OTA_MG_START=new byte[]{(byte) 0xA5,0};
    protected final byte[] OTA_MG_RUNNING=new byte[]{(byte) 0xA5,1};
    protected final byte[] OTA_MG_FAILED=new byte[]{(byte) 0xA5,2};
    protected final byte[] OTA_MG_SUCCESS=new byte[]{(byte) 0xAA,0X55};


    /**
     * Static path shared by all frames; setFilePath must run before creteCMD, since each build
     * rereads the file from here.
     */
    static String mFilePath = "";
    /**
     * Checksum of the whole file, computed by loadFileContent and copied into a frame's sum field.
     */
    byte[] mFileSum;
    public static byte[] mFileContent;
    int mFileSize =0;

    public void setFilePath(String path) {
        Log.i(TAG, "setFilePath: "+path);
        mFilePath = path;
    }

    public long getFileSize() throws IOException {
        long fileSize = Files.size(Paths.get(mFilePath));
        mFileSize = (int) fileSize;
        return fileSize;
    }

    /**
     * Reads the whole file into the shared mFileContent and recomputes mFileSum from it; it runs
     * on every frame build, so the next frame picks up a changed file.
     */
    public void loadFileContent() throws IOException {
        mFileContent= Files.readAllBytes(Paths.get(mFilePath));
        Log.i(TAG, "loadFileContent: "+String.format("fileLen:%s",mFileContent ==null?"null":mFileContent.length));
        Log.i(TAG, "loadFileContent: "+String.format("fContent:%s",HexUtil.bytes2HexString(mFileContent)));
        mFileSum = HexUtil.addItemTo4Bytes(new byte[][]{mFileContent});
    }

    public  FwBean(){
        // Start-of-frame marker set for every frame; subclasses supply devId and cmdId.
        flag = new byte[]{0x55, (byte) 0xAA};
    }

    /**
     * The body is built first because that step loads the file and fills sum, size, date and time.
     * autoFilter then needs the body length and bumps seq, and only after that can the tail sum
     * the final header and body values. Each header field goes through reverseByteOrder before hex
     * encoding, while the tail is appended as createTail returns it; the hex string is then turned
     * back into bytes.
     */
    public byte[] creteCMD() throws IllegalAccessException, NoSuchFieldException, IOException {
        System.out.println("----------" + getClass().getSimpleName() + "----------------");
        String bodyCMD = createBodyCMD();
        autoFilter(bodyCMD);
        Log.i(TAG, getClass().getSimpleName()+" "+String.format("creteCMD: %s",
                String.format("flag:%s,seq:%s,len:%s,devId:%s,cmdId:%s,cmdBody:%s,tail:%s", HexUtil.bytes2HexString(flag),
                        HexUtil.bytes2HexString(seq),HexUtil.bytes2HexString(len),HexUtil.bytes2HexString(devId),HexUtil.bytes2HexString(cmdId),
                        bodyCMD,HexUtil.bytes2HexString(createTail()))));

        StringBuilder sb = new StringBuilder();
        sb.append(HexUtil.bytes2HexString(HexUtil.reverseByteOrder(flag)))
                .append(HexUtil.bytes2HexString(HexUtil.reverseByteOrder(seq)))
                .append(HexUtil.bytes2HexString(HexUtil.reverseByteOrder(len)))
                .append(HexUtil.bytes2HexString(HexUtil.reverseByteOrder(devId)))
                .append(HexUtil.bytes2HexString(HexUtil.reverseByteOrder(cmdId)))
                .append(bodyCMD).append(HexUtil.bytes2HexString(createTail()));
        return HexUtil.hex2bytes(sb.toString());
    }

    /**
     * Length counts the flag, seq, the two-byte length field itself, devId, cmdId, the body and
     * the two-byte tail. For a DataFrame with a one-byte devId, a two-byte cmdId and a body of
     * 1+2+8192 bytes this gives 2+2+2+1+2+8195+2 = 8206.
     */
    private void autoFilter(String bodyCMD) throws NoSuchFieldException, IllegalAccessException {
        int length = flag.length + seq.length + 2//长度列
                + devId.length + cmdId.length
                + HexUtil.hex2bytes(bodyCMD).length//cmdBody
                + 2;//tail
        // seq is advanced here, so the length and tail computed after this call see the new value.
        seq = HexUtil.intTo2Bytes(HexUtil.bytes2int(seq) + 1);
        len = HexUtil.intTo2Bytes(length);
    }

    /**
     * Makes two passes over the subclass's declared fields. The first pass runs only for Request,
     * Start and End frames and fills date, time, sum and size in place. The second pass puts each
     * byte[] field's reversed bytes into the slot named by its Order value and joins the slots
     * from 0 upward.
     */
    private String createBodyCMD() throws IllegalAccessException, IOException, NoSuchFieldException {
        loadFileContent();
        getFileSize();
        String simpleName = getClass().getSimpleName();
        if (RequestFrame.class.getSimpleName().equals(simpleName)
                || StartFrame.class.getSimpleName().equals(simpleName)
                || EndFrame.class.getSimpleName().equals(simpleName)) {
            // These stay empty when a frame has no date or time field (EndFrame), so time() leaves
            // them untouched.
            byte[] date = new byte[]{}, time = new byte[]{};
            Field[] bodyFiled1 = getClass().getDeclaredFields();
            for (int i = 0; bodyFiled1 != null && i < bodyFiled1.length; i++) {
                if (bodyFiled1[i].getName().equals("date")) {
                    bodyFiled1[i].setAccessible(true);
                    // These arrays are the field objects themselves, so when time() writes into
                    // them the frame's fields change too.
                    date = (byte[]) bodyFiled1[i].get(FwBean.this);
                }
                if (bodyFiled1[i].getName().equals("time")) {
                    bodyFiled1[i].setAccessible(true);
                    time = (byte[]) bodyFiled1[i].get(FwBean.this);
                }
                if (bodyFiled1[i].getName().equals("sum")) {
                    bodyFiled1[i].setAccessible(true);
                    bodyFiled1[i].set(this, mFileSum);
                }
                if (bodyFiled1[i].getName().equals("size")) {
                    bodyFiled1[i].setAccessible(true);
                    bodyFiled1[i].set(this, HexUtil.intTo4Bytes(mFileSize));
                }
            }
            time(date, time);
        }
        // getDeclaredFields gives no guaranteed order, which is why the Order annotation decides
        // where each field goes.
        Field[] bodyFiled = getClass().getDeclaredFields();//Gets all the fields of the class
        //byte[] 字段按 @Order 注解的顺序拼接
        int bodyLens = bodyFiled == null ? 0 : bodyFiled.length;
        byte[][] orderFields = new byte[bodyLens][0];
        Log.i(TAG, "createBodyCMD: "+String.format("bodyF len : %s,orderFields size is : %s",
                bodyFiled==null?"null":bodyFiled.length,orderFields==null?"null":orderFields.length));
        StringBuilder linked = new StringBuilder();
        StringBuilder orders = new StringBuilder();
        int dataArrayLen = 0;
        for (int i = 0; bodyFiled != null && i < bodyFiled.length; i++) {
            // Only byte[] fields form the body; int fields such as DataFrame's offset, and
            // AckFrame's ackSrc buffer, are left out.
            if (!byte[].class.equals(bodyFiled[i].getType())
                    || AckFrame.class.getSimpleName().equals(FwBean.this.getClass().getSimpleName())
                    && "ackSrc".equals(bodyFiled[i].getName())) {
            } else {
                // Every byte[] field that reaches this point must carry Order, with values running
                // 0..n-1 without gaps, because the join below stops at the count of fields seen
                // rather than at the highest index.
                int idx = bodyFiled[i].getAnnotation(Order.class).value();
                String name = bodyFiled[i].getName();
                bodyFiled[i].setAccessible(true);
                byte[] temp = (byte[]) bodyFiled[i].get(FwBean.this);
                boolean dataField = "data".equals(name);
                orderFields[idx] = HexUtil.reverseByteOrder(temp, dataField);
                dataArrayLen++;
                orders.append(name).append(":").append(HexUtil.bytes2HexString(temp)).append(" idx ").append(idx);
            }
        }
        for (int i = 0; i < dataArrayLen; i++) {
            linked.append(HexUtil.bytes2HexString(orderFields[i]));
        }
        Log.i(TAG, orders.toString());
        Log.i(TAG, "createBodyCMD: "+String.format("linked : %s",linked.toString()));
        return linked.toString();
    }


    /**
     * The checksum is the unsigned sum of every body byte plus the 16-bit header sum from
     * addBytes, cut to two bytes and reversed. The loop uses the same fields as the body,
     * unreversed, which does not change a sum. It reads only the concrete class's own fields, so
     * header values reach the total through head.
     */
    protected byte[] createTail() throws IllegalAccessException, NoSuchFieldException {
        String cmdFmt = "createTail: " +
                String.format("f:%s,s:%s,l:%s,d:%s,c:%s", HexUtil.bytes2HexString(flag), HexUtil.bytes2HexString(seq), HexUtil.bytes2HexString(len),
                        HexUtil.bytes2HexString(devId), HexUtil.bytes2HexString(cmdId));
        Log.i(TAG, cmdFmt);
        byte[] head = addBytes(flag, seq, len, devId, cmdId);

        Field[] bodyFiled = getClass().getDeclaredFields();//Gets all the fields of the class

        StringBuilder sb = new StringBuilder();
        int sum=0;
        for (Field field : bodyFiled) {
            if (byte[].class.equals(field.getType())
                    && (!AckFrame.class.getSimpleName().equals(getClass().getSimpleName()) || !"ackSrc".equals(field.getName()))) {
                String name = field.getName();
                sb.append(field.getName()).append(",");
                field.setAccessible(true);
                byte[] bts = (byte[]) field.get(FwBean.this);
                for (byte bt : bts) {
                    // Masking with 0xFF adds each byte as 0..255, so 0xAA counts as 170, not -86.
                    sum = sum + (bt & 0xFF);
                }
            }
        }
        Log.i(TAG, "createTail: "+String.format("h:%s,s:%s", HexUtil.bytes2HexString(head), HexUtil.bytes2HexString(HexUtil.intTo2Bytes(sum))));
        // addBytes packs the header sum high byte first, and bytes2int turns it back into a number
        // before it is added.
        sum = sum + HexUtil.bytes2int(head);
        return HexUtil.reverseByteOrder(HexUtil.intTo2Bytes(sum));
    }

    /**
     * Returns the unsigned byte sum of all arrays, high byte first and truncated to 16 bits.
     * Example: {0x55,0xAA} and {0xFF} give 0xFF + 0xFF = 0x1FE, returned as {0x01, 0xFE}.
     */
    private byte[] addBytes(byte[]... data) {
        int sum = 0;
        for (byte[] bts : data) {
            for (byte bt : bts) {
                sum = sum + (bt & 0xFF);
            }
        }
        return new byte[]{(byte) ((sum >> 8) & 0xFF), (byte) (sum & 0xFF)};
    }

    /**
     * Writes the current local date and time into the caller's arrays in place. date becomes the
     * year's first two digits, its last two digits, the month and the day; time becomes hour,
     * minute, second and 0. Nothing is written unless both arrays hold at least four bytes.
     */
    public void time(byte[] date, byte[] time) {
        if (!HexUtil.isArrayEmpty(date) && !HexUtil.isArrayEmpty(time)
                && date.length >= 4 && time.length >= 4) {
            LocalDateTime localDateTime = LocalDateTime.now();
            int y = localDateTime.getYear();
            int mon = localDateTime.getMonthValue();
            int d = localDateTime.getDayOfMonth();
            int h = localDateTime.getHour();
            int M = localDateTime.getMinute();
            int s = localDateTime.getSecond();
            System.out.println(String.format("y:%d,m:%d,d:%d,h:%d,M:%d,s:%d", y, mon, d, h, M, s));
            String year = y + "";
            // Splitting the decimal string this way assumes a four-digit year.
            String yH = year.substring(0, 2);
            String yL = year.substring(2, 4);
            date[0] = HexUtil.intToByte(Integer.parseInt(yH));
            date[1] = HexUtil.intToByte(Integer.parseInt(yL));
            date[2] = HexUtil.intToByte(mon);
            date[3] = HexUtil.intToByte(d);
            time[0] = HexUtil.intToByte(h);
            time[1] = HexUtil.intToByte(M);
            time[2] = HexUtil.intToByte(s);
            time[3] = HexUtil.intToByte(0);
        }
    }

    /**
     * 主机或者APP发送固件升级
     */
    static class Sender extends FwBean {
        /**
         * Shared by StartFrame, EndFrame and DataFrame, which all go out with the request command
         * id and sender device id.
         */
        public Sender(){
            cmdId=CMD_ID_REQ_FW_UPD;
            devId=Dev_ID_Sender;
        }
    }

    static class Answerer extends FwBean {
        public Answerer(){
            cmdId=CMD_ID_RES_FW_UPD;
        }
    }

    /**
     * 主机或者APP广播固件升级
     */
    public static class RequestFrame extends FwBean{
        /**
         * Body order is date, time, file sum, file size and start magic; the first four are filled
         * during createBodyCMD.
         */
        @Order(value = 0)
        public byte[] date =new byte[4];
        @Order(value = 1)
        public byte[] time =new byte[4];
        @Order(value = 2)
        public byte[] sum;
        @Order(value = 3)
        public byte[] size;
        @Order(value = 4)
        public byte[] magic=OTA_MG_START;

        /**
         * Sets the broadcast command id directly instead of inheriting Sender's request id.
         */
        public RequestFrame(){
            devId=Dev_ID_Sender;
            cmdId=CMD_ID_CAST_FW_UPD;
        }
    }

    public static class StartFrame extends Sender {
        /**
         * Same body as RequestFrame, led by the start command byte.
         */
        @Order(value = 0)
        private final byte[] cmd=CMD_START;
        @Order(value = 1)
        public byte[] date=new byte[4];
        @Order(value = 2)
        public byte[] time=new byte[4];
        @Order(value = 3)
        public byte[] sum;
        @Order(value = 4)
        public byte[] size;
        @Order(value = 5)
        public byte[] magic=OTA_MG_START;

    }

    public static class EndFrame extends Sender{
        /**
         * Body is the end command byte followed by the file size, which createBodyCMD fills; this
         * frame has no date or time.
         */
        @Order(value = 0)
        private final byte[] cmd=CMD_END;
        @Order(value = 1)
        private byte[] size;

    }

    public static class DataFrame extends Sender {
        /**
         * Body is the data command byte, a chunk counter and one 8192-byte slice of the file.
         */
        @Order(value = 0)
        private final byte[] cmd=CMD_DATA;
        @Order(value = 1)
        private byte[] dataSeq=new byte[]{0x00,0x00};
        @Order(value = 2)
        private byte[] data=new byte[MAX_FW_DATA];
        /**
         * offset and bytesLeft track the position in the shared file content across successive
         * creteCMD calls on the same instance.
         */
        int offset = 0;
        /**
         * Read at construction, so loadFileContent must already have run; a later reload does not
         * reset this counter.
         */
        int bytesLeft = mFileContent.length;
        @Override
        public byte[] creteCMD() throws IllegalAccessException, NoSuchFieldException, IOException {
            //把程序内容读取到data段中
            copyFileContent2DataField();
            // The chunk must be in data before the super build runs, so both body and checksum
            // include it.
            byte[] bytes = super.creteCMD();
            // Advanced after the build, so the first chunk goes out with the initial counter and
            // each later one with the next value.
            dataSeq = HexUtil.intTo2Bytes(HexUtil.bytes2int(dataSeq)+1);
            // A fresh zero-filled array means a short final chunk is padded with zeros rather than
            // bytes left over from the previous chunk.
            resetDataValue();
            return bytes;
        }

        /**
         * Checked after creteCMD, this reports whether another chunk remains to be sent.
         */
        public boolean isFileLeft(){
            return bytesLeft>0;
        }

        /**
         * Example: a 20000-byte file yields chunks of 8192, 8192 and 3616 bytes. Once nothing is
         * left, a call rewinds offset and bytesLeft instead of copying, so that frame goes out
         * with an all-zero data field.
         */
        private void copyFileContent2DataField(){
            if (bytesLeft>0) {
                int copyLen = Math.min(bytesLeft, data.length);
                System.arraycopy(mFileContent, offset, data, 0, copyLen);
                offset += copyLen;
                bytesLeft -= copyLen;
            } else {
                offset = 0;
                bytesLeft = mFileContent.length;
            }
        }
        private void resetDataValue(){
            data=new byte[MAX_FW_DATA];
        }
    }

    /**
     * Non-static inner class, so it needs an enclosing FwBean instance; ackSrc is left out of both
     * body and checksum.
     */
    public class AckFrame extends Answerer {
        @Order(value = 0)
        private byte[] cmd=new byte[1];
        @Order(value = 1)
        private byte[] result=new byte[1];
        @Order(value = 2)
        private byte[] dataSeq=new byte[2];
        @Order(value = 3)
        private byte[] ackSrc=new byte[15];

        public boolean isSuccess() {
            // Success means the result byte equals 1; any other value is treated as failure.
            return (HexUtil.bytes2int(result) == 1);
        }
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Order {
        int value();
    }

}
