/*
 * Binds a history list for one chosen HealthMetric. Each HealthReport row shows its update time, a
 * level description from HealthLevels.describeLevel, and the metric's value followed by its unit.
 * The value's color comes from getValueColor, which turns the level from getValueLevel into
 * yellow, green or orange, and gives green whenever AccountHelper.getVip() returns 0. setIndicator
 * only swaps the field and does not refresh the list itself, so the new metric shows in rows bound
 * after the change.
 */
package com.talsaro.sporti.health.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.R;
import com.talsaro.sporti.health.model.HealthReport;
import com.talsaro.sporti.health.data2.HealthLevels;
import com.talsaro.sporti.health.data2.HealthMetric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HealthHistorySingleDataAdapter
    extends BaseQuickAdapter<HealthReport, BaseViewHolder> {
  /**
   * getValueColor maps level 1 to yellow, level 2 to green and level 3 to orange.
   */
  public static final int COLOR_GREEN = Color.parseColor("#00B480");
  public static final int COLOR_YELLOW = Color.parseColor("#F3C145");
  public static final int COLOR_ORANGE = Color.parseColor("#FF6D25");

  /**
   * The indicator selects which report field convert prints and which HealthLevels function rates
   * it. The context is only passed on to describeLevel.
   */
  HealthMetric indicator;
  Context context;

  public HealthHistorySingleDataAdapter(
      Context c, int layoutResId, List<HealthReport> data, HealthMetric indicator) {
    super(layoutResId, data);
    this.indicator = indicator;
    this.context = c;
  }

  public void setIndicator(HealthMetric indicator) {
    this.indicator = indicator;
  }

  @Override
  protected void convert(BaseViewHolder baseViewHolder, HealthReport report) {
    TextView timeView = baseViewHolder.getView(R.id.heal_his_single_data_item_time);
    TextView descView = baseViewHolder.getView(R.id.heal_his_single_data_item_desc);
    TextView valueView = baseViewHolder.getView(R.id.heal_his_single_data_item_num);
    // A month-of-year pattern of M is not zero-padded, while the day still is. The other history
    // adapters use MM.
    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/M/dd HH:mm:ss");
    String timeStr = timeFormat.format(new Date(report.getUpdateTime()));
    timeView.setText(timeStr);

    String desc = HealthLevels.describeLevel(context,report, indicator);
    descView.setText(desc);

    // If the indicator matches none of the five cases, value stays empty and the row shows only a
    // space and the unit.
    String value = "";
    switch (indicator) {
      case Rate:
        value = Integer.toString(report.getHeartRate());
        break;
      case BoNumber:
        value = Integer.toString(report.getBloodOxygen());
        break;
      case BVNumber:
        // %.2f rounds to two decimals using the default locale, so 5.6 shows as "5.60". Some
        // locales use a decimal comma.
        value = String.format("%.2f", report.getBloodViscosity());
        break;
      case BloodPress:
        // Systolic is printed before diastolic, so 120 and 80 give "120/80".
        value = Integer.toString(report.getSystolicPressure()) + "/" + Integer.toString(report.getDiastolicPressure());
        break;
      case Bmi:
        value = String.format("%.2f", report.getBmi());
        break;
    }
    value += " " + HealthMetric.getUnit(indicator) ;
    valueView.setText(value);
    valueView.setTextColor(getValueColor(indicator, report));
  }

  /**
   * Any level other than 1, 2 or 3 keeps the initial green.
   */
  private static int getValueColor(HealthMetric indicator, HealthReport healthInfo) {
    int color = COLOR_GREEN;
    if (AccountHelper.getVip() == 0){
      return COLOR_GREEN;
    }
    switch (getValueLevel(indicator, healthInfo)) {
      case 1:
        {
          color = COLOR_YELLOW;
          break;
        }
      case 2:
        {
          color = COLOR_GREEN;
          break;
        }
      case 3:
        {
          color = COLOR_ORANGE;
          break;
        }
    }
    return color;
  }

  /**
   * The level starts at 2, so a metric with no case here rates as green.
   */
  private static int getValueLevel(HealthMetric indicator, HealthReport healthInfo) {
    int level = 2;
    switch (indicator) {
      case Rate:
        {
          level = HealthLevels.rateLevel(healthInfo.getHeartRate());
          break;
        }
      case BloodPress:
        {
          level =
              HealthLevels.bloodPressureLevel(
                  healthInfo.getSystolicPressure(), healthInfo.getDiastolicPressure());
          break;
        }
      case BVNumber:
        {
          // A syncFlags of 0 selects fastingGlucoseLevel, and any other value selects
          // postMealGlucoseLevel. Both are given the blood viscosity reading.
          if (healthInfo.getSyncFlags() == 0) { // 空腹
            level = HealthLevels.fastingGlucoseLevel(healthInfo.getBloodViscosity());
          } else {
            level = HealthLevels.postMealGlucoseLevel(healthInfo.getBloodViscosity());
          }
          break;
        }
      case BoNumber:
        {
          level = HealthLevels.oxygenLevel(healthInfo.getBloodOxygen());
          break;
        }
      case Bmi:
        {
          level = HealthLevels.bmiLevel(healthInfo.getBmi());
          break;
        }
    }
    return level;
  }
}
