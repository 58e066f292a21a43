/*
 * Shows an install prompt whose close icon dismisses it and whose install area calls the listener
 * without dismissing, so the caller decides whether it stays. Outside touches do not close it.
 */
package com.talsaro.sporti.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.talsaro.sporti.R;

public class InstallDialog extends Dialog {

    /**
     * Package-private and may be null; the install tap checks it before calling.
     */
    InstallListener listener;

    public InstallDialog(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        // Requested before setContentView, as the platform requires.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_install);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        ((RelativeLayout) findViewById(R.id.rl_install)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onInstall();
                }
            }
        });
    }

    public void setListener(InstallListener listener) {
        this.listener = listener;
    }

    public interface InstallListener {
        void onInstall();
    }
}
