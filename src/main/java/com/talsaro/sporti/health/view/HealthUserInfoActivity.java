/*
 * Edits the signed-in user's sex, birthday, height and weight before the fingertip health
 * measurement. loadUserInfo copies the account's UserInfo into local fields and replaces heights
 * and weights that are too small with defaults. Each picker updates its field, marks it changed
 * and refreshes the text. The OK button's background level serves as its enabled state: it is set
 * to 1 only when height and weight are both valid, and the click handler checks that level. goNext
 * then leads to the fingertip introduction, to a profile upload followed by the measurement, or
 * straight to the measurement, and the camera permission is checked before any of these
 * measurement launches.
 */
package com.talsaro.sporti.health.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.entity.UserInfo;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.permission.PermissionRequestCode;
import com.talsaro.sport.health.base.permission.PermissionUtils;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.view.GenderPickerDialog;
import com.talsaro.sport.health.view.dialog.DatePickerPopup;
import com.talsaro.sport.health.view.dialog.HeightPickerDialog;
import com.talsaro.sport.health.view.dialog.WeightPickerDialog;
import com.talsaro.sporti.R;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;
import com.talsaro.sporti.health.data2.HealthLevels;
import com.talsaro.sporti.health.data2.UnitConverter;
import com.talsaro.sporti.manager.UserInfoApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;

public class HealthUserInfoActivity extends ActivitySportBase implements View.OnClickListener{
    private TextView sexView;
    private TextView birthdayView;
    private TextView heightView;
    private TextView weightView;
    private TextView okButton;

    private CardView sexCard;
    private CardView birthdayCard;
    private CardView heightCard;
    private CardView weightCard;

    /**
     * Formats the birthday shown on load, the value written back into userInfo, and the draft. The
     * birthday picker callback and the upload use DateUtil.formatDate instead.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private ConfirmInfoDialog confirmDialog;

    private long birthdayMillis;
    private int heightCm;
    private float weightKg;
    private int sex;

    /**
     * Set by the pickers. If any of these is true, goNext uploads the profile instead of going
     * straight to the measurement.
     */
    private boolean birthdayChanged = false;
    private boolean sexChanged = false;
    private boolean heightChanged = false;
    private boolean weightChanged = false;

    /**
     * These become true only for a loaded value at or above the minimum, or after a picker
     * selection. Both must be true for the OK button to be enabled.
     */
    private boolean heightValid = false;
    private boolean weightValid = false;

