/*
 * Binds each plan detail into a video card: a formatted duration, week and day labels, a flag icon
 * and a thumbnail. The thumbnail is loaded through Fresco with a decode size of 120 dp square, or
 * replaced by a placeholder image when the detail has no picture URL.
 */
package com.talsaro.sporti.fitness.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.util.DisplayUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.fitness.model.PlanHomepage;

public class SportScienceDetailAdapter extends BaseQuickAdapter<PlanHomepage.PlanItem.PlanDetail, BaseViewHolder> {

    private Context context;

    public SportScienceDetailAdapter(Context context) {
        super(R.layout.item_sport_video_detail);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, PlanHomepage.PlanItem.PlanDetail item) {

        // costTime is multiplied by 1000L, so the product is a long rather than an int before
        // formatting; for example 90 becomes 90000.
        helper.setText(R.id.video_time , DateUtil.formatDuration(item.costTime * 1000L));
        helper.setText(R.id.week_num ,"Week " + String.valueOf(item.weekIndex));
        helper.setText(R.id.day_num , "Day " + String.valueOf(item.dayIndex));

        SimpleDraweeView image = (SimpleDraweeView) helper.getView(R.id.video_img);
        // The 120 dp is converted to pixels by DisplayUtils and used below as both the width and
        // the height of the resize.
        int imageSize = DisplayUtils.dip2px(mContext, 120.0F);

        ImageView picFlag = (ImageView) helper.getView(R.id.video_flag);
        // The flag shows only when memberFlag is not 1 and isFree is 1. Every branch sets the
        // visibility explicitly, so a recycled view never keeps the state of an earlier item.
        if (item.memberFlag == 1) {
            picFlag.setVisibility(View.GONE);
        } else {
            if (item.isFree == 1) {
                picFlag.setVisibility(View.VISIBLE);
            } else {
                picFlag.setVisibility(View.GONE);
            }
        }

        // Without a URL the placeholder drawable is shown and no Fresco request is made.
        if (TextUtils.isEmpty(item.picUrl)) {
            image.setImageResource(R.mipmap.default_place_holder);
        } else {
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(item.picUrl))
                    .setResizeOptions(new ResizeOptions(imageSize, imageSize)).build();

            // Passing the view's current controller through setOldController lets Fresco reuse it
            // when the view is recycled; animated images start playing on their own.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(image.getController()).setImageRequest(request)
                    .setAutoPlayAnimations(true).build();
            image.setController(controller);
        }
    }
}
