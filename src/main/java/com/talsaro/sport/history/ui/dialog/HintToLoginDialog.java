/*
 * Dialog prompting the user to log in, with a tip text the caller sets through setHintTips().
 * Tapping close or outside the dialog dismisses it. Tapping the login button calls the listener
 * and leaves the dialog open, so closing it is up to the listener.
 */
package com.talsaro.sport.history.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaro.sport.R;

public class HintToLoginDialog extends Dialog {


    private TextView tvHintTips;
    OnGoToLoginClickListener mOnGoToLoginClickListener;

    public HintToLoginDialog(Context context) {
        super(context);
        init();
    }

    public HintToLoginDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    public void setOnGoToClickListener(OnGoToLoginClickListener listener) {
        mOnGoToLoginClickListener = listener;
    }
    private void init() {
        setCanceledOnTouchOutside(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_hint_login);
        tvHintTips = (TextView)findViewById(R.id.tv_hint_tips);
        ImageView imgClose = (ImageView) findViewById(R.id.iv_close);
        RelativeLayout  rlGoToLogin= (RelativeLayout) findViewById(R.id.rl_go_to_login);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        rlGoToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This click does not dismiss the dialog, and it is ignored when no listener is
                // set.
                if (mOnGoToLoginClickListener !=null) {
                    mOnGoToLoginClickListener.onGoToLoginClick();
                }
            }
        });
    }

    /**
     * Works any time after construction, because init() binds tvHintTips in the constructor.
     */
    public void setHintTips(String hintTips) {
        tvHintTips.setText(hintTips);
    }

    public interface OnGoToLoginClickListener{
        void onGoToLoginClick();
    }
}
