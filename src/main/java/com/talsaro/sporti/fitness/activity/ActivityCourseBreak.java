/*
 * Shows a full-screen rest countdown between workout actions, with a skip button and a preview of
 * the next action. start() puts the break length, orientation and the next action's title and
 * image URL into the launch Intent. onCreate reads them, forces and inflates the matching portrait
 * or landscape layout, binds its views and starts a one-second repeating timer. Each tick lowers
 * breakTime and redraws the circular progress until it reaches zero; the activity then finishes
 * with result code 100 and the current portrait flag. Tapping the image opens the video player,
 * and the timer is cancelled in onPause and restarted in onResume.
 */
package com.talsaro.sporti.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.sport.common.timer.Timer2;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sporti.R;
import com.talsaro.sporti.fitness.widget.FitnessVideoCircleProgressBar;

public class ActivityCourseBreak extends ActivityBase implements View.OnClickListener {
    /**
     * Seconds still to rest: onFire decrements it once per tick, while totalTime keeps the
     * starting value as the denominator of the progress ratio.
     */
    protected long breakTime;
    protected int orientation;
    protected String actionTitle;
    protected String actionImgUrl;

    //common
    protected boolean portrait = true;
    private TextView jumpButton;
    private FitnessVideoCircleProgressBar countdownView;
    private SimpleDraweeView nextActionImage;
    private TextView nextActionName;

    private CourseBreakTimer timer;
    private int totalTime;

    /**
     * courseId and actionIndex are only passed on to the video player when the next-action image
     * is tapped.
     */
    private int courseId;
    private int actionIndex;

    public static void start(Context context, int breakTime, int orientation, String actionTitle, String actionImgUrl) {
        Intent intent = new Intent(context, ActivityCourseBreak.class);
        intent.putExtra("break_time", breakTime);
        intent.putExtra("orientation", orientation);
        intent.putExtra("break_action_title", actionTitle);
        intent.putExtra("break_action_img_url", actionImgUrl);
        context.startActivity(intent);
    }

    private void readExtras() {
        Intent intent = getIntent();
        breakTime = intent.getIntExtra("break_time", 10);
        // The default 1 equals Configuration.ORIENTATION_PORTRAIT, so a missing extra selects the
        // portrait layout.
        orientation = intent.getIntExtra("orientation", 1);
        totalTime = (int) breakTime;
        actionTitle = intent.getStringExtra("break_action_title");
        actionImgUrl = intent.getStringExtra("break_action_img_url");
        // start() puts neither "course_id" nor "action_index", so launches through it get the
        // defaults 1 and 2.
        courseId = intent.getIntExtra("course_id", 1);
        actionIndex = intent.getIntExtra("action_index", 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readExtras();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The orientation is forced only when the current configuration differs. The layout is
        // chosen from the extra, and the bind method must match it because each layout uses its
        // own view ids. portrait records which one was inflated.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            setContentView(R.layout.activity_course_break_landscape);
            bindLandscapeViews();
            portrait = false;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            setContentView(R.layout.activity_course_break_portrait);
            bindPortraitViews();
            portrait = true;
        }

        // setupViews creates the timer, so it must run before timer.start().
        setupViews();
        timer.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try{
            // This callback only runs when the activity handles configuration changes itself. It
            // keeps portrait in step with rotations, so finishWithResult reports the orientation
            // the screen is in when the break ends.
            super.onConfigurationChanged(newConfig);    // Checks the orientation of the screen
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                portrait = false;
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                portrait = true;
            }
        } catch (Exception e) {

        }
    }

    private void bindLandscapeViews() {
        countdownView = (FitnessVideoCircleProgressBar) findViewById(R.id.course_break_landscape_diminishing_tv);
        jumpButton = (TextView) findViewById(R.id.course_break_landscape_jump_to_next_action_tv);
        nextActionImage = (SimpleDraweeView) findViewById(R.id.course_break_landscape_next_action_sdv);
        nextActionName = (TextView) findViewById(R.id.course_break_landscape_next_action_name_tv);
    }

    private void bindPortraitViews() {
        countdownView = (FitnessVideoCircleProgressBar) findViewById(R.id.course_break_portrait_diminishing_tv);
        jumpButton = (TextView) findViewById(R.id.course_break_portrait_jump_to_next_action_tv);
        nextActionImage = (SimpleDraweeView) findViewById(R.id.course_break_portrait_next_action_sdv);
        nextActionName = (TextView) findViewById(R.id.course_break_portrait_next_action_name_tv);
    }

    private void setupViews() {
        jumpButton.setOnClickListener(this);
        nextActionImage.setOnClickListener(this);

        nextActionName.setText(actionTitle);
        nextActionImage.setImageURI(actionImgUrl);

        countdownView.setRemainSec((int) breakTime);
        // The 0–100 scale matches the percentage that updateProgress computes.
        countdownView.setMax(100);
        // Draws the starting progress before the first tick: with breakTime 10 that is
        // (10-10+1)*100/10 = 10.
        updateProgress((int) breakTime);

        timer = new CourseBreakTimer(1000, true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.course_break_landscape_jump_to_next_action_tv:
            case R.id.course_break_portrait_jump_to_next_action_tv: {
                finishWithResult();
            }
            break;
            case R.id.course_break_landscape_next_action_sdv:
            // Opens the video player on top without ending the break; onPause then cancels the
            // timer until this screen resumes.
            case R.id.course_break_portrait_next_action_sdv: {
                ActivityCourseDetailVideoPlayer.start(this, courseId, actionIndex);
            }
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (timer != null) {
            timer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the countdown while the screen is hidden; onResume starts it again from the
        // remaining breakTime.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("isPortrait", portrait);
        // The caller gets result code 100 with the "isPortrait" extra whether the break ran out or
        // was skipped.
        setResult(100, intent);
        finish();
    }

    private void updateProgress(int curSec) {
        int curProg;
        if (this.totalTime != 0) {
            // The +1 keeps the bar one step ahead: totalTime 10 with curSec 9 gives
            // (10-9+1)*100/10 = 20, and curSec 1 gives 100. Integer division truncates, so
            // totalTime 3 with curSec 3 gives 33. A curSec above totalTime+1 gives a negative
            // value, and the bar is then left unchanged.
            curProg = (this.totalTime - curSec + 1) * 100 / this.totalTime;
        } else {
            curProg = 0;
        }

        if (curProg >= 0) {
            countdownView.setProgress(curProg);
        }
    }

    @Override
    public boolean onKeyDown(int code, KeyEvent event) {
        // super is not called, so the default key handling is skipped. Back returns false (not
        // handled), and every other key returns true (consumed).
        if (code == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return true;
    }

    class CourseBreakTimer extends Timer2 {
        private CourseBreakTimer(long intervalInMS, boolean repeat) {
            super(intervalInMS, repeat);
        }

        @Override
        protected void onFire() {
            // Starting from 10, the tenth tick brings breakTime to 0, cancels the timer and
            // finishes. A start value of 0 or less finishes on the first tick.
            ActivityCourseBreak.this.breakTime--;
            if (ActivityCourseBreak.this.breakTime > 0) {
                countdownView.setRemainSec((int) ActivityCourseBreak.this.breakTime);
                updateProgress((int) ActivityCourseBreak.this.breakTime);
            } else {
                timer.cancel();
                finishWithResult();
            }
        }
    }
}
