/*
 * Shows the full health report as three item lists and can turn the scrolled content into a long
 * JPEG while asking the server for share text. onCreate looks up the views, and loadReport renders
 * the locally stored record before requesting the same record from the server. The server's answer
 * arrives in onNetFinished and replaces the lists. The long-image button switches the layout into
 * a share look and calls requestShare; after 200 ms saveLongImage draws the scroll view into a
 * bitmap, saves it and restores the normal look.
 */
package com.talsaro.sporti.health.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.ad.base.ShareLauncher;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.utils.ImageUtil;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.appconfig.StoragePaths;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.health.model.HealthItem;
import com.talsaro.sporti.health.model.HealthReport;
import com.talsaro.sporti.health.adapter.HealthInfoAdapter;
import com.talsaro.sporti.health.data.HealthDataSyncManager;
import com.talsaro.sporti.health.data2.HealthApi;
import com.talsaro.sporti.health.data2.HealthInfoParser;
import com.talsaro.sporti.health.database.HealthDatabaseManager;
import com.talsaro.sporti.widget.VariousIndicatorsLayout;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class HealthReportDetailActivity extends ActivitySportBase implements NetCallbacks.NetCallback {

    /**
     * Built once, when the class loads, from AppConfig.apiHost; requestShare sends its request
     * here.
     */
    private static final String shareUrl = AppConfig.apiHost + "/ai_health_examination/share_ai_health";

    /**
     * Report id from the intent extra; the long-image tap parses it with Long.parseLong, so a
     * missing or non-numeric id makes that tap throw.
     */
    private String reportId;

    /**
     * Last captured long image; it is kept after saving and replaced by each new capture.
     */
    Bitmap screenshot;

    private ImageView restartIcon;
    private NestedScrollView scrollView;
    private VariousIndicatorsLayout indicatorsLayout;
    private ImageView topBgImage;
    private ImageView logoImage;
    private TextView titleText;
    private TextView timeText;
    private RecyclerView highRecycler;
    private RecyclerView potentialRecycler;
    private RecyclerView normalRecycler;
    /**
     * Adapters are created on first use and reused when the server copy replaces the cached one.
     */
    private HealthInfoAdapter highAdapter;
    private HealthInfoAdapter potentialAdapter;
    private HealthInfoAdapter normalAdapter;
    private TextView longImgButton;

    private HealthReport reportData;

    /**
     * Opens the screen with the id in the "report_id" extra read by loadReport; a null context
     * makes the call do nothing.
     */
    public static void start(Context context, String reportId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, HealthReportDetailActivity.class);
        intent.putExtra("report_id", reportId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_detail_report);

        // Views must be looked up before loadReport attaches listeners and showReport fills them.
        initViews();
        loadReport();
        // 确保健康表存在
        HealthDatabaseManager.getInstance(this).checkInfoTable();
        HealthDataSyncManager.getInstance().startSync();
    }

    public void initViews() {
        setTitle(getResources().getString(R.string.string_1215));
        navigationBar().setRightImage(R.mipmap.icon_health_feedback);

        restartIcon = findViewById(R.id.report_detail_to_restart_iv);
        scrollView = findViewById(R.id.report_detail_nsv);

        indicatorsLayout = findViewById(R.id.health_detail_report_vil);

        topBgImage = findViewById(R.id.health_main_top_bg);
        logoImage = findViewById(R.id.health_logo);
        titleText = findViewById(R.id.tv_exist_title);
        timeText = findViewById(R.id.tv_exist_time_activity_home);

        highRecycler = findViewById(R.id.recycle_health_high);
        // Nested scrolling is switched off on each list so the outer NestedScrollView scrolls all
        // three lists as one page.
        highRecycler.setLayoutManager(new LinearLayoutManager(this));
        highRecycler.setNestedScrollingEnabled(false);
        potentialRecycler = findViewById(R.id.recycle_health_potential);
        potentialRecycler.setLayoutManager(new LinearLayoutManager(this));
        potentialRecycler.setNestedScrollingEnabled(false);
        normalRecycler = findViewById(R.id.recycle_health_normal);
        normalRecycler.setLayoutManager(new LinearLayoutManager(this));
        normalRecycler.setNestedScrollingEnabled(false);

        longImgButton = findViewById(R.id.tv_gen_long_img);
    }

    /**
     * Unlike the summary screen, this shows no progress and fetches no products; with a null or
     * empty id nothing is loaded.
     */
    public void loadReport() {
        reportId = getIntent().getStringExtra("report_id");

        restartIcon.setOnClickListener(clickListener);

        longImgButton.setOnClickListener(clickListener);

        if (reportId != null && reportId.length() > 0) {
            reportData = HealthDatabaseManager.getInstance(this).getRecordByReportId(Long.parseLong(reportId));
            showReport(reportData);

            HealthApi.getRecordDetail(this, reportId);
        }
    }

    @Override
    public void onNetFinished(ApiResult apiResult) {
        dismissProgress();
        if (apiResult.isSuccess()) {
            JSONObject root = apiResult.getBody();
            JSONObject data = root.optJSONObject("data");
            HealthReport detail = HealthInfoParser.parseHealthInfo(data);
            showReport(detail);
        } else {
            ToastUtils.showToastWithAppContext(apiResult.getMessage());
        }
    }

    @Override
    public void onNavRightBnClicked() {
        if (reportData != null) {
            HealthFeedbackActivity.start(this, String.valueOf(reportData.getReportId()));
        }
    }

    /**
     * Adds a header item built with HealthItem(1) at the front of each non-empty list, then hands
     * that same list to its adapter. The blood header uses itemStyle 3 with its text in
     * healthResult, the warning header uses itemStyle 3 with healthRecommendContent, and the
     * advice header uses itemStyle 4 with value. With two warning items the header reads
     * string_1205 formatted with "2", and the list grows to three entries. An empty list leaves
     * its RecyclerView unchanged.
     */
    public void showReport(HealthReport reportDetail) {
        dismissProgress();
        if (reportDetail != null) {
            timeText.setText(formatTime(reportDetail.updateTs));
            indicatorsLayout.setData(reportDetail);

            if (reportDetail.bloodItems.size() > 0) {
                HealthItem header = new HealthItem(1);
                header.itemStyle = 3;
                header.healthResult = String.format(getString(R.string.string_1204), String.valueOf(reportDetail.bloodItems.size()));
                // The header is inserted into the report's own list, so it is position 0 of the
                // data the adapter shows.
                reportDetail.bloodItems.add(0, header);
                if (highAdapter == null) {
                    highAdapter = new HealthInfoAdapter(this);
                }
                highAdapter.setNewData(reportDetail.bloodItems);
                highRecycler.setAdapter(highAdapter);
            }
            if (reportDetail.warningItems.size() > 0) {
                HealthItem header = new HealthItem(1);
                header.itemStyle = 3;
                header.healthRecommendContent = String.format(getString(R.string.string_1205), String.valueOf(reportDetail.warningItems.size()));
                reportDetail.warningItems.add(0, header);
                if (potentialAdapter == null) {
                    potentialAdapter = new HealthInfoAdapter(this);
                }
                potentialAdapter.setNewData(reportDetail.warningItems);
                potentialRecycler.setAdapter(potentialAdapter);
            }
            if (reportDetail.adviceItems.size() > 0) {
                HealthItem header = new HealthItem(1);
                header.itemStyle = 4;
                header.value = String.format(getString(R.string.string_1206), String.valueOf(reportDetail.adviceItems.size()));
                reportDetail.adviceItems.add(0, header);
                if (normalAdapter == null) {
                    normalAdapter = new HealthInfoAdapter(this);
                }
                normalAdapter.setNewData(reportDetail.adviceItems);
                normalRecycler.setAdapter(normalAdapter);
            }
        }

    }

    /**
     * Values below 10,000,000,000 are taken as seconds and multiplied by 1000; larger ones are
     * used as milliseconds. The default zone and locale apply.
     */
    private String formatTime(long time) {
        if (time < 10000000000L) time*=1000;
        Date date = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return formatter.format(date);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.report_detail_to_restart_iv:
                    EventReporter.reportEvent(148, 8, 1, null);

                    HealthUserInfoActivity.start(HealthReportDetailActivity.this);
                    break;
                case R.id.tv_gen_long_img:
                    showProgress();
                    requestShare(Long.parseLong(reportId));

                    // Switches to the share look (string_1213 title, background and logo shown,
                    // button hidden) so that the captured image includes it; saveLongImage
                    // switches back.
                    titleText.setText(getString(R.string.string_1213));
                    longImgButton.setVisibility(View.GONE);
                    topBgImage.setVisibility(View.VISIBLE);
                    logoImage.setVisibility(View.VISIBLE);

                    EventReporter.reportEvent(148, 11, 1, null);

                    // The 200 ms delay lets the visibility and title changes be laid out before
                    // the scroll view is drawn into the bitmap.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            saveLongImage();
                        }
                    }, 200);

                    break;
            }
        }
    };

    /**
     * Saves the capture as a quality-100 JPEG to the temporary photo file from StoragePaths and
     * reports event 148/12. If the bitmap is null, it replaces the plain progress with one showing
     * string_315. The normal title, button and hidden decorations are restored in both cases.
     */
    private void saveLongImage() {
        File file = StoragePaths.getTmpPhotoFile();
        screenshot = captureScroll(scrollView);
        //保存到本地
        if (screenshot != null) {
            ImageUtil.saveBitmap(screenshot, file, Bitmap.CompressFormat.JPEG, 100);
            dismissProgress();
            EventReporter.reportEvent(148, 12, 1, null);
        } else {
            dismissProgress();
            showProgress(getString(R.string.string_315));
        }
        titleText.setText(getString(R.string.string_1167));
        longImgButton.setVisibility(View.VISIBLE);
        topBgImage.setVisibility(View.GONE);
        logoImage.setVisibility(View.GONE);
    }

    /**
     * Sizes the bitmap to the view's width and the summed heights of its direct children, so the
     * whole scrolled content is drawn, not only the visible part. For one child 1080 wide and 4200
     * tall this allocates 1080 x 4200 ARGB_8888 pixels at 4 bytes each, about 18 MB.
     * Bitmap.createBitmap throws on a zero width or height, so the view must already be laid out.
     */
    public Bitmap captureScroll(NestedScrollView v) {
        int height = 0;
        for (int i = 0; i < v.getChildCount(); i++) {
            height += v.getChildAt(i).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), height, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Sends user_id and report_id to shareUrl. The callback dismisses progress and returns quietly
     * if the body or "data" is missing or if share_content or share_url is empty. Otherwise it
     * opens ShareLauncher with the text and with the text followed directly by the URL. A failed
     * request shows nothing.
     */
    private void requestShare(long reportId) {
        ParamMap map = new ParamMap();
        map.putLong("user_id", AccountHelper.getUid());
        map.putLong("report_id", reportId);
        ApiClient.getInstance().request(shareUrl, map, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                dismissProgress();
                if (apiResult.isSuccess()) {
                    JSONObject root = apiResult.getBody();
                    if (root == null) {
                        return;
                    }
                    JSONObject data = root.optJSONObject("data");
                    if (data == null) {
                        return;
                    }
                    String shareText = data.optString("share_content");
                    // This local variable hides the static endpoint field and holds the link taken
                    // from the response.
                    String shareUrl = data.optString("share_url");
                    if (TextUtils.isEmpty(shareText) || TextUtils.isEmpty(shareUrl)) {
                        return;
                    }
                    ShareLauncher.share(HealthReportDetailActivity.this, shareText, shareText + shareUrl);
                }
            }
        });
    }
}
