/*
 * Shows the user's invite code and rewards and lets them share an invite message through one of
 * several apps. onCreate builds the views, then loadInvite reads the invite_type extra and calls
 * FriendsApi.getInviteCode. onRequest stores the returned InviteInfo and bindInvite fills the
 * screen, opening the share popup at once when invite_type is "1". One onClick handler serves the
 * buttons on both the page and the popup: share buttons pick a ShareType and a message, report an
 * event and hand both to ShareManager. After the invite button is tapped, shareMode becomes 1 and
 * leaving the screen first asks for confirmation in a dialog.
 */
package com.talsaro.sporti.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaro.sport.popup.PopupHelper;
import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.widget.Circle;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.api.AppHelper;
import com.talsaro.sporti.api.DeepLinkData;
import com.talsaro.sporti.api.DeepLinkRouter;
import com.talsaro.sporti.api.FriendsApi;
import com.talsaro.sporti.bean.InviteInfo;
import com.talsaro.sporti.bundle.anim.AnimationHelper;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;
import com.talsaro.sporti.share.ShareCallback;
import com.talsaro.sporti.share.ShareManager;
import com.talsaro.sporti.share.ShareTarget;
import com.talsaro.sporti.share.ShareType;

import java.util.LinkedHashMap;

public class ActivityInvitationFriend extends ActivitySportBase implements View.OnClickListener, RequestCallback {

    private PopupHelper sharePopup;
    private TextView inviteCodeView;
    private TextView rewardView;
    private TextView invitedRewardView;
    private TextView firstDayView;
    private TextView secondDayView;
    private TextView inviteTitleView;
    private TextView stepFirstView;
    private TextView stepSecondView;
    private Circle redDot;
    private RelativeLayout broadcastLayout;
    private TextView broadcastContent;

    private String inviteType;
    private InviteInfo inviteInfo;
    private ConfirmInfoDialog confirmDialog;

    /**
     * Reused for every share: it is cleared and refilled before each shareTo call.
     */
    private LinkedHashMap<String, Object> shareParams = new LinkedHashMap<>();
    /**
     * Set to 1 once the invite button opens the popup; from then on, back and the left nav button
     * show the confirm dialog instead of leaving.
     */
    private int shareMode = 0;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
     * activity. An inviteType of "1" makes the share popup open as soon as the invite data
     * arrives.
     */
    public static void start(Context context, String inviteType) {
        Intent realIntent = new Intent(context, ActivityInvitationFriend.class);
        realIntent.putExtra("invite_type",inviteType);
        realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(realIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invitation_friend);
        initViews();
        loadInvite();
    }

    private void initViews() {

        setTitle(R.string.string_410);
        ImageView broadcastClose = findViewById(R.id.invite__broadcast_close);
        broadcastClose.setOnClickListener(this);
        broadcastContent = findViewById(R.id.invite__broadcast_content);
        broadcastLayout = findViewById(R.id.invite_broadcast);
        broadcastLayout.setOnClickListener(this);

        TextView shapeFriend = findViewById(R.id.shape_friend);
        shapeFriend.setOnClickListener(this);
        redDot = findViewById(R.id.icon_red);

        FrameLayout inviteNow = findViewById(R.id.invite_now);
        inviteNow.setOnClickListener(this);

        inviteTitleView = findViewById(R.id.invite_title);
        inviteCodeView = findViewById(R.id.invite_code);
        rewardView = findViewById(R.id.invite_reward);
        invitedRewardView = findViewById(R.id.invited_reward);
        firstDayView = findViewById(R.id.invite_first_day);
        secondDayView = findViewById(R.id.invite_second_day);
        stepFirstView = findViewById(R.id.invite_step_first);
        stepSecondView = findViewById(R.id.invite_step_second);

        // Keeps the invite button pulsing in a 3000 ms scale animation.
        AnimationHelper.pulseScale(inviteNow,3000L);
    }

    private void loadInvite() {
        updateBroadcast();
        // inviteType must be read before the request goes out, because bindInvite checks it when
        // the response arrives.
        inviteType = getIntent().getStringExtra("invite_type");
        requestInvite();
    }

