/*
 * Binds the group-creation task list to six layouts and writes the user's edits back into the row
 * objects. Each change is reported to one OnItemChangeListener together with the id of the control
 * involved. The type 1 row mirrors its text field into item.target and has a clear button, a
 * highlight toggle and a know-more link. Types 2 and 3 toggle item.completed, and types 4 to 6
 * only display text. Toggles change the item and then call notifyDataSetChanged, so every visible
 * row rebinds from the updated data. The listener has to be set before the user interacts, because
 * every handler calls it directly.
 */
package com.talsaro.sporti.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.TaskListInfo;

public class GroupCreateAdapter extends BaseMultiItemQuickAdapter<TaskListInfo.TaskItem, BaseViewHolder> {

    private Context context;

    /**
     * Receives every edit and toggle from the rows.
     */
    private OnItemChangeListener listener;

    /**
     * Starts with no data and maps the six row types to their layouts.
     */
    public GroupCreateAdapter(Context context) {
        super(null);
        this.context = context;

        addItemType(1, R.layout.group_create_item_1);
        addItemType(2, R.layout.group_create_item_2);
        addItemType(3, R.layout.group_create_item_3);
        addItemType(4, R.layout.item_title);
        addItemType(5, R.layout.item_bgf8f8f8_text666666);
        addItemType(6, R.layout.layout_none_data);
    }

