/*
 * Shows a four-page swipe guide, one image, title and description per page, and lets the user
 * leave by closing it, by finishing on the last page or by opening the FAQ. onCreate fills the
 * three resource arrays before initViews, because initPages reads them to build the page views
 * handed to the pager adapter. The page-change listener and the next button share currentPage. The
 * listener updates it on each selection, and the button reads it to decide whether to advance or
 * finish. Back is swallowed, so every exit goes through onClick.
 */
package com.talsaro.sporti.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.DisplayUtils;
import com.talsaro.sport.health.view.textview.AutofitTextView;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.GuidPageAdpter;
import com.talsaro.sporti.widget.GuidItemView;

import java.util.ArrayList;
import java.util.List;

public class ActivityGuid extends ActivityBase implements View.OnClickListener{

    private ImageView closeButton;
    private ViewPager viewPager;
    private RelativeLayout nextButton;
    private TextView knowMoreText;
    private AutofitTextView nextText;
    private int[] guidImages;
    private int[] titleResIds;
    private int[] descResIds;
    /**
     * Index of the last selected page, starting at 0. The next button reads it, and onPageSelected
     * uses it to find the indicator child to reset.
     */
    private int currentPage;
    private List<View> pages = new ArrayList<View>();
    private LinearLayout docLayout;
    private GuidPageAdpter adapter;
    private GuidPageChangeListener pageChangeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guid);
        // The three arrays must have the same length, because initPages indexes titles and
        // descriptions with the image loop counter.
        guidImages = new int[] {R.mipmap.ic_guid_one,R.mipmap.ic_guid_two,R.mipmap.ic_guid_three,R.mipmap.ic_guid_four};
        titleResIds = new int[]{R.string.string_558, R.string.string_560, R.string.string_562, R.string.string_564};
        descResIds = new int[]{R.string.string_559, R.string.string_561, R.string.string_563, R.string.string_565};
        initViews();
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.guid_close);
        viewPager = (ViewPager) findViewById(R.id.guid_page);
        nextButton = (RelativeLayout) findViewById(R.id.guid_next);
        knowMoreText = (TextView) findViewById(R.id.guid_know_more);
        docLayout = (LinearLayout) findViewById(R.id.guid_doc);
        nextText = (AutofitTextView) findViewById(R.id.guid_text_next);
        initPages();
        adapter = new GuidPageAdpter(pages);
        viewPager.setAdapter(adapter);
        pageChangeListener = new GuidPageChangeListener();
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(0);
        closeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        knowMoreText.setOnClickListener(this);
    }

    /**
     * Creates one GuidItemView per image in array order, so page i shows guidImages[i] with
     * titleResIds[i] and descResIds[i].
     */
    private void initPages() {
        for (int i = 0;i < guidImages.length;i++) {
            GuidItemView view = new GuidItemView(this);
            view.setContent(guidImages[i], titleResIds[i], descResIds[i]);
            pages.add(view);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored; the guide is left only through its own buttons.
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.guid_close:
            // Reports the page the user left from, so closing on the second page (index 1) reports
            // 2.
            reportGuideClick(viewPager.getCurrentItem());
            finish();
            break;
        case R.id.guid_know_more:
            reportGuideClick(6);
            open(this,ActivityFaq.class);
            finish();
            break;
        case R.id.guid_next:
            // With four images the button advances while currentPage is 0 to 2; on page 3 it
            // reports and closes the guide instead.
            if (currentPage < guidImages.length - 1) {
                viewPager.setCurrentItem(currentPage + 1);
            } else {
                reportGuideClick(7);
                finish();
            }
            break;
        default:
            break;
        }
    }
    /**
     * Sends event 116 with item plus one, so page index 0 goes out as 1 and the fixed values 6 and
     * 7 go out as 7 and 8.
     */
    private void reportGuideClick(int item) {
        EventReporter.reportEvent(116, item + 1, 1, null);
    }

    private final class GuidPageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int pos) {
            // On the last page the know-more link appears, the button text changes at size 16 and
            // its bottom margin shrinks to 5dp; any other page hides the link and sets the margin
            // back to 20dp.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)nextButton.getLayoutParams();
            if (pos == guidImages.length - 1) {
                knowMoreText.setVisibility(View.VISIBLE);
                nextText.setText(R.string.string_566);
                nextText.setTextSize(16);
                layoutParams.bottomMargin = DisplayUtils.dp2px(AppContext.getContext(), 5);
            } else {
                knowMoreText.setVisibility(View.GONE);
                nextText.setText(R.string.string_511);
                layoutParams.bottomMargin = DisplayUtils.dp2px(AppContext.getContext(), 20);
            }
            
            // Highlights the dot for the new page, then resets the dot at the old currentPage,
            // then stores pos so the next selection knows which dot to clear.
            docLayout.getChildAt(pos).setBackgroundResource(R.drawable.guid_doc_shape_foc);
            docLayout.getChildAt(currentPage).setBackgroundResource(R.drawable.guid_doc_shape_default);
            currentPage = pos;
        }
    }

}
