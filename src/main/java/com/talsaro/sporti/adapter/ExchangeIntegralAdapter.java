/*
 * Renders the exchange center list as several row types: titles, an auto-scrolling banner pager,
 * and exchange items whose button opens a gift detail screen or starts a PayPal withdrawal.
 * Banners come in through setItems and are read when the banner row binds. The pager, a
 * main-looper Handler and an attach listener share viewPager, banners and currentPosition to
 * advance one page every five seconds while the pager is on the window. A withdrawal runs as a
 * chain: the exchange call first, then a phone-number lookup that caches phone and country code,
 * sent together with a withdraw-info request whose result opens the withdraw screen. Progress is
 * shown only when the context is an ActivitySportBase.
 */
package com.talsaro.sporti.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.DisplayUtils;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.ActivityPayPalWithdraw;
import com.talsaro.sporti.activity.ActivityScoreExchangeDetail;
import com.talsaro.sporti.api.IntegralApi;
import com.talsaro.sporti.bean.ExchangeInfo;
import com.talsaro.sporti.bean.WithdrawInfo;
import com.talsaro.sporti.bean.i18n.Country;
import com.talsaro.sporti.fragment.NeaAdAdapter;
import com.talsaro.sporti.manager.WithdrawApi;
import com.talsaro.sporti.web.WebActivityDetail_;

import java.util.ArrayList;
import java.util.List;

public class ExchangeIntegralAdapter extends BaseMultiItemQuickAdapter<ExchangeInfo.ExchangeItem, BaseViewHolder>{


    /**
     * Used to build banner views, start activities and show progress. Activities start with
     * FLAG_ACTIVITY_NEW_TASK, which lets a non-activity context start them too.
     */
    private Context context;

    /**
     * Set through setItems, and read by the banner row, the scroll handler and the attach
     * listener.
     */
    private List<ExchangeInfo.ExchangeBanner> banners;
    /**
     * The pager of the banner row bound most recently. The handler and the attach listener act
     * only on this pager.
     */
    private ViewPager viewPager;
    /**
     * Index of the page shown. setItems resets it to 0, and it wraps to 0 after the last banner.
     */
    private int currentPosition;

    public ExchangeIntegralAdapter(Context context) {
        // Starts with no data. Types 2 and 6 share one layout and differ only in their click
        // action. Types 0, 1 and 3 have layouts but no binding in convert.
        super(null);
        this.context = context;
        addItemType(0, R.layout.item_exchange_weekly_inspiration);
        addItemType(1, R.layout.item_exchange_center_inspiration);
        addItemType(2, R.layout.item_exchange_integral);
        addItemType(3,R.layout.item_me_info_space);
        addItemType(4,R.layout.item_title);
        addItemType(5,R.layout.item_exchange_ad);
        addItemType(6,R.layout.item_exchange_integral);
    }

