/*
 * Logs a device user in, builds ActivityWithdraw, and checks the text of the bar's complete
 * button.
 */
package com.talsaro.sporti.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.talsaro.sporti.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The three-step withdraw screen: its bar's right button reads Next on the phone step. */
@RunWith(RobolectricTestRunner.class)
public class ActivityWithdrawTest {

    @Test
    public void opensOnThePhoneStepWithNextInTheBar() {
        DeviceUser.logIn();
        ActivityWithdraw screen = Robolectric.buildActivity(ActivityWithdraw.class).setup().get();
        // The button's id comes from the shared com.talsaro.sport.R, while the expected text is
        // string_511 of this app's R.
        TextView next = screen.findViewById(com.talsaro.sport.R.id.navi_action_complete);
        assertEquals(screen.getString(R.string.string_511), next.getText().toString());
    }
}
