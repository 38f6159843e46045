/*
 * Turns a raw byte stream from a reader, queued in a RingBuffer, into tag reports. getMessages
 * runs on the caller's thread until stop() clears run. It scans for a 0x03 0x02 header, reads a
 * two-byte payload length, collects that many bytes, then parses the payload as type-length-value
 * records. EPC records become Tag entries in a shared pool matched by Tag equality, with repeat
 * reads counted. Each EPC followed by a TID record is mapped to a TagInfo and passed to the
 * ResultSender. Reads poll the buffer in a loop, so the thread stays busy while it waits for data.
 */
package com.elmeno.uhf.lib.serialport;

import android.os.Bundle;
import android.util.Log;

import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFBaseAdapter;
import com.elmeno.uhf.lib.adapters.newland.Mapper;
import com.elmeno.uhf.lib.serialport.bean.Tag;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用于存放盘点到的标签信息
 */
public class TagsPool {

    private static final String TAG = "TagsPool";
    //存放tag的池子
    private CopyOnWriteArrayList<Tag> pool = new CopyOnWriteArrayList<Tag>();

    /** 得到消息后是否继续 */
    private volatile boolean run = false;
    private RingBuffer<Byte> mRingBuffer;

    private ResultSender mResultSender;
    private UHFBaseAdapter mAdapter;
    private long mStartReadTime = 0L;

    /**
     * Counts every EPC record seen, repeats included, while the pool's size counts distinct tags.
     */
    private AtomicInteger tagsCount = new AtomicInteger(0);

    public TagsPool(RingBuffer<Byte> byteRingBuffer, ResultSender mResultSender, final UHFBaseAdapter adapter) {
        mRingBuffer = byteRingBuffer;
        this.mResultSender = mResultSender;
        this.mAdapter = adapter;
    }

    public AtomicInteger getTagsCount() {
        return tagsCount;
    }

    public void clearTagsCount() {
        tagsCount.set(0);
    }
    /**
     * 获取盘点到的所有标签
     */
    public CopyOnWriteArrayList<Tag> getPool() {
        return pool;
    }

    /**
     * 清除所有盘点到的标签
     */
    public void clearPool() {
        pool.clear();
    }


    /**
     * 停止执行
     */
    public void stop() {
        // Clearing run makes each polling loop below exit at its next check; because run is
        // volatile, a stop() from another thread is seen. The pool, counter and buffer positions
        // are then reset so the next session starts empty.
        run = false;
        clearPool();
        clearTagsCount();
        mRingBuffer.reset();
    }


    /**
     * 接收消息,处理消息
     */

    public void getMessages() throws InterruptedException {
        run = true;
        while (run) {
            boolean is0302Rst = is0302();
            Log.i(TAG, "getMessages: is0302 rst" + is0302Rst);
            // If stop() arrives during the length or payload reads, partly filled buffers come
            // back, and a payload whose first byte is not 2 is then dropped by verifyPayload.
            if (is0302Rst) {
                //获取消息负载长度
                int payLoadLen = getPayloadLen();
                //获取消息负载
                byte[] payload = getMsgPayload(payLoadLen);
                //获取TLV
                getTLVsWithCareTags(payload, payLoadLen);

            } else {
                continue;
            }

        }
    }

