/*
 * Binds step-ranking rows of three kinds: other users' ranks, the current user's own row and a
 * refresh row. Rank and own rows go through the same field binders: medal, avatar, avatar shadow,
 * nick, age and gender, country, steps, description and like. Subclasses provide isDaily, which
 * selects whether cheat information comes from StepRankManager's day data or week data, and
 * canLike, which decides whether tapping like is wired up. A like tap sends the toggled status
 * through ApiClient. On success the item's status and count are updated in place and the like
 * views are bound again.
 */
package com.talsaro.sporti.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.CheatInfo;
import com.talsaro.sporti.bean.RankUser;
import com.talsaro.sporti.holder.EmptyHolder;
import com.talsaro.sporti.manager.StepRankManager;
import com.talsaro.sporti.statistics.StatsReporter;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public abstract class SportRankAdapter extends BaseMultiItemQuickAdapter<RankUser, BaseViewHolder> {

    private Context context;

    public SportRankAdapter(Context context) {
        super(null);
        this.context = context;

        addItemType(2, R.layout.item_sport_rank);
        addItemType(1, R.layout.item_sport_rank_mine);
        addItemType(3, R.layout.layout_sport_rank_refresh_step);


    }

    /**
     * The value from item.a() selects the branch. Values other than 2, 1 and 3 bind nothing.
     */
    @Override
    protected void convert(BaseViewHolder helper, RankUser item) {
        int type = item.a();

        switch (type) {
            case 2:
                bindRank(helper, item);
                break;
            case 1:
                bindMine(helper, item);
                break;
            case 3:
                bindRefreshStep(helper, item);
                break;
        }

    }

    /**
     * Each time the refresh row is bound it stamps the current time and reports the refresh button
     * as shown.
     */
    public void bindRefreshStep(BaseViewHolder helper, RankUser item) {
        setRefreshTime(helper);
        bindRefreshButton(helper);
    }

    private void bindMine(BaseViewHolder helper, RankUser item) {
        bindRankItem(helper, item);
    }

    /**
     * The time comes from the device clock and is formatted with the default locale, so it records
     * when the row was bound or tapped, not when the data was fetched.
     */
    private void setRefreshTime(final BaseViewHolder holder) {
        //显示最新更新时间
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = format.format(new Date(System.currentTimeMillis()));
        holder.setText(R.id.item_sport_rank_mine_time, time);
    }

    private void bindRefreshButton(final BaseViewHolder holder) {

        StatsReporter.reportRefreshShown();

        holder.getView(R.id.item_sport_rank_mine_refresh_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRefreshTime(holder);
                // The click only posts an EmptyHolder event on the default EventBus and updates
                // the time text. Any reloading of data is left to that event's subscribers.
                EventBus.getDefault().post(new EmptyHolder());


            }
        });
    }

    private void bindRank(BaseViewHolder helper, RankUser item) {
        bindRankItem(helper, item);
    }

    /**
     * A null item returns before any view is touched, so the row keeps whatever the recycled
     * holder last showed.
     */
    private void bindRankItem(BaseViewHolder helper, RankUser item) {

        if (item == null){
            return;
        }

        bindMedal(helper, item);
        bindAvatar(helper, item);
        bindAvatarShadow(helper, item);
        bindNick(helper, item);
        bindAgeGender(helper, item);
        bindCountry(helper, item);
        bindStep(helper, item);
        bindDesc(helper, item);
        bindLike(helper, item);

    }

    private void bindAvatar(BaseViewHolder helper, RankUser item) {
        SimpleDraweeView avatar = helper.getView(R.id.item_sport_rank_avatar);

        // Id parity picks one of two placeholder images per sex. In Java a negative odd id gives
        // -1 from % 2, so for example id -3 counts as even here.
        boolean odd = (item.getUserId()) % 2 == 1;
        //set avatar place holder
        switch (item.getSex()) {
            case 0:
                avatar.getHierarchy().setPlaceholderImage(odd ? R.mipmap.icon_sport_rank_man_1 : R.mipmap.icon_sport_rank_man_2);
                break;
            case 1:
                avatar.getHierarchy().setPlaceholderImage(odd ? R.mipmap.icon_sport_rank_woman_1 : R.mipmap.icon_sport_rank_woman_2);
                break;
        }
        avatar.setImageURI(item.getAvatar());
    }


    private void bindAvatarShadow(BaseViewHolder helper, RankUser item) {
        //当前用户作弊,显示头像边框
        if (isSelf(item.getUserId())) {
            helper.setVisible(R.id.item_sport_rank_avatar_shadow, true);
        } else {
            helper.setVisible(R.id.item_sport_rank_avatar_shadow, false);
        }
    }

    /**
     * Returns true only when userId equals the logged-in uid and the current board's cheat info
     * exists with a non-zero cheat status. For any other user it returns false without reading
     * rank data.
     */
    private boolean isSelf(int userId) {
        if (userId != AccountHelper.getUid()){
            return false;
        }

        CheatInfo cheatInfo;
        if (isDaily()) {
            cheatInfo = StepRankManager.getInstance().getDayRankData().getCheatInfo();
        } else {
            cheatInfo = StepRankManager.getInstance().getWeekRankData().getCheatInfo();
        }

        if ((cheatInfo == null) || (cheatInfo.getCheatStatus() == 0)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Ranks 1 to 3 show a medal image and hide the number. All other ranks hide the medal and show
     * the number, with 20000 or higher shown as the fixed text "100k+". For example, 19999 appears
     * as "19999".
     */
    private void bindMedal(BaseViewHolder helper, RankUser item) {
        switch (item.getRank()) {
            case 1:
                helper.setGone(R.id.item_sport_rank_num, false);
                helper.setVisible(R.id.item_sport_rank_medal, true);
                helper.setImageResource(R.id.item_sport_rank_medal, R.mipmap.icon_sport_rank_first);
                break;
            case 2:
                helper.setGone(R.id.item_sport_rank_num, false);
                helper.setVisible(R.id.item_sport_rank_medal, true);
                helper.setImageResource(R.id.item_sport_rank_medal, R.mipmap.icon_sport_rank_second);
                break;
            case 3:
                helper.setGone(R.id.item_sport_rank_num, false);
                helper.setVisible(R.id.item_sport_rank_medal, true);
                helper.setImageResource(R.id.item_sport_rank_medal, R.mipmap.icon_sport_rank_third);
                break;
            default:
                helper.setGone(R.id.item_sport_rank_medal, false);
                helper.setVisible(R.id.item_sport_rank_num, true);
                helper.setText(R.id.item_sport_rank_num, item.getRank() >= 20000 ? "100k+" : Integer.toString(item.getRank()));
                break;
        }

    }

    private void bindNick(BaseViewHolder helper, RankUser item) {

        // Names of 20 or more characters are cut to their first 19 characters plus an ellipsis.
        // For example, a 25-character nick shows 19 characters. getNick() must be non-null, since
        // length() is called on it.
        if (item.getNick().length() >= 20) {
            String newNick = item.getNick().substring(0, 19) + "……";
            helper.setText(R.id.item_sport_rank_nick, newNick);
        } else {
            helper.setText(R.id.item_sport_rank_nick, item.getNick());
        }

    }

    private void bindAgeGender(BaseViewHolder helper, RankUser item) {

        //set age
        helper.setText(R.id.item_sport_rank_person_age, Integer.toString(item.getAge()));

        //set gender
        switch (item.getSex()) {
            // As with the avatar, sex values other than 0 and 1 leave the previous gender icon in
            // place.
            case 0:
                helper.setImageResource(R.id.item_sport_rank_person_gender, R.mipmap.icon_sport_rank_male);
                break;
            case 1:
                helper.setImageResource(R.id.item_sport_rank_person_gender, R.mipmap.icon_sport_rank_female);
                break;
        }

    }

    private void bindCountry(BaseViewHolder helper, RankUser item) {
        helper.setText(R.id.item_sport_rank_person_country, item.getCy());
    }

    private void bindStep(BaseViewHolder helper, RankUser item) {
        // The step label and the raw step count are joined with a single space.
        helper.setText(R.id.item_sport_rank_step, context.getString(R.string.string_1394) + " " + item.getSteps());
    }

    private void bindDesc(BaseViewHolder helper, RankUser item) {

        // A flagged current user sees a fixed message. Everyone else sees a message built from the
        // step count after AppConfig.scaleValue.
        if (isSelf(item.getUserId())) {
            helper.setText(R.id.item_sport_rank_desc, context.getString(R.string.string_1425));
        } else {
            helper.setText(R.id.item_sport_rank_desc,
                    context.getString(R.string.string_1395,
                            Long.toString(AppConfig.getInstance().scaleValue(item.getSteps()))));
        }

    }

    private void bindLike(final BaseViewHolder helper, final RankUser item) {
        //like count
        if (item.getLikeNum() <= 0) {
            helper.setText(R.id.item_sport_rank_like_count, "like");
        } else if (item.getLikeNum() < 1000) {
            helper.setText(R.id.item_sport_rank_like_count, Long.toString(item.getLikeNum()));
        } else if (item.getLikeNum() < 1000000) {
            helper.setText(R.id.item_sport_rank_like_count, String.format("%.1f", ((float) item.getLikeNum() / 1000)) + "k");
        } else {
            helper.setText(R.id.item_sport_rank_like_count, String.format("%.1f", ((float) item.getLikeNum() / 1000000)) + "m");
        }

        // Status values other than 0 and 1 leave the like icon unchanged.
        if (item.getStatus() == 0) {
            helper.setImageResource(R.id.item_sport_rank_like_icon, R.mipmap.icon_sport_rank_dislike);
        } else if (item.getStatus() == 1) {

            helper.setImageResource(R.id.item_sport_rank_like_icon, R.mipmap.icon_sport_rank_like);
        }
        // When liking is disabled or the row is the flagged current user, no click listener is
        // attached in this bind.
        if (!canLike() || isSelf(item.getUserId())) {
            return;
        }
        View likeContainer = helper.getView(R.id.item_sport_rank_like_container);
        if (likeContainer!=null){
            likeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatsReporter.reportLikeClick();
                    postLike(helper, item);
                }
            });
        }

    }

    /**
     * The request sends the opposite of the current status: 1 sends 0 and any other value sends 1.
     * Local state changes only after the server reports success.
     */
    private void postLike(final BaseViewHolder helper, final RankUser item) {
        String url = StepRankManager.likeUrl;
        ParamMap map = new ParamMap();
        map.putLong("user_id", AccountHelper.getUid());
        map.putInt("like_user_id", item.getUserId());
        map.put("rank_date", currentRankDate());
        map.putInt("status", item.getStatus() == 1 ? 0 : 1);
        ApiClient.getInstance().request(url, map, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult result) {
                if (result.isSuccess()) {
                    if (item.getStatus() == 1) {
                        item.setStatus(0);
                        long like = item.getLikeNum() - 1;
                        // Unliking at a count of 0 stays at 0 instead of going negative.
                        like = like < 0 ? 0 : like;
                        item.setLikeNum(like);
                    } else {
                        item.setStatus(1);
                        item.setLikeNum(item.getLikeNum() + 1);
                    }
                    // Rebinding through the same holder refreshes the count text and icon, and
                    // attaches the listener again.
                    bindLike(helper, item);

                } else {
                    ToastUtils.showShortToast(AppContext.getContext(), result.getMessage());
                }
            }
        });
    }

    /**
     * The rank date is today's date as produced by DateUtil.formatDate with a null second
     * argument.
     */
    private String currentRankDate() {
        return DateUtil.formatDate(new Date(System.currentTimeMillis()),null);
    }

    /**
     * Chooses day rank data (true) or week rank data (false) for the cheat check in isSelf.
     */
    public abstract boolean isDaily();

    /**
     * When false, bindLike shows counts but attaches no tap handler.
     */
    public abstract boolean canLike();
}
