/*
 * Feeds hand-built frames into a RingBuffer and runs TagsPool's loop on its own thread. Frames
 * with a good XOR check become tag reports through the sender or SWR broadcasts, while a bad check
 * or a frame cut short yields nothing. The pool is stopped at the end, and its thread must then
 * exit.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.serialport.RingBuffer;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;
import com.elmeno.uhf.lib.services.UHFSettingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.SentTags;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TagsPoolTest {

    /** Header AA55BBCC, two length bytes, the TLVs, then the XOR of everything before it (or a wrong one). */
    private static void frame(RingBuffer<Byte> ring, String tlvs, boolean goodCheck) {
        // The length field counts TLV bytes, so a six-byte EPC TLV gives 0006. The trailing 00
        // only reserves room for the check byte.
        byte[] f = HexUtil.hex2bytes("aa55bbcc" + String.format("%04x", tlvs.length() / 2) + tlvs + "00");
        byte x = 0;
        for (int i = 0; i < f.length - 1; i++) x ^= f[i];
        // ~x always differs from x, so the bad frame is certain to fail the check.
        f[f.length - 1] = goodCheck ? x : (byte) ~x;
        for (byte b : f) ring.put(b);
    }

    @Test
    public void framesWithAGoodCheckBecomeTagsAndAntennaReports() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UHFSettingService settings = new UHFSettingService(app);
        final LinkedBlockingQueue<TagInfo> tags = new LinkedBlockingQueue<>();
        ResultSender sender = SentTags.sender(settings, tags);

        RingBuffer<Byte> ring = new RingBuffer<>(4096);
        String epc = "0104e2001234";
        // Type 01 is the EPC and 03 a signed RSSI byte (c4 is -60). Type 04 is the antenna (2),
        // and 05 the frequency in four big-endian bytes (000e0a3d is 920125).
        frame(ring, epc + "0301c4" + "040102" + "0504000e0a3d", true);
        // This frame has the same layout with a wrong check, so its EPC must never be reported.
        frame(ring, "0104e2005678", false);
        // The first EPC arrives again on its own, and the pool reports it as that tag's second
        // read.
        frame(ring, epc, true);
        // frequency 920125 kHz, 30.00 dBm, five readings, antenna 1 (little-endian)
        frame(ring, "0911" + "3d0a0e00" + "b80b" + "00000000000000000000" + "01", true);
        for (byte b : HexUtil.hex2bytes("aa55bbcc")) ring.put(b);          // a frame cut after its header

        final TagsPool pool = new TagsPool(ring, sender);
        Thread loop = new Thread(() -> {
            try {
                pool.startLoop();
            } catch (InterruptedException ignored) {
            }
        });
        loop.start();

        TagInfo first = tags.poll(5, TimeUnit.SECONDS);
        assertEquals("e2001234", HexUtil.bytes2HexString(first.EpcId));
        assertEquals(-60, first.RSSI);
        assertEquals(2, first.AntennaID);
        assertEquals(920125, first.Frequency);
        assertEquals(1, first.ReadCnt);
        TagInfo again = tags.poll(5, TimeUnit.SECONDS);
        assertEquals("e2001234", HexUtil.bytes2HexString(again.EpcId));
        assertEquals(2, again.ReadCnt);
        // Nothing else arrives: neither the bad frame, the SWR frame nor the cut frame becomes a
        // tag.
        assertNull(tags.poll(300, TimeUnit.MILLISECONDS));
        // The count is two for two reads of one EPC, so it follows accepted reads rather than
        // distinct tags.
        assertEquals(2, pool.getTagsCount().get());

        Intent swr = null;
        // The broadcast may come after the tags, so the sent intents are searched every 20 ms for
        // up to five seconds.
        for (long end = System.currentTimeMillis() + 5000; swr == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                if ("elmeno.intent.action.uhf.SWR".equals(i.getAction())) swr = i;
            }
        }
        SWRParcelable report = swr.getParcelableExtra("tag_info");
        assertEquals("920125", report.getFreq());
        assertEquals("1", report.getAntNum());
        pool.stop();
        loop.join(2000);
        assertFalse(loop.isAlive());
    }
}
