/*
 * Shows a group energy ranking. Type 0 rows are ranked users with a nickname, avatar, rank badge,
 * score and like control; type 2 rows hold an invite button that calls the host activity. The host
 * activity comes from each bound view's context, so the list must be shown inside an
 * ActivitySportBase. Tapping like on another user disables the control and posts to the like
 * endpoint. On success it flips the user's like state and count locally and rebinds; on failure it
 * shows the server message. The control is re-enabled either way. rankType picks how the score is
 * printed and is sent with each like.
 */
package com.talsaro.sporti.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.ActivityUserinfo;
import com.talsaro.sporti.bean.RankInfo;

import java.util.Date;

public class GroupEnergyAdapter extends BaseMultiItemQuickAdapter<RankInfo.RankUser, BaseViewHolder> {

    /**
     * Like endpoint, built from the configured API host.
     */
    private static final String clickLikeUrl = AppConfig.apiHost + "/sport/v2/click_sport_like";

    private ActivitySportBase activity;

    private int rankType;

    protected GroupEnergyAdapter() {
        super(null);
    }

    @Override
    protected void a(BaseViewHolder helper, final RankInfo.RankUser item) {
        // Refreshed on every bind. A context that isn't an ActivitySportBase fails this cast.
        activity = (ActivitySportBase) helper.a.getContext();
        int type = item.type;
        switch (type) {
            case 0:
                String nick = item.nick;
                String uid_str = String.valueOf(item.userId);
                // A user with no nickname and an id longer than four digits gets a name built from
                // the last four digits, so id 1234567 passes "4567" to the format string. Shorter
                // ids keep the empty nickname.
                if (TextUtils.isEmpty(nick) && uid_str.length() > 4) {
                    nick = activity.getString(R.string.string_678, uid_str.substring(uid_str.length() - 4));
                }
                helper.a(R.id.item_rank_nick, nick);

                RankItemClickListener listener = new RankItemClickListener(item);
                helper.a(R.id.item_rank_nick, listener);
                helper.a(R.id.item_rank_head, listener);

                SimpleDraweeView view = (SimpleDraweeView) helper.a.findViewById(R.id.item_rank_head);
                String avatar = item.avatar;
                if (!TextUtils.isEmpty(avatar)) {
                    view.setImageURI(Uri.parse(avatar));
                } else {
                    view.setImageResource(R.mipmap.person_view_defaulthead);
                }
                TextView rankView = (TextView) helper.a.findViewById(R.id.item_rank_score);
                int rank = item.rank;
                // Ranks 1 to 3 get a medal icon with the text cleared. Other ranks clear the icons
                // and show the number, because a recycled view may still carry a medal icon.
                switch (rank) {
                    case 1:
                        rankView.setText(null);
                        rankView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_rank_first, 0, 0, 0);
                        break;
                    case 2:
                        rankView.setText(null);
                        rankView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_rank_second, 0, 0, 0);
                        break;
                    case 3:
                        rankView.setText(null);
                        rankView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_rank_third, 0, 0, 0);
                        break;
                    default:
                        rankView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        rankView.setText(String.valueOf(rank));
                        break;
                }

                // rankType 0 prints the raw sport value. rankType 1 multiplies and divides by
                // 1000, which leaves the value unchanged, and prints it as a double, so 12 prints
                // as "12.0".
                switch (rankType) {
                    case 0:
                        helper.a(R.id.item_rank_step, String.valueOf(item.sport));
                        break;
                    case 1:
                        double kilometreDouble = item.sport * 1000.00d;
                        double result = kilometreDouble / 1000.00d;
                        helper.a(R.id.item_rank_step, String.valueOf(result));
                        break;
                }
                helper.a(R.id.item_rank_explain, String.valueOf(item.likes));
                // The liked icon shows only when iLike is 1.
                if (item.iLike == 1) {
                    helper.b(R.id.item_check_explain, R.mipmap.ic_explain);
                } else {
                    helper.b(R.id.item_check_explain, R.mipmap.ic_unexplain);
                }

                if (item.isMe == 1) {
                    helper.c(R.id.item_rank_rl, false);
                } else { // 只能给别人点赞，不能给自己点赞
                    helper.c(R.id.item_rank_rl, true);
                    helper.a(R.id.item_rank_rl, new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            EventReporter.reportEvent(125, 2, 1, null);//1 点赞按钮
                            // Disabled until the request returns, so repeated taps can't send
                            // overlapping likes.
                            v.setEnabled(false);
                            sendLike(v, item);
                        }
                    });
                }

                break;
            case 2:
                helper.a(R.id.item_rank_invite).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.onNavRightBnClicked();
                    }
                });
                break;
        }
    }

    /**
     * Sends the current user's id, the ranked user's id, rankType and today's date formatted by
     * DateUtil. On success the like state is toggled: iLike 0 becomes 1 and adds a like, while 1
     * becomes 0 and removes one, so 7 likes go to 6 when un-liking.
     */
    private void sendLike(final View view, final RankInfo.RankUser user) {

        ParamMap params = new ParamMap();
        params.putLong("user_id", AccountHelper.getUid());
        params.putLong("friend_id", user.userId);
        params.putInt("type", rankType);
        params.put("local_date", DateUtil.formatDate(new Date(), null));

        ApiClient.getInstance().request(clickLikeUrl, params, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult result) {
                if (result.isSuccess()) {
                    if (user.iLike == 0) {
                        user.iLike = 1;
                        user.likes++;
                    } else {
                        user.iLike = 0;
                        user.likes--;
                    }
                    notifyDataSetChanged();
                    view.setEnabled(true);
                } else {
                    ToastUtils.showShortToast(activity, result.getMessage());
                    view.setEnabled(true);
                }
            }
        });
    }

    /**
     * Opens the user's profile when their avatar or nickname is tapped, except on type 2 rows.
     */
    private class RankItemClickListener implements View.OnClickListener {

        private RankInfo.RankUser rankItem;

        public RankItemClickListener(RankInfo.RankUser rankItem) {
            this.rankItem = rankItem;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_rank_head:
                case R.id.item_rank_nick:
                    if (rankItem.getItemType() != 2) {
                        ActivityUserinfo.start(activity, rankItem.userId);
                    }
                    break;
            }
        }
    }
}
