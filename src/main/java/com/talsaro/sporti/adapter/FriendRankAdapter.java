/*
 * Shows a friend ranking list with three row types: a ranked user row, a spacer and an empty row
 * with an invite button. A user row shows a nickname (with a fallback made from the user id), an
 * avatar, a medal icon or a rank number, a score formatted by the adapter's type, and a like count
 * with a like state icon. Tapping the like area of another user's row sends a like request. On
 * success, the like state and count are toggled locally and the list is redrawn. Tapping the
 * avatar or the nickname opens that user's profile.
 */
package com.talsaro.sporti.adapter;

import android.content.Context;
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

public class FriendRankAdapter extends BaseMultiItemQuickAdapter<RankInfo.RankUser, BaseViewHolder>
{
    /**
     * Built once from AppConfig.apiHost when the class loads.
     */
    private static final String CLICK_LIKE = AppConfig.apiHost + "/sport/v2/click_sport_like";

    private ActivitySportBase activity;

    /**
     * Selects the score format (0 shows the raw value, 1 shows it as a double) and is also sent as
     * the "type" parameter of the like request.
     */
    private int type;

    public FriendRankAdapter(Context context, int type)
    {
        // Starts empty; type 0 is a ranked user, 1 a spacer and 2 the empty-list invite row.
        super(null);
        activity = (ActivitySportBase) context;
        this.type = type;
        addItemType(0, R.layout.item_rank_nomal);
        addItemType(1, R.layout.item_me_info_space);
        addItemType(2, R.layout.item_rank_none);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, final RankInfo.RankUser rankUser)
    {
        switch (rankUser.type)
        {
            case 0:
                String nickName = rankUser.nick;
                String idtemp = String.valueOf(rankUser.userId);
                // The fallback applies only when nick is empty and the id has more than four
                // digits. For example, userId 1234567 gives the format string filled with "4567";
                // a four-digit id keeps the empty nick.
                nickName = TextUtils.isEmpty(nickName) && idtemp.length() > 4 ? activity.getString(R.string.string_678, idtemp.substring(idtemp.length() - 4)) : nickName;
                baseViewHolder.setText(R.id.item_rank_nick, nickName);
                // One listener serves both the avatar and the nickname.
                RankItemClickListener clickListener = new RankItemClickListener(rankUser);
                baseViewHolder.setOnClickListener(R.id.item_rank_nick, clickListener);
                baseViewHolder.setOnClickListener(R.id.item_rank_head, clickListener);
                SimpleDraweeView imageViewHead = (SimpleDraweeView) baseViewHolder.convertView.findViewById(R.id.item_rank_head);
                if (!TextUtils.isEmpty(rankUser.avatar))
                    imageViewHead.setImageURI(Uri.parse(rankUser.avatar));
                else
                    imageViewHead.setImageResource(R.mipmap.person_view_defaulthead);
                TextView textViewRank = (TextView) baseViewHolder.convertView.findViewById(R.id.item_rank_score);
                // Ranks 1 to 3 clear the text and show an icon; other ranks clear the icon and
                // show the number. Both sides are set so recycled rows don't mix them.
                switch (rankUser.rank)
                {
                    case 1:
                        textViewRank.setText(null);
                        textViewRank.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_rank_first, 0, 0, 0);
                        break;
                    case 2:
                        textViewRank.setText(null);
                        textViewRank.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_rank_second, 0, 0, 0);
                        break;
                    case 3:
                        textViewRank.setText(null);
                        textViewRank.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_rank_third, 0, 0, 0);
                        break;
                    default:
                        textViewRank.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        textViewRank.setText(String.valueOf(rankUser.rank));
                        break;
                }
                if (type == 0)
                {
                    baseViewHolder.setText(R.id.item_rank_step, String.valueOf(rankUser.sport));
                }
                else if (type == 1)
                {
                    // For example, sport 1234 becomes the text "1234.0".
                    baseViewHolder.setText(R.id.item_rank_step, String.valueOf((double) rankUser.sport * 1000.0 / 1000.0));
                }
                baseViewHolder.setText(R.id.item_rank_explain, String.valueOf(rankUser.likes));
                if (rankUser.iLike == 1)
                    baseViewHolder.b(R.id.item_check_explain, R.mipmap.ic_explain);
                else
                    baseViewHolder.b(R.id.item_check_explain, R.mipmap.ic_unexplain);
                // The user's own row (isMe == 1) gets no like listener here; every other row gets
                // one.
                if (rankUser.isMe == 1)
                    baseViewHolder.c(R.id.item_rank_rl, false);
                else
                {
                    baseViewHolder.c(R.id.item_rank_rl, true);
                    baseViewHolder.setOnClickListener(R.id.item_rank_rl, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            EventReporter.reportEvent(125, 2, 1, null);
                            // Disabled until the response arrives, so repeated taps can't send
                            // duplicate requests. Both result branches enable it again.
                            view.setEnabled(false);
                            likeItem(view, rankUser);
                        }
                    });
                }
                break;
            case 1:
                break;
            case 2:
                baseViewHolder.getView(R.id.item_rank_invite).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The invite action is delegated to the host activity.
                        activity.onNavRightBnClicked();
                    }
                });
                break;
        }

    }

    /**
     * Sends one request to the same endpoint whether liking or unliking. The local state is
     * changed only after success: iLike 0 with likes 5 becomes iLike 1 with likes 6, and the
     * reverse subtracts one.
     */
    private void likeItem(final View view, final RankInfo.RankUser rankUser)
    {
        ParamMap params = new ParamMap();
        params.putLong("user_id", AccountHelper.getUid());
        params.putLong("friend_id", rankUser.userId);
        params.putInt("type", type);
        params.put("local_date", DateUtil.formatDate(new Date(), null));
        ApiClient.getInstance().request(CLICK_LIKE, params, new NetCallbacks.NetCallback()
        {
            @Override
            public void onNetFinished(ApiResult apiResult)
            {
                if (apiResult.isSuccess())
                {
                    if (rankUser.iLike == 0)
                    {
                        rankUser.iLike = 1;
                        rankUser.likes = rankUser.likes + 1;
                    }
                    else
                    {
                        rankUser.iLike = 0;
                        rankUser.likes = rankUser.likes - 1;
                    }
                    // Redraws every row so the new count and icon appear.
                    notifyDataSetChanged();
                    view.setEnabled(true);
                }
                else
                {
                    ToastUtils.showShortToast(activity, apiResult.getMessage());
                    view.setEnabled(true);
                }
            }
        });
    }

    private class RankItemClickListener implements View.OnClickListener
    {
        private RankInfo.RankUser item;

        public RankItemClickListener(RankInfo.RankUser item)
        {
            this.item = item;
        }

        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.item_rank_head:
                case R.id.item_rank_nick:
                    // Rows whose getItemType() returns 2 don't open a profile.
                    if (item.getItemType() != 2)
                    {
                        ActivityUserinfo.start(activity, item.userId);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
