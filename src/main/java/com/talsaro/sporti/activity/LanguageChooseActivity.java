/*
 * Lists the available languages, lets the user pick one and applies the choice. The list comes
 * from AppConfig's languageMap of downloadable packages, or from LanguageManager's
 * supportedLanguages when that map is empty. A row click stores the selection, and the right nav
 * button confirms it. Confirming saves the language and downloads its XML package when the local
 * copy is missing or its MD5 differs. It then broadcasts the change to three receivers and opens
 * LoginSelectActivity. Because the activity is a FileDownloader.CompleteListener, the download
 * path resumes in onComplete. The order of calls matters: needsLanguageDownload sets languageFile,
 * which confirmSelection then passes to the downloader.
 */
package com.talsaro.sporti.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.download.FileDownloader;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.StringUtils;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.appconfig.AppConfig;
import com.talsaro.sport.health.appconfig.StoragePaths;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.permission.PermissionRequestCode;
import com.talsaro.sport.health.base.permission.PermissionUtils;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sport.language.LanguageManager;
import com.talsaro.sport.language.LanguagePackage;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.LanguageAdapter;
import com.talsaro.sporti.bean.LabelInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LanguageChooseActivity extends ActivitySportBase implements FileDownloader.CompleteListener {

    //================================================================//
    //■  基础属性
    //================================================================//
    private RecyclerView languageList;
    private LanguageAdapter languageAdapter;
    /**
     * Stays null until a row is clicked; confirmSelection then treats null as "no change" and only
     * closes the screen.
     */
    private LabelInfo selectedLanguage;
    /**
     * Read in loadLanguages and compared case-insensitively against the selection in later steps.
     */
    private String currentLanguage; //当前在用语言
    /**
     * Set only inside needsLanguageDownload, so it is valid only after that method runs for the
     * current selection.
     */
    private File languageFile;
    //================================================================//
    //■  重写基类方法
    //================================================================//
    @Override
    protected String navRightContent() {
        // Label of the right nav button, whose click confirms the selection.
        return getString(R.string.string_162);
    }


    @Override
    protected void setUseStatusBarColor(int statusBarColor, int statusBarContentColor) {


        // Ignores both arguments and always passes white for the bar color and the content color.
        super.setUseStatusBarColor(Color.WHITE, Color.WHITE);

    }

    @Override
    protected void setSystemStatus() {

        StatusBarUtils.setLightStatusBar(this, false, true);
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
    protected void adaptImmersion(View view, boolean z) {}

    /**
     * Confirming happens only through this button; back just closes the screen without saving.
     */
    @Override
    public void onNavRightBnClicked() {
        confirmSelection();
    }


    //================================================================//
    //■  基类活动方法重载
    //================================================================//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_choose);
        setTitle(R.string.string_106);
        initRecycler();
        loadLanguages();
        // Asks for storage permission on open. Downloads go to a file under
        // StoragePaths.getLocalDir().
        PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionRequestCode.getCode(PermissionRequestCode.kRequestCodeStorage));
    }

    private void loadLanguages() {
        List<LabelInfo> list = new ArrayList<>();
        LinkedHashMap<String, LanguagePackage> map = AppConfig.getInstance().languageMap;
        currentLanguage = LanguageManager.getInstance().getSavedLanguageId();
        // Fallback path when no downloadable packages are configured: the rows carry only an id, a
        // display name and the selected flag.
        if (map.isEmpty()) {
            String[] languageArray = LanguageManager.getInstance().supportedLanguages;
            for (int i = 0; i < languageArray.length; i++) {
                String languageId = languageArray[i];
                LabelInfo labelInfo = new LabelInfo();
                labelInfo.subtitle = languageId;
                labelInfo.title = LanguageManager.getLanguageName(AppContext.getContext(), languageId);
                // Case-insensitive, so a saved "EN" marks the "en" row as selected.
                labelInfo.selected = currentLanguage.equalsIgnoreCase(languageId);
                list.add(labelInfo);
            }
        } else {
            // languageMap is a LinkedHashMap, so rows keep the map's insertion order.
            for (Map.Entry<String, LanguagePackage> entry : map.entrySet()) {
                LanguagePackage languagePackage = entry.getValue();
                LabelInfo labelInfo = new LabelInfo();
                labelInfo.subtitle = languagePackage.languageId;
                labelInfo.title = languagePackage.languageName;
                // In this branch the row is matched on languageOsName rather than languageId. The
                // fields below carry the package URL, MD5 and OS name that needsLanguageDownload
                // and saveLanguage read later.
                labelInfo.selected = currentLanguage.equalsIgnoreCase(languagePackage.languageOsName);
                labelInfo.content = languagePackage.packageUrl;
                labelInfo.extra = languagePackage.md5;
                labelInfo.remark = languagePackage.languageOsName;
                list.add(labelInfo);
            }
        }
        languageAdapter.a(list);
    }

    private void initRecycler() {
        languageList = findViewById(R.id.rv_language_choose);
        languageList.setLayoutManager(new LinearLayoutManager(this));
        languageAdapter = new LanguageAdapter();
        languageAdapter.a(itemClickListener);
        languageList.setAdapter(languageAdapter);
    }

    /**
     * Sets selected to true only at the clicked position and false everywhere else. For example,
     * clicking position 2 of 4 leaves index 2 as the only selected row. The clicked entry is then
     * remembered for confirmation.
     */
    private final BaseQuickAdapter.b_2 itemClickListener = new BaseQuickAdapter.b_2() {
        @Override
        public void b(BaseQuickAdapter adapter, View view, int position) {
            List<LabelInfo> data = adapter.g();
            LabelInfo languageInfo = data.get(position);
            for (int i = 0; i < data.size(); i++) {
                LabelInfo labelInfo = data.get(i);
                labelInfo.selected = (position == i);
            }
            adapter.a(data);
            selectedLanguage = languageInfo;
        }
    };

    private void confirmSelection() {
        if (selectedLanguage == null) {
            finish();
            return;
        }
        // Saved before any download, so the choice stays stored even if the download later fails.
        LanguageManager.getInstance().saveLanguage(selectedLanguage.subtitle, selectedLanguage.remark);
        // The download path returns early; the broadcast and navigation then happen in onComplete.
        if (needsLanguageDownload(selectedLanguage)) {
            showProgress();
            FileDownloader fileDownloader = new FileDownloader(selectedLanguage.content, languageFile);
            fileDownloader.addListener(this);
            fileDownloader.start();
            return;
        }
        // Broadcasts only when the chosen id differs from the current one, ignoring case.
        if (selectedLanguage != null && !currentLanguage.equalsIgnoreCase(selectedLanguage.subtitle)) {
            broadcastLanguageChange();
        }
        // Calls closeExpect with this activity, opens LoginSelectActivity from the application
        // context, then finishes itself.
        ActivityBase.closeExpect(this);
        ActivityBase.open(AppContext.getContext(), LoginSelectActivity.class);
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Returns false when there is no selection, no package URL, or the chosen OS name equals the
     * current language. Otherwise it looks for remark + ".xml" in the local directory; for
     * example, remark "fr" gives "fr.xml". An existing file whose MD5 matches extra (ignoring
     * case) means no download is needed. A mismatch deletes the file and returns true.
     */
    private boolean needsLanguageDownload(LabelInfo selectedLanguage) {
        if (selectedLanguage == null || TextUtils.isEmpty(selectedLanguage.content) || currentLanguage.equalsIgnoreCase(selectedLanguage.remark)) {
            return false;
        }
        InputStream inputStream = null;
        try {
            String fileName = selectedLanguage.remark + ".xml";
            languageFile = new File(StoragePaths.getLocalDir(), fileName);
            if (languageFile != null && languageFile.exists()) {
                inputStream = new FileInputStream(languageFile);
            }
            // StringUtils.toMd5String hashes whatever the library call produces from the stream.
            // When no file exists, no stream is opened and the hash is not computed.
            String fileMd5 = inputStream != null ? StringUtils.toMd5String(com.litesuits.common.b.b_2.a(inputStream)) : "";
            if (fileMd5.equalsIgnoreCase(selectedLanguage.extra)) {
                return false;
            }
            // Deletes the mismatched copy so the download writes a fresh file at the same path.
            languageFile.delete();
        } catch (Throwable t) {
            LogHelper.error("tryConfigLanguage", "downloadLanguageLocal asset mad5 error:" + t.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        // Also reached after a caught exception, so a failed check leads to a fresh download.
        return true;
    }

    @Override
    public void onComplete(FileDownloader fileDownloader, ApiResult apiResult) {
        dismissProgress();
        // On success it broadcasts without comparing against currentLanguage, then navigates the
        // same way as confirmSelection.
        if (apiResult.isSuccess()) {
            broadcastLanguageChange();
            ActivityBase.closeExpect(this);
            LoginSelectActivity.open(this, LoginSelectActivity.class);
            finish();
        } else {
            // On failure the screen stays open with progress hidden. The language was already
            // saved in confirmSelection.
            ToastUtils.showShortToast(this, apiResult.getMessage());
        }
    }

    /**
     * Sends the same action three times. Each intent names its receiver class in this package
     * explicitly, so each broadcast is delivered only to that class.
     */
    private void broadcastLanguageChange() {
        Intent languageIntent = new Intent("com.talsaro.sport.language.action.CHANGE_LOCAL");
        languageIntent.setComponent(new ComponentName(getPackageName(), "com.talsaro.sport.language.LocalLanguageReceiver"));
        AppContext.getContext().sendBroadcast(languageIntent);
        Intent languageIntent0 = new Intent("com.talsaro.sport.language.action.CHANGE_LOCAL");
        languageIntent0.setComponent(new ComponentName(getPackageName(), "com.talsaro.sport.language.LocalLanguageRunReceiver"));
        AppContext.getContext().sendBroadcast(languageIntent0);
        Intent languageIntent1 = new Intent("com.talsaro.sport.language.action.CHANGE_LOCAL");
        languageIntent1.setComponent(new ComponentName(getPackageName(), "com.talsaro.sport.language.LocalLanguageRemoteReceiver"));
        AppContext.getContext().sendBroadcast(languageIntent1);
    }
}