    private void updateBroadcast(){
        // If AppHelper reports the banner as already shown, it is hidden. Otherwise its text is
        // set up to scroll as a marquee, which on Android needs a single line and a selected,
        // focusable view.
        if(AppHelper.isDailyShown(this)){
            broadcastLayout.setVisibility(View.GONE);
        } else {
            broadcastContent.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            broadcastContent.setSingleLine(true);
            broadcastContent.setSelected(true);
            broadcastContent.setFocusable(true);
            broadcastContent.setFocusableInTouchMode(true);

            broadcastLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The result returns through onRequest, which dismisses the progress shown here on success and
     * on failure.
     */
    private void requestInvite() {
        showProgress();
        FriendsApi.getInviteCode(this);
    }

    @Override
    public <T extends JsonEntity> void onRequest(final int code, final String msg, T entity, CancelAble cancelAble) {
        dismissProgress();
        if(code == 0) {
            // Only an InviteInfo response is bound, and other entity types are ignored. Any
            // nonzero code shows a generic error string rather than msg.
            if(entity instanceof InviteInfo){
                inviteInfo = (InviteInfo) entity;
                bindInvite();
            }
        } else {
            ToastUtils.showShortToast(ActivityInvitationFriend.this,
                    getString(R.string.string_700));
        }
    }

    private void bindInvite(){
        updateRedDot();
        inviteCodeView.setText(inviteInfo.inviteCode);
        // Reward values are shown with a leading plus sign.
        rewardView.setText("+"+inviteInfo.inviteReward);
        invitedRewardView.setText("+"+inviteInfo.inviteeReward);
        // Percents are multiplied by 100 and cut to an int, so 0.257 becomes 25.7 and shows as
        // 25%.
        firstDayView.setText(getString(R.string.string_1588)+" "+
                ((int) (inviteInfo.firstDayPercent*100.0))+"%");
        secondDayView.setText(getString(R.string.string_1589)+" "+
                ((int) (inviteInfo.secondDayPercent*100.0))+"%");
        inviteTitleView.setText(getString(R.string.string_1577,String.valueOf(inviteInfo.inviteReward)));
        // Only the first rule message is shown, and stepSecondView is made visible only when there
        // is at least one.
        if(inviteInfo.ruleMessages.size() > 0){
            stepSecondView.setVisibility(View.VISIBLE);
            stepSecondView.setText(inviteInfo.ruleMessages.get(0));
        }
        // Opening the popup here means it appears with its data ready, since showSharePopup
        // refuses while inviteInfo is still null.
        if("1".equals(inviteType)){
            showSharePopup();
        }
    }

    private void updateRedDot(){
        if(inviteInfo.newInvite==1){
            redDot.setVisibility(View.VISIBLE);
        } else {
            redDot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        String message=null;
        ShareType type = null;
        // Share buttons set type and message, then carry on to the code after the switch. The
        // invite button returns early so the popup it opens is not dismissed straight away.
        switch (id) {
            case R.id.shape_friend:
                Intent realIntent = new Intent();
                realIntent.setClass(this, ActivitySportRank.class);
                startActivity(realIntent);
                break;
            case R.id.invite__broadcast_close:
                broadcastLayout.setVisibility(View.GONE);
                // Hides the banner now and records the close through AppHelper, which
                // updateBroadcast consults before showing the banner.
                AppHelper.markDailyShown(this);
                break;
            case R.id.invite_broadcast:
                DeepLinkData deepLinkData = new DeepLinkData();
                deepLinkData.url = "/rank/friends";
                DeepLinkRouter.open(this, deepLinkData);
                break;
            // Has no action of its own; the popup is dismissed after the switch, as in every case
            // except invite_now.
            case R.id.iv_invite_close:
                break;
            // Opens the contact list with the invite code and SMS text instead of a share target;
            // type stays null, so nothing is shared below.
            case R.id.tv_invite_message:
                EventReporter.reportEvent(118, 1, 1, null);
                ActivityInvitationFriendList.start(this, inviteInfo.inviteCode,
                        inviteInfo.inviteSms, "0");
                break;
            case R.id.tv_invite_whatsapp:
                // Each share button reports event 118 with its own second argument and uses the
                // matching message field from inviteInfo.
                type = ShareType.whatsapp;
                message = inviteInfo.inviteWhatsapp;
                EventReporter.reportEvent(118, 2, 1, null);
                break;
            case R.id.tv_invite_line:
                type = ShareType.line;
                message = inviteInfo.inviteLine;
                EventReporter.reportEvent(118, 3, 1, null);
                break;
            case R.id.tv_invite_messager:
                type = ShareType.messenger;
                message = inviteInfo.inviteFb;
                EventReporter.reportEvent(118, 5, 1, null);
                break;
            case R.id.tv_invite_ins:
                type = ShareType.instagram;
                message = inviteInfo.inviteIns;
                EventReporter.reportEvent(118, 4, 1, null);
                break;
            case R.id.tv_invite_copy:
                type = ShareType.system;
                message = inviteInfo.inviteSms;
                EventReporter.reportEvent(118, 6, 1, null);
                break;
            case R.id.invite_now:
                shareMode = 1;
                showSharePopup();
                return;
        }
        // Every path that reaches here closes the popup, including the close button and the plain
        // page buttons.
        if (sharePopup != null) {
            sharePopup.dismiss();
        }
        if (type != null) {
            // If no target exists for the type, the tap does nothing beyond closing the popup.
            ShareTarget target = ShareManager.getInstance().getTarget(type);
            if (target != null) {
                shareParams.clear();
                // forceDialog, url and message are the keys handed to the target. Only a result
                // code of -1 is reported to the user, as a toast of its info text.
                shareParams.put("forceDialog", true);
                shareParams.put("url", "");
                shareParams.put("message", message);
                target.shareTo(shareParams, new ShareCallback() {
                    @Override
                    public void onResult(int code, String info) {
                        if(code == -1){
                            showToast(info);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onNavLeftBnClicked() {
        if(shareMode == 1){
            showConfirmDialog();
        } else {
            super.onNavLeftBnClicked();
        }
    }

    @Override
    public void onBackPressed() {
        if(shareMode == 1){
            showConfirmDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the popup once and reuses it. Without inviteInfo the buttons would have no messages
     * to send, so a toast is shown instead.
     */
    private void showSharePopup() {
        if (inviteInfo == null) {
            showToast(R.string.string_20000072);
            return;
        }
        if (sharePopup == null) {
            // A full-screen LinearLayout holds the sheet at the bottom, and tapping its dimmed
            // background dismisses the popup.
            LinearLayout contentView = new LinearLayout(this);
            contentView.setGravity(Gravity.BOTTOM);
            // Context.getColor needs API 23, so older devices get no dimmed background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                contentView.setBackgroundColor(getColor(R.color.black20));
            }
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sharePopup != null) {
                        sharePopup.dismiss();
                    }
                }
            });
            // When given a root, inflate adds the layout to contentView and returns contentView,
            // so the buttons are looked up inside it.
            View inflate = LayoutInflater.from(this).inflate(R.layout.layout_pop_invite, contentView);
            inflate.findViewById(R.id.iv_invite_close).setOnClickListener(this);
            inflate.findViewById(R.id.tv_invite_message).setOnClickListener(this);
            inflate.findViewById(R.id.tv_invite_whatsapp).setOnClickListener(this);
            inflate.findViewById(R.id.tv_invite_line).setOnClickListener(this);
            inflate.findViewById(R.id.tv_invite_messager).setOnClickListener(this);
            inflate.findViewById(R.id.tv_invite_ins).setOnClickListener(this);
            inflate.findViewById(R.id.tv_invite_copy).setOnClickListener(this);
            sharePopup = new PopupHelper.Builder(this)
                    .setContentView(inflate)
                    .setSize(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
                    .setFocusable(true)
                    .setAnimationStyle(R.anim.pop_slide_in_from_bottom)
                    .setBackgroundEnabled(true).build();
        }
        try {
            // Skips showing while the activity is finishing or the popup is already up. Any error
            // from showing it is printed rather than allowed to crash.
            if (!this.isFinishing() && sharePopup.getPopupWindow() != null
                    && !sharePopup.getPopupWindow().isShowing()) {
                sharePopup.showAtLocation(getContentView(), Gravity.BOTTOM,
                        0, 0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Built lazily, once. Confirm reopens the share popup and keeps the user here, while cancel
     * closes the activity.
     */
    private void showConfirmDialog(){
        if(confirmDialog == null){
            confirmDialog = new ConfirmInfoDialog(this);
            confirmDialog.setTitleText(getString(R.string.string_645,"78.3"));
            confirmDialog.setConfirmText(getString(R.string.string_428));
            confirmDialog.setCancelText(getString(R.string.string_646));
            confirmDialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    showSharePopup();
                }
            });
            confirmDialog.setCancelListener(new ConfirmInfoDialog.CancelListener() {
                @Override
                public void onCancel() {
                    finish();
                }
            });
        }
        // The guard stops a second back press from showing the dialog twice.
        if(!isFinishing() && !confirmDialog.isShowing()){
            confirmDialog.show();
        }

    }
}
