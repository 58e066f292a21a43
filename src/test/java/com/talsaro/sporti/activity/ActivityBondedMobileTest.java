/*
 * Logs a device user in, builds ActivityBondedMobile through its whole start-up, types a phone
 * number and taps the clear icon, expecting the field to be empty.
 */
package com.talsaro.sporti.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.talsaro.sporti.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The SMS check before a withdrawal: the phone field's clear icon empties it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBondedMobileTest {

    @Test
    public void clearIconEmptiesThePhone() {
        DeviceUser.logIn();
        // setup drives create, start, resume and visible, so the screen's views exist and respond
        // to clicks.
        ActivityBondedMobile screen = Robolectric.buildActivity(ActivityBondedMobile.class).setup().get();
        TextView phone = screen.findViewById(R.id.phone_editor);
        phone.setText("5550101");
        screen.findViewById(R.id.phone_clear).performClick();
        assertEquals("", phone.getText().toString());
    }
}
