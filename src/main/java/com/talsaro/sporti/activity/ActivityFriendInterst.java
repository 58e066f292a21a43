/*
 * Paged list of users for a target account, where type chooses the request (0 getFriendsList, 1
 * getFollowList, 2 getFansList) and, in resolveTitle, the title and the reported event. Each
 * request carries page; onRequest appends the reply and advances page, and pull to refresh resets
 * it to 1. Network trouble is tracked by loadFailed: the first failure opens the no-network
 * screen, and only a successful reply clears it. A net_fail string on EventBus forces a new
 * attempt.
 */
package com.talsaro.sporti.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sport.health.activity.ActivityNoNetworkError;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.net.NetStatusObserver;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.FriendInterstAdapter;
import com.talsaro.sporti.api.FriendsApi;
import com.talsaro.sporti.bean.UserList;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityFriendInterst extends ActivitySportBase implements RefreshLoadMoreRecyclerView.OnRefreshListener, RequestCallback {
    private RefreshLoadMoreRecyclerView recyclerView;
    private RelativeLayout emptyView;
    private FriendInterstAdapter adapter;
    private boolean loadFailed;
    private long targetId;
    private int type;
    private String name;

    private LinkedList<UserList.FollowUser> items = new LinkedList<>();
    /**
     * Next page to request; starts at 1 and advances only after a non-empty reply.
     */
    private int page = 1;

    public static void start(Context context, long target_id, int type, String string) {
        Intent intent = new Intent(context, ActivityFriendInterst.class);
        // The new-task flag lets this be started from a context that is not an activity; the extra
        // keys must match those read in onCreate.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("target_id", target_id);
        intent.putExtra("type", type);
        intent.putExtra("name", string);
        context.startActivity(intent);
    }

    @Override
    protected void setUseStatusBarColor(int statusBarColor, int navigationBarColor) {
        // Always passes -1 for both colors, whatever the caller supplied.
        super.setUseStatusBarColor(-1, -1);
    }

    @Override
    protected void setSystemStatus() {
        StatusBarUtils.setLightStatusBar(this, false,true);
    }

    @Override
    protected boolean isTransparentNavigation() {
        return true;
    }

    @Override
    protected void adaptImmersion(View view, boolean systemTransparentBar) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_interst);

        Intent intent = getIntent();
        // Extras are read only when an intent exists; otherwise type stays 0, targetId 0, and no
        // title is set.
        if (intent != null) {
            targetId = intent.getLongExtra("target_id", 0);
            type = intent.getIntExtra("type", 0);
            name = intent.getStringExtra("name");
            resolveTitle();
        }

        // Registered before the first load so that net_fail events reach onEvent.
        EventBus.getDefault().register(this);
        initViews();
        loadData(type);
    }

    private void resolveTitle() {
        switch (type) {
            case 0:
                // The viewer's own lists get a fixed title; other users' lists format their name
                // into the title.
                if (targetId == AccountHelper.getUid()) {
                    name = getString(R.string.string_739);
                } else {
                    name = getString(R.string.string_768, name);
                }
                EventReporter.reportEvent(127, 2, 1, null);
                break;
            case 1:
                if (targetId == AccountHelper.getUid()) {
                    name = getString(R.string.string_743);
                } else {
                    name = getString(R.string.string_767, name);
                }
                EventReporter.reportEvent(127, 4, 1, null);
                break;
            case 2:
                if (targetId == AccountHelper.getUid()) {
                    name = getString(R.string.string_750);
                } else {
                    name = getString(R.string.string_766, name);
                }
                EventReporter.reportEvent(127, 3, 1, null);
                break;
        }

        setTitle(name);
    }

    private void loadData(int type) {
        // When offline with no failure recorded yet, stops both spinners, records the failure and
        // opens the error screen instead of requesting. Once loadFailed is set, requests go out
        // even while offline, which is what lets onEvent retry.
        if ((!NetStatusObserver.getCurrentState().isConnected && !loadFailed)) {
            recyclerView.setLoadingMore(false);
            recyclerView.setRefreshing(false);
            loadFailed = true;
            ActivityNoNetworkError.start(this, ActivityFriendInterst.class.getName());
        } else {
            switch (type) {
                case 0:
                    // The type 0 request does not send targetId.
                    FriendsApi.getFriendsList(page, this);
                    break;
                case 1:
                    FriendsApi.getFollowList(targetId, page, this);
                    break;
                case 2:
                    FriendsApi.getFansList(targetId, page, this);
                    break;
            }
        }

    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycle_friend);
        emptyView = findViewById(R.id.layout_none_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FriendInterstAdapter(this);
        adapter.a(items);

        recyclerView.setAdapter(adapter);
        adapter.a(itemClickListener);

        // 设置是否可以上拉加载
        recyclerView.setEnableLoadMore(true);
        // 设置是否可以下拉刷新
        recyclerView.setEnableRefresh(true);
        recyclerView.setEnableOverScroll(true);

        recyclerView.setOnRefreshListener(this);
    }

    @Override
    public <T extends JsonEntity> void onRequest(int result, String desc, T entity, CancelAble task) {
        // Both spinners stop first, whatever the outcome.
        recyclerView.setRefreshing(false);
        recyclerView.setLoadingMore(false);
        if (result == 0) {
            // Posts net_success on EventBus; onEvent here only acts on net_fail.
            EventBus.getDefault().post("net_success");
            if (loadFailed) {
                loadFailed = false;
            }
            UserList rsp = (UserList) entity;
            LinkedList<UserList.FollowUser> users = rsp.users;

            // On the viewer's own lists, the viewer's own entry is removed, first match only.
            if (targetId == AccountHelper.getUid()) {
                for (int i = 0; i < users.size(); i++) {
                    if (users.get(i).userId == targetId) {
                        users.remove(i);
                        break;
                    }
                }

            }

            // An empty first page shows the empty view; an empty later page changes nothing and
            // leaves page as it was.
            if (users.isEmpty()) {
                if (page == 1) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            } else {
                // Page 1 replaces the rows and later pages append; e.g. a first reply of 20 users
                // fills 20 rows and sets page to 2, so the next load more asks for page 2.
                if (page == 1) {
                    items.clear();
                }

                items.addAll(users);
                adapter.a(items);
                page++;
            }

        } else if (result == -52 && !loadFailed) {
            // Result -52 is handled like a lost connection: the error screen opens once, until a
            // success clears loadFailed.
            loadFailed = true;
            ActivityNoNetworkError.start(this, ActivityFriendInterst.class.getName());
        } else {
            ToastUtils.showShortToast(AppContext.getContext(), desc);
        }
    }

    private final BaseQuickAdapter.b_2 itemClickListener = new BaseQuickAdapter.b_2() {
        @Override
        public void b(BaseQuickAdapter adapter, View view, int position) {
            List<UserList.FollowUser> data = adapter.g();
            // Checks bounds on the adapter's list before reading the position, then opens the
            // chosen user's profile.
            if (data == null || data.isEmpty() || data.size() <= position) {
                return;
            }

            UserList.FollowUser user = data.get(position);
            ActivityUserinfo.start(ActivityFriendInterst.this, user.userId);
        }
    };

    @Override
    public void onRefeshData() {
        // Refresh restarts at page 1, so the reply replaces the rows.
        recyclerView.setRefreshing(true);
        page = 1;
        loadData(type);
    }

    @Override
    public void onLoadMoreData() {
        // Load more keeps the current page, which already points at the next one.
        recyclerView.setLoadingMore(true);
        loadData(type);
        EventReporter.reportEvent(127, 6, 1, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String msg) {
        // net_fail sets loadFailed before loading, so loadData skips its offline check and sends
        // the request.
        if (msg != null && msg.equalsIgnoreCase("net_fail")) {
            loadFailed = true;
            loadData(type);
        }
    }
}
