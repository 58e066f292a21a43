/*
 * Shows one exchange item passed in the Intent and runs a two-step exchange: a check request
 * first, then the exchange request after the user confirms. Both network callbacks feed
 * handleExchangeResult, which picks text, icon and button label and hands them to
 * showResultDialog. That method either opens the confirm dialog (a check answered with code 0) or
 * shows the result dialog. The result dialog's button routes by the last stored resultCode. Both
 * dialogs are created on first use and reused afterwards.
 */
package com.talsaro.sporti.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sporti.R;
import com.talsaro.sporti.api.IntegralApi;
import com.talsaro.sporti.bean.ExchangeInfo;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;
import com.talsaro.sporti.dialog.ScoreExchangeDialog;

/**
 * 兑换详情
 *
 */
public class ActivityScoreExchangeDetail extends ActivitySportBase implements View.OnClickListener {
    private TextView titleView;
    private TextView changeView;
    private TextView describeView;
    private TextView contentView;
    private TextView attentionView;
    private TextView attentionDescribeView;
    private SimpleDraweeView logoView;
    private LinearLayout bottomLayout;

    private ConfirmInfoDialog confirmDialog;
    /**
     * Set in onCreate after initViews; the dialogs and their listeners use it as context and for
     * the isFinishing checks.
     */
    private Activity activity;
    private ScoreExchangeDialog scoreExchangeDialog;
    /**
     * Null when the Intent has no "exchange" extra, in which case bindData leaves the views
     * unfilled.
     */
    private ExchangeInfo.ExchangeItem exchangeItem;
    /**
     * Written each time the result dialog is shown and read when its button is pressed, because
     * that dialog's listener is created once and must see the latest code.
     */
    private int resultCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_exchange_detail);
        setTitle(R.string.string_822);
        initViews();
        activity = this;
        bindData();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.exchange_detail_tv_title);
        changeView = (TextView) findViewById(R.id.exchange_detail_tv_change);
        describeView = (TextView) findViewById(R.id.exchange_detail_tv_content_describe);
        attentionDescribeView = (TextView) findViewById(R.id.exchange_detail_tv_attention_descreibe);
        logoView = (SimpleDraweeView) findViewById(R.id.exchange_detail_iv_logo);
        contentView = (TextView) findViewById(R.id.exchange_detail_tv_content);
        attentionView = (TextView) findViewById(R.id.exchange_detail_tv_attention);
        bottomLayout = (LinearLayout) findViewById(R.id.exchange_detail_layount_bottom);
        changeView.setOnClickListener(this);
    }

    /**
     * 页面数据绑定
     */
    private void bindData() {
        exchangeItem = (ExchangeInfo.ExchangeItem) getIntent().getSerializableExtra("exchange");
        if (exchangeItem == null) {
            return;
        }
        titleView.setText(exchangeItem.title);
        // The label is the item's integral value followed by string_822, e.g. 500 gives "500" plus
        // that string.
        changeView.setText(exchangeItem.integral + getString(R.string.string_822));
        describeView.setText(exchangeItem.info1);
        attentionDescribeView.setText(exchangeItem.info2);
        logoView.setImageURI(exchangeItem.icon);
        // Section headers and the bottom area are made visible only when their text exists;
        // nothing here hides them again.
        if (!TextUtils.isEmpty(exchangeItem.info1)) {
            contentView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(exchangeItem.info2)) {
            attentionView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(exchangeItem.info1) || !TextUtils.isEmpty(exchangeItem.info2)) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.exchange_detail_tv_change) {
            EventReporter.reportEvent(133, 11, 1, null);
            // The check answer arrives in canExchangeListener; the progress shown next is
            // dismissed in handleExchangeResult.
            IntegralApi.canExchange(canExchangeListener, exchangeItem.exchangeId);
            showProgress();
        }
    }

    /**
     * 兑换确认对话框
     */
    private void showConfirmDialog() {
        // Built once and reused; its confirm action starts the actual exchange, whose answer
        // arrives in exchangeListener.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmInfoDialog(activity);
            confirmDialog.setTitleText(activity.getString(R.string.string_830));

            confirmDialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    showProgress();
                    IntegralApi.exchange(exchangeListener, exchangeItem.exchangeId);
                }
            });
        }
        // Skipped while the activity is finishing or when the dialog is already showing, so it is
        // not shown over a closing window or shown twice.
        if (!activity.isFinishing() && !confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * 用户是否可兑换接口
     */
    NetCallbacks.NetCallback canExchangeListener = new NetCallbacks.NetCallback() {
        @Override
        public void onNetFinished(ApiResult apiResult) {
            // True marks this as the check, so a code 0 leads to the confirm dialog instead of a
            // result dialog.
            handleExchangeResult(apiResult, true);
        }
    };

    /**
     * 兑换后台接口
     */
    NetCallbacks.NetCallback exchangeListener = new NetCallbacks.NetCallback() {
        @Override
        public void onNetFinished(ApiResult apiResult) {
            // False sends every outcome of the real exchange to the result dialog.
            handleExchangeResult(apiResult, false);
        }
    };

    /**
     * 处理兑换结果
     *
     * @param apiResult 接口返回结果
     * @param isCanExChange 是否是点击兑换之后的检查
     */
    private void handleExchangeResult(ApiResult apiResult, boolean isCanExChange) {
        // The defaults describe success: string_849 as text, the success icon and an empty button
        // label.
        dismissProgress();
        String info = getString(R.string.string_849);
        String btnName = "";
        int imageRes = R.mipmap.ic_exchange_successful;
        int code = apiResult.getCode();
        if (!apiResult.isSuccess()) {
            // Failure text comes from describeFailure; code 2 gets string_835 as the button label
            // and every other failed code gets string_831.
            info = describeFailure(code, apiResult.getMessage());
            imageRes = R.mipmap.ic_exchange_fail;
            if (code == 2) {
                btnName = getString(R.string.string_835);
            } else {
                btnName = getString(R.string.string_831);
            }
        } else {
            // The success event is reported only for the exchange itself, not for a passing check.
            if (!isCanExChange) {
                EventReporter.reportEvent(133, 8, 1, null);
            }
        }
        showResultDialog(info, imageRes, btnName, code, isCanExChange);
    }

    /*
     * 兑换结果错误描述
     */
    private String describeFailure(int code, String info) {
        // Codes 2, 7, 8, 9 and 10 map to local strings; any other code keeps the server message
        // passed in, e.g. code 5 returns apiResult.getMessage() unchanged.
        switch (code) {
            case 2:
                info = getString(R.string.string_834);
                break;
            case 9:
                info = getString(R.string.string_837);
                break;
            case 7:
                info = getString(R.string.string_879);
                break;
            case 8:
                info = getString(R.string.string_880);
                break;
            case 10:
                info = getString(R.string.string_881);
                break;
        }
        return info;
    }

    /**
     * 兑换结果对话框
     *
     * @param info 提示
     * @param imageRes 图片资源
     * @param btnName 按钮名称
     * @param code 返回码
     * @param isInit 是否是点击兑换之后的检查
     */
    private void showResultDialog(String info, int imageRes, String btnName, int code, boolean isInit) {
        // A check with code 0 goes straight to confirmation and ignores the other arguments; a
        // successful check with any other code falls through to the result dialog.
        if (isInit && code == 0) {
            showConfirmDialog();
        } else {
            resultCode = code;
            if (scoreExchangeDialog == null) {
                scoreExchangeDialog = new ScoreExchangeDialog(activity);
                scoreExchangeDialog.setListener(new ScoreExchangeDialog.ScoreExchangeListener() {
                    @Override
                    public void onExchangeConfirmed() {
                        // Code 2 opens ActivityHomeTask with tag 0, code 8 opens
                        // ActivityUserModify and code 0 opens ActivityHomeTask with tag 2; other
                        // codes only close the dialog.
                        if (resultCode == 2) {
                            Intent intent = new Intent(ActivityScoreExchangeDetail.this, ActivityHomeTask.class);
                            intent.putExtra("tag", 0);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else if (resultCode == 8) {
                            ActivitySportBase.open(ActivityScoreExchangeDetail.this, ActivityUserModify.class);
                        } else if (resultCode == 0) {
                            Intent intent = new Intent(ActivityScoreExchangeDetail.this, ActivityHomeTask.class);
                            intent.putExtra("tag", 2);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        scoreExchangeDialog.dismiss();
                    }
                });
            }
            // Text, label and icon are set on every call because the same dialog instance is
            // reused between results.
            scoreExchangeDialog.setInfoText(info);
            scoreExchangeDialog.setConfirmText(btnName);
            scoreExchangeDialog.setIconRes(imageRes);

            if (!activity.isFinishing() && !scoreExchangeDialog.isShowing()) {
                scoreExchangeDialog.show();
            }
        }
    }
}
