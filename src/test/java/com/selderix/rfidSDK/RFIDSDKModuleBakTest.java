/*
 * Drives the RFIDSDKModuleBak module through Page with the tags of Page.TAGS, checking return
 * values and the ordered callback and keepAlive events the page receives. The tests show that
 * calls before initRFID answer -10 and that a running inventory refuses a second startInventory
 * and inventorySingle. They also show that writeTag checks odd-length hex data itself (-999),
 * while other failures come back as reader codes.
 */
package com.selderix.rfidSDK;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RFIDSDKModuleBakTest {
    private Page page;

    @Before
    public void setUp() {
        // Each test gets a new host activity whose reader holds the two tags of Page.TAGS.
        page = new Page("RFIDSDKModuleBak", Page.TAGS);
    }

    @Test
    public void inventoryStreamsTagsUntilStopped() {
        page.call("initRFID", "cb");
        page.call("registerCallbackDatas", "cb");
        page.call("registerCallbackInventoryEnd", "cb");
        page.call("setQueryMode", 1, "cb");
        // startInventory returns 0 and also reports 0 through its callback. The events show both
        // tags reaching registerCallbackDatas before that callback arrives.
        assertEquals(0, page.call("startInventory", 0, "cb"));
        // already running
        assertEquals(-1, page.call("startInventory", 0, "cb"));
        // While continuous inventory runs, inventorySingle reports code -1. stopInventory raises
        // the Inventory end event, after which inventorySingle reports only the first tag.
        assertEquals(-1, page.call("inventorySingle", "cb"));
        page.call("stopInventory");
        assertEquals(0, page.call("inventorySingle", "cb"));
        // data holds at most the first 16 hex characters of the TID: the first tag's 24-character
        // TID is cut to E28068940000AAAA, while the second tag's 16-character TID passes whole.
        // setQueryMode 1 reports 0.
        assertEquals(List.of("callback initRFID {code=0, retMsg=init success}",
                "callback setQueryMode 0",
                "keepAlive registerCallbackDatas {code=0, data=E28068940000AAAA, epc=E2001111, retMsg=, rssi=-60}",
                "keepAlive registerCallbackDatas {code=0, data=E2006003AAAA0001, epc=30002222, retMsg=, rssi=-60}",
                "callback startInventory 0", "callback startInventory -1",
                "callback inventorySingle {code=-1, retMsg= call method error}",
                "keepAlive registerCallbackInventoryEnd {code=0, msg=Inventory end}",
                "callback inventorySingle {code=0, data=E28068940000AAAA, epc=E2001111, retMsg=, rssi=-60}"),
                page.events());
        page.call("disconnect");
        page.call("release");
        // After disconnect and release, startInventory returns 6, not the -10 of a module never
        // initialised; a null callback name is accepted.
        assertEquals(6, page.call("startInventory", 0, null));
    }

    @Test
    public void tagMemoryAndPowerAnswerWithCodes() {
        page.call("initRFID", "cb");
        page.events();
        page.call("writeTag", "E2001111", 3, 0, 2, "00000000", "ABCD1234", "cb");
        // a typo in the data is refused, not written
        page.call("writeTag", "E2001111", 3, 0, 2, "00000000", "ABCD12X4", "cb");
        page.call("writeTagByTid", "E2806894", 3, 1, 1, "00000000", "5678", "cb");
        // The read gives ABCD5678 because the writeTagByTid call above replaced word 1 of the
        // first tag's user bank, matching that tag by the leading hex of its TID.
        page.call("readTag", "E2001111", 3, 0, 2, "00000000", "cb");
        page.call("setPower", 20, "cb");
        // getPower reports the value just set, 20, as its msg.
        page.call("getPower", "cb");
        assertEquals(List.of("callback writeTag {code=0, msg=}",
                "callback writeTag {code=-999, msg=invalid write data.}",
                "callback writeTagByTid {code=0, msg=}",
                "callback readTag {code=0, data=ABCD5678, msg=set success.}",
                "callback setPower {code=0, msg=set success.}",
                "callback getPower {code=0, msg=20}"), page.events());
    }

    @Test
    public void codesForNoInitBadHexAndReaderErrors() {
        page.call("setQueryMode", 1, "cb");
        // Without initRFID, startInventory returns -10, and setQueryMode, readTag and getPower all
        // report -10 in their callbacks.
        assertEquals(-10, page.call("startInventory", 0, null));
        page.call("readTag", "E2001111", 3, 0, 2, "00000000", "cb");
        page.call("getPower", "cb");
        assertEquals(List.of("callback setQueryMode -10",
                "callback readTag {code=-10, data=read fail.}",
                "callback getPower {code=-10, msg=read power fail:-10}"), page.events());
        page.call("initRFID", "cb");
        page.events();
        // No tag has EPC E2009999, so the read reports code -2 with empty data.
        page.call("readTag", "E2009999", 3, 0, 2, "00000000", "cb");
        // odd-length and empty hex data, a wrong access password, a power the reader refuses (200 wraps to -56)
        page.call("writeTag", "E2001111", 3, 0, 2, "00000000", "ABC", "cb");
        // Empty data is not caught by the module's hex check: it reaches the reader and comes back
        // as code 3, unlike the -999 for odd-length data.
        page.call("writeTag", "E2001111", 3, 0, 2, "00000000", "", "cb");
        // The second tag's access password in TAGS is 88888888, so writing with 00000000 gives
        // code 2.
        page.call("writeTag", "30002222", 3, 0, 1, "00000000", "ABCD", "cb");
        page.call("setPower", 200, "cb");
        assertEquals(List.of("callback readTag {code=-2, data=, msg=set fail.}",
                "callback writeTag {code=-999, msg=invalid write data.}", "callback writeTag {code=3, msg=}",
                "callback writeTag {code=2, msg=}",
                "callback setPower {code=3, msg=set fail.}"), page.events());
    }
}
