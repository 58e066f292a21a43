/*
 * Shows a login prompt that cannot be dismissed by back or by an outside touch. Its close icon is
 * hidden, so the login area is the only active control. Tapping that area disables it and calls
 * the login listener without dismissing, which leaves the caller to close the dialog.
 */
package com.talsaro.sporti.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaro.sporti.R;

public class HintLoginDialog extends Dialog implements View.OnClickListener {
    LoginListener loginListener;
    CloseListener closeListener;
    private RelativeLayout loginView;
    private TextView tipsView;

    public HintLoginDialog(Context context) {
        super(context);

        initViews();
    }

    public void setCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }

    public void setLoginListener(LoginListener listener) {
        this.loginListener = listener;
    }

    private void initViews() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_hint_login);

        tipsView = (TextView) findViewById(R.id.tv_hint_tips);
        ImageView closeView = (ImageView) findViewById(R.id.iv_close);
        // The icon is hidden but still wired below, so making it visible again would dismiss the
        // dialog and call onClose.
        closeView.setVisibility(View.GONE);
        loginView = (RelativeLayout) findViewById(R.id.rl_go_to_login);

        closeView.setOnClickListener(this);
        loginView.setOnClickListener(this);
    }

    public void setTips(String tips) {
        tipsView.setText(tips);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                if (closeListener != null) {
                    closeListener.onClose();
                }
                break;
            case R.id.rl_go_to_login:
                // Disabling the area first stops repeated taps from reaching the listener. It is
                // never re-enabled here, so the same instance stays disabled.
                loginView.setEnabled(false);
                if (loginListener != null) {
                    loginListener.onLogin();
                }
                break;
        }
    }

    public interface CloseListener {
        void onClose();
    }

    public interface LoginListener {
        void onLogin();
    }
}
