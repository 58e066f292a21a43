/*
 * Opens the group rules screen through the question mark on the group page. It checks that the
 * screen shows the group_rule_desc text placed in the backend settings beforehand.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static com.talsaro.sporti.activity.ActivityGroupDetailTest.text;

import com.talsaro.sporti.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Store;

/** The group page's question mark opens the group rules the server gives. */
@RunWith(RobolectricTestRunner.class)
public class ActivityGroupKnowMoreTest {

    @Test
    public void showsTheServersRules() {
        Store.clear();
        Object me = DeviceUser.logIn().get("id");
        // The text is put in the settings before the screen opens, so the screen's request finds
        // it.
        Store.settings().put("group_rule_desc", "Give your steps, grow the group");
        ActivityGroupKnowMore screen = Robolectric.buildActivity(ActivityGroupKnowMore.class,
                GroupPage.tap(GroupPage.open(GroupPage.group(me)), R.id.team_iv_question)).setup().get();
        // The text arrives from a request, so the test polls until the info view shows it.
        idleUntil(() -> "Give your steps, grow the group".equals(text(screen.findViewById(R.id.text_info))));
    }
}
