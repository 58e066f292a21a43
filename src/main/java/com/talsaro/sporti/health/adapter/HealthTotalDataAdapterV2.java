/*
 * Binds a health history list. Each HealthReport row shows its update time and a summary of its
 * blood and warning item counts, colored orange when either count is non-zero. VIP accounts also
 * get up to four slots for out-of-range metrics. The callback set up in the constructor takes a
 * position, reads the report there, and starts HealthReportDetailActivity for VIP accounts or
 * HealthReportActivity otherwise, passing the report id as a string. bindItem fills the slots
 * using the shownCount and hiddenCount fields. convert resets these to zero before its four
 * bindItem calls, so they only mean something inside one row's binding.
 */
package com.talsaro.sporti.health.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.R;
import com.talsaro.sporti.health.model.HealthReport;
import com.talsaro.sporti.health.data2.HealthLevels;
import com.talsaro.sporti.health.data2.HealthMetric;
import com.talsaro.sporti.health.view.HealthReportActivity;
import com.talsaro.sporti.health.view.HealthReportDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HealthTotalDataAdapterV2 extends BaseQuickAdapter<HealthReport,BaseViewHolder> {
    /**
     * shownCount is the number of level 1 or 3 metrics placed so far, which fill slots from 1
     * upward. hiddenCount is the number of level 2 metrics, which hide slots from 4 downward. Four
     * calls can never add up to more than 4, so the filled slots and the hidden slots never
     * overlap.
     */
    private int hiddenCount = 0;
    private int shownCount = 0;

    public HealthTotalDataAdapterV2(int layoutResId, List<HealthReport> data) {
        super(layoutResId, data);
        this.a(new b_2() {
            @Override
            public void b(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // Entries that are not a HealthReport are skipped, so the callback then does
                // nothing.
                Object object = baseQuickAdapter.getData().get(i);
                if (object != null && object instanceof HealthReport) {
                    HealthReport report = (HealthReport)object;
                    if (AccountHelper.getAccount().vip() == 1) {
                        HealthReportDetailActivity.start(mContext,String.valueOf(report.getReportId()));
                    } else {
                        HealthReportActivity.start(mContext,String.valueOf(report.getReportId()));
                    }
                }
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, HealthReport totalHealthInfo)  {
        TextView Tv_time= baseViewHolder.getView(R.id.tv_time_item_health_history_adapter);
        TextView Tv_content = baseViewHolder.getView(R.id.tv_content_item_health_history_adapter);

        Tv_time.setText(formatTime(totalHealthInfo.getUpdateTime()));
        int diastolicPressure = totalHealthInfo.getDiastolicPressure();
        int bloodOxygen = totalHealthInfo.getBloodOxygen();
        double bloodPoisteure = totalHealthInfo.getBloodViscosity();
        int systolicPressure = totalHealthInfo.getSystolicPressure();
        int temp = totalHealthInfo.getHeartRate();
        // Four cases: no items at all gives string_1203, and only warnings gives string_1205 with
        // the warning count. Only blood items gives string_1204 with the blood count. Both kinds
        // join the two formatted strings with a space, so 2 blood items and 1 warning format "2"
        // and "1". The counts are passed as Strings, so a %d placeholder in those resources would
        // throw.
        if (totalHealthInfo.bloodItems.size() == 0 && totalHealthInfo.warningItems.size() == 0) {
            Tv_content.setText( mContext.getString(R.string.string_1203));
        } else if (totalHealthInfo.bloodItems.size() == 0) {
           String text = String.format(mContext.getString(R.string.string_1205),String.valueOf(totalHealthInfo.warningItems.size()));
           Tv_content.setText(text);
        } else if (totalHealthInfo.warningItems.size() == 0) {
            String text = String.format(mContext.getString(R.string.string_1204),String.valueOf(totalHealthInfo.bloodItems.size()));
            Tv_content.setText(text);
        } else {
            String text = String.format(mContext.getString(R.string.string_1204),String.valueOf(totalHealthInfo.bloodItems.size()))+" "+String.format(mContext.getString(R.string.string_1205),String.valueOf(totalHealthInfo.warningItems.size() ));
            Tv_content.setText(text);
        }
        // The time and the summary share one color: dark when the report has no items, orange
        // otherwise.
        if (totalHealthInfo.warningItems.size() == 0&&totalHealthInfo.bloodItems.size() == 0) {
            Tv_time.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            Tv_content.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        } else {
            Tv_time.setTextColor(mContext.getResources().getColor(R.color.orange_color));
            Tv_content.setTextColor(mContext.getResources().getColor(R.color.orange_color));
        }


        // Non-VIP rows never touch the four slots, so the slots keep whatever the layout or a
        // recycled holder already shows.
        if (AccountHelper.getAccount().vip() == 1) {
            String heartRate = temp+mContext.getResources().getString(R.string.unit_bpm);
            String bloodPress = systolicPressure+"/"+diastolicPressure+mContext.getResources().getString(R.string.unit_mm_hg);
            String bloodOxygenStr = bloodOxygen+mContext.getResources().getString(R.string.unit_percentage);
            // The double is concatenated directly, so 4.5 prints as "4.5" with no fixed decimals.
            String bloodViscosity = bloodPoisteure+mContext.getResources().getString(R.string.unit_pressure);
            // The counters are fields that outlive one row. Without this reset, the next row would
            // start at 4 or more, match no slot case, and leave its slots as they were.
            hiddenCount = 0;
            shownCount = 0;
            // The call order fixes the slot order. For example, rate at level 2 hides slot 4, then
            // pressure at level 3 fills slot 1 with the high icon. Oxygen at level 2 then hides
            // slot 3, and viscosity at level 1 fills slot 2 with the low icon.
            bindItem(baseViewHolder,heartRate,totalHealthInfo, HealthMetric.Rate);
            bindItem(baseViewHolder,bloodPress,totalHealthInfo, HealthMetric.BloodPress);
            bindItem(baseViewHolder,bloodOxygenStr,totalHealthInfo, HealthMetric.BoNumber);
            bindItem(baseViewHolder,bloodViscosity,totalHealthInfo, HealthMetric.BVNumber);

        }

    }

    /**
     * A new formatter is built for each call, with the same pattern as the other history adapters.
     */
    private String formatTime(long timestamp){
        Date date = new Date(timestamp);
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return timeFormat.format(date);
    }

    /**
     * Rates one metric with HealthLevels.levelOf. Level 1 puts the value into the next free slot
     * with the low icon, level 3 does the same with the high icon, and level 2 hides the lowest
     * slot not yet hidden. Any other level changes no counter and touches no slot.
     */
    private void bindItem(BaseViewHolder baseViewHolder, String valueText, HealthReport healthInfo, HealthMetric metric) {
        int level = HealthLevels.levelOf(healthInfo,metric);
        switch(level) {
            case 1:
                shownCount++;
                switch(shownCount) {
                    case 1:
                        baseViewHolder.b(R.id.img_item1, HealthMetric.getIconRes(metric,false));
                        baseViewHolder.b(R.id.right_img1,R.mipmap.icon_health_low);
                        baseViewHolder.setText(R.id.text_item1,valueText);
                        baseViewHolder.b(R.id.item_lin_1,true);
                        break;
                    case 2:
                        baseViewHolder.b(R.id.img_item2,HealthMetric.getIconRes(metric,false));
                        baseViewHolder.b(R.id.right_img2,R.mipmap.icon_health_low);
                        baseViewHolder.setText(R.id.text_item2,valueText);
                        baseViewHolder.b(R.id.item_lin_2,true);
                        break;
                    case 3:
                        baseViewHolder.b(R.id.img_item3,HealthMetric.getIconRes(metric,false));
                        baseViewHolder.b(R.id.right_img3,R.mipmap.icon_health_low);
                        baseViewHolder.setText(R.id.text_item3,valueText);
                        baseViewHolder.b(R.id.item_lin_3,true);
                        break;
                    case 4:
                        baseViewHolder.b(R.id.img_item4,HealthMetric.getIconRes(metric,false));
                        baseViewHolder.b(R.id.right_img4,R.mipmap.icon_health_low);
                        baseViewHolder.setText(R.id.text_item4,valueText);
                        baseViewHolder.b(R.id.item_lin_4,true);
                        break;
                }
                break;
            case 2:
                // Hiding runs from slot 4 down to slot 1, so it stays below the slots filled from
                // the top.
                hiddenCount++;
                switch(hiddenCount) {
                    case 1:
                        baseViewHolder.getView(R.id.item_lin_4).setVisibility(View.GONE);
                        break;
                    case 2:
                        baseViewHolder.getView(R.id.item_lin_3).setVisibility(View.GONE);
                        break;
                    case 3:
                        baseViewHolder.getView(R.id.item_lin_2).setVisibility(View.GONE);
                        break;
                    case 4:
                        baseViewHolder.getView(R.id.item_lin_1).setVisibility(View.GONE);
                        break;
                }
                break;
            case 3:
                shownCount++;
                switch(shownCount) {
                    case 1:
                        baseViewHolder.b(R.id.img_item1, HealthMetric.getIconRes(metric,false));
                        baseViewHolder.b(R.id.right_img1,R.mipmap.icon_health_higth);
                        baseViewHolder.setText(R.id.text_item1,valueText);
                        baseViewHolder.b(R.id.item_lin_1,true);
                        break;
                    case 2:
                        baseViewHolder.b(R.id.img_item2,HealthMetric.getIconRes(metric,false));
                        baseViewHolder.b(R.id.right_img2,R.mipmap.icon_health_higth);
                        baseViewHolder.setText(R.id.text_item2,valueText);
                        baseViewHolder.b(R.id.item_lin_2,true);
                        break;
                    case 3:
                        baseViewHolder.b(R.id.img_item3,HealthMetric.getIconRes(metric,false));
                        baseViewHolder.b(R.id.right_img3,R.mipmap.icon_health_higth);
                        baseViewHolder.setText(R.id.text_item3,valueText);
                        baseViewHolder.b(R.id.item_lin_3,true);
                        break;
                    case 4:
                        baseViewHolder.b(R.id.img_item4,HealthMetric.getIconRes(metric,false));
                        baseViewHolder.b(R.id.right_img4,R.mipmap.icon_health_higth);
                        baseViewHolder.setText(R.id.text_item4,valueText);
                        baseViewHolder.b(R.id.item_lin_4,true);
                        break;
                }
                break;
        }
    }
}
