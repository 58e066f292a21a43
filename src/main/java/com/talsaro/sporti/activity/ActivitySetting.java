/*
 * Builds the settings screen as a list of selectable rows plus a footer action whose label depends
 * on login state, and routes row taps to language, voice, update-check, log-upload and other
 * settings screens. loadSettingItems fills the list from string resources and stored config, and
 * the item click listener branches on each row's spanSize, changes the row and passes the list
 * back to the adapter. The version row's loading flag comes from a JSON text stored under
 * app_version_info. readVersionInfo parses that text before the list is built, and checkUpdate
 * rewrites it after a server check. The footer asks for confirmation before logout, which signs
 * out of the provider, records the last login and returns to login selection.
 */
package com.talsaro.sporti.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.AndroidUtil;
import com.talsaro.sport.common.utils.FileUtil;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.account.FacebookLogin;
import com.talsaro.sport.health.base.account.GoogleLogin;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.net.NetStatusObserver;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.controller.HomeRouter;
import com.talsaro.sport.health.controller.RunNavigator;
import com.talsaro.sport.health.util.ResultCallback;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sport.health.voice.VoiceManager;
import com.talsaro.sport.health.out.TalsaroSdk;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.SettingAdapter;
import com.talsaro.sporti.bean.SelectableItem;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;
import com.talsaro.sporti.fitness.activity.ActivityCourseBreak;
import com.talsaro.sporti.fitness.activity.ActivityCourseBreakTranslucent;
import com.talsaro.sporti.health.view.HealthSportInfoActivity;
import com.talsaro.sporti.manager.AppUpdateHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivitySetting extends ActivitySportBase {
    private RecyclerView settingList;
    private SettingAdapter settingAdapter;
    private TextView footerActionView;
    private ProgressDialog progressDialog;
    private JSONObject versionInfo;
    private boolean needUpdate;

    @Override
    protected boolean hasNavigationBar() {
        return true;
    }

    @Override
    protected boolean isTransparentNavigation() {
        return true;
    }

    /**
     * Ignores the requested color and alpha and always passes -1, -1 to the base implementation.
     */
    @Override
    protected void setUseStatusBarColor(int color, int alpha) {
        super.setUseStatusBarColor(-1, -1);
    }

    /**
     * Empty and does not call super, so the base implementation is skipped for this screen.
     */
    @Override
    protected void adaptImmersion(View titleView, boolean fontIconDark) {

    }

    @Override
    protected void setSystemStatus() {
        StatusBarUtils.setLightStatusBar(this,false,true);
    }

    /**
     * readVersionInfo must run before loadSettingItems because the version row copies needUpdate.
     * initViews must also run before it, because loadSettingItems uses settingAdapter, which is
     * null until initViews creates it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(R.string.string_121);
        readVersionInfo();
        initViews();
        loadSettingItems();
    }

    /**
     * Rows are appended in display order, with SelectableItem(2) entries placed between groups.
     * The voice row carries its on/off state in visible, seeded from AppConfig. The version row
     * shows ApiClient.appVersionName and takes loading from needUpdate.
     */
    private void loadSettingItems() {
        List<SelectableItem> selectableItems = new ArrayList<>();
        SelectableItem selectableItem = new SelectableItem(0, 0);
        selectableItem.title = getString(R.string.string_10000021);
        selectableItem.subtitle = getString(R.string.string_20000025);
        selectableItems.add(selectableItem);
        selectableItems.add(new SelectableItem(2));
        selectableItem = new SelectableItem(1 , 1);
        selectableItem.title = getString(R.string.string_127);
        selectableItem.visible = AppConfig.getInstance().isVoiceSwitch();
        selectableItems.add(selectableItem);
        selectableItems.add(new SelectableItem(2));

        selectableItem = new SelectableItem(5, 0);
        selectableItem.title = getString(R.string.string_770);
        selectableItems.add(selectableItem);

        selectableItem = new SelectableItem(6, 0);
        selectableItem.title = getString(R.string.string_771);
        selectableItems.add(selectableItem);

        selectableItems.add(new SelectableItem(2));
        selectableItem = new  SelectableItem(4 , 3);
        selectableItem.title = getString(R.string.string_131);
        selectableItem.subtitle = ApiClient.appVersionName;
        selectableItem.loading = needUpdate;
        selectableItems.add(selectableItem);
        selectableItem = new SelectableItem(3, 0);
        selectableItem.title = getString(R.string.string_133);
        selectableItems.add(selectableItem);

        // This extra row is added only when the app is debuggable, and it is handled by case 100
        // of the click listener.
        if(AndroidUtil.isDebuggable(this)){
            selectableItem = new SelectableItem(100, 0) ;
            selectableItem.title = "测试";
            selectableItems.add(selectableItem);
        }

        settingAdapter.a(selectableItems);
    }

    /**
     * The footer is inflated without a parent and gets its own click listener. Its label is chosen
     * once, here, from the login state at creation.
     */
    private void initViews() {
        settingList = findViewById(R.id.setting_list);
        settingAdapter = new SettingAdapter();
        View footer = LayoutInflater.from(this).inflate(R.layout.footer_setting, null);
        footerActionView = footer.findViewById(R.id.item_action);
        footerActionView.setOnClickListener(footerClickListener);
        settingAdapter.d(footer);

        settingList.setLayoutManager(new LinearLayoutManager(this));
        settingAdapter.a(itemClickListener);
        settingList.setAdapter(settingAdapter);
        if (AccountHelper.getAccount().hasLogin()) {
            footerActionView.setText(getString(R.string.string_134));
        } else {
            footerActionView.setText(getString(R.string.string_20000051));
        }
    }

    /**
     * Branches on the tapped row's spanSize. Any change made to the row here happens before
     * itemList is passed to settingAdapter.a after the switch. checkUpdate later searches the list
     * for the row whose spanSize is 4.
     */
    private final BaseQuickAdapter.b_2 itemClickListener = new BaseQuickAdapter.b_2() {
        @Override
        public void b(BaseQuickAdapter adapter, View view, int position) {
            List<SelectableItem> itemList = adapter.g();
            SelectableItem selectableItem = itemList.get(position);
            switch (selectableItem.spanSize){
                case 0:
                    EventReporter.reportEvent(124,5,1,null);
                    Intent languageIntent = new Intent(ActivitySetting.this , LanguageChooseActivity.class);
                    startActivity(languageIntent);
                    break;
                // Flips visible and uses the new value everywhere: the reported event (1 for on, 0
                // for off), VoiceManager and the stored AppConfig switch. Because the switch is
                // stored, the next loadSettingItems seeds the row from it.
                case 1:
                    selectableItem.visible = !selectableItem.visible;

                    if(selectableItem.visible){
                        EventReporter.reportEvent(124,8,1,null);
                    }else{
                        EventReporter.reportEvent(124,8,0,null);
                    }
                    VoiceManager.getInstance().setEnabled(selectableItem.visible);
                    AppConfig.getInstance().setVoiceSwitch(selectableItem.visible);
                    break;
                // Starts a log upload with fromUser set to true, so the start and result toasts
                // are shown.
                case 3:
                    refreshData(true);
                    break;
                case 7:
                    HealthSportInfoActivity.start("723" ,ActivitySetting.this);
                    break;
                case 4:
                    EventReporter.reportEvent(124,7,1,null);
                    checkUpdate();
                    break;
                case 100:
                    Intent intent = new Intent();
                    intent.setClass(ActivitySetting.this, ActivityTest.class);
                    startActivity(intent);
                    break;
                case 5:
                    ActivityBase.open(ActivitySetting.this , ActivitySecret.class);
                    break;
                case 6:
                    ActivityBase.open(ActivitySetting.this , ActivitySettingMsg.class);
                    break;
                case 8:
                    ActivityTest.start(ActivitySetting.this);
                    break;
                // Uses ActivityCourseBreak only on API 26 (Android O) and the translucent variant
                // on every other version.
                case 9:
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                        ActivityCourseBreak.start(ActivitySetting.this, 7, 1, "测试竖屏", "");
                    } else {
                        ActivityCourseBreakTranslucent.start(ActivitySetting.this, 7, 1, "测试竖屏", "");
                    }
                    break;
                default:
                    break;
            }

            settingAdapter.a(itemList);
        }
    };

    /**
     * Dismisses a progress dialog that is still showing so it is not left attached to the
     * destroyed activity's window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(progressDialog!=null){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Reads the server response that checkUpdate cached. A missing or empty value, or text that is
     * not valid JSON, leaves versionInfo null and needUpdate false. Only need_update equal to 1
     * sets the flag, so 0, 2 or an absent key all mean no update.
     */
    private void readVersionInfo() {
        String s = AppContext.getDefaultPreferences().getString("app_version_info", null);
        if(!TextUtils.isEmpty(s)) {
            try {
                versionInfo = new JSONObject(s);
                needUpdate = versionInfo.optInt("need_update") == 1;
            }catch (Throwable t) {

            }
        }
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // Sends the current version code. On success the callback caches the returned data object
        // and then chooses between the upgrade screen, the row flag and a toast. Example:
        // need_update 1 with pop_window 0 skips ActivityUpgrade but still marks the version row,
        // while need_update 0 shows the no-update toast whatever pop_window is.
        AppUpdateHelper.checkUpdate(ApiClient.appVersionCode, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                if (apiResult.isSuccess()) {
                    DebugLog.error("Main", "onCreate update : " + apiResult.getBody().toString());
                    JSONObject dataJson = apiResult.getBody().optJSONObject("data");
                    int needUpdate = dataJson.optInt("need_update");
                    int popWindow = dataJson.optInt("pop_window");
                    int ignore = dataJson.optInt("ignore");
                    String info = dataJson.optString("info");
                    String version = dataJson.optString("version");
                    String apk_size = dataJson.optString("apk_size");
                    String apk_url = dataJson.optString("apk_url");
                    int red_point = dataJson.optInt("red_point");
                    String tag = FileUtil.getFileName(apk_url).replace(".", "_");
                    // Saved before any UI decision is made, so readVersionInfo sees the same
                    // need_update the next time this screen is created.
                    AppContext.getDefaultPreferences().edit().putString("app_version_info", dataJson.toString()).apply();
                    if (needUpdate == 1 && popWindow == 1) {
                        String apkUrl = apiResult.getBody().optJSONObject("data").optString("apk_url");
                        String tag1 = FileUtil.getFileName(apkUrl);
                        showUpgrade(info, version, apkUrl, apk_size, ignore);
                    }
                    // Marks only the first row with spanSize 4 (the version row) as loading. When no update is
                    // needed, a toast is shown instead.
                    if (needUpdate == 1) {
                        List<SelectableItem> itemList = settingAdapter.g();
                        if (itemList != null && itemList.size() > 0) {
                            for (int index = 0; index < itemList.size(); index++) {
                                SelectableItem selectableItem = itemList.get(index);
                                if (selectableItem.spanSize == 4) {
                                    selectableItem.loading = true;
                                    break;
                                }
                            }
                        }
                        settingAdapter.a(itemList);
                    } else {
                        showToast(R.string.string_142);
                    }
                } else if (apiResult.isBlocked()) {
                    String url = apiResult.getBody().optJSONObject("data").optString("apk_url");
                    showForceUpdate(url);
                }
            }
        });
    }

    /**
     * Opens ActivityForceUpdate with string_582 as its text and the given download URL.
     */
    public void showForceUpdate(String url) {
        ActivityForceUpdate.start(this, this.getString(R.string.string_582), url);
    }

    /**
     * ActivityUpgrade.start takes apkSize before version, which is the reverse of this method's
     * parameter order.
     */
    public void showUpgrade(String text, String version, String url, String apkSize, int ignore){
        ActivityUpgrade.start(this, text, apkSize, version, url, ignore);
    }

    /**
     * Only the footer's item_action view is set to use this listener. Confirming disables the
     * footer first, so a second tap cannot start another logout while the first one runs. The
     * dialog is not shown once the activity is finishing.
     */
    private final View.OnClickListener footerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.item_action){
                ConfirmInfoDialog confirmInfoDialog = new ConfirmInfoDialog(ActivitySetting.this);
                confirmInfoDialog.setTitleText(getString(R.string.string_679));
                confirmInfoDialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        footerActionView.setEnabled(false);
                        logout();
                    }
                });
                if (!isFinishing()) {
                    confirmInfoDialog.show();
                }
            }
        }
    };

    /**
     * Set before a refresh request and cleared in onSuccess and onFailure. While it is set,
     * refreshData returns at once.
     */
    private boolean isRefreshing = false;

    /**
     * fromUser controls only the toasts. The in-progress guard and the connection check apply to
     * every caller. Example: a second tap while the first upload is pending returns at the
     * isRefreshing check without any toast.
     */
    public void refreshData(boolean fromUser) {
        if(isRefreshing){
            return;
        }
        if (!NetStatusObserver.getCurrentState().isConnected) {
            showToast(getString(R.string.string_20000087));
            return;
        }

        isRefreshing = true;
        if (fromUser) {
            showMessage(getString(R.string.string_309));
        }

        HomeRouter.getInstance().uploadLogs(this, new ResultCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                isRefreshing = false;
                if (fromUser) {
                    if (result.isSuccess()) {
                        showMessage(getString(R.string.string_199));
                    } else {
                        showMessage(getString(R.string.string_135));
                    }
                }
            }

            @Override
            public void onFailure(String reason) {
                isRefreshing = false;
                if (fromUser) {
                    showMessage(reason);
                }
            }
        });

        // Reached only when both checks pass. It runs as soon as uploadLogs returns and does not
        // wait for either callback.
        RunNavigator.getInstance().getAutoStepStarter().start(AppContext.getContext());
    }

    public void showMessage(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * The stored login way picks the provider sign-out: 4 signs out of Facebook, 5 signs out of
     * Google and 6 clears WebView cookies. Other values do nothing provider-specific. The progress
     * dialog shown first is not dismissed here; finish ends the screen and onDestroy dismisses the
     * dialog. Any exception is only printed and logged, and the screen stays open.
     */
    private void logout() {
        try {
            ensureProgressDialog();
            if (AccountHelper.getAccount().hasLogin()) {
                int loginWay = AppConfig.getInstance().getPersonLoginWay();
                if(loginWay == 4){
                    FacebookLogin.getInstance().logout();
                }else if(loginWay ==5){
                    GoogleLogin.getInstance().logout();
                }else if(loginWay==6){
                    // CookieSyncManager.createInstance runs before CookieManager is used, which
                    // older Android versions require.
                    CookieSyncManager.createInstance(this);
                    CookieManager.getInstance().removeAllCookie();
                }
                // Runs before TalsaroSdk.get().logout(), so it reads the account that is signing
                // out.
                saveLoginInfo();
            }
            TalsaroSdk.get().logout();
            // closeExpect is passed this activity. LoginSelectActivity is opened with the
            // application context, and then finish closes this screen.
            ActivityBase.closeExpect(this);
            LoginSelectActivity.open(AppContext.getContext() , LoginSelectActivity.class);
            finish();
        } catch (Throwable t) {
            t.printStackTrace();
            DebugLog.error("logout_ex", "ActivitySetting error :" + t.getMessage());
        }
    }

    /**
     * Stores the login way and the user id under last_login_type and last_login_id in
     * AccountHelper's cache. It is called only from logout, and only when hasLogin() is true.
     */
    private void saveLoginInfo(){
        AccountHelper.getCache().putInt("last_login_type", AppConfig.getInstance().getPersonLoginWay());
        AccountHelper.getCache().putString("last_login_id", AccountHelper.getAccount().getUserInfo().getId());
    }

    /**
     * Creates the dialog once and reuses it. The back key can cancel it, but touches outside it
     * cannot. It is shown only while the activity is not finishing and the dialog is not already
     * showing, so repeated calls do not stack dialogs.
     */
    private void ensureProgressDialog() {
        if (progressDialog == null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if(!isFinishing() && !progressDialog.isShowing()){
            progressDialog.show();
        }
    }
}
