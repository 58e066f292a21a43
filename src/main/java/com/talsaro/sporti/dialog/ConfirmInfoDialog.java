/*
 * Builds a confirm dialog with a title, an optional image and confirm, cancel and close controls.
 * Each control dismisses the dialog and then calls its own optional listener. Callers set texts,
 * the image and listeners after construction, because initViews has already found every view.
 * Pressing back counts as closing: the close listener runs before the inherited back handling.
 * adjustLayout and hideCancelButton adapt the layout for callers that need no close or cancel
 * control.
 */
package com.talsaro.sporti.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsaro.sport.health.util.DisplayUtils;
import com.talsaro.sporti.R;

public class ConfirmInfoDialog extends BaseDialog implements View.OnClickListener {

    private TextView titleView;

    private TextView confirmView;
    private ImageView closeView;
    private ConfirmListener confirmListener;
    private ConfirmInfoDialog.CloseListener closeListener;
    private ConfirmInfoDialog.CancelListener cancelListener;
    private TextView cancelView;
    private ImageView imageView;

    public ConfirmInfoDialog(Context context) {
        this(context, 0);
    }

    public ConfirmInfoDialog(Context context, int theme) {
        super(context, theme);

        initViews();
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm_info);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own shape show in place of the
            // default dialog frame.
            window.setBackgroundDrawableResource(R.color.transparent);
        }

        imageView = (ImageView) findViewById(R.id.confirm_info_img);
        titleView = (TextView) findViewById(R.id.confirm_info_tv);
        closeView = (ImageView) findViewById(R.id.dialog_close_btn);
        closeView.setOnClickListener(this);
        confirmView = (TextView) findViewById(R.id.confirm_btn);
        confirmView.setOnClickListener(this);
        cancelView = (TextView) findViewById(R.id.cancel_btn);
        cancelView.setOnClickListener(this);
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setCancelListener(ConfirmInfoDialog.CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setCloseListener(ConfirmInfoDialog.CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setTitleText(String info) {
        titleView.setText(info);
    }

    @Override
    public void onClick(View view) {
        // In every branch the dialog is dismissed first and the listener runs after, so a listener
        // that opens another dialog does so with this one already going away.
        switch (view.getId()) {
            case R.id.dialog_close_btn:
                dismissDialog();
                if (closeListener != null) {
                    closeListener.onClose();
                }
                break;
            case R.id.confirm_btn:
                confirm();
                break;
            case R.id.cancel_btn:
                dismissDialog();
                if (cancelListener != null) cancelListener.onCancel();
                break;
        }
    }

    public interface CloseListener {
        void onClose();
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }

    public void hideCancelButton() {
        if (cancelView != null) {
            cancelView.setVisibility(View.GONE);
        }
    }

    public void adjustLayout() {
        if (closeView != null && closeView.getVisibility() == View.VISIBLE) {
            closeView.setVisibility(View.GONE);
        }
        if (titleView != null) {
            // The cast holds only while the title's parent is a LinearLayout. The top margin is
            // set to 30dp converted to pixels while the close icon is hidden.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.topMargin = DisplayUtils.dpToPx(getContext(), 30.0F);
            titleView.setLayoutParams(layoutParams);
        }
    }

    public void setConfirmText(String str) {
        // Null or empty text is ignored, so the button keeps its current label.
        if (confirmView != null && !TextUtils.isEmpty(str)) confirmView.setText(str);
    }

    public void setCancelText(String str) {
        if (cancelView != null && !TextUtils.isEmpty(str)) cancelView.setText(str);
    }

    public void setImageResource(int res) {
        // Only a positive resource id sets the image and makes it visible; 0 leaves the image at
        // its layout visibility.
        if (imageView != null && res > 0) {
            imageView.setImageResource(res);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    private void confirm() {
        dismiss();
        if (confirmListener != null) confirmListener.onConfirm();
    }

    private void dismissDialog() {
        dismiss();
    }


    @Override
    public void onBackPressed() {
        // onClose fires before the inherited back handling, matching the order a listener sees on
        // a close tap in reverse only for dismissal.
        if (closeListener != null) {
            closeListener.onClose();
        }

        super.onBackPressed();
    }
}
