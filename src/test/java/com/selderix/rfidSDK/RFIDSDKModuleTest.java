/*
 * Exercises RFIDSDKModule, whose methods return their results directly and stream tags as
 * keepAlive onInventoryTag events, followed by one onInventoryTagEnd. The tests cover EPC masks
 * that filter inventory, setter/getter pairs, and reading, writing, locking and killing tag memory
 * by EPC or TID. They also check the codes returned before init, for bad arguments and after
 * disconnect or release. Most tests call init() first so both listeners are registered and the
 * event list starts empty.
 */
package com.selderix.rfidSDK;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ubx.usdk.bean.CustomRegionBean;
import com.ubx.usdk.bean.RfidParameter;
import com.ubx.usdk.rfid.aidl.RfidDate;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RFIDSDKModuleTest {
    /**
     * Nothing follows the trailing space, so the end event's data prints as an empty string.
     */
    static final String END = "keepAlive onInventoryTagEnd ";
    /**
     * Four zero bytes as ints, the form in which the module's calls take a password.
     */
    static final int[] NO_PWD = {0, 0, 0, 0};
    private Page page;

    @Before
    public void setUp() {
        page = new Page("RFIDSDKModule", Page.TAGS);
    }

    private static String tag(String epc, String data) {
        return "keepAlive onInventoryTag {data=" + data + ", epc=" + epc + ", rssi=-60}";
    }

    /**
     * Initialises, registers both listeners and drops the init callback so each test's event check
     * starts empty.
     */
    private void init() {
        page.call("init", "cb");
        page.call("onInventoryTag", "cb");
        page.call("onInventoryTagEnd", "cb");
        page.events();
    }

    @Test
    public void inventoryDeliversEachTagAndTheEnd() {
        page.call("init", "cb");
        assertEquals(List.of("callback init true"), page.events());
        page.call("onInventoryTag", "cb");
        page.call("onInventoryTagEnd", "cb");
        // Both calls return 0. The tags then arrive in TAGS order with data cut to 16 hex
        // characters, followed by one end event.
        assertEquals(0, page.call("startInventory", 0));
        assertEquals(0, page.call("stopInventory"));
        assertEquals(List.of(tag("E2001111", "E28068940000AAAA"), tag("30002222", "E2006003AAAA0001"),
                END), page.events());
    }

    @Test
    public void masksSelectTheTagsAnInventoryReports() {
        init();
        // The mask "3000" matches only the second tag's EPC 30002222, so inventorySingle reports
        // just that tag and an end event.
        assertEquals(0, page.call("addMask", 0, 32, 16, "3000"));
        assertEquals(0, page.call("inventorySingle"));
        assertEquals(0, page.call("clearMask"));
        // After clearMask, startInventoryLed with 1 and the list ["E2001111"] reports only that
        // EPC.
        assertEquals(0, page.call("startInventoryLed", 1, List.of("E2001111")));
        page.call("stopInventoryLed");
        assertEquals(List.of(tag("30002222", "E2006003AAAA0001"), END,
                tag("E2001111", "E28068940000AAAA"), END), page.events());
    }

    @Test
    public void settersChangeWhatTheGettersReturn() {
        init();
        page.call("setQueryMode", 1);
        assertEquals(1, page.call("getQueryMode"));
        assertEquals(0, page.call("setOutputPower", 20));
        assertEquals(20, page.call("getOutputPower"));
        assertEquals(0, page.call("setScanInterval", 50));
        assertEquals(50, page.call("getScanInterval"));
        assertEquals(0, page.call("setRange", 3));
        assertEquals(3, page.call("getRange"));
        assertEquals(0, page.call("setFocus", 1));
        assertEquals(1, page.call("getFocus"));
        assertEquals(0, page.call("setDwellTime", 200));
        assertEquals(200, page.call("getDwellTime"));
        assertEquals(0, page.call("setProfile", 2));
        // getProfile answers with a byte array holding the profile, not an int.
        assertArrayEquals(new byte[]{2}, (byte[]) page.call("getProfile"));
        assertEquals(0, page.call("setFrequencyRegion", 1, 2, 3));
        RfidDate region = (RfidDate) page.call("getFrequencyRegion");
        // RfidDate carries the three region arguments in order as the fields k, l and band.
        assertEquals("1 2 3", region.k + " " + region.l + " " + region.band);
        // the spacing goes to the reader in units of 150 kHz (type 0x71) and comes back scaled
        assertEquals(0, page.call("setCustomRegion", 5, 300, 10, 100));
        // 300 is sent as 300 / 150 = 2 and comes back as 2 × 150 = 300.
        assertEquals(300, ((CustomRegionBean) page.call("getCustomRegion")).FreSpace[0]);
        page.call("setInventoryParameter", java.util.Map.of("Memory", 3, "Length", 2));
        // The settings map is turned into an RfidParameter whose Memory field holds the given 3.
        assertEquals(3, ((RfidParameter) page.call("getInventoryParameter")).Memory);
        // Joins six fixed reader answers into one string so that a single assertion checks them
        // all.
        assertEquals("1.0 1.0 30 0001 113 true", page.call("getFirmwareVersion") + " " + page.call("getModuleFirmware") + " "
                + page.call("getReaderTemperature") + " " + page.call("getDeviceId") + " " + page.call("getReaderType") + " "
                + page.call("isLive"));
    }

    @Test
    public void tagMemoryIsReadWrittenLockedAndKilled() {
        init();
        // SDK order: EPC filter first, password bytes last (read) / second (write)
        assertEquals(0, page.call("writeTag", "E2001111", NO_PWD, 3, 0, 2, new int[]{0xAB, 0xCD, 0x12, 0x34}));
        // readTag returns the written ints as upper-case hex without separators.
        assertEquals("ABCD1234", page.call("readTag", "E2001111", 3, 0, 2, NO_PWD));
        // writeTagByTid here takes TID prefix, bank, start word, password and hex-string data;
        // writing word 1 changes the second half of the read below.
        assertEquals(0, page.call("writeTagByTid", "E2806894", 3, 1, NO_PWD, "5678"));
        assertEquals("ABCD5678", page.call("readDataByTid", "E2806894", 3, 0, 2, "00000000"));
        assertEquals(0, page.call("writeEpcString", "E2001111", "E2009999"));
        // The new EPC reads back from bank 1 starting at word 2, two words long.
        assertEquals("E2009999", page.call("readTag", "E2009999", 1, 2, 2, NO_PWD));
        // the second tag has an access password
        assertNull(page.call("readTag", "30002222", 2, 0, 2, NO_PWD));
        assertEquals(0, page.call("lockTag", "30002222", new int[]{0x88, 0x88, 0x88, 0x88}, 1, 1));
        // After lockTag, a write to bank 1 with the tag's own access password returns 4.
        assertEquals(4, page.call("writeTag", "30002222", new int[]{0x88, 0x88, 0x88, 0x88}, 1, 2, 1, new int[]{1, 2}));
        // The 4 bytes E2 00 60 03 match the start of the second tag's TID, and 88888888 is its
        // access password.
        assertEquals(0, page.call("lockbyTID", 4, new int[]{0xE2, 0x00, 0x60, 0x03}, 0, 1, new int[]{0x88, 0x88, 0x88, 0x88}));
        assertEquals(2, page.call("killTag", "E2009999", NO_PWD));
        // The first tag's kill password in TAGS is 12345678, so a zero password returns 2 and the
        // right one returns 0; the killed tag then no longer answers a read.
        assertEquals(0, page.call("killTag", "E2009999", new int[]{0x12, 0x34, 0x56, 0x78}));
        assertNull(page.call("readTag", "E2009999", 1, 2, 2, NO_PWD));
        assertEquals(2, page.call("killTagByTid", 4, new int[]{0xE2, 0x00, 0x60, 0x03}, NO_PWD));
    }

    @Test
    public void callsWithoutAReaderOrWithBadArgumentsFail() {
        // before init
        assertEquals(-1, page.call("getOutputPower"));
        assertEquals("", page.call("readTag", "E2001111", 3, 0, 2, NO_PWD));
        assertNull(page.call("getReaderTemperature"));
        init();
        // startInventoryLed returns -1 for a first argument of 2 and for an empty EPC list.
        assertEquals(-1, page.call("startInventoryLed", 2, List.of("E2001111")));
        assertEquals(-1, page.call("startInventoryLed", 1, List.of()));
        // A spacing of 200, which is not a multiple of 150, is refused with 255, as is a third
        // argument of 61 where 10 was accepted.
        assertEquals(255, page.call("setCustomRegion", 5, 200, 10, 100));
        assertEquals(255, page.call("setCustomRegion", 5, 300, 61, 100));
        // a reader error code is passed through
        assertEquals(3, page.call("setOutputPower", 200));
        // disconnect returns true, after which stopInventory returns -1 until init runs again.
        assertEquals(true, page.call("disconnect"));
        assertEquals(-1, page.call("stopInventory"));
        init();
        page.call("release");
        // After release, isLive is false and startInventory returns -1.
        assertEquals(false, page.call("isLive"));
        assertEquals(-1, page.call("startInventory", 0));
    }
}
