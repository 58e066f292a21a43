/*
 * Shows one user's profile page, with a header, social counts and two chart pages, plus follow and
 * unfollow actions when the profile is not the signed-in user's. onCreate reads the target id and
 * wires the views. Each onResume calls refresh, which asks FriendsApi for the self or the other
 * homepage. The reply arrives in onRequest, which stores it in userInfo and runs bindUserInfo to
 * fill the views, build the menu once and rebuild the chart pages. Follow and unfollow callbacks
 * request the homepage again with this activity as callback, so they rejoin the same bind path,
 * and comparing targetId with AccountHelper.getUid() decides own-profile behaviour throughout.
 */
package com.talsaro.sporti.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.mikephil.charting.a.c;
import com.google.android.material.appbar.AppBarLayout;
import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks.NetCallback;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.common.widget.ActionSheetDialog;
import com.talsaro.sport.common.widget.ActionSheetItem;
import com.talsaro.sport.common.widget.Circle;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.DisplayUtils;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.UserInfoSportAdapter;
import com.talsaro.sporti.api.DeepLinkData;
import com.talsaro.sporti.api.DeepLinkRouter;
import com.talsaro.sporti.api.FriendsApi;
import com.talsaro.sporti.bean.SportHome;
import com.talsaro.sporti.bean.UserStats;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;
import com.talsaro.sporti.fragment.UserInfoSportFragment;

import java.util.ArrayList;
import java.util.LinkedList;

