/*
 * Runs a blocking parser over bytes arriving in a shared ring buffer: startLoop hunts for the
 * four-byte header, reads a two-byte length, the payload and a one-byte XOR checksum, and decodes
 * only frames whose checksum matches. Frames carrying an EPC are counted, merged into the pool by
 * EPC and TID so repeat reads raise invTimes, mapped to TagInfo and handed to the ResultSender.
 * Frames carrying only an SWR value are decoded into an SWRParcelable on an executor thread and
 * broadcast. The volatile run flag ties the loop to stop(), which another thread calls to end it.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import android.util.Log;

import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.newland.urf520.Mapper;
import com.elmeno.uhf.lib.serialport.RingBuffer;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class TagsPool {
    private static final String TAG = "TagsPool";
    /**
     * 盘点动作返回的数据，存放在池子里
     */
    private CopyOnWriteArrayList<Tag> pool = new CopyOnWriteArrayList<>();
    
    /**
     * 循环的标志
     */
    private volatile boolean run = false;
    

    public RingBuffer<Byte> mRingBuffer;
    private long mStartReadTime = 0;

    /**
     * Fixed to the T1L1 split rule and the urf520 value rules, so every frame is parsed with one
     * layout.
     */
    private TagFactory tagFactory = new TagFactory(new TLVsSplitRuleT1L1(),ValueOfTLVAnalyticRules.urf520);
    
    public TagsPool(RingBuffer ringBuffer, ResultSender resultSender) {
        this.mRingBuffer = ringBuffer;
        this.mResultSender = resultSender;
    }
    
    /**
     * Also serves as the first four bytes of the checksummed data, since a frame that reaches
     * verification has matched exactly these bytes.
     */
    private final byte[] HEADER = new byte[]{(byte)0xAA, (byte)0x55, (byte)0xBB, (byte)0xCC};
    /**
     * Used only for SWR decoding and broadcasting; with ten threads, broadcasts from back-to-back
     * SWR frames can finish in any order.
     */
    ExecutorService executor = Executors.newFixedThreadPool(10);
    /**
     * Counts every accepted EPC read, duplicates included, and is reset only by clearTagsCount or
     * stop.
     */
    private AtomicInteger tagsCount = new AtomicInteger(0);
    private ResultSender mResultSender;
    
    public AtomicInteger getTagsCount() {
        return tagsCount;
    }
    
    public void clearTagsCount() {
        this.tagsCount.set(0);
    }


    public CopyOnWriteArrayList<Tag> getPool() {
        return pool;
    }
    
    public void clearPool() {
        this.pool.clear();
    }
    
    /**
     * Clearing run makes startLoop and the byte-reading helpers return at their next check; the
     * pool, the count and the buffer are reset here as well.
     */
    public void stop() {
        Log.i(TAG, "stop,currentTimeMillis: " + System.currentTimeMillis());
        run = false;
        clearPool();
        clearTagsCount();
        mRingBuffer.reset();
    }
    
    /**
     * 循环从环形缓冲中读取盘点数据帧，校验通过后解析为 Tag 并发送
     */
    public void startLoop() throws InterruptedException {
        // Blocks the calling thread until stop clears run; because run is set here, a stop issued
        // before startLoop has no lasting effect.
        run = true;
        IInvDataHeader invDataHeader = null;
        invDataHeader = new InvDataHeaderUrf520();
        long startLoop = System.currentTimeMillis();
        int epcCount = 0;
        
        while (run) {

            Log.i(TAG, "tagsPools looping " + String.format(" threadID : %d", Thread.currentThread().getId()));
            // 开始计时
            long currentTimeMillis = System.currentTimeMillis();
            /* 0.1+ 判断头是否存在，如果是那么进入*/
            boolean isInvHeader = invDataHeader.isHeader();
            Log.d(TAG, "getMessages: isInvHeader rst" + isInvHeader);
            // A failed header match has consumed its bytes and does not put them back, so the next
            // pass resumes from the byte after the mismatch.
            if (isInvHeader) {
                /* 1. 获得消息长度n */
                byte[] tagMessageLenBytes = getTagMessageLen();
                
                int tagMessageLen = HexUtil.bytes2int(tagMessageLenBytes);
                Log.i(TAG, "isEquals- : " + String.format("payloadLen : %d", tagMessageLen));
                
                // Lengths outside 3 to 128 are dropped without reading any payload, so the loop
                // returns to header hunting on the bytes that follow.
                if (tagMessageLen < 3 || tagMessageLen > 128) {
                    continue;
                }
                
                /* 2. 再获取消息 msgPayload */
                byte[] msgPayload = getMsgPayload(tagMessageLen);
                /* 3.获取异或校验 */
                byte crcByte = getCRCByte();
                /* 4. 异或校验 */
                byte[] payload = new byte[HEADER.length + tagMessageLenBytes.length + tagMessageLen];
                // The checksum covers header, length bytes and payload but not the checksum byte
                // itself. Example: the bytes AA 55 BB CC 00 03 01 02 03 XOR to 0x8B, so the
                // trailing byte must be 0x8B.
                System.arraycopy(HEADER,0,payload,0,HEADER.length);
                System.arraycopy(tagMessageLenBytes,0,payload,HEADER.length,tagMessageLenBytes.length);
                System.arraycopy(msgPayload,0,payload,HEADER.length+tagMessageLenBytes.length,msgPayload.length);
                if (verifyCRC(payload, crcByte)) {
                    long endAfterMsg = System.currentTimeMillis();
                    long ts = System.currentTimeMillis();
                    Tag finalTagRstToSend = tagFactory.toTag(msgPayload);
                    long tt = System.currentTimeMillis();
                    Log.i(TAG, "startLoop: " +String.format("toTag: %s",finalTagRstToSend.toString()));
                    // A non-null EPC selects the inventory path; the SWR branch below is reached
                    // only when EPC is null.
                    if (finalTagRstToSend != null && finalTagRstToSend.getEPC() != null) {
                        tagsCount.incrementAndGet();
                        if (!pool.contains(finalTagRstToSend)) {
                            pool.add(finalTagRstToSend);
                        } else {
                            int index = pool.indexOf(finalTagRstToSend);
                            // stop or clearPool on another thread can empty the pool between
                            // contains and indexOf; the read is then skipped without being sent.
                            if (index == -1 || index > pool.size() - 1) {
                                continue;
                            }
                            Tag oldTag = pool.get(index);
                            System.out.println("invTimes is " + oldTag.getInvTimes());
                            // The count lives on the pooled instance; copying it onto the new one
                            // makes the sent read carry the running total. Example: a third read
                            // of one EPC raises the pooled count from 2 to 3, and the new Tag gets
                            // 3.
                            oldTag.setInvTimes(oldTag.getInvTimes() + 1);
                            finalTagRstToSend.setInvTimes(oldTag.getInvTimes());
                        }
                        long tp = System.currentTimeMillis();
                        System.out.println("TagsPool analysedValue:" + finalTagRstToSend.toString());
                        /* 最后发送到客户端(最后阶段) */
                        TagInfo tagNls = Mapper.Bean.mapSerial2NlsTags(finalTagRstToSend);
                        TagInfo[] tagsNls = new TagInfo[]{tagNls};
                        Log.i(TAG, "toSend: " +String.format("EPC:%s,ReadCnt:%d,Epclen:%d,rssi:%d",
                                 HexUtil.bytes2HexString(tagNls.EpcId), tagNls.ReadCnt, tagNls.Epclen, tagNls.RSSI));
                        sendResult(tagsNls);
                        if (finalTagRstToSend.getEPC() != null) {
                            epcCount++;
                        }
                        long endAfterTag = System.currentTimeMillis();
                        Log.i(TAG, "startLoop RINGBUFFER : " + String.format("currTime:%d,available: %d,epc:%s,epcCount:%d,time:%d,endAfterMsg:%d,timeAfterTag:%d,toTag:%d,timeAfterPool:%d",
                                endAfterTag, mRingBuffer.available(), finalTagRstToSend.getEPC(), epcCount, endAfterTag - currentTimeMillis
                                ,endAfterMsg - currentTimeMillis,
                                        tt-currentTimeMillis,
                                        tt-ts,
                                        tp-currentTimeMillis));
                    } else if(finalTagRstToSend != null && finalTagRstToSend.getSwr() != null){

                        Log.i(TAG, "startLoop: " + String.format("toTag: %s",finalTagRstToSend.toString()));
                        // finalTagRstToSend is effectively final, so the task can capture it; the
                        // swr string is parsed as hex into the raw record that
                        // SWRParcelable.onCustomData expects.
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                if(finalTagRstToSend != null && finalTagRstToSend.getSwr() != null){
                                    SWRParcelable swrParcelable = new SWRParcelable();
                                    swrParcelable.onCustomData(HexUtil.hex2bytes(finalTagRstToSend.getSwr()));
                                    mResultSender.sendResultByBroadcast(swrParcelable, "elmeno.intent.action.uhf.SWR");
                                }
                            }
                        });
                        
                    }
                    
                }
            }
        }

        long endLoop = System.currentTimeMillis();
        Log.i(TAG, "startLoop stoped: " + String.format("total ana time:%d ms,run:%b", endLoop - startLoop, run));
    }
    
    private boolean verifyCRC(byte[] msgs, byte crcByte) {
        return XOR(msgs) == crcByte;
    }
    
    /**
     * 即对一组byte[] 整体 异或
     */
    private byte XOR(byte[] msgs) {
        byte checkResult = 0;
        for (int i = 0; i < msgs.length; i++) {
            checkResult = (byte) (checkResult ^ msgs[i]);
        }
        return checkResult;
    }
    
    /**
     * 从环形中 循环获取字节，并判断是否与给定的头一致
     */
    private boolean isEquals(byte[] msgs) {
        if (msgs == null) {
            return false;
        }
        
        for (int pos = 0; msgs != null && pos < msgs.length; pos++) {
            if (isEquals(msgs[pos])) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Takes one byte, retrying while take returns null, and compares it with the expected value;
     * returns false without reading if the buffer is null or once run is cleared.
     */
    private boolean isEquals(byte msgs) {
        
        if (mRingBuffer == null) {
            return false;
        }
        while (run) {
            Byte byteValue = mRingBuffer.take();
            
            if (byteValue == null) {
                continue;
            }
            Log.i(TAG, "isEquals- : " + String.format("take:%02x,target:%02x, isEquals:%b", byteValue, msgs, byteValue == msgs));
            return byteValue == msgs;
        }
        return false;
    }
    
    /**
     * 从环形队列中取出2字节的消息长度
     */
    private byte[] getTagMessageLen() {
        // Waits until two bytes arrive or run is cleared.
        byte[] msgLen = new byte[2];
        // Positions left unfilled when run is cleared stay zero and are passed on as part of the
        // length bytes.
        for (int pos = 0; pos < msgLen.length && run; ) {
            Byte byteValue = mRingBuffer.take();
            if (byteValue == null) {
                continue;
            }
            msgLen[pos++] = byteValue.byteValue();
        }
        return msgLen;
    }
    
    /**
     * 已知消息的长度，从环形队列中，直接取够长度为止
     */
    private byte[] getMsgPayload(int len) {
        byte[] msgPayload = new byte[len];
        for (int pos = 0; pos < len && run; ) {
            Byte byteValue = mRingBuffer.take();
            if (byteValue == null) {
                continue;
            }
            msgPayload[pos++] = byteValue.byteValue();
        }
        return msgPayload;
    }
    
    /**
     * Same wait-and-retry pattern for a single byte; returns 0 if run is cleared before it
     * arrives.
     */
    private byte getCRCByte() {
        byte[] crcArry = new byte[1];
        for (int pos = 0; pos < crcArry.length && run; ) {
            Byte byteValue = mRingBuffer.take();
            if (byteValue == null) {
                continue;
            }
            crcArry[pos++] = byteValue.byteValue();
        }
        return crcArry[0];
    }
    
    
    public interface IInvDataHeader {
        boolean isHeader();
    }

    /**
     * Inner rather than static so isHeader can call the pool's isEquals, which reads HEADER and
     * the shared ring buffer.
     */
    class InvDataHeaderUrm300 implements IInvDataHeader {
        @Override
        public boolean isHeader() {
            return isEquals(new byte[]{0x03, 0x02});
        }
    }

    class InvDataHeaderUrf520 implements IInvDataHeader {
        @Override
        public boolean isHeader() {
            return isEquals(HEADER);
        }
    }

    /**
     * Reads element 0 for the log line, so the array must not be empty; the only caller passes
     * exactly one TagInfo.
     */
    private void sendResult(TagInfo[] nlsTags) {
        String nlsTagsStr = String.format("len:%d,epc:%s,readCnt:%s", nlsTags.length, HexUtil.bytes2HexString(nlsTags[0].EpcId), nlsTags[0].ReadCnt);
        Log.i(TAG, "sendResult: tagsNls length-" + nlsTagsStr);
        mResultSender.sendResult(nlsTags,null);
    }
}
