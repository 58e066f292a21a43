/*
 * Shows a full-screen no-network page that other screens open through start(), passing a class
 * name that onCreate reads back from the intent. The page talks to the rest of the app only
 * through string events on the default EventBus: the reload button posts "net_fail", and a
 * "net_success" event closes the page. Registration in onCreate and unregistration in onDestroy
 * bound the window in which it can receive that event.
 */
package com.talsaro.sport.health.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.talsaro.sport.R;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.StatusBarUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityNoNetworkError extends ActivitySportBase {
    private String className;
    private RelativeLayout reloadButton;
    private final View.OnClickListener reloadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            EventBus.getDefault().post("net_fail");
        }

    };

    /**
     * The class name travels under the "clazz_name" extra, the same key onCreate reads.
     */
    public static final void start(final Context context, final String clazzName) {
        final Intent intent = new Intent(context, ActivityNoNetworkError.class);
        intent.putExtra("clazz_name", clazzName);
        context.startActivity(intent);
    }

    @Override
    protected boolean hasNavigationBar() {
        return true;
    }

    @Override
    protected boolean isTransparentNavigation() {
        return true;
    }

    @Override
    protected void setUseStatusBarColor(final int statusColor, final int statusFontColor) {
        // The incoming colours are ignored and -1, -1 is always passed to the base class instead.
        super.setUseStatusBarColor(-1, -1);
    }

    @Override
    protected void setSystemStatus() {
        StatusBarUtils.setLightStatusBar(this, false, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_network_error_page);
        setTitle(R.string.string_20000086);

        // Registers before the view is built, so a success event posted during setup can still
        // close the page.
        EventBus.getDefault().register(this);

        final Intent intent = getIntent();
        if (intent != null) {
            className = intent.getStringExtra("clazz_name");
        }

        initView();
    }

    @Override
    protected void adaptImmersion(View view, boolean useStatusBarColor) {
    }

    private void initView() {
        EventReporter.reportEvent(126, 1, 1, null);
        reloadButton = findViewById(R.id.item_btn_reload);
        reloadButton.setOnClickListener(reloadClickListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        // The match ignores case and null events are skipped, so any other string posted on the
        // bus leaves the page open.
        if (event != null && event.equalsIgnoreCase("net_success")) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Returning false leaves the home item unconsumed here, and the base class handler is
            // not reached for it.
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
