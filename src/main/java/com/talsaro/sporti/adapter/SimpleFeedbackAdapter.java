/*
 * Shows a list of feedback options with one layout per row, where each row's only content is the
 * OptionItem's text.
 */
package com.talsaro.sporti.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.OptionItem;

public class SimpleFeedbackAdapter extends BaseQuickAdapter<OptionItem, BaseViewHolder> {
    public SimpleFeedbackAdapter() {
        super(R.layout.pop_feedback_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, OptionItem item) {
        helper.setText(R.id.tv_feedback_item, item.text);
    }
}