public class ActivityUserinfo extends ActivitySportBase implements View.OnClickListener, ViewPager.OnPageChangeListener,
		AppBarLayout.OnOffsetChangedListener ,ActionSheetDialog.OnDialogItemClickListener, RequestCallback{
	private LinearLayout fansLayout, interestLayout, friendLayout, likeLayout;
	private TextView nickView, uidView, genderView, cityView, stepView, runView, fansCount, interestCount, friendCount,
			likeCount, titleView;
	private SimpleDraweeView headImage, headBg;
	private ImageView moreButton, backButton, interestButton;
	private Circle fansRed, interestRed, friendRed;
	private AppBarLayout appBarLayout;
	/**
	 * Last successful homepage reply; it is null until the first one arrives, and every bind and
	 * chart step reads from it.
	 */
	private SportHome userInfo;
	private ViewPager chartPager;
	private RelativeLayout friendButton;
	/**
	 * Profile owner's id from the "target_id" extra, or -1 when the extra is missing.
	 */
	private long targetId;
	/**
	 * One c per sport day, built in initChart from that day's value and its list index, then
	 * handed to the chart fragments.
	 */
	private ArrayList<c> stepValues, runValues;
	private ArrayList<String> xDates;
	/**
	 * Created lazily by initMenuDialog for other users' profiles only, so it stays null on the own
	 * profile and until a reply with social info has arrived.
	 */
	private ActionSheetDialog menuDialog;
	private ConfirmInfoDialog inviteDialog;
	/**
	 * Set only when viewing someone else, so the list screens opened from the counters receive
	 * null on the own profile.
	 */
	private String targetNick;
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity context, such as the application
	 * context.
	 */
	public static void start(Context context, long targetId) {
		Intent intent = new Intent(context, ActivityUserinfo.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("target_id", targetId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra yields -1, which never matches the signed-in uid, so the page then
			// behaves as another user's profile.
			targetId = intent.getLongExtra("target_id", -1);
		}
		initViews();

		EventReporter.reportEvent(127, 1, 1, null);
	}

	@Override
	protected boolean hasNavigationBar() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching on every resume rather than once in onCreate brings counts and follow state up
		// to date after returning from the edit or list screens.
		refresh();
	}


	private void initViews(){
		appBarLayout = (AppBarLayout) findViewById(R.id.user_info_header_bar);
		appBarLayout.addOnOffsetChangedListener(this);
		headBg = (SimpleDraweeView) findViewById(R.id.user_info_display_head_bg);
		backButton = (ImageView) findViewById(R.id.user_info_back);
		moreButton = (ImageView) findViewById(R.id.user_info_more);
		titleView = (TextView) findViewById(R.id.user_info_title);

		headImage = (SimpleDraweeView) findViewById(R.id.user_info_header_head);
		nickView = (TextView) findViewById(R.id.user_info_nick);
		uidView = (TextView) findViewById(R.id.user_info_header_uid);

		fansLayout = (LinearLayout) findViewById(R.id.me_fans_rl);
		fansCount = (TextView) findViewById(R.id.me_fans_count);
		fansRed = (Circle) findViewById(R.id.me_fans_red);

		interestLayout = (LinearLayout) findViewById(R.id.me_interst_rl);
		interestCount = (TextView) findViewById(R.id.me_interst_count);
		interestRed = (Circle) findViewById(R.id.me_interst_red);

		friendLayout = (LinearLayout) findViewById(R.id.me_friend_rl);
		friendCount = (TextView) findViewById(R.id.me_friend_count);
		friendRed = (Circle) findViewById(R.id.me_friend_red);

		likeLayout = (LinearLayout) findViewById(R.id.me_like_rl);
		likeCount = (TextView) findViewById(R.id.me_like_count);

		genderView = (TextView) findViewById(R.id.user_info_gender);
		cityView = (TextView) findViewById(R.id.user_info_city);
		stepView = (TextView) findViewById(R.id.user_info_step);
		runView = (TextView) findViewById(R.id.user_info_run);
		chartPager = (ViewPager) findViewById(R.id.user_info_chart_vp);
		interestButton = (ImageView) findViewById(R.id.user_info_head_interst);
		friendButton = (RelativeLayout) findViewById(R.id.user_info_friend);

		TextView tipsView = (TextView) findViewById(R.id.user_info_sport);
		// The header tip is formatted with the fixed number 7 as its argument.
		tipsView.setText(getString(R.string.string_759, String.valueOf(7)));

		backButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		fansLayout.setOnClickListener(this);
		interestLayout.setOnClickListener(this);
		friendLayout.setOnClickListener(this);
		likeLayout.setOnClickListener(this);
		stepView.setOnClickListener(this);
		runView.setOnClickListener(this);
		chartPager.addOnPageChangeListener(this);
		interestButton.setOnClickListener(this);

		// Own profile gets the edit icon; other profiles lose the friend counter and get the
		// overflow icon.
		if(targetId == AccountHelper.getUid()) {
			moreButton.setImageResource(R.mipmap.ic_userinfo_edit);
		} else {
			friendLayout.setVisibility(View.GONE);
			moreButton.setImageResource(R.mipmap.ic_more);
		}

	}

	/**
	 * Both endpoints report back to onRequest, because this activity is passed as the
	 * RequestCallback.
	 */
	private void refresh(){
		if(targetId == AccountHelper.getUid()){
			FriendsApi.getSelfHomepage(this);
		} else {
			FriendsApi.getHomepage(targetId, this);
		}
	}

	/**
	 * Builds the sheet once, with a single item whose type follows isFollowing. Later calls do
	 * nothing, so follow and unfollow callbacks must swap the item themselves.
	 */
	private void initMenuDialog(boolean isFollowing){
		if(menuDialog == null){
			menuDialog = new ActionSheetDialog(this);
			ActionSheetItem item;

			// item type 1 asks to unfollow, type 2 follows
			if(isFollowing){
				item = new ActionSheetItem(null, getString(R.string.string_744), false, 1);
			} else {
				item = new ActionSheetItem(null, getString(R.string.string_743), false, 2);
			}

			menuDialog.addItem(item);
			menuDialog.setOnDialogItemClickListener(this);
		}
	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		// verticalOffset is 0 when the bar is fully expanded and minus the total scroll range when
		// collapsed, so the sum below is the distance left before full collapse. With a range of
		// 400 px and a threshold of 156 px, half is 78: at offset -300 the sum is 100 and the
		// expanded look stays, while at -350 it is 50 and the title and dark icons take over.
		int threshold = DisplayUtils.dp2px(this, 52.0F);

		if (Math.abs(appBarLayout.getTotalScrollRange() + verticalOffset) >= threshold / 2) {
			// Checking visibility first makes the icon swap run only when the state changes, not
			// on every offset callback.
			if(titleView.getVisibility() != View.INVISIBLE){
				titleView.setVisibility(View.INVISIBLE);
				if(targetId == AccountHelper.getUid()) {
					moreButton.setImageResource(R.mipmap.ic_userinfo_edit);
				} else {
					moreButton.setImageResource(R.mipmap.ic_more);
				}


			}
			if(friendButton.getVisibility() != View.VISIBLE){
				friendButton.setVisibility(View.VISIBLE);
			}

		} else {
			if(titleView.getVisibility() != View.VISIBLE) {
				titleView.setVisibility(View.VISIBLE);
				if(targetId == AccountHelper.getUid()) {
					moreButton.setImageResource(R.mipmap.ic_userinfo_edit_black);
				} else {
					moreButton.setImageResource(R.mipmap.ic_more_black);
				}

			}

			if(friendButton.getVisibility() != View.INVISIBLE) {
				friendButton.setVisibility(View.INVISIBLE);
			}

		}

	}

	@Override
	public <T extends JsonEntity> void onRequest(int statusCode, String msg, T data, CancelAble request) {
		// Status 0 is the success case; the data is cast to SportHome for both the self and the
		// other homepage endpoints.
		if(statusCode == 0){
			userInfo = (SportHome) data;
			bindUserInfo();
		} else {
			showToast(msg);
		}
	}

	/**
	 * Fills the header and counters from userInfo and finishes by rebuilding the charts. It
	 * returns without touching any view when the reply or its user block is null.
	 */
	private void bindUserInfo(){
		if(userInfo == null){
			return;
		}

		final SportHome.UserInfo2 user = userInfo.userInfo;
		UserStats social = userInfo.socialInfo;

		if(user == null){
			return;
		}
		if(targetId == AccountHelper.getUid()){
			titleView.setText(R.string.string_779);
		} else {
			targetNick = user.nick;
			friendLayout.setVisibility(View.GONE);
			moreButton.setImageResource(R.mipmap.ic_more);
			titleView.setText(getString(R.string.string_748, targetNick));
		}

		// isFollowed 0 shows the follow shortcut, and only on other users' profiles.
		if(social != null && social.isFollowed == 0 && targetId != AccountHelper.getUid()) {
			interestButton.setVisibility(View.VISIBLE);
		} else {
			interestButton.setVisibility(View.GONE);
		}

		if(social != null && targetId != AccountHelper.getUid()) {
			// isFollowed 1 is treated as already following. Because initMenuDialog runs only
			// once, later refreshes do not change the item chosen here.
			initMenuDialog(social.isFollowed == 1);
		}

		headImage.setImageURI(user.avatar);
		nickView.setText(user.nick);
		uidView.setText(String.valueOf(user.userId));
		// sex 0 takes the man icon, and any other value takes the woman icon.
		if(user.sex == 0){
			genderView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_userinfo_man, 0, 0, 0);
		} else {
			genderView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_userinfo_woman, 0, 0, 0);
		}
		// The gender label shows the years since the birthday and keeps its previous text when the
		// birthday is empty.
		if(!TextUtils.isEmpty(user.birthday)){
			genderView.setText(String.valueOf(DateUtil.yearsSince(user.birthday)));
		}

		if(TextUtils.isEmpty(user.location)){
			// INVISIBLE rather than GONE keeps the row's space in the layout.
			cityView.setVisibility(View.INVISIBLE);
		} else {
			cityView.setVisibility(View.VISIBLE);
			cityView.setText(user.location);
		}

		if(social != null){
			fansCount.setText(String.valueOf(social.fansNum));
			interestCount.setText(String.valueOf(social.followNum));
			friendCount.setText(String.valueOf(social.friendsNum));
			likeCount.setText(String.valueOf(social.likes));
			// Red dots are only switched on here and are hidden again only by clicking their row,
			// so a refresh never clears them.
			if(social.newFans == 1){
				fansRed.setVisibility(View.VISIBLE);
			}
			if(social.newFollow == 1){
				interestRed.setVisibility(View.VISIBLE);
			}
			if(social.newFriends == 1){
				friendRed.setVisibility(View.VISIBLE);
			}
		}

		// Runs last because it reads sportsList and both targets from userInfo.
		initChart();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.user_info_back:
				finish();
				break;

			case R.id.user_info_more:
				if(targetId == AccountHelper.getUid()){
					ActivityBase.open(this, ActivityUserModify.class);
					EventReporter.reportEvent(127, 5, 1, null);
				} else {
					// On another user's profile the menu exists only after a reply with social
					// info, so an earlier tap does nothing.
					if(menuDialog != null){
						menuDialog.showAt(moreButton);
					}
				}
				break;

			case R.id.me_fans_rl:
				// Each counter row hides its red dot and then opens the list screen in its own
				// mode: 2 for fans, 1 for follows and 0 for friends.
				if(fansRed.getVisibility() == View.VISIBLE){
					fansRed.setVisibility(View.GONE);
				}

				ActivityFriendInterst.start(this, targetId, 2, targetNick);
				break;

			case R.id.me_interst_rl:
				if(interestRed.getVisibility() == View.VISIBLE){
					interestRed.setVisibility(View.GONE);
				}
				ActivityFriendInterst.start(this, targetId, 1, targetNick);
				break;

			case R.id.me_friend_rl:
				if(friendRed.getVisibility() == View.VISIBLE){
					friendRed.setVisibility(View.GONE);
				}
				ActivityFriendInterst.start(this, targetId, 0, targetNick);
				break;

			case R.id.me_like_rl:
				// The like row navigates only on the own profile.
				if (targetId == AccountHelper.getUid()) {
					DeepLinkData data = new DeepLinkData();
					data.url = "/rank/friends";
					DeepLinkRouter.open(this, data);
				}
				break;


			case R.id.user_info_step:
				// Label colours are set here as well as in onPageSelected.
				chartPager.setCurrentItem(0);
				stepView.setTextColor(getResources().getColor(R.color.c_ff333333));
				runView.setTextColor(getResources().getColor(R.color.color_9));
				break;

			case R.id.user_info_run:
				chartPager.setCurrentItem(1);
				stepView.setTextColor(getResources().getColor(R.color.color_9));
				runView.setTextColor(getResources().getColor(R.color.c_ff333333));
				break;

			case R.id.user_info_head_interst:
				// The shortcut hides at once and comes back only if the request fails.
				interestButton.setVisibility(View.GONE);
				FriendsApi.followUser(targetId, new NetCallback() {
					@Override
					public void onNetFinished(ApiResult result) {
						if(result.isSuccess()){
							// Success requests the homepage again so the counts refresh through
							// onRequest, and swaps the menu item to type 1 so the sheet now offers
							// unfollow. The toast shows only when the menu exists.
							FriendsApi.getHomepage(targetId, ActivityUserinfo.this);
							if(menuDialog != null){
								menuDialog.clearItems();
								menuDialog.addItem(new ActionSheetItem(null, getString(R.string.string_744), false,
										1));
								menuDialog.notifyItemsChanged();
								interestButton.setVisibility(View.GONE);
								ToastUtils.showShortToast(ActivityUserinfo.this, getString(R.string.string_775));
							}
						} else {
							interestButton.setVisibility(View.VISIBLE);
							showToast(result.getMessage());
						}
					}
				});
				break;

		}
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {
		
	}

	@Override
	public void onPageSelected(int i) {
		// Keeps the tab label colours in step with swipes; page 0 is steps and page 1 is running.
		if(i == 0){
			stepView.setTextColor(getResources().getColor(R.color.c_ff333333));
			runView.setTextColor(getResources().getColor(R.color.color_9));
		} else if(i == 1){
			stepView.setTextColor(getResources().getColor(R.color.color_9));
			runView.setTextColor(getResources().getColor(R.color.c_ff333333));
		}
	}

	@Override
	public void onPageScrollStateChanged(int i) {
		
	}

	@Override
	public void onDialogItemClick(ActionSheetItem item, int postion) {
		// Item type 2 follows straight away, while type 1 asks for confirmation first.
		switch (item.type){
			case 2:
				FriendsApi.followUser(targetId, new NetCallback() {
					@Override
					public void onNetFinished(ApiResult result) {
						if(result.isSuccess()){
							FriendsApi.getHomepage(targetId, ActivityUserinfo.this);
							if(menuDialog != null){
								menuDialog.clearItems();
								menuDialog.addItem(new ActionSheetItem(null, getString(R.string.string_744), false,
										1));
								menuDialog.notifyItemsChanged();
								interestButton.setVisibility(View.GONE);
								ToastUtils.showShortToast(ActivityUserinfo.this, getString(R.string.string_775));
							}
						} else {
							showToast(result.getMessage());
						}
					}
				});

				break;

			case 1:
				// The confirm dialog and its listener are built once and reused; the listener
				// reads targetId and menuDialog at confirm time.
				if(inviteDialog == null){
					inviteDialog = new ConfirmInfoDialog(this);
					inviteDialog.setTitleText(getString(R.string.string_769));
					inviteDialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
						@Override
						public void onConfirm() {
							FriendsApi.unfollowUser(targetId, new NetCallback() {
								@Override
								public void onNetFinished(ApiResult result) {
									if(result.isSuccess()){
										// After an unfollow the item flips back to type 2 and the
										// follow shortcut reappears.
										FriendsApi.getHomepage(targetId, ActivityUserinfo.this);
										if(menuDialog != null){
											menuDialog.clearItems();
											menuDialog.addItem(new ActionSheetItem(null, getString(R.string.string_743), false,
													2));
											menuDialog.notifyItemsChanged();
											interestButton.setVisibility(View.VISIBLE);
											ToastUtils.showShortToast(ActivityUserinfo.this, getString(R.string.string_776));
										}
									} else {
										showToast(result.getMessage());
									}
								}
							});

						}
					});
				}

				// Skips showing on a finishing activity, and the isShowing check avoids a second
				// show while the dialog is already up.
				if(!this.isFinishing() && !inviteDialog.isShowing()){
					inviteDialog.show();
				}
				break;
		}
	}

	/**
	 * Rebuilds both chart pages from userInfo on every bind. With no sport days all three lists
	 * are null, and the fragments receive null arguments.
	 */
	private void initChart() {
		LinkedList<SportHome.DailySport> sports = userInfo.sportsList;
		boolean hasData = sports != null && !sports.isEmpty();

		if (!hasData) {
			xDates = null;
			stepValues = null;
			runValues = null;
		} else {
			int size = sports.size();

			stepValues = new ArrayList<>();
			runValues = new ArrayList<>();
			xDates = new ArrayList<>();

			for (int i = 0; i < size; i++) {
				SportHome.DailySport sport = sports.get(i);
				String date = sport.localDate;

				// Drops everything up to the first hyphen and turns the remaining hyphens into
				// slashes, so "YYYY-MM-DD" becomes "MM/DD". With no hyphen, indexOf gives -1 and
				// the whole string is kept. Null or one-character dates are skipped, so xDates can
				// be shorter than the value lists.
				if(date != null && date.length() > 1){
					xDates.add(date.substring(date.indexOf("-") + 1).replace("-", "/"));
				}

				stepValues.add(new c(sport.steps, i));
				// Run distance is divided by 1000, so 5230 becomes 5.23; the run target below gets
				// the same scaling so that values and limit share one scale.
				runValues.add(new c(sport.runDistance / 1000f, i));
			}
		}

		Bundle b = new Bundle();
		ArrayList<Fragment> fragmentList = new ArrayList<>();

		UserInfoSportFragment stepFragment = new UserInfoSportFragment();
		b.putStringArrayList("xDate", xDates);
		b.putString("dateSign", "StepData");
		b.putSerializable("yValus", stepValues);
		b.putFloat("limit", userInfo.stepTarget);
		b.putInt("type", 0);
		stepFragment.setArguments(b);
		fragmentList.add(stepFragment);

		UserInfoSportFragment rundFragment = new UserInfoSportFragment();
		// A fresh Bundle is needed because setArguments keeps the given object, so reusing the
		// first one would overwrite the step page's arguments.
		b = new Bundle();
		b.putStringArrayList("xDate", xDates);
		b.putString("dateSign", "RunDate");
		b.putSerializable("yValus", runValues);
		b.putFloat("limit", userInfo.runTarget / 1000f);
		b.putInt("type", 1);
		rundFragment.setArguments(b);
		fragmentList.add(rundFragment);

		// A new adapter on every bind replaces both pages. The offscreen limit of 2 keeps both
		// pages alive, and the pager returns to the step page.
		UserInfoSportAdapter adapter = new UserInfoSportAdapter(getSupportFragmentManager(), fragmentList);
		chartPager.setAdapter(adapter);
		chartPager.setOffscreenPageLimit(2);
		chartPager.setCurrentItem(0);
	}
}
