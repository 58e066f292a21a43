/*
 * Shows a sign-in prompt with a title, an optional description, confirm and cancel buttons, and a
 * close icon. setMode picks the button labels, setTitleText and setDesc fill in the text, and a
 * shared click listener routes each click by view id. Confirm and cancel are only passed on to the
 * SignListener and leave the dialog open, so the caller must dismiss it. Only the close icon
 * dismisses.
 */
package com.talsaro.sporti.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsaro.sporti.R;

public class SignDialog extends BaseDialog {

    TextView titleView;
    TextView descView;
    TextView confirmButton;
    TextView cancelButton;
    ImageView closeButton;

    /**
     * Holds the last mode passed to setMode, where 0 selects one pair of button labels and any
     * other value selects the other pair.
     */
    private int signMode;

    private SignListener listener;

    public void setListener(SignListener listener) {
        this.listener = listener;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.dlg_sign_confirm) {
                // Without a listener, confirm and cancel do nothing, and the dialog stays open
                // because neither calls dismiss.
                if (null != listener) {
                    listener.onConfirmClicked();
                }
            } else if (id == R.id.dlg_sign_cancel) {
                if (null != listener) {
                    listener.onCancelClicked();
                }
            } else if (id == R.id.dlg_sign_close) {
                dismiss();
            }
        }
    };

    public SignDialog(Context context) {
        this(context, 0);
    }

    public SignDialog(Context context, int theme) {
        super(context, theme);
        // Requested before setContentView, which Android requires. initViews runs after it so that
        // findViewById sees the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_sign);

        Window window = getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(R.color.transparent);
        }

        initViews();
    }

    private void initViews() {

        titleView = findViewById(R.id.dlg_sign_title);
        descView = findViewById(R.id.dlg_sign_desc);
        confirmButton = findViewById(R.id.dlg_sign_confirm);
        cancelButton = findViewById(R.id.dlg_sign_cancel);
        closeButton = findViewById(R.id.dlg_sign_close);

        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);

    }

    public void setMode(int mode) {
        this.signMode = mode;
        // Only 0 gets the first label pair. Any other value, for example 1 or -1, takes the else
        // branch and the second pair.
        if (mode == 0) {
            confirmButton.setText(getContext().getResources().getString(R.string.string_1501));
            cancelButton.setText(getContext().getResources().getString(R.string.string_646));
        } else {
            confirmButton.setText(getContext().getResources().getString(R.string.string_1538));
            cancelButton.setText(getContext().getResources().getString(R.string.string_1537));
        }
    }

    public void setTitleText(String title) {
        // A null or empty title is ignored, which keeps the layout's title or the previous one.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public void setDesc(String desc) {
        // Null or empty hides the description with GONE, so it leaves no blank gap. A later
        // non-empty call shows it again.
        if (TextUtils.isEmpty(desc)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
            descView.setText(desc);
        }
    }

    /**
     * 签到弹窗监听
     */
    public interface SignListener {

        /**
         * 确认点击
         */
        void onConfirmClicked();

        /**
         * 取消点击
         */
        void onCancelClicked();
    }
}
