/*
 * Hosts a web page in a tab-style LinearLayout. The constructors store the activity and start URL,
 * then init inflates the layout, binds the title-bar views and clicks, and configures the WebView
 * once: settings, cache directory, user-agent suffix, JavaScript bridge, clients and cookies, then
 * the load. Load progress drives the back, close and share buttons and ends pull-to-refresh.
 * goBack walks the WebView history past configured intermediate pages, or hands control to the
 * finish listener. EventBus events push audio commands into the page and refresh cache and cookies
 * on network changes, and release unregisters and destroys the WebView.
 */
package com.talsaro.sporti.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.litesuits.common.utils.HandlerUtil;
import com.talsaro.ad.base.ShareLauncher;
import com.talsaro.sport.common.base.ReleaseAble;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.utils.StringUtils;
import com.talsaro.sport.common.widget.refreshlayout.TwinklingRefreshLayout;
import com.talsaro.sport.common.widget.refreshlayout.listener.RefreshListener;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.net.NetworkState;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.base.report.NetworkHelper;
import com.talsaro.sport.health.data.NotificationUtils;
import com.talsaro.sport.health.util.WebUrlFilter;
import com.talsaro.sport.language.LanguageManager;
import com.talsaro.sporti.R;
import com.talsaro.sporti.api.SupportApi;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TabGroupRun extends LinearLayout implements ReleaseAble {

    protected RelativeLayout titleLayout = null;
    protected TextView shareButton;
    protected TextView actionButton;
    protected ImageView failedImage = null;
    protected TextView failedText = null;
    protected TextView loadingText = null;
    /**
     * Told when a load reaches 100 percent, but only while the API client reports a network
     * connection.
     */
    PageTimeListener loadFinishListener;
    protected RelativeLayout failedLayout = null;
    protected RelativeLayout netControlLayout = null;
    /**
     * Both constructors overwrite this default before init runs, because field initializers run
     * right after super() and before the constructor body.
     */
    private String url = "https://sslgrouprun.groupsite.example/main?user_id=" + AccountHelper.getUid();
    /**
     * Replaced in initWebView by a fresh path from WebUrlFilter.newImagePath before the camera
     * file is prepared.
     */
    private String cameraPath = AppConfig.getInstance().getStoragePath()
            + "/topic_pic.jpg";
    private File cameraFile = null;
    protected View progressBar = null;
    protected RelativeLayout flowerLayout;
    public String tag = getClass().getSimpleName();
    protected ImageButton backButton = null;
    private long userId = AccountHelper.getUid();

    private String entryUrl;
    private Activity activity;

    protected TwinklingRefreshLayout refreshLayout;

    /**
     * Called from both constructors after activity, url and entryUrl are assigned. The steps run
     * in this order because initWebView needs the views found by initViews and the activity for
     * its cache directory.
     */
    public void init(Context context) {
        inflate(context, R.layout.tab_main_group_run, this);
        initViews();
        bindClickListeners();
        initWebView();
    }

    /**
     * Looks up every view the rest of the class touches, sets up pull-to-refresh without
     * over-scroll or load-more, and decides what the right-hand action button shows.
     */
    private void initViews() {
        titleLayout = findViewById(R.id.tab_web_view_title);
        shareButton = findViewById(R.id.title_group_run_share);
        actionButton = findViewById(R.id.navi_action_complete);
        failedImage = findViewById(R.id.loading_failed);
        failedText = findViewById(R.id.loading_failed_text);
        loadingText = findViewById(R.id.text1);
        failedLayout = findViewById(R.id.loading_failed_layout);
        netControlLayout = findViewById(R.id.group_run_net_control);
        progressBar = findViewById(R.id.progressBar);

        backButton = findViewById(R.id.title_group_run_left);
        webView = findViewById(R.id.group_run_wb);
        flowerLayout = findViewById(R.id.rlt_flower_layout);
        titleText = findViewById(R.id.title_text_content);

        refreshLayout = findViewById(R.id.web_refreshLayout);
        refreshLayout.setTips(AccountHelper.getLoadingInfos());
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);

        refreshLayout.setNestedScrollingEnabled(true);

        // The activity is already set here because the constructors assign it before calling init.
        if (activity != null && !activity.isFinishing())
            disableAccessibilityState(activity);


        // The shop URL gets an icon-only action button and the vapps URL gets a text button. The
        // click handler in bindClickListeners tests the same two conditions, so both places must
        // change together.
        if (url.contains("http://shop.runapp.example/?") || (!TextUtils.isEmpty(entryUrl) &&
                entryUrl.equals("http://shop.runapp.example/"))) {
            actionButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_mywook,0,0,0);
            actionButton.setText("");
            actionButton.setVisibility(View.VISIBLE);
        }

        else if (!TextUtils.isEmpty(entryUrl) &&
                entryUrl.equals("https://h5.runapp.example/vapps/garbage")) {
            actionButton.setText(getResources().getString(R.string.string_111));
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One listener serves all three title-bar buttons and tells them apart by view id.
     */
    private void bindClickListeners() {
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.title_group_run_left) {
                    Log.d("webtab","back btn click====");
                    goBack();
                }

                else if (v.getId() == R.id.title_group_run_share) {
                    onShareClick();
                }

                else if (v.getId() == R.id.navi_action_complete){
                    // For the shop URL this reports events around opening the shop's "my" page in
                    // a detail activity. For the vapps URL it asks the page for its share metadata
                    // through JavaScript.
                    if (url.contains("http://shop.runapp.example/?") ||
                            (!TextUtils.isEmpty(entryUrl) && entryUrl.equals("http://shop.runapp.example/"))){
                        EventReporter.reportEvent(143, 1, 1, null);
                        WebActivityDetail_.open(activity,"http://shop.runapp.example/my");
                        EventReporter.reportEvent(151, 2, 1, null);
                    }else if (!TextUtils.isEmpty(entryUrl) && entryUrl.equals("https://h5.runapp.example/vapps/garbage")){
                        Log.d("webtab","share btn click");
                        webView.loadUrl("javascript:MetaShareInfo()");
                    }
                }
            }
        };

        findViewById(R.id.title_group_run_left).setOnClickListener(clickListener);
        findViewById(R.id.title_group_run_share).setOnClickListener(clickListener);
        findViewById(R.id.navi_action_complete).setOnClickListener(clickListener);
    }

    /**
     * Keeps the default entryUrl of null, so none of the entry-specific branches for the shop or
     * vapps URL apply.
     */
    public TabGroupRun(Activity activity, String url) {
        super(activity);
        this.activity = activity;
        this.url = url;
        init(activity);
    }

    public TabGroupRun(Activity activity, String url, String entryUrl) {
        super(activity);
        this.activity = activity;
        this.url = url;
        this.entryUrl = entryUrl;
        init(activity);
    }

    /**
     * Only stores the flag for hasWaitReward.
     */
    public void setHasWaitReward(boolean hasWait){
        this.hasWaitReward = hasWait;
    }

    public void setOnWebLoadFinishListener(PageTimeListener loadFinishListener) {
        this.loadFinishListener = loadFinishListener;
    }

    /**
     * Sends message 0 for a hardware layer or 1 for a software layer, so the layer change runs on
     * the handler's looper and not on the caller's thread.
     */
    public void setHardwareLayerType(boolean needHardwareLayer) {
        Message msg = Message.obtain();
        if (needHardwareLayer) {
            msg.what = 0;
        } else {
            msg.what = 1;
        }
        handler.sendMessage(msg);
    }

    /**
     * Tears down in this order: stop receiving events, tell the page it is going away, release the
     * bridge, detach and destroy the WebView, then drop pending handler messages. Errors from the
     * page call and the destroy are swallowed so the remaining steps still run.
     */
    @Override
    public void release() {
        EventBus.getDefault().unregister(this);

        try {
            // This has to run before destroy, because a destroyed WebView can no longer run
            // JavaScript.
            webView.loadUrl(StringUtils.concat("javascript:", "viewDidDisappear()"));
        } catch (Throwable t) {
        }

        if (jsBridge != null) {
            this.jsBridge.release();
        }

        try {
            if (this.webView != null) {
                removeView(this.webView);
                this.webView.removeAllViews();
                this.webView.destroy();
            }
        } catch (Throwable t) {
        }

        // Clearing the handler drops queued layer-type messages so they cannot reach the destroyed
        // WebView. A later setHardwareLayerType call would find the handler null.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
    }

    protected WebView webView = null;
    private WebJsInterface jsBridge = null;
    /**
     * getContext is usable here because the field initializer runs after super(activity) has
     * stored the context.
     */
    private TabWebViewClient webViewClient = new TabWebViewClient(getContext());
    /**
     * Read in onProgressChanged: while false, every completed load hides the loading overlay.
     */
    private boolean pageReady = false;
    private boolean hasWaitReward = false;

    public interface OnFinishListener {
        void onFinish();
    }
    /**
     * When true, a share-button click loads rightGotoUrl directly and setRightText adds no arrow
     * drawable.
     */
    public boolean directRightGoto = false;
    private boolean useLiteExecutor = false;


    /**
     * Created with no explicit looper, so it uses the looper of the thread that builds the view.
     * Messages 0 and 1 switch the WebView's layer type and any other value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    break;
                case 1:
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    break;
            }

        }
    };

    public OnFinishListener finishListener = null;
    /**
     * Once set, showBackButton and hideBackButton leave the back button alone, except that
     * hideBack still forces it hidden.
     */
    private boolean finishListenerSet = false;

    /**
     * showBackButton runs before the flag is set, so the back button becomes visible once and
     * later progress updates cannot hide it.
     */
    public void setOnFinishListener(OnFinishListener listener) {
        finishListener = listener;
        showBackButton();
        finishListenerSet = true;
    }

    protected TextView titleText = null;

    /**
     * For the vapps entry any title is shown. Otherwise the title is kept only if it is non-null,
     * at most 30 bytes in the platform charset and free of "502", else the previous text stays.
     * For example, "Group Run" is 9 bytes and shown, while a title of eleven three-byte UTF-8
     * characters is 33 bytes and ignored.
     */
    public void setTitle(String title){
        if (!TextUtils.isEmpty(entryUrl) && entryUrl.equals("https://h5.runapp.example/vapps/garbage")) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }else{
            titleText.setVisibility(View.VISIBLE);
            if (title != null && title.getBytes().length <= 30 && title.indexOf("502") == -1){
                titleText.setText(title);
            }
        }
    }

    /**
     * imgUrl is not used. Title "Run" and URL "u" share the title "Run" with the body "Run\nu".
     */
    public void shareText(String imgUrl, String shareUrl, String title){
        ShareLauncher.share(activity, title, title+"\n"+shareUrl);
    }

    /**
     * Posted through the WebView's queue, so it runs on the UI thread after anything the WebView
     * has already queued.
     */
    public void disableRefresh(){
        webView.post(new Runnable() {
            @Override
            public void run() {
                refreshEnabled = false;
                refreshLayout.setEnableRefresh(false);
            }
        });

    }

    public void enableRefresh(){
        HandlerUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setEnableRefresh(true);
            }
        });
    }

    private boolean released = false;
    private boolean initialized = false;
    private boolean refreshEnabled = true;
    public WebView getWebView() {
        return webView;
    }

    public void hideShareButton() {
        HandlerUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Keeps the share button when the current page URL contains "showTitle=true" and hides it
     * otherwise. When the WebView or its URL is null, nothing changes.
     */
    public void hideShareIfNotShop() {
        HandlerUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(webView != null && webView.getUrl() != null){
                    if (webView.getUrl().indexOf("showTitle=true") != -1){
                        return;
                    }
                    shareButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Runs its setup only once: the initialized flag is set at the end, and a released view
     * returns at once. The guard also keeps the EventBus registration below from happening twice.
     */
    public void initWebView() {

        if (released) {
            return;
        }

        if (!initialized) {
            closeButton = findViewById(R.id.bn_close_activity);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    if (finishListener != null) {
                        finishListener.onFinish();
                    }
                }
            });

            // Starts the view's own back-URL list empty before the first page loads.
            backUrls.clear();
            EventBus.getDefault().register(this);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.getSettings().setBlockNetworkImage(false);

            webView.requestFocus();
            // Starts in a software layer; setHardwareLayerType can switch it later through the
            // handler.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            // Sets the cache mode from the current network state and writes the session cookies
            // before the first load.
            refreshCache();

            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);

            webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);// 设置缓冲大小，8M
            String cacheDirPath = activity.getFilesDir().getAbsolutePath()
                    + "/webcache";

            // A plain file at the cache path is deleted first, because mkdir cannot create a
            // directory where a file already exists.
            File cacheDir = new File(cacheDirPath);
            if (cacheDir.exists() && cacheDir.isDirectory()) {
                LogHelper.info(tag, "exist cache dir");
            } else {
                if (cacheDir.exists()) {
                    cacheDir.delete();
                }
                cacheDir.mkdir();
            }
            webView.getSettings().setDatabasePath(cacheDirPath);
            webView.getSettings().setAppCachePath(cacheDirPath);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setAllowFileAccess(true); // 可以读取文件缓存
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(
                        WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }


            // The suffix is appended with no separator, giving text shaped like "<default
            // agent>model=X-osverison=Y-deviceid=...-app=...".
            String ua = webView.getSettings().getUserAgentString();
            StringBuilder sb = new StringBuilder();
            sb.append("model=" + Build.MODEL);
            sb.append("-osverison=" + Build.VERSION.RELEASE);
            sb.append("-deviceid=" + "");
            sb.append("-app=runapp-international");
            String uaSuffix = sb.toString();
            webView.getSettings().setUserAgentString(ua + uaSuffix);

            webView.getSettings().setGeolocationEnabled(true);

            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            // The bridge gets a back-reference to this view so JavaScript calls can drive the
            // title bar, and the share button starts hidden until the page shows it.
            jsBridge = new WebJsInterface(activity);
            webView.addJavascriptInterface(jsBridge, "YDJSInterface");
            jsBridge.setTabGroup(this);
            shareButton.setVisibility(View.GONE);

            webViewClient.setTabGroup(this);
            webView.setWebViewClient(webViewClient);

            // A pull first clears the failure overlay if it is showing, then reloads.
            // onProgressChanged ends the refresh animation when the reload reaches 100 percent.
            refreshLayout.setOnRefreshListener( new RefreshListener() {
                @Override
                public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                    super.onRefresh(refreshLayout);

                    if (failedLayout.getVisibility() == View.VISIBLE) {
                        hideLoading();
                    }
                    reloadPage();
                }

                @Override
                public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                    super.onLoadMore(refreshLayout);

                }
            });

            // Pull-to-refresh is turned off only for URLs that WebUrlFilter reports as no-refresh.
            if (WebUrlFilter.isNoRefreshUrl(url)) {
                this.disableRefresh();
            } else {
                this.enableRefresh();
            }



            webView.setWebChromeClient(new WebChromeClient() {


                @Override
                public void onProgressChanged(WebView view, int progress) {

                    super.onProgressChanged(view, progress);

                    // All work waits for a complete load, so the title-bar buttons reflect the
                    // page that finished and not one still loading.
                    if (progress == 100) {
                        if (loadFinishListener != null) {
                            if (ApiClient.getInstance().isNetworkConnected()) {
                                loadFinishListener.onPageVisible();
                            }
                        }
                        if (refreshLayout != null && refreshLayout.isRefreshing()) {
                            refreshLayout.finishRefreshing();
                        }
                        if (!pageReady) {
                            hideLoading();

                        }
                        if (view.getUrl() == null) {
                            return;
                        }
                        // Reaching the bare shop URL ends the screen through the finish listener.
                        if (view.getUrl().equals("http://shop.runapp.example/") && finishListener != null){
                            finishListener.onFinish();
                        }
                        // The back button shows on pages whose URL contains neither "main" nor the
                        // shop query prefix. For example, a page ".../detail?id=1" shows it and
                        // ".../main?user_id=5" hides it.
                        if (view.getUrl().indexOf("main") == -1 && !view.getUrl().contains("http://shop.runapp.example/?")) {
                            showBackButton();
                        } else {
                            hideBackButton();
                        }
                        updateCloseButton();
                        hideShareForUrl(view);
                        // The remote setting "titleShareBut" holds a comma-separated list of URL
                        // fragments, and a page whose URL contains any of them gets its share
                        // button hidden with its icon cleared.
                        String titleShareBut = NetworkHelper.getInstance().getString("titleShareBut", "");
                        String [] strings = titleShareBut.split(",");

                        for(String s : strings){
                            if (view.getUrl() != null && view.getUrl().indexOf(s) != -1){
                                shareButton.setVisibility(View.GONE);
                                shareButton.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                            }
                        }
                        // Undoes blockImages once the page is complete, so network images load
                        // again.
                        webView.getSettings().setBlockNetworkImage(false);
                    }
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    Log.d("webtab","onReceivedTitle=" + title);
                    // Reads the WebView's own title and not the callback argument, then filters it
                    // through setTitle.
                    setTitle(webView.getTitle());

                }
            });

            // The camera file is prepared after the load is queued: an existing file is deleted
            // and an empty one created. A creation failure is only logged.
            loadUrlSafely(WebUtils.buildUrl(url));
            cameraPath = WebUrlFilter.newImagePath();
            cameraFile = new File(cameraPath);
            if (cameraFile.exists()) {
                cameraFile.delete();
            } else {
                LogHelper.info(tag, "camera file exist");
            }
            try {
                cameraFile.createNewFile();
                LogHelper.info(tag, "camera file create success");
            } catch (IOException e) {
                e.printStackTrace();
                LogHelper.info(tag, "camera file create exception");
            }
            // Cookies are written again here, after the load has been queued, on top of those set
            // earlier through refreshCache.
            syncCookies();
            initialized = true;
        }

    }

    /**
     * Events arrive on the main thread as "id#argument". For example, "start_audio#42" runs
     * startPlayAudio('42') in the page. Text that does not split into exactly two parts leaves
     * both fields empty, so nothing happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        String product_id = "";
        String event_id = "";
        String[] events = event.split("#");
        if (events.length == 2) {
            event_id = events[0];
            product_id = events[1];
        }
        if (event_id.equals("start_audio")) {
            final String audioId = product_id;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:startPlayAudio('" + audioId
                            + "')");
                }
            });
        } else if (event_id.equals("end_audio")) {

            loadUrlSafely("javascript:endPlayAudio('" + product_id + "')");
        }
    }

    /**
     * Any network state change redoes refreshCache: the cache mode follows the new connectivity
     * and the cookies are written again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkState ts) {
        refreshCache();
    }

    /**
     * Hides the share button whenever the WebView has a current URL, whatever that URL is.
     */
    private void hideShareForUrl(WebView view) {
        if (view != null) {
            String url = view.getUrl();
            if (url != null) {
                shareButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pairs with markNeedReload. The flag is cleared before the reload, so each mark causes at
     * most one reload.
     */
    public void reloadIfNeeded() {
        if (needReload) {
            needReload = false;
            if (webView != null) {
                webView.reload();
            }
        }
    }

    /**
     * Only for the shop entry: when the notification permission differs from the last value sent
     * (1 enabled, 0 disabled), the page gets nativeUpdateDeviceInfo with the new value, for
     * example {"notify_auth":1}.
     */
    public void updateNotifyState(){
        if(entryUrl != null && entryUrl.equals("http://shop.runapp.example/")) {
            if (notifyAuth != (NotificationUtils.isNotificationEnabled(activity) ? 1 : 0)) {
                notifyAuth = NotificationUtils.isNotificationEnabled(activity) ? 1 : 0;
                String url = "javascript:nativeUpdateDeviceInfo('" + buildNotifyJson(notifyAuth) + "')";
                webView.loadUrl(url);
            }
        }
    }

    public String buildNotifyJson(int notifyAuth){
        JSONObject json = new JSONObject();
        try {
            json.put("notify_auth",notifyAuth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public void markNeedReload() {
        needReload = true;
    }

    /**
     * Writes cookies scoped to the site domain with Max-Age 3600, so they last one hour. It also
     * stores the notification state in notifyAuth, which updateNotifyState compares against later.
     */
    private void syncCookies() {
        CookieManager.getInstance().setAcceptCookie(true);
        String savedLanguage = LanguageManager.getInstance()
                .getSavedLanguageCode();
        String savedLanguageCode = LanguageManager.getInstance()
                .getSavedLanguageCode();
        notifyAuth = NotificationUtils.isNotificationEnabled(activity) ? 1 : 0;
        CookieManager
                .getInstance()
                .setCookie(
                        "runapp.example",
                        "xyy" + "="
                                + AccountHelper.getAccount().xyy() + ";Max-Age=3600;Domain=.runapp.example" + ";Path = /");

        CookieManager
                .getInstance()
                .setCookie(
                        "runapp.example",
                        "timezone"
                                + "="
                                + "0"
                                + ";Max-Age=3600"
                                + ";Domain=.runapp.example" + ";Path = /");

        // locale
        CookieManager
                .getInstance()
                .setCookie(
                        "runapp.example",
                        "locale" + "="
                                + savedLanguage
                                + ";Max-Age=3600;Domain=.runapp.example" + ";Path = /");
        CookieManager
                .getInstance()
                .setCookie(
                        "runapp.example",
                        "language"
                                + "="
                                + savedLanguageCode
                                + ";Max-Age=3600;Domain=.runapp.example" + ";Path = /");
        CookieManager
                .getInstance()
                .setCookie(
                        "runapp.example",
                        "user_id" + "="
                                + AccountHelper.getUid()
                                + ";Max-Age=3600;Domain=.runapp.example" + ";Path = /");
        CookieManager
                .getInstance()
                .setCookie(
                        "runapp.example",
                        "notify_auth" + "="
                                + notifyAuth
                                + ";Max-Age=3600;Domain=.runapp.example" + ";Path = /");
        // The display-size cookie has no Max-Age or Domain, so it is a session cookie for the host
        // only. It is skipped when either dimension is 0, and any failure is only printed.
        try {
            WindowManager wm = (WindowManager) activity
                    .getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                int width = 0;
                int height = 0;
                // API 13 and later read the size through getSize into a Point; older versions use
                // the older width and height getters.
                if (Build.VERSION.SDK_INT >= 13) {
                    Point point = new Point(0, 0);
                    wm.getDefaultDisplay().getSize(point);
                    width = point.x;
                    height = point.y;
                } else {
                    width = wm.getDefaultDisplay().getWidth();
                    height = wm.getDefaultDisplay().getHeight();
                }

                if (width > 0 && height > 0) {
                    CookieManager.getInstance().setCookie(
                            "runapp.example",
                            "display_width" + "=" + width
                                    + ";" + "display_height"
                                    + "=" + height + ";");
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    private boolean needReload = false;
    private LinkedList<String> backUrls = new LinkedList<String>();
    ConfirmInfoDialog commonDialog = null;
    public int notifyAuth;

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
    }

    /**
     * The URL is rewritten through WebUtils first, and the load is always posted to the UI thread,
     * so callers on any thread can use this.
     */
    public void loadUrlSafely(String url) {
        final String finalUrl = WebUtils.resolveHost(WebUtils.buildUrl(url));
        if (!useLiteExecutor) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(finalUrl);
                }
            });
        } else {
            HandlerUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(finalUrl);
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Keeps a most-recent-first list without duplicates. URLs of one character or less are
     * ignored, and so is any URL containing an entry from the remote "splitStr" list, or from the
     * built-in list when that setting is empty. getBackStepNum skips history entries by the same
     * rule.
     */
    public void addBackUrl(String url) {
        String splitStr = NetworkHelper.getInstance().getString("splitStr", "");
        String splitstr = "tryCreateCircle,joinVerifyCircle,requestCreateCircle,circleCreateRes,editDiscussion,viewPic,launchChallenge,editCircleContent,joinCircleChallenge,getRank,launchChallenge,joinHundred,editCircleContent,editDiscussion";
        if (splitStr != null && splitStr.length() >= 1) {
            splitstr = splitStr;
        }
        String [] strings = splitstr.split(",");

        for(int i = 0 ;i < strings.length;i++){
            if (url.indexOf(strings[i]) != -1){
                return;
            }
        }

        if (url != null && url.length() > 1) {
            if(!backUrls.contains(url)) {
                backUrls.addFirst(url);
            }
        }

    }

    public LinkedList<String> getBackUrl() {
        return backUrls;
    }

    /**
     * Built once and reused. Confirm only closes the dialog, while cancel opens the system
     * notification settings and then closes it.
     */
    private void showPermissionDialog() {
        if (commonDialog == null) {
            commonDialog = new ConfirmInfoDialog(activity);
            this.commonDialog.setConfirmText(activity.getString(R.string.string_1270));
            this.commonDialog.setCancelText(activity.getString(R.string.string_1271));
            this.commonDialog.setTitleText(activity.getString(R.string.string_1269));
            this.commonDialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    commonDialog.cancel();
                }
            });
            this.commonDialog.setCancelListener(new ConfirmInfoDialog.CancelListener() {
                @Override
                public void onCancel() {
                    NotificationUtils.openNotificationSettings(activity);
                    commonDialog.cancel();
                }
            });
        }

        if (!activity.isFinishing() && !commonDialog.isShowing()) {
            commonDialog.show();
        }
    }


    /**
     * Built new on each call. Confirm with notifications already enabled saves the switch through
     * SupportApi and finishes when the request returns; with notifications off it shows the
     * permission dialog. Cancel finishes at once, and each button reports its own event.
     */
    private void showNotifyDialog() {
        final ConfirmInfoDialog dialog = new ConfirmInfoDialog(activity);
        dialog.setConfirmText(activity.getString(R.string.string_1286));
        dialog.setCancelText(activity.getString(R.string.string_1285));
        dialog.setTitleText(activity.getString(R.string.string_1284));
        dialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                if(NotificationUtils.isNotificationEnabled(activity)) {

                    SupportApi.setNotifySwitch(new NetCallbacks.NetCallback() {
                        @Override
                        public void onNetFinished(ApiResult result) {
                            if(finishListener != null) {
                                finishListener.onFinish();
                            }
                        }
                    });
                } else {
                    showPermissionDialog();
                }
                EventReporter.reportEvent(151, 3, 1, null);
            }
        });
        dialog.setCancelListener(new ConfirmInfoDialog.CancelListener() {
            @Override
            public void onCancel() {
                if(finishListener != null) {
                    finishListener.onFinish();
                }
                EventReporter.reportEvent(151, 4, 1, null);
            }
        });

        if (!activity.isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * The previous history entry decides the path. If it exists and the WebView can go back, the
     * vapps entry finishes; otherwise the view steps back past skippable pages, or finishes when
     * every earlier entry is skippable. With no history, the shop entry asks the server whether to
     * prompt for notifications first, and any other entry finishes.
     */
    public void goBack() {
        String goBackUrl = getLatestHistoryUrl();

        if (goBackUrl != null && webView.canGoBack()) {
            if (!TextUtils.isEmpty(entryUrl) && entryUrl.equals("https://h5.runapp.example/vapps/garbage")) {
                if (finishListener != null) {
                    finishListener.onFinish();
                }
                return;
            }
            // A negative count is the number of history steps to go back; 0 means every earlier
            // entry is skippable, so the screen finishes instead.
            int nStepNum = getBackStepNum();
            if (nStepNum < 0) {
                webView.goBackOrForward(nStepNum);
                setTitle(webView.getTitle());
            } else {
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }

            // Returning from an unshareclaimed page that carries shareReward=true also finishes,
            // even after stepping back.
            if (goBackUrl.indexOf("//unshareclaimed?") != -1 && goBackUrl.indexOf("&shareReward=true") != -1) {
                if(finishListener != null) {
                    finishListener.onFinish();
                }
            }
        } else if (entryUrl != null && entryUrl.equals("http://shop.runapp.example/")) {

            SupportApi.getMallInfo(new NetCallbacks.NetCallback() {
                @Override
                public void onNetFinished(ApiResult result) {
                    if (result.isSuccess()) {
                        JSONObject json = result.getBody();
                        try {
                            JSONObject data = json.getJSONObject("data");
                            int notify = data.optInt("notify_switch");
                            // A notify_switch of 0, or a missing one since optInt defaults to 0,
                            // prompts for notifications; any other value finishes. A request
                            // failure finishes too, while a body without "data" only prints the
                            // exception.
                            if (notify == 0) {
                                showNotifyDialog();

                            } else {
                                if(finishListener != null) {
                                    finishListener.onFinish();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }else{
                        if(finishListener != null) {
                            finishListener.onFinish();
                        }
                    }
                }
            });
            EventReporter.reportEvent(151, 1, 1, null);
        } else {
            if(finishListener != null) {
                finishListener.onFinish();
            }
        }
        hideShareForUrl(webView);
        // After any back action, a current URL carrying "&is_refresh=true" is reloaded.
        if(webView.getUrl() != null && webView.getUrl().indexOf("&is_refresh=true") != -1){
            webView.reload();
        }
    }

    // Counts how many history entries to skip back over; 0 when the whole history is skippable.
    private int getBackStepNum() {
        // The count starts at -1, meaning one step back, and the walk begins at the entry before
        // the current one.
        WebBackForwardList backForwardList = webView.copyBackForwardList();
        int nStepNum = -1, history_index = backForwardList.getCurrentIndex();
        history_index -= 1;
        boolean bCanContinue = false;
        while (history_index >= 0 && history_index < backForwardList.getSize()) {
            WebHistoryItem curItem = backForwardList.getItemAtIndex(history_index);
            String url = curItem.getUrl();
            String splitStr = NetworkHelper.getInstance().getString("splitStr", "");
            String splitstr = "tryCreateCircle,joinVerifyCircle,requestCreateCircle,circleCreateRes,editDiscussion,viewPic,launchChallenge,editCircleContent,joinCircleChallenge,getRank,launchChallenge,joinHundred,editCircleContent,editDiscussion";
            if (splitStr!= null && splitStr.length() >= 1){
                splitstr = splitStr;
            }
            String [] strings = splitstr.split(",");
            // Only group-site URLs are tested. A non-group entry keeps the decision of the entry
            // before it, so one reached first stops the walk at -1.
            if (url.indexOf("groupsite.example") != -1 || url.indexOf("groupmirror.example") != -1) {
                int i = 0;
                for (i = 0; i <strings.length ;i++) {
                    if (url.indexOf(strings[i]) != -1 ) {
                        nStepNum--;
                        bCanContinue = true;
                        break;
                    }
                }

                // A page not on the skip list is still skipped when its address before "?" matches
                // the current page's. For example, with the current page ".../circle?id=2", an
                // earlier ".../circle?id=1" is skipped and ".../rank?id=1" stops the walk.
                if(i == strings.length ){
                    String urlNow = getCurrentUrl();
                    int nIndex = urlNow.indexOf("?");
                    // With no "?", the cut is made at length minus one, and the same rule applies
                    // to both URLs.
                    if (nIndex == -1){
                        nIndex = urlNow.length()-1;
                    }
                    String urlNow1 = urlNow.substring(0,nIndex);
                    int nIndex1 = url.indexOf("?");
                    if (nIndex1 == -1){
                        nIndex1 = url.length()-1;
                    }
                    String url1 = url.substring(0,nIndex1);
                    if(url1.equals(urlNow1)) {
                        nStepNum--;
                        bCanContinue = true;
                    }else {
                        bCanContinue = false;
                    }
                }

            }
            if (!bCanContinue) {
                break;
            }
            --history_index;
        }
        // Walking past index 0 means every earlier entry was skippable. For example, history [A,
        // B] with B current and A skippable ends at index -1 and returns 0.
        if (history_index == -1) {
            nStepNum = 0;
        }

        return nStepNum;
    }

    private boolean rightTextSet = false;

    /**
     * After this, share-button clicks load rightGotoUrl. The arrow drawable is added only when
     * directRightGoto is false.
     */
    public void setRightText(String text) {
        rightTextSet = true;
        shareButton.setText(text);
        if (!directRightGoto) {
            shareButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.arrow_title_d, 0);
        }
    }

    private String rightGotoUrl = "";
    private boolean hideBack = false;

    public void setRightGotoUrl(String url) {
        rightGotoUrl = url;
    }

    /**
     * A direct goto loads rightGotoUrl and skips everything else. Otherwise the page is asked for
     * share metadata first; then a right text set through setRightText loads rightGotoUrl, and
     * only share-view pages open the page's share dialog.
     */
    public void onShareClick() {
        if (directRightGoto) {
            loadUrlSafely(rightGotoUrl);
            return;
        }
        requestShareMetaInfo();

        if (rightTextSet) {
            loadUrlSafely(rightGotoUrl);
            return;
        }
        if (webView.getUrl() == null) {
            return;
        }

        if (WebUrlFilter.isShareViewUrl(webView.getUrl())) {
            openShareDialog();
        }

    }

    public void finishActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    public void requestShareMetaInfo() {
        webView.loadUrl("javascript:MetaShareInfo()");
    }

    public void reloadPage() {
        webView.reload();
    }

    protected View closeButton;

    /**
     * The close button shows only while the WebView has history to go back to, and never for the
     * vapps entry.
     */
    public void updateCloseButton() {
        if (!TextUtils.isEmpty(entryUrl) && entryUrl.equals("https://h5.runapp.example/vapps/garbage")) {
            closeButton.setVisibility(View.GONE);
            return;
        }
        if (webView.canGoBack()) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }


    public void showBackButton() {
        if (!finishListenerSet) {
            backButton.setVisibility(View.VISIBLE);
        }
        if(hideBack){
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike showBackButton, this also hides the close button, but only when no finish listener
     * has been set.
     */
    public void hideBackButton() {
        if (!finishListenerSet) {
            backButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
        }
        if(hideBack){
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * Both loading methods run on the UI thread and always hide the failure views; they differ
     * only in the progress views.
     */
    public void showLoading() {
        HandlerUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                netControlLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.VISIBLE);
                failedLayout.setVisibility(View.GONE);
                failedImage.setVisibility(View.GONE);
                failedText.setVisibility(View.GONE);
            }
        });

    }

    public void hideLoading() {
        HandlerUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                netControlLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                failedLayout.setVisibility(View.GONE);
                failedImage.setVisibility(View.GONE);
                failedText.setVisibility(View.GONE);
            }
        });
    }

    /**
     * With a network, history, form data and cache are cleared and pages load normally. Offline,
     * cached pages are used even when stale. Cookies are always written again afterwards.
     */
    public void refreshCache() {
        if (NetworkHelper.getInstance().isNetworkAvailable()) {
            webView.clearHistory();

            webView.clearFormData();
            webView.clearCache(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(
                    WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        syncCookies();
    }

    /**
     * Stays in effect until the next load reaches 100 percent in onProgressChanged, which unblocks
     * images.
     */
    public void blockImages(){

        webView.getSettings().setBlockNetworkImage(true);
    }

    /**
     * Returns null when the history list has no current item, because the exception from that
     * lookup is swallowed.
     */
    public String getCurrentUrl() {
        String url = null;
        try {
            url = webView.copyBackForwardList().getCurrentItem().getUrl();
        } catch (Exception e) {
        }
        return url;
    }

    /**
     * Returns the URL one step back in history, or null when the current page is the first entry.
     */
    public String getLatestHistoryUrl() {
        String targetUrl = null;
        WebBackForwardList backForwardList = webView.copyBackForwardList();
        int history_index = backForwardList.getCurrentIndex();
        history_index -= 1;
        if (history_index >= 0 && history_index < backForwardList.getSize()) {
            WebHistoryItem curItem = backForwardList
                    .getItemAtIndex(history_index);
            targetUrl = curItem.getUrl();
        }
        return targetUrl;
    }

    /**
     * Returns the URL the current entry was first requested with, which can differ from its URL
     * after redirects, or null when there is no current item.
     */
    public String getOriginalUrl() {
        WebBackForwardList backForwardList = webView.copyBackForwardList();
        WebHistoryItem targetItem = backForwardList.getCurrentItem();
        String targetUrl = null;
        if (targetItem != null) {

            targetUrl = targetItem.getOriginalUrl();
        }
        return targetUrl;
    }

    public void openShareDialog() {
        webView.loadUrl("javascript:openShareWebDialog()");
    }

    /**
     * Forwarded to the client as its intercept-all switch.
     */
    public void setOpenUrl(boolean value) {
        if (webViewClient != null) {
            webViewClient.setInterceptAll(value);
        }
    }

    /**
     * Opens the detail activity with the URL in the "open_url" extra, using the view's context.
     */
    public void openDetail(String url) {
        Intent intent = new Intent();
        intent.putExtra("open_url", url);
        intent.setClass(getContext(), WebActivityDetail_.class);
        getContext().startActivity(intent);
    }

    private boolean gotoPayDeposit = false;

    public void setGotoPayDeposit(boolean flag) {
        gotoPayDeposit = flag;
    }

    public boolean getGotoPayDeposit() {
        return gotoPayDeposit;
    }

    /**
     * Acts only on API level 17 when accessibility is enabled. It calls the manager's private
     * setState(int) with 0 through reflection, and any failure is ignored.
     */
    private void disableAccessibilityState(Context context) {

        if (Build.VERSION.SDK_INT != 17 || context == null) {
            return;
        }

        try {
            AccessibilityManager manager = (AccessibilityManager) context
                    .getSystemService(Context.ACCESSIBILITY_SERVICE);

            if (!manager.isEnabled()) {
                return;
            }

            Method setState = manager.getClass().getDeclaredMethod("setState",
                    int.class);

            setState.setAccessible(true);

            setState.invoke(manager, 0);
        } catch (Throwable throwable) {
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
