package com.selderix.rfidSDK;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ubx.usdk.bean.CustomRegionBean;
import com.ubx.usdk.bean.RfidParameter;
import com.ubx.usdk.rfid.aidl.RfidDate;

import io.dcloud.host.HostActivity;
import io.dcloud.host.HostEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RFIDSDKModuleTest {
    // EPC, TID, user, reserved (kill + access password)
    static final String TAGS = "E2001111,E28068940000AAAA0000BBBB,00000000,1234567800000000;"
            + "30002222,E2006003AAAA0001,,0000000088888888";
    static final int[] NO_PWD = {0, 0, 0, 0};
    private HostActivity activity;

    @Before
    public void setUp() {
        System.setProperty("ubx.rfid.tags", TAGS);
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    private Object call(String method, Object... args) {
        Object ret = activity.host.call("RFIDSDKModule", method, JSON.toJSONString(args));
        shadowOf(Looper.getMainLooper()).idle();
        return ret;
    }

    /** What the page received, as "kind name data", from the index on. */
    private List<String> events(int from) {
        List<String> out = new ArrayList<>();
        List<HostEvent> all = activity.host.instance.events;
        for (int i = from; i < all.size(); i++) out.add(all.get(i).toString());
        return out;
    }

    private static String tag(String epc, String data) {
        JSONObject o = new JSONObject();
        o.put("epc", epc);
        o.put("data", data);
        o.put("rssi", "-60");
        return "keepAlive RFIDSDKModule.onInventoryTag " + JSON.toJSONString(o);
    }

    private void init() {
        call("init", "cb");
        call("onInventoryTag", "cb");
        call("onInventoryTagEnd", "cb");
    }

    @Test
    public void inventoryDeliversEachTagAndTheEnd() {
        init();
        assertEquals("[callback RFIDSDKModule.init true]", events(0).toString());
        assertEquals(0, call("startInventory", 0));
        assertEquals(0, call("stopInventory"));
        assertEquals(List.of(tag("E2001111", "E28068940000AAAA"), tag("30002222", "E2006003AAAA0001"),
                "keepAlive RFIDSDKModule.onInventoryTagEnd \"\""), events(1));
    }

    @Test
    public void masksSelectTheTagsAnInventoryReports() {
        init();
        assertEquals(0, call("addMask", 0, 32, 16, "3000"));
        assertEquals(0, call("inventorySingle"));
        assertEquals(0, call("clearMask"));
        assertEquals(0, call("startInventoryLed", 1, List.of("E2001111")));
        call("stopInventoryLed");
        assertEquals(List.of(tag("30002222", "E2006003AAAA0001"), "keepAlive RFIDSDKModule.onInventoryTagEnd \"\"",
                tag("E2001111", "E28068940000AAAA"), "keepAlive RFIDSDKModule.onInventoryTagEnd \"\""), events(1));
    }

    @Test
    public void settersChangeWhatTheGettersReturn() {
        init();
        call("setQueryMode", 1);
        assertEquals(1, call("getQueryMode"));
        assertEquals(0, call("setOutputPower", 20));
        assertEquals(20, call("getOutputPower"));
        assertEquals(0, call("setScanInterval", 50));
        assertEquals(50, call("getScanInterval"));
        assertEquals(0, call("setRange", 3));
        assertEquals(3, call("getRange"));
        assertEquals(0, call("setFocus", 1));
        assertEquals(1, call("getFocus"));
        assertEquals(0, call("setDwellTime", 200));
        assertEquals(200, call("getDwellTime"));
        assertEquals(0, call("setProfile", 2));
        assertArrayEquals(new byte[]{2}, (byte[]) call("getProfile"));
        assertEquals(0, call("setFrequencyRegion", 1, 2, 3));
        RfidDate region = (RfidDate) call("getFrequencyRegion");
        assertEquals("1 2 3", region.k + " " + region.l + " " + region.band);
        // the spacing goes to the reader in units of 150 kHz (type 0x71) and comes back scaled
        assertEquals(0, call("setCustomRegion", 5, 300, 10, 100));
        assertEquals(300, ((CustomRegionBean) call("getCustomRegion")).FreSpace[0]);
        call("setInventoryParameter", JSON.parseObject("{\"Memory\":3,\"WordPtr\":0,\"Length\":2}"));
        assertEquals(3, ((RfidParameter) call("getInventoryParameter")).Memory);
        assertEquals("1.0 1.0 30 0001 113 true", call("getFirmwareVersion") + " " + call("getModuleFirmware") + " "
                + call("getReaderTemperature") + " " + call("getDeviceId") + " " + call("getReaderType") + " "
                + call("isLive"));
    }

    @Test
    public void tagMemoryIsReadWrittenLockedAndKilled() {
        init();
        // SDK order: EPC filter first, password bytes last (read) / second (write)
        assertEquals(0, call("writeTag", "E2001111", NO_PWD, 3, 0, 2, new int[]{0xAB, 0xCD, 0x12, 0x34}));
        assertEquals("ABCD1234", call("readTag", "E2001111", 3, 0, 2, NO_PWD));
        assertEquals(0, call("writeTagByTid", "E2806894", 3, 1, NO_PWD, "5678"));
        assertEquals("ABCD5678", call("readDataByTid", "E2806894", 3, 0, 2, "00000000"));
        assertEquals(0, call("writeEpcString", "E2001111", "E2009999"));
        assertEquals("E2009999", call("readTag", "E2009999", 1, 2, 2, NO_PWD));
        // the second tag has an access password
        assertNull(call("readTag", "30002222", 2, 0, 2, NO_PWD));
        assertEquals(0, call("lockTag", "30002222", new int[]{0x88, 0x88, 0x88, 0x88}, 1, 1));
        assertEquals(4, call("writeTag", "30002222", new int[]{0x88, 0x88, 0x88, 0x88}, 1, 2, 1, new int[]{1, 2}));
        assertEquals(0, call("lockbyTID", 4, new int[]{0xE2, 0x00, 0x60, 0x03}, 0, 1, new int[]{0x88, 0x88, 0x88, 0x88}));
        assertEquals(2, call("killTag", "E2009999", NO_PWD));
        assertEquals(0, call("killTag", "E2009999", new int[]{0x12, 0x34, 0x56, 0x78}));
        assertNull(call("readTag", "E2009999", 1, 2, 2, NO_PWD));
        assertEquals(2, call("killTagByTid", 4, new int[]{0xE2, 0x00, 0x60, 0x03}, NO_PWD));
    }

    @Test
    public void callsWithoutAReaderOrWithBadArgumentsFail() {
        // before init
        assertEquals(-1, call("getOutputPower"));
        assertEquals("", call("readTag", "E2001111", 3, 0, 2, NO_PWD));
        assertNull(call("getReaderTemperature"));
        init();
        assertEquals(-1, call("startInventoryLed", 2, List.of("E2001111")));
        assertEquals(-1, call("startInventoryLed", 1, List.of()));
        assertEquals(255, call("setCustomRegion", 5, 200, 10, 100));
        assertEquals(255, call("setCustomRegion", 5, 300, 61, 100));
        // a reader error code is passed through
        assertEquals(3, call("setOutputPower", 200));
        assertEquals(true, call("disconnect"));
        assertEquals(-1, call("stopInventory"));
        init();
        call("release");
        assertEquals(false, call("isLive"));
        assertEquals(-1, call("startInventory", 0));
    }
}
