/*
 * Opens the direct-chat screen from the main menu, sets country code 91 and a number, then presses
 * open. A valid number gives a chooser over a view intent whose link joins the code and the
 * number. A number that is too short gives an error toast and starts nothing.
 */
package com.evdara.statussaver2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.evdara.statussaver2019.activities.StatusActivity;
import com.evdara.statussaver2019.activities.WhatsDirectActivity;
import com.hbb20.CountryCodePicker;

import org.junit.Test;

public class WhatsDirectActivityTest extends AppTest {

    private WhatsDirectActivity openWith(String number) {
        StatusActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_direct);
        WhatsDirectActivity direct = next(main, WhatsDirectActivity.class);
        ((CountryCodePicker) direct.findViewById(R.id.ccp)).setCountryForPhoneCode(91);
        ((EditText) direct.findViewById(R.id.edMobileNum)).setText(number);
        // The press happens with the code and number already set, so each test only checks what
        // followed.
        click(direct, R.id.btnOpen);
        return direct;
    }

    @Test
    public void openStartsChooserOverChatLink() {
        WhatsDirectActivity direct = openWith("9876543210");
        Intent chooser = shadowOf(direct).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Code 91 put before 9876543210 gives phone=919876543210.
        assertEquals(Uri.parse("https://api.whatsapp.com/send?phone=919876543210"), view.getData());
    }

    @Test
    public void shortNumberIsRefused() {
        WhatsDirectActivity direct = openWith("12");
        // Two digits are refused before any intent is started.
        assertEquals(app.getString(R.string.invalid_mobile_number), toast());
        assertNull(shadowOf(direct).getNextStartedActivity());
    }
}
