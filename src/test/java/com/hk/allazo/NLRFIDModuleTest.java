/*
 * Drives the NLRFIDModule through UniHost calls under Robolectric and checks what it emits: global
 * log and result events, per-method callback codes, and toasts. Each test first takes a
 * machine-wide file lock and nulls two static fields of the UHF library by reflection. It then
 * writes a module config XML into a fixed directory, naming a temporary port file and a temporary
 * power file, and puts two EPCs in the aidc.uhf.tags system property. tearDown disconnects, clears
 * the property, deletes the config files and empty directories, and releases the lock. call() and
 * broadcastTag() idle the main looper after each step, while await() polls for events that arrive
 * later.
 */
package com.hk.allazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.dcloud.host.HostActivity;
import io.dcloud.host.HostEvent;
import io.dcloud.host.UniHost;

/**
 * NLRFIDModule through the host, on a device whose UHF config (the device's own file) names a
 * serial port that the reader stand-in opens.
 */
@RunWith(RobolectricTestRunner.class)
public class NLRFIDModuleTest {
    /**
     * Fixed absolute path shared by every process on the machine, which is why tests serialize on
     * lockDeviceConfig; tearDown removes its files and then the emptied directories.
     */
    private static final File CONFIG_DIR = new File("/newland/usr/uhf");
    /**
     * Both EPCs go into aidc.uhf.tags in this order, and the inventory test expects them back in
     * the same order as hex strings.
     */
    private static final String EPC1 = "E28011606000020A4B5C6D7E", EPC2 = "300833B2DDD9014000000001";

    /**
     * Gives each test fresh, empty port and power files, so a value read from the power file can
     * only come from this test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Expected to read "1" after a successful connect and "0" after closeConnect.
     */
    private File power;
    private UniHost host;
    /**
     * Held from setUp until tearDown's finally block.
     */
    private FileChannel lock;

    /** The device config path is one for the machine: tests that connect hold this lock, so parallel runs wait. */
    public static FileChannel lockDeviceConfig() throws Exception {
        // The lock file sits in java.io.tmpdir and is created if absent, so every test JVM on the
        // machine opens the same file.
        FileChannel c = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "uhf_module_config.lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        // Blocks until no other process holds the lock; closing the channel releases it.
        c.lock();
        return c;
    }

    @Before
    public void setUp() throws Exception {
        // Taken before any config is written, so a parallel run cannot overwrite the XML mid-test.
        lock = lockDeviceConfig();
        // Nulls the static fields sInstance and mUHFConfigList, so nothing they held from an
        // earlier test remains.
        reset(UHFManager.class, "sInstance");
        reset(UHFConstants.class, "mUHFConfigList");
        File port = tmp.newFile("ttyUHF");
        power = tmp.newFile("uhf_power");
        // The module maps URF520:2 and points power_driver and serial_path at the temporary files
        // created above.
        writeConfig("uhf_module_config.xml", "<modules><module><module_map>URF520:2</module_map><package>p</package>"
                + "<read_lock_action>r</read_lock_action><settings_action>s</settings_action><service_action>v</service_action>"
                + "<power_driver>" + power + "</power_driver><serial_path>" + port + "</serial_path></module></modules>");
        // Comma-separated list of the two EPCs.
        System.setProperty("aidc.uhf.tags", EPC1 + "," + EPC2);
        // Builds and fully sets up HostActivity, then keeps its host for every call in the test.
        host = Robolectric.buildActivity(HostActivity.class).setup().get().host;
    }

    @After
    public void tearDown() throws Exception {
        // The finally block releases the lock even if cleanup throws, so a waiting parallel run is
        // not blocked forever.
        try {
            UHFManager.getInstance(RuntimeEnvironment.getApplication()).disconnect();
            System.clearProperty("aidc.uhf.tags");
            new File(CONFIG_DIR, "uhf_module_config.xml").delete();
            new File(CONFIG_DIR, "uhf_support_modules.xml").delete();
            // Deletes CONFIG_DIR and then each parent while delete succeeds, stopping at a
            // non-empty directory or at the root, e.g. uhf, then usr, then newland.
            for (File d = CONFIG_DIR; d.getParentFile() != null && d.delete(); d = d.getParentFile()) ;
        } finally {
            lock.close();
        }
    }

