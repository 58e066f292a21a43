/*
 * Lists a group's members page by page, using the group id, join flag and level read from the
 * fragment arguments. loadMembers picks the request by level. Each reply arrives at onRequest,
 * which appends rows to members and asks the adapter to redraw. pageIndex holds the next page to
 * ask for and advances only on a GroupMemberInfo reply. onRefeshData and onLoadMoreData set their
 * indicators and call loadMembers again.
 */
package com.talsaro.sporti.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sport.health.activity.ActivityNoNetworkError;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.net.NetStatusObserver;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.ActivityGroupDetail;
import com.talsaro.sporti.adapter.TeamMemberAdapter;
import com.talsaro.sporti.api.GroupApi;
import com.talsaro.sporti.bean.GroupJoinInfo;
import com.talsaro.sporti.bean.GroupMemberInfo;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;

public class FragmentTeamMembers extends Fragment implements View.OnClickListener, RefreshLoadMoreRecyclerView.OnRefreshListener
        , RequestCallback {
    private RefreshLoadMoreRecyclerView recyclerView;
    /**
     * Row list given to the adapter in initRecyclerView; onRequest adds to it and then calls
     * notifyDataSetChanged.
     */
    private LinkedList<GroupMemberInfo.MemberItem> members = new LinkedList<>();
    private long groupId;
    /**
     * Selects the request in loadMembers: 1 and 2 fetch energy ranks, 3 fetches members or detail.
     * Without arguments it stays 0, which matches no case.
     */
    private int groupLevel;
    private boolean isJoin;
    private TeamMemberAdapter adapter;
    private ActivitySportBase activity;
    /**
     * Set whenever the no-network screen is opened from either path. While set, loadMembers
     * requests even when offline; a successful reply clears it.
     */
    private boolean retryPending;
    /**
     * One-based page for the next list request; onRefeshData resets it to 1 and each
     * GroupMemberInfo reply advances it by one.
     */
    private int pageIndex = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_team_member, null);
        // Without arguments the three fields keep their defaults: id 0, not joined, level 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupId = bundle.getLong("group_id");
            isJoin = bundle.getBoolean("isJoin");
            groupLevel = bundle.getInt("group_level");
        }
        activity = (ActivitySportBase) getActivity();
        initRecyclerView(view);
        loadMembers();
        return view;
    }

    private void initRecyclerView(View view) {
        recyclerView = (RefreshLoadMoreRecyclerView) view.findViewById(R.id.team_member_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Refresh and load-more start disabled, although this fragment is registered as their
        // listener.
        recyclerView.setEnableLoadMore(false);
        recyclerView.setEnableRefresh(false);
        recyclerView.setEnableOverScroll(false);
        recyclerView.setOnRefreshListener(FragmentTeamMembers.this);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new TeamMemberAdapter(activity);
        adapter.setOnItemClickListener(itemClickListener);
        // Data is set before the adapter is attached; members is still empty at this point.
        adapter.setNewData(members);
        recyclerView.setAdapter(adapter);
    }

    private final BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {

        }
    };

    private void loadMembers() {
        // Unlike the team home screen, this path also sets retryPending, so a second call while
        // still offline sends the request instead of reopening the screen.
        if (!NetStatusObserver.getCurrentState().isConnected && !retryPending) {
            recyclerView.setLoadingMore(false);
            recyclerView.setRefreshing(false);
            retryPending = true;
            ActivityNoNetworkError.start(activity, ActivityGroupDetail.class.getName());
            return;
        }
        activity.showProgress();
        switch (groupLevel) {
            case 1:
                // Levels 1 and 2 call the same rank request and differ only in the last argument,
                // 1 or 0.
                GroupApi.fetchEnergyRank(FragmentTeamMembers.this, groupId, pageIndex, 1);
                break;
            case 2:
                GroupApi.fetchEnergyRank(FragmentTeamMembers.this, groupId, pageIndex, 0);
                break;
            case 3:
                // Level 3 depends on membership: joined users get the paged member list, others
                // the group detail request, which takes no page.
                if (isJoin) {
                    GroupApi.fetchMembersList(FragmentTeamMembers.this, groupId, pageIndex);
                } else {
                    GroupApi.fetchGroupDetail(FragmentTeamMembers.this, groupId);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Restarts paging from page 1 and shows the refresh indicator before loading.
     */
    @Override
    public void onRefeshData() {
        recyclerView.setRefreshing(true);
        pageIndex = 1;
        loadMembers();
    }

    /**
     * Keeps pageIndex, so the request asks for the page after the last one received.
     */
    @Override
    public void onLoadMoreData() {
        recyclerView.setLoadingMore(true);
        loadMembers();
    }

    @Override
    public <T extends JsonEntity> void onRequest(int code, String text, T data, CancelAble cancelAble) {
        // Progress and both indicators stop before the code is checked, so they also clear on
        // failure.
        activity.dismissProgress();
        recyclerView.setRefreshing(false);
        recyclerView.setLoadingMore(false);
        if (code == 0) {
            EventBus.getDefault().post("net_success");
            if (retryPending) {
                retryPending = false;
            }
            // A GroupJoinInfo reply adds only the owner, as one row of itemType 9 marked as owner;
            // no page is consumed.
            if (data instanceof GroupJoinInfo) {
                GroupJoinInfo groupJoinInfo = (GroupJoinInfo) data;
                if (groupJoinInfo.joinData != null) {
                    GroupMemberInfo.MemberItem item = new GroupMemberInfo.MemberItem();
                    item.itemType = 9;
                    item.nick = groupJoinInfo.joinData.owner.nick;
                    item.avatar = groupJoinInfo.joinData.owner.avatar;
                    item.userId = groupJoinInfo.joinData.owner.userId;
                    item.isOwner = true;
                    members.add(item);
                }
            } else if (data instanceof GroupMemberInfo) {
                GroupMemberInfo groupMemberInfo = (GroupMemberInfo) data;
                // Example: at level 3, page 1 with an owner and 20 members yields 21 rows with the
                // owner first, and pageIndex becomes 2; page 2 appends members only.
                if (groupLevel == 3) {
                    if (groupMemberInfo.owner != null && pageIndex == 1) {
                        members.add(0, groupMemberInfo.owner);
                    }
                }
                members.addAll(groupMemberInfo.memberList);
                pageIndex++;
            }
            adapter.notifyDataSetChanged();
        } else {
            // The first -52 opens the no-network screen naming ActivityGroupDetail; later ones and
            // all other codes show the text as a toast.
            if (code == -52 && !retryPending) {
                retryPending = true;
                ActivityNoNetworkError.start( activity, ActivityGroupDetail.class.getName());
            } else {
                ToastUtils.showShortToast(AppContext.getContext(), text);
            }
        }
    }

}
