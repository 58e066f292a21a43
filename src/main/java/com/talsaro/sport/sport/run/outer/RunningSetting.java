/*
 * Shows the running voice settings as a list and handles turning the shake feature off. loadItems
 * builds a voice row and, on devices with a gyroscope, a shake row, then binds them through
 * RunningSettingsAdapter with this activity as its listener. When the adapter asks to close shake,
 * onShakeCloseRequested stores the row and shows a bottom popup of reasons, and onClick applies
 * the choice, dismisses the popup and refreshes the list.
 */
package com.talsaro.sport.sport.run.outer;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sport.R;
import com.talsaro.sport.popup.PopupHelper;
import com.talsaro.sport.common.utils.AndroidUtil;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.report.EventReporter;

import java.util.LinkedList;

/**
 * used to running setting activity
 */
public class RunningSetting extends ActivitySportBase implements View.OnClickListener, RunningSettingsAdapter.OnItemSwitchListener {

    /**
     * The voice row is added first; the adapter's shake handler updates its first data item as the
     * voice row.
     */
    public LinkedList<GuideItem> items = new LinkedList<>();
    public RecyclerView recyclerView;
    RunningSettingsAdapter adapter;
    private PopupHelper popup;
    private long mode;
    /**
     * Row that asked to close shake; applyShakeOff reads it, so it must be set before a reason is
     * clicked.
     */
    private GuideItem selectedItem;

    /**
     * initRecyclerView must run before loadItems, which sets the adapter on the view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.running_setting);
        initRecyclerView();
        loadItems();
    }

    public void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.running_settings_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    public void loadItems() {
        GuideItem item = new GuideItem();
        item.itemType = 1;
        item.title = getString(R.string.string_127);
        // switchState is 1 on and 0 off. The adapter uses it as the switch image
        // level.
        item.switchState = AppConfig.getInstance().isVoiceSwitch() ? 1 : 0;
        // Both the adapter and applyShakeOff switch on this exact
        // string.
        item.prefKey = "PREFS_VOICE_SWITCH";
        // showRedPoint only controls the red-point marker on the row.
        if (AppConfig.getInstance().isRunningVoiceRedPoint()) {
            item.showRedPoint = true;
        } else {
            item.showRedPoint = false;
        }
        items.add(item);

        item = new GuideItem();
        item.itemType = 1;
        item.title = getString(R.string.string_855);
        item.content = getString(R.string.string_856);
        item.switchState = AppConfig.getInstance().isVoiceShake() ? 1 : 0;
        item.prefKey = "PREFS_VOICE_SHAKE";
        // The tips activity starts whenever this flag is set, even when the row is then left out
        // for lack of a gyroscope.
        if (AppConfig.getInstance().isRunningVoiceSnakeRedPoint()) {
            item.showRedPoint = true;

            Intent intent = new Intent(RunningSetting.this, ShankFirstTipsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            item.showRedPoint = false;
        }

        if (AndroidUtil.hasGyroscopeSensor()) {
            items.add(item);
        }

        adapter = new RunningSettingsAdapter(this);
        adapter.a(items);
        adapter.setListener(this);

        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        // A missing extra reads as 0; the title is set only for modes 0 and 1.
        mode = getIntent().getLongExtra("mode", 0);
        if (mode == 0 || mode == 1) {
            setTitle(R.string.string_126);
        }
    }

    /**
     * The popup is built once and reused; showing is skipped while the activity is finishing or
     * the popup is already up.
     */
    @Override
    public void onShakeCloseRequested(GuideItem item) {
        this.selectedItem = item;
        if (popup == null) {
            View pop = LayoutInflater.from(RunningSetting.this).inflate(R.layout.layout_pop_shake_close, null);
            pop.findViewById(R.id.snake_close_reason1).setOnClickListener(this);
            pop.findViewById(R.id.snake_close_reason2).setOnClickListener(this);
            pop.findViewById(R.id.snake_close_reason3).setOnClickListener(this);
            pop.findViewById(R.id.ic_close).setOnClickListener(this);

            popup = new PopupHelper.Builder(this)
                    .setContentView(pop)
                    .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    .setFocusable(true)
                    .setAnimationStyle(R.anim.pop_slide_in_from_bottom)
                    .setBackgroundEnabled(false)
                    .build();
        }
        if (!isFinishing() && popup.getPopupWindow() != null && !popup.getPopupWindow().isShowing()) {
            popup.showAtLocation(navigationBar(), Gravity.BOTTOM, 0, 0);
        }
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Each reason turns shake off and reports its own code, 1 to 3; the close icon only
        // dismisses.
        if (viewId == R.id.snake_close_reason1) {
            applyShakeOff();
            EventReporter.reportEvent(134, 4, 1, null);
        } else if (viewId == R.id.snake_close_reason2) {
            applyShakeOff();
            EventReporter.reportEvent(134, 4, 2, null);
        } else if (viewId == R.id.snake_close_reason3) {
            applyShakeOff();
            EventReporter.reportEvent(134, 4, 3, null);
        } else if (viewId == R.id.ic_close) {
        }
        if (popup != null) {
            popup.dismiss();
        }
        // Refreshes so the shake row shows the state applyShakeOff set.
        adapter.notifyDataSetChanged();
    }

    private void applyShakeOff() {
        // Only the shake key is handled; any other prefKey does nothing. A null selectedItem or
        // prefKey throws here.
        switch (selectedItem.prefKey) {
            case "PREFS_VOICE_SHAKE":
                selectedItem.showRedPoint = false;
                selectedItem.switchState = 0;
                // Flips the stored flag rather than setting it off, and clearing close tips next
                // makes the adapter's following shake tap change the setting directly, with no
                // popup.
                AppConfig.getInstance().setVoiceShake(!AppConfig.getInstance().isVoiceShake());
                AppConfig.getInstance().setRunningVoiceSnakeCloseTips(false);
                EventReporter.reportEvent(134, 3, 2, null);
                break;
        }
    }
}
