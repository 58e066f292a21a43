/*
 * Asks the user to pick a country or region before going on, with back navigation turned off. The
 * preselected country is the one whose name matches the intent extra, or else the first loaded
 * country. Tapping the input expands a ContryView bottom sheet, and a pick there updates both the
 * input and selectedCountry. Next asks for confirmation in a dialog, then saveCountry sends the
 * country's locale through UserInfoApi. On success it marks the login, stores the name, updates
 * the account currency and navigates on.
 */
package com.talsaro.sporti.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.Account;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.util.DisplayUtils;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.i18n.ContryView;
import com.talsaro.sporti.bean.i18n.Country;
import com.talsaro.sporti.bundle.login.RegisterSuccessActivity;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;
import com.talsaro.sporti.manager.SportReporter;
import com.talsaro.sporti.manager.UserInfoApi;

import org.json.JSONObject;

import java.util.ArrayList;

public class CountryOrRegionSelectActivity extends ActivitySportBase implements View.OnClickListener {
  /**
   * Preference key under which the country name is written after a successful save.
   */
  public static String countryKey = "basicInfoCountry";
  /**
   * Used as the sheet's first peek height; the arrow and a selection reset it to 0.
   */
  private int peekHeight;
  private BottomSheetBehavior<ContryView> bottomSheet;
  private ContryView countryView;
  private TextView inputView;
  private String countryName;

  private static String extraCountryNameKey = "extraCountryName";
  private Country selectedCountry;
  private TextView nextButton;

  public static void start(Context context, String countryName) {
    Intent intent = new Intent(context, CountryOrRegionSelectActivity.class);
    intent.putExtra(extraCountryNameKey, countryName);
    context.startActivity(intent);
  }

  @Override
  protected void setUseStatusBarColor(int color, int defaultColor) {
    super.setUseStatusBarColor(Color.WHITE, Color.WHITE);
  }

  @Override
  protected void setSystemStatus() {
    StatusBarUtils.setLightStatusBar(CountryOrRegionSelectActivity.this, false, true);
  }

  @Override
  protected void adaptImmersion(View view, boolean useTopMargin) {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_country_select);
    setTitle(R.string.string_670);
    navigationBar().setNaviBackVisibility(View.GONE);

