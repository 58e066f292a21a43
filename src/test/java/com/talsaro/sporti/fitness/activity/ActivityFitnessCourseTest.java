/*
 * Runs the download-then-play path of a free course. The test fakes a connected Wi-Fi network,
 * grants storage writes and signs in by phone, since downloads need a signed-in user. With the
 * catalog loaded, the first tap on start downloads the Core course's clip and voice into the
 * course folders. Once both files are complete, a second tap starts CourseVideoPlayerActivity for
 * that course id.
 */
package com.talsaro.sporti.fitness.activity;

import static backend.AppCalls.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.talsaro.sport.health.appconfig.StoragePaths;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.net.NetStatusObserver;
import com.talsaro.sporti.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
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

    @Test
    public void startDownloadsTheMediaThenOpensThePlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives Robolectric's connectivity manager a connected Wi-Fi network. refreshState follows
        // so that NetStatusObserver reads the new state.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetStatusObserver.refreshState();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // downloads need a signed-in user (a device login is anonymous)
        AppCalls.await(cb -> ApiClient.getInstance().request(
                com.talsaro.sport.health.base.account.AppConfig.apiHost + "/sport/login/phone/upload",
                com.talsaro.sport.common.net.ParamMap.of("phone", "5550177", "country_code", "+1"), cb));
        // The request above asks the server to send a code to this number. smsCode reads that code
        // back from the server routes so the phone login can complete.
        String code = AccountRoutes.smsCode("+1", "5550177");
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().loginInternationalPhone("5550177", "+1", code, cb)).isSuccess());
        FitnessRoutes.catalog();
        // catalog() has filled fitness_courses, so Core's id can be looked up in the Store.
        int courseId = ((Long) Store.find("fitness_courses", "title", "Core").get("id")).intValue();
        ActivityFitnessCourse activity = Courses.open(courseId, "Core", 0);

        activity.findViewById(R.id.fitness_course_start_tv).performClick();
        File clip = new File(StoragePaths.getCourseVideoDir(courseId) + "clip.mp4.yund");
        File voice = new File(StoragePaths.getCourseVoiceDir(courseId) + "voice.mp3.yund");
        // Both files reaching 8 bytes marks both downloads as done. Idling the looper afterwards
        // lets the completion callbacks run before the second tap.
        idleUntil(() -> clip.length() == 8 && voice.length() == 8);
        shadowOf(Looper.getMainLooper()).idle();

        // With the media now present, this tap starts the player instead of a download.
        activity.findViewById(R.id.fitness_course_start_tv).performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player reads its id from the key courseId, unlike the course_id key the course
        // screen uses.
        assertEquals(courseId, player.getIntExtra("courseId", 0));
    }
}
