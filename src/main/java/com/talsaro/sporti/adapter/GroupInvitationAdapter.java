/*
 * Lists group members to invite, using the checkbox row layout for each one: the avatar or the
 * default head, the nickname, and a checkbox reflecting item.checked. An empty nickname is written
 * as "" so a recycled row doesn't keep another member's name.
 */
package com.talsaro.sporti.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.GroupMemberInfo;

public class GroupInvitationAdapter extends BaseQuickAdapter<GroupMemberInfo.MemberItem, BaseViewHolder> {
    private Context context;

    public GroupInvitationAdapter(Context context) {
        super(R.layout.group_create_item_3);
        this.context = context;
    }

    @Override
    protected void a(BaseViewHolder helper, GroupMemberInfo.MemberItem item) {
        SimpleDraweeView iconView = (SimpleDraweeView) helper.a(R.id.group_user_imageView);
        String icon = item.avatar;
        if (!TextUtils.isEmpty(icon)) {
            iconView.setImageURI(Uri.parse(icon));
        } else {
            iconView.setImageResource(R.mipmap.person_view_defaulthead);
        }

        String itemName = item.nick;
        if (!TextUtils.isEmpty(itemName)) {
            helper.a(R.id.item_name, itemName);
        } else {
            helper.a(R.id.item_name, "");
        }
        helper.a(new int[]{R.id.group_checkBox_item});
        CheckBox box = (CheckBox) helper.a(R.id.group_checkBox_item);
        // Only checked 1 checks the box; any other value clears it.
        if (item.checked == 1) {
            box.setChecked(true);
        } else {
            box.setChecked(false);
        }
    }
}