    /**
     * Does nothing for rows whose item type is zero or negative. Otherwise it binds the row
     * according to its type.
     */
    @Override
    protected void a(final BaseViewHolder helper, TaskListInfo.TaskItem item) {
        final TaskListInfo.TaskItem item_tmepdata = item;
        if (item.getItemType() <= 0) {
            return;
        }
        String title = item.title;
        String icon = item.icon;
        String info = item.info;
        String text = item.target;

        switch (item.getItemType()) {
            case 1: {
                final EditText et = (EditText) helper.a(R.id.item_editText);
                // The last watcher is stored in the field's tag and removed here. A recycled field
                // therefore stops writing into the item it showed before, and the setText below
                // fires no stale callback.
                Object oldWatcher = et.getTag(R.id.item_editText);
                if (oldWatcher instanceof TextWatcher) {
                    et.removeTextChangedListener((TextWatcher) oldWatcher);
                }
                // Setting the text before the new watcher is added keeps binding from reporting a
                // change.
                et.setText(text);
                helper.a(R.id.item_close_gray).setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
                TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Every edit is stored in target. Non-empty text reports the field's id
                        // and empty text reports the clear button's id, so the listener can tell
                        // typing apart from clearing.
                        item_tmepdata.target = s.toString();
                        if (s.length() > 0) {
                            helper.a(R.id.item_close_gray).setVisibility(View.VISIBLE);
                            listener.onItemChanged(item_tmepdata, R.id.item_editText);
                        } else {
                            helper.a(R.id.item_close_gray).setVisibility(View.GONE);
                            listener.onItemChanged(item_tmepdata, R.id.item_close_gray);
                        }
                    }
                };
                et.addTextChangedListener(watcher);
                et.setTag(R.id.item_editText, watcher);
                helper.a(R.id.item_close_gray).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setText("") runs the watcher, which reports the clear id for the empty
                        // text. With the call below, one tap reaches the listener twice with the
                        // same id.
                        et.setText("");
                        listener.onItemChanged(item_tmepdata, R.id.item_close_gray);
                    }
                });
                ImageView view = (ImageView) helper.a(R.id.lev_item_select_switch);
                // Level 1 when highlighted and 0 otherwise, so the drawable shows the matching
                // state.
                view.setImageLevel(item.highlighted ? 1 : 0);
                view.setOnClickListener(new ItemClickListener(item));
                helper.a(R.id.group_know_more).setOnClickListener(new ItemClickListener(item));

                break;
            }
            case 2: {
                if (!TextUtils.isEmpty(title)) {
                    helper.a(R.id.item_title, title);
                }

                if (!TextUtils.isEmpty(info)) {
                    helper.a(R.id.item_subtitle, info);
                }

                SimpleDraweeView groupImageView = (SimpleDraweeView) helper.a(R.id.group_imageView);
                String background = item.background;
                String backgroundAlt = item.backgroundAlt;
                // The remote images are used only when both URLs are present: background for
                // completed and backgroundAlt otherwise. If either URL is missing, the local
                // drawable is used with level 1 for completed and 0 for not completed.
                if (TextUtils.isEmpty(background) || TextUtils.isEmpty(backgroundAlt)) {
                    groupImageView.setImageResource(R.drawable.lev_group_item2_bg);
                    if (item.completed) {
                        groupImageView.getDrawable().setLevel(1);
                    } else {
                        groupImageView.getDrawable().setLevel(0);
                    }
                } else {
                    if (item.completed) {
                        groupImageView.setImageURI(background);
                    } else {
                        groupImageView.setImageURI(backgroundAlt);
                    }
                }
                groupImageView.setOnClickListener(new ItemClickListener(item));
                break;
            }
            case 3: {
                if (!TextUtils.isEmpty(title)) {
                    helper.a(R.id.item_name, title);
                }

                SimpleDraweeView iconView = (SimpleDraweeView) helper.a(R.id.group_user_imageView);
                if (!TextUtils.isEmpty(icon)) {
                    iconView.setImageURI(icon);
                } else {
                    iconView.setImageResource(R.mipmap.person_view_defaulthead);
                }

                CheckBox box = (CheckBox) helper.a(R.id.group_checkBox_item);
                // The box mirrors item.completed on every bind, so it stays correct after a
                // rebind.
                box.setChecked(item.completed);
                box.setOnClickListener(new ItemClickListener(item));
                // The whole row and the box share one toggle.
                helper.a(R.id.rel_group_task).setOnClickListener(new ItemClickListener(item));
                break;
            }
            case 4:
                if (!TextUtils.isEmpty(title)) {
                    helper.a(R.id.item_ic_task_text, title);
                }
                break;
            case 5:
                // Type 5 shows item.target rather than the title.
                if (!TextUtils.isEmpty(text)) {
                    helper.a(R.id.text_info, text);
                }
                break;
            case 6:
                if (!TextUtils.isEmpty(title)) {
                    helper.a(R.id.tv_none_data, title);
                }
                helper.a(R.id.layout_none_data).setVisibility(View.VISIBLE);
                break;
        }

    }


    public void setOnItemChangeListener(OnItemChangeListener listener) {
        this.listener = listener;
    }

    public interface OnItemChangeListener {
        void onItemChanged(TaskListInfo.TaskItem item, int layoutId);
    }

    /**
     * Applies a tap to its row's item according to the tapped view's id, then tells the listener.
     */
    private final class ItemClickListener implements View.OnClickListener {

        private TaskListInfo.TaskItem item;

        public ItemClickListener(TaskListInfo.TaskItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.group_know_more: {
                    listener.onItemChanged(item, R.id.group_know_more);
                    break;
                }
                case R.id.lev_item_select_switch: {
                    // Flips the highlight and rebinds all rows so the switch redraws at its new
                    // level, then reports the switch id.
                    if (item.highlighted) {
                        item.highlighted = false;
                    } else {
                        item.highlighted = true;
                    }
                    notifyDataSetChanged();
                    listener.onItemChanged(item, R.id.lev_item_select_switch);
                    break;
                }
                case R.id.group_checkBox_item:
                case R.id.rel_group_task: {

                    // Reports the row id when a task is unchecked and the checkbox id when it is
                    // checked, whichever view was tapped, so the id tells the listener the new
                    // state.
                    if (item.completed) {
                        item.completed = false;
                        listener.onItemChanged(item, R.id.rel_group_task);
                    } else {
                        item.completed = true;
                        listener.onItemChanged(item, R.id.group_checkBox_item);
                    }

                    GroupCreateAdapter.this.notifyDataSetChanged();

                    break;
                }
                case R.id.group_imageView: {
                    // Unlike the other toggles, the listener hears this tap before completed
                    // flips, so it still sees the old value.
                    listener.onItemChanged(item, R.id.group_imageView);
                    if (item.completed) {
                        item.completed = false;
                    } else {
                        item.completed = true;
                    }
                    GroupCreateAdapter.this.notifyDataSetChanged();
                    break;
                }
                default:
                    break;
            }
        }
    }
}
