/*
 * Fills one plan card with a horizontal list of the plan's days, its icon, its title, a
 * finished-of-total progress line and a completion count. Days are sorted so unfinished ones come
 * first. A tap on a day reports event 10154. It then either opens that day through
 * ActivityDayCoursePlan or, for non-member days marked isFree, opens ActivityFitnessVipPrivilege.
 * boolToInt supplies the sort key and countFinished supplies the progress count.
 */
package com.talsaro.sporti.fitness.viewholder;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sporti.R;
import com.talsaro.sporti.fitness.activity.ActivityDayCoursePlan;
import com.talsaro.sporti.fitness.activity.ActivityFitnessVipPrivilege;
import com.talsaro.sporti.fitness.adapter.SportScienceDetailAdapter;
import com.talsaro.sporti.fitness.controller.FitnessScienceController;
import com.talsaro.sporti.fitness.model.PlanHomepage;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ScienceDetailBinder {
   public void bindDetail(final Context context, BaseViewHolder holder, final PlanHomepage.PlanItem item) {
      RecyclerView videoList = (RecyclerView)holder.getView(R.id.video_list);
      // Orientation 0 is LinearLayoutManager.HORIZONTAL.
      videoList.setLayoutManager(new LinearLayoutManager(context, 0, false));
      SportScienceDetailAdapter detailAdapter = new SportScienceDetailAdapter(context);
      videoList.setAdapter(detailAdapter);
      // Sorting works on item.details itself, not a copy. The item's stored order therefore
      // changes, and the positions used by the click handler refer to this sorted order.
      final LinkedList<PlanHomepage.PlanItem.PlanDetail> details = item.details;
      // Unfinished days come before finished ones
      Collections.sort(details, new Comparator<PlanHomepage.PlanItem.PlanDetail>() {
         // A stable sort on 0/1 keys, so days within each group keep their previous relative
         // order.
         @Override
         public int compare(PlanHomepage.PlanItem.PlanDetail first, PlanHomepage.PlanItem.PlanDetail second) {
            int result = ScienceDetailBinder.this.boolToInt(first.complete);
            int other = ScienceDetailBinder.this.boolToInt(second.complete);
            if (result < other) {
               result = -1;
            } else if (result == other) {
               result = 0;
            } else {
               result = 1;
            }

            return result;
         }
      });
      detailAdapter.setNewData(details);
      SimpleDraweeView iconView = (SimpleDraweeView)holder.getView(R.id.ic_fit_icon);
      Uri iconUri = Uri.parse(item.smallIcon);
      iconView.setImageURI(iconUri);
      holder.setText(R.id.item_title, item.title);
      // Html.fromHtml lets the resource carry markup. It is filled with the completed count and
      // totalDays: for example, 2 of 3 days complete with totalDays 7 gives 2 and 7.
      CharSequence progressText = Html.fromHtml(context.getResources().getString(R.string.course__num_with_color, new Object[]{this.countFinished(details), item.totalDays}));
      holder.setText(R.id.item_more, progressText);
      holder.setVisible(R.id.item_more, true);
      String finishedText = context.getString(R.string.string_1310);
      finishedText = String.format(finishedText, new Object[]{String.valueOf(item.completeNum)});
      holder.setText(R.id.tv_finished_time, finishedText);
      detailAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
         @Override
         public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            if (details != null && !details.isEmpty()) {
               // Every tap records the plan id as the controller's mode, whichever branch follows.
               FitnessScienceController.getInstance().setMode(item.planId);
               // Days with memberFlag 1 open directly, and the report with value 3 is sent after
               // the launch.
               if (((PlanHomepage.PlanItem.PlanDetail)details.get(position)).memberFlag == 1) {
                  boolean hasPlan;
                  // hasPlan is true only when item.hasPlan is exactly 1.
                  if (item.hasPlan == 1) {
                     hasPlan = true;
                  } else {
                     hasPlan = false;
                  }

                  ActivityDayCoursePlan.launchWithDay(context, item.planId, ((PlanHomepage.PlanItem.PlanDetail)details.get(position)).dayIndex, hasPlan);
                  // Reporting failures are caught and printed so they never block navigation.
                  // event_value2 carries the tapped day's dayIndex.
                  try {
                     Map params = new HashMap();
                     params.put("event_value2", ((PlanHomepage.PlanItem.PlanDetail)details.get(position)).dayIndex);
                     EventReporter.reportEvent(10154, 3, item.planId, params);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               } else if (((PlanHomepage.PlanItem.PlanDetail)details.get(position)).isFree == 1) {
                  try {
                     Map params = new HashMap();
                     params.put("event_value2", ((PlanHomepage.PlanItem.PlanDetail)details.get(position)).dayIndex);
                     EventReporter.reportEvent(10154, 4, item.planId, params);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

                  ActivityFitnessVipPrivilege.launch(context);
               } else {
                  try {
                     Map params = new HashMap();
                     params.put("event_value2", ((PlanHomepage.PlanItem.PlanDetail)details.get(position)).dayIndex);
                     EventReporter.reportEvent(10154, 3, item.planId, params);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

                  boolean hasPlan;
                  if (item.hasPlan == 1) {
                     hasPlan = true;
                  } else {
                     hasPlan = false;
                  }

                  ActivityDayCoursePlan.launchWithDay(context, item.planId, ((PlanHomepage.PlanItem.PlanDetail)details.get(position)).dayIndex, hasPlan);
               }
            }

         }
      });
   }

   /**
    * true maps to 1 and false to 0, giving the ascending sort key.
    */
   private int boolToInt(boolean value) {
      int result;
      if (value) {
         result = 1;
      } else {
         result = 0;
      }

      return result;
   }

   /**
    * Counts non-null details with complete set. Null or empty input gives 0.
    */
   private int countFinished(LinkedList<PlanHomepage.PlanItem.PlanDetail> details) {
      int finished = 0;
      if (details != null && !details.isEmpty()) {
         for (PlanHomepage.PlanItem.PlanDetail detail : details) {
            if (detail != null && detail.complete) {
               ++finished;
            }
         }
      }

      return finished;
   }
}
