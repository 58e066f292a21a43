/*
 * Binds the rows of a user-profile editing list: type 0 is a photo row with a title and image, and
 * type 1 is a text row with a title and value. The Context passed to the constructor supplies the
 * text used when a value is empty.
 */
package com.talsaro.sporti.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.ItemEntry;

public class UserModifyAdapter extends BaseMultiItemQuickAdapter<ItemEntry, BaseViewHolder> {

    private Context context;

    public UserModifyAdapter(Context context) {
        super(null);
        addItemType(0, R.layout.item_user_modify_photo);
        addItemType(1, R.layout.item_user_modify_normal);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ItemEntry item) {
        switch (item.type) {
            case 0:
                helper.setText(R.id.item_modity_photo_title, item.name);
                String url = item.iconUrl;
                // An empty URL skips loading, so the image view keeps whatever it showed before.
                if (!TextUtils.isEmpty(url)) {
                    SimpleDraweeView view = (SimpleDraweeView) helper.itemView.findViewById(R.id.item_modity_photo);
                    view.setImageURI(Uri.parse(url));
                }
                break;
            case 1:
                helper.setText(R.id.item_modity_title, item.name);
                String value = item.desc;
                // An empty desc is replaced with a fixed resource string, so the content view is
                // never left blank by this branch.
                if (TextUtils.isEmpty(value)) {
                    value = context.getString(R.string.string_20000095);
                }
                helper.setText(R.id.item_modity_content, value);
                break;
        }
    }
}
