/*
 * Shows a full-screen pause screen for a course in one of two modes, chosen by the "from" extra.
 * In the paused mode it shows the current action's image and title. In the next mode it shows the
 * next action with a count and a length in minutes. onCreate must call readIntentExtras before
 * initViews and bindData, because both branch on fromPause. The quit and continue buttons set
 * result code 110 with a "result" extra. The timeout dialog's confirm button instead posts two
 * CourseEvents on EventBus and finishes without setting a result.
 */
package com.talsaro.sporti.fitness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sporti.R;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;
import com.talsaro.sporti.fitness.model.CourseEvent;

import org.greenrobot.eventbus.EventBus;

public class ActivityCoursePause extends ActivityBase implements View.OnClickListener {

    private LinearLayout quitLayout;
    private LinearLayout continueLayout;
    //之前已经暂停
    private LinearLayout pauseLayout;
    //下一个
    private LinearLayout nextLayout;

    private SimpleDraweeView currentActionImage;
    private TextView currentActionName;
    private TextView currentActionNum;

    private TextView nextActionName;
    private TextView nextActionNum;

    //暂停
    private String actionTitle;
    //下一个
    private int actionImgNum;
    /**
     * Read as milliseconds: bindData divides it by 60000 and truncates to whole minutes, so 150000
     * shows as 2.
     */
    private long actionImgTime;

    //区分显示哪个界面(true：暂停 false：下一个）
    private boolean fromPause;

