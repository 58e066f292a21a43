/*
 * Keeps pools of views taken out of a wheel's item layout so they can be handed out again.
 * recycleItems removes children outside the visible range. It puts each one in the recycled list
 * when its index is a real adapter item or the wheel is cyclic, and in the trash list otherwise.
 * getRecycledView and getTrashView then return views oldest first.
 */
package com.talsaro.sport.health.view;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

public class ViewRecycler {

    private List<View> recycledViews;
    private List<View> trashViews;
    private WheelView wheel;


    public ViewRecycler(WheelView wheel) {
        this.wheel = wheel;
    }

    /**
     * Child i stands for item top + i before removals. For example, with top 3, range 4..6 and
     * children 3..7, child 3 goes at position 0 so top becomes 4, then 4..6 stay, 7 goes, and 4 is
     * returned.
     */
    public int recycleItems(LinearLayout parentView, int top, IndexRange range) {
        int index = top;
        for (int i = 0; i < parentView.getChildCount();) {
            if (!range.contains(index)) {
                recycleView(parentView.getChildAt(i), index);
                parentView.removeViewAt(i);
                if (i == 0) { // first item
                    top++;
                }
            } else {
                i++; // go to next item
            }
            index++;
        }
        return top;
    }

    public View getRecycledView() {
        return pollFirst(recycledViews);
    }

    public View getTrashView() {
        return pollFirst(trashViews);
    }


    public void clearAll() {
        if (recycledViews != null)
            recycledViews.clear();
        if (trashViews != null)
            trashViews.clear();
    }

    /**
     * Creates the list on first use, so callers must keep the returned list.
     */
    private List<View> addToList(View view, List<View> list) {
        if (list == null) {
            list = new LinkedList<View>();
        }
        list.add(view);
        return list;
    }

    private void recycleView(View view, int index) {
        int count = wheel.getViewAdapter().getItemsCount();
        if (((index >= 0 && index < count)) || wheel.isCyclic()) {
            // only add views to recycled if they are standard adapter item otherwise just trash them
            int modelIndex = index;
            while (modelIndex < 0) {
                modelIndex += count;
            }
            modelIndex %= count;
            recycledViews = addToList(view, recycledViews);
        } else {
            trashViews = addToList(view, trashViews);
        }
    }

    /**
     * Returns null when the list was never created or is empty.
     */
    private View pollFirst(List<View> list) {
        if (list != null && list.size() > 0) {
            View view = list.get(0);
            list.remove(0);
            return view;
        }
        return null;
    }

}
