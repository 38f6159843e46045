/*
 * Models a channel-list payload: a persistence flag, a frequency count, a list index and a list of
 * 12-byte channel items. valueOfTLV2Bytes concatenates these as hex for sending, and toBean fills
 * them from received bytes after getTLVs splits the content. ChannelListSettingMessage uses the
 * builder to encode a list.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import android.util.Log;

import com.elmeno.uhf.lib.serialport.bean.Caps;
import com.elmeno.uhf.lib.serialport.bean.ChannelListItem;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import java.util.ArrayList;
import java.util.List;

public class ChannelListPayload extends AbsPayload {

    private static final String TAG = "ChannelListPayload";
    String persistent;
    String numFrequencies;
    String channelListIdx;
    /**
     * Starts empty, and toBean appends to it, so parsing twice into one object repeats the items.
     */
    List<ChannelListItem> itemList = new ArrayList<ChannelListItem>();

    public String getPersistent() {
        return persistent;
    }

    public void setPersistent(String persistent) {
        this.persistent = persistent;
    }

    public String getNumFrequencies() {
        return numFrequencies;
    }

    public void setNumFrequencies(String numFrequencies) {
        this.numFrequencies = numFrequencies;
    }

    public String getChannelListIdx() {
        return channelListIdx;
    }

    public void setChannelListIdx(String channelListIdx) {
        this.channelListIdx = channelListIdx;
    }

    public List<ChannelListItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<ChannelListItem> itemList) {
        this.itemList = itemList;
    }

    @Override
    public String valueOfTLV2Bytes() {
        StringBuilder sb = new StringBuilder();
        Log.i(TAG, String.format("itemList size: %s",itemList==null?"null":itemList.size()));
        // itemList must be non-null here. The hex of each item follows the three header fields, in
        // list order.
        for(ChannelListItem item: itemList){
            sb.append(item.toString());
        }

        String rst = persistent
                +numFrequencies
                +channelListIdx
                +sb.toString();
        Log.i(TAG, String.format("channelList valueOfTLV2Bytes: %s", rst));
        return rst;
    }

    @Override
    public void toBean() {
        ArrayList<byte[]> tlvs = getTLVs();

        if(tlvs != null){
            for(byte[] temp:tlvs){
                // Each entry needs the header plus the three one-byte fields; shorter entries are
                // skipped.
                if (temp == null || temp.length < tl + 3) {
                    continue;
                }
                // Each entry overwrites these three fields, so with several entries the last one
                // wins, while the items from all of them accumulate.
                persistent = HexUtil.byte2HexString(temp[tl]);
                numFrequencies = HexUtil.byte2HexString(temp[tl+1]);
                channelListIdx = HexUtil.byte2HexString(temp[tl+2]);
                Log.i(TAG,String.format("channel-list len : %s,tlv:%s", temp.length, HexUtil.bytes2HexString(temp)));
                // This is null when the entry has no bytes after the three fields, which causes
                // the entry to be skipped.
                byte[] aFewItemsArray = subOfOriginByte(tl+3, temp.length - 3 - tl, temp);
                if (aFewItemsArray == null) {
                    continue;
                }
                int lengthOfAFewItems = aFewItemsArray.length;
                // Items are taken 12 bytes at a time, and a trailing partial chunk is dropped. For
                // example, a 29-byte entry with tl 2 leaves 24 item bytes, which make two items.
                // The count comes from the byte length, not from numFrequencies.
                for(int i=0;i + 12 <= lengthOfAFewItems ;i+=12){
                    String freq = HexUtil.bytes2HexString(subOfOriginByte(i, 4, aFewItemsArray));
                    // The six caps bytes become 12 hex characters, two per byte. The first three
                    // bytes build caps1 and the last three build caps2.
                    String caps1 = HexUtil.bytes2HexString(subOfOriginByte(i+4, 6, aFewItemsArray));
                    // Bytes 10 and 11 of each chunk are kept as rfu1 and rfu2.
                    String rfu1 = HexUtil.bytes2HexString(subOfOriginByte(i+10, 1, aFewItemsArray));
                    String rfu2 = HexUtil.bytes2HexString(subOfOriginByte(i+11, 1, aFewItemsArray));
                    ChannelListItem item = ChannelListItem.ChannelListItemBuilder.aChannelListItem()
                            .withFreq(freq)
                            .withCaps1(new Caps(caps1.substring(0,2), caps1.substring(2,4),caps1.substring(4,6)))
                            .withCaps2(new Caps(caps1.substring(6,8), caps1.substring(8,10),caps1.substring(10,12)))
                            .withRfu1(rfu1)
                            .withRfu2(rfu2)
                            .build();
                    itemList.add(item);
                }
            }
        }
    }


    public static final class ChannelListPayloadBuilder {
        private String persistent;
        private String numFrequencies;
        private String channelListIdx;
        private List<ChannelListItem> itemList = new ArrayList<ChannelListItem>();

        private ChannelListPayloadBuilder() {
        }

        public static ChannelListPayloadBuilder aChannelListPayload() {
            return new ChannelListPayloadBuilder();
        }

        public ChannelListPayloadBuilder withPersistent(String persistent) {
            this.persistent = persistent;
            return this;
        }

        public ChannelListPayloadBuilder withNumFrequencies(String numFrequencies) {
            this.numFrequencies = numFrequencies;
            return this;
        }

        public ChannelListPayloadBuilder withChannelListIdx(String channelListIdx) {
            this.channelListIdx = channelListIdx;
            return this;
        }

        public ChannelListPayloadBuilder withItemList(List<ChannelListItem> itemList) {
            this.itemList = itemList;
            return this;
        }

        /**
         * The builder's list is assigned as is, not copied, so later changes to the list passed to
         * withItemList show in the payload.
         */
        public ChannelListPayload build() {
            ChannelListPayload channelListPayload = new ChannelListPayload();
            channelListPayload.persistent = this.persistent;
            channelListPayload.channelListIdx = this.channelListIdx;
            channelListPayload.itemList = this.itemList;
            channelListPayload.numFrequencies = this.numFrequencies;
            return channelListPayload;
        }
    }




}
