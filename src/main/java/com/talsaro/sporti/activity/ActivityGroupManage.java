/*
 * Shows one group's management screen for its owner or a member, switching a single list between
 * four views chosen by tabIndex: overview, name editing, members and join requests. onResume
 * fetches the group detail, and its GroupJoinInfo reply sets the name, level and role. Owners then
 * load the first apply page followed by the first member page, while others load members only; the
 * applyPage and memberPage counters decide how each GroupMemberInfo reply is used. Later pages
 * come in through load-more and are appended to the active tab's list. Row actions, dialogs and
 * the exit button send GroupApi calls whose replies reach onNetFinished, where exitType decides
 * whether to leave for the group ranking.
 */
package com.talsaro.sporti.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks.NetCallback;
import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.GroupManageAdapter;
import com.talsaro.sporti.api.DeepLinkData;
import com.talsaro.sporti.api.DeepLinkRouter;
import com.talsaro.sporti.api.GroupApi;
import com.talsaro.sporti.bean.GroupJoinInfo;
import com.talsaro.sporti.bean.GroupJoinInfo.JoinData;
import com.talsaro.sporti.bean.GroupMemberInfo;
import com.talsaro.sporti.bean.GroupMemberInfo.MemberItem;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;
import com.talsaro.sporti.dialog.ConfirmInfoDialog.CancelListener;
import com.talsaro.sporti.dialog.ConfirmInfoDialog.ConfirmListener;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed JsonEntity replies arrive in onRequest, and raw ApiResult replies arrive in
 * onNetFinished.
 */
