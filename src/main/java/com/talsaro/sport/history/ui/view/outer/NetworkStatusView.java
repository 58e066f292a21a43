/*
 * Status strip with four panels, for loading, success, failure and error; changeStatus leaves at
 * most one of them visible. Building it inflates the layout into itself, wires the failure panel's
 * retry button to the push manager's tryPushRecord and the error panel's button to the system
 * network operator settings, then slides the strip in. Each status change slides the strip out to
 * the right; when that animation ends, the strip is hidden, slid back in and given its new panel.
 */
package com.talsaro.sport.history.ui.view.outer;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.talsaro.sport.R;
import com.talsaro.sport.health.appconfig.DataSyncManager;

public class NetworkStatusView extends LinearLayout {
    /**
     * Status codes accepted by changeStatus; any other value hides all four panels.
     */
    public static final int NETLOADING = 0x1;
    public static final int NETSUCCESS = 0x2;
    public static final int NETFAILED = 0x3;
    public static final int NETERROR = 0x4;

    protected View net_loading;
    protected View net_success;
    protected View net_failed;
    protected View net_error;


    public NetworkStatusView(Context context) {
        super(context);
        // The layout is inflated with this view as its parent, so the panels can be found directly
        // on it.
        inflate(getContext(), R.layout.network_status_view, this);
        net_loading = findViewById(R.id.net_loading);
        net_success = findViewById(R.id.net_success);
        net_failed = findViewById(R.id.net_failed);
        net_error = findViewById(R.id.net_error);
        findViewById(R.id.net_failed_restart).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DataSyncManager.getPushMgr().tryPushRecord();
            }
        });
        findViewById(R.id.net_error_open).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
                getContext().startActivity(intent);
            }
        });
        // Only the slide-in runs here; which panel shows at first is left to the layout.
        init();
    }

    public void init() {
        slideIn();
    }


    /**
     * 切换状态
     */
    public void changeStatus(final int status) {
        Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_right);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Setting GONE and then calling slideIn, which sets VISIBLE again, restarts the
                // strip with the incoming animation before the new panel is chosen.
                setVisibility(View.GONE);
                slideIn();
                changeView(status);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(slideOut);

    }

    private void changeView(int status) {
        net_loading.setVisibility(View.GONE);
        net_success.setVisibility(View.GONE);
        net_failed.setVisibility(View.GONE);
        net_error.setVisibility(View.GONE);
        switch (status) {
            case NETLOADING:
                net_loading.setVisibility(View.VISIBLE);
                break;
            case NETSUCCESS:
                net_success.setVisibility(View.VISIBLE);
                break;
            case NETFAILED:
                net_failed.setVisibility(View.VISIBLE);
                break;
            case NETERROR:
                net_error.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void slideIn() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_right);
        startAnimation(animation);
        setVisibility(View.VISIBLE);
    }

}
