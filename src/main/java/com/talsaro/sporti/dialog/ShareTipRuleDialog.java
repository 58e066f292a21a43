/*
 * Shows a share-tip rule notice with a close control and a confirm button, and extends Dialog
 * directly instead of BaseDialog. The constructor inflates the layout, looks up the views and then
 * binds the listeners, in that order because binding needs the views found first. Both controls
 * just dismiss the dialog, and no callback reaches the caller.
 */
package com.talsaro.sporti.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talsaro.sporti.R;

public class ShareTipRuleDialog extends Dialog {

    private FrameLayout closeView;
    private TextView titleView;
    private TextView descView;
    private TextView confirmView;

    public ShareTipRuleDialog(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflateLayout();
        bindListeners();
    }

    private void inflateLayout() {
        // Must run before setContentView, because Android rejects feature requests once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_share_tips_dialog);
        findViews();
    }

    private void bindListeners() {
        closeView.setOnClickListener(clickListener);
        confirmView.setOnClickListener(clickListener);
    }

    private void findViews() {
        closeView = findViewById(R.id.dialog_share_tip_rule_close);
        titleView = findViewById(R.id.dialog_share_tip_rule_title);
        descView = findViewById(R.id.dialog_share_tip_rule_desc);
        confirmView = findViewById(R.id.dialog_share_tip_rule_confirm);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_share_tip_rule_close:
                    closeDialog();
                    break;
                case R.id.dialog_share_tip_rule_confirm:
                    confirmDialog();
                    break;

            }
        }
    };

    private void closeDialog() {
        dismiss();
    }

    /**
     * Confirm behaves exactly like close: both only dismiss.
     */
    private void confirmDialog() {
        dismiss();
    }
}
