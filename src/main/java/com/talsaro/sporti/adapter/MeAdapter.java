/*
 * Builds the profile page list: a header row (type 0) with nickname, id text, avatar, social
 * counts and new-item dots, normal menu rows (type 1) and spacer rows (type 2). The header's four
 * count areas share one MeItemClickListener bound to the header item. A click on fans, follows or
 * friends clears that category's new flag on the shared UserStats, opens ActivityFriendInterst
 * with a matching type, and redraws only if a flag was cleared, so the dot goes away. The likes
 * area opens the "/rank/friends" deep link instead.
 */
package com.talsaro.sporti.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.ActivityFriendInterst;
import com.talsaro.sporti.api.DeepLinkData;
import com.talsaro.sporti.api.DeepLinkRouter;
import com.talsaro.sporti.bean.ItemEntry;
import com.talsaro.sporti.bean.UserStats;

public class MeAdapter extends BaseMultiItemQuickAdapter<ItemEntry, BaseViewHolder> {

    /**
     * Launch context for the friend list screen opened from the header.
     */
    private Context context;

    public MeAdapter(Context context) {
        super(null);
        this.context = context;
        addItemType(0,R.layout.item_me_info_head);
        addItemType(2, R.layout.item_me_info_space);
        addItemType(1, R.layout.item_me_info_nomal);
    }

    @Override
    protected void convert(BaseViewHolder helper, ItemEntry item) {
        if (item.type == 0) {
            String name = item.name;
            String desc = item.desc;
            String iconUrl = item.iconUrl;
            // Nickname and id text are written only when non-empty.
            if (!TextUtils.isEmpty(name)) {
                helper.a(R.id.me_nick, name);
            }
            if (!TextUtils.isEmpty(desc)) {
                helper.a(R.id.me_yodo_id, desc);
            }

            // A positive item.width is passed for the login-way view; zero or less takes the
            // branch that passes false for it.
            if (item.width > 0) {
                helper.b(R.id.me_info_loginway, item.width);
            } else {
                helper.b(R.id.me_info_loginway, false);
            }

            if (!TextUtils.isEmpty(iconUrl)) {
                SimpleDraweeView image = (SimpleDraweeView) helper.a.findViewById(R.id.me_info_head_iv);
                image.setImageURI(Uri.parse(iconUrl));

            }

            UserStats stats = item.detail;
            // Counts and dots are set only when the header item carries stats.
            if (null != stats) {
                helper.a(R.id.me_fans_count, String.valueOf(stats.fansNum));
                helper.a(R.id.me_interst_count, String.valueOf(stats.followNum));
                helper.a(R.id.me_friend_count, String.valueOf(stats.friendsNum));
                helper.a(R.id.me_like_count, String.valueOf(stats.likes));

                // Each dot is shown only when its flag is exactly 1; any other value takes the
                // hide branch.
                if (stats.newFans == 1) {
                    helper.b(R.id.me_fans_red, true);
                } else {
                    helper.b(R.id.me_fans_red, false);
                }
                if (stats.newFollow == 1) {
                    helper.b(R.id.me_interst_red, true);
                } else {
                    helper.b(R.id.me_interst_red, false);
                }
                if (stats.newFriends == 1) {
                    helper.b(R.id.me_friend_red, true);
                } else {
                    helper.b(R.id.me_friend_red, false);
                }
            }

            // One listener serves all four areas and reads item.detail at click time, so it sees
            // flags cleared by earlier clicks.
            MeItemClickListener clickListener = new MeItemClickListener(item);
            helper.a(R.id.me_fans_rl, clickListener);
            helper.a(R.id.me_friend_rl, clickListener);
            helper.a(R.id.me_interst_rl, clickListener);
            helper.a(R.id.me_like_rl, clickListener);
        } else if (item.type == 1) {
            helper.b(R.id.item_me_nomal_img, item.width);
            helper.a(R.id.item_me_nomal_text, item.name);
            // The right-hand text is written only when desc is non-empty.
            if (!TextUtils.isEmpty(item.desc)) {
                helper.a(R.id.item_me_right_text, item.desc);
            }
        }
    }

    private class MeItemClickListener implements View.OnClickListener {

        private ItemEntry item;

        public MeItemClickListener(ItemEntry item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            // Type defaults to 0, so a click on an unrecognised id opens the same view as the
            // friends area.
            UserStats stats = this.item.detail;
            int type = 0;
            boolean flash = false;
            switch (view.getId()) {
                case R.id.me_fans_rl:
                    // Clearing the flag on the shared stats object is what hides the dot on the
                    // next bind; flash records that a redraw is needed.
                    if (null != stats && stats.newFans == 1) {
                        stats.newFans = 0;
                        flash = true;
                    }
                    type = 2;
                    break;
                case R.id.me_interst_rl:
                    if (null != stats && stats.newFollow == 1) {
                        stats.newFollow = 0;
                        flash = true;
                    }
                    type = 1;
                    break;
                case R.id.me_friend_rl:
                    if (null != stats && stats.newFriends == 1) {
                        stats.newFriends = 0;
                        flash = true;
                    }
                    type = 0;
                    break;
                // Returns early, so the likes area opens no friend list and causes no redraw.
                case R.id.me_like_rl:
                    DeepLinkData data = new DeepLinkData();
                    data.url = "/rank/friends";
                    DeepLinkRouter.open(mContext, data);
                    return;
                default:
                    break;
            }
            // Always opens the current account's own lists, with an empty string as the last
            // argument.
            ActivityFriendInterst.start(context, AccountHelper.getUid(), type, "");
            // A redraw happens only when a flag was cleared, so repeat clicks do not rebind the
            // whole list.
            if (flash) {
                notifyDataSetChanged();
            }
        }
    }

}
