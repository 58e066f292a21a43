/*
 * Binds home task items into one of four row layouts chosen by the item's type, and wires each
 * row's action button to a click listener that either opens another screen or claims a reward over
 * the network. convert fills the icon, title, points and progress, then sets the button's label,
 * colour, background level and enabled state from the item's status and group, and starts a pulse
 * animation on it. TaskClickListener dispatches on the clicked view's id. After a successful claim
 * it sets the item's status to 0 in place and calls notifyDataSetChanged, so the next bind draws
 * the grey disabled status-0 button without refetching. Reward claims cast the context to
 * Activity, so the adapter must be built with an Activity for those clicks to work.
 */
package com.talsaro.sporti.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.ActivityExchangeIntegral;
import com.talsaro.sporti.activity.ActivityExchangeVolumeTask;
import com.talsaro.sporti.activity.ActivityHomeTask;
import com.talsaro.sporti.activity.ActivityInvitationFriend;
import com.talsaro.sporti.activity.MainActivity;
import com.talsaro.sporti.api.DeepLinkData;
import com.talsaro.sporti.api.DeepLinkRouter;
import com.talsaro.sporti.bean.IntegralTaskData;
import com.talsaro.sporti.bean.StatusLabel;
import com.talsaro.sporti.bundle.anim.AnimationHelper;
import com.talsaro.sporti.manager.RewardDrawManager;
import com.talsaro.sporti.manager.TaskRewardHelper;
import com.talsaro.sporti.web.WebActivityDetail_;

public class HomeTaskAdapter extends BaseMultiItemQuickAdapter<IntegralTaskData.TaskItem, BaseViewHolder> {

    /**
     * Supplies colours and strings during binding and is the launch context for every screen
     * opened from a click; the reward helpers cast it to Activity.
     */
    private Context context;
    /**
     * Notified only after a successful status-3 claim from a btn_complete button; the money-task
     * claims on the cash layout never call it.
     */
    private HomeTaskAdapter.OnTaskCompleteListener listener;

    /**
     * Lets the hosting screen react after a reward is claimed, for example by reloading totals
     * that the list itself does not show.
     */
    public interface OnTaskCompleteListener {
        void onRewardClaimed();
    }

    /**
     * Starts with no data; each addItemType pairs an item type value with a row layout, and
     * convert binds exactly these four values (1, 2, 3 and 6).
     */
    public HomeTaskAdapter(Context context) {
        super(null);
        this.context = context;
        addItemType(1, R.layout.item_integral_task);
        addItemType(2, R.layout.item_cash_task);
        addItemType(3, R.layout.item_my_task);
        addItemType(6, R.layout.layout_my_task_none_data);
    }

