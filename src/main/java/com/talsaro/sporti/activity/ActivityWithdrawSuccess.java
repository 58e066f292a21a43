/*
 * Shows the result screen after a withdrawal request, choosing its texts from an integer state
 * passed in the launching intent. The three static starters launch with no extra (read as 0), with
 * 1 or with 2 under "extra_withdraw". onCreate reads that state before showResultText uses it.
 * Tapping the back area closes the screen and posts an ActivityWithdrawNew.WithdrawRefreshEvent on
 * the default EventBus so subscribers can reload.
 */
package com.talsaro.sporti.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sporti.R;

import org.greenrobot.eventbus.EventBus;

public class ActivityWithdrawSuccess extends ActivitySportBase
{
    /**
     * Defaults to 0, which leaves the layout's own texts as they are.
     */
    private int withdrawState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_success);
        // Must run before showResultText, which branches on the value read here.
        readWithdrawState();

        RelativeLayout relativeLayout = findViewById(R.id.back_action);
        relativeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
                EventBus.getDefault().post(new ActivityWithdrawNew.WithdrawRefreshEvent());
            }
        });
        showResultText();
    }

    private void showResultText()
    {
        TextView withdrawResult = findViewById(R.id.tv_submit_state);
        TextView thanksText = findViewById(R.id.tv_thanks);
        // State 1 replaces both texts with string resources, and state 2 hides the thanks text.
        // Any other value, including 0, keeps the layout defaults.
        if (withdrawState == 1)
        {
            withdrawResult.setText(getString(R.string.string_542));
            thanksText.setText(getString(R.string.string_543));
        } else if (withdrawState == 2)
        {
            thanksText.setVisibility(View.GONE);
        }
    }

    private void readWithdrawState()
    {
        // A missing extra yields 0, which is what start produces.
        withdrawState = getIntent().getIntExtra("extra_withdraw", 0);
    }

    public static void start(Context context)
    {
        Intent starter = new Intent(context, ActivityWithdrawSuccess.class);
        context.startActivity(starter);
    }

    public static void startWithStatusOne(Context context)
    {
        Intent starter = new Intent(context, ActivityWithdrawSuccess.class);
        starter.putExtra("extra_withdraw", 1);
        context.startActivity(starter);
    }

    public static void startWithStatusTwo(Context context)
    {
        Intent starter = new Intent(context, ActivityWithdrawSuccess.class);
        starter.putExtra("extra_withdraw", 2);
        context.startActivity(starter);
    }
}
