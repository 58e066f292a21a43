/*
 * Shows a shareable card for one day's step count: the caller passes a timestamp and a step count
 * in the intent, StepShareManager loads share details and background pictures, and
 * onStepInfoLoadFinish fills the card once the loader reports back. onCreate runs in a fixed
 * order: it reads the extras, binds the views, builds a one-page placeholder pager, starts the
 * data request, asks for the avatar URL and builds a RunRecord. A ViewPager shows the background
 * pictures, and its adapter attaches a loading controller to each page whose picture exists.
 * Tapping share asks the server for a reward, snapshots the card container to a JPEG and hands the
 * file path to ShareLauncher; onResume later opens a reward screen when a positive reward came
 * back. When the screen was opened from a notification with no main activity alive, leaving it
 * starts the main activity.
 */
package com.talsaro.sport.history.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.c.q;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.ad.base.ShareLauncher;
import com.talsaro.sport.R;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.timer.Timer2;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.ImageUtil;
import com.talsaro.sport.common.utils.StringUtils;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.appconfig.StoragePaths;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.entity.run.share.ShareDetail;
import com.talsaro.sport.health.base.entity.run.share.StepItem;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.record.RunRecord;
import com.talsaro.sport.health.data.StepMetrics;
import com.talsaro.sport.health.data.StepShareManager;
import com.talsaro.sport.health.out.TalsaroSdk;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sport.health.util.ViewSnapshot;
import com.talsaro.sport.health.view.TextViewDINCondensedBold;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;

//分享步数
public class ActivityStepRecordReviewV2 extends  ActivitySportBase implements View.OnClickListener,StepShareManager.StepInfoListener{
	/**
	 * Upper bound on how many history entries are walked; updateDisplayViewData clamps the last
	 * index to this value minus one, which is 3.
	 */
	private static final int DISPLAY_DATA_MAX_SIZE =4;//历史数据个数
	private static final SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Record timestamp in milliseconds from the intent, or -1 when absent. It is formatted as the
	 * date label, sent with the share-info request and divided by 1000 for RunRecord.
	 */
	private long stepTs ;
	//最后更新的时间
	private int step;
    /**
     * Intent extra keys shared by open() and getIntentData(). kFrom is read in getIntentData but
     * neither open() overload sets it.
     */
    public static final String kFrom = "from";
	public static final String kReward = "kReward";
	public static final String kRecordTs = "kRecordTs";
	public static final String kWhoUserId = "who_user_id";

	public static final String kRecordStep = "kRecordStep";
	public static final String kRunnerId = "runner_id";

	private LinearLayout llNetErro;
	private TextViewDINCondensedBold recordReview3StepData;
	/**
	 * Avatar URLs keyed by user id, filled from the batch avatar response. Entries build up across
	 * calls, and a repeated id overwrites its earlier URL.
	 */
	public Map<Long,String> headMap = new HashMap<Long, String>();
	private LinearLayout recordReview3DataContainer;
	private TextView recordReview3StepTips;
	private Button btnShareReload;
	private ImageView ivShareClose;
	private ViewPager recordReviewPager;
	//分享图片的索引
	BackgroundImgAdapter backgroundImgAdapter;
	/**
	 * One view per background picture, indexed like dataLoader.picList. The adapter's page count
	 * is this list's size, and the whole list is replaced when the pictures arrive.
	 */
	ArrayList<SimpleDraweeView> backgroundImgList;
	/**
	 * Index of the page currently selected, kept in step by the page-change listener.
	 */
	int sharePicPos;
	//加载分享页面的一些数据
	StepShareManager dataLoader;
	