    /**
     * Static copy of the values being submitted, filled by saveDraftUserInfo. It outlives this
     * activity and is readable from other classes.
     */
    public static UserInfo pendingUserInfo;

    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info2);
        initViews();
        initListeners();
    }

    private void initViews() {
        setTitle(getResources().getString(R.string.string_1079));
        sexView = (TextView) findViewById(R.id.tv_sex_activity_user_info);
        birthdayView = (TextView) findViewById(R.id.tv_date_activity_user_info);
        heightView = (TextView) findViewById(R.id.tv_height_activity_user_info);
        weightView = (TextView) findViewById(R.id.tv_weight_activity_user_info);

        sexCard = (CardView) findViewById(R.id.cv_sex_activity_user_info);
        birthdayCard = (CardView) findViewById(R.id.cv_date_activity_user_info);
        heightCard = (CardView) findViewById(R.id.cv_height_activity_user_info);
        weightCard = (CardView) findViewById(R.id.cv_weight_activity_user_info);

        okButton = (TextView) findViewById(R.id.tv_ok_activity_user_info);
    }

    private void initListeners() {
        loadUserInfo();

        sexCard.setOnClickListener(this);
        birthdayCard.setOnClickListener(this);
        heightCard.setOnClickListener(this);
        weightCard.setOnClickListener(this);

        okButton.setOnClickListener(this);
    }

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, HealthUserInfoActivity.class));
    }

    /**
     * With no stored UserInfo, the fields stay at zero, the texts keep their layout defaults and
     * the OK button level is never set here.
     */
    private void loadUserInfo() {
        userInfo = AccountHelper.getAccount().getUserInfo();
        if (userInfo == null) {
            return;
        }
        birthdayMillis = DateUtil.parseDateToMillis(userInfo.birthday);
        heightCm = (int) userInfo.height;
        weightKg = (float) userInfo.weight;
        sex = userInfo.sex;
        // A sex of 0 selects one label and any other value selects the other; pickSex uses the
        // same rule.
        sexView.setText(getString(sex == 0 ? R.string.string_673 : R.string.string_674));
        birthdayView.setText(dateFormat.format(new Date(birthdayMillis)));

        // A height from 1 to 79 cm is replaced with 160 but left invalid, so the user must still
        // pick one. A height of 0 stays 0 and shows the placeholder, and 80 or more counts as
        // valid. For example, 75 shows 160 with OK disabled, while 172 shows 172 and is valid.
        if (heightCm < 80 && heightCm > 0) {
            heightCm = 160;
        } else if (heightCm > 0) {
            heightValid = true;
        }
        showHeight();

        // Weight follows the same rule with a 30 kg threshold and a 50 kg default, so 20.5 shows
        // 50.0 and stays invalid.
        if (weightKg < 30 && weightKg > 0) {
            weightKg = 50;
        } else if (weightKg > 0) {
            weightValid = true;
        }
        showWeight();

        updateOkButtonState();
    }

    /**
     * Levels 1 and 0 select drawable states of the button background. The OK click reads the level
     * back, so this method decides whether OK proceeds.
     */
    private void updateOkButtonState() {
        if (weightValid && heightValid) {
            okButton.getBackground().setLevel(1);
        } else {
            okButton.getBackground().setLevel(0);
        }
    }

    private void showWeight() {
        // Zero means unknown and shows the placeholder; otherwise the text is kilograms plus an
        // approximate pounds string from UnitConverter.
        if (weightKg == 0) {
            weightView.setText(getResources().getString(R.string.string_1510));
        } else {
            String jin = getString(R.string.unit_weight);
            String jr = UnitConverter.toPounds(weightKg);
            weightView.setText(weightKg + jin + " ≈ " + jr);
        }
    }

    private void showHeight() {
        if (heightCm == 0) {
            heightView.setText(getResources().getString(R.string.string_1510));
        } else {
            String cun = getString(R.string.unit_height);
            String ru = UnitConverter.toInches(heightCm);
            heightView.setText(heightCm + cun + " ≈ " + ru);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cv_sex_activity_user_info:
                pickSex();
                break;
            case R.id.cv_date_activity_user_info:
                pickBirthday();
                break;

            case R.id.cv_height_activity_user_info:
                pickHeight();
                break;

            case R.id.cv_weight_activity_user_info:
                pickWeight();
                break;

            case R.id.tv_ok_activity_user_info:
                EventReporter.reportEvent(148, 3, 1, null);
                // Proceeds only when the level is 1; otherwise the click is reported and nothing
                // else happens.
                if(okButton.getBackground().getLevel()==1){
                    // The picked values are written into the UserInfo obtained in loadUserInfo
                    // before navigation, whether or not the upload later succeeds.
                    if (userInfo != null) {
                        userInfo.height = heightCm;
                        userInfo.weight = weightKg;
                        userInfo.sex = sex;
                        userInfo.birthday = dateFormat.format(new Date(birthdayMillis));
                    }
                    // When isHealthUseFirst is true, a confirmation dialog is shown first and its
                    // confirm button continues into goNext.
                    if (AppConfig.getInstance().isHealthUseFirst()) {
                        showConfirmDialog();
                    } else {
                        goNext();
                    }
                }
                break;
        }
    }

    /**
     * A first-flag of 0 opens the fingertip introduction with argument 1 and finishes without
     * uploading. Otherwise, changed values start the upload, whose callback continues to the
     * measurement, and unchanged values go to the measurement once the camera permission check
     * passes.
     */
    private void goNext() {
        if (AppConfig.getInstance().getHealthFirstFlag() == 0) { // 第一次跳转到指尖测试页进行简单说明
            HealthFingerTipActivity.start(this,1);
            finish();
        } else {
            if (sexChanged || birthdayChanged || heightChanged || weightChanged) {
                showProgress();
                submitUserInfo();
                // The draft is saved right after the request starts, before its result is known.
                saveDraftUserInfo();
            } else {
                // When the check fails, this returns and the screen stays open. A grant later
                // delivered to onRequestPermissionsResult opens the measurement instead.
                if (!checkCameraPermission()) {
                    return;
                }
                HealthFingerActivity.start(this, HealthLevels.screenRatio(this));
                finish();
            }
        }
    }

    private void showConfirmDialog() {
        // The flag is set to 1 before the dialog is shown, so it is set even if the dialog is then
        // cancelled.
        AppConfig.getInstance().setHealthUseFirst(1);
        confirmDialog = new ConfirmInfoDialog(this);
        confirmDialog.setTitleText(getString(R.string.string_1158));
        confirmDialog.setConfirmText(getString(R.string.string_1159));
        confirmDialog.hideCancelButton();
        confirmDialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                EventReporter.reportEvent(148, 4, 1, null);
                goNext();
            }
        });
        confirmDialog.setCancelListener(new ConfirmInfoDialog.CancelListener() {
            @Override
            public void onCancel() {
                confirmDialog.cancel();
            }
        });
        // Avoids showing the dialog on a finishing activity or showing it twice.
        if (!isFinishing() && !confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    private void pickBirthday() {
        DatePickerPopup popup = new DatePickerPopup(this, new DatePickerPopup.DateSelectListener() {
            @Override
            public void onDateSelected(long timeStamp) {
                // The picker's timestamp replaces birthdayMillis directly, and the label is
                // formatted with DateUtil rather than dateFormat.
                birthdayChanged = true;
                birthdayMillis = timeStamp;
                String text = DateUtil.formatDate(new Date(birthdayMillis), null);
                birthdayView.setText(text);
            }

            @Override
            public void onCancel() {

            }
        });
        // Preselects the current birthdayMillis, which is still 0 if no profile was loaded.
        popup.setDate(birthdayMillis);
    }

    private void pickSex() {
        GenderPickerDialog dialog = new GenderPickerDialog(this, new GenderPickerDialog.GenderPickerListener() {
            @Override
            public void onConfirm(int sexInt) {
                sexChanged = true;
                sex = sexInt;
                if (sex == 0) {
                    sexView.setText(getString(R.string.string_673));
                } else {
                    sexView.setText(getString(R.string.string_674));
                }
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.setSelection(sex);
    }


    private void pickHeight() {
        HeightPickerDialog dialog = new HeightPickerDialog(this, new HeightPickerDialog.HeightSelectListener() {
            @Override
            public void onHeightSelected(int height) {
                heightChanged = true;
                heightValid = true;
                heightCm = height;
                showHeight();
                updateOkButtonState();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.setHeight(heightCm);
    }

    private void pickWeight() {
        WeightPickerDialog dialog = new WeightPickerDialog(this, new WeightPickerDialog.WeightSelectListener() {
            @Override
            public void onWeightSelected(int weight) {
                weightChanged = true;
                weightValid = true;
                weightKg = weight / 1000.0f;
                showWeight();
                updateOkButtonState();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.setWeight((int) (weightKg * 1000));
    }

    /**
     * Builds the same fields twice: param is sent to UserInfoApi.UPDATE_USER_INFO_URL, and params
     * is kept to refresh the cached account after success. The names are included only when a
     * UserInfo was loaded.
     */
    private void submitUserInfo() {
        final HashMap<String, Object> params = new HashMap<>();
        ParamMap param = new ParamMap();
        param.putLong("user_id", AccountHelper.getUid());

        if (userInfo != null) {
            param.put("family_name", userInfo.family_name);
            params.put("family_name", userInfo.family_name);

            param.put("first_name", userInfo.first_name);
            params.put("first_name", userInfo.first_name);
        }

        param.put("birthday", DateUtil.formatDate(new Date(birthdayMillis), null));
        params.put("birthday", DateUtil.formatDate(new Date(birthdayMillis), null));


        param.putInt("sex", sex);
        params.put("sex", sex);

        param.putInt("height", heightCm);
        params.put("height", heightCm);

        param.putFloat("weight", weightKg);
        params.put("weight", (Float)weightKg);

        NetCallbacks.NetCallback callback = new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult result) {
                // Once the activity is finishing, the result is dropped, including the progress
                // dismissal, which onDestroy also performs.
                if (isFinishing()) {
                    return;
                }
                dismissProgress();
                if (result.isSuccess()) {
                    AccountHelper.getAccount().refreshUserInfo(params);
                    // If the upload succeeds but the permission is missing, the screen stays open
                    // and the permission result callback continues to the measurement.
                    if (checkCameraPermission()) {
                        HealthFingerActivity.start(HealthUserInfoActivity.this, HealthLevels.screenRatio(HealthUserInfoActivity.this));
                        finish();
                    }
                } else {
                    showToast(result.getMessage());
                }
            }
        };
        String url = UserInfoApi.UPDATE_USER_INFO_URL;
        showProgress(ApiClient.getInstance().request(url, param, callback));
    }

    Call call;

    private boolean checkCameraPermission() {
        return PermissionUtils.checkAndRequest(this, Manifest.permission.CAMERA, PermissionRequestCode.getCode(PermissionRequestCode.kRequestCodeCamera));
    }

    /**
     * Only the first permission and its first grant result are checked, regardless of requestCode.
     * A denial or any other permission leaves the screen as it is.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(permissions != null && permissions.length > 0)
        {
            if(grantResults != null && grantResults.length > 0)
            {
                if (permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    HealthFingerActivity.start(this, HealthLevels.screenRatio(this));
                    finish();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (call != null) {
            call.cancel();
        }
        // Removes any progress indicator still shown by an upload that has not finished.
        dismissProgress();
    }

    /**
     * Weights above 10000 are treated as thousandths of a kilogram and divided by 1000, so 65500
     * becomes 65.5; smaller values are copied as kilograms. The birthday is formatted with
     * dateFormat.
     */
    private void saveDraftUserInfo() {
        pendingUserInfo = new UserInfo();
        pendingUserInfo.sex = this.sex;
        if(this.weightKg > 10000){
            pendingUserInfo.weight = this.weightKg / 1000;
        }else{
            pendingUserInfo.weight = this.weightKg;
        }
        pendingUserInfo.height = this.heightCm;
        pendingUserInfo.birthday = dateFormat.format(new Date(birthdayMillis));
    }

}
