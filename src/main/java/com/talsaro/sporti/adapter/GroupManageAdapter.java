/*
 * Binds the rows of a group management list, where each row's item type picks one of nine layouts:
 * apply and member head grids, switches, labels, a rename field, and per-person apply and member
 * rows. Every row click goes through ItemClickListener, which updates switch or apply state on the
 * item, refreshes the list and then reports the item and the clicked view id to the single
 * ActionListener. The two nested grid adapters show the heads held in a row item's subItems or
 * extraItems, and they report their own clicks to that same listener. HeadHolder caches the child
 * views of their cells. The ActionListener has to be set before any click arrives.
 */
package com.talsaro.sporti.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.sport.health.util.DisplayUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.ActivityUserinfo;
import com.talsaro.sporti.bean.GroupMemberInfo;
import com.talsaro.sporti.widget.LeftSlideView;

import java.util.LinkedList;

public class GroupManageAdapter extends BaseMultiItemQuickAdapter<GroupMemberInfo.MemberItem, BaseViewHolder> implements LeftSlideView.SlidingButtonListener {
    /**
     * Used to inflate the head cells in the nested grid adapters; ApplyHeadAdapter casts it to
     * Activity, so it must be one.
     */
    private Context context;
    private GroupManageAdapter.ActionListener actionListener;

    /**
     * Data starts null and is supplied later through the base adapter; each addItemType call maps
     * a value returned by getItemType to the layout inflated for that row.
     */
    public GroupManageAdapter(Context context) {
        super(null);
        this.context = context;
        addItemType(1, R.layout.group_manage_item_apply_people);
        addItemType(2, R.layout.group_manage_item_member);
        addItemType(3, R.layout.group_manage_item_text_button);
        addItemType(4, R.layout.item_text999_bgf8f8f8);
        addItemType(5, R.layout.group_item_center_text_arrow);
        addItemType(6, R.layout.group_item_center_text_button);
        addItemType(7, R.layout.group_item_rename);
        addItemType(8, R.layout.group_manage_item_all_apply);
        addItemType(9, R.layout.group_manage_item_all_member);
    }

