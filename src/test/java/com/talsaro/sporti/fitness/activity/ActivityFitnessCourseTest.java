package com.talsaro.sporti.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.appconfig.StoragePaths;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.net.NetStatusObserver;
import com.talsaro.sport.language.LanguageManager;
import com.talsaro.sporti.R;

import java.io.File;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.AppCalls;
import backend.Store;
import backend.routes.AccountRoutes;
import backend.routes.FitnessRoutes;

/**
 * Starting a free course (J31): the course media are downloaded from the server into the course
 * folders, then the start button opens the video player for the course.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityFitnessCourseTest {

    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void startDownloadsTheMediaThenOpensThePlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setApplication(app);
        LanguageManager.initialize(app);
        ApiClient.setInstance(new ApiClient(app));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetStatusObserver.refreshState();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // downloads need a signed-in user (a device login is anonymous)
        AppCalls.await(cb -> ApiClient.getInstance().request(
                com.talsaro.sport.health.base.account.AppConfig.apiHost + "/sport/login/phone/upload",
                com.talsaro.sport.common.net.ParamMap.of("phone", "5550177", "country_code", "+1"), cb));
        String code = AccountRoutes.smsCode("+1", "5550177");
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().loginInternationalPhone("5550177", "+1", code, cb)).isSuccess());
        FitnessRoutes.catalog();
        Map<String, Object> course = Store.find("fitness_courses", "title", "Core");
        int courseId = ((Long) course.get("id")).intValue();

        Activity plan = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityFitnessCourse.launch(plan, courseId, 0, 1, 1);
        ActivityFitnessCourse activity = Robolectric.buildActivity(ActivityFitnessCourse.class,
                shadowOf(plan).getNextStartedActivity()).setup().get();
        idleUntil(() -> "Core".equals(((TextView) activity.findViewById(R.id.fitness_course_title_tv)).getText().toString()));

        activity.findViewById(R.id.fitness_course_start_tv).performClick();
        File clip = new File(StoragePaths.getCourseVideoDir(courseId) + "clip.mp4.yund");
        File voice = new File(StoragePaths.getCourseVoiceDir(courseId) + "voice.mp3.yund");
        idleUntil(() -> clip.length() == 8 && voice.length() == 8);
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.fitness_course_start_tv).performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(courseId, player.getIntExtra("courseId", 0));
    }
}
