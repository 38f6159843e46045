/*
 * Builds the UHF library's ResultSender for tests. The tag-sender count is set to 1 on the
 * settings before the sender is built from them, and a listener copies every delivered TagInfo
 * into the caller's queue.
 */
package testsupport;

import com.elmeno.uhf.lib.IUHFTagInventoryListener;
import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.services.UHFSettingService;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;

/** The UHF library's ResultSender, set to send each tag at once, delivering into a queue. */
public class SentTags {
    public static ResultSender sender(UHFSettingService settings, BlockingQueue<TagInfo> tags) {
        settings.setParam("TAG_SENDER", "PARAM_TAG_SENDER_COUNT", "1");
        ResultSender sender = new ResultSender(RuntimeEnvironment.getApplication(), settings);
        sender.registerInventoryListener(new IUHFTagInventoryListener.Default() {
            @Override
            public void onReadingResult(TagInfo[] infos) {
                // addAll calls add on the queue, which throws if a bounded queue is full.
                Collections.addAll(tags, infos);
            }
        });
        return sender;
    }
}
