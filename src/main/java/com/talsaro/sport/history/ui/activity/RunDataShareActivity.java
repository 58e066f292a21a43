/*
 * Shows a finished run's trail image and a long image in two tabs, and shares whichever one is
 * selected. The caller passes bitmaps, files and the record to open(), which parks them in static
 * fields and starts the screen. initData() then moves them into instance fields and clears the
 * statics, so each launch takes the handoff once. Tapping share saves the chosen bitmap to a
 * temporary JPEG and hands it to the share sheet. It also asks the server for a share reward in
 * the background. When the user comes back, onResume() opens the reward screen if a positive
 * amount arrived.
 */
package com.talsaro.sport.history.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.c.q;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.ad.base.ShareLauncher;
import com.talsaro.sport.R;
import com.talsaro.sport.common.bitmap.BitmapRef;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.ImageUtil;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.appconfig.StoragePaths;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.record.RunRecord;
import com.talsaro.sport.health.out.TalsaroSdk;
import com.talsaro.sport.health.util.DisplayUtils;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sport.health.view.TabIndicator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Tab state lives in mCurrentTab, where 0 is the trail tab and 1 is the long-image tab. Both tab
 * layouts reuse the same view ids, so the view fields point at whichever layout was last shown.
 */
public class RunDataShareActivity extends ActivitySportBase implements View.OnClickListener {

    // Set by open() and taken over by the new instance in initData()
    private static File _mapFile;
    private static RunRecord _mRecord;
    private static BitmapRef _bigMap;
    private static BitmapRef _smallMap;

    private static Bitmap _bitMap;
    private static Bitmap _longBitMap;
    private static File _longMapFile;

    private File mapFile;
    private RunRecord mRecord;
    private TabIndicator mTabIndicator;

    private BitmapRef bigMap;
    private BitmapRef smallMap;

    private Bitmap bitMap;
    private Bitmap longBitMap;
    private File longMapFile;

    private SimpleDraweeView trailSimpleDraweeView;
    private RelativeLayout trailLinearLayout;
    private RelativeLayout longImgLinearLayout;
    private ViewStub trailViewSub;
    private ViewStub longIMgViewSub;
    private TextView shareFrameLayout;

    private boolean clickShare = false;

    /**
     * Reward amount written by the network callback in tryGetShareRewardV2() and read in
     * onResume(). It stays 0 until a successful response arrives.
     */
    private int cash_value;

