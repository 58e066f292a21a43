/*
 * Builds and drives the account tab. loadItems fills a list of header, divider (type 2) and action
 * (type 1) rows from the current account, saved prefs and SDK flags, then hands it to a new
 * MeAdapter. refresh rebuilds that list and then makes two requests. FriendsApi returns friend
 * stats to onRequest, and HealthApi returns VIP state, which lands in vipExpireText and the third
 * row. Row taps go through itemClickListener, which opens pages, or the login dialog for
 * signed-out users; if that dialog ends with still no login, logout signs out and returns to login
 * selection.
 */
package com.talsaro.sporti.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.appconfig.CurrencyInfo;
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.FacebookLogin;
import com.talsaro.sport.health.base.account.GoogleLogin;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.entity.UserInfo;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.out.TalsaroSdk;
import com.talsaro.sport.health.util.DisplayUtils;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.ActivityCheckIntegral;
import com.talsaro.sporti.activity.ActivityFaq;
import com.talsaro.sporti.activity.ActivityHelp;
import com.talsaro.sporti.activity.ActivityHomeMessage;
import com.talsaro.sporti.activity.ActivityInvitationFriend;
import com.talsaro.sporti.activity.ActivitySetting;
import com.talsaro.sporti.activity.ActivityUserVip;
import com.talsaro.sporti.activity.ActivityUserinfo;
import com.talsaro.sporti.activity.ChangeMoneyActivity;
import com.talsaro.sporti.activity.InviteTabCodeActivity;
import com.talsaro.sporti.activity.LoginSelectActivity;
import com.talsaro.sporti.adapter.MeAdapter;
import com.talsaro.sporti.api.FriendsApi;
import com.talsaro.sporti.bean.ItemEntry;
import com.talsaro.sporti.bean.UserStats;
import com.talsaro.sporti.dialog.HintLoginDialog;
import com.talsaro.sporti.health.data2.HealthApi;
import com.talsaro.sporti.manager.InviteEntryManager;
import com.talsaro.sporti.manager.SportReporter;
import com.talsaro.sporti.web.WebActivityDetail_;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The "Me" tab. It is a list of rows built by loadItems. For click rows, item.width is the action
 * code that itemClickListener switches on, and item.iconRes holds a drawable resource id. Friend
 * stats arrive through onRequest.
 */
public class TabUserView extends FrameLayout implements View.OnClickListener, RequestCallback
{
	/**
	 * Created on the first logout by showProgressDialog and reused after that.
	 */
	private ProgressDialog progressDialog;
	private RecyclerView recyclerView;
	private TextView msgNumView;
	private MeAdapter meAdapter;
	/**
	 * Built lazily by showLoginDialog and kept for reuse.
	 */
	private HintLoginDialog loginDialog;
	/**
	 * Kept from the constructor. showLoginDialog and showProgressDialog cast it to
	 * ActivitySportBase, so the view must be created with such an activity.
	 */
	private Context context;
	private UserInfo userInfo;

	/**
	 * Formatted VIP expiry date from the last deploy-config reply. loadItems copies it into the
	 * VIP row, so a rebuild shows the previous date until a new reply arrives.
	 */
	private String vipExpireText = "";
	public TabUserView(Context context)
	{
		this(context, null);
	}

