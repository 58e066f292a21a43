/*
 * Binds GuideItem rows for the running settings list and applies switch taps. Type 1 rows show a
 * title, an optional subtitle, a switch image and a red-point marker; type 2 rows show a title and
 * a right-side text. A switch tap updates AppConfig, the row's switchState and, for voice,
 * VoiceManager, then rebinds every row, except that closing shake while close tips are on is
 * handed to the listener.
 */
package com.talsaro.sport.sport.run.outer;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsaro.sport.R;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.voice.VoiceManager;

public class RunningSettingsAdapter extends BaseMultiItemQuickAdapter<GuideItem, BaseViewHolder> {

    OnItemSwitchListener listener;
    private Context context;

    public RunningSettingsAdapter(Context context) {
        // No data at construction; rows are supplied later.
        super(null);
        this.context = context;

        // These type values are the ones convert switches on; any other type draws nothing.
        addItemType(1, R.layout.item_running_setting_switch);
        addItemType(2, R.layout.item_running_setting_text);
    }

    @Override
    protected void convert(BaseViewHolder helper, GuideItem item) {

        String title = item.title;
        String subTitle = item.content;
        String image = item.icon;

        if (item.itemType <= 0) {
            return;
        }

        switch (item.itemType) {
            case 1: {
                if (!TextUtils.isEmpty(title)) {
                    helper.setText(R.id.title, title);
                }

                if (!TextUtils.isEmpty(subTitle)) {
                    helper.setText(R.id.subtitle, subTitle);
                } else {
                    // An empty subtitle is collapsed to zero height instead of left blank.
                    TextView tView = helper.getConvertView().findViewById(R.id.subtitle);
                    tView.setHeight(0);
                }

                ImageView switchView = helper.getConvertView().findViewById(R.id.lev_item_select_switch);
                // switchState is the drawable level: 0 draws off and 1 draws on.
                switchView.setImageLevel(item.switchState);
                // A new listener captures this row's item on every bind.
                switchView.setOnClickListener(new SwitchClickListener(item));

                if (item.showRedPoint) {
                    helper.getConvertView().findViewById(R.id.tv_flag_red_point).setVisibility(View.VISIBLE);
                } else {
                    helper.getConvertView().findViewById(R.id.tv_flag_red_point).setVisibility(View.GONE);
                }

                break;
            }
            case 2: {
                if (!TextUtils.isEmpty(title)) {
                    helper.setText(R.id.title, title);
                }
                if (!TextUtils.isEmpty(image)) {
                    // For type 2 the icon string is shown as text.
                    helper.setText(R.id.subtitleRight, image);
                }
                break;
            }
        }
    }

    public void setListener(OnItemSwitchListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host to show the close-shake choice; the adapter changes nothing for that
     * tap.
     */
    interface OnItemSwitchListener {
        void onShakeCloseRequested(GuideItem item);
    }

    private final class SwitchClickListener implements View.OnClickListener {

        private GuideItem item;

        public SwitchClickListener(GuideItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.lev_item_select_switch) {
                boolean enable;
                switch (item.prefKey) {
                    case "PREFS_VOICE_SWITCH":
                        enable = !AppConfig.getInstance().isVoiceSwitch();
                        VoiceManager.getInstance().setEnabled(enable);
                        AppConfig.getInstance().setVoiceSwitch(enable);
                        item.switchState = (enable ? 1 : 0);
                        break;

                    case "PREFS_VOICE_SHAKE":
                        // With close tips on, the change is left to the listener;
                        // notifyDataSetChanged still runs below.
                        if (AppConfig.getInstance().isRunningVoiceSnakeCloseTips()) {
                            listener.onShakeCloseRequested(item);
                        } else {
                            enable = !AppConfig.getInstance().isVoiceShake();
                            // Turning shake on with voice off also turns voice on and updates the
                            // first data item as the voice row.
                            if (enable && !AppConfig.getInstance().isVoiceSwitch()) {
                                GuideItem switchItem = getData().get(0);
                                switchItem.switchState = 1;
                                VoiceManager.getInstance().setEnabled(enable);
                                AppConfig.getInstance().setVoiceSwitch(enable);
                            }

                            AppConfig.getInstance().setVoiceShake(enable);

                            // Reports 1 for on and 2 for off.
                            EventReporter.reportEvent(134, 3, enable ? 1 : 2, null);

                            item.switchState = (enable ? 1 : 0);
                        }
                        break;
                }
                notifyDataSetChanged();
            }
        }
    }
}
