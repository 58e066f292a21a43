/*
 * Lets the signed-in user edit avatar, name, birthday, sex, height and weight as rows of a
 * vertical list. initData reads the account's UserInfo and builds six ItemEntry rows whose width
 * field serves as a row key, keeping original copies of name, birthday and sex. Each row click
 * opens a picker or dialog. Its callback updates a working field, sets a matching changed flag and
 * rewrites that row's text by fixed list index. The right nav button sends the edits in one POST
 * and refreshes the local account on success, while back and the left button compare against the
 * originals and ask before discarding. The avatar is uploaded separately as soon as a photo is
 * picked.
 */
package com.talsaro.sporti.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.entity.UserInfo;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sport.health.view.GenderPickerDialog;
import com.talsaro.sport.health.view.dialog.ButtonCallback;
import com.talsaro.sport.health.view.dialog.CommonDialog;
import com.talsaro.sport.health.view.dialog.CommonDialogs;
import com.talsaro.sport.health.view.dialog.DatePickerPopup;
import com.talsaro.sport.health.view.dialog.HeightPickerDialog;
import com.talsaro.sport.health.view.dialog.WeightPickerDialog;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.UserModifyAdapter;
import com.talsaro.sporti.bean.ItemEntry;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ActivityUserModify extends ActivitySportBase {


    /**
     * Endpoints built from the configured API host.
     */
    private static final String UPLOAD_AVATAR_URL = AppConfig.apiHost + "/sport/v2/upload_avatar";
    private static final String UPDATE_USER_INFO_URL = AppConfig.apiHost + "/sport/v2/update_user_info";

    private RecyclerView recyclerView;
    private UserModifyAdapter adapter;

    private GenderPickerDialog genderPicker;
    private DatePickerPopup datePicker;
    private Dialog nickDialog;

    /**
     * Working values edited by the pickers; the original fields below hold the loaded copies that
     * confirmExit compares against.
     */
    private long birthdayMillis;
    private int sex;

    private String firstName;
    private String familyName;

    private long originalBirthdayMillis;
    private int originalSex;
    private String originalFirstName;
    private String originalFamilyName;

    /**
     * Defaults kept when the stored height or weight is missing or out of range; see initData.
     */
    private int height = 160;
    private float weight = 50;

    private ConfirmInfoDialog exitDialog;
    /**
     * Set only by picker or dialog callbacks and never reset; onNavRightBnClicked uses them to
     * skip the request when nothing was edited.
     */
    private boolean sexChanged;
    private boolean birthdayChanged;
    private boolean nameChanged;
    private boolean heightChanged;
    private boolean weightChanged;

    @Override
    protected String navRightContent() {
        return getString(R.string.string_162);
    }

    @Override
    protected boolean isTransparentNavigation() {
        return true;
    }

    @Override
    protected void setUseStatusBarColor(int statusBarColor, int navigationBarColor) {
        // Passes -1 for both colours whatever the caller supplies.
        super.setUseStatusBarColor(-1, -1);
    }

    /**
     * Empty override, so the base class body does not run for this screen.
     */
    @Override
    protected void adaptImmersion(View targetView, boolean withStatusBarColor) {
    }

    @Override
    protected void setSystemStatus() {
        StatusBarUtils.setLightStatusBar(this, false, true);
    }

    @Override
    protected boolean hasNavigationBar() {
        return true;
    }

    @Override
    public void onNavLeftBnClicked() {
        confirmExit();
    }

    @Override
    public void onNavRightBnClicked() {
        // No edits at all: the screen closes without a network call.
        if (!sexChanged && !nameChanged && !birthdayChanged && !heightChanged && !weightChanged) {
            finish();
            return;
        }
        saveUserInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_modify);
        setTitle(R.string.string_20000029);
        initRecyclerView();
        initData();
    }

    /**
     * Row order is fixed as avatar, name, birthday, sex, height, weight. The pickers later reach
     * rows by index 1 to 5, so inserting or reordering rows here must be matched there.
     */
    private void initData() {
        final UserInfo userInfo = AccountHelper.getAccount().getUserInfo();
        List<ItemEntry> data = new ArrayList<>();

        ItemEntry avatarItem = new ItemEntry();
        // Type 0 marks the avatar row and the others use type 1; width is the key the click
        // listener switches on.
        avatarItem.type = 0;
        avatarItem.width = 0;
        avatarItem.name = getString(R.string.string_681);
        avatarItem.iconUrl = userInfo.avatar;
        data.add(avatarItem);

        ItemEntry nickItem = new ItemEntry();
        nickItem.type = 1;
        nickItem.width = 1;
        nickItem.name = getString(R.string.string_20000028);
        // With both names empty and an id longer than four characters, the row shows the id's last
        // four characters through a format string, e.g. id "100234567" gives "4567". Otherwise the
        // two names are concatenated, and Java prints "null" for a null part.
        if (TextUtils.isEmpty(userInfo.first_name)
                && TextUtils.isEmpty(userInfo.family_name)
                && userInfo.getId().length() > 4) {
            nickItem.desc = getString(R.string.string_678, userInfo.getId().substring(userInfo.getId().length() - 4));
        } else {
            nickItem.desc = userInfo.first_name + userInfo.family_name;
        }

        firstName = userInfo.first_name;
        familyName = userInfo.family_name;
        originalFirstName = firstName;
        originalFamilyName = familyName;
        data.add(nickItem);

        ItemEntry birthdayItem = new ItemEntry();
        birthdayItem.type = 1;
        birthdayItem.width = 2;
        birthdayItem.name = getString(R.string.string_684);
        birthdayItem.desc = userInfo.birthday;

        // Parsed twice so the working and original values start equal; confirmExit treats any
        // difference as an edit.
        birthdayMillis = DateUtil.parseDateToMillis(userInfo.birthday);
        originalBirthdayMillis = DateUtil.parseDateToMillis(userInfo.birthday);

        data.add(birthdayItem);

        ItemEntry sexItem = new ItemEntry();
        sexItem.type = 1;
        sexItem.width = 3;
        sexItem.name = getString(R.string.string_683);
        String femaleStr = getString(R.string.string_673);
        sex = userInfo.sex;
        originalSex = userInfo.sex;
        sexItem.desc = sex == 1 ? getString(R.string.string_674) : femaleStr;
        data.add(sexItem);

        ItemEntry heightItem = new ItemEntry();
        heightItem.type = 1;
        heightItem.width = 4;
        heightItem.name = getString(R.string.string_1085);
        // Heights of 10 or less count as unset, so the row shows a placeholder and the field keeps
        // its default of 160. A stored 175.6 becomes 175 after the int cast.
        if (userInfo.height > 10) {
            height = (int) userInfo.height;
            heightItem.desc = height + getString(R.string.unit_height);
        } else {
            heightItem.desc = getString(R.string.string_1510);
        }
        data.add(heightItem);

        ItemEntry weightItem = new ItemEntry();
        weightItem.type = 1;
        weightItem.width = 5;
        weightItem.name = getString(R.string.string_1086);
        // Weights of 30 or less count as unset in the same way, leaving the default of 50.
        if (userInfo.weight > 30) {
            weight = (float) userInfo.weight;
            weightItem.desc = weight + getString(R.string.unit_weight);
        } else {
            weightItem.desc = getString(R.string.string_1510);
        }
        data.add(weightItem);

        adapter = new UserModifyAdapter(this);
        adapter.a(data);
        recyclerView.setAdapter(adapter);
        adapter.a(itemClickListener);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.user_modify_recycle);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
    }

    /**
     * Checks the position against the list returned by g(), then routes by the row's width key.
     */
    private BaseQuickAdapter.b_2 itemClickListener = new BaseQuickAdapter.b_2() {
        @Override
        public void b(BaseQuickAdapter adapter, View view, int position) {
            List<ItemEntry> data = adapter.g();
            if (data == null || data.isEmpty() || data.size() <= position) return;
            ItemEntry item = data.get(position);
            switch (item.width) {
                case 0:
                    // Sets up cropping for the album pick; the result arrives in onPhotoPicked or
                    // onPhotoPickFail.
                    configImagePickCrop(true, 180);
                    pickImageFromAlbum();
                    break;
                case 2:
                    showBirthdayPicker();
                    break;
                case 1:
                    showNickDialog();
                    break;
                case 3:
                    showGenderPicker();
                    break;
                case 4:
                    showHeightPicker();
                    break;
                case 5:
                    showWeightPicker();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    protected void onPhotoPicked(File file) {
        // Upload parameters are the user id and the account's xyy value.
        ParamMap param = ParamMap.of(
                "user_id", AccountHelper.getUid(),
                "xyy", AccountHelper.getAccount().xyy()
        );

        // The upload handle goes to showProgress, and the callback dismisses it first on every
        // result.
        showProgress(ApiClient.getInstance().upload(
                UPLOAD_AVATAR_URL, param, "file", file, "avatar",
                "avatar.jpg", new NetCallbacks.NetCallback() {
                    @Override
                    public void onNetFinished(ApiResult result) {
                        dismissProgress();
                        if (result.isSuccess()) {
                            JSONObject body = result.getBody();
                            if (body != null) {
                                JSONObject json = body.optJSONObject("data");
                                if (json != null) {
                                    String avatarStr = json.optString("avatar");
                                    // Success path: the account stores the new avatar, and row 0's
                                    // icon URL gets "&page=3" appended before the list refreshes.
                                    if (!TextUtils.isEmpty(avatarStr)) {
                                        AccountHelper.getAccount().refreshUserPhoto(avatarStr);
                                        List<ItemEntry> data = adapter.g();
                                        ItemEntry entry = data.get(0);
                                        entry.iconUrl = avatarStr + "&page=3";
                                        adapter.notifyDataSetChanged();
                                    }
                                    // Returns even when avatar is empty, so that case shows no
                                    // toast. Only a failed result or a missing body or data object
                                    // reaches the toast.
                                    return;
                                }
                            }
                        }
                        showToast(result.getMessage());
                    }
                }
        ));
    }

    @Override
    protected void onPhotoPickFail(int desRes) {
        showToast(desRes);
    }

    /**
     * Names are sent whenever they are non-empty, regardless of nameChanged. Birthday, sex, height
     * and weight are sent only when their flags are set. update mirrors param, so the local
     * account is refreshed with exactly what was sent.
     */
    private void saveUserInfo() {
        final HashMap<String, Object> update = new HashMap<>();
        ParamMap param = new ParamMap();
        param.putLong("user_id", AccountHelper.getUid());
        if (!TextUtils.isEmpty(firstName)) {
            param.put("first_name", firstName);
            update.put("first_name", firstName);
        }

        if (!TextUtils.isEmpty(familyName)) {
            param.put("family_name", familyName);
            update.put("family_name", familyName);
        }

        // A birthday at or before the epoch (millis 0 or less) is not sent, even if it was
        // changed.
        if (birthdayMillis > 0 && birthdayChanged) {
            param.put("birthday",
                    DateUtil.formatDate(new Date(birthdayMillis), null));
            update.put("birthday",
                    DateUtil.formatDate(new Date(birthdayMillis), null));
        }

        if (sexChanged) {
            param.putInt("sex", sex);
            update.put("sex", sex);
        }

        if (heightChanged) {
            param.putInt("height", height);
            update.put("height", height);
        }

        if (weightChanged) {
            param.putFloat("weight", weight);
            update.put("weight", weight);
        }

        showProgress(ApiClient.getInstance().post(UPDATE_USER_INFO_URL, param,
                new NetCallbacks.NetCallback() {
                    @Override
                    public void onNetFinished(ApiResult result) {
                        dismissProgress();
                        if (result.isSuccess()) {
                            // Local state changes only after the server accepts the update; on
                            // failure the screen stays open with the edits intact.
                            AccountHelper.getAccount().refreshUserInfo(update);
                            finish();
                        } else {
                            showToast(result.getMessage());
                        }
                    }
                }));
    }

    /**
     * A new dialog is created on each call, seeded with the current height.
     */
    private void showHeightPicker() {
        HeightPickerDialog dialog = new HeightPickerDialog(this, new HeightPickerDialog.HeightSelectListener() {
            @Override
            public void onHeightSelected(int height) {
                heightChanged = true;
                ActivityUserModify.this.height = height;
                List<ItemEntry> data = adapter.g();
                // Index 4 is the height row built in initData.
                ItemEntry entry = data.get(4);
                entry.desc = height + "cm";
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancel() {

            }
        });

        dialog.setHeight(height);
    }

    private void showWeightPicker() {
        WeightPickerDialog dialog = new WeightPickerDialog(this, new WeightPickerDialog.WeightSelectListener() {
            @Override
            public void onWeightSelected(int weight) {
                weightChanged = true;
                // The picker reports thousandths: 65500 becomes 65.5, shown as "65.5" plus the
                // unit.
                float wDouble = (float) weight / 1000;
                ActivityUserModify.this.weight = wDouble;
                List<ItemEntry> data = adapter.g();
                ItemEntry entry = data.get(5);
                entry.desc = wDouble + getString(R.string.unit_weight);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancel() {

            }
        });
        // Converts back for seeding, so the default 50 becomes 50000.
        dialog.setWeight((int) (weight * 1000));
    }

    private void showGenderPicker() {
        // Created once and reused; later calls only move its selection to the current sex.
        if (genderPicker == null) {
            genderPicker = new GenderPickerDialog(this, new GenderPickerDialog.GenderPickerListener() {
                @Override
                public void onConfirm(int gender) {
                    sexChanged = true;
                    sex = gender;

                    List<ItemEntry> data = adapter.g();
                    ItemEntry item = data.get(3);

                    String femaleStr = getString(R.string.string_673);
                    // Same mapping as initData: 1 selects string_674, and any other value selects
                    // string_673.
                    String desc = gender == 1 ? getString(R.string.string_674) : femaleStr;
                    item.desc = desc;
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onCancel() {

                }
            });
        }
        genderPicker.setSelection(sex);
    }

    private void showBirthdayPicker() {
        // The popup is built once, and each call reseeds it with the current birthdayMillis.
        if (datePicker == null) {
            datePicker = new DatePickerPopup(this, new DatePickerPopup.DateSelectListener() {
                @Override
                public void onDateSelected(long millis) {
                    birthdayChanged = true;
                    birthdayMillis = millis;
                    String desc = DateUtil.formatDate(new Date(birthdayMillis), null);

                    List<ItemEntry> data = adapter.g();
                    ItemEntry item = data.get(2);
                    item.desc = desc;
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onCancel() {

                }
            });
            datePicker.setTitle(null);
        }
        datePicker.setDate(birthdayMillis);
    }

    /**
     * Returns true when all four names are null, or when both current names equal their originals.
     * If only some are null, equals throws or fails and the result is false. For example,
     * firstName "A" matching its original with familyName null throws on the second equals.
     */
    private boolean isUserInfoUnchanged() {
        try {
            if (firstName == null && familyName == null
                    && originalFirstName == null
                    && originalFamilyName == null) {
                return true;
            } else if (firstName.equals(originalFirstName)
                    && familyName.equals(originalFamilyName)) {
                return true;
            }
        } catch (Throwable th) {
            // a missing name counts as changed
        }
        return false;
    }

    private void showNickDialog() {
        // Built once; its view provider fills both fields from the current names.
        if (nickDialog == null) {
            nickDialog = CommonDialog.showOneButtonDialog(this, R.layout.dlg_modify_nick,
                    new ButtonCallback() {
                        @Override
                        public void onCallBack(Dialog dialog, View view) {
                            EditText firstEt = (EditText) view.findViewById(R.id.modify_et_first_name);
                            EditText lastNameEt = (EditText) view.findViewById(R.id.modify_et_last_name);
                            if (lastNameEt == null || firstEt == null) return;

                            String lastStr = lastNameEt.getText().toString();
                            String firstStr = firstEt.getText().toString();
                            // Both fields must be non-empty, or the tap is ignored and nothing is
                            // stored.
                            if (TextUtils.isEmpty(lastStr) || TextUtils.isEmpty(firstStr)) {
                                return;
                            }

                            String fullStr = firstStr + lastStr;
                            // The comparison uses concatenated strings, so "An"+"na" against a
                            // stored "A"+"nna" counts as unchanged and is ignored. Null parts
                            // concatenate as "null", so a null pair gives "nullnull", which is not
                            // empty.
                            String nickName = firstName + familyName;
                            if (!TextUtils.isEmpty(nickName) && fullStr.equals(nickName)) {
                                return;
                            }

                            nameChanged = true;
                            firstName = firstStr;
                            familyName = lastStr;

                            List<ItemEntry> data = adapter.g();
                            ItemEntry item = data.get(1);
                            item.desc = fullStr;
                            adapter.notifyDataSetChanged();
                        }
                    }, new CommonDialogs.CustomViewProvider() {
                        @Override
                        public View setDataByView(Dialog dialog, View view) {
                            EditText firstEt = (EditText) view.findViewById(R.id.modify_et_first_name);
                            EditText lastNameEt = (EditText) view.findViewById(R.id.modify_et_last_name);

                            if (firstEt == null || lastNameEt == null) return null;
                            firstEt.setText(firstName);
                            lastNameEt.setText(familyName);

                            return view;
                        }
                    });
        }
        // Showing is skipped while the activity is finishing and when the dialog is already up.
        if (!isFinishing()) {
            if (!nickDialog.isShowing()) nickDialog.show();
        }
    }

    /**
     * Finishes directly when names, birthday and sex match the loaded values. Otherwise it shows a
     * confirmation dialog, created once, that finishes the screen only on confirm.
     */
    private void confirmExit() {
        if (isUserInfoUnchanged() && birthdayMillis == originalBirthdayMillis &&
                sex == originalSex) {
            finish();
        } else {
            if (exitDialog == null) {
                exitDialog = new ConfirmInfoDialog(this);
                exitDialog.setTitleText(getString(R.string.string_10000011));
                exitDialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }
                });
            }
            if (!isFinishing()) {
                if (!exitDialog.isShowing()) exitDialog.show();
            }
        }
    }
}
