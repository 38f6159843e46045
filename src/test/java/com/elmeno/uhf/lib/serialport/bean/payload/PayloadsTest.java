/*
 * Round-trips TLV payloads. Hex content is set, toBean parses it into fields, and valueOfTLV2Bytes
 * rebuilds the value without its tag and length bytes. It also checks a builder, a query frame's
 * envelope, and contents whose declared length does not match what follows.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elmeno.uhf.lib.serialport.bean.message.Message;
import com.elmeno.uhf.lib.serialport.bean.message.settings.ChannelListSettingMessage;
import com.elmeno.uhf.lib.serialport.bean.payload.gen2.tag.Gen2TagReadPayload;
import com.elmeno.uhf.lib.serialport.bean.payload.gen2.tag.Gen2TagWritePayload;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayloadsTest {

    /** Parses tag + length + value and gives the value back as valueOfTLV2Bytes builds it. */
    private static String roundTrip(AbsPayload p, String tlv) {
        p.setPayLoadContent(HexUtil.hex2bytes(tlv));
        p.toBean();
        return p.valueOfTLV2Bytes();
    }

    @Test
    public void singleValuePayloadsParseTheirFieldsAndRebuildTheValue() {
        // The read value is 4+1+1+4+1+4 = 15 bytes, hence length 0f. The write value below is
        // 4+1+4+2+1 = 12, hence 0c.
        String read = "00000002" + "01" + "04" + "00000000" + "04" + "e2003412";
        assertEquals(read, roundTrip(new Gen2TagReadPayload(), "310f" + read));
        String write = "00000002" + "01" + "11223344" + "abcd" + "00";
        assertEquals(write, roundTrip(new Gen2TagWritePayload(), "320c" + write));
        assertEquals("0a55", roundTrip(new RegisterPayload(), "40020a55"));
        String lbt = "0064" + "00c8" + "b0" + "01";
        assertEquals(lbt, roundTrip(new FreqLBTPayload(), "2406" + lbt));
        // The tuning entry is 1+4+2+2+2+2+8 = 21 bytes, which is length 15 in hex. The LBT value
        // above is 2+2+1+1 = 6.
        String tuning = "03" + "000e1a38" + "0001" + "0102" + "0304" + "0506" + "1122334455667788";
        assertEquals(tuning, roundTrip(new TuningTableEntryPayload(), "2615" + tuning));
    }

    @Test
    public void versionPayloadsKeepSoftThenHard() {
        StringBuilder soft = new StringBuilder("56312e32");
        while (soft.length() < 128) soft.append("00");
        StringBuilder hard = new StringBuilder("4857");
        while (hard.length() < 128) hard.append("00");
        // Two TLVs share tag 10, each 65 bytes (41): a zero-padded 64-byte text plus one byte. The
        // first parses as the soft version and the second as the hard one, and they are rebuilt in
        // that order.
        String tlvs = "1041" + soft + "05" + "1041" + hard + "03";
        assertEquals(soft + "05" + hard + "03", roundTrip(new VersionInfoSHPayload(), tlvs));
        assertEquals("01020304" + "05060708", roundTrip(new VersionNumberSHPayload(), "110401020304" + "110405060708"));
    }

    @Test
    public void channelListWithTwoByteLengthParsesEveryItem() {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < 11; i++) {
            items.append(String.format("%08x", 902750 + i * 500)).append("0102030405060708");
        }
        // The value is 135 bytes. It holds persistent 01, 0b (11) frequencies and index 00, then
        // 11 items, each a four-byte frequency stepping from 902750 by 500 plus eight more bytes.
        // 135 is 0x87, carried in the length bytes 80 87.
        String value = "01" + "0b" + "00" + items;
        ChannelListPayload p = new ChannelListPayload();
        assertEquals(value, roundTrip(p, "22" + "8087" + value));
        assertEquals(11, p.getItemList().size());

        String built = ChannelListPayload.ChannelListPayloadBuilder.aChannelListPayload().withPersistent("00")
                .withNumFrequencies("01").withChannelListIdx("02").withItemList(p.getItemList().subList(0, 1))
                .build().valueOfTLV2Bytes();
        // The builder writes persistent, count and index, then the items, with no tag or length.
        // One item therefore gives three bytes plus its twelve.
        assertEquals("000102" + items.substring(0, 24), built);
    }

    @Test
    public void channelListQueryFrameCarriesItsPayload() {
        String frame = new ChannelListSettingMessage().get();
        // The payload 220100 is tag 22, length 1, value 00. The 0003 before it is the content
        // length that getContentLen reads back.
        assertTrue(frame, frame.matches("55AA[0-9a-f]{4}0000" + "0100" + "0003" + "220100"));
        Message m = new Message();
        m.setOriginByte(HexUtil.hex2bytes(frame));
        assertEquals("220100", HexUtil.bytes2HexString(m.getPayLoadFromOriginByte()));
        assertEquals(3, m.getContentLen());
    }

    @Test
    public void contentWhoseLengthsDoNotAddUpIsNotParsed() {
        Gen2TagWritePayload w = new Gen2TagWritePayload();
        // Length 0d claims 13 bytes but only 12 follow, so no field is filled.
        w.setPayLoadContent(HexUtil.hex2bytes("320d000000020111223344abcd00"));
        w.toBean();
        assertNull(w.getWordPtr());

        InventoryTransDataPayload inv = new InventoryTransDataPayload();
        // Length 03 with only one byte after it leaves statistics unset. A matching length 02 with
        // two bytes fills both statistics and invFinished.
        inv.setPayLoadContent(HexUtil.hex2bytes("500300"));
        inv.toBean();
        assertNull(inv.getStatistics());
        inv.setPayLoadContent(HexUtil.hex2bytes("50020000"));
        inv.toBean();
        assertNotNull(inv.getStatistics());
        assertNotNull(inv.getInvFinished());
    }
}
