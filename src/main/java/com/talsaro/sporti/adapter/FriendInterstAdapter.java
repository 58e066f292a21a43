/*
 * Lists followed users with an avatar, a nickname and a follow action button styled by each user's
 * followed flag. Tapping the button follows directly when the user is not followed. When the user
 * is followed, tapping first asks for confirmation in a dialog and then unfollows. When the
 * request succeeds, the handler flips the flag, shows a toast and refreshes the whole list. The
 * Context passed in must be an ActivitySportBase, which also provides the progress indicator.
 */
package com.talsaro.sporti.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.api.FriendsApi;
import com.talsaro.sporti.bean.UserList;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;

public class FriendInterstAdapter extends BaseQuickAdapter<UserList.FollowUser, BaseViewHolder>
{

    private ActivitySportBase activity;

    public FriendInterstAdapter(Context context)
    {
        super(R.layout.item_friend_insterst);
        // The cast throws ClassCastException if the context is not an ActivitySportBase.
        this.activity = (ActivitySportBase) context;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, UserList.FollowUser followUser)
    {
        SimpleDraweeView imageViewHead = (SimpleDraweeView) baseViewHolder.convertView.findViewById(R.id.item_friend_insterst_head);
        String head = followUser.avatar;
        // An empty or null avatar falls back to the default head image.
        if (!TextUtils.isEmpty(head))
        {
            imageViewHead.setImageURI(Uri.parse(head));
        }
        else
        {
            imageViewHead.setImageResource(R.mipmap.person_view_defaulthead);
        }
        String nickName = followUser.nick;
        if (!TextUtils.isEmpty(nickName))
            baseViewHolder.setText(R.id.item_friend_insterst_nick, nickName);
        else
            baseViewHolder.setText(R.id.item_friend_insterst_nick, "");
        // Only followed == 1 gets the followed styling; any other value is styled as not followed.
        if (followUser.followed == 1)
        {
            baseViewHolder.c(R.id.item_friend_insterst_action, R.drawable.bg_d8d8d8_stroke);
            baseViewHolder.a(R.id.item_friend_insterst_action, R.string.string_744);
            baseViewHolder.d(R.id.item_friend_insterst_action, activity.getResources().getColor(R.color.color_999999));

        }
        else
        {
            baseViewHolder.c(R.id.item_friend_insterst_action, R.drawable.shape_money_withdraw_foc);
            baseViewHolder.a(R.id.item_friend_insterst_action, R.string.string_743);
            baseViewHolder.d(R.id.item_friend_insterst_action, activity.getResources().getColor(R.color.white));
        }
        // A new handler is made on each bind, tying the button to this row's user.
        baseViewHolder.setOnClickListener(R.id.item_friend_insterst_action, new InterstActionHandler(followUser));
    }

    public final class InterstActionHandler implements View.OnClickListener, NetCallbacks.NetCallback
    {
        private UserList.FollowUser interst;
        /**
         * Created on the first unfollow tap and reused for later taps on the same handler.
         */
        private ConfirmInfoDialog dialog;

        public InterstActionHandler(UserList.FollowUser interstItem)
        {
            interst = interstItem;
        }

        @Override
        public void onClick(View v)
        {
            if (interst.followed == 1)
            {
                if (dialog == null)
                {
                    dialog = new ConfirmInfoDialog(activity);
                    dialog.setTitleText(activity.getString(R.string.string_769));
                    dialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener()
                    {
                        @Override
                        public void onConfirm()
                        {
                            activity.showProgress();
                            FriendsApi.unfollowUser(interst.userId, InterstActionHandler.this);
                            EventReporter.reportEvent(127, 8, 1, null);
                        }
                    });
                }
                // Shows the dialog only when the activity is not finishing and the dialog is not
                // already visible, which avoids stacking it or showing it on a closing window.
                if (!activity.isFinishing() && !dialog.isShowing())
                {
                    dialog.show();
                }
            }
            else
            {
                activity.showProgress();
                FriendsApi.followUser(interst.userId, this);
                EventReporter.reportEvent(127, 7, 1, null);
            }
        }

        @Override
        public void onNetFinished(ApiResult apiResult)
        {
            // Progress is dismissed for every result, success or failure.
            activity.dismissProgress();
            if (apiResult.isSuccess())
            {
                // The new flag is derived from the current one (1 becomes 0, anything else becomes
                // 1), so the flag must not change while the request is pending.
                if (interst.followed == 1)
                {
                    interst.followed = 0;
                    ToastUtils.showShortToast(activity, activity.getString(R.string.string_776));
                }
                else
                {
                    interst.followed = 1;
                    ToastUtils.showShortToast(activity, activity.getString(R.string.string_775));
                }
                // The whole list is redrawn so the button style matches the new flag.
                FriendInterstAdapter.this.notifyDataSetChanged();
            }
            else
            {
                activity.showToast(apiResult.getMessage());
            }
        }
    }
}
