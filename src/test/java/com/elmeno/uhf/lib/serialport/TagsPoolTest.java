/*
 * Puts inventory frames into a RingBuffer and lets TagsPool.getMessages turn them into tags on a
 * thread. The adapter's params switch on the frequency and RSSI fields. Only frames that are led
 * by a type-02 TLV and hold an EPC become reports, and the same EPC read twice stays one pool
 * entry whose read count rises.
 */
package com.elmeno.uhf.lib.serialport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.newland.urf520.NlUrf520_SerialAdapter;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;
import com.elmeno.uhf.lib.services.UHFSettingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.SentTags;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TagsPoolTest {

    private static void frame(RingBuffer<Byte> ring, String payload) {
        // Each frame is 03 02, then a two-byte length counting the payload bytes, then the
        // payload.
        for (byte b : HexUtil.hex2bytes("0302" + String.format("%04x", payload.length() / 2) + payload)) ring.put(b);
    }

    @Test
    public void inventoryFramesBecomeTagsWithFrequencyRssiAndTid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UHFSettingService settings = new UHFSettingService(app);
        final LinkedBlockingQueue<TagInfo> tags = new LinkedBlockingQueue<>();
        ResultSender sender = SentTags.sender(settings, tags);
        // No adapter fills getAllParams yet (they return null); the pool reads these two fields from it.
        final Map<String, Object> params = new HashMap<>();
        params.put("INV_FIELD_FREQUENCE", 1);
        params.put("INV_FIELD_RSSI", 1);
        // An anonymous subclass lets getAllParams return the two field flags.
        NlUrf520_SerialAdapter adapter = new NlUrf520_SerialAdapter(app, settings, sender) {
            @Override
            public Map<String, Object> getAllParams() {
                return params;
            }
        };

        RingBuffer<Byte> ring = new RingBuffer<>(4096);
        String head = "0210" + "000000000000000000000000" + "3d0a0e00";   // frequency 920125 at 12, little-endian
        // In this type-03 TLV of twelve bytes, the last two, 20 and 22, give 21 × 2.1 − 81 =
        // −36.9, which the test expects as −36.
        String rssi = "030c" + "00000000000000000000" + "1416";             // (20 + 22) / 2 * 2.1 - 81
        // This is an EPC TLV 04 of four bytes followed by a TID TLV 05 of two, and the TID is
        // reported as EmbededData.
        String tag = "0404e2001234" + "0502abcd";
        frame(ring, "0404e2009999" + "0502abcd");                          // not led by a type-2 TLV: ignored
        frame(ring, head + "0502abcd");                                    // a TID with no EPC before it: ignored
        // The two frames are identical and valid, so their reports carry read counts 1 and then 2.
        frame(ring, head + rssi + tag);
        frame(ring, head + rssi + tag);
        ring.put((byte) 0x03);                                             // a frame cut after its header
        ring.put((byte) 0x02);

        final TagsPool pool = new TagsPool(ring, sender, adapter);
        Thread loop = new Thread(() -> {
            try {
                pool.getMessages();
            } catch (InterruptedException ignored) {
            }
        });
        loop.start();

        for (int n = 1; n <= 2; n++) {
            TagInfo t = tags.poll(5, TimeUnit.SECONDS);
            assertEquals("e2001234", HexUtil.bytes2HexString(t.EpcId));
            assertEquals(920125, t.Frequency);
            assertEquals(-36, t.RSSI);
            assertEquals("abcd", HexUtil.bytes2HexString(t.EmbededData));
            assertEquals(n, t.ReadCnt);
        }
        // Nothing more arrives: the ignored frames and the cut frame give no tag.
        assertNull(tags.poll(300, TimeUnit.MILLISECONDS));
        // There is one EPC, so there is one pool entry despite the two reports.
        assertEquals(1, pool.getPool().size());
        // stop ends the loop, and the thread gets two seconds to finish.
        pool.stop();
        loop.join(2000);
        assertFalse(loop.isAlive());
    }
}
