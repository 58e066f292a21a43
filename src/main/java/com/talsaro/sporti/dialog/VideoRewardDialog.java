/*
 * Shows a video reward result with a reward text, a close icon and an OK button. Outside touches
 * are turned off and the back key is swallowed, so the two buttons are the only ways out. Both
 * buttons dismiss and then call the same onRewardConfirmed callback. setRewardText fills in the
 * amount after construction.
 */
package com.talsaro.sporti.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsaro.sporti.R;

public class VideoRewardDialog extends BaseDialog {

    private TextView rewardView;
    private VideoRewardListener listener;

    public VideoRewardDialog(Context context) {
        this(context, 0);
    }

    public VideoRewardDialog(Context context, int theme) {
        super(context, theme);

        initViews();
    }

    private void initViews() {
        // Together with the empty onBackPressed, this means a user cannot leave without triggering
        // onRewardConfirmed.
        setCanceledOnTouchOutside(false);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_video_reward);
        Window window = getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(R.color.transparent);
        }

        ImageView closeView = findViewById(R.id.dlg_video_reward_close);
        TextView okView = findViewById(R.id.dlg_video_reward_ok);
        rewardView = findViewById(R.id.dlg_video_reward);

        closeView.setOnClickListener(clickListener);
        okView.setOnClickListener(clickListener);
    }

    /**
     * 设置奖励文本
     * @param reward 奖励数值
     */
    public void setRewardText(String reward) {
        // rewardView is set in the constructor, so this check only skips when the layout has no
        // such view.
        if (null != rewardView) {
            // The value is formatted into the string_1530 pattern, and the string_185 text is put
            // in front of it with no separator between them.
            String rewardText = getContext().getString(R.string.string_1530, String.valueOf(reward));
            String prefix = getContext().getString(R.string.string_185);
            rewardView.setText(prefix + rewardText);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.dlg_video_reward_close) {
                // Close is handled the same as OK, so the reward is confirmed either way.
                dismiss();
                if (null != listener) {
                    listener.onRewardConfirmed();
                }
            } else if (id == R.id.dlg_video_reward_ok) {
                dismiss();
                if (null != listener) {
                    listener.onRewardConfirmed();
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    public interface VideoRewardListener {
        void onRewardConfirmed();
    }

    public void setListener(VideoRewardListener listener) {
        this.listener = listener;
    }
}