    protected String actionImageUrl;
    private int courseId;
    private int actionIndex;
    private int mAllCostTime;//总耗时
    private String mCarolyAllInfo;//当前套餐标题
    private boolean mCarolyAllHasCourse;//是否有套餐
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_course_pause);
        readIntentExtras();
        initViews();
        bindData();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Missing extras fall back to defaults: fromPause true, courseId 1, actionIndex 2, numbers
        // 0, and the "caroly" course flag true; string extras stay null.
        actionTitle = intent.getStringExtra("break_action_title99999");
        actionImgNum = intent.getIntExtra("break_action_img_num", 0);
        actionImgTime = intent.getLongExtra("break_action_img_time", 0);
        Log.d("peng", "time==" + actionImgTime);
        fromPause = intent.getBooleanExtra("from", true);
        actionImageUrl = intent.getStringExtra("pause_action_img_url");
        courseId = intent.getIntExtra("course_id", 1);
        actionIndex = intent.getIntExtra("action_index", 2);

        // At 0, the quit button in next mode opens the plain quit dialog; any nonzero value opens
        // the timeout dialog with this value instead.
        mAllCostTime = intent.getIntExtra("caroly_all_cost_time",0);
        mCarolyAllInfo = intent.getStringExtra("caroly_all");
        mCarolyAllHasCourse = intent.getBooleanExtra("caroly_all_has_course",true);

    }

    protected void initViews() {
        quitLayout = (LinearLayout) findViewById(R.id.course_pause_quit_ll);
        continueLayout = (LinearLayout) findViewById(R.id.course_pause_continue_ll);
        pauseLayout = (LinearLayout) findViewById(R.id.layout_pause);
        nextLayout = (LinearLayout) findViewById(R.id.layout_next);
        currentActionImage = (SimpleDraweeView) findViewById(R.id.course_pause_current_action_sdv);
        currentActionName = (TextView) findViewById(R.id.course_pause_current_action_name);
        currentActionNum = (TextView) findViewById(R.id.course_pause_current_action_num);
        nextActionName = (TextView) findViewById(R.id.course_pause_next_action_name);
        nextActionNum = (TextView) findViewById(R.id.course_pause_next_action_num);

        // Exactly one of the two layouts is visible, so bindData fills only the views of that
        // layout.
        if (fromPause) {
            pauseLayout.setVisibility(View.VISIBLE);
            nextLayout.setVisibility(View.GONE);
        } else {
            nextLayout.setVisibility(View.VISIBLE);
            pauseLayout.setVisibility(View.GONE);
        }
    }

    private void bindData() {
        quitLayout.setOnClickListener(this);
        continueLayout.setOnClickListener(this);
        // The image listener is set in both modes, but the image only gets a URL in paused mode.
        currentActionImage.setOnClickListener(this);

        if (fromPause) {
            currentActionName.setText(getString(R.string.string_1319));
            currentActionNum.setText(actionTitle);
            currentActionImage.setImageURI(actionImageUrl);
        } else {
            nextActionName.setText(getString(R.string.string_1329) + " " + actionTitle);
            // Integer division drops the remainder, so anything under a minute shows as 0.
            int time = (int) (actionImgTime / (1000 * 60));
            Log.d("peng", "nextTime" + time);
            // The format takes the action count first and the minutes second, both passed as
            // strings.
            String str = String.format(getString(R.string.string_1378), String.valueOf(actionImgNum), String.valueOf(time));
            nextActionNum.setText(str);
        }
    }
    /**
     * timeOut is split into whole minutes and leftover seconds for the title, so 125 becomes "2"
     * and "5".
     */
    private void showPauseTimeoutDialog(int timeOut,String carolyAllInfo) {

        final ConfirmInfoDialog dialog = new ConfirmInfoDialog(this);
        dialog.setTitleText(String.format(getString(R.string.string_1330), String.valueOf(timeOut / 60),
                String.valueOf(timeOut % 60),carolyAllInfo));
        dialog.setConfirmText(getString(R.string.string_1331));
        dialog.setCancelText(getString(R.string.string_1331));
        // With the cancel button hidden, confirm is the only button the dialog shows, so the
        // cancel listener is set but has no button to trigger it.
        dialog.hideCancelButton();
        dialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                // The first event carries the course flag, course id and action index; the second
                // carries only the flag. Both are posted before finish.
                EventBus.getDefault().post(new CourseEvent("ActivityDayCoursePlanEVENT",mCarolyAllHasCourse, courseId, actionIndex));
                EventBus.getDefault().post(new CourseEvent("finishVideoPlay",mCarolyAllHasCourse));
                finish();
            }
        });

        dialog.setCancelListener(new ConfirmInfoDialog.CancelListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();

    }
    private void showQuitDialog() {
        final ConfirmInfoDialog dialog = new ConfirmInfoDialog(this);
        dialog.setTitleText(getString(R.string.string_1320));
        dialog.setConfirmText(getString(R.string.string_1322));
        dialog.setCancelText(getString(R.string.string_1321));
        dialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                Intent i = new Intent();
                i.putExtra("from", fromPause);
                // Confirm returns the same result 2 and "from" extra as the continue button.
                i.putExtra("result", 2);
                setResult(110, i);
                finish();
            }
        });

        dialog.setCancelListener(new ConfirmInfoDialog.CancelListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
                Intent i = new Intent();
                // Cancel returns result 1 and omits the "from" extra, so the receiver gets no mode
                // for this case.
                i.putExtra("result", 1);
                setResult(110, i);
                finish();

            }

        });

        dialog.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.course_pause_quit_ll:
                // The report is sent on every quit tap, before either dialog is chosen.
                EventReporter.reportEvent(10157, 1, 1, null);
                // Only next mode with a nonzero total time leads to the timeout dialog; paused
                // mode always asks through the quit dialog.
                if(!fromPause) {
                    if (mAllCostTime != 0) {
                        showPauseTimeoutDialog(mAllCostTime, mCarolyAllInfo);
                    } else {
                        showQuitDialog();
                    }
                }else{
                    showQuitDialog();
                }
                break;
            case R.id.course_pause_continue_ll:
                Intent i = new Intent();
                i.putExtra("result", 2);
                i.putExtra("from", fromPause);
                setResult(110, i);
                finish();
                break;
            case R.id.course_pause_current_action_sdv:
                // Starts the video player on top of this screen without finishing it or setting a
                // result.
                ActivityCourseDetailVideoPlayer.start(this, courseId, actionIndex);
                break;
            default:
                break;
        }
    }


    /**
     * The superclass handler is never called: Back returns false, so it is not reported as
     * consumed, and every other key returns true, so it is reported as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
        }
        return true;
    }
}
