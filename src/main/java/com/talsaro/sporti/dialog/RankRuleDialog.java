/*
 * Shows a list of rank rules, one text row per string, in a dialog that appears at most once
 * unless forced. A shared preference flag records that it was shown. The constructor sets that
 * flag, so building the dialog by any path marks it as seen. Both the close and confirm controls
 * dismiss and then call the optional dismiss listener. Rules are laid out during construction, so
 * the list given there is the only one shown.
 */
package com.talsaro.sporti.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sporti.R;
import com.talsaro.sporti.health.smallchart.ChartDpUtil;

import java.util.List;

public class RankRuleDialog extends Dialog {
    private FrameLayout closeView;
    private TextView titleView;
    private LinearLayout containerView;
    private TextView confirmView;
    private List<String> rules;
    private DismissListener dismissListener;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.dialog_sport_rank_rule_close:
                    closeDialog();
                    break;
                case R.id.dialog_sport_rank_rule_confirm:
                    onConfirmClicked();
                    break;
            }
        }
    };


    /**
     * Reads the flag, which defaults to false. While the flag is unset the call shows the dialog
     * and returns true. Once it is set, calls return false unless isForce is true, in which case
     * the dialog shows again.
     */
    public static  boolean showIfNeeded(Context context, List<String> rules,boolean isForce,DismissListener listener) {
       boolean isNotifyShow = DataSyncManager.getDefaultPrefs().getBoolean("show_dialog_flag",false);
        if (!isNotifyShow || isForce) {
            RankRuleDialog rankRuleDialog = new RankRuleDialog(context, rules);
            rankRuleDialog.setDismissListener(listener);
            Window window = rankRuleDialog.getWindow();
            // The window background and animation are set here rather than in the constructor, so
            // a dialog built directly keeps the default window look.
            window.setBackgroundDrawableResource(R.drawable.bg_solid_white_radius_6);
            window.setWindowAnimations(R.style.dialogAnimation);
            rankRuleDialog.show();
            return true;
        }
        return false;
    }

    public RankRuleDialog(Context context, List<String> rules) {
        super(context);
        this.rules = rules;
        initView();
        // The flag is written with apply right after the views are built and before show, so a
        // dialog that is constructed but never shown still counts as shown.
        DataSyncManager.getDefaultPrefs().edit().putBoolean("show_dialog_flag", true).apply();
    }

    private void initView() {
        setupWindow();
        bindListeners();
    }

    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sport_rank_rule_list);
        findViews();
        fillRules();
    }

    private void bindListeners() {
        confirmView.setOnClickListener(clickListener);
        closeView.setOnClickListener(clickListener);
    }

    private void findViews() {
        closeView = (FrameLayout) findViewById(R.id.dialog_sport_rank_rule_close);
        titleView = (TextView) findViewById(R.id.dialog_sport_rank_rule_title);
        containerView = (LinearLayout) findViewById(R.id.dialog_sport_rank_rule_container);
        confirmView = (TextView) findViewById(R.id.dialog_sport_rank_rule_confirm);
    }

    private void closeDialog() {
        dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    private void onConfirmClicked() {
        dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }


    private void fillRules() {
        // A null or empty list keeps whatever the layout's container already holds. Otherwise the
        // container is cleared and rows are added in list order.
        if (rules != null && !rules.isEmpty()) {
            containerView.removeAllViews();
            for (int i = 0; i < rules.size(); i++) {
                View view = createRuleView(rules.get(i));
                containerView.addView(view);
            }
        }
    }

    private View createRuleView(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(getContext().getResources().getColor(R.color.color_666666));
        textView.setTextSize(14);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each row gets an 8dp top margin, which adds space above every rule, including the first.
        lp.topMargin = ChartDpUtil.dpToPx(getContext(), 8.0F);
        textView.setLayoutParams(lp);
        return textView;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface DismissListener {
        void onDismiss();
    }
}
