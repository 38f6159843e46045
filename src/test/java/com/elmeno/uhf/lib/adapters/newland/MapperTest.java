/*
 * Checks the conversions from the module's own types into the library's: inventory tags into
 * TagInfo, numeric result codes into READER_STATE, and region ids in both directions.
 */
package com.elmeno.uhf.lib.adapters.newland;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import aidc.uhf.pda.args_comm.NLInvTagT;

import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFReader;

import org.junit.Test;

public class MapperTest {

    /** The tag's parcel needs each array as long as its length field. */
    @Test
    public void tagKeepsItsLengthsAndFields() {
        NLInvTagT t = new NLInvTagT();
        t.ant = 2;
        t.rssi = -61;
        t.freq = 920625;
        t.epc = new byte[]{0x30, 0x08, 0x33, (byte) 0xB2};
        t.embData = new byte[]{1, 2, 3};
        // EpcId holds the same bytes as epc, and both lengths come from the arrays themselves, 4
        // and 3 here.
        TagInfo tag = Mapper.TagInfos.map(t);
        assertEquals(4, tag.Epclen);
        assertArrayEquals(t.epc, tag.EpcId);
        assertEquals(3, tag.EmbededDatalen);
        assertEquals(3, tag.EmbededData.length);
        assertEquals(2, tag.AntennaID);
        assertEquals(-61, tag.RSSI);
        assertEquals(920625, tag.Frequency);
        assertEquals(TagInfo.SL_TagProtocol.SL_TAG_PROTOCOL_GEN2, tag.protocol);

        // With both arrays null, the mapped tag still gets an empty EpcId and a zero length rather
        // than null.
        t.epc = null;
        t.embData = null;
        TagInfo empty = Mapper.TagInfos.map(t);
        assertEquals(0, empty.Epclen);
        assertEquals(0, empty.EpcId.length);
    }

    @Test
    public void resultCodesAreNeverNull() {
        assertEquals(UHFReader.READER_STATE.OK_ERR, Mapper.ResultCode.map(0));
        assertEquals(UHFReader.READER_STATE.CMD_NO_TAG_ERR, Mapper.ResultCode.map(4));
        // A code with no matching state, such as -1, maps to MAX_ERR_NUM.
        assertEquals(UHFReader.READER_STATE.MAX_ERR_NUM, Mapper.ResultCode.map(-1));
    }

    /** Region ids pick the frequency tables: 10 China, 7 lower ETSI, -1 all. */
    @Test
    public void regionsMapBothWays() {
        assertEquals(-1, Mapper.Region.map(UHFReader.Region_Conf.RG_OPEN.value()));
        assertEquals(10, Mapper.Region.map(UHFReader.Region_Conf.RG_PRC2.value()));
        for (UHFReader.Region_Conf r : UHFReader.Region_Conf.values()) {
            // Each mapped id is cast to a byte before mapping back, so every mapped id, -1
            // included, must survive that cast for the round trip to hold.
            assertEquals(r.value(), Mapper.Region.mapInvert((byte) Mapper.Region.map(r.value())));
        }
    }
}
