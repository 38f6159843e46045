package com.elmeno.uhf.lib.adapters.newland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFReader.READER_STATE;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFBaseAdapter;
import com.elmeno.uhf.lib.adapters.newland.urf100.NlUrf100_NetAdapter;
import com.elmeno.uhf.lib.adapters.newland.urf520.NlUrf520_NetAdapter;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;
import com.elmeno.uhf.lib.services.UHFSettingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.SentTags;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The network readers: a TCP listener on 127.0.0.1 plays the reader at "ip:port". */
@RunWith(RobolectricTestRunner.class)
public class NetAdaptersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final UHFSettingService settings = new UHFSettingService(app);
    /**
     * The SentTags sender fills this queue, and the tests poll it with a timeout to wait for
     * inventoried tags.
     */
    private final LinkedBlockingQueue<TagInfo> tags = new LinkedBlockingQueue<>();
    private ResultSender sender;
    private ServerSocket reader;

    @Before
    public void setUp() throws IOException {
        sender = SentTags.sender(settings, tags);
        // This is the EPC that connectAndInventory expects the inventoried tag to carry.
        System.setProperty("aidc.uhf.tags", "e2001234");
        // above 32767, the largest a short holds
        for (int p = 40000 + (int) (Math.random() * 10000); reader == null; p++) {
            try {
                // The socket binds only to loopback with a backlog of five. A port already in use
                // throws, and the loop moves on to the next port.
                reader = new ServerSocket(p, 5, InetAddress.getByName("127.0.0.1"));
            } catch (IOException ignored) {
            }
        }
    }

    @After
    public void tearDown() throws IOException {
        System.clearProperty("aidc.uhf.tags");
        reader.close();
    }

    /** Connects, inventories one tag and returns the reader's end of the link. */
    private Socket connectAndInventory(UHFBaseAdapter a) throws Exception {
        assertEquals(READER_STATE.OK_ERR, a.connect("127.0.0.1:" + reader.getLocalPort()));
        // Accepting after connect has returned still works, because the connection is already
        // waiting in the listener's backlog.
        Socket peer = reader.accept();
        assertTrue(a.isConnected());
        assertEquals(READER_STATE.OK_ERR, a.startTagInventory());
        TagInfo t = tags.poll(5, TimeUnit.SECONDS);
        assertEquals("e2001234", HexUtil.bytes2HexString(t.EpcId));
        return peer;
    }

    @Test
    public void urf520ConnectsInventoriesAndReportsALostLink() throws Exception {
        NlUrf520_NetAdapter a = new NlUrf520_NetAdapter(app, settings, sender);
        final LinkedBlockingQueue<Integer> states = new LinkedBlockingQueue<>();
        a.setOnUHFDeviceStateChangeListener((adapter, state) -> states.add(state));
        assertEquals(READER_STATE.INVALID_PARA, a.connect(""));

        // Closing the reader's end of the socket makes the adapter report state 17 and drop to
        // disconnected.
        connectAndInventory(a).close();
        assertEquals(Integer.valueOf(17), states.poll(5, TimeUnit.SECONDS));
        assertFalse(a.isConnected());

        reader.close();
        // With the listener closed the connection is refused, and connect reports the refusal as
        // UNKNOWN_READER_TYPE.
        assertEquals(READER_STATE.UNKNOWN_READER_TYPE, a.connect("127.0.0.1:" + reader.getLocalPort()));
    }

    @Test
    public void urf100ConnectsInventoriesAndDisconnects() throws Exception {
        NlUrf100_NetAdapter a = new NlUrf100_NetAdapter(app, settings, sender);
        Socket peer = connectAndInventory(a);
        assertEquals(READER_STATE.OK_ERR, a.disconnect());
        assertFalse(a.isConnected());
        // A read of -1 on the reader's side means end of stream, which shows that disconnect
        // closed the adapter's socket.
        assertEquals(-1, peer.getInputStream().read());
    }

    /** Settings that need the module's protocol or frequency list, given right after connecting. */
    @Test
    public void urf100TakesSettingsRightAfterConnect() throws Exception {
        NlUrf100_NetAdapter a = new NlUrf100_NetAdapter(app, settings, sender);
        // No accept follows. The TCP connection completes in the listener's backlog, which is
        // enough for connect and every setting below to return OK.
        assertEquals(READER_STATE.OK_ERR, a.connect("127.0.0.1:" + reader.getLocalPort()));
        assertEquals(READER_STATE.OK_ERR, a.setParam("FAST_ID", "PARAM_FAST_ID", "1"));
        assertEquals(READER_STATE.OK_ERR, a.setParam("FREQUENCY_HOPTABLE", "PARAM_HTB", "920125,920625"));
        // The hop table comes back as the same comma-separated list of frequencies it was set
        // with.
        assertEquals("920125,920625", a.getParam("FREQUENCY_HOPTABLE", "PARAM_HTB", ""));
        assertEquals(READER_STATE.OK_ERR, a.setParam("SINGLE_TAG_ANT", "PARAM_SINGLE_TAG_ANT_ID", "2"));
        a.disconnect();
    }
}
