/*
 * Calls PrinterModule through the host with JSON argument strings and checks two outputs:
 * PrintUtil.printed, which records each print call as text, and the "key" of the global events the
 * module emits. The tests show that print calls are sent on start, that resetPrint drops what is
 * queued, and that start reports nothing after closePrinter. They also show that each getter
 * answers through a global event named after itself.
 */
package uni.dcloud.io.uniplugin_lcprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.example.lc_print_sdk.PrintUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import io.dcloud.host.HostActivity;
import io.dcloud.host.HostEvent;

@RunWith(RobolectricTestRunner.class)
public class PrinterModuleTest {
    /**
     * Base64 image data used by the bitmap calls; the expected log shows it decoded to a 1x1
     * bitmap.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    /**
     * Built per test instance, so each test has its own host and event list.
     */
    final HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

    Object call(String method, String args) {
        return activity.host.call("PrinterModule", method, args);
    }

    /** The "key" of the last global event of that name, or null when none came. */
    Object global(String name) {
        // key is overwritten on every match, so the latest matching event wins.
        Object key = null;
        for (HostEvent e : activity.host.instance.events) {
            if (e.kind.equals("global") && e.name.equals(name)) key = ((Map<?, ?>) e.data).get("key");
        }
        return key;
    }

    @Test
    public void printCallsReachThePrinterAndStartReportsTheResult() {
        // printed is static and outlives a test, so it is emptied before this run.
        PrintUtil.printed.clear();
        assertEquals("success", ((JSONObject) call("initPrinter", "[]")).getString("code"));
        assertEquals(PrintUtil.getVersion(), global("onVersion"));
        call("printText", "[{content:'a'}]");
        call("printText2", "[{offset:1,fontSize:24,isBold:true,isUnderLine:false,content:'b'}]");
        call("printQR", "[{text:'q'}]");
        call("printQR2", "[{text:'r',offset:2,height:5}]");
        call("printBarcode", "[{height:50,text:'123',barcodeType:8}]");
        call("printBarcode2", "[{offset:3,height:60,text:'456',barcodeType:8,hriPosition:2}]");
        // Spaces around the Base64 text are accepted: the log still shows a 1x1 bitmap.
        call("printBitmap", "[{offset:4,base64:' " + PNG + " '}]");
        call("printBitmap2", "[{base64:'" + PNG + "'}]");
        call("printLine", "[{line_length:10}]");
        call("printGoToNextMark", "[]");
        call("printGoToNextMark1", "[{distance:7}]");
        // start sends the queued calls in their order and reports PRINT_DONE through
        // onPrintCallback.
        call("start", "[]");
        assertEquals(Arrays.asList("text a", "text 1 24 true false b", "qr q", "qr 2 5 r", "barcode 50 123 8",
                "barcode 3 60 456 8 2", "bitmap 4 1x1", "bitmap 1x1", "line 10", "nextMark", "nextMark 7"),
                PrintUtil.printed);
        assertEquals(PrintUtil.PRINT_DONE, global("onPrintCallback"));

        // resetPrint drops what is queued; after closePrinter, start reports nothing.
        PrintUtil.printed.clear();
        call("printText", "[{content:'c'}]");
        call("resetPrint", "[]");
        call("start", "[]");
        assertTrue(PrintUtil.printed.isEmpty());
        call("closePrinter", "[]");
        // Clearing the events makes global return null unless this start emits a new
        // onPrintCallback.
        activity.host.instance.events.clear();
        call("start", "[]");
        assertEquals(null, global("onPrintCallback"));
    }

    @Test
    public void settersAndGettersAnswerThroughGlobalEvents() {
        call("initPrinter", "[]");
        // Each row holds a setter, its argument, the getter and the expected key as text;
        // String.valueOf lets numbers and booleans be compared as strings.
        String[][] cases = {
                {"setFontSize", "{fontSize:32}", "getFontSize", "32"},
                {"setTextBold", "{bold:true}", "isFontBold", "true"},
                {"printEnableMark", "{enable:true}", "isBlackLabel", "true"},
                {"setFeedPaperSpace", "{space:12}", "getFeedPaperSpace", "12"},
                {"setUnwindPaperLen", "{length:30}", "getUnwindPaperLen", "30"},
                {"setUnderLine", "{enable:true}", "isUnderLine", "true"},
                {"setReverse", "{reverse:true}", "isReverse", "true"},
                {"setLineSpacing", "{spacing:1.5}", "getLineSpacing", "1.5"},
        };
        for (String[] c : cases) {
            call(c[0], "[" + c[1] + "]");
            call(c[2], "[{}]");
            // The getter name serves both as the assertion message and as the global event to look
            // up.
            assertEquals(c[2], c[3], String.valueOf(global(c[2])));
        }
        activity.host.instance.events.clear();
        call("getVersion", "[{}]");
        assertEquals(PrintUtil.getVersion(), global("onVersion"));
        call("getsupportprint", "[{}]");
        // getsupportprint answers with the integer 1.
        assertEquals(1, global("getsupportprint"));
    }

    @Test
    public void missingImageOrSettingChangesNothing() {
        call("initPrinter", "[]");
        PrintUtil.printed.clear();
        call("setFontSize", "[{fontSize:20}]");
        // An argument without fontSize leaves the earlier 20 in place, and the getter answers it
        // as an integer.
        call("setFontSize", "[{}]");
        call("getFontSize", "[{}]");
        assertEquals(20, global("getFontSize"));

        call("printBitmap", "[{offset:0}]");
        call("printBitmap2", "[{}]");
        call("start", "[]");
        // printBitmap without base64 and printBitmap2 with an empty object queue nothing, so start
        // prints nothing.
        assertTrue(PrintUtil.printed.isEmpty());
    }
}
