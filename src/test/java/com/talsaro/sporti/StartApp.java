/*
 * startToMainScreen launches the manifest's launch intent, then repeats until the screen is
 * MainActivity. On each pass, goOn acts like a user on that screen, waitUntilFinishing waits for
 * it to close, and next takes the intent it started, which launch builds and saves a picture of.
 * settle advances the main looper together with the wall clock until AppCalls reports every HTTP
 * call answered. save draws a view into a bitmap and writes it as a PNG, numbered by shot so the
 * files sort in the order the screens were reached.
 */
package com.talsaro.sporti;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.CheckBox;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.AppCalls;

/**
 * The start command (README): runs the app under Robolectric from the manifest's launcher
 * activity with the manifest's Application and the backend replacement (started by
 * backend.BackendPlugin), follows the app's own navigation to the main screen and saves a picture
 * of each screen reached under target/start/. Not part of the plain test run:
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * The output folder can be changed with the start.dir system property; target/start is the
     * default.
     */
    private final File dir = new File(System.getProperty("start.dir", "target/start"));
    /**
     * Counts the pictures saved; the two-digit prefix keeps the files in the order taken.
     */
    private int shot;

    @Test
    public void startToMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        Activity screen = launch(launch);
        // Each pass expects the current screen to finish and start exactly one next screen; goOn
        // fails on any screen it has no step for.
        while (!(screen instanceof com.talsaro.sporti.activity.MainActivity)) {
            goOn(screen);
            waitUntilFinishing(screen);
            screen = launch(next(screen));
        }
        // the main screen: let its start-up requests answer, then each of its tabs
        settle();
        int[] tabs = {R.id.tab_health_rl, R.id.tab_user_rl, R.id.tab_mall_rl, R.id.tab_science_rl, R.id.tab_sport_rl};
        for (int tab : tabs) {
            View v = screen.findViewById(tab);
            // Tabs missing from the layout or hidden are skipped rather than failing the run.
            if (v == null || !v.isShown()) continue;
            v.performClick();
            settle();
            // Each tab's picture is named by its id's resource entry name, e.g.
            // MainActivity-tab_health_rl.
            save(screen.getWindow().getDecorView(),
                    "MainActivity-" + screen.getResources().getResourceEntryName(tab));
        }
    }

    /** What a user does on each screen of the way in: the app decides where it goes next. */
    private void goOn(Activity screen) throws Exception {
        // Screens are matched by simple class name, so none of them needs to be imported.
        switch (screen.getClass().getSimpleName()) {
            case "WelcomeActivity": // the splash moves on by itself after its ad time
                // Up to 50 settle rounds, each at least 100 ms, give the splash time to finish by
                // itself.
                for (int i = 0; i < 50 && !screen.isFinishing(); i++) settle();
                break;
            case "LoginSelectActivity": // accept the terms and go on without an account
                ((CheckBox) screen.findViewById(R.id.pri_check)).setChecked(true);
                screen.findViewById(R.id.login_later).performClick();
                break;
            case "CountryOrRegionSelectActivity": // a new account confirms its country (currency)
                screen.findViewById(R.id.next_btn).performClick();
                // Runs the click's work so the confirm dialog exists before it is read.
                shadowOf(Looper.getMainLooper()).idle();
                Dialog confirm = ShadowDialog.getLatestDialog();
                save(confirm.getWindow().getDecorView(), "CountryOrRegionSelectActivity-confirm");
                confirm.findViewById(R.id.confirm_btn).performClick();
                break;
            case "InviteCodeActivity":
                screen.findViewById(R.id.skip_btn).performClick();
                break;
            case "RegisterSuccessActivity":
                screen.findViewById(R.id.reg_success_bn).performClick();
                break;
            default:
                // A screen with no known step stops the start rather than looping on it.
                throw new AssertionError("no way on from " + screen);
        }
    }

    /** Runs the main looper, its clock with the wall clock, until the app's HTTP calls have answered (10 s at most). */
    private void settle() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        do {
            // The looper clock moves 100 ms and the thread sleeps 100 ms, so posted delays and
            // real background work advance together.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        } while (!AppCalls.callsAnswered() && System.currentTimeMillis() < deadline);
        // A final idle runs what the last answers posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitUntilFinishing(Activity a) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // Polls every 10 ms for up to 10 s; a screen that never finishes is caught by next, which
        // finds nothing started.
        while (!a.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private Intent next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A screen that started its successor through the application context leaves the intent on
        // the application instead.
        if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        return intent;
    }

    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs the work posted during setup before the picture is taken.
        shadowOf(Looper.getMainLooper()).idle();
        save(a);
        return a;
    }

    private void save(Activity a) throws Exception {
        save(a.getWindow().getDecorView(), a.getClass().getSimpleName());
    }

    private void save(View root, String name) throws Exception {
        // The bitmap matches the view's laid-out size; NATIVE graphics mode makes draw produce
        // real pixels.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        dir.mkdirs();
        // e.g. the third picture of the login screen becomes 03-LoginSelectActivity.png.
        File out = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // compress returns false when it cannot write, which fails the start.
            assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
        System.out.println("screen " + out);
    }
}