    @Test
    public void initConnectsAndReportsStates() throws Exception {
        call("init");
        // Waits for the connected log, then checks that the connecting log came earlier in the
        // same run.
        await(() -> logs().contains("监听广播：连接成功"));
        assertTrue(logs().contains("监听广播：正在连接中"));
        // Connecting writes "1" into the power file.
        assertEquals("1", read(power));
        call("isConnect", "cb");
        // The callback code "1" means connected; closeConnectDisconnectsAndStopsEvents expects
        // "-1" after a disconnect.
        assertEquals("1", lastCallback("isConnect"));
    }

    @Test
    public void inventoryDeliversEachTagAsHexEpc() throws Exception {
        connect();
        call("startTagInventory", "cb");
        assertEquals("1", lastCallback("startTagInventory"));
        // Tags arrive asynchronously, so the test polls until exactly two results exist before
        // comparing their order.
        await(() -> results().size() == 2);
        assertEquals(List.of(EPC1, EPC2), results());
        call("stopTagInventory", "cb");
        assertEquals("1", lastCallback("stopTagInventory"));
        await(() -> logs().contains("监听广播：盘点功能被停止"));
        assertTrue(logs().contains("监听广播：盘点功能被启动"));
    }

    @Test
    public void closeConnectDisconnectsAndStopsEvents() throws Exception {
        connect();
        call("closeConnect");
        await(() -> logs().contains("监听广播：断开连接或连接RFID模块失败"));
        assertEquals("0", read(power));
        call("isConnect", "cb");
        assertEquals("-1", lastCallback("isConnect"));
        call("startTagInventory", "cb");
        assertEquals("-1", lastCallback("startTagInventory"));
        // After closeConnect, startTagInventory both returns "-1" and shows the q3 string as a
        // toast.
        assertEquals(string(R.string.q3), ShadowToast.getTextOfLatestToast());
        // The broadcast still goes out, but a disconnected module must add no result event.
        broadcastTag(EPC1.getBytes(StandardCharsets.US_ASCII));
        assertTrue(results().isEmpty());
    }

    /** DATA_ENCODE: 1 hex, 2 ASCII, 3 GBK, 4 UTF-8, others hex; an empty EPC gives null. */
    @Test
    public void tagEventsFollowDataEncode() throws Exception {
        // Only init is called, with no wait for the connected log, yet every broadcast below must
        // still produce a result.
        call("init");
        UHFManager mgr = UHFManager.getInstance(RuntimeEnvironment.getApplication());
        byte[] gbk = "标签A".getBytes("GBK"), utf8 = "标签A".getBytes(StandardCharsets.UTF_8);
        // cases[i] pairs a DATA_ENCODE value with the expected result for epcs[i]: for example,
        // "1" with bytes E2 AB gives "E2AB", and "9" is unknown and falls back to hex.
        String[][] cases = {{"1", "E2AB"}, {"2", "AB"}, {"3", "标签A"}, {"4", "标签A"}, {"9", "E2AB"}};
        byte[][] epcs = {{(byte) 0xE2, (byte) 0xAB}, "AB".getBytes(StandardCharsets.US_ASCII), gbk, utf8, {(byte) 0xE2, (byte) 0xAB}};
        for (int i = 0; i < cases.length; i++) {
            // Set before each broadcast, so each tag is decoded under its own setting.
            mgr.setParam("DATA_ENCODE", "PARAM_DATA_ENCODE", cases[i][0]);
            broadcastTag(epcs[i]);
        }
        // The empty EPC must produce a result whose code is null, added as the last expected
        // element.
        broadcastTag(new byte[0]);
        List<String> expected = new ArrayList<>();
        for (String[] c : cases) expected.add(c[1]);
        expected.add(null);
        assertEquals(expected, results());
    }

