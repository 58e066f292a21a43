/*
 * Lets the user pick a different task for an existing group and submit it. The group id comes in
 * through the Intent that start() builds. onCreate sets up the list and fetches the task list, and
 * onRequest turns a TaskListInfo reply into rows through refreshTaskList. Tapping a task row
 * updates selectedTaskId through onItemChanged, and the OK button asks for confirmation before
 * sending groupId and selectedTaskId. onNetFinished shows a toast and closes the screen on
 * success, or shows the error message otherwise.
 */
package com.talsaro.sporti.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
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
import com.talsaro.sporti.adapter.GroupCreateAdapter;
import com.talsaro.sporti.api.GroupApi;
import com.talsaro.sporti.bean.TaskListInfo;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;

import java.util.LinkedList;

public class ActivityGroupChangeTask extends ActivitySportBase implements View.OnClickListener,
        BaseQuickAdapter.b_2, NetCallbacks.NetCallback,
        RequestCallback, GroupCreateAdapter.OnItemChangeListener {
    /**
     * Backing list handed to the adapter once in initData. refreshTaskList clears and refills this
     * same instance, so the adapter never needs a new list.
     */
    public LinkedList<TaskListInfo.TaskItem> taskList;
    private TextView okButton;
    private RefreshLoadMoreRecyclerView listView;
    private GroupCreateAdapter adapter;
    private TaskListInfo taskData;
    private ConfirmInfoDialog dialog;
    /**
     * Stays -1 until a reply with at least one task arrives or a task row is tapped. submitTask
     * sends whatever value it holds at that moment.
     */
    private long selectedTaskId = -1;
    /**
     * Read from the "group_id" extra written by start(). It is -1 when the Intent lacks that
     * extra.
     */
    private long groupId = -1;

    /**
     * start() and initData both use the "group_id" key, so the two must change together.
     */
    public static void start(Context context, long groupId) {
        Intent intent = new Intent(context, ActivityGroupChangeTask.class);
        intent.putExtra("group_id", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_change_task);
        initViews();
        // initData runs after initViews because it hands the list to the adapter and listView that
        // initViews creates.
        initData();
        EventReporter.reportEvent(139, 16, 1, null);
    }

    private void requestTasks() {
        // onRequest dismisses the progress indicator on both success and error.
        showProgress();
        GroupApi.fetchTaskInfo(this);
    }

    private void initViews() {
        okButton = (TextView) findViewById(R.id.group_ok);
        okButton.setOnClickListener(this);

        listView = (RefreshLoadMoreRecyclerView) findViewById(R.id.data_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GroupCreateAdapter(this);
        adapter.setOnItemChangeListener(this);
        adapter.a((BaseQuickAdapter.b_2) this);
        listView.setEnableRefresh(false);
        listView.setEnableOverScroll(false);
        listView.setEnableLoadMore(false);

        setTitle(R.string.string_948);
    }

    private void initData() {
        if (getIntent() != null) {
            groupId = getIntent().getLongExtra("group_id", -1);
        }

        taskList = new LinkedList<>();
        adapter.setData(taskList);
        listView.setAdapter(adapter);

        requestTasks();
    }

    /**
     * Runs only after taskData is set. The rows are a type 4 header, then the server tasks, then a
     * type 5 footer. An empty task list gives just the header and footer and leaves
     * selectedTaskId unchanged.
     */
    public void refreshTaskList() {
        taskList.clear();

        TaskListInfo.TaskItem changeTask = new TaskListInfo.TaskItem();
        changeTask.type = 4;
        changeTask.title = getString(R.string.string_949);
        taskList.add(changeTask);

        if (taskData.tasks.size() != 0) {
            // The first task is preselected: its checked flag is set and its id stored, so
            // confirming without tapping any row submits that task.
            taskData.tasks.get(0).completed = true;
            selectedTaskId = taskData.tasks.get(0).taskId;
            taskList.addAll(taskData.tasks);
        }

        TaskListInfo.TaskItem addTask = new TaskListInfo.TaskItem();
        addTask.type = 5;
        addTask.target = getString(R.string.string_914);
        taskList.add(addTask);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemChanged(TaskListInfo.TaskItem item, int type) {
        switch (type) {
            case R.id.group_imageView: {
                // Clears the checked flag on every row, header and footer included. The choice
                // itself is kept in selectedTaskId.
                for (int i = 0; i < taskList.size(); i++) {
                    taskList.get(i).completed = false;
                }
                // Only the other rows are cleared here. This method does not set the tapped row's
                // own flag.
                selectedTaskId = item.taskId;
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void b(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_ok: {
                EventReporter.reportEvent(139, 17, 1, null);
                dialog = new ConfirmInfoDialog(this);
                dialog.setTitleText(getString(R.string.string_916));
                dialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        EventReporter.reportEvent(139, 18, 1, null);
                        submitTask();
                    }
                });
                dialog.setCancelListener(new ConfirmInfoDialog.CancelListener() {
                    @Override
                    public void onCancel() {
                        EventReporter.reportEvent(139, 19, 1, null);
                    }
                });

                // Showing is skipped while the activity is finishing, so the dialog is never shown
                // on a closing screen.
                if (!isFinishing() && !dialog.isShowing()) {
                    dialog.show();
                }
                break;
            }

            default:
                break;
        }
    }

    private void submitTask() {
        showProgress();
        GroupApi.changeTask(this, groupId, selectedTaskId);
    }

    @Override
    public <T extends JsonEntity> void onRequest(int errCode, String errMsg, T entity, CancelAble proto) {
        // A successful TaskListInfo reply replaces taskData and rebuilds the rows. A successful
        // reply of any other type only hides the progress indicator and load-more state. A
        // non-zero errCode shows errMsg as a toast.
        dismissProgress();
        listView.setLoadingMore(false);
        if (errCode == 0) {
            if (entity instanceof TaskListInfo) {
                taskData = (TaskListInfo) entity;
                refreshTaskList();
            }
        } else {
            ToastUtils.showShortToast(this, errMsg);
        }
    }

    @Override
    public void onNetFinished(ApiResult error) {
        dismissProgress();

        // On success the screen closes after the toast. A failure keeps it open, so the user can
        // confirm again.
        if (error.isSuccess()) {
            ToastUtils.showShortToast(this, getString(R.string.string_972));
            finish();
        } else {
            ToastUtils.showShortToast(this, error.getMessage());
        }
    }
}
