/*
 * Shows a list of invited friends with five row types: an invite record with its date and reward,
 * a spacer, an empty row whose button closes the activity, a plain text row and a selectable
 * friend row with a checkbox. The context must be an ActivitySportBase.
 */
package com.talsaro.sporti.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.InvitedFriendsInfo;

public class FriendSuccessListAdapter extends BaseMultiItemQuickAdapter<InvitedFriendsInfo.FriendItem, BaseViewHolder>
{
    private ActivitySportBase activity;

    public FriendSuccessListAdapter(Context context)
    {
        super(null);
        this.activity = (ActivitySportBase) context;
        int[] itemLayouts = new int[]{R.layout.item_invite_success_nomal, R.layout.item_me_info_space,
                R.layout.item_rank_none, R.layout.item_text999_bgf8f8f8, R.layout.item_friend_list_item};
        // itemTypes[i] is registered with itemLayouts[i], so type 0 uses the first layout and type
        // 4 the last.
        int[] itemTypes = new int[]{0, 1, 2, 3, 4};
        for (int i = 0; i < itemTypes.length; i++)
        {
            addItemType(itemTypes[i], itemLayouts[i]);
        }

    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, InvitedFriendsInfo.FriendItem mfriendItem)
    {
        // Types 1 and values outside 0–4 bind nothing.
        switch (mfriendItem.type)
        {
            case 0:
                baseViewHolder.setText(R.id.item_title, mfriendItem.nick);
                // The subtitle is the localized label, a colon and inviteDate joined with no
                // spaces.
                baseViewHolder.setText(R.id.item_subtitle, activity.getString(R.string.string_441) + ":" +
                        mfriendItem.inviteDate);
                // For example, currencyName "C" and inviteReward 10 give "+C10".
                baseViewHolder.setText(R.id.text_right, "+" + mfriendItem.currencyName + mfriendItem.inviteReward);
                break;
            case 1:
                break;
            case 2:
                baseViewHolder.getView(R.id.item_rank_invite).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The button on the empty row closes the host activity.
                        activity.finish();
                    }
                });
                break;
            case 3:
                baseViewHolder.setText(R.id.text_info, mfriendItem.nick);
                break;
            case 4:
                baseViewHolder.setText(R.id.item_title, mfriendItem.nick);
                baseViewHolder.setText(R.id.item_subtitle, mfriendItem.phone);
                CheckBox box = (CheckBox) baseViewHolder.getView(R.id.checkBox_item);
                // The checkbox is set from selected on every bind, so recycled rows don't keep an
                // earlier check state.
                if (mfriendItem.selected)
                {
                    box.setChecked(true);
                }
                else
                {
                    box.setChecked(false);
                }
                baseViewHolder.a(new int[]{R.id.checkBox_item});
                break;
            default:
                break;
        }
    }
}
