/*
 * Lists the courses of one plan day in a RecyclerView, one row per course. Each row receives the
 * course together with the week, the day's own dayIndex and the separate day value given to
 * setCourse. Until setCourse is called the item count is zero and nothing binds.
 */
package com.talsaro.sporti.fitness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sporti.R;
import com.talsaro.sporti.fitness.model.UserPlan;
import com.talsaro.sporti.fitness.viewholder.DayCourseItemViewHolder;

public class DayCourseItemAdapter extends RecyclerView.Adapter {

    private UserPlan.PlanDay course;
    private Context          context;
    /**
     * Set together with the day in setCourse and only passed through to each view holder's bind.
     */
    private int              week, day;

    public DayCourseItemAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_day_course_plan, parent, false);
        return new DayCourseItemViewHolder(view , context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Returns without binding when no day or course list is set, or when the position is out
        // of range.
        if (course == null || course.courses == null || course.courses.size() <= position) return;
        UserPlan.PlanCourse bean = course.courses.get(position);
        // Both the day's own dayIndex and the separate day argument reach bind, so the holder gets
        // both values.
        if (holder instanceof DayCourseItemViewHolder) {
            ((DayCourseItemViewHolder) holder).bind(bean , week, course.dayIndex, day);
        }
    }

    @Override
    public int getItemCount() {
        return course == null || course.courses == null ? 0 : course.courses.size();
    }

    public void setCourse(UserPlan.PlanDay course, int week, int day) {
        this.course = course;
        this.week = week;
        this.day = day;
        notifyDataSetChanged();
    }

}