    @Override
    protected void convert(BaseViewHolder helper, IntegralTaskData.TaskItem item) {

        // Items with a type of zero or below are skipped before any view lookup or listener
        // wiring.
        if (item.type <= 0) {
            return;
        }
        String title = item.title;
        String desc = item.desc;

        // Stays null for type 6 and for unhandled types, and that null is what keeps the pulse
        // animation at the end off those rows.
        TextView btn_complete = null;

        switch (item.type) {
            // The empty-state row only needs its button wired; its btn_get_task id routes the
            // click to the integral exchange screen.
            case 6:
                ((TextView) helper.a().findViewById(R.id.btn_get_task)).setOnClickListener(new TaskClickListener(item));
                break;

            case 1:
                SimpleDraweeView iconView_1 = (SimpleDraweeView) helper.a(R.id.task_pic);
                // An empty icon URL hides the image with GONE, so it takes no space in the row.
                if (!TextUtils.isEmpty(item.icon)) {
                    iconView_1.setVisibility(View.VISIBLE);
                    iconView_1.setImageURI(item.icon);
                } else {
                    iconView_1.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(title)) {
                    helper.a(R.id.item_task_text, title);
                }
                // Points are written only when above zero, with a "+" prefix, e.g. 20 shows "+20".
                if (item.integral > 0) {
                    helper.a(R.id.item_task_integral, "+" + item.integral);
                }

                ProgressBar progressBar = helper.a().findViewById(R.id.progressBar2);
                if (item.targetTimes > 0) {
                    // Percent is 100f / targetTimes * nowTimes rounded, e.g. 2 of 3 gives 66.67
                    // and shows 67; the targetTimes > 0 guard keeps the float division from
                    // producing Infinity, and such rows show an empty count instead.
                    progressBar.setProgress(Math.round(100f / item.targetTimes * item.nowTimes));

                    helper.a(R.id.item_text_task_degree, item.nowTimes + "/" + item.targetTimes);
                } else {
                    progressBar.setProgress(0);
                    helper.a(R.id.item_text_task_degree, "");
                }

                btn_complete = helper.a().findViewById(R.id.btn_complete);
                // The background level follows status so a level-aware background drawable can
                // change its look per status; the group 4 branch below overrides it to level 2.
                btn_complete.getBackground().setLevel(item.status);
                // Group 4 ignores status and always shows the enabled orange button. In onClick
                // the status checks come first, so a group-4 task with status 3 or 2 still follows
                // those paths and only other statuses reach the volume task screen.
                if (4 == item.group) {
                    btn_complete.setText(R.string.string_803);
                    btn_complete.setTextColor(context.getResources().getColor(R.color.orange_color));
                    btn_complete.getBackground().setLevel(2);
                    btn_complete.setOnClickListener(new TaskClickListener(item));
                    btn_complete.setEnabled(true);
                } else {
                    // Status 0 and 1 get grey disabled buttons with no click listener set in this
                    // bind; 3 gets the white-text claim button; any other value gets the orange
                    // button. Both enabled states attach a fresh TaskClickListener holding this
                    // item.
                    if (item.status == 0) {
                        btn_complete.setText(R.string.string_805);
                        btn_complete.setTextColor(context.getResources().getColor(R.color.color_9));
                        btn_complete.setEnabled(false);
                    } else if (item.status == 1) {
                        btn_complete.setText(R.string.string_806);
                        btn_complete.setTextColor(context.getResources().getColor(R.color.color_9));
                        btn_complete.setEnabled(false);
                    } else if (item.status == 3) {
                        btn_complete.setText(R.string.string_804);
                        btn_complete.setTextColor(context.getResources().getColor(R.color.white));
                        btn_complete.setOnClickListener(new TaskClickListener(item));
                        btn_complete.setEnabled(true);
                    } else {
                        btn_complete.setText(R.string.string_803);
                        btn_complete.setTextColor(context.getResources().getColor(R.color.orange_color));
                        btn_complete.setOnClickListener(new TaskClickListener(item));
                        btn_complete.setEnabled(true);
                    }
                }
                // The description line collapses with GONE when empty, so rows without one are
                // shorter.
                TextView descView_1 = (TextView) helper.a(R.id.item_description);
                if (!TextUtils.isEmpty(item.description)) {
                    descView_1.setVisibility(View.VISIBLE);
                    helper.a(R.id.item_description, item.description);
                } else {
                    descView_1.setVisibility(View.GONE);
                }
                break;
            // Cash task rows use the same status mapping as type 1 but have no group override, and
            // their button id sends clicks to the item_task_money_complete branch, which
            // dispatches on group.
            case 2:
                SimpleDraweeView iconView = (SimpleDraweeView) helper.a(R.id.task_pic);
                if (!TextUtils.isEmpty(item.icon)) {
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageURI(item.icon);
                } else {
                    iconView.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(title)) {
                    helper.a(R.id.item_task_money_title, title);
                }
                // Only the cash layout shows desc as its body text; type 1 ignores it and type 3
                // puts it in the progress text slot.
                if (!TextUtils.isEmpty(desc)) {
                    helper.a(R.id.item_task_money_content, desc);
                }

                btn_complete = helper.a().findViewById(R.id.item_task_money_complete);
                btn_complete.getBackground().setLevel(item.status);
                if (item.status == 0) {
                    btn_complete.setText(R.string.string_805);
                    btn_complete.setTextColor(context.getResources().getColor(R.color.color_9));
                    btn_complete.setEnabled(false);
                } else if (item.status == 1) {
                    btn_complete.setText(R.string.string_806);
                    btn_complete.setTextColor(context.getResources().getColor(R.color.color_9));
                    btn_complete.setEnabled(false);
                } else if (item.status == 3) {
                    btn_complete.setText(R.string.string_804);
                    btn_complete.setTextColor(context.getResources().getColor(R.color.white));
                    btn_complete.setOnClickListener(new TaskClickListener(item));
                    btn_complete.setEnabled(true);
                } else {
                    btn_complete.setText(R.string.string_803);
                    btn_complete.setTextColor(context.getResources().getColor(R.color.orange_color));
                    btn_complete.setOnClickListener(new TaskClickListener(item));
                    btn_complete.setEnabled(true);
                }
                break;
            // Same button id as type 1, so clicks follow the btn_complete path; there is no
            // progress bar, and desc takes the place of the count text.
            case 3:
                SimpleDraweeView iconView_2 = (SimpleDraweeView) helper.a(R.id.task_pic);
                if (!TextUtils.isEmpty(item.icon)) {
                    iconView_2.setVisibility(View.VISIBLE);
                    iconView_2.setImageURI(item.icon);
                } else {
                    iconView_2.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(title)) {
                    helper.a(R.id.item_task_text, title);
                }
                if (item.integral > 0) {
                    helper.a(R.id.item_task_integral, "+" + item.integral);
                }
                if (!TextUtils.isEmpty(desc)) {
                    helper.a(R.id.item_text_task_degree, desc);
                }

                btn_complete = helper.a().findViewById(R.id.btn_complete);
                btn_complete.getBackground().setLevel(item.status);
                if (item.status == 0) {
                    btn_complete.setText(R.string.string_805);
                    btn_complete.setTextColor(context.getResources().getColor(R.color.color_9));
                    btn_complete.setEnabled(false);
                } else if (item.status == 1) {
                    btn_complete.setText(R.string.string_806);
                    btn_complete.setTextColor(context.getResources().getColor(R.color.color_9));
                    btn_complete.setEnabled(false);
                } else if (item.status == 3) {
                    btn_complete.setText(R.string.string_804);
                    btn_complete.setTextColor(context.getResources().getColor(R.color.white));
                    btn_complete.setOnClickListener(new TaskClickListener(item));
                    btn_complete.setEnabled(true);
                } else {
                    btn_complete.setText(R.string.string_803);
                    btn_complete.setTextColor(context.getResources().getColor(R.color.orange_color));
                    btn_complete.setOnClickListener(new TaskClickListener(item));
                    btn_complete.setEnabled(true);
                }
                break;
            default:

        }
        // Only rows that own an action button reach this, so the 3000 ms pulse runs for types 1, 2
        // and 3.
        if (null != btn_complete) {
            AnimationHelper.pulseScale(btn_complete, 3000L);
        }
    }

