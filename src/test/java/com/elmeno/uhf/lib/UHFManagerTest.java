package com.elmeno.uhf.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFBaseAdapter;
import com.elmeno.uhf.lib.adapters.newland.urm500.SwrInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.hk.allazo.NLRFIDModuleTest;

@RunWith(RobolectricTestRunner.class)
public class UHFManagerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private UHFManager mgr;
    private FileChannel lock;

    @Before
    public void setUp() throws Exception {
        // Power goes to the file a device config names; none is written while this is held.
        lock = NLRFIDModuleTest.lockDeviceConfig();
        Field f = UHFManager.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        mgr = UHFManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        try {
            mgr.disconnect();
            System.clearProperty("aidc.uhf.module_id");
        } finally {
            lock.close();
        }
    }

    /** The module id on the port picks the adapter; an unknown id falls to URM500, tried last. */
    @Test
    public void moduleIdPicksTheAdapter() throws Exception {
        String port = tmp.newFile("ttyUHF").getPath();
        String[][] cases = {{"1", "URM300"}, {"2", "URF520"}, {"3", "URF100"}, {"7", "URF120"}, {"8", "URF520"}, {"9", "URM500"}};
        for (String[] c : cases) {
            System.setProperty("aidc.uhf.module_id", c[0]);
            assertEquals(List.of(3, 1), connect(port));
            assertTrue(mgr.isConnected());
            assertTrue(mgr.isPowerOn());
            assertEquals(c[1], adapter().getUHFDeviceModel());
            mgr.disconnect();
            assertFalse(mgr.isConnected());
        }
    }

    /** A module setting the reader accepted is saved and given again to the next connection's module. */
    @Test
    public void savedModuleSettingsFollowReconnect() throws Exception {
        String port = tmp.newFile("ttyUHF").getPath();
        connect(port);
        assertEquals(UHFReader.READER_STATE.OK_ERR, mgr.setParam("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", "7"));
        mgr.disconnect();
        connect(port);
        assertEquals("7", adapter().getParam("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", "0"));
    }

    /** A port that can't be opened: connecting (3), then failed (6). */
    @Test
    public void badPathsFailTheConnect() throws Exception {
        assertEquals(List.of(3, 6), connect(new File(tmp.getRoot(), "missing").getPath()));
        assertFalse(mgr.isConnected());
        assertEquals(UHFReader.READER_STATE.INVALID_READER_HANDLE, mgr.startTagInventory());
    }

    /** Unset settings give the caller's default, never null (saved ones: NLRFIDModuleTest's DATA_ENCODE). */
    @Test
    public void paramsFallBackToTheDefault() {
        assertEquals("-1", mgr.getParam("EXTEND_OUTPUT_MODE", "PARAM_EXTEND_OUTPUT_MODE", "-1"));
        assertEquals(UHFReader.READER_STATE.INVALID_READER_HANDLE, mgr.setParam("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", "10"));
        assertEquals("0", mgr.getParam("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", "0"));
    }

    /**
     * Each serial module's own outcome (URF520, URF100, URF120): a stored antenna is OK, empty policy
     * and hop-table values are refused, not thrown, and a reply ends at its text.
     */
    @Test
    public void moduleSettingsReportTheirOutcome() throws Exception {
        String port = tmp.newFile("ttyUHF").getPath();
        for (String id : new String[]{"2", "3", "7"}) {
            System.setProperty("aidc.uhf.module_id", id);
            connect(port);
            assertEquals(UHFReader.READER_STATE.OK_ERR, mgr.setParam("SINGLE_TAG_ANT", "PARAM_SINGLE_TAG_ANT_ID", "2"));
            assertEquals(UHFReader.READER_STATE.CMD_FAILED_ERR, mgr.setParam("INV_POLICY", "PARAM_INV_POLICY", ""));
            assertEquals(UHFReader.READER_STATE.IO_ERR, mgr.setParam("FREQUENCY_HOPTABLE", "PARAM_HTB", ""));
            assertEquals("", mgr.getParam("COMMON_CMD", "VERSION", "-"));
            mgr.disconnect();
        }
    }

    private List<Integer> connect(String path) throws InterruptedException {
        List<Integer> states = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(2);
        mgr.asyncConnect(path, 1, "", state -> {
            states.add(state);
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return states;
    }

    private UHFBaseAdapter adapter() throws Exception {
        Field f = UHFManager.class.getDeclaredField("mAdapter");
        f.setAccessible(true);
        return (UHFBaseAdapter) f.get(mgr);
    }
    /** A VSWR point handed to the result sender goes out as the SWR broadcast. */
    @Test
    public void swrResultIsBroadcast() throws Exception {
        SwrInfo swr = new SwrInfo();
        swr.setData("SWR: 915250 1.50");
        new ResultSender(RuntimeEnvironment.getApplication(), null).sendResult(swr);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = 0; i < 500 && sent.isEmpty(); i++) {
            Thread.sleep(10);
            sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        }
        assertEquals("elmeno.intent.action.uhf.ACTION_SWR_RESULT", sent.get(0).getAction());
        assertEquals("SWR: 915250 1.50", sent.get(0).getStringExtra("tag_info"));
    }
}
