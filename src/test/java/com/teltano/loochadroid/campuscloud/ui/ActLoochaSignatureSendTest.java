/*
 * Types into the signature editor and reads the left/limit counter after each change, covering
 * text that fits, an overrun by one wide character and an overrun by many.
 */
package com.teltano.loochadroid.campuscloud.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The signature editor counts what is left of the signature limit (30), a wide character
 * costing two, and cuts what no longer fits.
 */
@RunWith(RobolectricTestRunner.class)
public class ActLoochaSignatureSendTest {

    @Test
    public void countsWhatIsLeftAndCutsWhatDoesNotFit() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActLoochaSignatureSend.class);
        Activity editor = Robolectric.buildActivity(ActLoochaSignatureSend.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        TextView left = (TextView) editor.findViewById(R.id.id_edit_content_limit);
        EditText content = (EditText) editor.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_content);
        assertEquals("30/30", left.getText().toString());

        content.setText("ab\u4f60\u597d");
        // a and b cost 1 each and the two wide characters 2 each: 30 - (2 + 4) = 24.
        assertEquals("24/30", left.getText().toString());

        content.setText("abcdefghijklmnopqrstuvwxyz012\u4f60");
        // 29 narrow characters plus one wide character cost 31; the wide one is cut, which leaves
        // 29 characters and 1 left.
        assertEquals("abcdefghijklmnopqrstuvwxyz012", content.getText().toString());
        assertEquals("1/30", left.getText().toString());

        // Pasted wide characters that overrun the limit by several are all cut in one go.
        content.setText("\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60");
        // 19 wide characters cost 38; cutting to 15 brings the cost to exactly 30, so 0 is left.
        assertEquals(15, content.getText().length());
        assertEquals("0/30", left.getText().toString());
    }
}
