/*
 * Shows a title-less dialog with the message passed to the constructor. The ok control calls the
 * subclass's onConfirm, and the close icon dismisses the dialog. Confirming does not dismiss it,
 * so onConfirm must close the dialog itself if it should go away.
 */
package com.talsaro.sporti.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talsaro.sporti.R;

public abstract class ConfirmDialog extends Dialog {

    private String message;

    private TextView descView;

    public ConfirmDialog(Context context, String message) {
        super(context);
        // Stored before initView runs, because initView copies it straight into the description
        // text.
        this.message = message;
        initView();
    }

    private void initView() {
        // Must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_withdraw_confirm);
        descView = (TextView) findViewById(R.id.tv_withdraw_fail_desc);

        descView.setText(message);

        findViewById(R.id.rl_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirm();
            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    public abstract void onConfirm();
}
