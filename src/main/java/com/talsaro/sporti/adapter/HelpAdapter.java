/*
 * Binds help screen rows of three registered types, filling either a section title or an entry
 * with an image, a subtitle and a copy button. The copy button puts the entry's subtitle on the
 * clipboard and confirms with a toast.
 */
package com.talsaro.sporti.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.SelectableItem;

public class HelpAdapter extends BaseMultiItemQuickAdapter<SelectableItem, BaseViewHolder> {
    private Context context;

    public HelpAdapter(Context context) {
        super(null);
        this.context = context;
        addItemType(1, R.layout.help_item_select);
        addItemType(0, R.layout.help_item_nomal);
        addItemType(2, R.layout.help_item_section);
    }

    /**
     * Keeps the row item so that the copied text is the subtitle of the row whose button was
     * tapped.
     */
    private class SelectlCopy implements View.OnClickListener {
        private SelectableItem item;

        public SelectlCopy(SelectableItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // The clipboard is taken from the application context, while the toast uses the
            // adapter's own context.
            ClipboardManager cmb = (ClipboardManager) AppContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("help_clip", item.subtitle);
            cmb.setPrimaryClip(clip);
            ToastUtils.showShortToast(context, context.getString(R.string.string_10000024));
        }
    }


    @Override
    protected void convert(BaseViewHolder holder, final SelectableItem item) {
        // Binding switches on item.type; any value without a case leaves the inflated layout
        // unchanged.
        switch (item.type) {
            case 1:
                holder.setText(R.id.item_help_section, item.title);
                break;
            case 2:
                SimpleDraweeView simpleDraweeView = (SimpleDraweeView) holder.convertView.findViewById(R.id.item_help_iv);
                // hint holds the image address for this row and is parsed into a Uri for the image
                // view.
                simpleDraweeView.setImageURI(Uri.parse(item.hint));
                holder.setText(R.id.item_title, item.subtitle);
                holder.setOnClickListener(R.id.item_help_copy, new SelectlCopy(item));
                break;

        }

    }
}
