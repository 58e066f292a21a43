/*
 * Lists reward tasks and runs the claim flow when one is tapped. The list comes from
 * IntegralApi.getChangeQuantityInfo through onRequest, which replaces the adapter data on success.
 * A tap reports a tracking event and then reports the task to the server with a 1 or 0 flag taken
 * from c.a. The returned status picks the next step. Status 0 opens the task's jump URL in a
 * browser. Status 1 claims the reward with drawIntegral and marks the item 2. Any other status
 * shows a message and reloads the list. The eventParams map is shared by both tracking calls and
 * is cleared before each use.
 */
package com.talsaro.sporti.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.litesuits.common.b.c;
import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sport.health.activity.ActivityNoNetworkError;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.net.NetStatusObserver;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.ExchangeVolumeAdapter;
import com.talsaro.sporti.api.AppHelper;
import com.talsaro.sporti.api.IntegralApi;
import com.talsaro.sporti.bean.TaskList;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 任务列表，完成任务后领取奖励
 */

public class ActivityExchangeVolumeTask extends ActivitySportBase implements RefreshLoadMoreRecyclerView.OnRefreshListener, RequestCallback {
    private RefreshLoadMoreRecyclerView recyclerView;
    private ExchangeVolumeAdapter adapter;
    private boolean noNetworkShown;
    /**
     * Reused for every report; clearing it before each put keeps values from an earlier tap out of
     * the next event.
     */
    private HashMap<String, String> eventParams = new HashMap<>();


    /**
     * The "title" extra becomes the screen title in onCreate.
     */
    public static void start(Context context, String activityTile) {
        Intent intent = new Intent(context, ActivityExchangeVolumeTask.class);
        intent.putExtra("title", activityTile);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_volume);
        // The fallback title applies only when there is no intent at all. An intent without a
        // "title" extra passes null to setTitle.
        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("title");
            setTitle(title);
        } else {
            setTitle(R.string.string_1127);
        }
        setupViews();
        requestData();
        EventBus.getDefault().register(this);
    }

    private void setupViews() {
        recyclerView = (RefreshLoadMoreRecyclerView)
                findViewById(R.id.data_recycle);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setEnableLoadMore(false);
        recyclerView.setEnableRefresh(false);
        // Overscroll stays on here while refresh and load more are off.
        recyclerView.setEnableOverScroll(true);
        recyclerView.setOnRefreshListener(this);
        adapter = new ExchangeVolumeAdapter(this);
        recyclerView.setAdapter(adapter);

        // Taps on task rows arrive here with the tapped item. Its status field is changed in
        // place, so the adapter shows the new status after notifyDataSetChanged.
        adapter.setListener(new ExchangeVolumeAdapter.OnTaskClickListener() {
            @Override
            public void onTaskClick(final TaskList.TaskItem item) {
                //埋点
                eventParams.clear();
                eventParams.put("event_value2", String.valueOf(item.taskId));
                EventReporter.reportEvent(147, 2, 1, eventParams);

                //安装包名
                final boolean isInstall = c.a(ActivityExchangeVolumeTask.this, item.packageName);
                // Sent to reportTaskInfo as 1 for true and 0 for false.
                int packageInstalled = isInstall ? 1 : 0;

                IntegralApi.reportTaskInfo(new NetCallbacks.NetCallback() {
                    @Override
                    public void onNetFinished(ApiResult result) {
                        if (result.isSuccess()) {
                            try {
                                // getJSONObject throws when "data" is missing; the catch only
                                // prints the trace, so no branch below runs and the list is not
                                // redrawn.
                                JSONObject json = result.getBody().getJSONObject("data");
                                json.optLong("task_id");
                                int status = json.optInt("status");
                                item.status = status;
                                // Status 0 opens jumpUrl in a browser, 1 starts the claim request,
                                // and any other value shows a fixed message and reloads the list.
                                if (item.status == 0) {
                                    AppHelper.openInBrowser(ActivityExchangeVolumeTask.this, item.jumpUrl);
                                } else if (item.status == 1) {
                                    // On success, the item becomes status 2 locally and the list
                                    // redraws without reloading from the server. On failure, only
                                    // the server message is shown and the item keeps status 1.
                                    IntegralApi.drawIntegral(new NetCallbacks.NetCallback() {
                                        @Override
                                        public void onNetFinished(ApiResult mresult) {
                                            if (mresult.isSuccess()) {
                                                //埋点
                                                eventParams.clear();
                                                eventParams.put("event_value2", String.valueOf(item.taskId));
                                                EventReporter.reportEvent(147, 3, 1, eventParams);

                                                item.status = 2;
                                                adapter.notifyDataSetChanged();
                                                ToastUtils.showShortToast
                                                        (ActivityExchangeVolumeTask.this, getString(R.string.string_893));
                                            } else {
                                                ToastUtils.showShortToast
                                                        (ActivityExchangeVolumeTask.this, mresult.getMessage());
                                            }
                                        }
                                    }, item.taskId);
                                } else {
                                    ToastUtils.showShortToast
                                            (ActivityExchangeVolumeTask.this, getString(R.string.string_1128));
                                    requestData();
                                }
                                // Runs as soon as the branch above returns, before any claim
                                // request finishes. With status 1, the list therefore redraws once
                                // with that status and again with 2 if the claim succeeds.
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtils.showShortToast(ActivityExchangeVolumeTask.this, result.getMessage());
                            // A failed report shows the server message and then reloads the whole
                            // list.
                            requestData();
                        }
                    }
                }, item.taskId, packageInstalled);
            }
        });
    }

    private void requestData() {
        // Only when offline and no error screen has been shown are the spinners stopped and the
        // no-network screen opened; otherwise the task list is requested.
        if (!NetStatusObserver.getCurrentState().isConnected && !noNetworkShown) {
            recyclerView.setLoadingMore(false);
            recyclerView.setRefreshing(false);
            noNetworkShown = true;
            ActivityNoNetworkError.start(this, ActivityExchangeVolumeTask.class.getName());
        } else {
            showProgress();
            IntegralApi.getChangeQuantityInfo(this);
        }
    }

    @Override
    public void onRefeshData() {
        recyclerView.setRefreshing(true);
        requestData();
    }

    @Override
    public void onLoadMoreData() {
        recyclerView.setLoadingMore(true);
        requestData();
    }

    @Override
    public <T extends JsonEntity> void onRequest(int code, String msg, T t, CancelAble request) {
        dismissProgress();
        recyclerView.setRefreshing(false);
        recyclerView.setLoadingMore(false);

        // 0 means success. -52 opens the no-network screen once, and any other code shows
        // msg as a toast.
        if (code == 0) {
            EventBus.getDefault().post("net_success");
            if (noNetworkShown) {
                noNetworkShown = false;
            }
            TaskList taskItems = (TaskList) t;

            // Each success replaces the whole list with the server's tasks, dropping status
            // changes made locally by taps.
            adapter.setData(taskItems.tasks);
        } else if (code == -52 && !noNetworkShown) {
            noNetworkShown = true;
            ActivityNoNetworkError.start(this, ActivityExchangeVolumeTask.class.getName());
        } else {
            ToastUtils.showShortToast(AppContext.getContext(), msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String cmd) {
        // Matches without regard to case. The flag is set first, so requestData sends the request
        // instead of opening another error screen.
        if (cmd != null && cmd.equalsIgnoreCase("net_fail")) {
            noNetworkShown = true;
            requestData();
        }
    }

}
