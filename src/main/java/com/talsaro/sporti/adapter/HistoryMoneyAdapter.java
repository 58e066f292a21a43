/*
 * Lists past sports rewards that can still be claimed, showing each entry's date, its step or
 * distance target and its reward percentage, with a claim button. Tapping claim asks
 * RewardDrawManager to draw the reward for that date and remembers the row as pendingItem, which
 * removePendingItem later drops from the list. RewardClaimListener.onNetFinished drops a row on a
 * successful result and otherwise shows an error toast. Whenever a removal leaves the list empty,
 * EmptyListener is told.
 */
package com.talsaro.sporti.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.ActivityHistoryMoney;
import com.talsaro.sporti.bean.SportsRewardInfo;
import com.talsaro.sporti.bean.StatusLabel;
import com.talsaro.sporti.manager.RewardDrawManager;

public class HistoryMoneyAdapter extends BaseMultiItemQuickAdapter<SportsRewardInfo.RewardItem, BaseViewHolder> {
    private ActivityHistoryMoney activity;
    private EmptyListener listener;
    /**
     * The row whose claim was last requested, kept for removePendingItem.
     */
    private SportsRewardInfo.RewardItem pendingItem;
    /**
     * Created lazily on the first claim and reused for later ones.
     */
    private RewardDrawManager manager;

    /**
     * All rows use item type 0 and one layout; data starts null and is set later.
     */
    public HistoryMoneyAdapter(ActivityHistoryMoney activity) {
        super(null);
        this.activity = activity;
        addItemType(0, R.layout.item_histroy_money);
    }

    public void setListener(EmptyListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder holder, SportsRewardInfo.RewardItem item) {
        String time = item.date;
        if (!TextUtils.isEmpty(time)) {
            holder.setText(R.id.item_history_time, time);
        }

        // runTarget is divided by 1000 with integer division before formatting, so 5500 is shown
        // as 5.
        String string = String.valueOf(item.runTarget / 1000);
        String text = String.format(activity.getString(R.string.string_807), String.valueOf(item.stepsTarget), string);
        // The title holds both targets separated by "/"; only the one that is set is shown
        if (item.stepsTarget == 0) {
            // If both targets are zero, this first branch applies and the part after the first
            // slash is kept.
            text = text.split("/")[1];
        } else if (item.runTarget == 0) {
            text = text.split("/")[0];
        }
        holder.setText(R.id.item_history_title, text);

        // Zero percent shows a fixed text; otherwise a value such as 30 becomes "30%" inside the
        // string_876 format.
        if (item.percent == 0) {
            holder.setText(R.id.item_history_subtitle, String.valueOf(activity.getString(R.string.string_400)));
        } else {
            String percent = String.valueOf(item.percent + "%");
            String back = String.format(activity.getString(R.string.string_876), percent);
            holder.setText(R.id.item_history_subtitle, back);
        }
        TextView textView = (TextView) holder.getConvertView().findViewById(R.id.item_history_get);

        // Each bind attaches a listener holding this row's item, so a claim always refers to that
        // item.
        RewardClaimListener clickListener = new RewardClaimListener(item);
        textView.setOnClickListener(clickListener);
    }

    /**
     * Does nothing when no claim has been requested yet; the listener is only called once the list
     * is empty, so it always receives 0.
     */
    public void removePendingItem() {
        if (pendingItem != null) {
            getData().remove(pendingItem);
            notifyDataSetChanged();
            if (getData().size() == 0 && listener != null) {
                listener.onListEmptied(getData().size());
            }
        }
    }

    private void requestReward(StatusLabel statusLabel, String time) {
        if (manager == null) {
            manager = new RewardDrawManager(activity);
        }
        manager.drawForDate(statusLabel, time, null);
    }

    /**
     * Called when a removal leaves the list empty; newSize is 0 at both call sites shown.
     */
    public interface EmptyListener {
        void onListEmptied(int newSize);
    }

    private final class RewardClaimListener implements View.OnClickListener, NetCallbacks.NetCallback {
        private SportsRewardInfo.RewardItem item;

        public RewardClaimListener(SportsRewardInfo.RewardItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.item_history_get) {
                StatusLabel statusLabel = new StatusLabel();
                statusLabel.type = 1;
                // The request carries a StatusLabel of type 1 and the row's date, and pendingItem
                // is set right after it is issued.
                requestReward(statusLabel, item.date);
                pendingItem = item;
            }
        }

        @Override
        public void onNetFinished(ApiResult apiResult) {
            // The progress indicator is dismissed first, whatever the result code.
            activity.dismissProgress();
            int code = apiResult.getCode();
            String message = apiResult.getMessage();
            // Code 0 removes the claimed row, codes 17 and 20 replace the server message with
            // local strings, and any other code shows the server message as it is.
            if (code == 0) {
                getData().remove(item);
                notifyDataSetChanged();
                if (getData().size() == 0 && listener != null) {
                    listener.onListEmptied(getData().size());
                }
            } else if (code == 17) {
                message = activity.getString(R.string.string_394);
                activity.showToast(message);
            } else if (code == 20) {
                message = activity.getString(R.string.string_392);
                activity.showToast(message);
            } else {
                activity.showToast(message);
            }
        }
    }

}
