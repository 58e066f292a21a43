/*
 * Lists recommended people as cards with a name, country, gender icon, age, avatar and follow
 * button, and handles only items of type 3. Each bind attaches a new AttentionClickListener. For a
 * user not yet followed it follows at once; for a followed user it asks for confirmation before
 * unfollowing. The network callback then flips the item's isFollowed flag and rebinds every row,
 * so the button styling is recomputed from the new flag.
 */
package com.talsaro.sporti.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.api.FriendsApi;
import com.talsaro.sporti.bean.HomeData;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;

public class RecomendPeopleAdapter extends BaseMultiItemQuickAdapter<HomeData.UserItem, BaseViewHolder> {

    private ActivitySportBase activity;

    public RecomendPeopleAdapter(ActivitySportBase activity) {
        super(null);
        this.activity = activity;
        // Only type 3 is paired with a layout, and the bind switch has no case for any other type.
        a(3, R.layout.item_recommend_people);
    }

    @Override
    protected void a(BaseViewHolder holder, HomeData.UserItem item) {
        switch (item.type) {
            case 3:
                String nick = item.nick;
                String birthday = item.birthday;
                String cy = item.cy;

                if (!TextUtils.isEmpty(nick)) {
                    holder.a(R.id.recommend_people_name, nick);
                }

                TextView countryView = holder.a.findViewById(R.id.recommend_people_country);
                // Rows can be reused, so visibility is set in both branches instead of only hiding
                // the view.
                if (!TextUtils.isEmpty(cy)) {
                    holder.a(R.id.recommend_people_country, cy);
                    countryView.setVisibility(View.VISIBLE);
                } else {
                    countryView.setVisibility(View.GONE);
                }

                TextView ageView = holder.a.findViewById(R.id.recommend_people_age);
                // Sex 1 picks the woman icon and any other value the man icon. The bounds are set
                // because setCompoundDrawables uses them as given.
                int drawableId = item.sex == 1 ? R.mipmap.ic_userinfo_woman : R.mipmap.ic_userinfo_man;
                Drawable ageDrawable = activity.getResources().getDrawable(drawableId);
                ageDrawable.setBounds(0, 0, ageDrawable.getMinimumWidth(), ageDrawable.getMinimumHeight());
                ageView.setCompoundDrawables(ageDrawable, null, null, null);
                // With a birthday, the text is the value DateUtil.yearsSince returns. Without one,
                // the text is cleared and the icon padding removed so a reused row shows no old
                // age.
                if (!TextUtils.isEmpty(birthday)) {
                    holder.a(R.id.recommend_people_age, String.valueOf(DateUtil.yearsSince(birthday)));
                } else {
                    ageView.setText("");
                    ageView.setCompoundDrawablePadding(0);
                }

                SimpleDraweeView headView = holder.a.findViewById(R.id.recommend_people_photo);
                headView.setImageURI(item.avatar);

                // A followed user gets bg_d8d8d8_stroke, string_744 and color_999999 for the
                // follow button. Anyone else gets shape_money_withdraw_foc, string_743 and white.
                if (item.isFollowed == 1) {
                    holder.c(R.id.recommend_people_attention, R.drawable.bg_d8d8d8_stroke);
                    holder.a(R.id.recommend_people_attention, R.string.string_744);
                    holder.d(R.id.recommend_people_attention, activity.getResources().getColor(R.color.color_999999));
                } else {
                    holder.c(R.id.recommend_people_attention, R.drawable.shape_money_withdraw_foc);
                    holder.a(R.id.recommend_people_attention, R.string.string_743);
                    holder.d(R.id.recommend_people_attention, activity.getResources().getColor(R.color.white));
                }

                // A fresh listener is made on each bind, so its cached dialog belongs to that bind
                // only.
                holder.a(R.id.recommend_people_attention, new AttentionClickListener(item));
                break;
        }
    }

    /**
     * Handles the follow button for one item and also serves as the callback for its follow and
     * unfollow requests.
     */
    private class AttentionClickListener implements View.OnClickListener, NetCallbacks.NetCallback {

        private HomeData.UserItem item;
        private ConfirmInfoDialog dialog;

        public AttentionClickListener(HomeData.UserItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.recommend_people_attention) {
                // For a followed user, one confirm dialog is built on the first click, and its
                // confirm starts the unfollow. Otherwise the follow request goes out at once.
                if (item.isFollowed == 1) {
                    if (item.isFollowed == 1) {
                        if (dialog == null) {
                            dialog = new ConfirmInfoDialog(activity);
                            dialog.setTitleText(activity.getString(R.string.string_769));
                            dialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    activity.showProgress();
                                    FriendsApi.unfollowUser(item.userId, AttentionClickListener.this);
                                }
                            });
                        }
                        // The dialog is skipped while the activity is finishing or while it is
                        // already showing.
                        if (!activity.isFinishing() && !dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                } else {
                    FriendsApi.followUser(item.userId, this);
                }
            }
        }

        /**
         * On success, isFollowed is flipped from its value before the request and the matching
         * toast is shown. On failure the flag stays as it was and the server message is shown.
         */
        @Override
        public void onNetFinished(ApiResult apiResult) {
            activity.dismissProgress();
            if (apiResult.isSuccess()) {
                if (item.isFollowed == 1) {
                    item.isFollowed = 0;
                    ToastUtils.showShortToast(activity, activity.getString(R.string.string_776));
                } else {
                    item.isFollowed = 1;
                    ToastUtils.showShortToast(activity, activity.getString(R.string.string_775));
                }
                notifyDataSetChanged();
            } else {
                activity.showToast(apiResult.getMessage());
            }
        }
    }
}
