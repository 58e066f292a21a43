/*
 * Offers an ok button that opens the market page through AppUpdateHelper, a button that opens
 * ActivityFaq, and a close icon. The dialog cannot be cancelled by back, so only the ActivityFaq
 * button and the close icon dismiss it. The ok button leaves it showing.
 */
package com.talsaro.sporti.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.ActivityFaq;
import com.talsaro.sporti.manager.AppUpdateHelper;

public class GradeDialog extends Dialog implements View.OnClickListener {

    private TextView commentView;

    private Context context;

    public GradeDialog(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        Window window = getWindow();
        // The no-title feature is requested on the window before setContentView, as Android
        // requires.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_grade_dialog);
        setCancelable(false);

        RelativeLayout rlOk = (RelativeLayout) findViewById(R.id.rl_ok);
        RelativeLayout rlToFeedback = (RelativeLayout) findViewById(R.id.rl_to_feedback);
        commentView = (TextView) findViewById(R.id.tv_grade_comment);
        ImageView ivClose = (ImageView) findViewById(R.id.iv_close);

        rlOk.setOnClickListener(this);
        rlToFeedback.setOnClickListener(this);
        ivClose.setOnClickListener(this);
    }

    public void setComment(String comment) {
        // Empty comments are skipped, keeping the current text.
        if (!TextUtils.isEmpty(comment)) {
            commentView.setText(comment);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_ok:
                // When no market app is installed the tap does nothing, and in both cases the
                // dialog stays shown.
                if (AppUpdateHelper.isMarketInstalled(context)) {
                    AppUpdateHelper.openMarketPage(context);
                }
                break;
            case R.id.rl_to_feedback:
                ActivityBase.open(context, ActivityFaq.class);
                this.dismiss();
                break;
            case R.id.iv_close:
                this.dismiss();
                break;
        }
    }



}
