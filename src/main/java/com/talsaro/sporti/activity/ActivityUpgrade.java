/*
 * Shows an upgrade prompt built from intent extras: release notes, package size, version name and
 * a Wi-Fi hint. start packs five values into an Intent, and readArguments unpacks them in
 * onCreate, so the two must agree on key names. While the screen is open it tracks connectivity
 * through a registered broadcast receiver and EventBus NetworkState events, and onDestroy releases
 * both. Tapping the upgrade area hands off to the app market when one is installed. When the
 * ignore flag is non-zero, a checkbox stores a per-file "ignore this version" preference.
 */
package com.talsaro.sporti.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.FileUtil;
import com.talsaro.sport.common.utils.NetUtil;
import com.talsaro.sport.health.base.net.NetStatusObserver;
import com.talsaro.sport.health.base.net.NetworkState;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.manager.AppUpdateHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityUpgrade extends ActivityBase implements View.OnClickListener {

    private RelativeLayout upgradeLayout;
    private ImageView closeView;
    private TextView noteView;
    private TextView sizeView;
    private TextView versionView;
    private TextView netStateView;

    private TextView actionLabel;
    private TextView ignoreView;
    private TextView findNewView;

    private String detail;
    private String apkSize;
    private String version;
    private String url;
    private int ignore;

    /**
     * Entry point for callers; the size goes under the "info" key, which readArguments reads back
     * into apkSize.
     */
    public static void start(Context context, String detail, String apkSize, String version, String url, int ignore) {
        Intent intent = new Intent(context, ActivityUpgrade.class);
        intent.putExtra("detail", detail);
        intent.putExtra("info", apkSize);
        intent.putExtra("version", version);
        intent.putExtra("url", url);
        intent.putExtra("ignore", ignore);
        context.startActivity(intent);
    }

    private void setStatusBar() {
        StatusBarUtils.setLightStatusBar(this, true, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        setStatusBar();
        // Must run before bindData and before the ignore logic below, since both use the fields it
        // fills.
        readArguments();

        netStateView = (TextView) findViewById(R.id.tv_net_state);
        upgradeLayout = (RelativeLayout) findViewById(R.id.rl_upgrade);
        closeView = (ImageView) findViewById(R.id.iv_close);
        noteView = (TextView) findViewById(R.id.tv_upgrade_note);
        sizeView = (TextView) findViewById(R.id.tv_size);
        versionView = (TextView) findViewById(R.id.tv_version_name);

        // Needs netStateView, so it comes after the view lookups above.
        setupNetwork();
        bindData();

        // Pairs with the unregister in onDestroy; onEvent receives events only after this call.
        EventBus.getDefault().register(this);
        upgradeLayout.setOnClickListener(this);
        closeView.setOnClickListener(this);

        actionLabel = (TextView) findViewById(R.id.action_label);
        actionLabel.setText(R.string.string_574);

        ignoreView = (TextView) findViewById(R.id.tv_ignore);
        ignoreView.setText(R.string.string_573);

        findNewView = (TextView) findViewById(R.id.tv_find_new);
        findNewView.setText(R.string.string_568);

        CheckBox checkBox = (CheckBox) findViewById(R.id.cb_ignore);
        // Per-update preference suffix: dots in the name FileUtil.getFileName returns for url
        // become underscores, so "app.v2.apk" gives "app_v2_apk" and a preference file named
        // "ignore_version" plus that.
        String fileName = FileUtil.getFileName(url).replace(".", "_");
        // An ignore extra of 0, which is also the default when the extra is absent, hides the
        // opt-out entirely.
        if (ignore == 0) {
            ignoreView.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
        } else {
            // Writes the checkbox's starting state at once, so the preference holds 0 or 1 even if
            // the user never touches the box.
            saveIgnoreState(fileName, checkBox.isChecked());
            // Each toggle overwrites the same key, so the last state wins.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        AppContext.getPreferences("ignore_version" + fileName).edit().putInt("ignore", 1).apply();
                    } else {
                        AppContext.getPreferences("ignore_version" + fileName).edit().putInt("ignore", 0).apply();
                    }
                }
            });
        }
    }

    /**
     * Stores 1 for checked and 0 for unchecked under the key "ignore" in the per-file preferences.
     */
    private void saveIgnoreState(String fileName, boolean checked) {
        if (checked) {
            AppContext.getPreferences("ignore_version" + fileName)
                    .edit()
                    .putInt("ignore", 1)
                    .apply();
        } else {
            AppContext.getPreferences("ignore_version" + fileName)
                    .edit()
                    .putInt("ignore", 0)
                    .apply();
        }
    }

    private void bindData() {
        noteView.setText(detail);
        // The size is formatted into a string resource rather than shown raw.
        sizeView.setText(getString(R.string.string_20000020, apkSize));
        versionView.setText(version);
    }

    private void readArguments() {
        Intent intent = getIntent();
        detail = intent.getStringExtra("detail");
        apkSize = intent.getStringExtra("info");
        version = intent.getStringExtra("version");
        url = intent.getStringExtra("url");
        // Defaults to 0, which hides the ignore option when the extra is missing.
        ignore = intent.getIntExtra("ignore", 0);
    }

    /**
     * Shows the current Wi-Fi state immediately, then registers the receiver; the null check keeps
     * a second call from registering it twice.
     */
    private void setupNetwork() {
        updateNetState(NetUtil.isWifiConnected(this));
        if (networkObserver == null) {
            networkObserver = new NetStatusObserver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkObserver, filter);
        }
    }

    /**
     * A Wi-Fi connection shows a hint text, and anything else clears the label.
     */
    private void updateNetState(boolean isWifi) {
        if (isWifi) {
            netStateView.setText(R.string.string_572);
        } else {
            netStateView.setText("");
        }
    }

    /**
     * Delivered on the main thread, so the TextView can be updated directly. Events with
     * isConnected false leave the label as it was.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkState event) {
        if (event.isConnected) {
            if (event.isWifi) {
                updateNetState(true);
            } else {
                updateNetState(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Releases the receiver registered in setupNetwork.
        unregisterReceiver(networkObserver);
    }

    NetStatusObserver networkObserver;

    /**
     * Closing finishes the screen. Tapping the upgrade area does nothing when no market app is
     * installed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.rl_upgrade:
                if (AppUpdateHelper.isMarketInstalled(this)) {
                    AppUpdateHelper.openMarketPage(this);
                }
                break;
        }
    }
}
