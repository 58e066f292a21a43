/*
 * Shows one switch row for push notifications, seeded from the account's fcm_switch, and keeps the
 * server, the cached user info and the row in agreement. A tap flips the row at once, stores the
 * requested value in fcmSwitchValue and sends it through FriendsApi, with this activity as the
 * callback. onNetFinished then either writes fcm_switch into the account's user info or flips the
 * row back. fcmSwitchValue must therefore still hold the value of the request in flight when the
 * callback runs.
 */
package com.talsaro.sporti.activity;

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
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.MsgSettingAdapter;
import com.talsaro.sporti.api.FriendsApi;
import com.talsaro.sporti.bean.SelectableItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivitySettingMsg extends ActivitySportBase implements NetCallbacks.NetCallback {

    private RecyclerView recyclerView;
    private MsgSettingAdapter msgAdapter;
    private int fcmSwitchValue;

    @Override
    protected boolean isTransparentNavigation() {
        return true;
    }

    @Override
    protected void setUseStatusBarColor(int color, int alpha) {
        super.setUseStatusBarColor(-1, -1);
    }

    @Override
    protected void adaptImmersion(View titleView, boolean fontIconDark) {

    }

    @Override
    protected void setSystemStatus() {
        StatusBarUtils.setLightStatusBar(this,false,true);
    }

    /**
     * Reuses the activity_secret layout and its setting_secret list. The layout manager is set
     * before loadItems attaches the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret);
        setTitle(R.string.string_771);
        recyclerView = findViewById(R.id.setting_secret);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadItems();
        EventReporter.reportEvent(129,4,1,null);
    }

    private void loadItems() {
        UserInfo userInfo = AccountHelper.getAccount().getUserInfo();
        List<SelectableItem> selectableItems = new ArrayList<>();
        SelectableItem selectableItem;
        selectableItem = new SelectableItem(0, 1);
        selectableItem.title = getString(R.string.string_784);
        selectableItem.subtitle = getString(R.string.string_785);
        // The switch state is kept in visible, which is true only when fcm_switch is exactly 1.
        selectableItem.visible = (userInfo.fcm_switch == 1);
        selectableItems.add(selectableItem);

        msgAdapter = new MsgSettingAdapter();
        msgAdapter.a(selectableItems);
        msgAdapter.a(itemClickListener);
        recyclerView.setAdapter(msgAdapter);
    }

    private final BaseQuickAdapter.b_2 itemClickListener = new BaseQuickAdapter.b_2() {
        @Override
        public void b(BaseQuickAdapter adapter, View view, int position) {
            List<SelectableItem> itemList = adapter.g();
            SelectableItem selectableItem = itemList.get(position);
            // value is the state being requested. A row showing on (visible true) requests 0, and
            // a row showing off requests 1.
            int value = selectableItem.visible ? 0 : 1;
            switch (selectableItem.spanSize){
                case 0:
                    selectableItem.visible = !selectableItem.visible;
                    showProgress();
                    fcmSwitchValue = value;
                    FriendsApi.updateFcmSwitch(fcmSwitchValue , ActivitySettingMsg.this);
                    break;
                default:
                    break;
            }
            msgAdapter.a(itemList);
            // Reports the row's state after the tap, which is the new optimistic state even if the
            // request later fails.
            EventReporter.reportEvent(129,5,(selectableItem.visible ? 1 : 0),null);

        }
    };


    @Override
    public void onNetFinished(ApiResult result) {
        dismissProgress();
        if(result.isSuccess()){
            HashMap<String, Object> jsonMap = new HashMap<>();
            jsonMap.put("fcm_switch", fcmSwitchValue);
            AccountHelper.getAccount().refreshUserInfo(jsonMap);
        }else{
            // Flips row 0 again to undo the optimistic flip made in the click listener. Example:
            // an on-to-off tap whose request fails puts the row back to on.
            showToast(result.getMessage());
            List<SelectableItem> itemList = msgAdapter.g();
            SelectableItem selectableItem = msgAdapter.g().get(0);
            selectableItem.visible = !selectableItem.visible;
            msgAdapter.a(itemList);
        }
    }

}
