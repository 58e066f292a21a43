/*
 * Walks the user through creating a group in three steps that share one list view and adapter:
 * step 1 collects the group name, step 2 fetches and chooses a task, and step 3 pages through
 * friends to invite. currentStep drives the flow. showStep swaps in that step's rows and indicator
 * images and starts its fetch, onClick advances or asks to create the group, and onNetFinished
 * reads its result according to the current step. Step 2's confirmation calls createGroup, and the
 * returned group id moves the flow to step 3. From there the invite request, or an empty
 * selection, opens the group detail screen and finishes this one. Back navigation returns from
 * step 2 to step 1, but from step 3 it goes to the detail screen because the group already exists.
 */
package com.talsaro.sporti.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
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
import com.talsaro.sporti.api.FriendsApi;
import com.talsaro.sporti.api.GroupApi;
import com.talsaro.sporti.bean.TaskListInfo;
import com.talsaro.sporti.bean.UserList;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGroupCreate extends ActivitySportBase implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, BaseQuickAdapter.b_2,
        NetCallbacks.NetCallback, RefreshLoadMoreRecyclerView.OnRefreshListener,
        RequestCallback, GroupCreateAdapter.OnItemChangeListener {
    private ImageView number1Image, number2Image, number3Image;
    private ImageView line1Image, line2Image;
    /**
     * Each step has its own row list. showStep points the adapter at the current one, and the
     * reply handlers refill these lists in place.
     */
    public LinkedList<TaskListInfo.TaskItem> step1Items;
    public LinkedList<TaskListInfo.TaskItem> step2Items;
    public LinkedList<TaskListInfo.TaskItem> step3Items;
    private RefreshLoadMoreRecyclerView listView;
    private GroupCreateAdapter adapter;
    private CheckBox selectAllBox;
    private TextView nextButton;
    private ConfirmInfoDialog confirmDialog;
    private TaskListInfo taskListData;
    private UserList candidateData;
    private int unusedCount = 0;
    private int currentStep = 1;
    /**
     * Holds the next friends page to request. It starts at 1, resets to 1 on refresh, and rises by
     * one after each reply that leaves step3Items non-empty.
     */
    private int pageIndex = 1;
    /**
     * Set from the first fetched task or from a tapped task row, then sent by createGroup.
     */
    private long selectedTaskId = -1;
    /**
     * 1 when the privacy switch row is highlighted, otherwise 0. It is sent with createGroup.
     */
    private int privacy = 0;
    private String groupName;
    /**
     * Stays -1 until the create reply supplies "group_id".
     */
    private long createdGroupId = -1;
    /**
     * Ids of the friends chosen for invitation. addMembers receives them serialized as a JSON
     * array string, so ids 12 and 34 become "[12,34]".
     */
    private ArrayList<Long> selectedIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_create_activity);
        initViews();
        initData();
    }

    private void loadTasks() {
        showProgress();
        GroupApi.fetchTaskInfo(this);
    }

    private void loadFriends(int pageIndex) {
        showProgress();
        FriendsApi.getFriendsList(pageIndex, this);
    }

    private void addMembers(String uids) {
        showProgress();
        GroupApi.inviteMany(this, createdGroupId, uids);
    }

    private void createGroup() {
        showProgress();
        GroupApi.createGroup(this, selectedTaskId, privacy, groupName);
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        listView = (RefreshLoadMoreRecyclerView) findViewById(R.id.data_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GroupCreateAdapter(this);
        adapter.setOnItemChangeListener(this);
        adapter.a((BaseQuickAdapter.b_2) this);
        listView.setEnableRefresh(false);
        listView.setEnableOverScroll(false);
        listView.setEnableLoadMore(false);

        selectAllBox = (CheckBox) findViewById(R.id.group_checkBox_all);
        selectAllBox.setOnCheckedChangeListener(this);

        nextButton = (TextView) findViewById(R.id.group_create_next_text);
        nextButton.setOnClickListener(this);
        // Next stays disabled until the name field reports input through onItemChanged, so step 1
        // cannot be left without a name.
        nextButton.setEnabled(false);

        number1Image = (ImageView) findViewById(R.id.group_create_number1);
        number2Image = (ImageView) findViewById(R.id.group_create_number2);
        number3Image = (ImageView) findViewById(R.id.group_create_number3);
        line1Image = (ImageView) findViewById(R.id.group_create_line1);
        line2Image = (ImageView) findViewById(R.id.group_create_line2);
    }

    /**
     * Sets the levels of the number and line images to reflect the step. Step 2 also fetches
     * tasks, and step 3 enables load-more and fetches the current friends page. The final notify
     * runs for every value, including unknown steps.
     */
    private void showStep(int step) {
        switch (step) {
            case 1: {
                EventReporter.reportEvent(137, 1, 1, null);
                setTitle(R.string.string_900);
                number1Image.setImageLevel(10);
                number2Image.setImageLevel(21);
                number3Image.setImageLevel(31);
                line1Image.setImageLevel(0);
                line2Image.setImageLevel(0);
                adapter.setData(step1Items);
                nextButton.setText(R.string.string_912);
                break;
            }

            case 2: {
                EventReporter.reportEvent(137, 3, 1, null);
                setTitle(R.string.string_901);
                number1Image.setImageLevel(11);
                number2Image.setImageLevel(20);
                number3Image.setImageLevel(31);
                line1Image.setImageLevel(1);
                line2Image.setImageLevel(0);
                nextButton.setText(R.string.string_897);
                adapter.setData(step2Items);
                loadTasks();
                break;
            }

            case 3: {
                EventReporter.reportEvent(137, 5, 1, null);
                setTitle(R.string.string_741);
                number1Image.setImageLevel(11);
                number2Image.setImageLevel(22);
                number3Image.setImageLevel(30);
                line1Image.setImageLevel(1);
                line2Image.setImageLevel(1);
                nextButton.setText(R.string.string_917);
                adapter.setData(step3Items);
                // Load-more is enabled only here, so paging happens only on step 3.
                listView.setEnableLoadMore(true);
                listView.setOnRefreshListener(this);
                loadFriends(pageIndex);
                break;
            }

            default: {
                break;
            }
        }

        adapter.notifyDataSetChanged();
    }

    private void initData() {
        step1Items = new LinkedList<>();
        step2Items = new LinkedList<>();
        step3Items = new LinkedList<>();

        // The checked listener is already set in initViews, so this call fires onCheckedChanged.
        // It runs after the three lists exist, so the listener walks an empty step3Items instead
        // of a null one.
        selectAllBox.setChecked(true);
        TaskListInfo.TaskItem item = new TaskListInfo.TaskItem();
        item.type = 1;
        // Step 1 shows a single row of type 1.
        step1Items.add(item);

        listView.setAdapter(adapter);

        // currentStep is 1 here, so the screen opens on step 1.
        showStep(currentStep);
    }

    /**
     * Needs taskListData to be set. Builds a type 4 header, then the fetched tasks, then a type 5
     * footer. The first task is checked and its id stored in selectedTaskId. An empty task list
     * gives only the header and footer and leaves selectedTaskId unchanged.
     */
    public void buildStep2Items() {
        step2Items.clear();

        TaskListInfo.TaskItem createItem = new TaskListInfo.TaskItem();
        createItem.type = 4;
        createItem.title = getString(R.string.string_913);
        step2Items.add(createItem);

        if (taskListData.tasks.size() != 0) {
            taskListData.tasks.get(0).completed = true;
            selectedTaskId = taskListData.tasks.get(0).taskId;
            step2Items.addAll(taskListData.tasks);
        }

        TaskListInfo.TaskItem addItem = new TaskListInfo.TaskItem();
        addItem.type = 5;
        addItem.target = getString(R.string.string_914);
        step2Items.add(addItem);

        adapter.notifyDataSetChanged();
    }

    /**
     * Page 1 replaces the rows and later pages append to them. Each friend becomes a type 3 row
     * whose taskId holds the user id. The row is checked, and the id added to selectedIds, when
     * the select-all box is checked. For example, a first page of 20 friends gives 20 rows and
     * pageIndex 2. A first page with none gives one type 6 placeholder and hides the select-all
     * box.
     */
    public void buildStep3Items() {
        LinkedList<UserList.FollowUser> data = candidateData.users;
        if (pageIndex == 1) {
            step3Items.clear();
        }
        for (int i = 0; i < data.size(); i++) {
            TaskListInfo.TaskItem tmp = new TaskListInfo.TaskItem();
            tmp.type = 3;
            tmp.title = data.get(i).nick;
            tmp.taskId = data.get(i).userId;
            tmp.icon = data.get(i).avatar;
            tmp.completed = selectAllBox.isChecked();
            step3Items.add(tmp);

            if (selectAllBox.isChecked()) {
                selectedIds.add(tmp.taskId);
            }
        }
        if (step3Items.size() != 0) {
            selectAllBox.setVisibility(View.VISIBLE);
            pageIndex++;
        } else {
            selectAllBox.setVisibility(View.GONE);
            TaskListInfo.TaskItem emptyTask = new TaskListInfo.TaskItem();
            emptyTask.type = 6;
            emptyTask.title = getString(R.string.string_918);
            step3Items.add(emptyTask);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemChanged(TaskListInfo.TaskItem item, int type) {
        switch (type) {
            case R.id.item_editText: {
                // Any edit enables Next and stores the text as the group name. The clear icon
                // disables Next again.
                nextButton.setEnabled(true);
                nextButton.getBackground().setLevel(1);
                groupName = item.target;
                break;
            }

            case R.id.item_close_gray: {
                nextButton.setEnabled(false);
                nextButton.getBackground().setLevel(0);
                break;
            }

            case R.id.group_imageView: {
                // Unchecks every step 2 row, header and footer included, and makes the tapped
                // task's id the choice.
                for (int i = 0; i < step2Items.size(); i++) {
                    step2Items.get(i).completed = false;
                }
                selectedTaskId = item.taskId;
                break;
            }

            case R.id.lev_item_select_switch: {
                privacy = item.highlighted ? 1 : 0;
                break;
            }

            case R.id.group_know_more: {
                ActivitySportBase.open(this, ActivityGroupKnowMore.class);
                break;
            }

            // Checking a friend adds its id. Unchecking removes one occurrence by value;
            // Long.valueOf makes Java pick remove(Object) instead of remove(int index).
            case R.id.group_checkBox_item: {
                selectedIds.add(item.taskId);
                refreshAdapter();
                break;
            }

            case R.id.rel_group_task: {
                selectedIds.remove(Long.valueOf(item.taskId));
                refreshAdapter();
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
            case R.id.group_create_next_text: {
                // currentStep reaches 4 only through this handler after step 3, so later clicks
                // take the else branch to the detail screen.
                if (currentStep < 4) {
                    switch (currentStep) {
                        case 1: {
                            EventReporter.reportEvent(137, 2, 1, null);
                            break;
                        }

                        case 2: {
                            EventReporter.reportEvent(137, 4, 1, null);
                            break;
                        }

                        case 3: {
                            EventReporter.reportEvent(137, 6, 1, null);

                            // With friends selected, the invite is sent, and onNetFinished opens
                            // the detail screen when it succeeds. With no friends selected, the
                            // detail screen opens at once.
                            if (selectedIds.size() != 0) {
                                addMembers(new JSONArray(selectedIds).toString());
                            } else {
                                ActivityGroupDetail.start(this, createdGroupId);
                                finish();
                            }

                            break;
                        }
                    }

                    // Step 2 does not advance here. The step moves to 3 only when the create reply
                    // arrives in onNetFinished.
                    if (currentStep == 2) {
                        confirmDialog = new ConfirmInfoDialog(this);
                        confirmDialog.setTitleText(getString(R.string.string_916));
                        confirmDialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                createGroup();
                            }
                        });

                        if (!isFinishing() && !confirmDialog.isShowing()) {
                            confirmDialog.show();
                        }
                    } else {
                        // After step 3 this sets currentStep to 4. showStep(4) then only refreshes
                        // the list.
                        ++currentStep;
                        showStep(currentStep);
                    }
                } else {
                    ActivityGroupDetail.start(this, createdGroupId);
                    finish();
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Rebuilds selectedIds from scratch, so toggling never keeps ids left over from the
        // earlier selection.
        selectedIds.clear();
        for (int i = 0; i < step3Items.size(); i++) {
            step3Items.get(i).completed = isChecked;
            if (isChecked) {
                selectedIds.add(step3Items.get(i).taskId);
            }
        }

        refreshAdapter();
    }

    @Override
    public <T extends JsonEntity> void onRequest(int errCode, String errMsg, T entity, CancelAble proto) {
        dismissProgress();
        listView.setLoadingMore(false);
        // Successful replies are routed by type: TaskListInfo fills step 2 and UserList fills step
        // 3. Any non-zero errCode shows a fixed string rather than errMsg.
        if (errCode == 0) {
            if (entity instanceof TaskListInfo) {
                taskListData = (TaskListInfo) entity;
                buildStep2Items();
            } else if (entity instanceof UserList) {
                candidateData = (UserList) entity;
                buildStep3Items();
            }
        } else {
            ToastUtils.showShortToast(this, getString(R.string.string_700));
        }
    }

    @Override
    public void onRefeshData() {
        listView.setRefreshing(true);
        // Resetting to 1 makes buildStep3Items clear the old rows before adding the fresh page.
        pageIndex = 1;
        loadFriends(pageIndex);
    }

    @Override
    public void onLoadMoreData() {
        listView.setLoadingMore(true);
        // pageIndex already points at the next page, because buildStep3Items advanced it after the
        // last reply.
        loadFriends(pageIndex);
    }

    @Override
    public void onNetFinished(ApiResult error) {
        dismissProgress();
        // currentStep tells which request finished. At 2 it is the create call; at 3 or later it
        // is the invite call, since step 3's click has already moved the counter to 4.
        if (currentStep == 2) {
            if (error.isSuccess()) {
                JSONObject json = error.getBody();
                try {
                    // A missing "data" object throws JSONException, which is caught, so the flow
                    // stays on step 2. A missing "group_id" gives optLong's default of 0.
                    JSONObject data = json.getJSONObject("data");
                    createdGroupId = data.optLong("group_id");
                    ++currentStep;
                    showStep(currentStep);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.showShortToast(this, getString(R.string.string_700));
            }
        } else if (currentStep >= 3) {
            // A failed invite leaves the screen open and shows no toast.
            if (error.isSuccess()) {
                ActivityGroupDetail.start(this, createdGroupId);
                finish();
            }
        }
    }

    @Override
    public void onNavLeftBnClicked() {
        // Follows the same rules as onBackPressed: step 2 returns to step 1, step 3 opens the
        // detail screen, and steps 1 and 4 use the default behavior.
        if (currentStep == 2) {
            --currentStep;
            showStep(currentStep);
        } else if (currentStep == 3) {
            ActivityGroupDetail.start(this, createdGroupId);
            finish();
        } else {
            super.onNavLeftBnClicked();
        }
    }

    @Override
    public void onBackPressed() {
        if (currentStep == 2) {
            --currentStep;
            showStep(currentStep);
        } else if (currentStep == 3) {
            ActivityGroupDetail.start(this, createdGroupId);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
