/*
 * Hosts a TabMatchView that opens on the tab named by the "tab_position" extra. BooleanHolder
 * events, delivered on the main thread, may show a FullUserTipsDialog whose confirm button text
 * depends on the event. Confirming either closes the dialog or opens profile editing and marks the
 * current page for reload on return; cancelling finishes the screen.
 */
package com.talsaro.sporti.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sporti.R;
import com.talsaro.sporti.dialog.FullUserTipsDialog;
import com.talsaro.sporti.holder.BooleanHolder;
import com.talsaro.sporti.widget.TabMatchView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityTabMatch extends ActivitySportBase {
    private TabMatchView tabView;
    private int tabPosition;
    private boolean needsReload;
    private FullUserTipsDialog matchDialog;
    private boolean matchInProgress = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives tab 1, which is what start() produces, since it adds no extra;
            // a null intent leaves tabPosition at 0.
            tabPosition = intent.getIntExtra("tab_position",
                    1
            );
        }
        tabView = new TabMatchView(this);
        setContentView(tabView);
        tabView.setCurrentItem(tabPosition);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // needsReload is set just before profile editing opens, so the current page reloads once
        // when the user comes back.
        if (needsReload) {
            needsReload = false;
            if (tabView != null)
                tabView.refreshCurrentPage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BooleanHolder holder) {
        matchInProgress = holder.enabled;
        if (matchInProgress && matchDialog == null)
            return;
        showMatchDialog(holder.enabled);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityTabMatch.class);
        context.startActivity(intent);
    }

    private void showMatchDialog(boolean inProgress) {
        if (matchDialog == null)
            matchDialog = new FullUserTipsDialog(this);
        if (inProgress)
            matchDialog.setConfirmText(getResources().getString(R.string.string_1502));
        else
            matchDialog.setConfirmText(getResources().getString(R.string.string_1503));
        matchDialog.setListener(dialogListener);
        matchDialog.show();
    }

    /**
     * When a match is in progress, confirming just closes the dialog; otherwise it opens profile
     * editing and marks the page for reload.
     */
    private FullUserTipsDialog.FullUserTipsListener dialogListener = new FullUserTipsDialog.FullUserTipsListener() {
        @Override
        public void onConfirm() {
            if (matchInProgress) {
                if (matchDialog != null)
                    matchDialog.dismiss();
            } else {
                needsReload = true;
                ActivityUserModify.open(ActivityTabMatch.this, ActivityUserModify.class);
            }
        }

        @Override
        public void onCancel() {
            finish();
        }
    };
}
