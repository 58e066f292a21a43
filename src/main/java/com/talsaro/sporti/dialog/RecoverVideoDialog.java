/*
 * Shows a prompt with close, start and cancel controls and hooks all three to one click listener
 * that routes by view id to a RecoverVideoListener. Close and cancel both dismiss the dialog and
 * then notify the listener. Start only notifies it, so the caller decides whether the dialog stays
 * up.
 */
package com.talsaro.sporti.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.talsaro.sporti.R;

public class RecoverVideoDialog extends BaseDialog {

    private RecoverVideoListener listener;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (R.id.dlg_recover_video_close == id) {
                // dismiss runs before the callback, so the listener sees the dialog already closed
                // and may show another one.
                dismiss();
                if (null != listener) {
                    listener.onCloseClicked();
                }
            } else if (R.id.dlg_recover_video_start == id) {
                // Start leaves the dialog showing, and dismissing it is up to the listener or
                // caller.
                if (null != listener) {
                    listener.onStartClicked();
                }
            } else if (R.id.dlg_recover_video_cancel == id) {
                dismiss();
                if (null != listener) {
                    listener.onCancelClicked();
                }
            }
        }
    };

    public RecoverVideoDialog(Context context) {
        this(context, 0);
    }

    public RecoverVideoDialog(Context context, int theme) {
        super(context, theme);
        initViews();
    }

    private void initViews() {
        // A touch outside the dialog does not cancel it, so a stray tap cannot close it without
        // the close or cancel callback firing.
        setCanceledOnTouchOutside(false);

        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_recover_video);
        Window window = getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(R.color.transparent);
        }

        View closeView = findViewById(R.id.dlg_recover_video_close);
        View startView = findViewById(R.id.dlg_recover_video_start);
        View cancelView = findViewById(R.id.dlg_recover_video_cancel);

        closeView.setOnClickListener(clickListener);
        startView.setOnClickListener(clickListener);
        cancelView.setOnClickListener(clickListener);

    }

    /**
     * 弹窗点击监听
     */
    public interface RecoverVideoListener {

        /**
         * 关闭点击
         */
        void onCloseClicked();

        /**
         * 开始点击
         */
        void onStartClicked();

        /**
         * 取消点击
         */
        void onCancelClicked();
    }

    public void setListener(RecoverVideoListener listener) {
        this.listener = listener;
    }
}