	/**
	 * Opens the card for the signed-in user's steps. FLAG_ACTIVITY_NEW_TASK is required when
	 * starting from a non-activity context. No user id extra is put, so who_user_id stays at -1.
	 */
	public static void open(Context context,long ts,int step, boolean reward){
		if(step < 0){
			step = 0;
		}
		if(step > 100000){
			step = 100000;
		}
		Intent i = new Intent(context,ActivityStepRecordReviewV2.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(kRecordTs, ts);
		i.putExtra(kRecordStep, step);
		i.putExtra(kReward, reward);
		context.startActivity(i);
	}
	
	/**
	 * Same as the shorter overload, plus the id of the user whose steps are shown, which drives
	 * the avatar lookup and the share-info request, and a runner id extra.
	 */
	public static void open(Context context,long ts,int step, boolean reward,long who_user_id,int runner_id){
		if(step < 0){
			step = 0;
		}
		if(step > 100000){
			step = 100000;
		}
		Intent i = new Intent(context,ActivityStepRecordReviewV2.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(kRecordTs, ts);
		i.putExtra(kRecordStep, step);
		i.putExtra(kReward, reward);
		i.putExtra(kWhoUserId, who_user_id);
		i.putExtra(kRunnerId, runner_id);
		context.startActivity(i);
	}




	private FrameLayout recordReview3FxContainer;
	private TextView recordReview3DataFirstDesc;
	private TextViewDINCondensedBold recordReview3DataFirstVal;
	private TextView recordReview3DataFirstUnit;
	private TextView recordReview3DataSecondDesc;
	private TextViewDINCondensedBold recordReview3DataSecondVal;
	private TextView recordReview3DataSecondUnit;
	private TextView recordReview3DataThirdDesc;
	private TextViewDINCondensedBold recordReview3DataThirdVal;
	private TextView recordReview3DataThirdUnit;
	private RelativeLayout recordReview3DataThirdLayout;
	private RelativeLayout recordReview3DataFirstLayout;
	private RelativeLayout recordReview3DataSecondLayout;
	private SimpleDraweeView imgUserHead;
	private TextView recordReview3HistoryStep;
	private ImageView shareAction;

	private RunRecord record;

	/**
	 * Set when share is tapped and cleared by onResume after it launches the reward screen;
	 * together with cash_value it decides whether that launch happens.
	 */
	private boolean hasClickShareButton = false;
	/**
	 * Reward amount from the share-reward response. It is zero after a failure or code 17, and it
	 * is reset to zero once onResume has shown it.
	 */
	private int cash_value;

	private boolean mbWaitReward = false;

	private Call checkOrderCall;
	private int sportNumber;
	private int stepDayTotal;

	/**
	 * The order matters. getIntentData must run before assignViews, which formats stepTs, and
	 * before loadStepData and loadHeadUrl, which read stepTs, step and who_user_id. loadStepData
	 * must run before updateRecord, which dereferences dataLoader. The progress indicator shown
	 * last is dismissed by onStepInfoLoadFinish or by the pager's image callbacks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step_record_review4);
		getIntentData();
		initView();
		loadStepData();
		loadHeadUrl();
		updateRecord();
		showProgress();
	}

	/**
	 * Requests a single avatar: the signed-in user's id while who_user_id is -1, otherwise the
	 * viewed user's id.
	 */
	private void loadHeadUrl() {
		List<String> strings = new ArrayList<String>();
		if(who_user_id == -1){
            strings.add(Long.toString(AccountHelper.getUid()));
        }else{
            strings.add(Long.toString(who_user_id));
        }
		queryHeads(strings);
	}

	/**
	 * Joins the ids with commas, so ["12","34"] becomes "12,34", and posts them as user_ids. On
	 * success every entry of infos is stored in headMap, and the shown user's avatar is set if a
	 * URL came back. Null or empty input sends nothing. A failed or body-less response leaves the
	 * avatar unchanged.
	 */
	public void queryHeads(List<String> strings) {
		if(strings==null || strings.size()<1){
			return;
		}
		ParamMap params = ParamMap.create();
		String userIds = StringUtils.join(strings, ",");
		params.put("user_ids", userIds);
		headCall = ApiClient.getInstance().request(AppConfig.getHeadBatchUrl, params, new NetCallbacks.NetCallback() {
			@Override
			public void onNetFinished(ApiResult result) {
				if(result.isSuccess()) {
					if(result.getBody()==null) {
						return;
					}
					JSONArray datas = result.getBody().optJSONArray("infos");
					if (datas==null) {
						return;
					}
					for(int i=0;i<datas.length();i++){
						headMap.put(datas.optJSONObject(i).optLong("user_id") ,datas.optJSONObject(i).optString("head_url_http"));
					}
					String headUrl;
					// The key must be the same id that loadHeadUrl requested, because headMap is
					// keyed by the user_id values the server returns.
					if(who_user_id == -1){
						headUrl = headMap.get(AccountHelper.getUid());
                    }else{
						headUrl = headMap.get(who_user_id);
                    }
					if(headUrl != null){
						imgUserHead.setImageURI(Uri.parse(headUrl));
					}
					com.facebook.drawee.d.e rp = new com.facebook.drawee.d.e();
                    rp.a(true);
                    imgUserHead.getHierarchy().a(rp);
				}
			}
		});
	}

	/**
	 * Reads the extras with these defaults: -1 for the timestamp and user id, 0 for steps and
	 * false for the reward flag. When from equals notification, ignoring case, and no main
	 * activity exists, toMain is set so that leaving the screen reopens the main activity.
	 */
	private void getIntentData() {
		Intent i = getIntent();
		stepTs = i.getLongExtra(kRecordTs, -1);
		step = i.getIntExtra(kRecordStep, 0);
		who_user_id = i.getLongExtra(kWhoUserId,-1);
        from = i.getStringExtra(kFrom);
		if(step < 0){
			finish();
		}
		mbWaitReward = i.getBooleanExtra(kReward, false);

		if(!TextUtils.isEmpty(from) && from.equalsIgnoreCase("notification")){
			if (!ActivityBase.mainActivityExist()){
                toMain = true;
            }
		}

	}

	/**
	 * Registers this activity as the listener before sending the request, so onStepInfoLoadFinish
	 * can be called. The Timer2 is built with 3000 and false. When it fires and the loader has not
	 * succeeded, it shows the network-error panel, then cancels and clears itself. The pager
	 * rebuild at the end only acts if picList is already filled; otherwise the placeholder page
	 * stays.
	 */
	private void loadStepData() {
		dataLoader = new StepShareManager();
		dataLoader.setListener(this);
		dataLoader.requestStepShareInfo(stepTs,step,who_user_id);
		if(loadDialogTimer == null){
			loadDialogTimer = new Timer2(3000, false){

				@Override
				protected void onFire() {
					if(!dataLoader.success){
						showNetFailShare();
					}
					if(loadDialogTimer != null){
						loadDialogTimer.cancel();
						loadDialogTimer = null;
					}
				}
			};
		}
		updateBackgroundImgPager();
	}
	
	/**
	 * assignViews must come first, because initEvent and initBackgroundImgPager use the views it
	 * binds.
	 */
	private void initView() {
		assignViews();
		initEvent();
		initBackgroundImgPager();
	}


	/**
	 * Dismisses any progress indicator still showing and releases the loader made in loadStepData.
	 * The null check covers a destroy that happens before the loader was created.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissProgress();
		if(dataLoader!=null){
			dataLoader.release();
		}
	}
	
	/**
	 * Binds the views and sets their starting visibility. Any nonzero stepTs, including the -1
	 * default, is formatted as yyyy-MM-dd in the default locale. The data container starts
	 * invisible and is revealed only after a successful load, and the share button is forced
	 * visible.
	 */
	private void assignViews() {
		recordReview3StepTips = (TextView) findViewById(R.id.record_review3_step_tips);
		if (stepTs != 0) {
			Date date = new Date(stepTs);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String startTime = sdf.format(date);
			recordReview3StepTips.setText(startTime);
		}
		recordReview3FxContainer = (FrameLayout) findViewById(R.id.record_review3_fx_container);
		findViewById(R.id.record_review3_img).setVisibility(View.GONE);
		recordReview3DataContainer = (LinearLayout) findViewById(R.id.record_review3_data_container);
		recordReview3DataContainer.setVisibility(View.INVISIBLE);
		recordReview3StepData = (TextViewDINCondensedBold) findViewById(R.id.record_review3_step_data);
		recordReview3HistoryStep = (TextView) findViewById(R.id.record_review3_history_step);
		recordReview3DataFirstLayout = (RelativeLayout) findViewById(R.id.record_review3_data_first_layout);
		recordReview3DataFirstDesc = (TextView) findViewById(R.id.record_review3_data_first_desc);
		recordReview3DataFirstVal = (TextViewDINCondensedBold) findViewById(R.id.record_review3_data_first_val);
		recordReview3DataFirstUnit = (TextView) findViewById(R.id.record_review3_data_first_unit);
		recordReview3DataSecondLayout = (RelativeLayout) findViewById(R.id.record_review3_data_second_layout);
		recordReview3DataSecondDesc = (TextView) findViewById(R.id.record_review3_data_second_desc);
		recordReview3DataSecondVal = (TextViewDINCondensedBold) findViewById(R.id.record_review3_data_second_val);
		recordReview3DataSecondUnit = (TextView) findViewById(R.id.record_review3_data_second_unit);
		recordReview3DataThirdLayout  = (RelativeLayout) findViewById(R.id.record_review3_data_third_layout);
		recordReview3DataThirdDesc = (TextView) findViewById(R.id.record_review3_data_third_desc);
		recordReview3DataThirdVal = (TextViewDINCondensedBold) findViewById(R.id.record_review3_data_third_val);
		recordReview3DataThirdUnit = (TextView) findViewById(R.id.record_review3_data_third_unit);
		ivShareClose = (ImageView) findViewById(R.id.back_action);
		shareAction = (ImageView) findViewById(R.id.share_action);
		llNetErro = (LinearLayout) findViewById(R.id.ll_net_erro);
		btnShareReload = (Button) findViewById(R.id.btn_share_reload);
		recordReviewPager = (ViewPager) findViewById(R.id.record_review_pager);
		imgUserHead = (SimpleDraweeView) findViewById(R.id.record_review3_user_head);
		shareAction.setVisibility(View.VISIBLE);
		com.facebook.drawee.d.e rp = new com.facebook.drawee.d.e();
		rp.a(true);
		imgUserHead.getHierarchy().a(rp);
	}


	
	private void initEvent() {
		ivShareClose.setOnClickListener(this);
		shareAction.setOnClickListener(this);
		btnShareReload.setOnClickListener(this);
	}
	
	@Override
	protected void setSystemStatus() {
		StatusBarUtils.setLightStatusBar(this,true,false);
	}
	
	/**
	 * Back runs toLanch before finish, so the main activity is started as this screen closes.
	 * Share starts the reward request first. That request is asynchronous, so cash_value may still
	 * be unset when the snapshot is taken; onResume reads it later. The snapshot is written as
	 * JPEG at quality 100 to the temporary photo file, and its absolute path goes to
	 * ShareLauncher.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_action) {
			toLanch();
			finish();
		} else if (id == R.id.share_action) {
			hasClickShareButton = true;
			tryGetShareRewardV2();
			hasClickShareButton = true;
			Bitmap b = getDisplayBitmap();
			File file = StoragePaths.getTmpPhotoFile();
			ImageUtil.saveBitmap(b, file, Bitmap.CompressFormat.JPEG, 100);
			ShareLauncher.launch(this, file.getAbsolutePath());
		}
	}
	/**
	 * sdf2 formats the current device date for local_date with the English locale, so the digits
	 * stay ASCII. sdf only formats the last reward time for the log in onStart.
	 */
	SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Posts the user id and local date to the share-reward endpoint. On success it syncs info
	 * through TalsaroSdk, stores data.reward in cash_value and records the current time under
	 * get_share_reward_ts. Code 17 also records the time but sets the reward to zero. Any other
	 * result only zeroes the reward.
	 */
	private void tryGetShareRewardV2() {
		String url = AppConfig.apiHost+"/sport/v2/draw_share_reward";
		ParamMap params = ParamMap.create();
		params.putLong( "user_id", AccountHelper.getUid());
		params.put("local_date", sdf2.format(new Date()));
		ApiClient.getInstance().request(url, params, new NetCallbacks.NetCallback() {
			
			@Override
			public void onNetFinished(ApiResult result) {
				if(result.isSuccess()){

                    TalsaroSdk.get().syncInfo();
					cash_value =result.getBody().optJSONObject("data").optInt("reward");
					AppContext.getPreferences("Shared_reward")
							.edit().putLong("get_share_reward_ts",System.currentTimeMillis()).apply();
				}else if(result.getCode() == 17){
					cash_value = 0;
					AppContext.getPreferences("Shared_reward")
							.edit().putLong("get_share_reward_ts",System.currentTimeMillis()).apply();
				}else{
					cash_value = 0;
				}
			}
		});
	}

	/**
	 * Builds the record from the timestamp in seconds (1500000 ms becomes 1500), the step count
	 * and, once share info exists, the current level name. The call in onCreate runs before any
	 * data arrives, so that first record has a null level; it is rebuilt after a successful load.
	 */
	private void updateRecord() {
		if(dataLoader.shareInfo != null){
			record = RunRecord.createRecord(stepTs / 1000,step,dataLoader.shareInfo.thisLevel.levelName);
		}else{
			record = RunRecord.createRecord(stepTs / 1000,step,null);
		}
	}

	
	private void showNetFailShare() {
		llNetErro.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Snapshots the card container and copies it into a new ARGB_4444 bitmap of the same size, at
	 * two bytes per pixel instead of four, then recycles the snapshot. The caller owns the
	 * returned copy.
	 */
	private Bitmap getDisplayBitmap() {
		Bitmap bitmap = ViewSnapshot.capture(recordReview3FxContainer);
		Bitmap acturlBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_4444); // 真实图片
        Canvas cavas = new Canvas(acturlBitmap);
        cavas.drawBitmap(bitmap, 0, 0, null); // 背景图片
        bitmap.recycle();
        return acturlBitmap;
	}
	
    /**
     * Distance is the step count times the per-step length from StepMetrics; for example, 1000
     * steps at 0.7 m give 700 m.
     */
    private float getDisMeters() {
        
        return  ((float)step) * StepMetrics.getInstance().getPerStepMeter();
    }

    /**
     * Passes that distance to calcStepSectionCount and returns its integer result.
     */
    private int getKCal() {
    	StepMetrics stepMetrics = StepMetrics.getInstance();
        return stepMetrics.calcStepSectionCount(getDisMeters());
    }

	/**
	 * Both outcomes dismiss the progress indicator. On success the pager is rebuilt with the
	 * loaded pictures, the card is filled, the record gets the level name, the error panel is
	 * hidden and the data container is revealed. On failure the message is toasted and the error
	 * panel is shown.
	 */
	@Override
	public void onStepInfoLoadFinish(boolean success, String msg) {
		if(success){
			dismissProgress();
			//图片和数据都加载成功为止
			updateBackgroundImgPager();
			updateDisplayViewData();
			updateRecord();
			llNetErro.setVisibility(View.GONE);
			recordReview3DataContainer.setVisibility(View.VISIBLE);
		}else{
			dismissProgress();
			//如果是网络问题
			ToastUtils.showShortToast(AppContext.getContext(), msg);
			showNetFailShare();
		}
	}


	/**
	 * The step count passed in wins when it is positive; when it is 0, the server's steps value is
	 * shown instead.
	 */
	private void updateDisplayViewData() {
		if(dataLoader.shareInfo == null){
			return;
		}
		ShareDetail shareInfo = dataLoader.shareInfo;
		if(step > 0){
			recordReview3StepData.setText(""+ step);
		}else{
			recordReview3StepData.setText(""+shareInfo.steps);
		}

		List<StepItem> infos = dataLoader.shareInfo.infos;
		//最多取列表前四个数据,倒序填入第三、第二、第一栏
		if(infos != null){
			// A non-null but empty list still shows the history label, since last is -1 and the
			// loop fills no slot.
			recordReview3HistoryStep.setVisibility(View.VISIBLE);
			// The walk starts at the last index, capped at 3, and offset counts back from it. With
			// five items, last is 3: item 3 fills the third slot, item 2 the second, item 1 the
			// first, and item 0 gets offset 3 and no slot. With two items, item 1 fills the third
			// slot and item 0 the second.
			int last = infos.size()-1;
			if(last > DISPLAY_DATA_MAX_SIZE-1){
				last = DISPLAY_DATA_MAX_SIZE-1;
			}
			for(int i=last;i>=0;i--){
				StepItem infoItem = infos.get(i);
				int offset = last-i;
				if(offset == 0){
					recordReview3DataThirdLayout.setVisibility(View.VISIBLE);
					recordReview3DataThirdUnit.setText(infoItem.unit);
					recordReview3DataThirdVal.setText(Integer.toString(infoItem.number));
					recordReview3DataThirdDesc.setText(infoItem.content);
				}else if(offset == 1){
					recordReview3DataSecondLayout.setVisibility(View.VISIBLE);
					recordReview3DataSecondUnit.setText(infoItem.unit);
					recordReview3DataSecondVal.setText(Integer.toString(infoItem.number));
					recordReview3DataSecondDesc.setText(infoItem.content);
				}else if(offset == 2){
					recordReview3DataFirstLayout.setVisibility(View.VISIBLE);
					recordReview3DataFirstUnit.setText(infoItem.unit);
					recordReview3DataFirstVal.setText(Integer.toString(infoItem.number));
					recordReview3DataFirstDesc.setText(infoItem.content);
				}
			}
		}else{
			recordReview3HistoryStep.setVisibility(View.GONE);
		}
	}

	/**
	 * Cleared by onResume, which also dismisses the progress indicator when it is set.
	 */
	private boolean isSharing;
	private Call headCall;
	/**
	 * -1 means the signed-in user; any other value is the id of the user being viewed.
	 */
	private long who_user_id = -1;
	/**
	 * Created once in loadStepData and set back to null when it fires.
	 */
	private Timer2 loadDialogTimer=null;
	private String from;

	/**
	 * Logs when a share reward was last recorded. The default 0, used when nothing was stored,
	 * formats as the epoch in local time.
	 */
	@Override
	protected void onStart(){
		super.onStart();
		long time = AppContext.getPreferences("Shared_reward").
				getLong("get_share_reward_ts",0);
		DebugLog.error("hqs", "ActivityStepRecordReviewV2 -> last time get share reward -> "
				+sdf.format(new Date(time)));
	}

	/**
	 * Runs when the user comes back, for example from the share sheet. If share was tapped and a
	 * positive reward has arrived by now, it opens the reward screen through an implicit action
	 * with red_type 2 and the amount, then clears both values so the screen is shown once. If the
	 * reward arrives after this call, nothing shows until a later resume.
	 */
	@Override
	public void onResume(){

		if(isSharing){
			dismissProgress();
			isSharing= false;
		}

		if(hasClickShareButton && cash_value > 0) {
			Intent intent = new Intent();
			intent.setAction("com.talsaro.sporti.activity.RedRewardActivity");
			intent.putExtra("red_type", 2);
			intent.putExtra("red_reward", cash_value);
			startActivity(intent);
			cash_value = 0;
			hasClickShareButton = false;
		}
		super.onResume();
	}

	/**
	 * Starts the pager with one placeholder view so it has a page before any pictures load. The
	 * page-change listener keeps sharePicPos in step with the selection.
	 */
	private void initBackgroundImgPager(){
		backgroundImgList = new ArrayList<>();
		SimpleDraweeView tmpImg = new SimpleDraweeView(this);
		tmpImg.getHierarchy().a(q.b_2.g_3);
		backgroundImgList.add(tmpImg);
		backgroundImgAdapter = new BackgroundImgAdapter();
		if(recordReviewPager != null){
			recordReviewPager.setAdapter(backgroundImgAdapter);
		}
		recordReviewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				sharePicPos = position;
			}

			@Override
			public void onPageScrolled(int position,float positionOffsetPixels,
                                       int positionOffsetPixels2){

			}

			@Override
			public void onPageScrollStateChanged(int state){

			}
		});
	}


	/**
	 * Builds one view per picture and sets a fresh adapter, so the pager drops the placeholder and
	 * creates its pages again. A null or empty picture list keeps the current pages.
	 */
	private void updateBackgroundImgPager(){
		if(dataLoader == null || dataLoader.picList == null){
			return;
		}
		if(dataLoader.picList==null || dataLoader.picList.size() < 1){
			return;
		}


		backgroundImgList = new ArrayList<SimpleDraweeView>();
		SimpleDraweeView tmpImg ;
		for(int i=0;i<dataLoader.picList.size();i++){
			tmpImg = new SimpleDraweeView(this);
			tmpImg.getHierarchy().a(q.b_2.g_3);
			backgroundImgList.add(tmpImg);
		}
		backgroundImgAdapter = new BackgroundImgAdapter();
		recordReviewPager.setAdapter(backgroundImgAdapter);
	}

	/**
	 * Index passed to prepareImg. instantiateItem sets it to its position plus one, so it follows
	 * the page created most recently, not the one selected.
	 */
	private int nPreLoadImgPos = 0;
	/**
	 * Uses the label of picList at that index as the image URL and passes it to the image pipeline
	 * call below. An index past the end, such as after the last page, leaves the empty string.
	 */
	private void prepareImg(int nPreLoadImgPos) {
		String imgUrl = "";
		if(dataLoader != null && dataLoader.picList != null
				&& dataLoader.picList.size() > 0 && nPreLoadImgPos < dataLoader.picList.size()) {
			imgUrl = dataLoader.picList.get(nPreLoadImgPos).label;
		}

		com.facebook.drawee.backends.pipeline.a_2.c().c(com.facebook.imagepipeline.l.a_2.a(imgUrl),null);
	}

	class BackgroundImgAdapter extends PagerAdapter {
		/**
		 * Shared by every page's controller. When any page's final image is set or its load fails,
		 * the progress indicator is dismissed and prepareImg runs for nPreLoadImgPos. The
		 * dismissal is wrapped in a try so that an error there cannot skip prepareImg.
		 */
		private  com.facebook.drawee.b.d controllerListener = new com.facebook.drawee.b.c<com.facebook.imagepipeline.h.e>() {
			@Override
			public void onFinalImageSet(String id, com.facebook.imagepipeline.h.e imageInfo, Animatable anim) {
				try{
					dismissProgress();
				}catch (Throwable ex){

				}
				prepareImg(nPreLoadImgPos);
			}
			@Override
			public void onIntermediateImageSet(String id, com.facebook.imagepipeline.h.e imageInfo) {

			}
			@Override
			public void onFailure(String id, Throwable throwable) {
				try{
					dismissProgress();
				}catch (Throwable ex){

				}
				prepareImg(nPreLoadImgPos);
			}
		};

		@Override
		public int getCount() {
			if(backgroundImgList == null){
				return 0;
			}
			return backgroundImgList.size();
		}
		
		/**
		 * Attaches a controller loading picList[position].label with the shared listener, but only
		 * when that picture exists. The placeholder page and positions past the list are added
		 * without one. The progress indicator is shown for position 0 and hidden again by the
		 * listener.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			nPreLoadImgPos = position + 1;
			SimpleDraweeView item = backgroundImgList.get(position);
			if(dataLoader != null && dataLoader.picList != null
					&& dataLoader.picList.size() > 0 && position < dataLoader.picList.size()){
				com.facebook.drawee.b.a_2 draweeController;
				draweeController  = com.facebook.drawee.backends.pipeline.a_2.a().a(controllerListener).a(dataLoader.picList.get(position).label).h();
				if(position == 0){
					try{
						showProgress();
					}catch (Throwable ex){

					}
				}
				item.setController(draweeController);
			}
			container.addView(item);
			return item;
		}

		@Override
		public void destroyItem(ViewGroup container,int position,
				Object object){
			container.removeView((View) object);
		}

		/**
		 * instantiateItem returns the view itself as the page key, so an identity check is enough.
		 */
		@Override
		public boolean isViewFromObject(View arg0,Object arg1){
			return arg0 == arg1;
		}
	}
	private boolean toMain = false;
	@Override
	public void onBackPressed() {
		// toLanch runs before super, so the main activity is started while this screen closes.
		toLanch();
		super.onBackPressed();
	}
	/**
	 * Runs only when toMain is set. It starts the main activity by explicit component name with
	 * NEW_TASK, which is required because it starts from the application context. Any failure,
	 * such as the component not resolving, is logged and swallowed, so closing the screen still
	 * goes ahead.
	 */
	private void toLanch() {
		if (toMain) {
			try {
				Intent intent = new Intent(
						"com.talsaro.sporti.MainActivity");
				intent.setComponent(new ComponentName("com.talsaro.sporti",
						"com.talsaro.sporti.activity.MainActivity"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				AppContext.getContext().startActivity(intent);
			} catch (Throwable e1) {
				e1.printStackTrace();
				LogHelper.error("ActivityStepRecordReviewV2", "toLanch: "+e1.getMessage());
			}
		}
	}

	@Override
	protected boolean hasNavigationBar() {
		return false;
	}
}
