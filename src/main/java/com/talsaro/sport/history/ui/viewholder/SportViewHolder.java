/*
 * Binds one row of a history list that shows either a month header or a day's step or run entry,
 * switching between the two with headStatusDisplay. The caller fills the day views through
 * setStepData or setRunData, or the header views through the set...DataMore methods. The day
 * binders end in setProgress, which maps a count onto a bar that fills by halves. Taps on either
 * sub-view reach the OnItemListenner given to setOnItemListener.
 */
package com.talsaro.sport.history.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sport.R;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.steps.GroupRunStep;
import com.talsaro.sport.health.base.entity.run.RunRecord;
import com.talsaro.sport.health.data.RunFormatUtils;
import com.talsaro.sport.health.data.StepMetrics;
import com.talsaro.sport.health.util.RoundingDecimalFormat;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class SportViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Static, so every holder shares one formatter; it prints values already divided by 1000 with
     * two decimals, e.g. 5230 / 1000d shows as 5.23.
     */
    public static DecimalFormat decimalFormat = new RoundingDecimalFormat("#0.00");

    private TextView dateTextView;
    private TextView paceTextView;
    private TextView distanceTextView;
    private TextView distanceUnitTextView;
    private ProgressBar progressBar;
    private TextView calTextView;
    private TextView unitTextView;
    private ImageView iconImg;
    private TextView cheatTextView;

    private TextView monTextView;
    private TextView monDataTextView;
    private TextView monDataUnitTextView;
    private TextView monthCheatTextView;

    private View viewHeadSticy;
    private View veiwSprotData;

    /**
     * Each formatter is given a record time times 1000, because format of a Long reads it as epoch
     * milliseconds while the records store seconds.
     */
    private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
    private SimpleDateFormat dayFormat = new SimpleDateFormat("MM-dd");
    private SimpleDateFormat dayRunFormat = new SimpleDateFormat("MM-dd HH:mm");


    /**
     * Stays null until setOnItemListener is called, and onClick ignores taps until then.
     */
    private OnItemListenner listenner;


    public SportViewHolder(View itemView) {
        super(itemView);

        viewHeadSticy = itemView.findViewById(R.id.item_data_head_sticky);
        veiwSprotData = itemView.findViewById(R.id.item_sport_data);


        dateTextView = (TextView) itemView.findViewById(R.id.tv_date);
        paceTextView = (TextView) itemView.findViewById(R.id.tv_pace);
        distanceTextView = (TextView) itemView.findViewById(R.id.tv_step);
        progressBar = (ProgressBar) itemView.findViewById(R.id.pg_sport);
        distanceUnitTextView = (TextView) itemView.findViewById(R.id.tv_distence_unit);
        unitTextView = (TextView) itemView.findViewById(R.id.tv_unit);
        calTextView = (TextView) itemView.findViewById(R.id.tv_cal);
        iconImg = (ImageView) itemView.findViewById(R.id.iv_type_icon);
        cheatTextView = (TextView) itemView.findViewById(R.id.tv_cheat_status);

        monTextView = (TextView) itemView.findViewById(R.id.tv_mon);
        monDataTextView = (TextView) itemView.findViewById(R.id.tv_mon_data);
        monDataUnitTextView = (TextView) itemView.findViewById(R.id.tv_mon_data_unit);
        monthCheatTextView = (TextView) itemView.findViewById(R.id.tv_month_cheat_status);

        // Both sub-views share this one handler, and onClick tells them apart by view id.
        viewHeadSticy.setOnClickListener(this);
        veiwSprotData.setOnClickListener(this);
    }


    public static final String CONTENT_HAS_STICKY_VIEW = "has_view";
    public static final String CONTENT_NONE_STICKY_VIEW = "none_view";
    public static final String CONTENT_FISTER_STICKY_VIEW = "firster_view";

    /**
     * True shows only the month header and false only the data row. Nothing changes if either view
     * is missing from the inflated layout.
     */
    public void headStatusDisplay(boolean add) {
        if (viewHeadSticy != null && veiwSprotData != null) {
            if (add) {
                //显示头部
                viewHeadSticy.setVisibility(View.VISIBLE);
                veiwSprotData.setVisibility(View.GONE);
            } else {
                viewHeadSticy.setVisibility(View.GONE);
                veiwSprotData.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Section size for step progress: every 10000 steps fills half of what is left of the bar.
     */
    private static final int STEP_BASE_TYPE = 10000;

    public void setStepData(GroupRunStep groupRunStep, int maxStep) {

        // The time is in seconds, hence the multiplication by 1000 before formatting as month and
        // day.
        dateTextView.setText(dayFormat.format(groupRunStep.getTime() * 1000l));

        // The step count, converted to float, goes through StepMetrics, and the resulting number
        // is shown in the pace view. The distance view shows the raw step count.
        float stepCount = StepMetrics.getInstance().stepsToFloat(groupRunStep.getStep());
        int calories = StepMetrics.getInstance().calcStepSectionCount(stepCount);

        paceTextView.setText(calories + "");
        distanceTextView.setText(groupRunStep.getStep() + "");

        distanceUnitTextView.setText(itemView.getContext().getString(R.string.string_266));

        unitTextView.setText(itemView.getContext().getString(R.string.string_10000076));

        // True lets setProgress switch to the highlighted drawable once the day reaches 10000
        // steps.
        setProgress(groupRunStep.getStep(), STEP_BASE_TYPE, true);
    }

    public void setOnItemListener(OnItemListenner listenner) {
        this.listenner = listenner;
    }

    public void setRunData(RunRecord runRecord, double maxDistance) {

        dateTextView.setText(dayRunFormat.format(runRecord.getTime() * 1000l));
        // Distance is shown divided by 1000 with two decimals.
        distanceTextView.setText(decimalFormat.format(runRecord.getDistance() / 1000d));
        distanceUnitTextView.setText(itemView.getContext().getString(R.string.string_10000044));

        //隐藏预估消耗卡路里
        calTextView.setVisibility(View.GONE);

        // Kinds 0 and 1 differ only in the icon; both show the pace from RunFormatUtils, with
        // distance truncated to int and cost time to long.
        if (runRecord.getKindId() == 0L) {
            iconImg.setImageResource(R.mipmap.ic_timeline_run_outdoor);
            unitTextView.setText(itemView.getContext().getString(R.string.string_282));
            paceTextView.setText(RunFormatUtils.formatPace((int) runRecord.getDistance(), (long) runRecord.getCostTime()) + "");
        } else if (runRecord.getKindId() == 1L) {
            iconImg.setImageResource(R.mipmap.ic_timeline_run_in);
            unitTextView.setText(itemView.getContext().getString(R.string.string_282));
            paceTextView.setText(RunFormatUtils.formatPace((int) runRecord.getDistance(), (long) runRecord.getCostTime()) + "");
        }

        // Any nonzero status shows the cheat label. It is set back to GONE otherwise, so a reused
        // holder does not keep the label from an earlier record.
        if (runRecord.getStatus() != 0) {
            cheatTextView.setVisibility(View.VISIBLE);
        } else {
            cheatTextView.setVisibility(View.GONE);
        }

        // Run bar sections are 5000 distance units, and false keeps whatever progress drawable is
        // already set.
        setProgress((int) runRecord.getDistance(), 5000, false);
    }


    /**
     * The month comes from the group's time, and the step total is shown as passed in by the
     * caller.
     */
    public void setStepDataMore(GroupRunStep groupRunStep, int monthSteps) {
        monTextView.setText(monthFormat.format(groupRunStep.getTime() * 1000L));
        monDataTextView.setText(String.valueOf(monthSteps));
        monDataUnitTextView.setText(itemView.getContext().getString(R.string.string_266));
    }


    public void setRunDataMore(RunRecord monthRecord, double monthDistance) {

        // Same cheat-label rule as for day rows, but applied to the month header's own label.
        if (monthRecord.getStatus() != 0) {
            monthCheatTextView.setVisibility(View.VISIBLE);
        } else {
            monthCheatTextView.setVisibility(View.GONE);
        }

        monTextView.setText(monthFormat.format(monthRecord.getTime() * 1000L));
        monDataTextView.setText(decimalFormat.format(monthDistance / 1000d));
        monDataUnitTextView.setText(itemView.getContext().getString(R.string.string_10000044));
    }

    /**
     * Same display as setRunDataMore, except that the month cheat label is left as it is.
     */
    public void setRideDataMore(RunRecord record, double monthDistance) {
        monTextView.setText(monthFormat.format(record.getTime() * 1000L));
        monDataTextView.setText(decimalFormat.format(monthDistance / 1000d));
        monDataUnitTextView.setText(itemView.getContext().getString(R.string.string_10000044));
    }


    /**
     * 设置progressbar
     *
     * @param stepCount
     * @param preSectionStep
     * @param ishow
     */
    public void setProgress(int stepCount, int preSectionStep, boolean ishow) {
        //1.表示完成圈数
//        2..未完成圈数占单圈比例
        int sectionCount = stepCount / preSectionStep;
        // Fraction of the unfinished section, from 0 up to just below 1.
        double lastSectionPercent = 0d;


        // When sectionCount > 0, stepCount is below twice sectionCount*preSectionStep, so the
        // modulo equals the leftover past the finished sections. For example, 15000 with 10000
        // gives 1 section and 0.5 of the next. This expects a positive preSectionStep and a
        // non-negative stepCount.
        if (sectionCount > 0) {
            lastSectionPercent = ((stepCount % (sectionCount * preSectionStep)) * 1d) / (preSectionStep * 1.0);

        } else {
            lastSectionPercent = ((stepCount) * 1d) / (preSectionStep * 1.0);

        }

//        3.剩余的marginPercent 总和
        double marginPercent = 0d;
        // Adds 0.5^1 through 0.5^n, which is 1 - 0.5^n: each finished section fills half of the
        // space still empty.
        for (int i = sectionCount; i != 0; i--) {
            marginPercent = marginPercent + Math.pow(0.5, i * 1d);
        }
//        4.0.5^(n+1)*占比
        marginPercent = marginPercent + Math.pow(0.5, ((sectionCount * 1d) + 1d)) * lastSectionPercent;

        // The partial section adds its fraction of the next half. For 15000 steps: 0.5 + 0.25*0.5
        // = 0.625, so the bar shows 62. For 4000 steps: 0.5*0.4 = 0.2, so it shows 20. The bar
        // approaches 100 but never reaches it.
        progressBar.setProgress((int) (marginPercent * 100d));

        if (ishow) {
            // The value reaches 50 exactly when at least one full section is done, so the
            // highlighted style marks reaching preSectionStep.
            if (marginPercent * 100d>=50) {
                progressBar.setProgressDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.sport_more_progressbar_style));
            }else {
                progressBar.setProgressDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.sport_common_progressbar_style));
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (listenner == null) return;

        // The ids match the two views wired in the constructor, and clicks from any other view are
        // ignored.
        if (v.getId() == R.id.item_data_head_sticky) {
            listenner.onClickStckyHead();
        } else if (v.getId() == R.id.item_sport_data) {
            listenner.onclick();
        }

    }

    /**
     * onclick is fired for the data row and onClickStckyHead for the month header.
     */
    public interface OnItemListenner {
        void onclick();

        void onClickStckyHead();
    }
}
