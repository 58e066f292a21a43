/*
 * A single test walks the run screen's settings. With a gyroscope present, the run screen built
 * from the run deep link shows a badge for the unseen shake tips. Opening settings leads on to the
 * tips screen; once it is dismissed, the first settings row turns voice off, and the second turns
 * shake off through a reason popup. Returning to the run screen must then hide the badge.
 */
package com.talsaro.sport.sport.run.outer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sport.R;
import com.talsaro.sport.health.base.account.Account;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sporti.api.DeepLinkData;
import com.talsaro.sporti.api.DeepLinkRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class RunningSettingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void voiceAndShakeAreSwitchedOffFromTheRunScreensSettingsAfterTheShakeTips() {
        AccountHelper.getAccount().setUid(7);
        Account.setLoginStatus(true);
        // A gyroscope is registered before the run screen is built, so it is present when the
        // screen starts.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        DeepLinkRouter.open(app, DeepLinkData.parse("yodo://com.talsaro.sporti/run_prepare"));
        ActivityController<RunningActivity> run = Robolectric.buildActivity(RunningActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        TextView badge = run.get().findViewById(R.id.tv_flag_red_point);
        assertEquals("1", badge.getText().toString()); // the shake tips not seen yet

        run.get().findViewById(R.id.btn_setup).performClick();
        // The settings screen is built from the intent the run screen started when its setup
        // button was clicked.
        RunningSetting settings = Robolectric.buildActivity(RunningSetting.class,
                shadowOf(run.get()).getNextStartedActivity()).setup().get();
        // The settings screen started the tips screen by itself, taken here from the settings
        // screen's started activities.
        ShankFirstTipsActivity tips = Robolectric.buildActivity(ShankFirstTipsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        tips.findViewById(R.id.text_ok).performClick();
        assertTrue(tips.isFinishing());

        RecyclerView rows = settings.findViewById(R.id.running_settings_recycler);
        // Without measure and layout the RecyclerView creates no child rows, and getChildAt would
        // return null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        // The first row's switch is the voice setting.
        rows.getChildAt(0).findViewById(R.id.lev_item_select_switch).performClick();
        assertFalse(AppConfig.getInstance().isVoiceSwitch());

        // Shake off asks why first; the answer switches it off
        rows.getChildAt(1).findViewById(R.id.lev_item_select_switch).performClick();
        // Turning shake off opens a popup asking for a reason instead of switching at once.
        PopupWindow why = shadowOf(app).getLatestPopupWindow();
        assertTrue(why.isShowing());
        // Choosing a reason closes the popup and is what actually turns shake off.
        why.getContentView().findViewById(R.id.snake_close_reason2).performClick();
        assertFalse(why.isShowing());
        assertFalse(AppConfig.getInstance().isVoiceShake());

        settings.finish();
        // Pausing and resuming the run screen stands in for coming back from settings; the badge
        // is expected to hide then.
        run.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());
    }
}