    @Override
    protected boolean hasNavigationBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rundata_share);
        initData();
        initView();
        // initView() has already run here, so views are built even when the screen closes straight
        // away. The record is null when the activity was started without open(), or when it is
        // recreated after the statics were cleared.
        if (mRecord == null) {
            LogHelper.error("RunDataShare", "mRecord is null");
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // cash_value is filled in asynchronously. If the reward response lands after this resume,
        // clickShare stays true and the reward screen opens on a later resume instead. Both values
        // are reset so the screen is shown once per reward.
        if (clickShare && cash_value > 0) {
            Intent iEnd = new Intent();
            iEnd.setAction("com.talsaro.sporti.activity.RedRewardActivity");
            iEnd.putExtra("red_type", 2);
            iEnd.putExtra("red_reward", cash_value);//奖励金额
            startActivity(iEnd);
            clickShare = false;
            cash_value = 0;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRecord != null) {
            mRecord = null;
        }
        if (bigMap != null) {
            bigMap = null;
        }
        if (smallMap != null) {
            smallMap = null;
        }
        if (mapFile != null) {
            mapFile = null;
        }
        if (longMapFile != null) {
            longMapFile = null;
        }
        if (bitMap != null) {
            bitMap = null;
        }
        if (longBitMap != null) {
            longBitMap = null;
        }
        if (sTraceBitmap != null) {
            sTraceBitmap = null;
        }
    }

    /**
     * The statics must be set before startActivity, because initData() in the new instance reads
     * them during onCreate(). A second open() before that runs overwrites the first set of values.
     * bShowEnd is not stored.
     */
    public static void open(Context context, Bitmap bitmap, Bitmap bitMap1, RunRecord
            record, File longMapFile, File mapFile, BitmapRef bigMap, BitmapRef smallMap,
                            boolean bShowEnd, Bitmap traceBitmap) {
        _mapFile = mapFile;
        _bigMap = bigMap;
        _smallMap = smallMap;
        _mRecord = record;
        _bitMap = bitmap;
        _longMapFile = longMapFile;
        _longBitMap = bitMap1;
        _sTraceBitmap = traceBitmap;

        Intent go = new Intent(context, RunDataShareActivity.class);
        context.startActivity(go);
    }

    @Override
    protected void adaptImmersion(View nav, boolean forcePadding) {
        super.adaptImmersion(nav, true);
        setRootViewColor(Color.WHITE);
    }

    /**
     * Copies the handed-off values and then nulls every static slot. This way a later launch
     * without open() sees null rather than a previous run's data.
     */
    private void initData() {
        mapFile = _mapFile;
        bigMap = _bigMap;
        smallMap = _smallMap;
        mRecord = _mRecord;
        bitMap = _bitMap;
        longMapFile = _longMapFile;
        longBitMap = _longBitMap;
        sTraceBitmap = _sTraceBitmap;

        _mapFile = null;
        _bigMap = null;
        _smallMap = null;
        _mRecord = null;
        _bitMap = null;
        _longMapFile = null;
        _longBitMap = null;
        _sTraceBitmap = null;
    }

    private void initView() {
        backImagView = (ImageView) findViewById(R.id.btn_back);
        mTabIndicator = (TabIndicator) findViewById(R.id.tab_indicator);
        // The count of 2 and the 90dp margin match the two tabs and the offset that
        // updateIndicator() adds.
        mTabIndicator.setCount(2);
        mTabIndicator.setMargin(DisplayUtils.dip2px(this, 90.0F));
        mTabs = new TextView[]{(TextView) findViewById(R.id.sport_trail), (TextView)
                findViewById(R.id.sport_long)};
        trailViewSub = (ViewStub) findViewById(R.id.vs_trail);
        longIMgViewSub = (ViewStub) findViewById(R.id.vs_long_img);
        for (TextView mTab : mTabs) {
            mTab.setOnClickListener(this);
        }
        backImagView.setOnClickListener(this);

        updateTabView();
    }

    private void updateTabView() {
        for (int i = 0; i < mTabs.length; i++) {
            if (i == mCurrentTab) {
                mTabs[i].setTextColor(getResources().getColor(R.color.tab_select_on));
            } else {
                mTabs[i].setTextColor(getResources().getColor(R.color.tab_select_off));
            }
        }
        updateIndicator(mCurrentTab);
        // A ViewStub can be inflated only once, so each branch inflates on first use and
        // afterwards only toggles visibility. The other tab's layout is hidden if it exists. The
        // image and share listener are then rebound, because the view fields are shared between
        // tabs.
        switch (mCurrentTab) {
            case TAB_TRAIL:
                if (trailLinearLayout == null) {
                    trailLinearLayout = (RelativeLayout) trailViewSub.inflate();
                } else {
                    trailLinearLayout.setVisibility(View.VISIBLE);
                }
                if (longImgLinearLayout != null) {
                    longImgLinearLayout.setVisibility(View.GONE);
                }
                initTrailView();
                break;
            case TAB_LONG:
                if (longImgLinearLayout == null) {
                    longImgLinearLayout = (RelativeLayout) longIMgViewSub.inflate();
                } else {
                    longImgLinearLayout.setVisibility(View.VISIBLE);
                }
                if (trailLinearLayout != null) {
                    trailLinearLayout.setVisibility(View.GONE);
                }
                initLongImgView();
                break;
        }
    }

    private void updateIndicator(int pos) {
        // The indicator's left edge is pos tab-widths plus the 90dp margin. For example, with pos
        // 1, a single width of 200px and 90dp equal to 180px, start is 380.
        float start = pos * mTabIndicator.getSingleWidth() + DisplayUtils.dip2px(this, 90.0F);
        mTabIndicator.setStartX((int) start);
    }

    private void add2BitMap() {
        File pic = StoragePaths.getTmpPhotoFile();
        Bitmap bmp;
        // Tab 0 shares bitMap; any other tab shares longBitMap.
        if (mCurrentTab == 0) {
            bmp = bitMap;
        } else {
            bmp = longBitMap;
        }
        if (bmp != null) {
            // The reward request is sent before the file is written. It is only sent when there is
            // a bitmap to share.
            tryGetShareRewardV2();
            ImageUtil.saveBitmap(bmp, pic, Bitmap.CompressFormat.JPEG, 100);
            ShareLauncher.shareImage(this, pic.getAbsolutePath());
        } else {
            showProgress(getString(R.string.string_315));
        }
    }

    private void tryGetShareRewardV2() {
        // Sends the user id and today's local date as yyyy-MM-dd. Locale.ENGLISH keeps the date
        // digits ASCII.
        String url = AppConfig.apiHost + "/sport/v2/draw_share_reward";
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        params.put("local_date", sdf.format(new Date()));
        ApiClient.getInstance().request(url, params, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult result) {
                // A success stores the returned reward and records when it was claimed in the
                // "Shared_reward" preferences. Code 17 records the time but gives no reward. Any
                // other result gives no reward and records nothing.
                if (result.isSuccess()) {
                    TalsaroSdk.get().syncInfo();
                    cash_value = result.getBody().optJSONObject("data").optInt("reward");
                    AppContext.getPreferences("Shared_reward").edit().putLong("get_share_reward_ts",
                            System.currentTimeMillis()).apply();
                } else if (result.getCode() == 17) {
                    cash_value = 0;
                    AppContext.getPreferences("Shared_reward").edit().putLong("get_share_reward_ts", System.currentTimeMillis()).apply();
                } else {
                    cash_value = 0;
                }
            }
        });
    }

    private void initTrailView() {
        // Loads the trail picture from its file through a file URI. The share label inside this
        // layout is then wired to onClick().
        if (mapFile != null) {
            shareFrameLayout = (TextView) trailLinearLayout.findViewById(R.id.layout_share);
            trailSimpleDraweeView = (SimpleDraweeView)
                    trailLinearLayout.findViewById(R.id.iv_sport_trail);
            trailSimpleDraweeView.setImageURI(Uri.fromFile(mapFile));
            trailSimpleDraweeView.getHierarchy().a(q.b_2.f_3);
            shareFrameLayout.setOnClickListener(this);
        } else {
            ToastUtils.showShortToast(this, "");
        }
    }

    private void initLongImgView() {
        // Same as initTrailView() but reads longMapFile into the long-image layout, whose views
        // carry the same ids.
        if (longMapFile != null) {
            shareFrameLayout = (TextView) longImgLinearLayout.findViewById(R.id.layout_share);
            trailSimpleDraweeView = (SimpleDraweeView)
                    longImgLinearLayout.findViewById(R.id.iv_sport_trail);
            trailSimpleDraweeView.setImageURI(Uri.fromFile(longMapFile));
            trailSimpleDraweeView.getHierarchy().a(q.b_2.f_3);
            shareFrameLayout.setOnClickListener(this);
        } else {
            ToastUtils.showShortToast(this, "");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // clickShare is set before sharing so onResume() knows the user came back from the share
        // sheet.
        if (id == R.id.layout_share) {
            clickShare = true;
            add2BitMap();
        } else if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.sport_trail) {
            mCurrentTab = 0;
            updateTabView();
        } else if (id == R.id.sport_long) {
            mCurrentTab = 1;
            updateTabView();
        }
    }

    private TextView[] mTabs;
    private static Bitmap _sTraceBitmap;
    private int mCurrentTab = 0;

    private final int TAB_TRAIL = 0;
    private final int TAB_LONG = 1;
    private ImageView backImagView;
    private Bitmap sTraceBitmap;

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
}
