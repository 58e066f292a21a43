/*
 * Shows a tips dialog with confirm and cancel buttons that report to one listener. Cancel calls
 * onCancel and then dismisses, and the back key calls onCancel before the inherited back handling.
 * Confirm only calls onConfirm and leaves the dialog open. Touches outside the window do not close
 * it.
 */
package com.talsaro.sporti.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talsaro.sporti.R;

public class FullUserTipsDialog extends BaseDialog {

    private TextView confirmView;
    private TextView cancelView;
    private FullUserTipsListener listener;

    /**
     * One listener serves both buttons, which it tells apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Confirm does not dismiss, so a caller that wants the dialog gone must dismiss it
                // from onConfirm.
                case R.id.dlg_full_user_tips_comfirm:
                    if (listener != null) {
                        listener.onConfirm();
                    }
                    break;
                case R.id.dlg_full_user_tips_cancel:
                    if (listener != null) {
                        listener.onCancel();
                    }
                    dismiss();
                    break;
            }
        }
    };

    public FullUserTipsDialog(Context context) {
        this(context, 0);
    }


    public FullUserTipsDialog(Context context, int theme) {
        super(context, theme);

        initViews();
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dlg_fill_user_tips);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.transparent);
        }

        confirmView = (TextView) findViewById(R.id.dlg_full_user_tips_comfirm);
        cancelView = (TextView) findViewById(R.id.dlg_full_user_tips_cancel);
        confirmView.setOnClickListener(clickListener);
        cancelView.setOnClickListener(clickListener);
    }

    public void setConfirmText(String text) {
        confirmView.setText(text);
    }

    public void setListener(FullUserTipsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBackPressed() {
        // Back is reported as a cancel, so the listener sees the same event as a tap on the cancel
        // button.
        if (listener != null) {
            listener.onCancel();
        }
        super.onBackPressed();
    }

    public interface FullUserTipsListener {
        void onConfirm();

        void onCancel();
    }
}