    /**
     * A new instance is created on each bind for each wired button and holds that item, so reward
     * callbacks change the same object the adapter draws from.
     */
    private final class TaskClickListener implements View.OnClickListener {

        private IntegralTaskData.TaskItem task;
        /**
         * Created on the first money-task claim made through this listener and reused for later
         * claims through it.
         */
        private RewardDrawManager requestSender;

        public TaskClickListener(IntegralTaskData.TaskItem task) {
            this.task = task;
        }

        @Override
        public void onClick(View view) {
            // The same listener class is attached to three different buttons, so the view id
            // decides which action runs.
            switch (view.getId()) {
                case R.id.btn_get_task:
                    ActivityBase.open(context, ActivityExchangeIntegral.class);
                    break;
                case R.id.btn_complete:
                    // Recorded before any status check, so the task id is stored even when the
                    // click ends up doing nothing.
                    ActivityHomeTask.pendingTaskId = task.taskId;
                    // Status 3 claims the reward through TaskRewardHelper with the task's id,
                    // points and placementName. On success the row turns into the disabled
                    // status-0 button and the listener is told; on failure nothing changes and the
                    // button stays claimable.
                    if (task.status == 3) {
                        TaskRewardHelper helper = new TaskRewardHelper((Activity) context);
                        helper.requestTaskRewardWithAd((int) task.taskId, task.integral, task.placementName, new NetCallbacks.NetCallback() {
                            @Override
                            public void onNetFinished(ApiResult result) {
                                if (result.isSuccess()) {
                                    task.status = 0;
                                    notifyDataSetChanged();
                                    listener.onRewardClaimed();
                                }
                            }
                        });
                    } else if (task.status == 2) {
                        // Status 2 starts the task: task ids 9 and 12 show a rewarded ad directly,
                        // while others go by uri. An http or https address opens the web detail
                        // screen; any other string is parsed as a deep link, "/invite_page" opens
                        // the invitation screen with "1", and other links go to DeepLinkRouter. A
                        // null parse result opens nothing.
                        String uri = task.uri;
                        if (task.taskId == 9 || task.taskId == 12) {
                            TaskRewardHelper helper = new TaskRewardHelper((Activity) context);
                            helper.showAdReward(task.placementName, task.integral);
                        } else if (TextUtils.isEmpty(uri)) {

                        } else {
                            EventReporter.reportEvent(133, 5, 1, null);
                            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                                WebActivityDetail_.open(context, uri);
                            } else {
                                DeepLinkData data = DeepLinkData.parse(uri);
                                if (data != null) {
                                    if (data.url.equals("/invite_page"))
                                        ActivityInvitationFriend.start(context, "1");
                                    else
                                        DeepLinkRouter.open(context, data);
                                }
                            }
                        }
                    } else if (4 == task.group) {
                        // Reached only for group-4 tasks whose status is neither 3 nor 2; it
                        // reports the event and opens the volume task screen with the task title.
                        EventReporter.reportEvent(147, 1, 1, null);
                        ActivityExchangeVolumeTask.start(context, task.title);
                    }
                    break;
                case R.id.item_task_money_complete:
                    // Cash buttons dispatch on group. Group 0 opens the invitation screen. Group 1
                    // with status 2 reports an event and opens the main screen; otherwise it sends
                    // a draw request. Groups 2 and 3 always draw. Each draw uses mode 1 and a
                    // StatusLabel type of 1, 4 or 11 for groups 1, 2 and 3. A successful draw sets
                    // status 0 and redraws, without telling the listener.
                    switch (task.group) {
                        case 0:
                            ActivityInvitationFriend.start(context, "1");
                            break;
                        case 1:
                            if (task.status == 2) {
                                EventReporter.reportEvent(133, 4, 1, null);
                                ActivityBase.open(context, MainActivity.class);
                            } else {
                                StatusLabel statusLabel = new StatusLabel();
                                statusLabel.type = 1;
                                statusLabel.mode = 1;
                                if (requestSender == null) {
                                    requestSender = new RewardDrawManager((Activity) context);
                                }
                                requestSender.draw(statusLabel, new NetCallbacks.NetCallback() {
                                    @Override
                                    public void onNetFinished(ApiResult result) {
                                        if (result.isSuccess()) {
                                            task.status = 0;
                                            notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                            break;
                        case 2:
                            StatusLabel statusLabel = new StatusLabel();
                            statusLabel.type = 4;
                            statusLabel.mode = 1;
                            if (requestSender == null) {
                                requestSender = new RewardDrawManager((Activity) context);
                            }
                            requestSender.draw(statusLabel, new NetCallbacks.NetCallback() {
                                @Override
                                public void onNetFinished(ApiResult result) {
                                    if (result.isSuccess()) {
                                        task.status = 0;
                                        notifyDataSetChanged();
                                    }
                                }
                            });
                            break;
                        case 3:
                            StatusLabel statusLabelSport = new StatusLabel();
                            statusLabelSport.type = 11;
                            statusLabelSport.mode = 1;
                            if (requestSender == null) {
                                requestSender = new RewardDrawManager((Activity) context);
                            }
                            requestSender.draw(statusLabelSport, new NetCallbacks.NetCallback() {
                                @Override
                                public void onNetFinished(ApiResult result) {
                                    if (result.isSuccess()) {
                                        task.status = 0;
                                        notifyDataSetChanged();
                                    }
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Replaces any earlier listener; the claim callback reads this field when the response
     * arrives, not when the click happens.
     */
    public void setListener(HomeTaskAdapter.OnTaskCompleteListener listener) {
        this.listener = listener;
    }
}
