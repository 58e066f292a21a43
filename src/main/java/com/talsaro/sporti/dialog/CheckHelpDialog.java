/*
 * Shows a help dialog with a tips text that closes when the close icon, the action area or the
 * space outside the window is touched. Views are looked up once in the constructor, so setTips can
 * be called any time after construction.
 */
package com.talsaro.sporti.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaro.sporti.R;

public class CheckHelpDialog extends Dialog implements View.OnClickListener {

    private TextView tipsView;
    private ImageView closeView;
    private TextView titleView;
    private RelativeLayout actionView;

    public CheckHelpDialog(Context context) {
        this(context, 0);
    }

    public CheckHelpDialog(Context context, int theme) {
        super(context, theme);

        initViews();
    }

    private void initViews() {
        setCanceledOnTouchOutside(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_check_help);

        tipsView = (TextView) findViewById(R.id.dialog_tv_tips);
        closeView = (ImageView) findViewById(R.id.dialog_iv_close);
        titleView = (TextView) findViewById(R.id.dialog_tv_title);
        actionView = (RelativeLayout) findViewById(R.id.dialog_rl_action);

        closeView.setOnClickListener(this);
        actionView.setOnClickListener(this);
    }

    /**
     * Null or empty tips are ignored, leaving the current text in place.
     */
    public void setTips(String tips) {
        if (TextUtils.isEmpty(tips)) {
            return;
        }
        if (tipsView != null) {
            tipsView.setText(tips);
        }
    }

    @Override
    public void onClick(View view) {
        // Close and action share one branch; both only dismiss and give no callback to the caller.
        switch (view.getId()) {
            case R.id.dialog_iv_close:
            case R.id.dialog_rl_action:
                dismiss();
                break;
        }
    }
}