public class ActivityGroupManage extends ActivitySportBase implements View.OnClickListener, NetCallback, RefreshLoadMoreRecyclerView.OnRefreshListener,
        RequestCallback, GroupManageAdapter.ActionListener {

    /**
     * Picks the view in showTab: 0 shows items, 1 memberItems, 2 memberList and 3 groupItems.
     * onCreate seeds it from the group_level extra, and applyGroupDetail or reloadFirstPage later
     * overwrite it.
     */
    private int tabIndex = 0;
    private RefreshLoadMoreRecyclerView recyclerView;
    private GroupManageAdapter adapter;

    private LinearLayout memberLayout;
    private GroupMemberInfo groupData;
    private long groupId;
    private String groupName = "";
    private int groupLevel = 0;
    /**
     * A value of 1 marks the owner and is copied from isOwner. With 0, back navigation always
     * leaves the screen.
     */
    private int roleType = 0;

    /**
     * Overview rows shown on tab 0; buildApplyList or initList creates it, and buildDetailList
     * appends to it.
     */
    public LinkedList<MemberItem> items;
    /**
     * Apply tab rows: a header plus the applies, extended by appendApplies.
     */
    public LinkedList<MemberItem> groupItems;
    /**
     * Member tab rows: headers, the owner and the members, extended by appendMembers.
     */
    public LinkedList<MemberItem> memberList;
    /**
     * Name editing rows for tab 1, built only for owners in initList.
     */
    public LinkedList<MemberItem> memberItems;
    private int fromSource = 0;

    /**
     * Both counters start at -1. A value of 1 means a first-page request is pending, and onRequest
     * uses that to route the reply to buildApplyList or buildDetailList, then moves the counter to
     * 2; any higher value sends replies to the append methods.
     */
    private int applyPage = -1;
    private int memberPage = -1;
    /**
     * Pending exit action: disbandGroup sets it to 1 and quitGroup sets it to 2. Any failed reply
     * in onNetFinished resets it to 0.
     */
    private int exitType = 0;

    private ConfirmInfoDialog dialog;
    /**
     * Row from the latest onItemAction; the removal confirm built in onNetFinished reads its
     * userId.
     */
    private MemberItem selectedItem;
    private GroupJoinInfo groupDetail;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it. Note that the level argument is
     * read into tabIndex, not groupLevel.
     */
    public static void start(Context context, long groupId, int level, int from) {
        Intent intent = new Intent(context, ActivityGroupManage.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_level", level);
        intent.putExtra("group_from", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_manage_activity);

        // Missing extras leave groupId at -1, so onResume sends no detail request and the list
        // stays empty.
        if (this.getIntent() != null) {
            this.groupId = this.getIntent().getLongExtra("group_id", -1L);
            this.tabIndex = this.getIntent().getIntExtra("group_level", 0);
            this.fromSource = this.getIntent().getIntExtra("group_from", 0);
        }

        initView();
        EventReporter.reportEvent(138, 1, 1, null);
    }

    private void initView() {
        this.setTitle(R.string.string_919);

        TextView exit = (TextView) this.findViewById(R.id.group_exit);
        TextView invition = (TextView) this.findViewById(R.id.group_invitation_text);
        exit.setOnClickListener(this);
        invition.setOnClickListener(this);

        memberLayout = (LinearLayout) this.findViewById(R.id.lin_group_member);
        recyclerView = (RefreshLoadMoreRecyclerView) this.findViewById(R.id.data_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Refresh and load-more start disabled; showTab turns load-more on only for the member and
        // apply tabs.
        recyclerView.setEnableRefresh(false);
        recyclerView.setEnableOverScroll(false);
        recyclerView.setEnableLoadMore(false);
        recyclerView.setOnRefreshListener(this);
        adapter = new GroupManageAdapter(this);
        adapter.setActionListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Must run before the list builders. For owners it creates memberItems and leaves items to
     * buildApplyList. For other users it creates items, which buildDetailList appends to.
     */
    private void initList() {
        if (roleType == 1) {
            memberItems = new LinkedList<>();
            MemberItem clubName = new MemberItem();
            clubName.itemType = 7;
            clubName.nick = groupName;
            memberItems.add(clubName);

        } else {
            items = new LinkedList<>();
            memberLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces items, so it must run before buildDetailList, which appends to items. A non-empty
     * applyList produces groupItems (a header plus the applies) and adds two rows to items: a
     * header and one type 1 row that holds the same applyList in extraItems. An empty list leaves
     * items empty and does not recreate groupItems.
     */
    private void buildApplyList() {
        items = new LinkedList<>();

        if (groupData.applyList.size() > 0) {
            groupItems = new LinkedList<>();

            MemberItem title0 = new MemberItem();
            title0.itemType = 4;
            title0.nick = this.getString(R.string.string_906);
            groupItems.add(title0);
            groupItems.addAll(groupData.applyList);

            MemberItem groups = new MemberItem();
            groups.itemType = 4;
            groups.nick = this.getString(R.string.string_906);
            items.add(groups);

            MemberItem applyRow = new MemberItem();
            applyRow.itemType = 1;
            applyRow.extraItems = groupData.applyList;
            items.add(applyRow);
        }
    }

    /**
     * applyPage only advances on a non-empty page. An empty reply means the next load-more asks
     * for the same page again.
     */
    private void appendApplies() {
        if (groupData.applyList.size() > 0) {
            applyPage++;
            groupItems.addAll(groupData.applyList);
            adapter.notifyDataSetChanged();
        } else {
            ToastUtils.showShortToast(this, this.getString(R.string.string_283));
        }
    }

    /**
     * Mirrors appendApplies for the member tab. memberPage advances only on a non-empty page, and
     * for non-owners each new member's visible flag is cleared, as in buildDetailList.
     */
    private void appendMembers() {
        if (groupData.memberList.size() > 0) {
            memberPage++;
            if (roleType == 1) {
                memberList.addAll(groupData.memberList);
            } else {
                for (int i = 0; i < groupData.memberList.size(); i++) {
                    groupData.memberList.get(i).visible = false;
                }
                memberList.addAll(groupData.memberList);
            }
            adapter.notifyDataSetChanged();
        } else {
            ToastUtils.showShortToast(this, this.getString(R.string.string_283));
        }
    }

    /**
     * Builds memberList from a header, the owner, a count header and the members, then appends the
     * overview rows to items, so items must already exist. With 15 members, the type 2 row holds
     * the owner, the first 11 members and a placeholder with userId -1, which is 13 entries; with
     * 4 members it holds 1 + 4 + 1 = 6. It ends with showTab so the current tab shows the new
     * lists.
     */
    private void buildDetailList() {
        memberList = new LinkedList<>();
        LinkedList<MemberItem> subMemberList = new LinkedList<MemberItem>();

        MemberItem head = new MemberItem();
        head.itemType = 4;
        head.nick = String.format(this.getString(R.string.string_960), "1");
        memberList.add(head);

        groupData.owner.steps = this.getString(R.string.string_925);
        memberList.add(groupData.owner);

        MemberItem user = new MemberItem();
        user.itemType = 4;
        user.nick = String.format(this.getString(R.string.string_961), String.valueOf(groupData.memberCount));
        memberList.add(user);

        // Owners keep each member's visible flag; for everyone else the flag is cleared on every
        // member before listing.
        if (roleType == 1) {
            memberList.addAll(groupData.memberList);
        } else {
            for (int i = 0; i < groupData.memberList.size(); i++) {
                groupData.memberList.get(i).visible = false;
            }
            memberList.addAll(groupData.memberList);
        }

        if (groupData.memberList.size() < 11) {
            subMemberList.addAll(groupData.memberList);
        } else {
            for (int i = 0; i < 11; i++) {
                subMemberList.add(groupData.memberList.get(i));
            }
        }

        MemberItem part = new MemberItem();
        part.userId = -1;
        subMemberList.add(part);

        MemberItem member = new MemberItem();
        member.itemType = 2;
        member.subItems = new LinkedList<>();
        member.subItems.add(groupData.owner);
        member.subItems.addAll(subMemberList);
        items.add(member);

        MemberItem title0 = new MemberItem();
        title0.itemType = 5;
        title0.nick = this.getString(R.string.string_920);
        items.add(title0);

        // The level row carries the group name in nick and groupLevel in count; the
        // lev_item_select_switch action reads count back as the new level.
        MemberItem level = new MemberItem();
        level.itemType = 3;
        level.nick = groupName;
        level.count = groupLevel;
        items.add(level);

        MemberItem title1 = new MemberItem();
        title1.itemType = 6;
        title1.nick = this.getString(R.string.string_921);
        items.add(title1);

        showTab();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the invitation or profile screens refetches the
        // detail and rebuilds the lists from the first page.
        if (groupId > 0) {
            GroupApi.fetchGroupDetail(this, groupId);
        }
    }

    /**
     * Returns to the overview and sets both counters to 1, so the apply reply builds items and
     * then chains the first member page.
     */
    private void reloadFirstPage() {
        this.tabIndex = 0;
        this.applyPage = 1;
        this.memberPage = 1;
        this.requestApplyList();
    }

    private void requestApplyList() {
        this.showProgress();
        GroupApi.fetchApplyList(this, groupId, applyPage);
    }

    private void requestNextMemberPage() {
        this.showProgress();
        GroupApi.fetchMembersList(this, groupId, memberPage);
    }

    /**
     * Leaves only from the overview or for non-owners; an owner on any other tab goes back to the
     * overview with a full reload instead.
     */
    @Override
    public void onNavLeftBnClicked() {
        if (tabIndex == 0 || roleType == 0) {
            super.onNavLeftBnClicked();
        } else {
            reloadFirstPage();
        }
    }

    /**
     * Same rule as the navigation button: an owner on another tab is returned to the overview
     * rather than leaving.
     */
    @Override
    public void onBackPressed() {
        if (tabIndex == 0 || roleType == 0) {
            super.onBackPressed();
        } else {
            reloadFirstPage();
        }
    }

    /**
     * Dispatches adapter row actions by view id; every action first stores the row in
     * selectedItem.
     */
    @Override
    public void onItemAction(MemberItem item, int action) {
        this.selectedItem = item;
        switch (action) {
            case R.id.btn_ok:
                // Takes the new name from item.nick, saves it together with the current level,
                // then reloads from the first page.
                groupName = item.nick;
                updateGroupInfo();
                reloadFirstPage();

                break;
            case R.id.group_icon_agreeadd:
                respondToApply(item.userId, 1);

                // When item.count is 3, the first two rows of items are dropped and the list
                // refreshed; after buildApplyList these rows are the apply header and the apply
                // row.
                if (item.count == 3) {
                    items.remove(1);
                    items.remove(0);
                    adapter.notifyDataSetChanged();
                }

                break;

            // Confirming calls disbandGroup, which sets exitType to 1; the success reply closes
            // the screen only while the overview is current.
            case R.id.group_item_text: {
                EventReporter.reportEvent(138, 5, 1, null);
                dialog = new ConfirmInfoDialog(this);
                dialog.setTitleText(this.getString(R.string.string_930));
                dialog.setConfirmListener(new ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        disbandGroup();
                        EventReporter.reportEvent(138, 13, 1, null);
                    }
                });
                dialog.setCancelListener(new CancelListener() {

                    @Override
                    public void onCancel() {
                        EventReporter.reportEvent(138, 14, 1, null);
                    }
                });
                if (!this.isFinishing() && !dialog.isShowing()) {
                    dialog.show();
                }
                EventReporter.reportEvent(138, 12, 1, null);
                break;
            }
            case R.id.head_imgView:
                EventReporter.reportEvent(138, 7, 1, null);
                openInvitation();
                break;
            // Switches to the join request tab, where load-more pages through applies.
            case R.id.icon_slide_right:
                tabIndex = 3;
                EventReporter.reportEvent(138, 4, 1, null);
                showTab();
                break;
            case R.id.item_agree:
                respondToApply(item.userId, 1);

                break;
            case R.id.item_refuse:
                respondToApply(item.userId, 0);

                break;
            case R.id.lev_item_select_switch:
                // The chosen level comes in item.count and is saved with the current name.
                groupLevel = item.count;
                updateGroupInfo();

                break;
            case R.id.lin_text_arrow_bg:
                tabIndex = 2;
                showTab();
                EventReporter.reportEvent(138, 2, 1, null);
                break;
            case R.id.text_group_name:
                tabIndex = 1;
                showTab();
                break;
            // Only the energy check is requested here. If its reply reaches onNetFinished on the
            // member tab with a non-empty energy value, a confirm dialog performs the removal.
            case R.id.tv_delete:
                EventReporter.reportEvent(138, 6, 1, null);
                checkRemoveMember(selectedItem.userId);
                break;
            case R.id.user_img:
                ActivityUserinfo.start(this, item.userId);

                break;
            default:
                break;
        }
    }

    /**
     * Binds the list for tabIndex to the adapter and sets the title; any other value keeps the
     * current data. Load-more is enabled only for tabs 2 and 3, the paged lists.
     */
    private void showTab() {
        switch (tabIndex) {
            case 0:
                recyclerView.setEnableLoadMore(false);
                this.setTitle(R.string.string_919);
                adapter.setData(items);

                break;
            case 1:
                recyclerView.setEnableLoadMore(false);
                this.setTitle(R.string.string_928);
                adapter.setData(memberItems);

                break;
            case 2:
                recyclerView.setEnableLoadMore(true);
                this.setTitle(R.string.string_920);
                adapter.setData(memberList);
                EventReporter.reportEvent(138, 15, 1, null);

                break;
            case 3:
                recyclerView.setEnableLoadMore(true);
                this.setTitle(R.string.string_922);
                adapter.setData(groupItems);
                EventReporter.reportEvent(138, 11, 1, null);

                break;

            default:
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Any failure resets exitType to 0 and shows the server message for codes below 5, otherwise a
     * generic string. On success, tab 2 looks for data.energy from a removal check and tab 0
     * handles a disband. The list is refreshed at the end in every case.
     */
    @Override
    public void onNetFinished(ApiResult apiResult) {
        this.dismissProgress();
        if (!apiResult.isSuccess()) {
            exitType = 0;
        }
        if (apiResult.isSuccess()) {
            switch (tabIndex) {
                case 2:
                    try {
                        // A missing data object throws JSONException, which is only printed, so a
                        // quit reply still reaches the exitType check below.
                        JSONObject data = apiResult.getBody().getJSONObject("data");
                        String energy = data.optString("energy");
                        if (!TextUtils.isEmpty(energy)) {
                            dialog = new ConfirmInfoDialog(this);
                            dialog.setTitleText(String.format(this.getString(R.string.string_929), energy));
                            dialog.setConfirmListener(new ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // Drops the selected member from memberList locally before the
                                    // removal request goes out.
                                    for (int i = 0; i < memberList.size(); i++) {
                                        if (memberList.get(i).userId == selectedItem.userId) {
                                            memberList.remove(i);
                                        }
                                    }
                                    removeMember(selectedItem.userId);
                                    EventReporter.reportEvent(138, 9, 1, null);
                                }
                            });
                            dialog.setCancelListener(new CancelListener() {

                                @Override
                                public void onCancel() {
                                    EventReporter.reportEvent(138, 10, 1, null);
                                }
                            });
                            if (!this.isFinishing() && !dialog.isShowing()) {
                                dialog.show();
                            }
                            EventReporter.reportEvent(138, 8, 1, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A successful quit is acted on only here, while the member tab is current: it
                    // shows a toast, opens the group ranking deep link and finishes.
                    if (exitType == 2) {
                        ToastUtils.showShortToast(this, this.getString(R.string.string_966));
                        DeepLinkData data = new DeepLinkData();
                        data.url = "/rank/group";
                        DeepLinkRouter.open(this, data);
                        this.finish();
                    }
                    break;
                case 0:
                    // A successful disband is handled only on the overview tab, with the same
                    // ranking link and finish.
                    if (exitType == 1) {
                        ToastUtils.showShortToast(this, this.getString(R.string.string_965));
                        DeepLinkData data = new DeepLinkData();
                        data.url = "/rank/group";
                        DeepLinkRouter.open(this, data);
                        this.finish();
                    }
                    break;
            }
        } else if (apiResult.getCode() < 5) {
            ToastUtils.showShortToast(this, apiResult.getMessage());
        } else {
            ToastUtils.showShortToast(this, this.getString(R.string.string_700));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * GroupMemberInfo replies are routed by the page counters. applyPage 1 means the owner's first
     * apply page; otherwise memberPage 1 means the first member page; anything else is a load-more
     * page appended by tab. A GroupJoinInfo reply starts the whole load through applyGroupDetail.
     * Errors also stop the load-more indicator.
     */
    @Override
    public <T extends JsonEntity> void onRequest(int errorCode, String error, T result, CancelAble action) {
        this.dismissProgress();
        if (errorCode == 0) {
            if (result instanceof GroupMemberInfo) {
                groupData = (GroupMemberInfo) result;
                // Example for an owner: reloadFirstPage sets both counters to 1. The apply reply
                // moves applyPage to 2 and requests members. That reply sees applyPage 2 and
                // memberPage 1, builds the details and moves memberPage to 2, so the next
                // load-more lands in the append branch.
                if (applyPage == 1) {
                    applyPage++;
                    buildApplyList();
                    requestNextMemberPage();
                } else if (memberPage == 1) {
                    memberPage++;
                    buildDetailList();
                } else {
                    recyclerView.setLoadingMore(false);
                    switch (tabIndex) {
                        case 2:
                            appendMembers();

                            break;
                        case 3:
                            appendApplies();

                            break;

                        default:
                            break;
                    }
                }
            } else if (result instanceof GroupJoinInfo) {
                groupDetail = (GroupJoinInfo) result;
                if (groupDetail.memberData != null) {
                    applyGroupDetail(groupDetail.memberData);
                }
            }
        } else {
            recyclerView.setLoadingMore(false);
            if (errorCode < 5) {
                ToastUtils.showShortToast(this, error);
            } else {
                ToastUtils.showShortToast(this, this.getString(R.string.string_700));
            }
        }
    }

    /**
     * Stores the name, the join type as the level, and the owner flag, then initList prepares the
     * lists for that role. Owners reload from the overview. Others switch to tab 2 and request the
     * first member page; their applyPage is never set to 1, so that reply goes to buildDetailList.
     */
    private void applyGroupDetail(JoinData joinData) {
        groupName = joinData.groupName;
        groupLevel = joinData.joinType;
        roleType = joinData.isOwner;

        initList();

        if (roleType == 1) {
            reloadFirstPage();
        } else {
            memberPage = 1;
            tabIndex = 2;
            requestNextMemberPage();
        }
    }

    /**
     * Records exitType 1 before the request, so onNetFinished leaves the screen once the disband
     * succeeds.
     */
    private void disbandGroup() {
        exitType = 1;
        this.showProgress();
        GroupApi.disbandGroup(this, groupId);
    }

    private void respondToApply(long userId, int agree) {
        this.showProgress();
        GroupApi.fixApply(this, groupId, userId, agree);
    }

    /**
     * Records exitType 2 before the request, so onNetFinished leaves the screen once the quit
     * succeeds.
     */
    private void quitGroup() {
        exitType = 2;
        this.showProgress();
        GroupApi.quitGroup(this, groupId);
    }

    private void removeMember(long userId) {
        this.showProgress();
        GroupApi.removeMember(this, groupId, userId);
    }

    /**
     * Sends only the energy check; the actual removeMember call comes from the confirm dialog
     * built in onNetFinished.
     */
    private void checkRemoveMember(long userId) {
        this.showProgress();
        GroupApi.checkRemoveEnergy(this, groupId, userId);
    }

    private void updateGroupInfo() {
        this.showProgress();
        GroupApi.updateGroupInfo(this, groupId, groupLevel, groupName);
    }

    /**
     * Handles the two fixed buttons: invitation opens the invite screen, and exit asks for
     * confirmation before calling quitGroup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_invitation_text:
                EventReporter.reportEvent(138, 3, 1, null);
                openInvitation();
                break;
            case R.id.group_exit:
                EventReporter.reportEvent(138, 16, 1, null);
                dialog = new ConfirmInfoDialog(this);
                dialog.setTitleText(this.getString(R.string.string_931));
                dialog.setConfirmListener(new ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        quitGroup();
                        EventReporter.reportEvent(138, 18, 1, null);
                    }
                });
                dialog.setCancelListener(new CancelListener() {

                    @Override
                    public void onCancel() {
                        EventReporter.reportEvent(138, 19, 1, null);
                    }
                });
                if (!this.isFinishing() && !dialog.isShowing()) {
                    dialog.show();
                }
                EventReporter.reportEvent(138, 17, 1, null);
                break;

            default:
                break;
        }
    }

    private void openInvitation() {
        ActivityGroupInvitation.launch(this, groupId);
    }

    /**
     * Requests the counter's page for the paged tabs; the counter already points past the last
     * non-empty page, and the reply clears the indicator in onRequest.
     */
    @Override
    public void onLoadMoreData() {
        recyclerView.setLoadingMore(true);
        switch (tabIndex) {
            case 2:
                requestNextMemberPage();

                break;
            case 3:
                this.requestApplyList();

                break;

            default:
                break;
        }
    }

    /**
     * Pull-to-refresh is disabled in initView, so nothing happens here.
     */
    @Override
    public void onRefeshData() {

    }

}