    @Override
    protected void convert(BaseViewHolder holder, final GroupMemberInfo.MemberItem item) {
        // Item types of zero or below have no registered layout here and get no binding.
        if (item.getItemType() <= 0) return;
        // nick and steps serve as the main and secondary label for whichever row type shows text.
        String text = item.nick;
        String info = item.steps;

        GridView gridView;
        ImageView imageView;
        EditText editText;
        SimpleDraweeView simpleDraweeView;
        TextView textView;
        switch (item.getItemType()) {
            case 2:
                gridView = holder.getView(R.id.gridView);
                // A new grid adapter is built on every bind over the row's subItems list, so the
                // grid reflects that list as it is at bind time.
                gridView.setAdapter(new MemberHeadAdapter(item.subItems));
                // The grid itself is made non-clickable and disabled; taps on heads are handled by
                // the listeners MemberHeadAdapter attaches to each head image.
                gridView.setClickable(false);
                gridView.setPressed(false);
                gridView.setEnabled(false);
                break;
            case 1:
                gridView = holder.getView(R.id.applyGridView);
                // extraItems is handed over by reference, so ApplyHeadAdapter removing an accepted
                // applicant also removes it from this row item.
                gridView.setAdapter(new ApplyHeadAdapter(item.extraItems));
                gridView.setClickable(false);
                gridView.setPressed(false);
                gridView.setEnabled(false);
                break;
            case 3:
                // Text is only written when non-empty, so an empty nick leaves whatever the label
                // already shows.
                if (!TextUtils.isEmpty(text)) {
                    holder.setText(R.id.text_group_name, text);
                }
                holder.getView(R.id.text_group_name).setOnClickListener(new ItemClickListener(item));

                imageView = holder.getView(R.id.lev_item_select_switch);
                // count drives the switch image level; ItemClickListener flips it between 0 and 1
                // on each tap.
                imageView.setImageLevel(item.count);
                imageView.setOnClickListener(new ItemClickListener(item));
                break;
            case 4:
                if (!TextUtils.isEmpty(text)) {
                    holder.setText(R.id.text_info, text);
                }
                break;
            case 5:
                if (!TextUtils.isEmpty(text)) {
                    holder.setText(R.id.text_info, text);
                }
                holder.getView(R.id.lin_text_arrow_bg).setOnClickListener(new ItemClickListener(item));
                break;
            case 6:
                if (!TextUtils.isEmpty(text)) {
                    holder.setText(R.id.group_item_text, text);
                }
                holder.getView(R.id.group_item_text).setOnClickListener(new ItemClickListener(item));
                break;
            case 7:
                final ImageView closeButton = holder.getView(R.id.item_close_gray);
                editText = holder.getView(R.id.item_editText);
                editText.setText(item.nick);
                // nick must be non-null here, since its length is used to put the cursor at the
                // end of the text.
                editText.setSelection(item.nick.length());
                // The watcher is added after setText, so filling in the current nick does not pass
                // through it.
                editText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The clear button follows the raw length, so text of only spaces still
                        // shows it even though the stored nick trims to empty.
                        if (s.length() > 0) {
                            closeButton.setVisibility(View.VISIBLE);
                        } else {
                            closeButton.setVisibility(View.GONE);
                        }

                        // Writing back on every change keeps item.nick equal to the trimmed field,
                        // which is what the listener receives when btn_ok is tapped.
                        item.nick = s.toString().trim();
                    }
                });
                closeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clearing goes through the watcher, which hides the clear button and sets
                        // nick to an empty string.
                        editText.setText("");
                    }
                });

                holder.getView(R.id.btn_ok).setOnClickListener(new ItemClickListener(item));
                break;
            case 8:
                if (!TextUtils.isEmpty(text)) {
                    holder.setText(R.id.item_title, text);
                }
                if (!TextUtils.isEmpty(info)) {
                    holder.setText(R.id.item_subtitle, info);
                }
                simpleDraweeView = holder.getView(R.id.user_img);
                if (!TextUtils.isEmpty(item.avatar)) {
                    simpleDraweeView.setImageURI(item.avatar);
                } else {
                    simpleDraweeView.setImageResource(R.mipmap.person_view_defaulthead);
                }
                simpleDraweeView.setOnClickListener(new ItemClickListener(item));

                textView = holder.getView(R.id.group_agreed);

                // score records the decision on an application: 1 after agree and 2 after refuse,
                // both set by ItemClickListener; any other value shows the agree and refuse
                // buttons instead of the status label.
                if (item.score == 1) {
                    textView.setText(mContext.getString(R.string.string_924));
                    holder.getView(R.id.group_agreed).setVisibility(View.VISIBLE);
                    holder.getView(R.id.item_agree).setVisibility(View.GONE);
                    holder.getView(R.id.item_refuse).setVisibility(View.GONE);
                } else if (item.score == 2) {
                    textView.setText(mContext.getString(R.string.string_923));
                    holder.getView(R.id.group_agreed).setVisibility(View.VISIBLE);
                    holder.getView(R.id.item_agree).setVisibility(View.GONE);
                    holder.getView(R.id.item_refuse).setVisibility(View.GONE);
                } else {
                    textView.setText("");
                    // INVISIBLE rather than GONE keeps the status label's space in the row while
                    // the buttons are shown.
                    holder.getView(R.id.group_agreed).setVisibility(View.INVISIBLE);
                    holder.getView(R.id.item_agree).setVisibility(View.VISIBLE);
                    holder.getView(R.id.item_refuse).setVisibility(View.VISIBLE);
                }

                holder.getView(R.id.item_agree).setOnClickListener(new ItemClickListener(item));
                holder.getView(R.id.item_refuse).setOnClickListener(new ItemClickListener(item));
                break;
            case 9:
                if (!TextUtils.isEmpty(text)) {
                    holder.setText(R.id.item_title, text);
                }
                // Unlike type 8, an empty subtitle is removed from the layout instead of keeping
                // its earlier text.
                if (!TextUtils.isEmpty(info)) {
                    holder.getView(R.id.item_subtitle).setVisibility(View.VISIBLE);
                    holder.setText(R.id.item_subtitle, info);
                } else {
                    holder.getView(R.id.item_subtitle).setVisibility(View.GONE);
                }
                simpleDraweeView = holder.getView(R.id.user_img);
                if (!TextUtils.isEmpty(item.avatar)) {
                    simpleDraweeView.setImageURI(item.avatar);
                } else {
                    simpleDraweeView.setImageResource(R.mipmap.person_view_defaulthead);
                }
                simpleDraweeView.setOnClickListener(new ItemClickListener(item));

                // visible decides whether the delete action is offered; when it is false no delete
                // listener is attached here.
                if (item.visible) {
                    holder.getView(R.id.tv_delete).setOnClickListener(new ItemClickListener(item));
                    holder.getView(R.id.tv_delete).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.tv_delete).setVisibility(View.GONE);
                }
                // The content fills the screen width so the delete button stays hidden until slid in
                holder.getView(R.id.layout_content).getLayoutParams().width = DisplayUtils.getScreenWidth(mContext);
                ((LeftSlideView) holder.getView(R.id.ll_item)).setSlidingButtonListener(this);

                holder.getView(R.id.layout_content).setOnClickListener(new ItemClickListener(item));
                break;
            default:
                break;
        }
    }

    /**
     * Must be set before the first click, because ItemClickListener and both head adapters call it
     * without a null check.
     */
    public void setActionListener(GroupManageAdapter.ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Required by the slide interface; this adapter takes no action when a row slides or its menu
     * opens.
     */
    @Override
    public void onSlide(LeftSlideView view) {

    }

    @Override
    public void onMenuOpened(View view) {

    }

    /**
     * One callback serves every clickable view; viewId is the resource id of the tapped view,
     * which tells the receiver which action was taken.
     */
    public interface ActionListener {
        void onItemAction(GroupMemberInfo.MemberItem item, int viewId);
    }

    /**
     * Holds the row item the clicked view was bound to, so the click acts on that item rather than
     * on a position.
     */
    private final class ItemClickListener implements View.OnClickListener {
        private GroupMemberInfo.MemberItem item;

        ItemClickListener(GroupMemberInfo.MemberItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lev_item_select_switch:
                    // Any count other than 1 becomes 1, so 0 gives 1, 1 gives 0 and 3 gives 1.
                    if (item.count == 1) {
                        item.count = 0;
                    } else {
                        item.count = 1;
                    }
                    // The list is refreshed before the listener runs, so the new count or score is
                    // already on the item when it is reported.
                    notifyDataSetChanged();
                    break;
                case R.id.item_agree:
                    item.score = 1;
                    notifyDataSetChanged();
                    break;
                case R.id.item_refuse:
                    item.score = 2;
                    notifyDataSetChanged();
                    break;
            }

            // Every click is forwarded, including ids with no case above, such as btn_ok,
            // tv_delete, user_img and the text rows.
            actionListener.onItemAction(item, v.getId());
        }

    }

    /**
     * Adapts the member heads of a type-2 row for its GridView, reading from that row item's
     * subItems list.
     */
    public class MemberHeadAdapter extends BaseAdapter {
        private LinkedList<GroupMemberInfo.MemberItem> items;

        public MemberHeadAdapter(LinkedList<GroupMemberInfo.MemberItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            HeadHolder holder;
            // New cells get a HeadHolder for their views; reused cells recover it from the tag set
            // at the end of an earlier getView.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_head_view_bottom_name, parent, false);
                holder = new HeadHolder();
                holder.nameText = (TextView) view.findViewById(R.id.head_name_text);
                holder.headImage = (SimpleDraweeView) view.findViewById(R.id.head_imgView);

            } else {
                holder = (HeadHolder) view.getTag();
            }

            if (!TextUtils.isEmpty(items.get(position).avatar)) {
                holder.headImage.setImageURI(items.get(position).avatar);
            } else {
                holder.headImage.setImageResource(R.mipmap.person_view_defaulthead);
            }

            // A userId above zero marks a real member, and tapping that member's head opens their
            // profile.
            if (items.get(position).userId > 0) {
                holder.nameText.setText(items.get(position).nick);
                holder.nameText.setVisibility(View.VISIBLE);

                holder.headImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // position is captured at bind time and the item is read from the list
                        // again when the head is tapped.
                        ActivityUserinfo.start(mContext, items.get(position).userId);
                    }
                });
            } else {
                // An entry without a user is the "add member" button
                holder.nameText.setVisibility(View.GONE);
                holder.headImage.setImageResource(R.mipmap.group_add_member);
                holder.headImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        actionListener.onItemAction(items.get(position), R.id.head_imgView);
                    }
                });
            }

            view.setTag(holder);
            return view;
        }
    }

    /**
     * Adapts the pending applicants of a type-1 row; each cell can accept its applicant, and the
     * last cell also carries a slide arrow.
     */
    public class ApplyHeadAdapter extends BaseAdapter {
        private LinkedList<GroupMemberInfo.MemberItem> items;

        public ApplyHeadAdapter(LinkedList<GroupMemberInfo.MemberItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            HeadHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_head_view_bottom_button, parent, false);
                // Screen width is measured only when a cell is inflated; each cell takes a fifth
                // of it with integer division, so 1082 px gives 216 px per cell and 432 px for the
                // last one.
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;
                // The last head is twice as wide to make room for the slide arrow
                if (position == items.size() - 1) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(width / 5 * 2, ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    view.setLayoutParams(new ViewGroup.LayoutParams(width / 5, ViewGroup.LayoutParams.MATCH_PARENT));
                }

                holder = new HeadHolder();
                holder.nameText = (TextView) view.findViewById(R.id.head_name_text);
                holder.headImage = (SimpleDraweeView) view.findViewById(R.id.head_imgView);
                // agreeIcon and slideIcon exist only in this layout, so MemberHeadAdapter leaves
                // them null in its holders.
                holder.agreeIcon = (ImageView) view.findViewById(R.id.group_icon_agreeadd);
                holder.slideIcon = (ImageView) view.findViewById(R.id.icon_slide_right);
            } else {
                holder = (HeadHolder) view.getTag();
            }

            if (!TextUtils.isEmpty(items.get(position).avatar)) {
                holder.headImage.setImageURI(items.get(position).avatar);
            } else {
                holder.headImage.setImageResource(R.mipmap.person_view_defaulthead);
            }

            // Both views are set visible on every bind so that a reused cell does not keep an
            // earlier visibility.
            holder.nameText.setVisibility(View.VISIBLE);
            holder.agreeIcon.setVisibility(View.VISIBLE);

            holder.nameText.setText(items.get(position).nick);
            holder.agreeIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // When the accepted applicant is the only one left, its count is set to 3
                    // before it is reported.
                    if (items.size() == 1) {
                        items.get(position).count = 3;
                    }

                    // The listener receives the item before it is removed; the removal then
                    // changes the row item's extraItems, and this grid is refreshed.
                    actionListener.onItemAction(items.get(position), R.id.group_icon_agreeadd);
                    items.remove(position);
                    notifyDataSetChanged();
                }
            });
            holder.headImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityUserinfo.start(mContext, items.get(position).userId);
                }
            });
            holder.slideIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onItemAction(items.get(position), R.id.icon_slide_right);
                }
            });

            // Only the last cell shows the slide arrow, which matches the double width given to it
            // at inflation.
            if (position == items.size() - 1) {
                holder.slideIcon.setVisibility(View.VISIBLE);
            } else {
                holder.slideIcon.setVisibility(View.GONE);
            }

            view.setTag(holder);
            return view;
        }
    }

    /**
     * Cached child views of one head cell, stored as that cell's tag.
     */
    private class HeadHolder {
        private ImageView agreeIcon;
        private ImageView slideIcon;
        private TextView nameText;
        private SimpleDraweeView headImage;
    }
}
