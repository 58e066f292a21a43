/*
 * Shows withdrawal choices in two lists. The first is built from the server's WithdrawInfo and
 * holds only the channels switched on; the second is fixed, with a single store entry. onCreate
 * saves the "extra_money" amount, then requests the phone number and the withdraw info in
 * parallel. The info reply rebuilds both lists, and a WithdrawRefreshEvent posted on EventBus
 * repeats that request. Tapping a channel checks its canWithdraw flag and the remaining withdrawal
 * count, then opens the phone-bill or wallet screen, shows a toast, or shows a threshold dialog.
 */
package com.talsaro.sporti.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sport.history.ui.dialog.WithdrawFailDialog;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.WithdrawTypeAdapter;
import com.talsaro.sporti.bean.TypedItem;
import com.talsaro.sporti.bean.WithdrawChannel;
import com.talsaro.sporti.bean.WithdrawInfo;
import com.talsaro.sporti.bean.i18n.Country;
import com.talsaro.sporti.dialog.CheckHelpDialog;
import com.talsaro.sporti.manager.WithdrawApi;
import com.talsaro.sporti.web.SingleTaskWebActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ActivityWithdrawNew extends ActivitySportBase implements View.OnClickListener {

   private WithdrawFailDialog failDialog;
   private CheckHelpDialog helpDialog;

   private WithdrawInfo withdrawInfo;

   private RecyclerView withdrawWaysList;
   private WithdrawTypeAdapter waysAdapter;
   /**
    * Copied from canWithdrawTimes on each info reply; zero or less makes every channel tap show a
    * toast instead of opening its screen.
    */
   private int withdrawTimes;
   private List<TypedItem> withdrawItems;

   private RecyclerView yodoList;
   private WithdrawTypeAdapter yodoAdapter;

   private String phoneNum;
   private String countryCode;

   /**
    * Stays 0 when the intent carries no "extra_money".
    */
   private int money = 0;

   /**
    * True after a successful phone lookup and false when the lookup fails with code 2.
    */
   private boolean phoneLoaded = false;

   /**
    * Carries no data; any post of it makes onEvent re-request the withdraw info.
    */
   public static class WithdrawRefreshEvent {

   }

   @Override protected void setUseStatusBarColor(int statusColor, int navColor) {
      super.setUseStatusBarColor(Color.WHITE, Color.WHITE);
   }

   @Override protected void setSystemStatus() {
      StatusBarUtils.setLightStatusBar(this,false, true);
   }

   @Override protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_withdrawnew);
      setTitle(getString(R.string.string_5));

      withdrawWaysList = (RecyclerView) findViewById(R.id.rl_withdraw_ways);
      yodoList = (RecyclerView) findViewById(R.id.rl_yodo_channel);

      readMoneyExtra();

      loadUserInfo();

      EventReporter.reportEvent(102, 1, 1, null);

      // Required for onEvent to receive refresh events; paired with the unregister in onDestroy.
      EventBus.getDefault().register(this);
   }

   @Override protected void adaptImmersion(View topView, boolean isFullScreen) {

   }

   /**
    * Puts the amount under "extra_money", the key readMoneyExtra reads back.
    */
   public static void start(Context context, int money){
      Intent intent = new Intent(context, ActivityWithdrawNew.class);
      intent.putExtra("extra_money", money);
      context.startActivity(intent);
   }

   /**
    * The two requests are independent and their replies may arrive in either order; the lists
    * depend only on the info reply.
    */
   private void loadUserInfo() {
      WithdrawApi.getPhoneNum(new NetCallbacks.NetCallback() {
         @Override public void onNetFinished(ApiResult result) {
            if (result.isSuccess()) {
               phoneLoaded = true;
               // On success the phone number and country code are read from the same "data" object
               // and each is written to preferences.
               phoneNum = result.getBody().optJSONObject("data").optString("phone_num");
               countryCode = result.getBody().optJSONObject("data").optString("country_code");
               AppContext.getInstance().getAppPreferences().edit().putString("phone_num", phoneNum).apply();
               AppContext.getInstance().getAppPreferences().edit().putString("country_code", countryCode).apply();
            } else {
               // With code 2, the country code instead comes from the bundled country list: the
               // first entry whose locale equals the account's current country code, ignoring
               // case, supplies its numeric code as a string, e.g. 44 becomes "44". With no match
               // nothing is stored.
               if (result.getCode() == 2) {
                  phoneLoaded = false;
                  List<Country> countries = Country.loadCountries(AppContext.getContext());
                  for (Country country : countries){
                     if (country.locale.equalsIgnoreCase(AccountHelper.getAccount().currentCountryCode)){
                        countryCode  = Integer.toString(country.code);
                        AppContext.getInstance().getAppPreferences().edit().putString("country_code", countryCode).apply();
                        break;
                     }
                  }
               }
            }
         }
      });
      WithdrawApi.getWithdrawInfo(infoCallback);
   }

   private void readMoneyExtra() {
      money = getIntent().getIntExtra("extra_money", 0);
      // Written to preferences even when it is the default 0.
      AppContext.getInstance().getAppPreferences().edit().putInt("my_money", money).apply();
   }

   private RequestCallback infoCallback = new RequestCallback(){
      @Override public <T extends JsonEntity> void onRequest(int rspCode, String errMsg, T body,
          CancelAble cancelAble) {
         // rspCode 0 means success and the body is a WithdrawInfo. bindLists must run before
         // buildWithdrawItems because it creates the adapters that the latter fills; each reply
         // creates fresh adapters.
         if (rspCode == 0){
            withdrawInfo = (WithdrawInfo) body;
            AppContext.getInstance().getAppPreferences().edit().putInt("can_withdraw_times", withdrawInfo.canWithdrawTimes).apply();
            bindLists();
            buildWithdrawItems();
         } else {
            // On error only a toast appears and the existing lists are left as they were.
            showToast(errMsg);
         }
      }
   };

   private void bindLists() {

      if (withdrawInfo != null) {
         withdrawTimes = withdrawInfo.canWithdrawTimes;
      }

      // When there is no info or canWithdraw() is false, the first list is hidden and no new
      // adapter is made for it, which buildWithdrawItems checks through waysAdapter.
      if (withdrawInfo != null && withdrawInfo.canWithdraw()){
         waysAdapter = new WithdrawTypeAdapter();
         withdrawWaysList.setLayoutManager(new LinearLayoutManager(this));
         withdrawWaysList.setAdapter(waysAdapter);
         View headerView =
             LayoutInflater.from(ActivityWithdrawNew.this).inflate(R.layout.header_withdraw, null);
         // Only this header's help icon gets the click listener; the second list hides its own.
         headerView.findViewById(R.id.iv_withdraw_help).setOnClickListener(this);
         waysAdapter.b(headerView);
         waysAdapter.a(itemClickListener);
      } else {
         withdrawWaysList.setVisibility(View.GONE);
      }

      // The store list is built whether or not withdrawing is allowed.
      yodoAdapter = new WithdrawTypeAdapter();
      yodoList.setLayoutManager(new LinearLayoutManager(this));
      yodoList.setAdapter(yodoAdapter);
      View header = LayoutInflater.from(this).inflate(R.layout.header_withdraw, null);
      setupChannelHeader(header);
      yodoAdapter.b(header);
      yodoAdapter.a(itemClickListener);
   }

   /**
    * Reuses the first list's header layout, hiding the help icon and replacing the title and
    * notice texts.
    */
   private void setupChannelHeader(View view) {
      TextView tipsView = (TextView) view.findViewById(R.id.tv_withdraw_notice);
      TextView typeTitleView = (TextView) view.findViewById(R.id.tv_withdraw_type_title);

      View helpView = view.findViewById(R.id.iv_withdraw_help);
      helpView.setVisibility(View.GONE);

      typeTitleView.setText(getString(R.string.string_483));

      tipsView.setText(getString(R.string.string_485));
   }

   /**
    * Item ids fix the channel: 0 phone bill, 1 Go-pay, 2 OVO, 3 Paytm, 4 PayPal. Each is added in
    * that order only when its channel object exists with switchOn 1. Example: if only PayPal is
    * on, the list holds one item with id 4, which isOnlyPaypal detects.
    */
   private void buildWithdrawItems() {
      if (waysAdapter != null) {
         withdrawItems = new ArrayList<>();
         if (withdrawInfo.phone!= null && withdrawInfo.phone.switchOn == 1) {
            withdrawItems.add(
                new TypedItem(0, R.mipmap.icon_phone_bill,
                    getString(R.string.string_481)));
         }

         if (withdrawInfo.goPay!= null && withdrawInfo.goPay.switchOn == 1) {
            withdrawItems.add(
                new TypedItem(1, R.mipmap.icon_gopay,
                    "Go-pay"));
         }

         if (withdrawInfo.ovo != null && withdrawInfo.ovo.switchOn == 1) {
            withdrawItems.add(new TypedItem(2, R.mipmap.icon_ovo, ""));
         }

         if (withdrawInfo.paytm != null && withdrawInfo.paytm.switchOn == 1) {
            withdrawItems.add(new TypedItem(3, R.mipmap.icon_paytm, "Paytm"));
         }

         if (withdrawInfo.paypal != null && withdrawInfo.paypal.switchOn == 1) {
            withdrawItems.add(new TypedItem(4, R.mipmap.icon_paypal, ""));
         }
         waysAdapter.a(withdrawItems);
      }

      // The store item with id 9 is always added.
      List<TypedItem> yodoItems = new ArrayList<>();
      yodoItems.add(
          new TypedItem(9, R.mipmap.icon_wookstore_select,
              getString(R.string.string_486)));
      yodoAdapter.a(yodoItems);
   }

   BaseQuickAdapter.b_2 itemClickListener = new BaseQuickAdapter.b_2() {
      @Override public void b(BaseQuickAdapter adapter, View view, int position) {
         List<TypedItem> items = (List<TypedItem>) adapter.g();
         // Both adapters share this listener and the switch keys on item id, not position, so it
         // works whichever channels are hidden.
         if (items.size() > 0) {
            switch (items.get(position).id) {
               case 0: // phone bill
                  trackPhoneBillClick();
                  // A missing channel ends the tap silently; canWithdraw 1 leads to the count
                  // check, and any other value shows the fail dialog with the channel's threshold.
                  WithdrawChannel channel = withdrawInfo.phone;
                  if (channel == null) {
                     return;
                  }
                  if (channel.canWithdraw == 1) {
                     if (withdrawTimes <= 0){
                        ToastUtils.showShortToast(ActivityWithdrawNew.this, getString(R.string.string_510) + "");
                     } else {
                        ActivityPhoneBill.start(ActivityWithdrawNew.this, channel);
                     }
                  } else {
                     showFailDialog(channel.threshold);
                  }
                  break;
               case 2: // OVO
                  trackOvoClick();
                  channel = withdrawInfo.ovo;
                  if (channel == null) {
                     return;
                  }
                  if (channel.canWithdraw == 1) {
                     // Only the OVO branch writes "withdraw_type", and it does so before the count
                     // check, so the value is saved even when the toast follows.
                     AppContext.getInstance().getAppPreferences().edit().putInt("withdraw_type", 2).apply();
                     if (withdrawTimes <= 0) {
                        ToastUtils.showShortToast(ActivityWithdrawNew.this, getString(R.string.string_510) + "");
                     } else {
                        ActivityThirdPartyWallet.start(ActivityWithdrawNew.this, channel);
                     }
                  } else {
                     showFailDialog(channel.threshold);
                  }

                  break;
               case 4: // PayPal
                  trackPaypalClick();
                  channel = withdrawInfo.paypal;
                  if (channel == null) {
                     return;
                  }
                  if (channel.canWithdraw == 1) {
                     if (withdrawTimes <= 0){
                        ToastUtils.showShortToast(ActivityWithdrawNew.this, getString(R.string.string_510) + "");
                     } else {
                        ActivityThirdPartyWallet.start(ActivityWithdrawNew.this, channel);
                     }
                  } else {
                     showFailDialog(channel.threshold);
                  }
                  break;
               case 1: // Go-pay
                  trackGoPayClick();
                  channel = withdrawInfo.goPay;
                  if (channel == null) {
                     return;
                  }
                  if (channel.canWithdraw == 1) {
                     if (withdrawTimes <= 0){
                        ToastUtils.showShortToast(ActivityWithdrawNew.this, getString(R.string.string_510) + "");
                     } else {
                        ActivityThirdPartyWallet.start(ActivityWithdrawNew.this, channel);
                     }
                  } else {
                     showFailDialog(channel.threshold);
                  }
                  break;
               case 3: // Paytm
                  trackPaytmClick();
                  channel = withdrawInfo.paytm;
                  if (channel == null) {
                     return;
                  }
                  if (channel.canWithdraw == 1) {
                     if (withdrawTimes <= 0){
                        ToastUtils.showShortToast(ActivityWithdrawNew.this, getString(R.string.string_510) + "");
                     } else {
                        ActivityThirdPartyWallet.start(ActivityWithdrawNew.this, channel);
                     }
                  } else {
                     showFailDialog(channel.threshold);
                  }
                  break;
               case 9: // store
                  // The store page opens, and this activity finishes, only when the account's
                  // country is listed; otherwise the tap only logs.
                  if (AccountHelper.isCurrentCountryListed()) {
                     SingleTaskWebActivity.launch(ActivityWithdrawNew.this,
                         "http://shop.example/");
                     finish();
                     Log.d("dev", "WITHDRAW_TYPE_YODOSMART");
                  } else {
                     Log.d("dev", "!!!!!WITHDRAW_TYPE_YODOSMART");
                  }
                  break;
            }
         }
      }
   };

   /**
    * Created on first use and reused; the threshold is set again before each show, and nothing is
    * shown while finishing or while it is already visible.
    */
   public void showFailDialog(int threshold){
      if (failDialog == null) {
         failDialog = new WithdrawFailDialog(this);
      }
      failDialog.setConditionToWithdraw(threshold);
      if (!isFinishing() && !failDialog.isShowing()) {
         failDialog.show();
      }
   }

   @Override protected boolean isTransparentNavigation() {
      return true;
   }

   /**
    * Dismissing a still-showing dialog here keeps it from outliving the activity's window.
    */
   @Override protected void onDestroy() {
      super.onDestroy();
      if (failDialog != null && failDialog.isShowing()) {
         failDialog.dismiss();
      }
      EventBus.getDefault().unregister(this);
   }

   /**
    * Re-requesting through infoCallback rebuilds both lists from the new reply.
    */
   @Subscribe
   public void onEvent(WithdrawRefreshEvent event){
      WithdrawApi.getWithdrawInfo(infoCallback);
   }

   /**
    * Each track method reports event 103 with its own second code per channel; the codes are
    * passed through unchanged.
    */
   private void trackPhoneBillClick() {
      EventReporter.reportEvent(103, 1, 1, null);
   }

   private void trackGoPayClick()  {
      EventReporter.reportEvent(103, 2, 1, null);
   }

   private void trackOvoClick() {
      EventReporter.reportEvent(103, 3, 1, null);
   }

   private void trackPaytmClick() {
      EventReporter.reportEvent(103, 5, 1, null);
   }

   private void trackPaypalClick() {
      EventReporter.reportEvent(103, 6, 1, null);
   }

   /**
    * The dialog is reused; its tips switch to the PayPal-only text when PayPal is the single
    * listed channel.
    */
   private void showHelpDialog() {
      if (helpDialog == null) {
         helpDialog = new CheckHelpDialog(this);
      }

      if (isOnlyPaypal()) {
         helpDialog.setTips(getString(R.string.string_1493));
      } else {
         helpDialog.setTips(getString(R.string.string_480));
      }

      if (!isFinishing() && !helpDialog.isShowing()) {
         helpDialog.show();
      }
   }

   /**
    * True only when exactly one channel is listed and its id is 4; a null list, which stays null
    * when the first list was never built, gives false.
    */
   private boolean isOnlyPaypal() {
      if (withdrawItems == null || withdrawItems.isEmpty() || withdrawItems.size() != 1) {
         return false;
      }
      TypedItem typedItem = withdrawItems.get(0);
      return typedItem != null && typedItem.id == 4;
   }

   /**
    * The help icon in the first list's header is the only view given this listener.
    */
   @Override public void onClick(View v) {
      if (v.getId() == R.id.iv_withdraw_help) {
         showHelpDialog();
      }
   }
}
