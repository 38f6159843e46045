/*
 * Robolectric tests for the ScanEditText component, which treats text ending in a newline as a
 * finished scan from a keyboard-wedge scanner. Changes come either from editing the host view
 * directly or through the host call bridge. Every emitted event is recorded on the host instance,
 * so tests compare the event list as strings in order. The tests also check text, hint, colour and
 * size setters, focus and keyboard control, and that calls made before the view exists change
 * nothing.
 */
package com.hk.daldelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.host.HostActivity;
import io.dcloud.host.HostEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ScanEditTextComponentTest {
    HostActivity activity;
    EditText field;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The EditText under test is the host view of the plugin instance the host created, so
        // edits made on it go through the component's own listeners.
        field = (EditText) ((ScanEditTextComponent) activity.host.plugin("ScanEditText")).getHostView();
    }

    void call(String method, String args) {
        activity.host.call("ScanEditText", method, args);
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<String> events() {
        return activity.host.instance.events.stream().map(HostEvent::toString).collect(Collectors.toList());
    }

    @Test
    public void wedgeScanFiresTheScanEventAndSelectsTheCode() {
        // A trailing newline completes a scan. The listener sees the raw text, strips the newline
        // (which fires afterTextChanged a second time), emits onTel with the code, then selects
        // all three characters and focuses the field so that the next scan replaces them.
        field.setText("ABC\n");
        assertEquals(List.of("event afterTextChanged {\"detail\":{\"text\":\"ABC\\n\"}}",
                "event afterTextChanged {\"detail\":{\"text\":\"ABC\"}}",
                "event onTel {\"detail\":{\"tel\":\"ABC\"}}"), events());
        assertEquals("ABC", field.getText().toString());
        assertEquals(0, field.getSelectionStart());
        assertEquals(3, field.getSelectionEnd());
        assertTrue(field.hasFocus());

        // After a blank name and then "onScan", the scan of "XY\n" adds three events at indices 3
        // to 5: afterTextChanged with and without the newline, then the scan event, now named
        // onScan.
        call("setScanEvent", "[\"  \"]");
        call("setScanEvent", "[\"onScan\"]");
        call("setText", "[\"XY\\n\"]");
        assertEquals("event onScan {\"detail\":{\"tel\":\"XY\"}}", events().get(5));

        // With scan mode off, the newline stays in the text and no scan is handled.
        call("setScanMode", "[false]");
        call("setText", "[\"Q\\n\"]");
        assertEquals("Q\n", field.getText().toString());
    }

    @Test
    public void newlinesOnlyAreClearedWithoutAScan() {
        // Text made only of newlines and spaces is cleared, and the single recorded event shows
        // that no scan event fired.
        field.setText("\n \n");
        assertEquals("", field.getText().toString());
        assertEquals(1, events().size());
    }

    @Test
    public void textHintColoursAndSize() {
        call("setText", "[\"abc\"]");
        // Index 0 is the afterTextChanged from setText, so the callback for "cb" lands at index 1;
        // getText with a null callback adds no event, which leaves the count at 2.
        call("getText", "[\"cb\"]");
        call("getText", "[null]");
        assertEquals("callback ScanEditText.getText {\"text\":\"abc\"}", events().get(1));
        assertEquals(2, events().size());

        call("hint", "[\"scan here\"]");
        // Colour strings are accepted in rgb() form and in three-digit hex form: rgb(0,0,255)
        // gives Color.BLUE and #f00 gives Color.RED.
        call("hintTextColor", "[\"rgb(0,0,255)\"]");
        call("textColor", "[\"#f00\"]");
        call("textSize", "[20]");
        assertEquals("scan here", field.getHint().toString());
        assertEquals(Color.BLUE, field.getCurrentHintTextColor());
        assertEquals(Color.RED, field.getCurrentTextColor());
        // textSize is taken in scaled pixels: 20 multiplied by the display's scaledDensity is the
        // pixel size the view reports.
        assertEquals(20 * activity.getResources().getDisplayMetrics().scaledDensity, field.getTextSize(), 0.01);
        // An unparsable colour string resets the text colour to black instead of keeping red.
        call("setTextColor", "[\"not a colour\"]");
        assertEquals(Color.BLACK, field.getCurrentTextColor());
    }

    @Test
    public void focusKeyboardAndSoftInputFlag() {
        call("setFocus", "[]");
        assertTrue(field.hasFocus());
        call("showKeyboard", "[]");
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        call("hideKeyboard", "[]");
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // setHaveFocusNoShowSoft switches FLAG_ALT_FOCUSABLE_IM on the activity window on and off
        // again.
        call("setHaveFocusNoShowSoft", "[true]");
        int flag = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        assertEquals(flag, activity.getWindow().getAttributes().flags & flag);
        call("setHaveFocusNoShowSoft", "[false]");
        assertEquals(0, activity.getWindow().getAttributes().flags & flag);
    }

    @Test
    public void callsBeforeTheViewExistDoNothing() {
        // Built directly rather than through the host, this component has no host view, so every
        // call below must return without effect; the untouched window flag is the visible proof.
        ScanEditTextComponent c = new ScanEditTextComponent(new UniSDKInstance(activity), new AbsVContainer(), new AbsComponentData());
        c.setText("a");
        c.setHint("h");
        c.setTextColor("#fff");
        c.setFocus();
        c.showKeyboard();
        c.getText(null);
        c.setHaveFocusNoShowSoft(true);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
