/*
 * One page of a course list for a single category key, passed as the "tag" argument. onCreateView
 * reads that key, takes a copy of the category's courses from FitnessScienceController and shows
 * them in a RecyclerView through SportScienceAdapter. setCourses can later replace the data, and
 * setScrollEnabled turns vertical scrolling on or off by swapping the layout manager.
 */
package com.talsaro.sporti.fitness.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sporti.R;
import com.talsaro.sporti.fitness.adapter.SportScienceAdapter;
import com.talsaro.sporti.fitness.controller.FitnessScienceController;
import com.talsaro.sporti.fitness.model.PlanHomepage;

import java.util.LinkedList;

public class ScienceBaseFragment extends Fragment {
   public RecyclerView recyclerView;
   public SportScienceAdapter scienceAdapter;
   private int tag;
   private ActivitySportBase activity;
   public LinkedList<PlanHomepage.PlanItem> courses = new LinkedList<>();
   /**
    * Item clicks are received but do nothing.
    */
   private final BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
      }
   };

   public static ScienceBaseFragment newInstance(int tag) {
      ScienceBaseFragment fragment = new ScienceBaseFragment();
      Bundle arguments = new Bundle();
      arguments.putInt("tag", tag);
      fragment.setArguments(arguments);
      return fragment;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_science_base, container, false);
      // The host activity must be an ActivitySportBase, or this cast throws ClassCastException.
      this.activity = (ActivitySportBase)this.getActivity();
      if (this.getArguments() != null) {
         // Without arguments, tag stays 0 and category 0 is loaded.
         this.tag = this.getArguments().getInt("tag");
      }

      // Runs before initViews, so on first creation recyclerView is still null and setCourses only
      // stores the list. initViews then hands that list to the adapter.
      this.setCourses(FitnessScienceController.getInstance().getCourses(this.tag));
      this.initViews(view);
      return view;
   }

   /**
    * Needs the view to exist, since it uses recyclerView. Each call installs a new
    * LinearLayoutManager whose vertical scrolling returns the given flag.
    */
   public void setScrollEnabled(final boolean enabled) {
      LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity) {
         @Override
         public boolean canScrollVertically() {
            return enabled;
         }
      };
      this.recyclerView.setLayoutManager(layoutManager);
   }

   private void initViews(View view) {
      this.recyclerView = (RecyclerView)view.findViewById(R.id.task_recycler);
      this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
      this.scienceAdapter = new SportScienceAdapter();
      this.scienceAdapter.setNewData(this.courses);
      this.recyclerView.setAdapter(this.scienceAdapter);
      this.recyclerView.setNestedScrollingEnabled(true);
      this.scienceAdapter.setOnItemClickListener(this.itemClickListener);
   }

   public void setCourses(LinkedList<PlanHomepage.PlanItem> courses) {
      this.courses = courses;
      if (this.isAdded() && this.recyclerView != null) {
         this.scienceAdapter.setNewData(courses);
      }

   }
}
