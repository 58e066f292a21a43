/*
 * Lists volume tasks in one registered layout, type 1, each showing a title, an optional picture,
 * its reward points and one-step progress. The status picks the button text, colour, background
 * level, progress and the "x/1" counter. Status 2 disables the button at full progress, 0 enables
 * it at zero progress, and any other status enables it at full progress. Clicks on enabled buttons
 * reach the OnTaskClickListener set through setListener.
 */
package com.talsaro.sporti.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.TaskList;

public class ExchangeVolumeAdapter extends BaseMultiItemQuickAdapter<TaskList.TaskItem, BaseViewHolder> {



    private Context context;
    private OnTaskClickListener listener;

    public ExchangeVolumeAdapter(Context context) {
        super(null);
        this.context = context;
        addItemType(1, R.layout.item_exchange_volume_task);
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskList.TaskItem item) {
        // Items of type 0 or below are skipped, leaving the reused row as it was.
        if (item.type <= 0) return;
        switch (item.type) {
            case 1:
                if (!TextUtils.isEmpty(item.title)) {
                    helper.setText(R.id.title, item.title);
                }
                SimpleDraweeView imageView = helper.getView(R.id.task_pic);
                // Reset to visible first, so a row hidden by an earlier item shows again when this
                // item has a picture.
                imageView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(item.pic))
                    imageView.setImageURI(item.pic);
                else
                    imageView.setVisibility(View.GONE);

                // A zero or negative integral clears the text, so a recycled row does not keep
                // another task's points. A value of 10 shows "+10".
                if (item.integral > 0) {
                    helper.setText(R.id.item_task_integral, "+" + item.integral);
                } else {
                    helper.setText(R.id.item_task_integral, "");
                }

                ProgressBar progressBar = helper.getView(R.id.progressBar2);
                TextView textView = helper.getView(R.id.btn_complete);
                // Status 2 sets no new click listener. The disabled button does not deliver
                // clicks, so an old listener stays unused.
                if (item.status == 2) {
                    textView.setText(R.string.string_805);
                    textView.setTextColor(context.getResources().getColor(R.color.color_9));
                    textView.setEnabled(false);
                    // Levels 1, 2 and 3 pick the button background for each status, so the
                    // button's background drawable must react to its level.
                    textView.getBackground().setLevel(1);
                    progressBar.setProgress(100);
                    helper.setText(R.id.item_text_task_degree, "1/1");
                } else if (item.status == 0) {
                    textView.setText(R.string.string_803);
                    textView.setTextColor(context.getResources().getColor(R.color.orange_color));
                    textView.setOnClickListener(new TaskClickListener(item));
                    textView.setEnabled(true);
                    progressBar.setProgress(0);
                    textView.getBackground().setLevel(2);
                    helper.setText(R.id.item_text_task_degree, "0/1");
                } else {
                    textView.setText(R.string.string_804);
                    textView.setTextColor(context.getResources().getColor(R.color.white));
                    textView.setOnClickListener(new TaskClickListener(item));
                    textView.setEnabled(true);
                    progressBar.setProgress(100);
                    textView.getBackground().setLevel(3);
                    helper.setText(R.id.item_text_task_degree, "1/1");

                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the task of the row as last bound, so the callback receives that task.
     */
    private final class TaskClickListener implements View.OnClickListener {
        private TaskList.TaskItem task;

        private TaskClickListener(TaskList.TaskItem task) {
            this.task = task;
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored while no listener is set. The field is read on each click, so
            // setListener also applies to rows already bound.
            if (listener != null) {
                listener.onTaskClick(task);
            }
        }
    }

    public void setListener(OnTaskClickListener listener) {
        this.listener = listener;
    }

    public interface OnTaskClickListener {
        void onTaskClick(TaskList.TaskItem task);
    }
}
