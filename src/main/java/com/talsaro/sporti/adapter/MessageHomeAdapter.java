/*
 * Binds one row per message category. Types 0, 1 and 2 each pick an icon and a category title, and
 * the row shows the latest message title or a fallback string. The time appears only for a
 * positive timestamp, formatted by DateUtil.formatSmartDate. The unread badge's width, background
 * and text depend on how large the count is.
 */
package com.talsaro.sporti.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.util.DisplayUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.SystemMessage;

public class MessageHomeAdapter extends BaseQuickAdapter<SystemMessage, BaseViewHolder> {

    private Context context;

    public MessageHomeAdapter(Context context){
        super(R.layout.item_home_msg);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SystemMessage item) {

        String title = null;
        // Types other than 0, 1 and 2 leave iconId at 0 and title null, and these values are still
        // passed on below.
        int iconId = 0;
        int type = item.type;
        switch (type) {
            case 0:
                iconId = R.mipmap.ic_msg_system;
                title = context.getString(R.string.string_781);
                break;
            case 1:
                iconId = R.mipmap.ic_msg_assistant;
                title = context.getString(R.string.string_782);
                break;
            case 2:
                iconId = R.mipmap.ic_msg_dynamic;
                title = context.getString(R.string.string_783);
                break;
        }

        helper.b(R.id.item_msg_home_iv, iconId);
        helper.a(R.id.item_msg_home_title, title);
        // An empty message title falls back to string_786, so the content line is never blank.
        helper.a(R.id.item_msg_home_content, TextUtils.isEmpty(item.title) ? context.getString(R.string.string_786) : item.title);

        // A timestamp of zero or less hides the time view instead of formatting it.
        if (item.timestamp > 0) {
            helper.b(R.id.item_msg_home_time, true);
            helper.a(R.id.item_msg_home_time, DateUtil.formatSmartDate(item.timestamp));
        } else {
            helper.b(R.id.item_msg_home_time, false);
        }

        int unreadCount = item.unreadCount;
        // unreadCount drives the count badge; zero or below hides it.
        if (unreadCount <= 0) {
            helper.b(R.id.item_msg_home_num, false);
        } else {
            helper.b(R.id.item_msg_home_num,true);
            String content = null;
            TextView tv = (TextView) helper.a(R.id.item_msg_home_num);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            // The badge width steps with digit count: 1 to 9 use 16dp with the round background,
            // 10 to 99 use 30dp, and 100 or more use 34dp with the text capped at "99+", e.g. 150
            // shows "99+".
            if (unreadCount < 10) {
                lp.width = DisplayUtils.dip2px(context, 16.0F);
                tv.setBackgroundResource(R.drawable.shaper_red_num);
                content = String.valueOf(unreadCount);
            } else if (unreadCount <= 99) {
                lp.width = DisplayUtils.dip2px(context, 30.0F);
                tv.setBackgroundResource(R.drawable.shaper_msg_red_num);
                content = String.valueOf(unreadCount);
            } else {
                lp.width = DisplayUtils.dip2px(context, 34.0F);
                tv.setBackgroundResource(R.drawable.shaper_msg_red_num);
                content = String.valueOf(99) + "+";
            }
            // Handing back the edited params applies the new width and asks for a new layout pass,
            // so a reused badge does not keep an older width.
            tv.setLayoutParams(lp);
            helper.a(R.id.item_msg_home_num, content);
        }

    }
}