    /**
     * 获取TLV,并提取标签
     */
    private void getTLVsWithCareTags(byte[] payload, int payLength) {
          Log.i(TAG, "getTLVsWithCareTags: payload:" + HexUtil.bytes2HexString(payload) + " payloadLen:" + payLength);
        if (!verifyPayload(payload) ) {
            return;
        }

        //存放EPC
        byte[] epcBytes = null ;
        byte[] freqBytes = new byte[4];
        double rawRssi = 0.0;
        //存放标签信息
        Tag tag = null;
        TagInfo tagNls  = null;
        Log.i(TAG, "getTLVsWithCareTags-tags--t -------------------");
        byte[] subTagData;
        int i=0;
        int bytesConsumed = 0;
        // Each record is a type byte, a length byte and len value bytes, and bytesConsumed holds
        // the offset of the next record. For 02 03 AA BB CC 04 02 11 22, the second record starts
        // at offset 5. The loop needs at least two bytes left to read a header.
        while ( i + 1 < payLength )
         {
            int type = payload[i];
            int len = HexUtil.byte2int(payload[i + 1]);
            // left counts bytes from this record's start to the end; the exact bounds check that
            // includes the two header bytes is done before copying.
            int left = payload.length - bytesConsumed;
            bytesConsumed += (2 + len);
            if (len > left) {
                //长度越界, 中断循环
                System.out.println("left:" + len +">" + left);
                break;
            }

            // type is read as a signed byte, so only these small positive codes match and any
            // other record is skipped by offset.
            if (type == 0x04 || type == 0x05 || type == 0x02 || type == 0x03) {
                subTagData = new byte[2 + len];
                if ((payload.length - i) < subTagData.length) {
                    break;
                }

                //TLV
                System.arraycopy(payload, i, subTagData , 0, subTagData.length);

                //实际值
                byte[] realData = new byte[len];
                System.arraycopy(subTagData, 2, realData, 0, realData.length);
                Log.i(TAG, "getTLVsWithCareTags-tags" + String.format("--t:%d,l:%d,v:%s", type, len, HexUtil.bytes2HexString(realData)));
                // A type 2 record longer than 15 bytes supplies four frequency bytes from value
                // offsets 12 to 15. It has to come before the EPC record, because the values are
                // copied into the TagInfo when the EPC is handled. freqBytes and rawRssi carry
                // over to later records in the same payload.
                if (2 == type && len > 15) {
                       System.arraycopy(realData,  12, freqBytes, 0 , freqBytes.length);
                }

                if (3 == type && len > 11) {
                    // Java bytes are signed. For example, 20 and 30 average to 25, giving 25 × 2.1
                    // − 81 = −28.5, which the later int cast truncates to −28.
                    rawRssi = (realData[10] + realData[11]) / 2.0;
                    rawRssi = rawRssi * 2.1 - 81.0;
                }
                if (4 == type) {
                     // An EPC longer than 16 bytes abandons the rest of the payload, including any
                     // TID after it.
                     if (len > 16) {
                         return;
                     }
                    //构建标签,设置EPC
                    tag = new Tag();
                    epcBytes = realData;
                    tag.setEPC(HexUtil.bytes2HexString(epcBytes));
                    tagsCount.incrementAndGet();
                    Log.i(TAG, "tagsCount：" + tagsCount.get());
                    // contains and indexOf rely on Tag.equals. In the repeat case the pooled
                    // instance replaces the new one, so the pooled instance's count is raised and
                    // reported.
                    if (!pool.contains(tag)) {
                        //池子中没有EPC相同的标签,添加
                        pool.add(tag);
                        tagNls = Mapper.Bean.mapSerial2NlsTags(tag);
                    } else {
                        //更新池子中已存在的标签
                        int index = pool.indexOf(tag);
                        tag = pool.get(index);
                        tag.setInvTimes(tag.getInvTimes() + 1);
                        Log.i(TAG, "getTLVsWithCareTags-: " + String.format("epc:%s,times:%d", tag.getEPC(), tag.getInvTimes()));
                        tagNls = Mapper.Bean.mapSerial2NlsTags(tag);
                    }

                    // Each field is filled only when the adapter's matching parameter is non-zero;
                    // otherwise 0 is reported.
                    tagNls.Frequency = (Integer)mAdapter.getAllParams().get("INV_FIELD_FREQUENCE") == 0 ? 0:HexUtil.littleEndian4BytesToInt(freqBytes);
                    tagNls.RSSI = (Integer)mAdapter.getAllParams().get("INV_FIELD_RSSI") == 0 ? 0 : (int)rawRssi;
                    Log.i(TAG, "getTLVsWithCareTags: " + tagNls.EmbededData);
                }

                // Results go out only on a TID record that follows an EPC record, so a payload
                // with an EPC but no later type 5 record updates the pool and counter without
                // sending anything.
                if (5 == type && tagNls != null) {
                    Log.i(TAG, "getTLVsWithCareTags: " + String.format("tid:%s", HexUtil.bytes2HexString(realData)));
                    tagNls.EmbededDatalen = (short)len;
                    tagNls.EmbededData = realData;
                    sendResult(new TagInfo[]{tagNls});
                }
            }
            i = bytesConsumed;
         }

    }

    /**
     * 判断是否为有效负载
     */
    private boolean verifyPayload(byte[] payload) {
        // Requiring a first byte of 2 means a valid payload must begin with a type 2 record.
        return payload != null && payload.length > 1 && payload[0] == 2;
    }


    /**
     * 判断是否为0302
     */
    private boolean is0302() throws InterruptedException {

        Byte frist;
        Byte second;
        // Polls byte by byte for 0x03. A further 0x03 is kept as the new first byte; any other
        // non-null byte is consumed, and only 0x02 returns true; otherwise getMessages starts
        // scanning again.
        while (run) {
            frist = mRingBuffer.take();
            if (frist == null) {
                continue;
            }

            if (frist != 3) {
                continue;
            }

            while (run) {
                second = mRingBuffer.take();
                if (second == null) {
                    continue;
                }
                if (second == 3) {
                    continue;
                }

                return (second == 2);
            }
        }
        return false;
    }

    /**
     * 获取消息负载长度
     */
    private int getPayloadLen() {
        //获取消息负载长度
        byte[] payLoadLenBuf = new byte[2];
        int count = 0;
        Byte b;
        // Waits for both length bytes while run is set. Byte order is whatever HexUtil.bytes2int
        // uses.
        while (count < payLoadLenBuf.length && run) {
            b = mRingBuffer.take();
            if (b == null) {
                continue;
            }
            payLoadLenBuf[count] = b;
            count++;
        }
        return HexUtil.bytes2int(payLoadLenBuf);
    }

    /**
     * 获取消息负载
     */
    private byte[] getMsgPayload(int payLoadLen) {
        //获取消息负载
        byte[] payLoad = new byte[payLoadLen];
        int count = 0;
        Byte b;
        // A null from take means the buffer is empty, so this spins until the payload is filled or
        // run is cleared.
        while (count < payLoad.length && run) {
            b = mRingBuffer.take();
            if (b == null) {
                continue;
            }
            payLoad[count] = b;
            count++;
        }
        Log.i(TAG, "getMsgPayload: payLoad is " + HexUtil.bytes2HexString(payLoad) + "  payLoadLen is " + payLoadLen);
        return payLoad;
    }


    /**
     * 发送TLV结果
     */
    private void sendResult(TagInfo[] tagNls) {
        String tagStr = String.format("len:%d,epc:%s,readCnt:%s", tagNls.length, HexUtil
                .bytes2HexString(tagNls[0].EpcId)
                ,tagNls[0].ReadCnt);
        // dbg
        Log.i(TAG, "sendResult: tagsNls length-" + tagStr);
        Bundle b = new Bundle();
        // The time stored is when this result is sent, taken per call.
        long nowTime = System.currentTimeMillis();
        b.putLong("extra_start_reading_time", nowTime);
        mResultSender.sendResult(tagNls, b);
    }


}
