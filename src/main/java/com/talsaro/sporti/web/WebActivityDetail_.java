/*
 * Shows a web page in a TabGroupRun that fills a vertical LinearLayout built in onCreate. The URL,
 * an optional title and a reward flag come from Intent extras. A broadcast receiver registered
 * during setup toggles the tab group's share button. Lifecycle callbacks forward resume and pause
 * to the web view, call page JavaScript hooks and post foreground state strings on the default
 * EventBus. Teardown releases the tab group and unregisters the receiver before the superclass
 * runs.
 */
package com.talsaro.sporti.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.talsaro.sport.common.utils.AndroidUtil;
import com.talsaro.sport.common.utils.StringUtils;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.permission.PermissionRequestCode;
import com.talsaro.sport.health.view.YdWebView;
import com.talsaro.sporti.R;

import org.greenrobot.eventbus.EventBus;

public class WebActivityDetail_ extends ActivitySportBase implements YdWebView.OnScrollListener, PageTimeListener {
	protected LinearLayout rootLayout;
	/**
	 * Stays zero until the page first becomes visible, then keeps that first timestamp.
	 */
	private long pageStartTime;
	private String logTag = this.getClass().getSimpleName();
	private String title = "";
	private String url = "";
	protected TabGroupRun webTabGroup = null;
	/**
	 * Read from the "hasWaitReward" extra, defaulting to false, and passed on to the tab group.
	 */
	private boolean hasWaitReward = false;

	/**
	 * Sets only the "open_url" extra, so the title stays unset and hasWaitReward is false.
	 */
	public static void open(Context context, String address) {
		Intent intent = new Intent(context, WebActivityDetail_.class);
		intent.putExtra("open_url", address);
		context.startActivity(intent);
	}

	@Override
	protected boolean hasNavigationBar() {
		return false;
	}

	@Override
	protected void adaptImmersion(View titleView, boolean top) {
		super.adaptImmersion(titleView, true);
		setRootViewColor(0xffffffff);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootLayout = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(params);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(rootLayout);
		// Must run after setContentView, because setup adds the tab group to rootLayout, which is
		// created just above.
		setupWebView();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onPageVisible() {
		// Zero is the "not yet shown" marker, so later calls do not move the start time.
		if (pageStartTime == 0) {
			pageStartTime = System.currentTimeMillis();
		}
	}

	private class ShareButtonReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("ydweb_action_show_share_btn")) {
				if (webTabGroup != null) {
					// Showing sets the button visible directly, while hiding goes through
					// hideShareIfNotShop, so the button may stay visible.
					webTabGroup.shareButton.setVisibility(View.VISIBLE);
				}
			} else if (intent.getAction().equalsIgnoreCase("ydweb_action_hide_share_btn")) {
				if (webTabGroup != null) {
					webTabGroup.hideShareIfNotShop();
				}
			}
		}
	}

	private ShareButtonReceiver shareReceiver = null;

	public void setupWebView() {
		shareReceiver = new ShareButtonReceiver();
		IntentFilter shareFilter = new IntentFilter();
		shareFilter.addAction("ydweb_action_hide_share_btn");
		shareFilter.addAction("ydweb_action_show_share_btn");
		// From Android 13, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app;
		// older versions use the two-argument form.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(shareReceiver, shareFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(shareReceiver, shareFilter);
		}

		try {
			url = getIntent().getStringExtra("open_url");
			hasWaitReward = getIntent().getBooleanExtra("hasWaitReward", false);

			String title_ = getIntent().getStringExtra("title");
			title = title_;
			if (title != null && title.length() > 0) {
				this.setTitle(title);
			}
			// A missing or empty URL falls back to the default site address.
			if (url == null || url.length() < 1) {
				url = "http://wap.sportsite.example";
			}

		} catch (Throwable e) {
			e.printStackTrace();
			LogHelper.error(logTag, e.getMessage() == null ? " null " : e.getMessage());
		}

		// The tab group receives both the URL rewritten by WebUtils.buildUrl and the raw URL.
		webTabGroup = new TabGroupRun(this, WebUtils.buildUrl(url), url);
		// Needs webTabGroup to exist; it returns without effect if the web view is absent or is
		// not a YdWebView.
		bindScrollListener();
		webTabGroup.setHasWaitReward(hasWaitReward);
		// This activity receives load-finish callbacks as the PageTimeListener.
		webTabGroup.setOnWebLoadFinishListener(this);
		// Lets the tab group close the activity when it reaches its own end.
		webTabGroup.setOnFinishListener(new TabGroupRun.OnFinishListener() {
			@Override
			public void onFinish() {
				finish();
			}
		});
		rootLayout.addView(webTabGroup);
	}

	private void bindScrollListener() {
		if (webTabGroup == null) {
			return;
		}

		if (webTabGroup.getWebView() == null) {
			return;
		}

		if (!(webTabGroup.getWebView() instanceof YdWebView)) {
			return;
		}
		((YdWebView) webTabGroup.getWebView()).setOnScrollListener(this);
	}

	@Override
	public void onScroll(int l, int t, int oldl, int oldt) {

	}

	@Override
	public void onBackPressed() {
		// The superclass is not called, so back never closes the activity directly; the tab group
		// decides, and it can close it through onFinish.
		webTabGroup.goBack();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (webTabGroup != null) {
			if (webTabGroup.getWebView() != null) {
				webTabGroup.getWebView().onResume();
			}
		}
		webTabGroup.updateNotifyState();
		webTabGroup.reloadIfNeeded();

		try {
			// Tells the page it is visible again; any failure is only logged.
			webTabGroup.getWebView().loadUrl(StringUtils.concat("javascript:", "viewDidAppear()"));
		} catch (Throwable e) {
			LogHelper.error(logTag, "onResume: " + (e.getMessage() == null ? " null " : e.getMessage()));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webTabGroup != null) {
			try {
				// The script call comes before the web view is paused, so it is sent while the
				// view is still active.
				webTabGroup.getWebView().loadUrl(StringUtils.concat("javascript:", "viewWillDisappear()"));
				webTabGroup.getWebView().onPause();
			} catch (Throwable e) {
				LogHelper.error(logTag, e.getMessage() == null ? " null " : e.getMessage());
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// "notforeground" is posted only when the app is no longer on top.
		if (!AndroidUtil.isAppOnTop(this)) {
			EventBus.getDefault().post("notforeground");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (AndroidUtil.isAppOnTop(this)) {
			EventBus.getDefault().post("inforeground");
		}
	}

	@Override
	protected void onDestroy() {
		// "close" is posted only while the app is still on top.
		if (AndroidUtil.isAppOnTop(this)) {
			EventBus.getDefault().post("close");
		}

		if (webTabGroup != null) {
			webTabGroup.release();
		}

		if (shareReceiver != null) {
			unregisterReceiver(shareReceiver);
		}
		// The superclass runs last, after this activity's own cleanup.
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The camera request is handled here: a denial shows a toast, and the superclass is
		// skipped. Any other request code goes to the superclass.
		if (requestCode == PermissionRequestCode.getCode(PermissionRequestCode.kRequestCodeCamera)) {
			if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			} else {
				showToast(getString(R.string.string_20000057));
			}
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go only to the tab group; the superclass is never called.
		if (webTabGroup != null) {
			webTabGroup.onActivityResult(requestCode, resultCode, data);
		}
	}
}