    @Override
    protected void convert(BaseViewHolder helper, ExchangeInfo.ExchangeItem item) {


        String title = item.title;
        switch (item.type) {
            case 4:
                if (!TextUtils.isEmpty(title)) {
                    helper.setText(R.id.item_ic_task_text, title);
                }
                break;
            case 5:
                // Replaces the stored pager on every bind, so only the last banner row bound is
                // scrolled.
                viewPager = helper.a.findViewById(R.id.item_exchange_ad_vp);
                // Full width, with the height taken from DisplayUtils.getAdBannerHeight.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.getAdBannerHeight(context));
                viewPager.setLayoutParams(params);
                // Removing before adding keeps a single registration when the same pager binds
                // again.
                viewPager.removeOnAttachStateChangeListener(pagerAttachListener);
                viewPager.addOnAttachStateChangeListener(pagerAttachListener);
                ArrayList<View> views = createAdViews(banners);
                // createAdViews returns null for null or empty banners, so no adapter is set and
                // no scroll is scheduled.
                if (views != null) {
                    NeaAdAdapter adapter = new NeaAdAdapter(views);
                    viewPager.setAdapter(adapter);
                    // Clearing pending messages first keeps a single scroll chain. The first
                    // advance comes after 3 seconds, and later ones every 5.
                    autoScrollHandler.removeMessages(0);
                    autoScrollHandler.sendEmptyMessageDelayed(0, 3000);
                }
                // Reported every time the banner row binds.
                EventReporter.reportEvent(133,13,1, null);
                break;

            case 2:// 积分换礼物
            case 6:// paypal 提现

                int requiredIntegral = item.integral;
                String icon = item.icon;
                if (!TextUtils.isEmpty(title)) {
                    helper.setText(R.id.item_task_exchange_integral_title, title);

                }
                // A zero or negative integral sets no text, so the row keeps its previous value.
                if(requiredIntegral>0){
                    helper.setText(R.id.item_task_exchange_integral, String.valueOf(requiredIntegral));
                }
                SimpleDraweeView task_icon = helper.a.findViewById(R.id.ic_task_exchange_icon);
                // An empty icon falls back to the local icon_integral image.
                if(!TextUtils.isEmpty(icon)){
                    task_icon.setImageURI(icon);
                }else {
                    task_icon.setImageResource(R.mipmap.icon_integral);
                }
                TextView tvExchange = helper.a().findViewById(R.id.btn_exchange);
                // A new listener on each bind holds the current item, so a recycled button acts on
                // the row it now shows.
                tvExchange.setOnClickListener(new ExchangeClickListener(item));

                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread. Each message 0 advances one page and re-posts itself, so a single
     * message keeps the loop running until it is removed. With 3 banners, the pages go 1, 2, then
     * 3 wraps to 0, then 1 again.
     */
    private Handler autoScrollHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (++currentPosition >= banners.size()) {
                    currentPosition = 0;
                }
                viewPager.setCurrentItem(currentPosition);
                autoScrollHandler.sendEmptyMessageDelayed(0, 5 * 1000);
            }
        }
    };

    /**
     * Stops the auto-scroll while the pager is off the window and starts it again when it returns.
     */
    private final View.OnAttachStateChangeListener pagerAttachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            // Restarts only for the current pager, only when banners exist, and only with no
            // message already queued, so re-attaching never doubles the loop.
            if (v == viewPager && banners != null && !banners.isEmpty() && !autoScrollHandler.hasMessages(0)) {
                autoScrollHandler.sendEmptyMessageDelayed(0, 5 * 1000);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Messages are dropped only when the current pager detaches. An older pager detaching
            // leaves the loop running.
            if (v == viewPager) {
                autoScrollHandler.removeMessages(0);
            }
        }
    };

    /**
     * Builds one full-size, rounded image view per banner. Each view carries its banner as its
     * tag, and a tap opens that banner's url in the web detail screen when the url is non-empty.
     */
    private ArrayList<View> createAdViews(List<ExchangeInfo.ExchangeBanner> banners) {
        if (banners == null || banners.isEmpty())
            return null;
        ArrayList<View> views = new ArrayList<>();

        for (ExchangeInfo.ExchangeBanner banner : banners) {
            SimpleDraweeView view = new SimpleDraweeView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
            GenericDraweeHierarchy hierarchy = view.getHierarchy();
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.a);
            view.setImageURI(banner.pic);
            // Corners use a 5 dp radius converted to pixels for the device density.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(DisplayUtils.dp2px(context, 5));
            hierarchy.setRoundingParams(roundingParams);
            views.add(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExchangeInfo.ExchangeBanner banner = (ExchangeInfo.ExchangeBanner) v.getTag();
                    if (banner != null && !TextUtils.isEmpty(banner.url)) {
                        WebActivityDetail_.open(context, banner.url);
                    }
                }
            });
            // onClick reads the tag only when tapped, so setting the tag after the listener still
            // delivers this banner.
            view.setTag(banner);
        }
        return views;
    }

    /**
     * Only stores the list and resets the page to 0. The pager is rebuilt the next time the banner
     * row binds, which needs a separate adapter refresh.
     */
    public void setItems(List<ExchangeInfo.ExchangeBanner> banners) {
        this.banners = banners;
        currentPosition = 0;
    }


    /**
     * Holds the item from the row's most recent bind.
     */
    private final class ExchangeClickListener implements View.OnClickListener {

        private ExchangeInfo.ExchangeItem item;

        public ExchangeClickListener(ExchangeInfo.ExchangeItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_exchange) {
                // Type 6 starts a PayPal withdrawal with the item's exchange id and reward count.
                // Any other type opens the detail screen with the item as an extra, which compiles
                // only because ExchangeItem is Serializable or Parcelable.
                if (item.type == 6) {
                    submitWithdraw(item.exchangeId, item.rewardNum);
                } else {
                    Intent intent = new Intent(context, ActivityScoreExchangeDetail.class);
                    intent.putExtra("exchange", item);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    EventReporter.reportEvent(133, 12, 1, null);
                }
            }
        }
    }

    /**
     * 提交paypal提现申请
     */
    private void submitWithdraw(final long exchangeId, final int rewardNum) {
        // Progress stays up until the exchange fails or the withdraw-info request answers.
        showLoading();
        IntegralApi.exchange(new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult result) {
                // Only a successful exchange goes on to fetch withdraw data. A failure hides
                // progress and shows the server's message.
                if (result.isSuccess()) {
                    fetchWithdrawInfo(rewardNum, exchangeId);
                } else {
                    hideLoading();
                    ToastUtils.showToastWithAppContext(result.getMessage());
                }
            }
        }, exchangeId);
    }



    private void fetchWithdrawInfo(final int rewardNum, final long exchangeId) {
        // Sent right before the withdraw-info request and not awaited by it. Its result only
        // updates preferences, so the withdraw screen may open before it finishes.
        WithdrawApi.getPhoneNum(new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                if (apiResult.isSuccess()) {
                    String phoneNum = apiResult.getBody().optJSONObject("data").optString("phone_num");
                    String countryCode = apiResult.getBody().optJSONObject("data").optString("country_code");
                    AppContext.getInstance().getAppPreferences().edit().putString("phone_num", phoneNum).apply();
                    AppContext.getInstance().getAppPreferences().edit().putString("country_code", countryCode).apply();
                } else if (apiResult.getCode() == 2) {
                    List<Country> countries = Country.loadCountries(AppContext.getContext());
                    for (Country country : countries) {
                        if (country.locale.equalsIgnoreCase(AccountHelper.getAccount().currentCountryCode)) {
                            String countryCode = Integer.toString(country.code);
                            AppContext.getInstance().getAppPreferences().edit().putString("country_code", countryCode).apply();
                            break;
                        }
                    }
                }
            }
        });
        WithdrawApi.getWithdrawInfo(new RequestCallback() {
            @Override
            public <T extends JsonEntity> void onRequest(int errcode, String errmsg, T entity, CancelAble cancelAble) {
                // Progress is hidden whatever the outcome. errcode 0 opens the withdraw screen
                // with the response's PayPal data, the reward count and the exchange id.
                hideLoading();
                if (errcode == 0) {
                    WithdrawInfo info = (WithdrawInfo) entity;
                    ActivityPayPalWithdraw.start(context, info.paypal, rewardNum, exchangeId);
                } else {
                    ToastUtils.showToastWithAppContext(errmsg);
                }
            }
        });
    }


    /**
     * Other context types show no progress indicator, and hideLoading likewise does nothing for
     * them.
     */
    private void showLoading() {
        if (context instanceof ActivitySportBase) {
            ((ActivitySportBase) context).showProgress();
        }
    }

    private void hideLoading() {
        if (context instanceof ActivitySportBase) {
            ((ActivitySportBase) context).dismissProgress();
        }
    }
}
