/*
 * Wraps a scrollable TabLayout that it builds itself and fills with custom title views. setTitles
 * rebuilds the tabs and keeps tabs and items index-aligned, tagging each title view with its
 * index. Clicks on title views or tab cells, and calls to setSelected, restyle the chosen item
 * through selectedItem and report the index to the listener. updateSelection only restyles. The
 * colour and size setters affect only later setSelectedState calls.
 */
package com.talsaro.sporti.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.talsaro.sporti.R;

import java.util.ArrayList;
import java.util.List;

/*
* 重新封装了tablayout
*
* 支持setColor()方法
* */
public class WrapTabLayout extends FrameLayout implements View.OnClickListener {
    TabLayout tabLayout;
    /**
     * Parallel to items: index i in both lists belongs to the same tab.
     */
    List<TabLayout.Tab> tabs = new ArrayList<>();
    List<String> titles;
    List<TabItemView> items = new ArrayList<>();
    /**
     * Tracks the one styled-as-selected item, so the next selection can unstyle it.
     */
    TabItemView selectedItem;
    WrapTabLayout.TabSelectionListener itemListener;

    private Integer tabSelectedColor;
    private Integer tabUnSelectedColor;
    private Integer tabSelectedTextSize;
    private Integer tabUnselectedTextSize;

    public WrapTabLayout(Context context) {
        super(context);
        initTabLayout();
    }

    public WrapTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTabLayout();
    }

    public WrapTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTabLayout();
    }

    private void initTabLayout() {
        tabLayout = new TabLayout(getContext());
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        tabLayout.setLayoutParams(params);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        addView(tabLayout);

        // Default indicator colour, which setColor can replace.
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#11d59c"));
    }
    public void setColor(int resColor){
        tabLayout.setSelectedTabIndicatorColor(resColor);
    }


    public void setTitles(List<String> titles) {
        if (titles == null) {
            return;
        }
        this.titles = titles;
        // Clearing both the tab layout and the lists keeps indices aligned when titles are set
        // again.
        tabLayout.removeAllTabs();
        tabs.clear();
        items.clear();
        for (int i = 0; i < titles.size(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tabs.add(tab);
            TabItemView v = new TabItemView(getContext());
            // The tag carries the index that onClick reads back for the listener.
            v.setTag(i);
            v.setOnClickListener(this);
            v.setTitle(titles.get(i));
            items.add(v);

            tabLayout.addTab(tab.setCustomView(v));
        }
        // 让tab条的子view点击时也更新选中状态并通知监听器
        try {
            // Treats the tab layout's first child as the strip that holds one cell per tab. If
            // that cast or any step throws, the error is caught and the remaining cells keep no
            // click listener.
            LinearLayout ll = (LinearLayout) tabLayout.getChildAt(0);
            for (int i = 0; i < ll.getChildCount(); i++) {
                final View child = ll.getChildAt(i);
                child.setTag(new Integer(i));
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the index back from the cell's own tag, set just above, rather
                        // than from the loop variable.
                        int position = (int) child.getTag();
                        updateSelection(position);
                        if (itemListener != null) {
                            itemListener.onTabSelected(position);
                        }
                    }
                });
            }
        } catch (Throwable e) {
        }
    }

    public void setSelected(int index) {
        if (tabs == null) {
            return;
        }
        // An index past the end is ignored; a negative index reaches get and throws
        // IndexOutOfBoundsException.
        if (index >= tabs.size()) {
            return;
        }
        // Selects the underlying tab, then restyles the custom views, then notifies the listener.
        tabs.get(index).select();
        TabItemView view = items.get(index);
        if (selectedItem != null) {
            selectedItem.setSelectedState(false);
        }
        view.setSelectedState(true);
        selectedItem = view;
        if (itemListener != null) {
            itemListener.onTabSelected(index);
        }
    }

    /**
     * Restyles only: it neither selects the underlying tab nor notifies the listener. An index
     * past the end unstyles the current item while selectedItem still points to it.
     */
    public void updateSelection(int index) {
        if (selectedItem != null) {
            selectedItem.setSelectedState(false);
        }
        if (index < items.size()) {
            if (items.get(index) != null) {
                items.get(index).setSelectedState(true);
                selectedItem = items.get(index);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (!(view instanceof TabItemView)) {
            return;
        }
        // The look is updated before the tag checks, so a view without an Integer tag is still
        // highlighted but not reported.
        if (selectedItem != null) {
            selectedItem.setSelectedState(false);
        }
        TabItemView item = (TabItemView) view;
        item.setSelectedState(true);
        selectedItem = item;
        if (view.getTag() == null) {
            return;
        }
        if (!(view.getTag() instanceof Integer)) {
            return;
        }
        int index = (int) view.getTag();
        if (itemListener != null) {
            itemListener.onTabSelected(index);
        }
    }

    public void setOnTabItemSelectedListener(TabSelectionListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface TabSelectionListener {
        void onTabSelected(int index);
    }


    class TabItemView extends FrameLayout {
        TextView titleView;
        View redPoint;

        public TabItemView(Context context) {
            super(context);
            initView();
        }

        private void initView() {
            // With no parent given, the layout attributes on the item's root are not applied, and
            // addView gives it FrameLayout defaults.
            View v = LayoutInflater.from(getContext()).inflate(R.layout.wrap_tab_layout_item, null);
            addView(v);
            titleView = (TextView) v.findViewById(R.id.wrap_tab_text);
            redPoint = v.findViewById(R.id.wrap_tab_redpoint);
        }

        public void setSelectedState(boolean selected) {
            // Setting the selected state lets state-dependent text colours in the item layout
            // follow, and fake bold gives weight without swapping the typeface.
            titleView.setSelected(selected);
            titleView.getPaint().setFakeBoldText(selected);
            if (selected) {
                if (tabSelectedColor != null) {
                    titleView.setTextColor(tabSelectedColor);
                }
                if (tabSelectedTextSize != null) {
                    // The int goes through TextView.setTextSize(float), which treats the number as
                    // scaled pixels.
                    titleView.setTextSize(tabSelectedTextSize);
                }
            } else {
                if (tabUnSelectedColor != null) {
                    titleView.setTextColor(tabUnSelectedColor);
                }
                if (tabUnselectedTextSize != null) {
                    titleView.setTextSize(tabUnselectedTextSize);
                }
            }
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }
    }


    /**
     * Stored for later setSelectedState calls; items already styled keep their current colour
     * until they are restyled.
     */
    public void setTabSelectedColor(int color){
        this.tabSelectedColor = color;
    }

    public void setTabUnSelectedColor(int color){
        this.tabUnSelectedColor = color;
    }

    public void setTabSelectedTextSize(int textSize){
        this.tabSelectedTextSize = textSize;
    }

    public void setTabUnselectedTextSize(int textSize) {
        this.tabUnselectedTextSize = textSize;
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }
}
