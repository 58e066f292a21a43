/*
 * Collects a feedback report made of a category picked from a drop-down list, a free-text reason
 * and a contact value, and enables the submit button only when all three are present. Categories
 * come from the JSON array in the intent extra "Feedback_array". When parseIntent fails they come
 * from the "sorts_list" of a hot-questions request instead, and either way they land in
 * sortsArray, which the popup reads each time it opens. Both text watchers and a category pick
 * call updateSubmitState. Submitting sends the three values through FeedbackApi, and on success
 * opens the success screen and finishes. Leaving while reason text is typed asks for confirmation
 * first.
 */
package com.talsaro.sporti.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.net.NetStatusObserver;
import com.talsaro.sport.health.controller.HomeRouter;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sport.popup.PopupHelper;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.SimpleFeedbackAdapter;
import com.talsaro.sporti.bean.OptionItem;
import com.talsaro.sporti.manager.FeedbackApi;
import com.talsaro.sporti.manager.SportReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWithdrawException extends ActivitySportBase {

   private AlertDialog exitDialog;
   private LinearLayout parentLayout;

   private EditText  reasonEdit;
   private TextView  submitButton;
   private TextView  problemView;
   private ImageView arrowView;
   private RelativeLayout typeLayout;
   private EditText contactEdit;
   /**
    * -1 means no category chosen yet; isInputValid rejects it, so submit stays disabled until a
    * popup item is tapped and stores its sort_id here.
    */
   private int selectedSortId = -1;
   private PopupHelper typePopup;
   /**
    * Stays null until the intent parses or the hot-questions reply arrives; a popup opened before
    * then shows an empty list.
    */
   private JSONArray sortsArray;
   private String feedbackArrayJson;

   /**
    * The colors passed in are ignored and both bars are always set to white.
    */
   @Override protected void setUseStatusBarColor(int statusColor, int navColor) {
      super.setUseStatusBarColor(Color.WHITE, Color.WHITE);
   }

   @Override protected void setSystemStatus() {
      StatusBarUtils.setLightStatusBar(this, false, true);
   }

   /**
    * Only the reason field counts as unsaved input; text in the contact field alone leaves without
    * the dialog.
    */
   @Override public void onNavLeftBnClicked() {
      if (!TextUtils.isEmpty(reasonEdit.getText().toString())) {
         showExitDialog();
      } else {
         super.onNavLeftBnClicked();
      }
   }

   @Override protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_withdraw_exception);
      setTitle(getString(R.string.string_537));

      reasonEdit = (EditText) findViewById(R.id.withdraw_exception_edit);
      submitButton = (TextView) findViewById(R.id.withdraw_exception_submit);
      typeLayout = (RelativeLayout) findViewById(R.id.rl_withdraw_type);
      contactEdit = (EditText) findViewById(R.id.contact);
      problemView = (TextView) findViewById(R.id.tv_problem);
      arrowView = (ImageView) findViewById(R.id.iv_arrow);
      submitButton.setOnClickListener(clickListener);
      problemView.setOnClickListener(clickListener);
      reasonEdit.addTextChangedListener(textWatcher);
      contactEdit.addTextChangedListener(textWatcher);
      parentLayout = (LinearLayout) findViewById(R.id.ll_parent);

      // The network request is made only when the intent extra could not be parsed; its reply
      // replaces sortsArray as-is.
      if (!parseIntent()) {
         FeedbackApi.getHotQuestions(new NetCallbacks.NetCallback() {
            @Override public void onNetFinished(ApiResult result) {
               if (result.isSuccess()) {
                  JSONObject data = result.getBody().optJSONObject("data");
                  // optJSONObject and optJSONArray return null instead of throwing, so a reply
                  // lacking "data" or "sorts_list" sets sortsArray to null.
                  JSONArray jsonArray = data != null ? data.optJSONArray("sorts_list") : null;
                  sortsArray = jsonArray;
               }
            }
         });
      }
      // Runs after the listeners are attached, so the empty form starts with a disabled button at
      // 0.6 alpha.
      updateSubmitState();
      SportReporter.reportPageOpen();
   }

   /**
    * Set by isTouchOutsideEdit to the focused EditText, so a tap outside can clear its focus.
    */
   EditText focusedEdit = null;
   /**
    * 点击EditText区域外时，取消其焦点
    */
   @Override public boolean dispatchTouchEvent(MotionEvent ev) {

      // Only ACTION_DOWN is examined; it is still passed to super afterwards, so the tapped view
      // receives the press.
      if (ev.getAction() == MotionEvent.ACTION_DOWN) {
         View v = getCurrentFocus();
         if (isTouchOutsideEdit(v, ev)) {
            InputMethodManager input =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (input != null) {
               assert v != null;
               hideKeyboard();
               if (focusedEdit != null) {
                  focusedEdit.clearFocus();
               }
            }
         }
         return super.dispatchTouchEvent(ev);
      }
      // 必不可少，否则所有的组件都不会有TouchEvent了
      if (getWindow().superDispatchTouchEvent(ev)) {
         return true;
      }
      // Reached when no view in the window consumed the event.
      return onTouchEvent(ev);
   }

   /**
    * 判断是否点击了EditText之外
    */
   public boolean isTouchOutsideEdit(View view, MotionEvent event) {
      // The view's window position and size give its bounds, and the touch point is tested with
      // strict inequalities, so a touch exactly on an edge counts as outside. Example: an edit at
      // left 40, top 200, 300 wide and 100 high; a touch at (100, 250) is inside and returns
      // false, one at (100, 320) returns true.
      if (view != null && (view instanceof EditText)) {
         // Recorded even when the touch turns out to be inside.
         focusedEdit = (EditText) view;
         int[] l = { 0, 0 };
         view.getLocationInWindow(l);
         int left = l[0], top = l[1], bottom = top + view.getHeight(), right = left + view.getWidth();
         return !(event.getX() > left
             && event.getX() < right
             && event.getY() > top
             && event.getY() < bottom);
      }
      // 如果焦点不是EditText则忽略
      return false;
   }

   public void hideKeyboard() {
   }

   /**
    * A new dialog is built on each call and kept in exitDialog so onBackPressed can close it; the
    * positive button finishes the activity and the negative one has an empty handler.
    */
   public void showExitDialog() {
      AlertDialog.Builder builder = new AlertDialog.Builder(this)
          .setMessage(getString(R.string.string_10000011))
          .setPositiveButton(getString(R.string.string_831),
              new DialogInterface.OnClickListener() {
                 @Override public void onClick(DialogInterface dialog, int which) {
                    ActivityWithdrawException.this.finish();
                 }
              })
          .setNegativeButton(getString(R.string.string_647), new DialogInterface.OnClickListener() {
             @Override public void onClick(DialogInterface dialog, int which) {
             }
          });
      exitDialog = builder.create();
      exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // Skips showing while the activity is finishing.
      if (!isFinishing() && !exitDialog.isShowing()) {
         exitDialog.show();
      }
   }

   /**
    * Returns true only when the extra parses as a JSON array; any exception during parsing is
    * logged and yields false, leaving sortsArray unchanged.
    */
   public boolean parseIntent() {
      feedbackArrayJson = getIntent().getStringExtra("Feedback_array");
      try {
         JSONArray jsonArray = new JSONArray(feedbackArrayJson);
         sortsArray = jsonArray;
      } catch (Exception e) {
         DebugLog.error("ActivityWithdrawException", "parseIntent -> " + e.getLocalizedMessage());
         return false;
      }
      return true;
   }

   @Override protected boolean hasNavigationBar() {
      return true;
   }

   /**
    * Shared by both edits; only afterTextChanged acts, re-evaluating the submit button after every
    * edit.
    */
   TextWatcher textWatcher = new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override public void afterTextChanged(Editable s) {
         updateSubmitState();
      }
   };

   /**
    * The button's enabled state and opacity both follow isInputValid: fully opaque when valid, 0.6
    * otherwise.
    */
   public void updateSubmitState() {
      if (isInputValid()) {
         submitButton.setEnabled(true);
         submitButton.setAlpha(1.0f);
      } else {
         submitButton.setEnabled(false);
         submitButton.setAlpha(0.6f);
      }
   }

   private View.OnClickListener clickListener = new View.OnClickListener() {
      @Override public void onClick(View v) {
         switch (v.getId()) {
            // The arrow shows its down image while the popup is open; the item click sets the up
            // image after a pick.
            case R.id.tv_problem:
               setArrowUp(false);
               showTypePopup();
               break;
            case R.id.withdraw_exception_submit:
               SportReporter.reportSubmitClick();
               // submitFeedback re-checks the input itself; uploadLogs runs after it whether or
               // not a request was sent.
               submitFeedback();
               uploadLogs();
               break;
         }
      }
   };

   public void setArrowUp(boolean up) {
      if (up) {
         arrowView.setImageResource(R.mipmap.ic_arrow_up);
      } else {
         arrowView.setImageResource(R.mipmap.ic_arrow_down);
      }
   }

   /**
    * Set to true once uploadLogs gets past its checks; nothing in this class sets it back, so that
    * call proceeds at most once per activity instance.
    */
   private boolean submitting = false;

   @Override protected void adaptImmersion(View topView, boolean isFullScreen) {
   }

   @Override protected boolean isTransparentNavigation() {
      return true;
   }

   /**
    * Returns early after an earlier successful call or when NetStatusObserver reports no
    * connection; otherwise marks submitting and opens HomeRouter with a null argument.
    */
   public void uploadLogs() {
      if (submitting) {
         return;
      }
      if (!NetStatusObserver.getCurrentState().isConnected) {
         return;
      }
      submitting = true;
      HomeRouter.getInstance().open(this, null);
   }

   private void showTypePopup() {
      // Content is inflated and rebound on every opening, so the list reflects whatever sortsArray
      // holds at that moment.
      View contentView = LayoutInflater.from(this).inflate(R.layout.pop_recycler_view, null);
      bindTypeList(contentView);

      typePopup = new PopupHelper.Builder(ActivityWithdrawException.this)
          .setView(contentView)
          .setSize(typeLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
          .setOutsideTouchable(true)
          .create().showAsDropDown(typeLayout, 0, 0);
   }

   private void bindTypeList(View contentView) {
      RecyclerView feedbackView = (RecyclerView) contentView.findViewById(R.id.rv_feedback_type);
      LinearLayoutManager layoutManager = new LinearLayoutManager(this);
      layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
      feedbackView.setLayoutManager(layoutManager);

      SimpleFeedbackAdapter feedbackAdapter = new SimpleFeedbackAdapter();
      List<OptionItem> optionItems = new ArrayList<>();
      // Each entry must carry "sort_name" as a string and "sort_id" as an integer; entries missing
      // either key are logged and skipped, so the list can be shorter than the array.
      if (sortsArray != null) {
         for (int i = 0; i < sortsArray.length(); i++) {
            try {
               OptionItem optionItem = new OptionItem();
               JSONObject jsonObject = sortsArray.getJSONObject(i);
               optionItem.text = (String) jsonObject.get("sort_name");
               optionItem.value = (int) jsonObject.get("sort_id");
               optionItems.add(optionItem);
            } catch (JSONException e) {
               e.printStackTrace();
            }
         }
      }
      feedbackAdapter.a(optionItems);

      feedbackAdapter.a(itemClickListener);
      feedbackView.setAdapter(feedbackAdapter);
   }

   /**
    * Nothing is sent when the input is invalid; the result is handled by netCallback.
    */
   private void submitFeedback() {
      if (isInputValid()) {
         FeedbackApi.submitFeedback(selectedSortId, reasonEdit.getText().toString(),
             contactEdit.getText().toString(),  netCallback);
      }
   }

   /**
    * Both fields are only checked for emptiness; whitespace counts as content and the contact
    * value has no format check.
    */
   private boolean isInputValid(){
      final String content = reasonEdit.getText().toString();
      final String phone = contactEdit.getText().toString();
      if (TextUtils.isEmpty(content)) {
         return false;
      }
      if(TextUtils.isEmpty(phone)){
         return false;
      }
      if(selectedSortId == -1){
         return false;
      }
      return true;
   }

   /**
    * On failure the server's message is shown as a toast and the form stays open for another
    * attempt.
    */
   NetCallbacks.NetCallback netCallback = new NetCallbacks.NetCallback() {
      @Override public void onNetFinished(ApiResult result) {
         if (result.isSuccess()) {
            onSubmitSuccess();
         } else {
            ToastUtils.showShortToast(ActivityWithdrawException.this, result.getMessage());
         }
      }
   };

   BaseQuickAdapter.b_2 itemClickListener = new BaseQuickAdapter.b_2() {
      // position indexes the option list built in bindTypeList; typePopup is always set by then
      // because the list only exists inside that popup.
      @Override public void b(BaseQuickAdapter adapter, View view, int position) {
         List<OptionItem> items = (List<OptionItem>) adapter.g();
         OptionItem item = items.get(position);
         DebugLog.error("", "onItemChildClick " + item.text);
         problemView.setText(item.text);
         selectedSortId = item.value;
         typePopup.dismiss();
         updateSubmitState();
         setArrowUp(true);
      }
   };

   /**
    * Finishing after opening the success screen keeps back navigation from returning to the filled
    * form.
    */
   public void onSubmitSuccess() {
      ActivityWithdrawSuccess.startWithStatusOne(this);
      finish();
   }

   /**
    * The first back press closes an open exit dialog; otherwise it follows the same reason-text
    * rule as the nav button.
    */
   @Override public void onBackPressed() {
      if (exitDialog != null && exitDialog.isShowing()){
         exitDialog.dismiss();
         return;
      }
      if (!TextUtils.isEmpty(reasonEdit.getText().toString())) {
         showExitDialog();
      } else {
         super.onBackPressed();
      }
   }

   @Override protected String navRightContent() {
      return null;
   }
}
