/*
 * Holds the fitness science homepage data in one shared instance and turns it into sorted lists
 * for the UI. requestHomepage passes this object to ExercisePlanApi as the callback. onRequest
 * then replaces coursesByKey with the response's plansByType, rebuilds sortedKeys and sortedItems,
 * and forwards the result to the registered ScienceLoadListener. The getters rebuild the sorted
 * lists lazily when they are empty, and getCourses hands out copies of the per-key lists. A
 * separate needRefresh flag lets callers mark the main screen stale and later post one refresh
 * event through EventBus.
 */
package com.talsaro.sporti.fitness.controller;

import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sporti.fitness.ExercisePlanApi;
import com.talsaro.sporti.fitness.model.PlanHomepage;
import com.talsaro.sporti.fitness.model.TextHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FitnessScienceController
implements RequestCallback {
   /**
    * Volatile so the double-checked locking in getInstance publishes a fully built object to other
    * threads. clearInstance resets it to null.
    */
   private static volatile FitnessScienceController instance = null;
   public PlanHomepage scienceData;
   public Map<Integer, LinkedList<PlanHomepage.PlanItem>> coursesByKey = new HashMap();
   public ArrayList<TextHolder> sortedItems = new ArrayList();
   public ArrayList<Integer> sortedKeys = new ArrayList();
   private FitnessScienceController.ScienceLoadListener listener;
   private int mode;
   private boolean needRefresh = false;

   public static FitnessScienceController getInstance() {
      if (instance == null) {
         synchronized(FitnessScienceController.class) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            if (instance == null) {
               instance = new FitnessScienceController();
            }
         }
      }

      return instance;
   }

   public void requestHomepage() {
      ExercisePlanApi.fetchHomepage(this);
   }

   public void setMode(int mode) {
      this.mode = mode;
   }

   public ArrayList<Integer> getSortedKeys() {
      ArrayList<Integer> keys = this.sortedKeys;
      if (keys != null && !keys.isEmpty()) {
         return this.sortedKeys;
      } else {
         this.rebuildSortedLists();
         return this.sortedKeys;
      }
   }

   /**
    * Every map key goes into sortedKeys, but a header TextHolder, taking its text and number from
    * the first item, is added only for non-empty lists, so sortedItems can be shorter. Example:
    * {3: [item of type 5], 1: []} gives sortedKeys [1, 3] and a single holder with number 5.
    * HashMap iteration order is unspecified, so the sorts at the end are what fix the order.
    */
   public void rebuildSortedLists() {
      Map<Integer, LinkedList<PlanHomepage.PlanItem>> courses = this.coursesByKey;
      if (courses == null) {
         return;
      }
      Iterator<Map.Entry<Integer, LinkedList<PlanHomepage.PlanItem>>> iterator = courses.entrySet().iterator();
      // Cleared in place rather than reassigned, so lists already returned by the getters see the
      // new contents.
      this.sortedKeys.clear();
      this.sortedItems.clear();

      while(iterator != null && iterator.hasNext()) {
         Map.Entry<Integer, LinkedList<PlanHomepage.PlanItem>> entry = iterator.next();
         int key = entry.getKey();
         LinkedList<PlanHomepage.PlanItem> items = entry.getValue();
         if (items != null && !items.isEmpty()) {
            TextHolder holder = new TextHolder();
            holder.setText(items.get(0).typeName);
            holder.setNumber(items.get(0).type);
            this.sortedItems.add(holder);
         }

         this.sortedKeys.add(key);
      }

      // Ascending by number. Collections.sort is stable, so holders with equal numbers keep their
      // map iteration order.
      Collections.sort(this.sortedItems, new Comparator<TextHolder>() {
         @Override
         public int compare(TextHolder first, TextHolder second) {
            int result = first.number;
            int other = second.number;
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
      Collections.sort(this.sortedKeys, new Comparator<Integer>() {
         @Override
         public int compare(Integer first, Integer second) {
            int result = first;
            int other = second;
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
   }

   public ArrayList<TextHolder> getSortedItems() {
      ArrayList<TextHolder> items = this.sortedItems;
      if (items != null && !items.isEmpty()) {
         return this.sortedItems;
      } else {
         this.rebuildSortedLists();
         return this.sortedItems;
      }
   }

   /**
    * Returns a shallow clone, so callers can add or remove entries without changing the stored
    * list, though the PlanItem objects are shared. An unknown key yields a new empty list instead
    * of null.
    */
   public LinkedList<PlanHomepage.PlanItem> getCourses(int key) {
      Map<Integer, LinkedList<PlanHomepage.PlanItem>> courses = this.coursesByKey;
      if (courses == null) {
         return new LinkedList();
      } else {
         LinkedList<PlanHomepage.PlanItem> list = courses.get(key);
         if (list == null) {
            list = new LinkedList();
         } else {
            list = (LinkedList<PlanHomepage.PlanItem>)list.clone();
         }

         return list;
      }
   }

   @Override
   public <T extends JsonEntity> void onRequest(int code, String message, T data, CancelAble cancelAble) {
      if (code == 0) {
         if (data instanceof PlanHomepage) {
            this.scienceData = (PlanHomepage)data;
            // Cleared before putAll so categories missing from the new response do not survive
            // from an earlier one.
            this.coursesByKey.clear();
            PlanHomepage homepage = this.scienceData;
            if (homepage != null) {
               this.coursesByKey.putAll(homepage.plansByType);
               this.rebuildSortedLists();
            }

            ScienceLoadListener loadListener = this.listener;
            if (loadListener != null) {
               loadListener.onResult(code, message, this.scienceData, cancelAble);
            }
         }
      } else {
         ScienceLoadListener loadListener = this.listener;
         if (loadListener != null) {
            loadListener.onResult(code, message, new PlanHomepage(), cancelAble);
         }
      }
   }

   /**
    * Posts the string event "refreshScienceMain" when forced or when needRefresh was set, then
    * clears the flag. A later non-forced call posts nothing until the flag is set again.
    */
   public static void notifyScienceChanged(boolean force) {
      if (force || FitnessScienceController.getInstance().isNeedRefresh()) {
         EventBus.getDefault().post("refreshScienceMain");
         FitnessScienceController.getInstance().setNeedRefresh(false);
      }
   }

   public boolean isNeedRefresh() {
      return this.needRefresh;
   }

   public void setNeedRefresh(boolean needRefresh) {
      this.needRefresh = needRefresh;
   }

   public interface ScienceLoadListener {
      void onResult(int code, String message, PlanHomepage data, CancelAble cancelAble);
   }

   public void setListener(ScienceLoadListener listener) {
      this.listener = listener;
   }

   /**
    * The next getInstance builds a fresh object with empty maps, no listener and needRefresh
    * false. Code still holding the old reference keeps using it.
    */
   public void clearInstance() {
      if (instance != null) {
         instance = null;
      }
   }

}
