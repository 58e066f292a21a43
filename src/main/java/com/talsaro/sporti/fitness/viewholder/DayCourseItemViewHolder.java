/*
 * Binds one day's course row in a plan. The row shows a description with the action count and
 * minutes, a title, and an operate button that reports an event and opens the course. Non-members
 * also get a blur cover over VIP-only courses. Membership is read from PlanHomepage.getMemberFlag
 * at bind time and again at click time.
 */
package com.talsaro.sporti.fitness.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mmin18.widget.RealtimeBlurView;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sporti.R;
import com.talsaro.sporti.fitness.activity.ActivityFitnessCourse;
import com.talsaro.sporti.fitness.model.PlanHomepage;
import com.talsaro.sporti.fitness.model.UserPlan;

public class DayCourseItemViewHolder extends RecyclerView.ViewHolder {
   private TextView titleView;
   private TextView descView;
   private TextView operView;
   private RealtimeBlurView coverView;
   private Context context;

   public DayCourseItemViewHolder(View itemView, Context context) {
      super(itemView);
      this.context = context;
      this.bindViews(itemView);
   }

   private void bindViews(View view) {
      this.titleView = (TextView)view.findViewById(R.id.item_day_course_name_tv);
      this.descView = (TextView)view.findViewById(R.id.item_day_course_des_tv);
      this.operView = (TextView)view.findViewById(R.id.item_day_course_oper_tv);
      this.coverView = (RealtimeBlurView)view.findViewById(R.id.item_day_course_cover_view);
   }

   public void bind(final UserPlan.PlanCourse course, final int vipRequired, final int planId, final int source) {
      // Minutes use integer division of costTime, so 150 gives 2.
      this.descView.setText(String.format(this.context.getString(R.string.string_1378), String.valueOf(course.actionNum), String.valueOf(course.costTime / 60L)));
      // Type 1 rows get a fixed title and no operate button.
      if (course.type == 1) {
         this.titleView.setText(this.context.getString(R.string.string_1380));
         this.operView.setVisibility(View.GONE);
      } else {
         this.titleView.setText(course.title);
         this.operView.setVisibility(View.VISIBLE);
         this.operView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The event is reported on every click, even when the course is not opened below.
               EventReporter.reportEvent(10156, source, planId, null);
               // Opens the course unless the user is a non-member (flag 0) and the course requires
               // VIP (vipRequired 1).
               if (PlanHomepage.getMemberFlag() != 0 || vipRequired != 1) {
                  ActivityFitnessCourse.launch(DayCourseItemViewHolder.this.context, course.courseId, vipRequired, planId, source);
               }

            }
         });
      }

      // Non-members see VIP-only courses blurred
      if (PlanHomepage.getMemberFlag() == 0 && vipRequired == 1) {
         this.coverView.setVisibility(View.VISIBLE);
      } else {
         // 8 is View.GONE.
         this.coverView.setVisibility(8);
      }

   }
}
