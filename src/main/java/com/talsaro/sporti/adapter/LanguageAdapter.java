/*
 * Binds one row per language label, with the label title as text. A selected label shows the
 * choice indicator and orange text; others hide the indicator and use black text. Colours come
 * from the app-wide context.
 */
package com.talsaro.sporti.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.LabelInfo;

public class LanguageAdapter extends BaseQuickAdapter<LabelInfo, BaseViewHolder> {

    public LanguageAdapter(){
        super(R.layout.item_language_choose);
    }

    @Override
    protected void convert(BaseViewHolder helper, LabelInfo item) {
        helper.a(R.id.tv_language, item.title);
        // Both branches set the indicator and colour, so a reused row never keeps the previous
        // label's selected look.
        if (item.selected) {
            helper.b(R.id.iv_language_choose_status, true);
            helper.d(R.id.tv_language, AppContext.getContext().getResources().getColor(R.color.orange_color));
        } else {
            helper.b(R.id.iv_language_choose_status, false);
            helper.d(R.id.tv_language, AppContext.getContext().getResources().getColor(R.color.but_black));
        }
    }
}
