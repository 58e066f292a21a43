/*
 * Shows the details of one bill record that arrives as a serializable ChangeInfo, and finishes at
 * once when none is given. The record's fields fill the title, amount, status, subtitle, time and
 * notice views. Two buttons lead to the app market page or to the FAQ screen.
 */
package com.talsaro.sporti.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.utils.PriceFormatUtil;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.data.FontManager;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.ChangeInfo;
import com.talsaro.sporti.manager.AppUpdateHelper;
import com.talsaro.sporti.manager.SportReporter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityCheckDetail extends ActivitySportBase implements View.OnClickListener {

    private TextView titleView;
    private ChangeInfo bill;
    private TextView numView;
    private TextView statusView;
    private TextView tipView;
    private TextView timeView;
    private TextView noticeView;
    private SimpleDateFormat dateFormat;
    private TextView nextButton;
    private TextView skipButton;

    /**
     * The record travels as the serializable "detail_bill" extra, which onCreate reads back.
     */
    public static final void start(Context context, ChangeInfo changeinfo) {
        Intent intent = new Intent(context, ActivityCheckDetail.class);
        intent.putExtra("detail_bill", changeinfo);
        context.startActivity(intent);
    }

    @Override
    protected boolean isTransparentNavigation() {
        return true;
    }

    @Override
    protected void adaptImmersion(View view, boolean immersion) {

    }

    @Override
    protected void setUseStatusBarColor(int color, int navColor) {
        super.setUseStatusBarColor(Color.WHITE, Color.WHITE);
    }

    @Override
    protected void setSystemStatus() {
        StatusBarUtils.setLightStatusBar(this, false, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_detail);
        setTitle(R.string.string_148);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Intent intent = getIntent();
        // A missing intent or record finishes without calling initViews, so no view is filled from
        // a null record.
        if (intent != null) {
            bill = (ChangeInfo) intent.getSerializableExtra("detail_bill");
            if (bill == null) {
                finish();
            } else {
                initViews();
            }
        } else {
            finish();
        }
    }

    private void initViews() {
        titleView = findViewById(R.id.check_detail_text);
        numView = findViewById(R.id.check_detail_num);
        statusView = findViewById(R.id.check_detail_status);
        tipView = findViewById(R.id.check_detail_tip);
        timeView = findViewById(R.id.check_detail_time);
        noticeView = findViewById(R.id.check_detail_notice);

        // The account's currencyInit is added to the title in parentheses.
        titleView.setText(bill.title + "(" + AccountHelper.getAccount().currencyInit + ")");
        Typeface typeface = FontManager.getInstance(this).getDinCondBoldFont();
        numView.setTypeface(typeface);
        // The amount is shown in the DIN condensed bold font and formatted by PriceFormatUtil.
        numView.setText(PriceFormatUtil.formatPrice(bill.change));
        statusView.setText(bill.extraInfo);
        tipView.setText(bill.subtitle);
        // timestamp is in seconds and is multiplied by 1000 for Date; for example 90 becomes
        // 90,000 ms. The long literal makes the multiplication use long arithmetic.
        timeView.setText(dateFormat.format(new Date(bill.timestamp * 1000L)));
        noticeView.setText(bill.description);

        nextButton = (TextView) findViewById(R.id.next_btn);
        skipButton = (TextView) findViewById(R.id.skip_btn);
        nextButton.setText(R.string.string_585);
        skipButton.setText(R.string.string_586);
        nextButton.setEnabled(true);
        nextButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn: {
                // When no market app is installed, tapping the button does nothing.
                if (AppUpdateHelper.isMarketInstalled(this)) {
                    AppUpdateHelper.openMarketPage(this);
                }
            }
            break;
            case R.id.skip_btn: {
                // The FAQ click is reported before the FAQ screen opens.
                SportReporter.reportFaqClick();
                ActivityBase.open(this, ActivityFaq.class);
            }
            break;
        }
    }
}
