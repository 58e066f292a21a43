/*
 * Shows a reward prompt with a reward button and a close control, and setRewardType chooses its
 * background image and title. Both controls share one click listener keyed by view id. The reward
 * click is passed to the RewardListener without dismissing, while close only dismisses.
 */
package com.talsaro.sporti.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsaro.sporti.R;

public class RewardDialog extends BaseDialog {

    private ImageView bgImage;
    private View closeView;
    private TextView titleView;
    private TextView rewardButton;

    /**
     * 奖励监听
     */
    public interface RewardListener {
        void onRewardClicked();
    }
    private RewardListener listener;

    public void setListener(RewardListener listener) {
        this.listener = listener;
    }

    public RewardDialog(Context context) {
        this(context, 0);
    }

    public RewardDialog(Context context, int theme) {
        super(context, theme);
        // The feature request must come before setContentView, and the views looked up in
        // initViews exist only after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_reward);
        Window window = getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(R.color.transparent);
        }
        initViews();
    }

    private void initViews() {
        bgImage = findViewById(R.id.dlg_reward_bg);
        closeView = findViewById(R.id.dlg_reward_close);
        titleView = findViewById(R.id.dlg_reward_title);
        rewardButton = findViewById(R.id.dlg_reward_bn);

        rewardButton.setOnClickListener(clickListener);
        closeView.setOnClickListener(clickListener);
    }

    /**
     * 设置显示类型
     * @param type 1：现金 2：积分
     */
    public void setRewardType(int type) {
        // Type 1 picks the money background and type 2 the integral background. Any other value,
        // for example 0 or 3, changes nothing and leaves the layout defaults or the previous type
        // in place.
        if (type == 1) {
            bgImage.setImageResource(R.mipmap.bg_reward_money);
            titleView.setText(getContext().getResources().getString(R.string.string_1506));
        } else if (type == 2) {
            bgImage.setImageResource(R.mipmap.bg_reward_integral);
            titleView.setText(getContext().getResources().getString(R.string.string_1506));
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.dlg_reward_bn) {
                // With no listener, the reward click is ignored and the dialog stays open.
                if (null != listener) {
                    listener.onRewardClicked();
                }
            } else if (id == R.id.dlg_reward_close) {
                dismiss();
            }
        }
    };
}