	public TabUserView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public TabUserView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		// initView must run first, because loadItems sets an adapter on the RecyclerView that
		// initView finds.
		initView();
		loadItems();
	}
	private void initView()
	{
		inflate(context, R.layout.tab_main_user, this);
		recyclerView = findViewById(R.id.recycler_me);
		msgNumView = findViewById(R.id.tab_user_msg_num);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		msgNumView.setOnClickListener(this);
		findViewById(R.id.tab_user_msg_img).setOnClickListener(this);
	}
	/**
	 * Row list reused across rebuilds: loadItems clears and refills it, and the deploy-config
	 * callback in refresh edits index 2, the VIP row.
	 */
	ArrayList<ItemEntry> items = new ArrayList<>();

	private void loadItems()
	{
		items.clear();
		userInfo = AccountHelper.getAccount().getUserInfo();
		ItemEntry item = new ItemEntry();
		item.type = 0;
		item.width = 0;
		// With no first or family name and an id longer than four characters, the name is
		// string_678 filled with the id's last four characters; for example, id 123456789 gives
		// 6789. Otherwise the two names are joined with no separator.
		if (TextUtils.isEmpty(userInfo.first_name) && TextUtils.isEmpty(userInfo.family_name) && userInfo.getId().length() > 4)
		{
			item.name = context.getString(R.string.string_678, userInfo.getId().substring(userInfo.getId().length() - 4));
		}
		else
		{
			item.name = userInfo.first_name + userInfo.family_name;
		}
		item.desc = "ID: " + userInfo.getId();
		item.iconUrl = userInfo.avatar;
		// Login way codes 0, 4, 5 and 6 pick the badge icon. Any other value leaves iconRes at its
		// default.
		switch (AppConfig.getInstance().getPersonLoginWay())
		{
			case 0:
				item.iconRes = R.mipmap.ic_me_login_phone;
				break;
			case 4:
				item.iconRes = R.mipmap.ic_me_login_facebook;
				break;
			case 5:
				item.iconRes = R.mipmap.ic_me_login_google;
				break;
			case 6:
				item.iconRes = R.mipmap.ic_me_login_ins;
				break;
		}
		items.add(item);
		// Type 2 rows get no name, icon or action code here; only their type is set.
		item = new ItemEntry();
		item.type = 2;
		items.add(item);

		// The VIP row must stay third, since the deploy-config callback in refresh writes its desc
		// at index 2.
		item = new ItemEntry();
		item.type = 1;
		item.width = 7;
		item.name = context.getString(R.string.string_1235);
		item.desc = vipExpireText;
		item.iconRes =  R.mipmap.vip_item1;
		items.add(item);

		// This pref gates both the wallet row and the invite-card row. Only 1 shows them; any
		// other value, including the default 0 when unset, hides them.
		int showCashReward = DataSyncManager.getDefaultPrefs().getInt("show_cash_reward", 0);
		if (hasCurrencyConfig() )
		{
			if(showCashReward == 1) {
				item = new ItemEntry();
				item.type = 1;
				item.width = 1;
				item.name = context.getString(R.string.string_788);
				item.iconRes = R.mipmap.ic_me_wallet;
				items.add(item);
			}
		}


		// Needs both the SDK card flag and the show_cash_reward pref set to 1.
		if (TalsaroSdk.get().isDisplayCard() && showCashReward == 1)
		{
			item = new ItemEntry();
			item.type = 1;
			item.width = 2;
			item.name = context.getString(R.string.string_1600);
			item.iconRes = R.mipmap.ic_me_invite;
			items.add(item);
		}
		if (TalsaroSdk.get().isDisplayInviteCode())
		{
			item = new ItemEntry();
			item.type = 1;
			item.width = 6;
			item.name = context.getString(R.string.string_76);
			item.iconRes = R.mipmap.ic_invite_code;
			items.add(item);
		}

		if (InviteEntryManager.isInviteEntryShown())
		{
			item = new ItemEntry();
			item.type = 1;
			item.width = 8;
			item.name = getContext().getString(R.string.string_1552);
			item.iconRes = R.mipmap.ic_invite_code;
			items.add(item);
		}
		item = new ItemEntry();
		item.type = 2;
		items.add(item);

		item = new ItemEntry();
		item.type = 1;
		item.width = 3;
		item.name = context.getString(R.string.string_529);
		item.iconRes = R.mipmap.ic_me_faq;
		items.add(item);

		item = new ItemEntry();
		item.type = 1;
		item.width = 4;
		item.name = context.getString(R.string.string_587);
		item.iconRes = R.mipmap.ic_me_about;
		items.add(item);

		item = new ItemEntry();
		item.type = 2;
		items.add(item);

		item = new ItemEntry();
		item.type = 1;
		item.width = 5;
		item.name = context.getString(R.string.string_121);
		item.iconRes = R.mipmap.ic_me_setting;
		items.add(item);

		// A new adapter replaces the old one on every call, and the click listener is attached to
		// it again each time.
		meAdapter = new MeAdapter(context);
		recyclerView.setAdapter(meAdapter);
		meAdapter.setNewData(items);
		meAdapter.a(itemClickListener);
	}
	public void refresh()
	{
		// loadItems runs first and leaves meAdapter assigned, so the branch below works on the
		// freshly built rows.
		loadItems();
		if (meAdapter != null)
		{
			userInfo = AccountHelper.getAccount().getUserInfo();
			ItemEntry item = meAdapter.getData().get(0);
			if (TextUtils.isEmpty(userInfo.first_name) && TextUtils.isEmpty(userInfo.family_name) && userInfo.getId().length() > 4)
			{
				item.name = context.getString(R.string.string_678, userInfo.getId().substring(userInfo.getId().length() - 4));
			}
			else
			{
				item.name = userInfo.first_name + userInfo.family_name;
			}
			// Unlike in loadItems, the header avatar URL gets &page=1 appended here.
			item.iconUrl = userInfo.avatar + "&page=1";
			// The reply comes back to onRequest, with this view as the callback.
			FriendsApi.getFriendsNum(AccountHelper.getUid(), this);

			// Reads VIP state; a reply without a body or a data object changes nothing.
			HealthApi.getDeployConfig(new NetCallbacks.NetCallback() {
				@Override
				public void onNetFinished(ApiResult result) {
					if (result.isSuccess())
					{

						JSONObject body = result.getBody();
						if(body == null) return;
						JSONObject data = body.optJSONObject("data");
						if(data == null) return;

						// A missing pay_flag reads as 0 through optInt and counts as not VIP; the
						// value is stored on the account either way.
						int vip_flag = data.optInt("pay_flag");
						AccountHelper.getAccount().setVip_flag(vip_flag);
						if(vip_flag != 0) {
							// expire_ts is formatted with DateUtil.formatDateSlash, and the row is
							// updated only when the resulting text is non-empty.
							Long expire_ts = data.optLong("expire_ts");
							String expire_date = DateUtil.formatDateSlash(expire_ts);
							vipExpireText = expire_date;

							if (!TextUtils.isEmpty(vipExpireText)) {
								// loadItems always adds at least eight rows (header, VIP, FAQ,
								// about, settings and three dividers), so this check passes and
								// index 2 is the VIP row.
								if(items.size() > 3) {
									items.get(2).desc = vipExpireText;
								}
								meAdapter.setNewData(items);
							}
						} else {
							// A non-VIP reply blanks the desc on the VIP row.
							if(items.size() > 3) {
								items.get(2).desc = "";
							}
							meAdapter.setNewData(items);
						}


					}

				}
			});

		}
	}

	/**
	 * Looks up the tapped row and switches on its action code. A position past the end of the data
	 * is ignored, and a code with no case does nothing.
	 */
	private BaseQuickAdapter.b_2 itemClickListener = new BaseQuickAdapter.b_2()
	{
		@Override
		public void b(BaseQuickAdapter adapter, View view, int position)
		{
			List<ItemEntry> items;
			ItemEntry item;
			if ((items = adapter.getData()) != null && !items.isEmpty() && position < items.size())
			{
				item = items.get(position);
				switch (item.width)
				{
					case -1:
						{
							WebActivityDetail_.open(context, "https://h5.fitness.example/vapps/garbage");
							break;
						}
					// Header row: reports event 124/1, then opens the profile if logged in, or
					// shows the login dialog if not.
					case 0:
						{
							EventReporter.reportEvent(124, 1, 1, null);
							if (!AccountHelper.getAccount().hasLogin())
							{
								showLoginDialog();
							}
							else
							{
								ActivityUserinfo.start(context, AccountHelper.getUid());
							}
						}
						break;
					case 1:
						{
							// The wallet row reports event 98 through trackMeClick before the
							// login check, so signed-out taps are counted too.
							trackMeClick();
							if (AccountHelper.getAccount().hasLogin())
							{
								ActivityBase.open(context, ActivityCheckIntegral.class);
							}
							else
							{
								showLoginDialog();
							}
							break;
						}
					case 2:
						{
							// The invite-card row reports through SportReporter only for logged-in
							// users.
							if (AccountHelper.getAccount().hasLogin())
							{
								SportReporter.reportEventF();
								ActivityInvitationFriend.start(context, "0");
							}
							else
							{
								showLoginDialog();
							}
							break;

						}
					// FAQ shows a toast when signed out, instead of the login dialog.
					case 3:
						{
							if (AccountHelper.getAccount().hasLogin())
							{
								SportReporter.reportEventC();
								ActivityBase.open(context, ActivityFaq.class);
							}
							else
							{
								ToastUtils.showShortToast(context, context.getString(R.string.string_20000052));
							}
							break;
						}
					// Help (4) and settings (5) open with no login check.
					case 4:
						{
							EventReporter.reportEvent(124, 3, 1, null);
							ActivityBase.open(context, ActivityHelp.class);
							break;
						}
					case 5:
						{
							EventReporter.reportEvent(124, 4, 1, null);
							ActivityBase.open(context, ActivitySetting.class);
							break;
						}
					// Code 6 belongs to the invite-code row built in loadItems, and it opens
					// ChangeMoneyActivity.
					case 6:
						{
							ActivityBase.open(context, ChangeMoneyActivity.class);
						}

						break;
					case 7:
						{
							//我的VIP
							ActivityBase.open(context, ActivityUserVip.class);
							// The VIP page opens before analytics runs. Any throw from Firebase or
							// the Facebook logger is caught, so it cannot stop the event report
							// below.
							try{
								FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppContext.getContext());
								Bundle bundle = new Bundle();
								bundle.putLong("ts",System.currentTimeMillis());
								bundle.putString("app_source","android");
								bundle.putString("from_page", "me");
								bundle.putLong("uid" ,AccountHelper.getAccount().uid());
								mFirebaseAnalytics.logEvent("ai_click_jump", bundle);
								AppEventsLogger logger = AppEventsLogger.newLogger(AppContext.getContext());
								logger.logEvent("ai_click_jump",bundle);}
							catch (Throwable e)
							{
								e.printStackTrace();
							}

							EventReporter.reportEvent(192, 13, 1, null);

							break;
						}
					case 8:
						{
							InviteTabCodeActivity.open(context,InviteTabCodeActivity.class);
							break;
						}
				}
			}
		}
	};

	@Override
	public void onClick(View v)
	{
		// The message icon and the unread badge both open the message page.
		switch (v.getId())
		{
			case R.id.tab_user_msg_img:
			case R.id.tab_user_msg_num:
				ActivityHomeMessage.open(context, ActivityHomeMessage.class);
				break;
			default:
				break;

		}
	}

	private boolean hasCurrencyConfig()
	{
		String currency = AccountHelper.getAccount().currency;
		List<CurrencyInfo> infos = com.talsaro.sport.health.appconfig.AppConfig.getInstance().currencyList;
		if (infos != null)
		{
			for (int i = 0; i < infos.size(); i++)
			{
				if (infos.get(i).currency.equals(currency))
				{
					return true;
				}
			}
		}
		return true;
	}



	/**
	 * Creates the dialog once. It is shown only when the host activity is not finishing and the
	 * dialog is not already up. The listener is set on every call, even when the dialog was
	 * already showing.
	 */
	private void showLoginDialog()
	{
		if (loginDialog == null)
		{
			loginDialog = new HintLoginDialog(context);
		}
		if (!((ActivitySportBase) context).isFinishing() && !loginDialog.isShowing())
		{
			loginDialog.show();
		}
		loginDialog.setLoginListener(loginCallback);
	}

	private void trackMeClick()
	{
		EventReporter.reportEvent(98, 1, 1, null);
	}

	/**
	 * Called back from HintLoginDialog, and acts only when the account still has no login.
	 */
	public HintLoginDialog.LoginListener loginCallback = new HintLoginDialog.LoginListener() {

		@Override
		public void onLogin() {
			if (!AccountHelper.getAccount().hasLogin())
			{
				// The current guest uid is saved under no_login_user_id before logout clears the
				// session.
				com.talsaro.sport.common.uibase.AppContext.getInstance().getAppPreferences().edit().putString("no_login_user_id", AccountHelper.getUidString()).apply();
				logout();
			}
		}
	};

	public void onLoginCleared()
	{

	}
	/**
	 * Signs out of the provider, saves the last login, logs out of the SDK, closes all activities
	 * and opens login selection. saveLoginInfo must run before TalsaroSdk logout because it reads
	 * the account's id. Any exception is logged and not rethrown.
	 */
	private void logout()
	{
		try
		{
			showProgressDialog();
			if (AccountHelper.getAccount().hasLogin())
			{
				// Login way 4 signs out of Facebook and 5 signs out of Google; 6 removes all
				// WebView cookies.
				if (AppConfig.getInstance().getPersonLoginWay() == 4)
				{
					FacebookLogin.getInstance().logout();
				}
				else if (AppConfig.getInstance().getPersonLoginWay() == 5)
				{
					GoogleLogin.getInstance().logout();
				}
				else if (AppConfig.getInstance().getPersonLoginWay() == 6) {
					CookieSyncManager.createInstance(context);
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.removeAllCookie();
				}
				saveLoginInfo();
			}

			TalsaroSdk.get().logout();

			ActivityBase.closeAll();
			LoginSelectActivity.open(AppContext.getContext(), LoginSelectActivity.class);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			DebugLog.error("logout_ex", "ActivitySetting error :" + e.getMessage());
		}
	}

	private void saveLoginInfo()
	{
		// Stores the login way code and the user id in AccountHelper's cache under last_login_type
		// and last_login_id.
		AccountHelper.getCache().putInt("last_login_type", AppConfig.getInstance().getPersonLoginWay());
		AccountHelper.getCache().putString("last_login_id", AccountHelper.getAccount().getUserInfo().getId());
	}


	private ProgressDialog showProgressDialog()
	{
		// Built once, in spinner style: it can be cancelled with back but not by touching outside
		// it.
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		// Showing is skipped while the activity is finishing, but the dialog is still returned.
		if (!((ActivitySportBase) context).isFinishing() && !progressDialog.isShowing())
		{
			progressDialog.show();
		}

		return progressDialog;
	}

	/**
	 * Code 0 counts as success: the stats go to the header row's detail and the unread count goes
	 * to the badge. Any other code shows s as a toast. The list is redrawn in both cases.
	 */
	@Override
	public <T extends JsonEntity> void onRequest(int i, String s, T t, CancelAble cancelAble)
	{
		if (i == 0)
		{
			if (meAdapter != null && t instanceof UserStats)
			{
				UserStats stats = (UserStats) t;
				meAdapter.getData().get(0).detail = stats;
				setRedNumText(stats.unreadMsg);
			}
		}
		else
		{
			ToastUtils.showShortToast(context, s);
		}
		meAdapter.notifyDataSetChanged();
	}

	/**
	 * Hides the badge for a zero or negative count. One digit gets 16dp width, a 12dp right margin
	 * and shaper_red_num; ten and up get 26dp, 8dp and shaper_msg_red_num. Counts over 99 read
	 * 99+, so 150 shows 99+ in the wide style. The layout params cast needs a RelativeLayout
	 * parent.
	 */
	public void setRedNumText(int count)
	{
		if (count <= 0)
		{
			msgNumView.setVisibility(View.GONE);
		}
		else
		{
			msgNumView.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) msgNumView.getLayoutParams();
			if (count < 10)
			{
				params.width = DisplayUtils.dip2px(getContext(), 16f);
				params.rightMargin = DisplayUtils.dip2px(getContext(), 12f);
				msgNumView.setBackgroundResource(R.drawable.shaper_red_num);
			}
			else
			{
				params.width = DisplayUtils.dip2px(getContext(), 26f);
				params.rightMargin = DisplayUtils.dip2px(getContext(), 8f);
				msgNumView.setBackgroundResource(R.drawable.shaper_msg_red_num);
			}
			msgNumView.setLayoutParams(params);
			if (count > 99)
				msgNumView.setText("99+");
			else msgNumView.setText(String.valueOf(count));
		}
	}

}
