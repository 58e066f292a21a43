/*
 * Blocking update screen, started through start with a message and an APK URL. It shows the
 * message, shows a Wi-Fi label while Wi-Fi is connected, and offers an install dialog at once if
 * the APK for that URL is already downloaded. Tapping the upgrade area opens the store page when a
 * market app is installed. Closing or going back closes every sport activity, and back also ends
 * the process. A connectivity receiver and an EventBus subscription are both set up in onCreate
 * and both released in onDestroy.
 */
package com.talsaro.sporti.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.utils.FileUtil;
import com.talsaro.sport.common.utils.NetUtil;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.net.NetStatusObserver;
import com.talsaro.sport.health.base.net.NetworkState;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.dialog.InstallDialog;
import com.talsaro.sporti.manager.AppUpdateHelper;
import com.talsaro.sporti.manager.AppUpdateManager;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityForceUpdate extends ActivityBase implements View.OnClickListener {
    private TextView forceUpdateView;
    private RelativeLayout upgradeLayout;
    private ImageView closeView;
    private TextView wifiStateView;

    /**
     * Filled only from intent extras; null when the extras are missing.
     */
    private String info;
    private String apkUrl;
    private TextView actionLabel;

    private void setStatusBar() {
        StatusBarUtils.setLightStatusBar(this, true,false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update);

        setStatusBar();

        // Must run before showInfo and the download check, because both read these fields.
        readIntentExtras();

        forceUpdateView = findViewById(R.id.tv_force_update);
        wifiStateView = findViewById(R.id.tv_wifi_state);
        upgradeLayout = findViewById(R.id.rl_force_upgrade);
        closeView = findViewById(R.id.iv_close);

        showInfo();
        registerNetReceiver();

        EventBus.getDefault().register(this);
        upgradeLayout.setOnClickListener(this);
        closeView.setOnClickListener(this);

        actionLabel = findViewById(R.id.action_label);
        actionLabel.setText(R.string.string_574);

        boolean isDownloaded = AppUpdateManager.isApkDownloaded(apkUrl);
        // The name is taken from the URL and passed on to installApk, which looks for it inside
        // the download folder.
        String fileName = FileUtil.getFileName(apkUrl);

        if(isDownloaded){
            showInstallDialog(fileName);
        }
    }


    private void showInfo() {
        forceUpdateView.setText(info);
    }

    /**
     * Looks for the name inside a fixed yodoapk folder on external storage and does nothing if the
     * file is absent. On API 24 and later the file is shared through the FileProvider authority
     * with a read grant, because plain file URIs cannot be handed to other apps there; older
     * versions use a file URI directly.
     */
    private void installApk(String path) {
        String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "yodoapk" + File.separator;
        File dir = new File(file_path);
        File file = new File(dir, path);
        if (file.exists()) {
            if (Build.VERSION.SDK_INT >= 24) {
                Uri apkUri;
                apkUri = FileProvider.getUriForFile(this, "com.talsaro.sporti.fileProvider", file);
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                // A failed launch is swallowed, so the dialog's install action then has no visible
                // effect.
                try {
                    startActivity(install);
                } catch (Exception e) {

                }
            } else {
                try {
                    String[] commands = {"chmod", "777", file.toString()};
                    ProcessBuilder builder = new ProcessBuilder(commands);
                    builder.start();
                } catch (IOException e) {

                }
                Uri uri = Uri.fromFile(file);
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.setDataAndType(uri, "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(install);
            }
        }
    }

    public void showInstallDialog(final String file_path) {
        InstallDialog installDialog = new InstallDialog(this);
        installDialog.setListener(new InstallDialog.InstallListener() {
            @Override
            public void onInstall() {
                installApk(file_path);
            }
        });
        // The dialog is shown only while the activity is not finishing.
        if(!isFinishing()&&!installDialog.isShowing()){
            installDialog.show();
        }
    }


    /**
     * The extra keys must match the ones read in readIntentExtras.
     */
    public static void start(Context context, String info, String apkUrl) {
        Intent intent = new Intent(context, ActivityForceUpdate.class);
        intent.putExtra("INFO", info);
        intent.putExtra("APK_URL", apkUrl);
        context.startActivity(intent);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        info = intent.getStringExtra("INFO");
        apkUrl = intent.getStringExtra("APK_URL");
    }

    NetStatusObserver netStatusObserver;
    private void registerNetReceiver() {
        // The label is set from the current Wi-Fi state first, because the receiver only reports
        // later changes; the null check prevents a second registration.
        updateWifiState(NetUtil.isWifiConnected(this));
        if (netStatusObserver == null) {
            netStatusObserver = new NetStatusObserver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(netStatusObserver, intentFilter);
        }
    }

    private void updateWifiState(boolean connected){
        if(connected){
            wifiStateView.setText(R.string.string_572);
        }else{
            wifiStateView.setText("");
        }
    }

    /**
     * Runs on the main thread because it updates a view. Disconnected events are ignored, so the
     * label keeps its last value until a connected event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkState networkState){
        if(networkState.isConnected){
            if(networkState.isWifi){
                updateWifiState(true);
            }else{
                updateWifiState(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both registrations made in onCreate are released here.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(netStatusObserver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:{
                ActivitySportBase.closeAll();
                finish();
                break;
            }
            case R.id.rl_force_upgrade:{
                // With no market app installed, the tap does nothing.
                if(AppUpdateHelper.isMarketInstalled(this)){
                    AppUpdateHelper.openMarketPage(this);
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back cannot return into the app: all sport activities close, this one finishes, and the
        // process exits.
        ActivitySportBase.closeAll();
        finish();
        System.exit(0);
    }
}
