/*
 * Shows a reward prompt with a title, a reward button, a triple button, a close control and an ad
 * container. The constructor inflates the layout and hooks all three click targets to one shared
 * listener, which routes each click by view id. Reward and triple clicks are only passed on to the
 * IntegralRewardListener set through setListener, and they leave the dialog open. Only the close
 * control dismisses it.
 */
package com.talsaro.sporti.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsaro.sporti.R;

public class IntegralRewardDialog extends BaseDialog {

    private ImageView bgImage;
    private View closeView;
    private TextView titleView;
    private TextView rewardButton;
    private TextView tripleButton;
    private FrameLayout adContainer;

    /**
     * 奖励弹窗点击监听
     */
    public interface IntegralRewardListener {

        void onRewardClicked();

        void onTripleClicked();
    }

    private IntegralRewardListener listener;

    public void setListener(IntegralRewardListener listener) {
        this.listener = listener;
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden ad container takes up no layout space.
     */
    public void setAdVisible(boolean visible) {
        if (visible) {
            adContainer.setVisibility(View.VISIBLE);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    public IntegralRewardDialog(Context context) {
        this(context, 0);
    }

    public IntegralRewardDialog(Context context, int theme) {
        super(context, theme);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_integral_reward);
        Window window = getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(R.color.transparent);
        }
        // Runs after setContentView so that findViewById can find the layout's views.
        initViews();
    }

    private void initViews() {
        bgImage = findViewById(R.id.dlg_integral_reward_bg);
        closeView = findViewById(R.id.dlg_integral_reward_close);
        titleView = findViewById(R.id.dlg_integral_reward_title);
        rewardButton = findViewById(R.id.dlg_integral_reward_bn);
        adContainer = findViewById(R.id.dlg_integral_ad_container);
        tripleButton = findViewById(R.id.dlg_integral_tripe_bn);

        // clickListener is a field initializer, and Java runs those right after super() returns,
        // so it is already set when the constructor reaches initViews.
        rewardButton.setOnClickListener(clickListener);
        closeView.setOnClickListener(clickListener);
        tripleButton.setOnClickListener(clickListener);

        titleView.setText(getContext().getResources().getString(R.string.string_1506));
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.dlg_integral_reward_bn) {
                // With no listener set, clicking the reward or triple button does nothing, and the
                // dialog stays open.
                if (null != listener) {
                    listener.onRewardClicked();
                }
            } else if (id == R.id.dlg_integral_reward_close) {
                dismiss();
            } else if (id == R.id.dlg_integral_tripe_bn) {
                if (null != listener) {
                    listener.onTripleClicked();
                }
            }
        }
    };
}
