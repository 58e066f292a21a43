/*
 * Shows the same rest countdown as ActivityCourseBreak but with fewer links out. start() passes
 * the break length, orientation and the next action's title and image URL. onCreate forces and
 * inflates the matching layout, binds the views and starts a one-second repeating timer. Each tick
 * lowers breakTime and redraws the circular progress until it reaches zero, when the activity
 * finishes with result code 100 and no data. Only the skip button gets a click listener, and the
 * timer is cancelled in onPause and restarted in onResume.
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

public class ActivityCourseBreakTranslucent extends ActivityBase implements View.OnClickListener {
    protected long breakTime;
    protected int orientation;
    protected String actionTitle;
    protected String actionImgUrl;

    //common
    private TextView jumpButton;
    private FitnessVideoCircleProgressBar progressView;
    private SimpleDraweeView nextActionImage;
    private TextView nextActionName;
    private TranslucentBreakTimer timer;

    private int totalTime;

    public static void start(Context context, int breakTime, int orientation, String actionTitle, String actionImgUrl) {
        Intent intent = new Intent(context, ActivityCourseBreakTranslucent.class);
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
        actionTitle = intent.getStringExtra("break_action_title");
        actionImgUrl = intent.getStringExtra("break_action_img_url");
        // totalTime keeps the starting seconds as the denominator for updateProgress while
        // breakTime counts down.
        totalTime = (int) breakTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readExtras();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The orientation is forced only when the current configuration differs. The inflated
        // layout must match the bind method, since each layout has its own view ids.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            setContentView(R.layout.activity_course_break_landscape);
            bindLandscapeViews();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            setContentView(R.layout.activity_course_break_portrait);
            bindPortraitViews();
        }

        // progressView is assigned by the bind method above, so setMax must follow it; 100 matches
        // the percentage scale of updateProgress.
        progressView.setMax(100);
        setupViews();
        timer.start();
    }

    private void bindLandscapeViews() {
        progressView = (FitnessVideoCircleProgressBar) findViewById(R.id.course_break_landscape_diminishing_tv);
        jumpButton = (TextView) findViewById(R.id.course_break_landscape_jump_to_next_action_tv);
        nextActionImage = (SimpleDraweeView) findViewById(R.id.course_break_landscape_next_action_sdv);
        nextActionName = (TextView) findViewById(R.id.course_break_landscape_next_action_name_tv);
    }

    private void bindPortraitViews() {
        progressView = (FitnessVideoCircleProgressBar) findViewById(R.id.course_break_portrait_diminishing_tv);
        jumpButton = (TextView) findViewById(R.id.course_break_portrait_jump_to_next_action_tv);
        nextActionImage = (SimpleDraweeView) findViewById(R.id.course_break_portrait_next_action_sdv);
        nextActionName = (TextView) findViewById(R.id.course_break_portrait_next_action_name_tv);
    }

    /**
     * Sets neither the remaining seconds nor the progress, so the circle first shows them on the
     * first tick. The next-action image gets no listener.
     */
    private void setupViews() {
        jumpButton.setOnClickListener(this);
        nextActionName.setText(actionTitle);
        nextActionImage.setImageURI(actionImgUrl);

        // onCreate needs the timer created here before it calls timer.start().
        timer = new TranslucentBreakTimer(1000, true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.course_break_landscape_jump_to_next_action_tv:
            case R.id.course_break_portrait_jump_to_next_action_tv: {
                // Skipping returns the same result code 100 as a finished countdown.
                finishWithResult();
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

        if (timer != null) {
            timer.cancel();
        }
    }

    private void finishWithResult() {
        setResult(100);
        finish();
    }

    private void updateProgress(int curSec) {
        int curProg;
        if (this.totalTime != 0) {
            // Same formula as the countdown screen: totalTime 5 with curSec 4 gives (5-4+1)*100/5
            // = 40, curSec 1 gives 100, and negative values are not drawn.
            curProg = (this.totalTime - curSec + 1) * 100 / this.totalTime;
        } else {
            curProg = 0;
        }

        if (curProg >= 0) {
            progressView.setProgress(curProg);
        }
    }

    @Override
    public boolean onKeyDown(int code, KeyEvent event) {
        // super is not called, so back returns false (not handled) and every other key returns
        // true (consumed) without the default handling.
        if (code == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return true;
    }

    class TranslucentBreakTimer extends Timer2 {
        private TranslucentBreakTimer(long intervalInMS, boolean repeat) {
            super(intervalInMS, repeat);
        }

        @Override
        protected void onFire() {
            // Each tick removes one second. On reaching 0 the repeating timer is cancelled before
            // finishing, so it stops firing.
            ActivityCourseBreakTranslucent.this.breakTime--;
            if (ActivityCourseBreakTranslucent.this.breakTime > 0) {
                progressView.setRemainSec((int) ActivityCourseBreakTranslucent.this.breakTime);
                updateProgress((int) ActivityCourseBreakTranslucent.this.breakTime);
            } else {
                timer.cancel();
                finishWithResult();
            }
        }
    }
}