    @Test
    public void callsBeforeInitToastQ2AndNullCallbackIsAllowed() {
        // The (String) cast makes args a one-element array holding null, sent as [null], rather
        // than a null array.
        call("isConnect", (String) null);
        assertEquals(string(R.string.q2), ShadowToast.getTextOfLatestToast());
        call("startTagInventory", "cb");
        assertEquals("-1", lastCallback("startTagInventory"));
        call("stopTagInventory", "cb");
        assertEquals("-1", lastCallback("stopTagInventory"));
        // A null callback id must not produce any isConnect callback event, even though the toast
        // was shown.
        assertTrue(callbacks("isConnect").isEmpty());
    }

    /** A declared type other than SERIAL only toasts; blank types count as none and connect (connect fails without a port). */
    @Test
    public void supportedTypesDecideWhetherToConnect() throws Exception {
        // Only BLE is declared, so init shows this toast and does not connect.
        writeConfig("uhf_support_modules.xml", "<m><support-module-type><type>BLE</type></support-module-type></m>");
        call("init");
        assertEquals("未找到默认串口1", ShadowToast.getTextOfLatestToast());
        // Blank type entries count as none declared; with the module config deleted there is no
        // port, so the connecting log is followed by the failure log.
        writeConfig("uhf_support_modules.xml", "<m><support-module-type><type></type><type/></support-module-type></m>");
        new File(CONFIG_DIR, "uhf_module_config.xml").delete();
        call("init");
        await(() -> logs().contains("监听广播：断开连接或连接RFID模块失败"));
        assertTrue(logs().contains("监听广播：正在连接中"));
    }

    private void connect() throws Exception {
        call("init");
        await(() -> logs().contains("监听广播：连接成功"));
    }

    private void broadcastTag(byte[] epc) {
        // Builds a TagInfo that carries epc and its length, with the other fields zero or empty
        // and the GEN2 protocol.
        TagInfo tag = new TagInfo((byte) 1, 0, 0, (short) 0, new byte[0], null, (short) epc.length, null, null, epc, 0,
                TagInfo.SL_TagProtocol.SL_TAG_PROTOCOL_GEN2, 1, 0);
        // Sends a one-element TagInfo array under tag_info, then idles the main looper so
        // receivers registered there run before this returns.
        Intent intent = new Intent("elmeno.intent.action.uhf.ACTION_RESULT_EX");
        intent.putExtra("tag_info", new TagInfo[]{tag});
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void call(String method, String... args) {
        // Arguments are serialized as a JSON array of strings.
        host.call("NLRFIDModule", method, JSON.toJSONString(args));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> events(String kind, String name) {
        List<String> out = new ArrayList<>();
        for (HostEvent e : host.instance.events) {
            // Collects the data map's code as a string, or null when code is absent, which is how
            // the empty-EPC case shows up as null.
            if (e.kind.equals(kind) && e.name.equals(name)) out.add(((java.util.Map<?, ?>) e.data).get("code") == null ? null
                    : String.valueOf(((java.util.Map<?, ?>) e.data).get("code")));
        }
        return out;
    }

    private List<String> logs() {
        return events("global", "RFIDLogListener");
    }

    private List<String> results() {
        return events("global", "RFIDResultListener");
    }

    private List<String> callbacks(String method) {
        return events("callback", "NLRFIDModule." + method);
    }

    /**
     * Returns the most recent callback code; throws if the method has produced no callback.
     */
    private String lastCallback(String method) {
        List<String> c = callbacks(method);
        return c.get(c.size() - 1);
    }

    /**
     * Up to 250 rounds, each sleeping 10 ms of real time and advancing the looper clock by 20 ms:
     * about 2.5 s real and 5 s looper time before failing with "timed out".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static void writeConfig(String name, String xml) throws Exception {
        CONFIG_DIR.mkdirs();
        Files.write(new File(CONFIG_DIR, name).toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Works only on static fields, since the target object passed to set is null.
     */
    private static void reset(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
