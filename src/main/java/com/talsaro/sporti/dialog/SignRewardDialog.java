/*
 * Shows a sign-in reward prompt with an info text, confirm, cancel and close controls, and an ad
 * container. The constructor inflates the layout, binds one click listener to all three controls
 * and ends by making the ad and the cancel button visible. setAdVisible toggles the ad container
 * and the cancel button together, so hiding the ad also hides cancel. Confirm and close dismiss
 * before notifying the SignRewardListener, while cancel only notifies it.
 */
package com.talsaro.sporti.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsaro.sporti.R;

public class SignRewardDialog extends BaseDialog {
    public SignRewardDialog(Context context) {
        this(context, 0);
    }

    public SignRewardDialog(Context context, int theme) {
        super(context, theme);
        initViews();
    }

    private TextView infoView;
    private ImageView closeButton;
    private TextView confirmButton;
    private TextView cancelButton;
    private View adContainer;

    private void initViews() {
        // Must come before setContentView, and the lookups below need the content already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_sign_reward_dialog);
        Window dialogWindow = getWindow();
        if (null != dialogWindow) {
            dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        }

        adContainer = findViewById(R.id.sign_ad_container);
        infoView = findViewById(R.id.sign_confirm_info_tv);
        closeButton = findViewById(R.id.sign_dialog_close_btn);
        closeButton.setOnClickListener(clickListener);
        confirmButton = findViewById(R.id.sign_confirm_btn);
        cancelButton = findViewById(R.id.sign_cancel_btn);
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        // The dialog starts with the ad and the cancel button shown, and callers hide both with
        // setAdVisible(false).
        setAdVisible(true);
    }

    public void setAdVisible(boolean visible) {
        if (visible) {
            // Cancel is shown and hidden together with the ad, so setAdVisible(false) leaves only
            // confirm and close.
            cancelButton.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
        }
    }

    public void setInfoText(String text) {
        infoView.setText(text);
    }

    public interface SignRewardListener {
        void onCloseClicked();

        void onConfirmClicked();

        void onCancelClicked();
    }

    private SignRewardListener listener;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.sign_confirm_btn:
                    // Dismissing comes before the callback, so the listener runs with the dialog
                    // already closed.
                    dismiss();
                    if (null != listener) {
                        listener.onConfirmClicked();
                    }
                    break;
                case R.id.sign_dialog_close_btn:
                    dismiss();
                    if (null != listener) {
                        listener.onCloseClicked();
                    }
                    break;
                case R.id.sign_cancel_btn:
                    // Cancel does not dismiss, so the dialog stays up unless the listener closes
                    // it.
                    if (null != listener) {
                        listener.onCancelClicked();
                    }
                    break;
            }
        }
    };

    public void setListener(SignRewardListener listener) {
        this.listener = listener;
    }
}
