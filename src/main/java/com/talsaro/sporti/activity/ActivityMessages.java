/*
 * Shows the signed-in user's system messages of one type as a pull-to-refresh, load-more list. The
 * type comes from the launch intent (see start) and sets the title, the request parameter and a
 * reported event value. Each refresh or load-more goes through requestMessages, and the response
 * comes back to onRequest. onRequest merges the page into one ordered set, sorts a copy for the
 * adapter and advances page. The refreshing flag decides whether page restarts at 1, and
 * noNetworkShown keeps the no-network screen from being opened twice.
 */
package com.talsaro.sporti.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sport.health.activity.ActivityNoNetworkError;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.net.CancelableRequest;
import com.talsaro.sport.health.base.net.NetStatusObserver;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.MessagesAdapter;
import com.talsaro.sporti.bean.MessageList;
import com.talsaro.sporti.bean.SystemMessage;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityMessages extends ActivitySportBase implements RefreshLoadMoreRecyclerView.OnRefreshListener, RequestCallback {
    private static final String messageListUrl = AppConfig.apiHost + "/msg/get_msg_list";
    private RefreshLoadMoreRecyclerView refreshList;
    private RelativeLayout emptyView;
    private MessagesAdapter adapter;
    /**
     * Every message received so far, across pages and refreshes; as a set it keeps one copy of
     * entries that equal each other, so an overlapping page adds no duplicates.
     */
    private LinkedHashSet<SystemMessage> messages = new LinkedHashSet<>();

    private int type;
    /**
     * Next page to request, raised by one after each non-empty response: the first load sends 1,
     * then load-more sends 2, then 3; a refresh sends 1 again and leaves it at 2.
     */
    private int page = 1;

    private String title;

    private boolean refreshing;
    /**
     * Set once the no-network screen has opened or a net_fail event arrived; while set,
     * requestMessages skips its offline check and sends the request anyway.
     */
    private boolean noNetworkShown;

    public static final void start(Context context, int type) {
        Intent intent = new Intent(context, ActivityMessages.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected boolean isTransparentNavigation() {
        return true;
    }

    @Override
    protected void setUseStatusBarColor(int start, int end) {
        super.setUseStatusBarColor(-1, -1);
    }

    @Override
    protected void setSystemStatus() {
        StatusBarUtils.setLightStatusBar(this, false, true);
    }

    @Override
    protected void adaptImmersion(View navBarView, boolean hasNav) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra falls back to type 0; with no intent at all, type stays 0 and no
            // title is set.
            type = intent.getIntExtra("type", 0);
            loadTitle();
        }

        // initViews must run before requestMessages, which uses refreshList on its offline path.
        initViews();
        EventBus.getDefault().register(this);
        requestMessages(type);

        // Reports type + 1, so types 0, 1 and 2 are sent as 1, 2 and 3.
        EventReporter.reportEvent(129, 2, type + 1, null);
    }

    private void loadTitle() {
        switch (type) {
            case 0:
                title = getString(R.string.string_781);
                break;
            case 1:
                title = getString(R.string.string_782);
                break;
            case 2:
                title = getString(R.string.string_783);
                break;
        }
        setTitle(title);
    }

    private void requestMessages(int type) {
        // Offline is handled here only the first time; after that the request goes out and its
        // failure returns through onRequest.
        if (!NetStatusObserver.getCurrentState().isConnected && !noNetworkShown) {
            refreshList.setLoadingMore(false);
            noNetworkShown = true;
            ActivityNoNetworkError.start(this, ActivityMessages.class.getName());
            return;
        }

        ParamMap map = new ParamMap();
        map.putLong("user_id", AccountHelper.getUid());
        map.putInt("type", type);
        // A pull-to-refresh starts again at page 1. A load-more sends the next page.
        if (refreshing) {
            page = 1;
        }
        map.putInt("page", page);

        new CancelableRequest().request(messageListUrl, map, this, new MessageList());
    }

    private void initViews() {
        refreshList = (RefreshLoadMoreRecyclerView) findViewById(R.id.message_list);
        emptyView = (RelativeLayout) findViewById(R.id.layout_none_data);

        refreshList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessagesAdapter(this);
        adapter.setData(new LinkedList<SystemMessage>(messages));

        refreshList.setAdapter(adapter);
        refreshList.setEnableLoadMore(true);
        refreshList.setEnableRefresh(true);
        refreshList.setEnableOverScroll(true);
        refreshList.setOnRefreshListener(this);
    }

    @Override
    public <T extends JsonEntity> void onRequest(int code, String msg, T resultEntity, CancelAble task) {
        // Both indicators are cleared before the code check, so they stop on success and on every
        // failure.
        refreshList.setLoadingMore(false);
        refreshList.setRefreshing(false);

        if (code == 0) {
            EventBus.getDefault().post("net_success");
            if (noNetworkShown) {
                noNetworkShown = false;
            }
        } else if (code == -52 && !noNetworkShown) {
            noNetworkShown = true;
            ActivityNoNetworkError.start(this, ActivityMessages.class.getName());
            return;
        } else {
            ToastUtils.showShortToast(AppContext.getContext(), msg);
            return;
        }

        MessageList messageList = (MessageList) resultEntity;
        LinkedHashSet<SystemMessage> news = messageList.messages;

        // An empty first page swaps the list for the empty view; an empty later page only ends
        // load-more, and page is not advanced.
        if (news.isEmpty()) {
            if (page == 1) {
                emptyView.setVisibility(View.VISIBLE);
                refreshList.setVisibility(View.GONE);
            }
            return;
        }

        // A refresh adds the first page to the messages already held; it does not clear them.
        messages.addAll(news);
        LinkedList<SystemMessage> list = new LinkedList<>(this.messages);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // SystemMessage serves as the comparator, so the adapter gets a sorted copy while the
            // set keeps arrival order.
            list.sort(new SystemMessage());
        } else {
            Collections.sort(list, new SystemMessage());
        }
        adapter.setData(list);

        if (refreshing) {
            refreshList.getRecyclerView().smoothScrollToPosition(0);
        }

        page++;
    }

    @Override
    public void onRefeshData() {
        // refreshing is set before requestMessages so it resets page to 1; onLoadMoreData clears
        // it so the current page is sent.
        refreshing = true;
        refreshList.setRefreshing(true);
        requestMessages(type);
    }

    @Override
    public void onLoadMoreData() {
        refreshing = false;
        refreshList.setLoadingMore(true);
        requestMessages(type);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        if (event != null && event.equalsIgnoreCase("net_fail")) {
            // Setting the flag first makes requestMessages skip its offline check, so the request
            // is retried without reopening the no-network screen.
            noNetworkShown = true;
            requestMessages(type);
        }
    }

}
