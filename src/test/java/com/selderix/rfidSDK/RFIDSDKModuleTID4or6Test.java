/*
 * Checks RFIDSDKModuleTID4or6, whose continuous inventory alternates timed 6-word and 4-word TID
 * reads run on Robolectric's main looper. Its single-shot, tag-memory and power calls answer as in
 * the Bak module. A third tag with an unlisted 4-word TID prefix shows which 4-word reads get
 * reported.
 */
package com.selderix.rfidSDK;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RFIDSDKModuleTID4or6Test {
    /** A third tag with a 4-word TID whose prefix is not in the module's table. */
    private final Page page = new Page("RFIDSDKModuleTID4or6", Page.TAGS + ";30003333,E2001111CCCC0002");

    /**
     * Builds the expected keepAlive text for one tag, with the fixed rssi -60 this helper expects.
     */
    private static String tag(String epc, String data) {
        return "keepAlive registerCallbackDatas {code=0, data=" + data + ", epc=" + epc + ", retMsg=, rssi=-60}";
    }

    @Test
    public void inventoryAlternatesSixAndFourWordTidReads() {
        page.call("initRFID", "cb");
        page.call("registerCallbackDatas", "cb");
        page.call("registerCallbackInventoryEnd", "cb");
        page.call("startInventory", 0, "cb");
        // 6-word pass (70 ms + 600 ms), 4-word pass (70 ms + 800 ms), then the next 6-word pass
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        page.call("stopInventory");
        // Idling a further 2000 ms after stopInventory delivers only the inventory-end event, so
        // no later pass reports tags.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // a 6-word TID is reported whole; of the 4-word reads only the known chip prefix E2006003 passes
        assertEquals(List.of("callback initRFID {code=0, retMsg=init success}", "callback startInventory 0",
                tag("E2001111", "E28068940000AAAA0000BBBB"), tag("30002222", "E2006003AAAA0001"),
                tag("E2001111", "E28068940000AAAA0000BBBB"),
                "keepAlive registerCallbackInventoryEnd {code=0, msg=Inventory end}"), page.events());
    }

    @Test
    public void singleInventoryTagMemoryAndPower() {
        // Before initRFID, startInventory and inventorySingle both report -10.
        page.call("startInventory", 0, "cb");
        page.call("inventorySingle", "cb");
        page.call("initRFID", "cb");
        // As in the Bak module, the single read gives the first tag's TID cut to its first 16 hex
        // characters.
        page.call("inventorySingle", "cb");
        page.call("writeTag", "E2001111", 3, 0, 2, "00000000", "ABCD1234", "cb");
        page.call("writeTag", "E2001111", 3, 0, 2, "00000000", "ABC", "cb");
        page.call("writeTagByTid", "E2806894", 3, 1, 1, "00000000", "5678", "cb");
        page.call("readTag", "E2001111", 3, 0, 2, "00000000", "cb");
        page.call("setPower", 20, "cb");
        page.call("getPower", "cb");
        assertEquals(List.of("callback startInventory -10",
                "callback inventorySingle {code=-10, retMsg= call method error}",
                "callback initRFID {code=0, retMsg=init success}",
                "callback inventorySingle {code=0, data=E28068940000AAAA, epc=E2001111, retMsg=, rssi=-60}",
                "callback writeTag {code=0, msg=}", "callback writeTag {code=-999, msg=invalid write data.}",
                "callback writeTagByTid {code=0, msg=}",
                "callback readTag {code=0, data=ABCD5678, msg=set success.}",
                "callback setPower {code=0, msg=set success.}", "callback getPower {code=0, msg=20}"),
                page.events());
    }
}
