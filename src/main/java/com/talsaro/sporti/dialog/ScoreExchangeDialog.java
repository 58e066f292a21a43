/*
 * Shows an exchange confirmation with an info text, an optional top icon and a confirm button, and
 * handles its own clicks by implementing View.OnClickListener. Callers fill it through
 * setInfoText, setIconRes and setConfirmText after construction. The confirm click dismisses the
 * dialog and then reports the exchange to the ScoreExchangeListener, while the close button only
 * dismisses.
 */
package com.talsaro.sporti.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talsaro.sporti.R;

public class ScoreExchangeDialog extends BaseDialog implements View.OnClickListener {
    public ScoreExchangeDialog(Context context) {
        this(context, 0);
    }

    public ScoreExchangeDialog(Context context, int theme) {
        super(context, theme);
        initViews();
    }

    private TextView infoView;
    private TextView confirmButton;

    private void initViews() {
        // The no-title request comes before setContentView, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_score_exchange);
        Window dialogWindow = getWindow();
        if (null != dialogWindow) {
            dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        }

        infoView = (TextView) findViewById(R.id.score_confirm_info_tv);
        findViewById(R.id.score_dialog_close_btn).setOnClickListener(this);
        confirmButton = findViewById(R.id.score_confirm_btn);
        confirmButton.setOnClickListener(this);
    }

    public void setIconRes(int iconRes){
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here to its
        // minimum size. Without them the icon would have empty bounds and would not show. It goes
        // in the top slot, above the info text.
        Drawable drawable = getContext().getResources().getDrawable(iconRes);
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        infoView.setCompoundDrawables(null,drawable,null,null);
    }

    private ScoreExchangeListener listener;

    public void setListener(ScoreExchangeListener listener) {
        this.listener = listener;
    }

    public void setInfoText(String text) {
        infoView.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.score_confirm_btn:
                onConfirmClicked();
                break;
            case R.id.score_dialog_close_btn:
                onCloseClicked();
                break;
        }
    }

    public void setConfirmText(String confirmText) {
        // A null or empty label is ignored, so the button keeps its current text.
        if (confirmButton != null && !TextUtils.isEmpty(confirmText)){
            confirmButton.setText(confirmText);
        }
    }

    /**
     * 确认
     */
    private void onConfirmClicked() {
        // Dismissing comes first, so the callback runs with the dialog already closed.
        dismiss();
        if (listener != null) {
            listener.onExchangeConfirmed();
        }
    }

    private void onCloseClicked() {
        dismiss();
    }

    /**
     * 兑换监听
     */
    public interface ScoreExchangeListener {
        /**
         * 确认兑换
         */
        void onExchangeConfirmed();
    }
}
