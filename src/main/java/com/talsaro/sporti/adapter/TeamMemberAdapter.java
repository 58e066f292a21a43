/*
 * Binds team member rows in two layouts: type 9 for the member list and type 10 for the energy
 * ranking. Member rows show nick, avatar and an owner label. Ranking rows show nick, avatar, a
 * placement and an energy value. In both layouts, tapping the name or the avatar opens
 * ActivityUserinfo for that member through the shared UserClickListener. The activity passed to
 * the constructor supplies string resources and is the context used to launch the user page.
 */
package com.talsaro.sporti.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.ActivityUserinfo;
import com.talsaro.sporti.bean.GroupMemberInfo;
import com.talsaro.sporti.bean.GroupMemberInfo.MemberItem;

public class TeamMemberAdapter extends BaseMultiItemQuickAdapter<GroupMemberInfo.MemberItem, BaseViewHolder> {
    private ActivitySportBase activity;

    public TeamMemberAdapter(ActivitySportBase mActivity) {
        super(null);
        activity = mActivity;
        addItemType(9, R.layout.item_group_member);
        addItemType(10, R.layout.item_energy_rank);

    }

    /**
     * Item types other than 9 and 10 bind nothing.
     */
    @Override
    protected void convert(BaseViewHolder helper, MemberItem item) {

        String name = item.nick;
        int viewType = item.itemType;
        switch (viewType) {
            case 9:

                // An empty nick leaves the name view unchanged.
                if (!TextUtils.isEmpty(name)) {
                    helper.setText(R.id.member_people_name, name);
                }
                SimpleDraweeView avatarView = (SimpleDraweeView) helper.itemView.findViewById(R.id.member_people_photo);
                // Without an avatar URL, the default head image is shown, so a recycled view does
                // not keep another member's photo.
                if (!TextUtils.isEmpty(item.avatar)) {
                    avatarView.setImageURI(item.avatar);
                } else {
                    avatarView.setImageResource(R.mipmap.person_view_defaulthead);
                }

                // The owner label text is set only for the owner. For other members the label is
                // hidden with setVisible, which keeps its space.
                if (item.isOwner) {
                    String ownstr = activity.getResources().getString(R.string.string_925);
                    helper.setText(R.id.member_host, ownstr);
                } else {
                    helper.setVisible(R.id.member_host, false);
                }

                UserClickListener clickListener = new UserClickListener(item);
                helper.setOnClickListener(R.id.member_people_name, clickListener);
                helper.setOnClickListener(R.id.member_people_photo, clickListener);
                break;
            case 10:
                name = item.nick;
                String uid = String.valueOf(item.userId);

                // With an empty nick and a user id longer than four digits, a formatted label
                // built from the id's last four digits is shown instead. For example, id 1234567
                // gives "4567". Otherwise the nick is shown as is, even when it is empty.
                helper.setText(R.id.item_rank_nick, TextUtils.isEmpty(name) && uid.length() > 4 ?
                        activity.getString(R.string.string_678, uid.substring(uid.length() - 4)) : name);

                UserClickListener clickListener1 = new UserClickListener(item);
                helper.setOnClickListener(R.id.item_rank_nick, clickListener1);
                helper.setOnClickListener(R.id.item_rank_head, clickListener1);

                SimpleDraweeView headerIv = (SimpleDraweeView) helper.getView(R.id.item_rank_head);
                if (!TextUtils.isEmpty(item.avatar)) {
                    headerIv.setImageURI(Uri.parse(item.avatar));
                } else {
                    headerIv.setImageResource(R.mipmap.person_view_defaulthead);
                }


                TextView scoreText = (TextView) helper.itemView.findViewById(R.id.item_rank_score);

                // Positions 1 to 3 clear the text and show a rank icon on the left. Every other
                // position removes the icon and shows the number. Both parts are always set, so
                // recycled rows stay consistent.
                switch (item.position) {

                    case 1:
                        scoreText.setText(null);
                        scoreText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_rank_first, 0, 0, 0);
                        break;
                    case 2:
                        scoreText.setText(null);
                        scoreText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_rank_second, 0, 0, 0);
                        break;
                    case 3:
                        scoreText.setText(null);
                        scoreText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_rank_third, 0, 0, 0);
                        break;
                    default:
                        scoreText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        scoreText.setText(String.valueOf(item.position));
                        break;
                }

                helper.setText(R.id.item_rank_step, String.valueOf(item.energy));
                break;
        }

    }

    /**
     * Holds the member bound to the row, and on click opens that member's user page from the
     * adapter's activity.
     */
    private class UserClickListener implements View.OnClickListener {
        private MemberItem member;

        public UserClickListener(MemberItem member) {
            this.member = member;
        }

        @Override
        public void onClick(View v) {
            ActivityUserinfo.start(activity,member.userId);
        }
    }
}
