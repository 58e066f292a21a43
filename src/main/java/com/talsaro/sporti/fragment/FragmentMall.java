/*
 * Hosts a web shop page inside a fragment. onCreateView builds a vertical LinearLayout, loadUrl
 * creates a TabGroupRun web group for the shop URL and adds it, and registerShareReceiver then
 * listens for share-button broadcasts and attaches the scroll listener. The lifecycle callbacks
 * forward resume and pause to the web view and run the page's viewDidAppear and viewWillDisappear
 * scripts. They also post foreground, background and close strings on EventBus. On destroy the web
 * group is released and the receiver unregistered. Activity results go to the web group, and a
 * camera permission refusal shows a toast.
 */
package com.talsaro.sporti.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.talsaro.sport.common.utils.AndroidUtil;
import com.talsaro.sport.common.utils.StringUtils;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.permission.PermissionRequestCode;
import com.talsaro.sport.health.view.YdWebView;
import com.talsaro.sporti.R;
import com.talsaro.sporti.web.PageTimeListener;
import com.talsaro.sporti.web.TabGroupRun;
import com.talsaro.sporti.web.WebUtils;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述：商城
 */

public class FragmentMall extends Fragment implements YdWebView.OnScrollListener,
        PageTimeListener {
    protected LinearLayout container;

    private ActivitySportBase activity;
    private long startTime;
    /**
     * Log tag, the runtime simple class name, used when onPause catches an error.
     */
    private String tag = getClass().getSimpleName();
    /**
     * Insertion point in urlHistory. It rises with every loadUrl call, so each URL is added at the
     * end in call order.
     */
    private int urlIndex = 0;
    private LinkedList<String> urlHistory = new LinkedList<>();
    private ShareButtonReceiver shareReceiver = null;
    private String currentUrl = "";
    /**
     * Most recent web group created by loadUrl. Scroll binding, broadcasts, lifecycle forwarding
     * and activity results all go through this reference.
     */
    private TabGroupRun webGroup = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context must be an ActivitySportBase, because receiver registration, toasts and the
        // foreground checks all use this cast reference.
        activity = (ActivitySportBase)  getContext() ;

        this.container = new LinearLayout(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.container.setLayoutParams(params);
        this.container.setOrientation(LinearLayout.VERTICAL);

        loadUrl("http://shop.example/");

        // This must come after loadUrl, because bindScrollListener returns early while webGroup
        // is still null.
        registerShareReceiver();
        return this.container;
    }

    /**
     * Records the URL in urlHistory and builds a new TabGroupRun from WebUtils.buildUrl of that
     * URL. It makes this fragment the group's load-finish listener and adds the group to the
     * vertical container. Earlier groups stay in the container, but only the newest one is held in
     * webGroup.
     */
    public void loadUrl(String url){
        if (currentUrl == null || currentUrl.length() < 1)
            currentUrl = "http://wap.example";
        currentUrl = url;
        urlHistory.add(urlIndex, url);
        urlIndex++;
        webGroup = new TabGroupRun(activity, WebUtils.buildUrl(currentUrl));
        webGroup.setOnWebLoadFinishListener(this);
        container.addView(webGroup);
    }

    public void registerShareReceiver(){
        shareReceiver = new ShareButtonReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ydweb_action_hide_share_btn");
        filter.addAction("ydweb_action_show_share_btn");
        // From API level 33 (TIRAMISU), a receiver registered at runtime needs an export flag;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. Older versions use
        // the two-argument overload.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(shareReceiver, filter, android.content.Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(shareReceiver, filter);
        }
        bindScrollListener();
    }

    @Override
    public void onScroll(int currentX, int currentY, int oldX, int oldY) {
        if(webGroup!=null&&webGroup.getWebView()==null)
            return ;

    }

    @Override
    public void onPageVisible() {
        // Only the first time the page becomes visible is recorded: startTime stays 0 until then,
        // and later calls keep the first value.
        if (startTime == 0) startTime = System.currentTimeMillis();
    }

    private void bindScrollListener(){
        if(webGroup == null)
            return;
        if(webGroup.getWebView()==null)
            return ;
        // Only a YdWebView offers setOnScrollListener, so other web view types never call back
        // onScroll.
        if (webGroup.getWebView() instanceof YdWebView)
            ((YdWebView) webGroup.getWebView()).setOnScrollListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(webGroup!=null&&webGroup.getWebView()!=null)
            webGroup.getWebView().onResume();
        webGroup.reloadIfNeeded();
        // Loading a javascript: URL runs viewDidAppear() in the current page; onPause runs
        // viewWillDisappear() the same way.
        webGroup.getWebView().loadUrl(StringUtils.concat("javascript:", "viewDidAppear()"));
    }

    @Override
    public void onPause() {
        super.onPause();
        if(webGroup ==null )
            return ;
        // Any error from pausing the web view or running the script is caught and logged, using "
        // null " when the throwable has no message, so onPause always completes.
        try {
            webGroup.getWebView().onPause();
            webGroup.getWebView().loadUrl(StringUtils.concat("javascript:", "viewWillDisappear()"));
        }catch (Throwable t){
            LogHelper.error(tag, t.getMessage() == null ? " null " : t.getMessage());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The background event is posted only when the app is no longer in front, so moving
        // between the app's own screens posts nothing. onStart posts the matching foreground
        // event.
        if(!AndroidUtil.isAppOnTop(activity))
            EventBus.getDefault().post("notforeground");
    }

    @Override
    public void onStart() {
        super.onStart();
        if(AndroidUtil.isAppOnTop(activity))
            EventBus.getDefault().post("inforeground");
    }

    @Override
    public void onDestroy() {
        // The close event is posted only while the app is in front. The receiver is unregistered
        // from the same activity it was registered on, and only if registration happened.
        if(AndroidUtil.isAppOnTop(activity))
            EventBus.getDefault().post("close");
        if(webGroup!=null)
            webGroup.release();
        if (shareReceiver != null)
            activity.unregisterReceiver(shareReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For the camera request, a toast is shown when the result array is null or empty, or when
        // the first permission was not granted. Any other request code goes to the default
        // handling.
        if (requestCode == PermissionRequestCode.getCode(PermissionRequestCode.kRequestCodeCamera)) {
            if (grantResults == null || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                activity.showToast(getString(R.string.string_20000057));
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private class ShareButtonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on the hide action, compared ignoring case, and only while a web group
            // exists.
            if (intent.getAction().equalsIgnoreCase("ydweb_action_hide_share_btn") && webGroup != null) {
                webGroup.hideShareIfNotShop();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(webGroup!=null)
            webGroup.onActivityResult(requestCode,resultCode,data);
    }
}
