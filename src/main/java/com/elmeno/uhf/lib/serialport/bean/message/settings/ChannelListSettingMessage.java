/*
 * Builds the channel-list frame under TLV tag 22. It carries either a full channel list encoded by
 * ChannelListPayload or, through get, the single value byte 00.
 */
package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.ChannelListItem;
import com.elmeno.uhf.lib.serialport.bean.payload.ChannelListPayload;

import java.util.List;

public class ChannelListSettingMessage extends BaseSetting {

    public ChannelListSettingMessage(String persistent, String numFrequencies, String channelListIdx, List<ChannelListItem> itemList) {
        valueTLV = ChannelListPayload.ChannelListPayloadBuilder.aChannelListPayload()
                .withPersistent(persistent)
                .withNumFrequencies(numFrequencies)
                .withChannelListIdx(channelListIdx)
                .withItemList(itemList)
                .build()
                .valueOfTLV2Bytes();
        tagTLV = "22";
    }

    public ChannelListSettingMessage() {
    }


    @Override
    public String get() {
        // Overwrites anything the constructor set, so the frame has command type 0100 with payload
        // 220100.
        cmdTp = "0100";
        valueTLV = "00";
        tagTLV = "22";
        return bean2Msg();
    }
}
