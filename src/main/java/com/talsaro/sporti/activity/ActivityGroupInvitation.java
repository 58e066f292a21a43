/*
 * Shows a paged list of people who can be invited to a group, lets the user tick rows or a
 * select-all box, and sends the ticked user ids as a JSON array to invite them. requestInvitees
 * fetches page pageIndex, and onRequest appends that page to items, pre-ticks each row according
 * to the select-all box and records its id in selectedIds. Row clicks go through toggleItem, which
 * keeps each row's checked flag, selectedIds and the select-all box in step, with refreshButtons
 * enabling the finish button only while something is selected. The navigation bar's right button
 * opens a share popup whose entries come back through onClick to share the invite message.
 */
package com.talsaro.sporti.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaro.sport.popup.PopupHelper;
import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.GroupInvitationAdapter;
import com.talsaro.sporti.api.GroupApi;
import com.talsaro.sporti.bean.GroupMemberInfo;
import com.talsaro.sporti.share.ShareCallback;
import com.talsaro.sporti.share.ShareManager;
import com.talsaro.sporti.share.ShareTarget;
import com.talsaro.sporti.share.ShareType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;

public class ActivityGroupInvitation extends ActivitySportBase implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        BaseQuickAdapter.a_2,
        BaseQuickAdapter.b_2,
        NetCallbacks.NetCallback,
        RefreshLoadMoreRecyclerView.OnRefreshListener,
        RequestCallback{

    private TextView finishButton;
    private CheckBox checkBoxAll;
    private GroupInvitationAdapter adapter;
    private RefreshLoadMoreRecyclerView dataList;
    private RelativeLayout layoutNoneData;
    /**
     * One-based number of the next page to request; it advances only after a non-empty page
     * arrives, so an empty page leaves it unchanged.
     */
    private int pageIndex = 1;
    public LinkedList<GroupMemberInfo.MemberItem> items = new LinkedList<>();
    /**
     * User ids, as strings, of the rows whose checked flag is 1; every toggle and select-all
     * change must update it together with the flags.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    // set while a single item is toggled so the select-all handler does not rewrite the selection
    private int ignoreCheck = 0;
    private long groupId;
    private String inviteMessage;

    /**
     * Reused for every share: cleared and refilled before each shareTo call.
     */
    private LinkedHashMap<String, Object> params = new LinkedHashMap<>();


    public static void launch(Context context, long groupId) {
        Intent intent = new Intent(context, ActivityGroupInvitation.class);
        intent.putExtra("group_id", groupId);
        // NEW_TASK lets callers start this screen from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_invitation_activity);
        initViews();
        initData();
    }

    private void initViews() {
        setTitle(getString(R.string.string_902));
        navigationBar().setRightImage(R.mipmap.ic_userinfo_invite);
        dataList = (RefreshLoadMoreRecyclerView) findViewById(R.id.data_list);
        dataList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GroupInvitationAdapter(this);
        adapter.a((BaseQuickAdapter.b_2) this);
        adapter.a((BaseQuickAdapter.a_2) this);
        dataList.setAdapter(adapter);
        dataList.setEnableRefresh(false);
        dataList.setEnableOverScroll(false);
        dataList.setEnableLoadMore(true);
        dataList.setOnRefreshListener(this);
        layoutNoneData = (RelativeLayout) findViewById(R.id.layout_none_data);
        TextView textNoneData = (TextView) findViewById(R.id.tv_none_data);
        textNoneData.setText(getString(R.string.string_918));


        finishButton = (TextView) findViewById(R.id.text_finish);
        finishButton.setOnClickListener(this);
        // Level 1 is the same enabled look that refreshButtons sets when the selection is
        // non-empty.
        finishButton.getBackground().setLevel(1);
        checkBoxAll = (CheckBox) findViewById(R.id.group_checkBox_all);
        // The listener is registered before setChecked, so any change runs onCheckedChanged, which
        // calls refreshButtons and therefore needs finishButton and adapter assigned above.
        checkBoxAll.setOnCheckedChangeListener(this);
        checkBoxAll.setChecked(true);

        // Falls back to -1 when no group id was passed; it is read before initData issues the
        // first request.
        groupId = getIntent().getLongExtra("group_id", -1);
    }

    private void initData() {
        requestInvitees();
    }

    @Override
    public <T extends JsonEntity> void onRequest(int code, final String msg, final T data, CancelAble cancelAble) {
        // Both the refresh and load-more indicators are cleared whichever one started the request.
        dismissProgress();
        dataList.setRefreshing(false);
        dataList.setLoadingMore(false);
        if (code == 0 && data instanceof GroupMemberInfo) {
            GroupMemberInfo groupMemberInfo = (GroupMemberInfo) data;
            if (groupMemberInfo.memberList.size() == 0) {
                // Only an empty first page shows the empty view; an empty later page just means
                // there is nothing more to load.
                if(pageIndex == 1){
                    layoutNoneData.setVisibility(View.VISIBLE);
                }
            } else {
                for (int i = 0; i < groupMemberInfo.memberList.size(); i++) {
                    // New rows follow the select-all box: with it ticked, a page of 3 members
                    // arrives with all 3 ticked and their 3 ids added to selectedIds.
                    groupMemberInfo.memberList.get(i).checked = checkBoxAll.isChecked() ? 1 : 0;
                    items.add(groupMemberInfo.memberList.get(i));
                    if (checkBoxAll.isChecked())
                        selectedIds.add(String.valueOf(groupMemberInfo.memberList.get(i).userId));
                }
                adapter.a(items);
                refreshButtons();
                pageIndex += 1;
            }
            // Kept from any successful response, even an empty page; showInvitePopup refuses to
            // open while it is still null.
            inviteMessage = groupMemberInfo.inviteMsg;
        }
    }


    /**
     * Serves both the finish button and every entry of the share popup; share entries only pick a
     * ShareType here and the sharing itself happens after the switch.
     */
    @Override
    public void onClick(View view) {
        ShareType shareType = null;
        switch (view.getId()) {
            case R.id.tv_invite_copy:
                shareType = ShareType.system;
                EventReporter.reportEvent(118, 6, 1, null);
                break;
            case R.id.tv_invite_ins:
                shareType = ShareType.instagram;
                EventReporter.reportEvent(118, 4, 1, null);
                break;
            case R.id.tv_invite_line:
                shareType = ShareType.line;
                EventReporter.reportEvent(118, 3, 1, null);
                break;
            case R.id.tv_invite_message:
                ActivityInvitationFriendList.start(this, "", inviteMessage, "2");
                EventReporter.reportEvent(118, 1, 1, null);
                break;
            case R.id.tv_invite_messager:
                shareType = ShareType.messenger;
                EventReporter.reportEvent(118, 5, 1, null);
                break;
            case R.id.tv_invite_whatsapp:
                shareType = ShareType.whatsapp;
                EventReporter.reportEvent(118, 2, 1, null);
                break;
            case R.id.text_finish:
                EventReporter.reportEvent(139, 8, 1, null);
                // The index advances only when nothing is removed, because removing element i
                // shifts the next one into position i.
                for (int i = 0; i < items.size(); ) {
                    if (items.get(i).checked == 1) {
                        items.remove(i);
                    } else {
                        i++;
                    }
                }
                adapter.notifyDataSetChanged();
                // The ids stay in selectedIds until onNetFinished reports success, so the request
                // sends every id ticked before the rows were removed.
                if (selectedIds.size() > 0) {
                    JSONArray jsonArray = new JSONArray(selectedIds);
                    submitInvite(jsonArray.toString());
                }
                break;
        }

        // Any click, including the popup's close icon which has no case above, dismisses the popup
        // if it exists.
        if (sharePopup != null) {
            sharePopup.dismiss();
        }
        if (shareType != null) {
            ShareTarget target = ShareManager.getInstance().getTarget(shareType);
            if (target != null) {
                params.clear();
                params.put("forceDialog", true);
                params.put("url", "");
                params.put("message", inviteMessage);
                target.shareTo(params, new ShareCallback() {
                    @Override
                    public void onResult(int errorCode, String error) {
                        // -1 shows the error text and 0 shows a success message; any other code
                        // shows nothing.
                        switch (errorCode) {
                            case -1:
                                showToast(error);
                                break;
                            case 0:
                                showToast(R.string.string_415);
                                break;
                        }
                    }
                });
            }
        }
    }

    private void submitInvite(String ids) {
        showProgress();
        GroupApi.inviteMany(this, groupId, ids);
    }

    @Override
    public void onNetFinished(final ApiResult obj) {
        dismissProgress();
        // On success the selection is emptied, which disables the finish button through
        // refreshButtons.
        if (obj.isSuccess()) {
            selectedIds.clear();
            refreshButtons();
            ToastUtils.showShortToast(this, getString(R.string.string_964));
        }
    }

    /**
     * Restarts paging from page 1; refresh is disabled in initViews, so this runs only if
     * something else enables it.
     */
    @Override
    public void onRefeshData() {
        dataList.setRefreshing(true);
        pageIndex = 1;
        requestInvitees();
    }

    @Override
    public void onLoadMoreData() {
        // Requests pageIndex as it stands, which onRequest has already advanced past the last
        // non-empty page.
        dataList.setLoadingMore(true);
        requestInvitees();
    }

    private void requestInvitees() {
        showProgress();
        GroupApi.fetchInviteList(this, groupId, pageIndex);
    }

    /**
     * Both adapter callbacks treat a click on the row or on its child view the same way: position
     * indexes into items, the list handed to the adapter.
     */
    @Override
    public void b(BaseQuickAdapter adapter, View view, int position) {
        toggleItem(position);
    }

    @Override
    public void a(BaseQuickAdapter adapter, View view, int position) {
        toggleItem(position);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A nonzero ignoreCheck means the change came from toggleItem, so the selection built
        // there is kept and only the buttons are refreshed.
        if (ignoreCheck == 0) {
            // Otherwise the selection is rebuilt from scratch: every row's id when ticked, none
            // when unticked.
            selectedIds.clear();
            for (int i = 0; i < items.size(); i++) {
                items.get(i).checked = isChecked ? 1 : 0;
                if(isChecked)
                    selectedIds.add(String.valueOf(items.get(i).userId));
            }
        }
        refreshButtons();
    }

    private void toggleItem(int position) {
        ignoreCheck = 1;
        // Removal by value drops the first matching id string from selectedIds.
        if (items.get(position).checked == 0) {
            items.get(position).checked = 1;
            selectedIds.add(String.valueOf(items.get(position).userId));
        } else {
            items.get(position).checked = 0;
            selectedIds.remove(String.valueOf(items.get(position).userId));
        }

        // The select-all box is ticked only when every loaded row is selected, e.g. 3 rows and the
        // third ticked gives 3 ids, so it becomes checked; unticking any row clears it.
        if(selectedIds.size() == items.size()){
            checkBoxAll.setChecked(true);
        }else {
            checkBoxAll.setChecked(false);
        }
        ignoreCheck = 0;
        refreshButtons();
    }

    /**
     * Also redraws the list so row checkboxes reflect the checked flags changed by the callers.
     */
    private void refreshButtons() {
        if (selectedIds.size() == 0) {
            finishButton.getBackground().setLevel(0);
            finishButton.setEnabled(false);
        } else {
            finishButton.getBackground().setLevel(1);
            finishButton.setEnabled(true);
        }
        adapter.notifyDataSetChanged();
    }

    private PopupHelper sharePopup;

    private void showInvitePopup() {
        // The invite message comes only from a successful list response, so the popup cannot open
        // before one arrives.
        if(inviteMessage == null){
            showToast(R.string.string_20000072);
            return;
        }
        // The popup is built once and reused; each of its entries sends clicks to this activity's
        // onClick.
        if (sharePopup == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.layout_pop_invite, null);
            contentView.findViewById(R.id.iv_invite_close).setOnClickListener(this);
            contentView.findViewById(R.id.tv_invite_message).setOnClickListener(this);
            contentView.findViewById(R.id.tv_invite_whatsapp).setOnClickListener(this);
            contentView.findViewById(R.id.tv_invite_line).setOnClickListener(this);
            contentView.findViewById(R.id.tv_invite_messager).setOnClickListener(this);
            contentView.findViewById(R.id.tv_invite_ins).setOnClickListener(this);
            contentView.findViewById(R.id.tv_invite_copy).setOnClickListener(this);

            sharePopup = new PopupHelper.Builder(this).setContentView(contentView)
                    .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFocusable(true)
                    .setAnimationStyle(R.anim.pop_slide_in_from_bottom)
                    .setBackgroundEnabled(false)
                    .build();
        }

        // Shown only while the activity is not finishing and the popup is not already on screen.
        if (!isFinishing() && sharePopup.getPopupWindow() != null && !sharePopup.getPopupWindow().isShowing()) {
            sharePopup.showAtLocation(getContentView(), Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onNavRightBnClicked() {
        showInvitePopup();
    }
}
