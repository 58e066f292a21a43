/*
 * Lets the user toggle three privacy flags in a list and save them. Values from the account's user
 * info are kept twice: the saved* fields hold them as loaded, and homepage, nearby and sportsList
 * hold them as edited by row clicks. Back and the left nav button leave at once when nothing
 * differs, and otherwise ask through a confirm dialog. The right nav button leaves when nothing
 * differs, and otherwise sends the three values and waits for onNetFinished, which on success
 * writes them into the account's user info before finishing.
 */
package com.talsaro.sporti.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.entity.UserInfo;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.SecretAdapter;
import com.talsaro.sporti.api.FriendsApi;
import com.talsaro.sporti.bean.SelectableItem;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 隐私设置页面
 *
 */
public class ActivitySecret extends ActivitySportBase implements NetCallbacks.NetCallback {

    /**
     * Values as loaded, compared with the working fields below to detect unsaved changes; they
     * stay 0 when no user info exists.
     */
    public int savedHomepage;
    public int savedNearby;
    public int savedSportsList;
    /**
     * Working values changed by the item click listener and sent on save; each is set to 0 or 1.
     */
    public int homepage;
    public int nearby;
    public int sportsList;
    private RecyclerView recyclerView;
    private SecretAdapter adapter;

    ConfirmInfoDialog confirmDialog;

    @Override
    protected String navRightContent() {
        return getString(R.string.string_162);
    }

    @Override
    protected void setUseStatusBarColor(int immersion, int textColor) {
        super.setUseStatusBarColor(Color.WHITE, Color.WHITE);
    }

    @Override
    protected void setSystemStatus() {
        StatusBarUtils.setLightStatusBar(this, false, true);
    }

    @Override
    public void onNavLeftBnClicked() {
        confirmExit();
    }

    @Override
    public void onNavRightBnClicked() {
        // Same no-change test as confirmExit, so a request is sent only when at least one of the
        // three differs.
        if (savedHomepage == homepage &&
                savedNearby == nearby &&
                savedSportsList == sportsList) {
            finish();
        } else {
            showProgress();
            // This activity is the callback, so the answer arrives in onNetFinished.
            FriendsApi.updatePrivacySettings(homepage, nearby, sportsList,this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret);
        setTitle(R.string.string_770);
        recyclerView = (RecyclerView) findViewById(R.id.setting_secret);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadPrivacySettings();
    }
    private void loadPrivacySettings() {
        UserInfo userInfo = AccountHelper.getAccount().getUserInfo();

        // Without user info all six fields stay 0, so every row starts with visible false.
        if (userInfo != null) {
            savedHomepage = userInfo.privacy_homepage;
            savedNearby = userInfo.privacy_nearby;
            savedSportsList = userInfo.privacy_sports_list;
            homepage = savedHomepage;
            nearby = savedNearby;
            sportsList = savedSportsList;
        }

        ArrayList<SelectableItem> items = new ArrayList<>();

        // Rows are built in the order sportsList, nearby, homepage, and each starts on when its
        // saved value is 1.
        SelectableItem item = new SelectableItem(0, 1);
        item.title = getString(R.string.string_772);
        item.visible = savedSportsList == 1;
        items.add(item);

        item = new SelectableItem(1, 1);
        item.title = getString(R.string.string_773);
        item.visible = savedNearby == 1;
        items.add(item);

        item = new SelectableItem(2, 1);
        item.title = getString(R.string.string_774, String.valueOf(7));
        item.visible = savedHomepage == 1;
        items.add(item);

        adapter = new SecretAdapter();
        adapter.a(items);
        recyclerView.setAdapter(adapter);
        adapter.a(itemClickListener);
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Both back paths end here; with changes pending, confirming the dialog finishes without
     * saving.
     */
    private void confirmExit() {
        if (savedHomepage == homepage &&
                savedNearby == nearby &&
                savedSportsList == sportsList) {
            finish();
        } else {
            // The dialog is built once and reused on later back presses.
            if (confirmDialog == null) {
                confirmDialog = new ConfirmInfoDialog(this);
                confirmDialog.setTitleText(getString(R.string.string_10000011));
                confirmDialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }
                });
            }
            if (!this.isFinishing() && !confirmDialog.isShowing()) {
                confirmDialog.show();
            }
        }
    }

    private final BaseQuickAdapter.b_2  itemClickListener = new BaseQuickAdapter.b_2
            () {
        @Override
        public void b(BaseQuickAdapter baseQuickAdapter, View view, int i) {
            List<SelectableItem> items = baseQuickAdapter.g();
            SelectableItem selectableItem = items.get(i);
            // The value comes from the row's current state: a visible row sets 0, a hidden one
            // sets 1. Example: sportsList 1 shows as visible; one click sets it to 0 and hides the
            // row, and a second click restores 1, which matches the saved value again.
            int newValue = selectableItem.visible ? 0 : 1;
            // Cases follow the same order as the rows built in loadPrivacySettings; any other
            // value changes no field but still flips the row.
            switch (selectableItem.spanSize) {
                case 0:
                    sportsList = newValue;
                    break;
                case 1:
                    nearby = newValue;
                    break;
                case 2:
                    homepage = newValue;
                    break;
                default:
                    break;
            }
            selectableItem.visible = !selectableItem.visible;
            adapter.a(items);
        }
    };

    @Override
    public void onNetFinished(ApiResult apiResult) {
        dismissProgress();

        // Only on success are the new values copied into the account, under the same key names as
        // the user info fields, and the screen closed; on failure the screen stays open and shows
        // the server message.
        if (apiResult.isSuccess()) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("privacy_homepage", homepage);
            map.put("privacy_nearby", nearby);
            map.put("privacy_sports_list", sportsList);
            AccountHelper.getAccount().refreshUserInfo(map);
            finish();
        } else {
            showToast(apiResult.getMessage());
        }
    }

    @Override
    protected void adaptImmersion(View nav, boolean landscape) {
    }

    @Override
    protected boolean isTransparentNavigation() {
        return true;
    }
}
