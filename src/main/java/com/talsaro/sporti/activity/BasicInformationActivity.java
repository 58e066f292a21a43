/*
 * Runs a three-step profile wizard (birthday, then gender, then user name), with each step shown
 * as a fragment in one container and tracked by currentTag. After every step change, the reached
 * step is saved per account in app preferences, so a reopened wizard resumes there: initFirstStep
 * replays showStep once for each step up to the saved or intent-given tag. showStep and goBackStep
 * move forward and back while keeping the back stack, the saved tag and the nav back button in
 * line. submitUserInfo reads the values stored under the fragments' preference keys and sends
 * them. It then updates the cached account and continues to the invite-code or main screen.
 */
package com.talsaro.sporti.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.fragment.basicInfo.BirthdaySelectFragment;
import com.talsaro.sporti.fragment.basicInfo.GenderSelectFragment;
import com.talsaro.sporti.fragment.basicInfo.UserNameFragment;
import com.talsaro.sporti.manager.SportReporter;
import com.talsaro.sporti.manager.UserInfoApi;

import java.util.Date;
import java.util.HashMap;

public class BasicInformationActivity extends ActivitySportBase {
  /**
   * Fetched lazily through requireFragmentManager.
   */
  private FragmentManager fragmentManager;
  /**
   * Optional step tag from the launching intent. When it is empty, the tag cached for the account
   * is used instead; start never sets it.
   */
  private String initTag;

  public static String birthdayTag = "birthday";
  public static String genderTag = "gender";
  public static String userNameTag = "userName";
  /**
   * Tag of the step on screen, null before the first showStep. Every change is followed by
   * saveCurrentTag.
   */
  private String currentTag;
  private static String cacheTagPrefix = "basicInfoCacheTag";

  private static String skipKeyPrefix = "SpSkipAllOrUpdateInfo";

  private static String extraInitTagName = "extraInitTag";

  public static void start(Context context){
    Intent intent = new Intent(context, BasicInformationActivity.class);
    if (!(context instanceof Activity)){
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    context.startActivity(intent);
  }

  @Override
  protected void setUseStatusBarColor(int color, int defaultColor) {
    super.setUseStatusBarColor(Color.WHITE, Color.WHITE);
  }

  @Override
  protected void setSystemStatus() {
    StatusBarUtils.setLightStatusBar(BasicInformationActivity.this, false, true);
  }

  @Override
  protected String navRightContent() {
    return null;
  }

  @Override
  public void onNavLeftBnClicked() {
    goBackStep();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_basic_information);
    setTitle(R.string.string_670);

    readInitTag();
    initFirstStep();

    // Each creation clears the per-account skip flag. markSkipped sets it again only when the
    // wizard is finished or skipped.
    AppContext.getInstance().getAppPreferences().edit()
            .putBoolean(buildSkipKey(), false).apply();
  }