    readIntent();
    initViews();
    SportReporter.reportSecondaryCategory(SportReporter.subActionOne);

  }

  private void readIntent() {
    // Screen height plus status bar height.
    peekHeight = DisplayUtils.getScreenHeight(AppContext.getContext()) + StatusBarUtils.getStatusBarHeight(this);

    countryName = getIntent().getStringExtra(extraCountryNameKey);
    ArrayList<Country> countries = Country.loadCountries(AppContext.getContext());
    // The loop does not stop at the first match, so if names repeat, the last match wins.
    if (!TextUtils.isEmpty(countryName) && countries.size() > 0) {
      for (Country c : countries) {
        if (c.name.equals(countryName)) {
          selectedCountry = c;
        }
      }
    }
    // Falls back to the first country when no name was given or none matched. It stays null only
    // when the list is empty.
    if (selectedCountry == null && countries.size() > 0) {
      selectedCountry = countries.get(0);
    }
  }


  private void initViews() {
    countryView = findViewById(R.id.country_select_view);
    inputView = findViewById(R.id.country_or_region_input_tv);
    nextButton = findViewById(R.id.next_btn);
    findViewById(R.id.skip_btn).setVisibility(View.INVISIBLE);

    nextButton.setOnClickListener(this);
    inputView.setOnClickListener(this);

    inputView.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Next is enabled only while the input has text.
        nextButton.setEnabled(!TextUtils.isEmpty(s));
      }
    });

    // Runs after the watcher is added, so setting the preselected name also enables Next.
    if (selectedCountry != null) {
      inputView.setText(selectedCountry.name);
    }

    initBottomSheet();
    setTitle(getString(R.string.string_670));

  }

  private void initBottomSheet() {
    bottomSheet = BottomSheetBehavior.from(countryView);
    countryView.setHideCode(true);

    countryView.showDefaultCountry();
    // The sheet starts hidden and must be hideable for that state; close hides it again the same
    // way.
    bottomSheet.setHideable(true);
    bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    bottomSheet.setPeekHeight(peekHeight);

    countryView.setContryCallback(new ContryView.CountryCallback() {
      @Override
      public void onCloseClicked() {
        bottomSheet.setHideable(true);
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
      }

      @Override
      public void onArrowClicked() {
        // Collapses the sheet with a peek height of 0 instead of hiding it.
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheet.setPeekHeight(0);
      }

      @Override
      public void onCountrySelected(Country country) {
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheet.setPeekHeight(0);
        inputView.setText(country.name);
        selectedCountry = country;

      }
    });
  }


  @Override
  public void onClick(View v) {
    int id = v.getId();

    switch (id) {
      case R.id.country_or_region_input_tv:
        expandBottomSheet();
        break;
      case R.id.next_btn:
        onNextClicked();
        break;
    }
  }

  public void saveCountry() {
    // Copied to a final local so the callback saves the country chosen when the call was made.
    final Country country = selectedCountry;
    if (country == null) {
      return;
    }
    showProgress();
    UserInfoApi.setCountry(country.locale, new NetCallbacks.NetCallback() {
      @Override
      public void onNetFinished(ApiResult result) {
        dismissProgress();
        if (result.isSuccess()) {
          Account.setLoginStatus(true);
          AppContext.getInstance().getAppPreferences().edit().putString(countryKey, country.name).apply();
          // Navigation runs before the currency is changed and need_currency is cleared, so
          // navigateAfterSelect sees the old need_currency value.
          navigateAfterSelect();
          JSONObject jsonObject = result.getBody().optJSONObject("data");
          String currency = jsonObject.optString("currency");
          AccountHelper.getAccount().changeCurrency(currency,country.locale);
          AccountHelper.getAccount().need_currency = false;

        } else {
          ToastUtils.showShortToast(CountryOrRegionSelectActivity.this, result.getMessage());
        }
      }
    });
  }

  private void navigateAfterSelect() {
    // When logged in, can_invite leads to the invite-code screen, need_currency leads to
    // RegisterSuccessActivity, and otherwise the main screen opens. When not logged in, the main
    // screen opens. Every path then finishes this activity.
    if (AccountHelper.getAccount().hasLogin()) {
      if (AccountHelper.getAccount().can_invite) {
        InviteCodeActivity.start(CountryOrRegionSelectActivity.this, true);
      } else if (AccountHelper.getAccount().need_currency) {
        RegisterSuccessActivity.open(CountryOrRegionSelectActivity.this, RegisterSuccessActivity.class);
      } else {
        startActivity(new Intent(CountryOrRegionSelectActivity.this, MainActivity.class));
        ActivityBase.closeExpect(CountryOrRegionSelectActivity.this);
      }
    } else {
      startActivity(new Intent(CountryOrRegionSelectActivity.this, MainActivity.class));
      ActivityBase.closeExpect(CountryOrRegionSelectActivity.this);
    }

    finish();
  }

  private void expandBottomSheet() {
    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
  }

  private void onNextClicked() {
    if (selectedCountry == null) {
      return;
    }
    ConfirmInfoDialog confirmInfoDialog = new ConfirmInfoDialog(this);
    confirmInfoDialog.setTitleText(getString(R.string.string_1508));
    confirmInfoDialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
      @Override
      public void onConfirm() {
        saveCountry();
      }
    });
    // The dialog is built first but shown only if the activity is not finishing and the dialog is
    // not already showing.
    if (isFinishing() || confirmInfoDialog.isShowing()) {
      return;
    }
    confirmInfoDialog.show();
  }

  @Override
  protected boolean hasNavigationBar() {
    return true;
  }

  @Override
  protected String navRightContent() {
    return null;
  }

  @Override
  public void onBackPressed() {
    // Back navigation is disabled on this screen.
  }

  @Override
  public void onNavLeftBnClicked() {
    // Back navigation is disabled on this screen.
  }

  @Override
  protected void onDestroy() {
    Country.clearCache();
    super.onDestroy();
  }
}
