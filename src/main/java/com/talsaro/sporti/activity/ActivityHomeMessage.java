/*
 * Message-center screen that lists SystemMessage rows for the signed-in user and opens
 * ActivityMessages for the tapped row's type. The list is reloaded in onResume, so it refreshes
 * each time the screen returns to the foreground, while the view event is reported only once per
 * creation in onCreate. loadMessages sends the request, and onRequest either fills the adapter or
 * shows the empty layout.
 */
package com.talsaro.sporti.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.net.CancelableRequest;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.MessageHomeAdapter;
import com.talsaro.sporti.bean.MessageCenterInfo;
import com.talsaro.sporti.bean.SystemMessage;

import java.util.LinkedList;
import java.util.List;

public class ActivityHomeMessage extends ActivitySportBase implements RequestCallback {

    /**
     * Built once from AppConfig.apiHost when the class loads.
     */
    private final static String MSG_CENTER_URL = AppConfig.apiHost + "/msg/msg_center";
    private RecyclerView recyclerView;
    private MessageHomeAdapter adapter;
    private RelativeLayout emptyLayout;

    @Override
    protected void setUseStatusBarColor(int topBgColor, int bgTopHeightResId) {
        super.setUseStatusBarColor(Color.WHITE, Color.WHITE);
    }

    @Override
    protected void setSystemStatus() {
        StatusBarUtils.setLightStatusBar(this, false, true);
    }

    @Override
    protected boolean isTransparentNavigation() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_msg_home);
        setTitle(R.string.string_780);
        initViews();
        EventReporter.reportEvent(129, 1, 1, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadMessages();
    }

    private void loadMessages() {
        // The user id from AccountHelper is sent as user_id. The handle returned by the request
        // goes to showProgress, and the reply arrives in onRequest because this activity is the
        // callback.
        ParamMap paramMap = new ParamMap();
        paramMap.putLong("user_id", AccountHelper.getUid());
        CancelableRequest request = new CancelableRequest();
        MessageCenterInfo messageCenterInfo = new MessageCenterInfo();
        showProgress(request.request(MSG_CENTER_URL, paramMap, this, messageCenterInfo));
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.msg_home_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageHomeAdapter(this);
        adapter.a(itemClickListener);
        recyclerView.setAdapter(adapter);
        emptyLayout = (RelativeLayout) findViewById(R.id.layout_none_data);
    }

    private final BaseQuickAdapter.b_2 itemClickListener = new BaseQuickAdapter.b_2() {

        @Override
        public void b(BaseQuickAdapter adapter, View view, int position) {
            List list = adapter.g();
            // Does nothing when the list is null or empty; otherwise it casts the row at the
            // tapped position to SystemMessage and opens ActivityMessages for its type.
            if (list == null || list.isEmpty()) {
                return;
            }
            SystemMessage item = (SystemMessage) list.get(position);
            ActivityMessages.start(ActivityHomeMessage.this, item.type);
        }
    };

    @Override
    public <T extends JsonEntity> void onRequest(int errorCode, String msg, T result, CancelAble cancel) {
        dismissProgress();
        // A non-zero code, or a result of any other type, shows the server message as a toast and
        // leaves the list and empty view as they were.
        if (errorCode != 0 || !(result instanceof MessageCenterInfo)) {
            showToast(msg);
            return;
        }
        LinkedList<SystemMessage> messages = ((MessageCenterInfo) result).notices;
        // A null or empty notices list hides the list and shows the empty layout. A non-empty one
        // makes the list visible again, because an earlier load may have hidden it.
        if (messages == null || messages.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            adapter.a(messages);
        }
    }
    
    @Override
    protected void adaptImmersion(View str, boolean toToolbar) {

    }

}