  @Override
  public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    // Intentionally saves no state.
  }


  private void readInitTag() {
    initTag = getIntent().getStringExtra(extraInitTagName);
  }

  @Override
  protected boolean hasNavigationBar() {
    return true;
  }

  @Override
  protected void adaptImmersion(View view, boolean useTopMargin) {
  }

  @Override
  public void onBackPressed() {
    goBackStep();
  }

  /**
   * Caches getSupportFragmentManager on first use.
   */
  private FragmentManager requireFragmentManager() {
    if (fragmentManager == null) {
      fragmentManager = getSupportFragmentManager();
    }
    return fragmentManager;
  }

  /**
   * Picks a replay count from the tag. No tag, an unknown tag or "birthday" gives 1, "gender"
   * gives 2, and "userName" gives 3. For example, a saved "gender" calls showStep twice, adding
   * birthday and then gender, so back can still return to birthday. Each branch also reports the
   * matching sub-action.
   */
  private void initFirstStep() {
    String type_defined;
    if (TextUtils.isEmpty(initTag)){
      type_defined = AppContext.getInstance().getAppPreferences().getString(buildCacheKey(), "");
    }else {
      type_defined = initTag;
    }
    int count = 1;
    if (genderTag.equals(type_defined)) {
      count = 2;
      SportReporter.reportSecondaryCategory(SportReporter.subActionThree);
    } else if (userNameTag.equals(type_defined)) {
      count = 3;
      SportReporter.reportSecondaryCategory(SportReporter.subActionFour);
    }else{
      SportReporter.reportSecondaryCategory(SportReporter.subActionTwo);
    }
    // Replayed steps use no animation.
    for (int i = 0; i < count; i++) {
      showStep(false);
    }
  }

  private String buildCacheKey() {
    // Suffixed with the account uid, so each account keeps its own progress.
    return cacheTagPrefix + "_" + AccountHelper.getAccount().uid();
  }

  /**
   * Public so other code can read the same per-account skip flag.
   */
  public static String buildSkipKey() {
    return skipKeyPrefix + "_" + AccountHelper.getAccount().uid();
  }

  public void showBirthdayStep() {
    showStep(true);
  }

  /**
   * Advances one step from currentTag: empty to birthday, birthday to gender, gender to userName.
   * From userName no branch matches, so only a back-stack entry is committed. A fragment that is
   * already added is shown rather than added again, which is the case after goBackStep has hidden
   * it.
   */
  private void showStep(boolean transition) {
    FragmentTransaction transaction = requireFragmentManager().beginTransaction();
    // Enter animation for the new fragment, plus a pop-exit animation used when its entry is
    // popped.
    if (transition) {
      transaction.setCustomAnimations(R.anim.anim_right_in,
              0,
              0,
              R.anim.anim_right_out);

    }

    setTitle(getString(R.string.string_670));

    if (TextUtils.isEmpty(currentTag)) {
      Fragment f = requireFragmentManager().findFragmentByTag(birthdayTag);
      if (f != null) {
        transaction.show(f);
      } else {
        transaction.add(R.id.basic_information_frag_container, BirthdaySelectFragment.newInstance(), birthdayTag);
      }

      currentTag = birthdayTag;
    } else if (birthdayTag.equals(currentTag)) {
      Fragment f = requireFragmentManager().findFragmentByTag(genderTag);
      if (f != null) {
        transaction.show(f);
      } else {
        transaction.add(R.id.basic_information_frag_container, GenderSelectFragment.newInstance(), genderTag);
      }
      currentTag = genderTag;
    } else if (genderTag.equals(currentTag)) {
      Fragment f = requireFragmentManager().findFragmentByTag(userNameTag);
      if (f != null) {
        transaction.show(f);
      } else {
        transaction.add(R.id.basic_information_frag_container, UserNameFragment.newInstance(), userNameTag);
      }
      currentTag = userNameTag;
    }
    // Each step gets a back-stack entry, which goBackStep pops.
    transaction.addToBackStack(null);
    // Allows the step change to commit even after the activity's state has been saved.
    transaction.commitAllowingStateLoss();

    saveCurrentTag();
    updateNavBackVisibility();
  }

  private void updateNavBackVisibility() {
    boolean showBack = shouldShowBack();
    navigationBar().setNaviBackVisibility(showBack ? View.VISIBLE : View.GONE);
  }

  /**
   * True only on gender or userName. Birthday is the first step, so there is nothing before it.
   */
  private boolean shouldShowBack() {
    boolean backGender = genderTag.equals(currentTag);
    boolean backUserName = userNameTag.equals(currentTag);
    return backGender ? true : backUserName;
  }

  private void saveCurrentTag() {
    AppContext.getInstance().getAppPreferences().edit()
            .putString(buildCacheKey(), currentTag).apply();
  }

  private void markSkipped() {
    AppContext.getInstance().getAppPreferences().edit()
            .putBoolean(buildSkipKey(), true).apply();
  }


  /**
   * When both names are empty, the birthday is not positive and the gender is negative (the read
   * defaults), no request is sent. The wizard goes straight on and sets the skip flag. Otherwise
   * the values are sent, and on success they are written into the cached account.
   */
  public void submitUserInfo() {
    showProgress();

    String firstName = AppContext.getInstance().getAppPreferences().getString(UserNameFragment.firstNameKey(), "");
    String secondName = AppContext.getInstance().getAppPreferences().getString(UserNameFragment.secondNameKey(), "");
    long birthdayTime = AppContext.getInstance().getAppPreferences().getLong(BirthdaySelectFragment.prefKey(), 0);
    int gender = AppContext.getInstance().getAppPreferences().getInt(GenderSelectFragment.prefKey(), -1);

    if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(secondName) && birthdayTime <= 0 && gender < 0) {
      if (AccountHelper.getAccount().can_invite) {
        InviteCodeActivity.start(BasicInformationActivity.this, true);
      } else {
        enterMain();
      }
      markSkipped();
      dismissProgress();
      return;
    }

    // The value read under secondNameKey is passed first and the one under firstNameKey second.
    UserInfoApi.updateUserInfo(secondName, firstName, birthdayTime, gender, new NetCallbacks.NetCallback() {
      @Override
      public void onNetFinished(ApiResult result) {
        dismissProgress();
        if (result.isSuccess()) {
          HashMap<String, Object> userInfo = new HashMap<>();
          // The value read under firstNameKey is cached as family_name, and the one under
          // secondNameKey as first_name. Names are cached only if non-empty and the birthday only
          // if positive, while sex is always cached, even as -1.
          if (!TextUtils.isEmpty(firstName)) {
            userInfo.put("family_name", firstName);
          }
          if (!TextUtils.isEmpty(secondName)) {
            userInfo.put("first_name", secondName);
          }
          if (birthdayTime > 0) {
            // The stored birthday is epoch milliseconds, so it is turned into a Date before
            // formatting.
            Date date = new Date(birthdayTime);
            String dataStr = DateUtil.formatDate(date, null);

            userInfo.put("birthday", dataStr);
          }
          userInfo.put("sex", gender);
          AccountHelper.getAccount().refreshUserInfo(userInfo);

          markSkipped();
          // Only the main-screen path calls finish; the invite-code path leaves this activity
          // open.
          if (AccountHelper.getAccount().can_invite) {
            InviteCodeActivity.start(BasicInformationActivity.this, true);
          } else {
            enterMain();
            finish();
          }

        } else {
          // On failure the server message is shown and the wizard stays on its current step.
          ToastUtils.showShortToast(BasicInformationActivity.this, result.getMessage());
        }
      }
    });

  }

  private void enterMain() {
    ActivityBase.closeExpect(BasicInformationActivity.this);
    Intent intent = new Intent(BasicInformationActivity.this, MainActivity.class);
    startActivity(intent);
  }

  /**
   * Does nothing before any step or on the first step. Otherwise it hides the current fragment,
   * pops its entry and moves currentTag back one step, reporting the sub-action of the step
   * returned to. For example, from userName it hides the name fragment and sets currentTag to
   * gender.
   */
  public void goBackStep() {
    if (TextUtils.isEmpty(currentTag) || birthdayTag.equals(currentTag)) {
      return;
    }

    FragmentTransaction transaction = requireFragmentManager().beginTransaction();
    Fragment f = requireFragmentManager().findFragmentByTag(currentTag);
    // If no fragment has the tag, nothing is hidden or popped, but currentTag still moves back.
    if (f != null) {
      transaction.hide(f);
      requireFragmentManager().popBackStack();
    }

    if (genderTag.equals(currentTag)) {
      currentTag = birthdayTag;

      SportReporter.reportSecondaryCategory(SportReporter.subActionTwo);
    } else if (userNameTag.equals(currentTag)) {
      currentTag = genderTag;

      SportReporter.reportSecondaryCategory(SportReporter.subActionThree);
    }
    // Uses commit rather than the commitAllowingStateLoss used in showStep.
    transaction.commit();
    saveCurrentTag();
    updateNavBackVisibility();

  }

  /**
   * Null until the first step is shown.
   */
  public String getCurrentTag() {
    return currentTag;
  }
}
