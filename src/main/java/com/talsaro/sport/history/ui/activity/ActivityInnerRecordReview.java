/*
 * Shows the summary of one run record (date, distance, time, pace, speed, calories, cadence and
 * steps) and lets the user delete it, share a screenshot of it, or correct its distance. The
 * open() variants put either a local row id or a remote id into the intent. onCreate runs
 * prepareData to load the RunRecord and leaves at once if none is found or its distance is zero;
 * initView and loadData then fill the views, loading track points in the background first when
 * they are not loaded yet. When opened as a just-finished workout result, leaving saves and pushes
 * the record, and delete skips the server call. Tapping share also asks the server for a share
 * reward, which onResume shows on a reward screen once the amount has arrived.
 */
package com.talsaro.sport.history.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.litesuits.a.a.f;
import com.talsaro.ad.base.ShareLauncher;
import com.talsaro.sport.R;
import com.talsaro.sport.common.bitmap.BitmapRef;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.ImageUtil;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.appconfig.StoragePaths;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.geo.RunnerDbHelper;
import com.talsaro.sport.health.base.entity.holder.RecordHolder;
import com.talsaro.sport.health.base.entity.run.info.RunFeedItem;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.net.RunnerRecordRequests;
import com.talsaro.sport.health.base.permission.PermissionRequestCode;
import com.talsaro.sport.health.base.permission.PermissionUtils;
import com.talsaro.sport.health.base.record.RunRecord;
import com.talsaro.sport.health.base.record.sync.DataPushMgr;
import com.talsaro.sport.health.data.RunFormatUtils;
import com.talsaro.sport.health.data.StepMetrics;
import com.talsaro.sport.health.out.TalsaroSdk;
import com.talsaro.sport.health.util.FileHttpUtils;
import com.talsaro.sport.health.util.RoundingDecimalFormat;
import com.talsaro.sport.health.util.TimeFormatter;
import com.talsaro.sport.health.view.dialog.ButtonCallback;
import com.talsaro.sport.health.view.dialog.CommonDialog;
import com.talsaro.sport.health.view.dialog.CommonDialogs;
import com.talsaro.sport.health.view.dialog.ConfirmDialog;
import com.talsaro.sport.health.view.dialog.LeftRightClickListener;
import com.talsaro.sport.history.net.RecordOperate;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ActivityInnerRecordReview extends ActivitySportBase implements View.OnClickListener, NetCallbacks.NetCallback {

    private TextView recordTimeView;
    private TextView totalDistanceView;
    private TextView totalTimeView;
    private TextView averagePaceView;
    private TextView averageSpeedView;
    private TextView burnCaloriesView;
    private TextView stepPaceView;
    private TextView totalStepView;
    private TextView shareTextView;
    private TextView flInnerEx;
    private LinearLayout shareImpLayout;

    private BitmapRef shareImp;
    private RunRecord record;
    /**
     * Local row id of the record, or -1 when the intent carries none.
     */
    private long recordRowId;
    /**
     * Step count estimated from distance and stride length; only set by updateViewByRecordData
     * when no step count was passed in, and 0 until then.
     */
    private int totalStep;
    /**
     * Step count passed in from the finished workout; 0 when absent, in which case the estimate in
     * totalStep is used instead.
     */
    private long resultTotalStep;
    /**
     * True when opened as a workout result: shows the distance-correction button, saves the record
     * on leaving, and makes delete local-only.
     */
    private boolean bShowInnerResult;
    private static final String kRecordRowId = "record_row_id";
    private static final String kShowStretch = "show_stretch";
    private static final String kShowResult = "show_inner_result"; //显示内部运动结束界面
    private static final String kTotalStep = "total_step"; //内部结束步数
    private static final String kSportFrom = "sport";
    private static final String kRemoteId = "remote_id";
    private static final String kSportKind = "sport_kind";
    /**
     * format0 shows kilometres with two decimals, format1 shows speed with one.
     */
    private DecimalFormat format0 = new RoundingDecimalFormat("#0.00");
    private DecimalFormat format1 = new RoundingDecimalFormat("#0.0");
    /**
     * Remote record id from the intent; when the intent has none (-1), onCreate copies it from the
     * loaded record.
     */
    private long runner_id; // 服务获得此id
    /**
     * maxValue and minValue bound the corrected distance in kilometres; they are recomputed from
     * the step count just before each correction dialog opens.
     */
    private float maxValue;
    private float minValue;
    private RunFeedItem recordDetailInfo; // 跑步详情
    /**
     * Never reassigned in this class, so getExerciseDetail is always called with -1.
     */
    private long who_user_id = -1;
    private int sportKind; // 运动类型

    //标记点击分享选项
    private boolean clickShared = false;
    /**
     * Reward amount from the share-reward response; onResume launches the reward screen only while
     * this is above 0 and then resets it.
     */
    private int cash_value;
    /**
     * Formats today's date for the local_date parameter of the reward request; the English locale
     * keeps the digits ASCII.
     */
    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);

    /**
     * Opens in workout-result mode with the step count recorded during the workout, and marks the
     * source as "sport".
     */
    public static void open(Context context, long recordRowId, boolean showStretch, boolean showInnerResult, long totalStep) {
        Intent intent = new Intent(context, ActivityInnerRecordReview.class);
        intent.putExtra(kRecordRowId, recordRowId);
        intent.putExtra(kShowStretch, showStretch);
        intent.putExtra(kShowResult, showInnerResult);
        intent.putExtra(kTotalStep, totalStep);
        intent.putExtra(kSportFrom, "sport");
        context.startActivity(intent);
    }

    /**
     * Opens a saved record by local row id, outside result mode and with no passed step count.
     */
    public static void open(Context context, long recordRowId, boolean showStretch) {
        Intent intent = new Intent(context, ActivityInnerRecordReview.class);
        intent.putExtra(kRecordRowId, recordRowId);
        intent.putExtra(kShowStretch, showStretch);
        context.startActivity(intent);
    }

    /**
     * @param context
     * @param remoteId 记录id 远程id （接口拿出来的）
     */
    public static void open(Context context, long remoteId, int sportKind) {
        // Only the remote id and kind are set here; the row id then defaults to -1, so prepareData
        // loads by remote id.
        Intent intent = new Intent(context, ActivityInnerRecordReview.class);
        intent.putExtra(kRemoteId, remoteId); // 远程Id
        intent.putExtra(kSportKind, sportKind); // 运动类型
        context.startActivity(intent);
    }

    /**
     * Missing extras fall back to: row id -1, steps 0, result mode off, remote id -1, sport kind
     * 0.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        recordRowId = intent.getLongExtra(kRecordRowId, -1);
        resultTotalStep = intent.getLongExtra(kTotalStep, 0);
        bShowInnerResult = intent.getBooleanExtra(kShowResult, false);
        this.runner_id = intent.getLongExtra(kRemoteId, -1);
        sportKind = intent.getIntExtra(kSportKind, 0);
    }

    /**
     * Asks for confirmation before deleting; only the right button acts, showing progress and
     * starting the delete.
     */
    @Override
    public void onNavRightBnClicked() {
        ConfirmDialog dialog = new ConfirmDialog(ActivityInnerRecordReview.this);
        dialog.show();
        dialog.hideTitle();
        dialog.setMessage(getString(R.string.string_20000082));
        dialog.showLeftButton(getString(R.string.string_647));
        dialog.showRightButton(getString(R.string.string_10000039));
        dialog.setClickListener(new LeftRightClickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                showProgress();
                deleteRunRecord();
            }
        });
    }

    /**
     * Same leave path as the back button: in result mode the record is saved before finishing.
     */
    @Override
    public void onNavLeftBnClicked() {
        if(bShowInnerResult){//运动结束返回时保存数据
            saveRunData();
        }
        finish();
    }

    /**
     * prepareData must succeed before any layout is set; on failure the activity finishes without
     * inflating a view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!prepareData()) {
            finish();
            return;
        }
        if (runner_id == -1) { // 根据是否有远程Id 判断
            // For records opened by row id, this gives initRemoteData a runner id to query details
            // with.
            runner_id = record.getRunEntity().getRunnerId();
        }
        setContentView(R.layout.activity_inner_record_review);
        initView();
    }

    /**
     * A remote id takes priority and loads through loadLatestRecord; otherwise a negative row id
     * fails at once and a valid one loads through loadRecord. Either path rejects a null record or
     * one with zero distance.
     */
    private boolean prepareData() {
        getIntentData();
        if (runner_id != -1) {
            record = RunRecord.loadLatestRecord(1L, runner_id);
            if (record == null || 0 == record.getDistance()) {
                return false;
            }
            return true;
        }
        if (recordRowId < 0) {
            return false;
        }
        record = RunRecord.loadRecord(1L, recordRowId);
        if (record == null || 0 == record.getDistance()) {//防止数据错乱，异常情况
            return false;
        }

        return true;
    }

    /**
     * The correction button is visible and clickable only in result mode; the share button is
     * always wired.
     */
    private void initView() {
        setTitle(getString(R.string.string_289));
        shareImpLayout = (LinearLayout) findViewById(R.id.layout_share_area);
        recordTimeView = (TextView) findViewById(R.id.record_date);
        totalDistanceView = (TextView) findViewById(R.id.tv_total_distance);
        totalTimeView = (TextView) findViewById(R.id.tv_total_time);
        averagePaceView = (TextView) findViewById(R.id.tv_average_pace);
        averageSpeedView = (TextView) findViewById(R.id.tv_average_speed);
        burnCaloriesView = (TextView) findViewById(R.id.tv_burn_calories);
        stepPaceView = (TextView) findViewById(R.id.tv_run_step_pace);
        totalStepView = (TextView) findViewById(R.id.tv_run_total_steps);
        shareTextView = (TextView) findViewById(R.id.share_action);
        flInnerEx = (TextView) findViewById(R.id.editor_action);

        shareTextView.setOnClickListener(this);
        if(bShowInnerResult) {
            flInnerEx.setVisibility(View.VISIBLE);
            flInnerEx.setOnClickListener(this);
        }else {
            flInnerEx.setVisibility(View.GONE);
        }
        RunFormatUtils.applyRegularTypeface(this, totalDistanceView);
        RunFormatUtils.applyRegularTypeface(this, totalTimeView);
        RunFormatUtils.applyRegularTypeface(this, averagePaceView);
        RunFormatUtils.applyRegularTypeface(this, averageSpeedView);
        RunFormatUtils.applyRegularTypeface(this, burnCaloriesView);
        RunFormatUtils.applyRegularTypeface(this, stepPaceView);
        RunFormatUtils.applyRegularTypeface(this, totalStepView);
        setRecordTime();
        loadData();
    }

    /**
     * The entity time is treated as seconds, hence the multiplication by 1000 to get the
     * milliseconds Date expects; the default locale and time zone apply.
     */
    private void setRecordTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = format.format(new Date(record.getRunEntity().getTime() * 1000L));
        recordTimeView.setText(time);
    }

    /**
     * The detail request is fired first and independently; then views are filled either after a
     * background point load or at once.
     */
    private void loadData() {
        initRemoteData();
        if (record.isPointsUnloaded()) {
            showProgress();
            new TaskLoadData().execute();
        } else {
            updateViewByRecordData();
        }
    }
    /**
     * Loads the record's points off the main thread, then fills the views in onPostExecute, which
     * also dismisses the progress shown in loadData.
     */
    private class TaskLoadData extends f<Void> {

        @Override
        protected Void doInBackground() {
            record.loadPoints();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            updateViewByRecordData();
        }
    }

    /**
     * Runs only for sport kind 0 or 3 and a nonzero runner id. On success the response body is
     * parsed into recordDetailInfo; a failed response is ignored and the fields stay null.
     */
    private void initRemoteData() {
        if (sportKind == 3 || sportKind == 0) {
            int sportMode = sportKind; // 运动类型
            if (this.runner_id != 0) {
                RunnerRecordRequests.getExerciseDetail(who_user_id, this.runner_id, sportMode, new NetCallbacks.NetCallback() {
                    @Override
                    public void onNetFinished(ApiResult apiResult) {
                        if (apiResult.isSuccess()) {
                            recordDetailInfo = new RunFeedItem();
                            recordDetailInfo.parseJson(apiResult.getBody());
                        }
                    }
                });
            }
        }
    }

    /**
     * Distance is in metres, so 5234 m shows as 5.23. Pace values above 3600 are clamped to 3600
     * before formatting. Cadence is steps per second times 60, computed in float: 3000 steps over
     * 1200 s gives 150. When no step count was passed, steps are estimated as distance divided by
     * stride length in metres (the stride is in centimetres, hence /100), so 5000 m at a 100 cm
     * stride gives 5000. A zero duration makes the float quotient infinite, which the int cast
     * turns into Integer.MAX_VALUE.
     */
    private void updateViewByRecordData() {
        dismissProgress();
        totalDistanceView.setText(format0.format(record.getDistance() / 1000));
        totalTimeView.setText(TimeFormatter.formatHoursMinutesSeconds(record.getDuration()));

        long pace = record.getPace();
        if (pace > 3600) {
            pace = 3600;
        }
        averagePaceView.setText(TimeFormatter.formatMinutesSeconds(pace));

        averageSpeedView.setText(format1.format(record.getAverageSpeed()));
        burnCaloriesView.setText(String.valueOf(record.getCalories()));
        double stepLen = StepMetrics.getInstance().estimateStrideLength(record.getAverageSpeed());
        if(resultTotalStep > 0){
            int stepPace = (int) (1.f * resultTotalStep / record.getDuration() * 60);
            stepPaceView.setText(String.valueOf(stepPace));
            totalStepView.setText(String.valueOf(resultTotalStep));
        }else {
            totalStep = (int) (record.getDistance() / (stepLen / 100));
            int stepPace = (int) (1.f * totalStep / record.getDuration() * 60);
            stepPaceView.setText(String.valueOf(stepPace));
            totalStepView.setText(String.valueOf(totalStep));
        }
    }

    /**
     * The reward request is asynchronous. If it has not answered by the time the user returns,
     * cash_value is still 0 and clickShared stays true, so a later onResume can still show the
     * reward. After launching the screen both fields are reset, so it appears once per share.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(clickShared && cash_value > 0){ //点击了分享之后才会抽奖
            Intent intent = new Intent();
            intent.setAction("com.talsaro.sporti.activity.RedRewardActivity");
            intent.putExtra("red_type",2); //分享奖励
            intent.putExtra("red_reward", cash_value); //分享获得的金额
            startActivity(intent);
            cash_value = 0;
            clickShared = false;
        }
    }

    /**
     * Posts the user id and today's date. On success it triggers a sync, reads data.reward into
     * cash_value and records the time in the Shared_reward preferences. Result code 17 also
     * records the time but sets no reward, and any other failure only zeroes the amount.
     */
    private void tryGetShareRewardV2(){
        String url = AppConfig.apiHost + "/sport/v2/draw_share_reward";
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        params.put("local_date", sdf2.format(new Date()));
        ApiClient.getInstance().request(url, params, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                if (apiResult.isSuccess()) {
                    TalsaroSdk.get().syncInfo();
                    JSONObject body = apiResult.getBody();
                    JSONObject data = body.optJSONObject("data");
                    cash_value = data.optInt("reward");
                    AppContext.getPreferences("Shared_reward").edit().putLong("get_share_reward_ts",System.currentTimeMillis()).apply();
                } else {
                    if(apiResult.getCode() == 17){
                        cash_value = 0;
                        AppContext.getPreferences("Shared_reward").edit().putLong("get_share_reward_ts",System.currentTimeMillis()).apply();
                    }else {//异常情况
                        cash_value = 0;
                    }
                }
            }
        });
    }

    /**
     * Share requests the reward before the permission check, so the reward is requested even if
     * storage permission is refused. Capture happens here when permission is already held, or in
     * onRequestPermissionsResult once it is granted.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_action:
                clickShared = true;
                tryGetShareRewardV2();
                if (PermissionUtils.checkOrRequest(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionRequestCode.getCode(PermissionRequestCode.kRequestCodeStorage))) {
                    toShareSelect();
                }
                break;
            case R.id.editor_action: //校正距离

                if(record == null)
                    return;
                double distance = record.getDistance();
                // Records under 45 m of distance cannot be corrected.
                if(distance < 45){
                    Toast.makeText(view.getContext(),R.string.string_252,Toast.LENGTH_SHORT).show();
                    return;
                }
                // The bounds come from the step count: 5000 steps gives 2.00 km minimum (0.4 m per
                // step) and 6.00 km maximum (1.2 m per step).
                minValue(); // 获得跑步最小值
                maxValue(); // 获得跑步最大值
                CommonDialog.showTwoButtonDialog(view.getContext(), R.layout.inner_input_dialog,
                        new ButtonCallback() {
                    @Override
                    public void onCallBack(Dialog dialog, View view) {
                        EditText editText = view.findViewById(R.id.et_inner_input);
                        if(editText != null && !TextUtils.isEmpty(editText.getText().toString())) {
                            // Input is in kilometres. An out-of-range or empty value keeps the
                            // dialog open through CommonDialogs.keepOpen. A valid value is turned
                            // into whole metres by truncation, so 3.25 becomes 3250.
                            float value = Float.parseFloat(editText.getText().toString());
                            if (value < minValue || value > maxValue) { //指算公里范围
                                CommonDialogs.keepOpen = true;

                                showToast(R.string.string_253);
                            }else {

                                CommonDialogs.keepOpen = false;
                                //校正记录跑步距离
                                applyCorrectedDistance((int) (value * 1000));
                            }
                        }else {
                            CommonDialogs.keepOpen = true;
                        }
                    }
                }, null, new CommonDialogs.CustomViewProvider() {
                            @Override
                            public View setDataByView(Dialog dialog,View customV) {
                                EditText editText = customV.findViewById(R.id.et_inner_input);
                                if(editText == null){
                                    return null;
                                }
                                // Only the existing text is checked, not the cursor position. Once
                                // a dot and two digits are present, every further typed character
                                // is dropped, and a leading dot typed into an empty field becomes
                                // "0.".
                                InputFilter lengthfilter = new InputFilter() {

                                    @Override
                                    public CharSequence filter(CharSequence source, int start,
                                                               int end, Spanned dest, int dstart, int dend) {
                                        // 最多保留两位小数
                                        if (source.equals(".") && dest.toString().length() == 0) {
                                            return "0.";
                                        }
                                        if (dest.toString().contains(".")) {
                                            int index = dest.toString().indexOf(".");
                                            int mlength = dest.toString().substring(index).length();
                                            if (mlength >= 3) {
                                                return "";
                                            }
                                        }
                                        return null;
                                    }
                                };


                                editText.setFilters(new InputFilter[]{lengthfilter});
                                return customV;
                            }
                        });
                break;
            default:
                break;
        }
    }
    /**
     * 广播跑步距离
     */
    private void sendRunDistance(double distance) {
        Intent intent = new Intent();

        // Broadcasts the distance exactly as stored on the run entity, under the action
        // ACTION_END_OUT_RUN_OBJECT with the extra key ACTION_END_RUN_OBJECT.
        intent.setAction("ACTION_END_OUT_RUN_OBJECT");
        intent.putExtra("ACTION_END_RUN_OBJECT", distance);
        sendBroadcast(intent);
    }
    /**
     * Changes only the in-memory entity and the views; saveRunData writes it when the user leaves
     * in result mode. Speed is km divided by hours: 3250 m over 1800 s gives 3.25 / 0.5 = 6.5. The
     * new stride is metres per step rounded to two decimals, since the *100 and /100 cancel: 3250
     * m over 4000 steps gives 0.81.
     */
    private void applyCorrectedDistance(int distance){ //校正跑步距离
        if(record.getRunEntity() != null){
            record.getRunEntity().setDistance((double) distance);
            totalDistanceView.setText(format0.format(distance / 1000.0));
            averageSpeedView.setText(format1.format((double) (distance / 1000f) / (double) (record.getDuration() / 3600f)));

            float nwStepLen = distance * 100f / (float) getStep() / 100f; //按新距离重算步长
            AppConfig.getInstance().setStepLength(getFloatValue(nwStepLen));
            showToast(R.string.string_2000008, 3);
        }
    }

    /**
     * Minimum allowed corrected distance in kilometres, at 0.4 m per step.
     */
    private void minValue(){
        float v = getFloatValue(getStep() * 0.4f / 1000.f);
        minValue = v;
    }

    /**
     * Maximum allowed corrected distance in kilometres, at 1.2 m per step.
     */
    private void maxValue(){
        float v = getFloatValue(getStep() * 1.2f / 1000.f);
        maxValue = v;
    }

    /**
     * Rounds half-up to two decimals, so 1.234 becomes 1.23 and 1.236 becomes 1.24. The BigDecimal
     * is built from the float's exact binary value.
     */
    private float getFloatValue(float value){
        BigDecimal bd = new BigDecimal(value);
        return bd.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * The passed step count wins when positive; otherwise the estimate from updateViewByRecordData
     * is used.
     */
    private long getStep(){ //获得运动步数
        return resultTotalStep > 0 ? resultTotalStep : totalStep;
    }
    /**
     * Continues the share only for the storage request code and only when the first result is a
     * grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionRequestCode.getCode(PermissionRequestCode.kRequestCodeStorage) && grantResults != null && grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            toShareSelect();
        }
    }

    /**
     * Captures the share area as a bitmap and keeps it in shareImp. It then writes the bitmap as a
     * JPEG at quality 80 to the temporary photo file and hands that path to the share launcher.
     */
    private void toShareSelect() {
        Bitmap finalBm = FileHttpUtils.captureView(shareImpLayout);
        shareImp = new BitmapRef(finalBm);
        File tmpFile = StoragePaths.getTmpPhotoFile();
        ImageUtil.saveBitmap(finalBm, tmpFile, Bitmap.CompressFormat.JPEG, 80);
        ShareLauncher.launch(this, tmpFile.getAbsolutePath());
    }

    /**
     * In result mode the server is not called; the record's status is updated and the screen
     * closes. Otherwise the server delete reports back to onNetFinished on this activity.
     */
    private void deleteRunRecord() {
        if(bShowInnerResult){
            record.updateStatus();
            finish();
        } else {
            RecordOperate.deleteRunnerInfo(record.getRunEntity().getRunnerId(), this);
        }
    }

    /**
     * Receives only the delete response. On success it updates the local status, sets the run
     * flag, posts a RecordHolder event for the record list and closes; on failure it shows the
     * server message and stays open.
     */
    @Override
    public void onNetFinished(ApiResult apiResult) {
        dismissProgress();
        if (apiResult.isSuccess()) {
            record.updateStatus();
            AppConfig.getInstance().setRunFlagInfo();
            //更新跑步记录界面
            EventBus.getDefault().post(new RecordHolder());
            finish();
        } else {
            showToast(apiResult.getMessage());
        }
    }

    /**
     * Saves the entity under its local id before the distance broadcast and the push attempt, so
     * the push can find the saved data. Nothing happens when the record or its entity is null.
     */
    private void saveRunData(){
        if(record != null){
            com.talsaro.sport.health.base.entity.run.RunRecord runEntity = record.getRunEntity();
            if(runEntity != null){
                //保存跑步数据
                RunnerDbHelper.getInstance().saveRecord(runEntity.getLocalId(), runEntity);
                AppConfig.getInstance().setRunFlagInfo();
                sendRunDistance(runEntity.getDistance());
                DataPushMgr.mulProcessTryPushRecord();//提交跑步数据
            }
        }
    }

    /**
     * After finish() isFinishing() reports true, so super.onBackPressed() is normally skipped.
     */
    @Override
    public void onBackPressed() {
        if(bShowInnerResult){//运动结束返回时保存数据
            saveRunData();
        }
        finish();
        if(!isFinishing()){
            super.onBackPressed();
        }
    }

    @Override
    protected boolean hasNavigationBar(){
        return true;
    }
}
