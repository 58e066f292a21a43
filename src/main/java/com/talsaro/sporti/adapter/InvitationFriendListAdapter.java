/*
 * Binds the friend-invitation list from ImageItem rows of four kinds: a friend row with avatar,
 * texts and a checkbox, a single-text row, a spacer and an empty-state row. The item type chooses
 * both the layout and the binding branch, and the spacer type has nothing to bind.
 */
package com.talsaro.sporti.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.ImageItem;

public class InvitationFriendListAdapter extends BaseMultiItemQuickAdapter<ImageItem, BaseViewHolder> {

    /**
     * The constructor's context is cast to ActivitySportBase, so passing any other Context type
     * throws ClassCastException.
     */
    private ActivitySportBase activity;

    public InvitationFriendListAdapter(Context context){
        super(null);
        activity = (ActivitySportBase)context;
        // Type 2 maps to a spacer layout that convert leaves as inflated; only types 1, 3 and 4
        // are bound.
        addItemType(1, R.layout.item_friend_list_item);
        addItemType(4, R.layout.item_list_one_text);
        addItemType(2, R.layout.item_me_info_space);
        addItemType(3, R.layout.layout_none_data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ImageItem item) {
        int type = item.type;
        switch (type) {
            case 1:
                helper.a(R.id.item_title, item.title);
                helper.a(R.id.item_subtitle, item.subtitle);
                SimpleDraweeView imageView = (SimpleDraweeView) helper.a(R.id.user_imageView);
                // A null bitmap falls back to the default head image.
                if (item.image == null)
                    imageView.setImageResource(R.mipmap.person_view_defaulthead);
                else
                    imageView.setImageBitmap(item.image);
                CheckBox checkBox = (CheckBox) helper.a(R.id.checkBox_item);
                // Both branches set the checkbox, so a reused row always matches this item's
                // selected flag.
                if (item.selected)
                    checkBox.setChecked(true);
                else
                    checkBox.setChecked(false);
                helper.a(new int[]{R.id.checkBox_item});
                break;
            case 4:
                helper.a(R.id.item_title, item.title);
                break;
            case 3:
                // The empty-state container is made visible and shows the item's title as its
                // message.
                helper.a(R.id.layout_none_data).setVisibility(View.VISIBLE);
                helper.a(R.id.tv_none_data, item.title);
                helper.a(new int[]{R.id.tv_none_data});
                break;
            default:
                break;
        }
    }
}
