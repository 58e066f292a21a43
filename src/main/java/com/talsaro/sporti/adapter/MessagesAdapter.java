package com.talsaro.sporti.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sporti.R;
import com.talsaro.sporti.api.DeepLinkData;
import com.talsaro.sporti.api.DeepLinkRouter;
import com.talsaro.sporti.bean.SystemMessage;
import com.talsaro.sporti.web.WebActivityDetail_;

public class MessagesAdapter extends BaseQuickAdapter<SystemMessage, BaseViewHolder> {

    /**
     * Used only by ActionClickListener to open the web screen or route a deep link.
     */
    private Context context;

    public MessagesAdapter(Context context) {
        super(R.layout.item_msg_detail);
        this.context = context;
    }

    @Override
    protected void a(BaseViewHolder helper, SystemMessage item) {
        // The timestamp goes through DateUtil.formatSmartDateTime before it reaches the holder.
        helper.a(R.id.message_time, DateUtil.formatSmartDateTime(item.timestamp));

        String title = item.title;
        // A null or empty title, body or action title is replaced by "" before it is handed to the
        // holder.
        helper.a(R.id.message_title, TextUtils.isEmpty(title) ? "" : title);

        String body = item.body;
        helper.a(R.id.message_body, TextUtils.isEmpty(body) ? "" : body);

        String jumpTitle = item.jumpTitle;
        helper.a(R.id.message_action_title, !TextUtils.isEmpty(jumpTitle) ? jumpTitle : "");
        // A new listener is made on each bind and holds this row's message.
        helper.a(R.id.message_action, new ActionClickListener(item));
    }

    public final class ActionClickListener implements View.OnClickListener {

        private SystemMessage message;

        public ActionClickListener(SystemMessage message) {
            this.message = message;
        }

        @Override
        public void onClick(View v) {
            String jumpUrl = message.jumpUrl;
            // A null or empty URL returns early, so nothing opens and no event is reported.
            if (TextUtils.isEmpty(jumpUrl)) {
                return;
            }
            if (jumpUrl.startsWith("http://") || jumpUrl.startsWith("https://")) {
                WebActivityDetail_.open(context, jumpUrl);
            } else {
                // Strings that are not web URLs go through DeepLinkData.parse. A null result skips
                // routing, but the event below is still sent.
                DeepLinkData parse = DeepLinkData.parse(jumpUrl);
                if (parse != null) {
                    DeepLinkRouter.open(context, parse);
                }
            }
            // The message type is shifted by one before it is reported, so type 0 is reported as
            // 1.
            EventReporter.reportEvent(129, 3, message.type + 1, null);
        }
    }

}
