/*
 * Shows the fitness science home page: a banner carousel with a title and subtitle, a row of
 * category tabs, and a pager of ScienceBaseFragment pages, one per category key from the
 * FitnessScienceController singleton. Construction inflates the layout, registers for EventBus
 * string events and calls loadData, which requests the homepage only when the controller holds no
 * courses. dataCallback then fills the banner and rebuilds the tabs and the pager in the
 * controller's sorted order. Tabs and pages follow each other through onPageSelected and the tab
 * listener, and onOffsetChanged toggles scrolling in the visible fragment as the app bar moves.
 * release() unregisters from EventBus and clears the controller.
 */
package com.talsaro.sporti.fitness.controller;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.activity.ActivityNoNetworkError;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.DisplayUtils;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sport.health.view.dialog.DialogContainer;
import com.talsaro.sport.health.view.dialog.LoadingDialog;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.MainActivity;
import com.talsaro.sporti.adapter.BaseFragmentPageerAdapter;
import com.talsaro.sporti.api.DeepLinkData;
import com.talsaro.sporti.api.DeepLinkRouter;
import com.talsaro.sporti.fitness.fragment.ScienceBaseFragment;
import com.talsaro.sporti.fitness.model.PlanHomepage;
import com.talsaro.sporti.fitness.model.TextHolder;
import com.talsaro.sporti.fitness.widget.banner.Banner;
import com.talsaro.sporti.fitness.widget.banner.bannerlistener.IndexCallback;
import com.talsaro.sporti.fitness.widget.banner.bannerloader.BaseImageViewFactory;
import com.talsaro.sporti.web.WebActivityDetail_;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tab science fitness view, managing banners and tab content.
 */
public class TabScienceView extends LinearLayout implements ViewPager.OnPageChangeListener,
        AppBarLayout.OnOffsetChangedListener, DialogContainer.DismissListener {

    /**
     * Null whenever no dialog is showing. dismissLoading clears it, so the next show builds a new
     * dialog with the new message.
     */
    protected LoadingDialog loadingDialog;
    private Context context;
    private TextView titleView;
    private TextView descView;
    private Banner adBanner;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The same list object is handed to each adapter. setupPager clears and refills it, and
     * setCurrentFragmentScroll indexes it by the pager's current item.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Last page selected in the pager. setupPager reopens it after a rebuild, so the chosen
     * category survives a refresh.
     */
    private int currentPage = 0;
    /**
     * Starts true. onOffsetChanged updates it so that fragment scrolling is toggled only when the
     * state changes, not on every offset event.
     */
    private boolean appBarExpanded = true;
    /**
     * Receives the controller's answer to requestHomepage. Only loadData installs it as the
     * controller's listener.
     */
    private FitnessScienceController.ScienceLoadListener dataCallback = new FitnessScienceController.ScienceLoadListener() {

        @Override
        public void onResult(int errCode, String msg, PlanHomepage homepage, CancelAble task) {
            // The dialog is closed on every result, success or failure.
            dismissLoading();
            if (errCode == 0) {
                Log.d("dev", "err_code == 0=====" + msg);

                // This view's own onEvent also receives this string but ignores it, because it
                // reacts only to net_fail and refreshScienceMain.
                EventBus.getDefault().post("net_success");
                setupBanner(homepage.banners);
                ArrayList<TextHolder> sortedItems = FitnessScienceController.getInstance().getSortedItems();
                // Tabs are rebuilt from scratch, so a refresh does not append a second set. Only
                // the first tab gets the selected style, and the new-course dot is always hidden
                // here.
                tabLayout.removeAllTabs();
                if (sortedItems != null && !sortedItems.isEmpty()) {
                    for (int i = 0; i < sortedItems.size(); i++) {
                        boolean selected = (i == 0);
                        tabLayout.addTab(createTab(sortedItems.get(i).getText(), false, selected));
                    }
                }
                // The pager is built after the tabs, because its page changes select tabs by index
                // through onPageSelected.
                setupPager();
            } else {
                // On failure, the error screen opens only when the controller has no cached
                // courses. With cached data, the current content stays on screen.
                if (FitnessScienceController.getInstance().coursesByKey != null && !FitnessScienceController.getInstance().coursesByKey.isEmpty()) {
                    return;
                }
                ActivityNoNetworkError.start(context, MainActivity.class.getName());
            }
        }
    };

    public TabScienceView(Context context) {
        this(context, null);
    }

    public TabScienceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabScienceView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The cast requires a MainActivity context. Inflating this view with any other context
        // throws ClassCastException here.
        initView((MainActivity) context);
    }

    private void initView(MainActivity context) {
        Log.d("dev", "init MainActivity");
        this.context = context;
        // Inflating with this view as root attaches the layout to it, so the later findViewById
        // calls on this view find the pager and tabs too.
        View layout = inflate(context, R.layout.view_science_container, this);
        titleView = (TextView) layout.findViewById(R.id.item_science_ad_banner_title_tv);
        descView = (TextView) layout.findViewById(R.id.item_science_ad_banner_des_tv);
        adBanner = (Banner) layout.findViewById(R.id.item_science_ad_banner);

        viewPager = (ViewPager) findViewById(R.id.science_task_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.science_tast_tablayout);
        // From here on, this view stays registered with EventBus until release() unregisters it.
        EventBus.getDefault().register(this);
        loadData();
    }

    /**
     * banners must be non-null, and its order must match the image list, because the click and
     * page callbacks look banners up by the same position.
     */
    private void setupBanner(LinkedList<PlanHomepage.Banner2> banners) {
        List<String> urls = new ArrayList<>();
        for (PlanHomepage.Banner2 banner : banners) {
            urls.add(banner.imageUrl);
        }
        adBanner.setImages(urls);
        adBanner.setIndexCallback(new IndexCallback() {
            @Override
            public void onIndexChanged(int position) {
                // Reports event 10154 type 1 with the banner's nativeType, then routes. With
                // actionType 1 it opens the deep link router, but only when jumpUrl is non-empty
                // and parses. Any other actionType opens jumpUrl in the web detail page.
                PlanHomepage.Banner2 banner = banners.get(position);
                int nativeType = banner.nativeType;
                DeepLinkData deepLinkData = null;
                EventReporter.reportEvent(10154, 1, nativeType, null);
                if (banner.actionType == 1) {
                    if (!TextUtils.isEmpty(banner.jumpUrl)) {
                        deepLinkData = DeepLinkData.parse(banner.jumpUrl);
                    }
                    if (deepLinkData != null) {
                        DeepLinkRouter.open(getContext(), deepLinkData);
                    }
                } else {
                    WebActivityDetail_.open(context, banner.jumpUrl);
                }
            }
        });
        adBanner.setImageFactory(new BaseImageViewFactory() {
            @Override
            public View createView(Context context) {
                return createImageView(context);
            }

            @Override
            public void bindView(Context context, Object item, ImageView imageView) {
                String url = (String) item;
                // An empty URL leaves the placeholder set in createImageView.
                if (!TextUtils.isEmpty(url)) {
                    imageView.setImageURI(Uri.parse(url));
                }
            }

            @Override
            public ImageView createImageView(Context context) {
                SimpleDraweeView mImageView = new SimpleDraweeView(context);
                mImageView.getHierarchy().a(R.mipmap.default_place_holder);
                return mImageView;
            }
        });
        adBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                String title = banners.get(arg0).title;
                if (TextUtils.isEmpty(title)) {
                    // INVISIBLE rather than GONE keeps the title's space in the layout.
                    titleView.setVisibility(INVISIBLE);
                } else {
                    titleView.setText(title);
                    titleView.setVisibility(VISIBLE);
                }
                descView.setText(banners.get(arg0).subtitle);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int status) {
            }
        });
        // The carousel starts only after the images, callbacks and factory are in place.
        adBanner.start();
    }

    private void setupPager() {
        fragments.clear();
        // One fragment per key, in the controller's sorted order. No keys gives an empty pager.
        ArrayList<Integer> sortedKeys = FitnessScienceController.getInstance().getSortedKeys();
        if (sortedKeys != null && !sortedKeys.isEmpty()) {
            for (int i = 0; i < sortedKeys.size(); i++) {
                ScienceBaseFragment scienceBaseFragment = ScienceBaseFragment.newInstance(sortedKeys.get(i));
                fragments.add(scienceBaseFragment);
            }
        }
        // Posted so that it runs after layout, when tabLayout.getHeight() returns the measured
        // height rather than 0.
        this.viewPager.post(new Runnable() {
            @Override
            public void run() {
                // Pager fills the screen below the tabs, minus a 52dp bar and the status bar
                ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
                // Example: a 1920 px screen, 120 px tabs, 52dp as 156 px at density 3, and a 72 px
                // status bar give 1920 - 120 - 156 - 72 + 1 = 1573 px.
                layoutParams.height = DisplayUtils.getScreenHeight(AppContext.getContext()) - tabLayout.getHeight() - DisplayUtils.dp2px(AppContext.getContext(), 52.0F) - StatusBarUtils.getStatusBarHeight(AppContext.getContext()) + 1;
                viewPager.setLayoutParams(layoutParams);
            }
        });
        // The context must also be an ActivitySportBase, whose support fragment manager holds the
        // page fragments.
        BaseFragmentPageerAdapter adapter = new BaseFragmentPageerAdapter(
                ((ActivitySportBase) context).getSupportFragmentManager(), fragments);
        this.viewPager.setAdapter(adapter);
        this.viewPager.addOnPageChangeListener(this);
        if (sortedKeys != null && !sortedKeys.isEmpty()) {
            // A limit equal to the page count keeps every category's fragment alive while swiping.
            // With no keys it falls back to 4.
            this.viewPager.setOffscreenPageLimit(sortedKeys.size());
        } else {
            this.viewPager.setOffscreenPageLimit(4);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab moves the pager and enlarges its title to sp_17 bold.
                // Unselecting restores sp_13 normal, matching the style createTab gives the first
                // tab.
                int i = tab.getPosition();
                viewPager.setCurrentItem(i);
                TextView titleView = (TextView) tab.getCustomView().findViewById(R.id.tv_tab_title);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp_17));
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                // Any failure, such as a null item list or a tab index past its end, is caught, so
                // the tab still switches without the report.
                try {
                    EventReporter.reportEvent(10154, 2,
                            FitnessScienceController.getInstance().getSortedItems().get(i).number, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView titleView = (TextView) tab.getCustomView().findViewById(R.id.tv_tab_title);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp_13));
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Restores the last selected page after a rebuild, or 0 on the first load.
        viewPager.setCurrentItem(this.currentPage);
    }

    public void loadData() {
        // With cached courses, nothing is requested and no listener is set, so the content is not
        // rebuilt here.
        if (FitnessScienceController.getInstance().coursesByKey == null
                || FitnessScienceController.getInstance().coursesByKey.isEmpty()) {
            showLoading(getResources().getString(R.string.string_315));
            FitnessScienceController.getInstance().setListener(dataCallback);
            requestData();
        }
    }

    private void requestData() {
        FitnessScienceController.getInstance().requestHomepage();
    }

    /**
     * Delivered on the main thread, so the dialog and the request start there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String msg) {
        if (msg == null) {
            return;
        }
        // net_fail retries only when nothing is cached, while refreshScienceMain always reloads.
        // Neither installs dataCallback, so the result goes to whatever listener the controller
        // already holds.
        if (msg.equalsIgnoreCase("net_fail")) {
            if (FitnessScienceController.getInstance().coursesByKey == null
                    || FitnessScienceController.getInstance().coursesByKey.isEmpty()) {
                showLoading(getResources().getString(R.string.string_315));
                requestData();
            }
        } else if (msg.equalsIgnoreCase("refreshScienceMain")) {
            Log.d("dev", "refresh=========Main");
            showLoading(getResources().getString(R.string.string_315));
            requestData();
        }
    }

    private TabLayout.Tab createTab(String label, boolean hasNewCourse, boolean isSelected) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setCustomView(R.layout.item_tablayout_red_science);
        TextView tabTitle = (TextView) tab.getCustomView().findViewById(R.id.tv_tab_title);
        // The red dot shows only when hasNewCourse is true, and the only caller here passes false.
        tab.getCustomView().findViewById(R.id.me_interst_red).setVisibility(hasNewCourse ? VISIBLE : GONE);
        tabTitle.setText(label);
        // Unselected tabs keep the layout's own text size and style until onTabUnselected sets
        // sp_13.
        if (isSelected) {
            tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp_17));
            tabTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        return tab;
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pageIndex) {
        // Selecting the tab fires onTabSelected, which asks the pager for the page it is already
        // on.
        this.currentPage = pageIndex;
        TabLayout.Tab tab = tabLayout.getTabAt(pageIndex);
        if (tab != null) {
            tab.select();
        }
    }

    public void setCurrentItem(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }

    private void setCurrentFragmentScroll(boolean enabled) {
        try {
            // Fails, and is caught, when the pager's current item has no fragment in the list,
            // such as with no keys.
            ScienceBaseFragment fragment = (ScienceBaseFragment) this.fragments.get(viewPager.getCurrentItem());
            fragment.setScrollEnabled(enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Offset 0 means fully expanded. Example with a total scroll range of 300: offset -150
        // changes nothing, -300 counts as expanded and re-enables scrolling, and only an offset
        // beyond -300 disables it.
        if (verticalOffset == 0) {
            if (!appBarExpanded) {
                setCurrentFragmentScroll(true);
            }
            appBarExpanded = true;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                if (!appBarExpanded) {
                    setCurrentFragmentScroll(true);
                }
                appBarExpanded = true;
            } else {
                if (appBarExpanded) {
                    setCurrentFragmentScroll(false);
                }
                appBarExpanded = false;
            }
        }
    }

    public void showLoading(String msg) {
        showLoadingDialog(msg, true, null);
    }

    public void showLoadingDialog(String msg, boolean cancelable, DialogContainer.OutsideClickListener cancelListener) {
        // An existing dialog is shown again as it is, so msg and cancelListener take effect only
        // when a new dialog is built. This view is passed as its dismiss listener.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, msg, cancelListener, this);
        }
        loadingDialog.show();
    }

    /**
     * Must be called when the view is discarded, because the constructor registered it with
     * EventBus.
     */
    public void release() {
        dismissLoading();
        FitnessScienceController.getInstance().clearInstance();
        EventBus.getDefault().unregister(this);
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            // Nulling the field after dismissing lets showLoadingDialog build a fresh dialog next
            // time.
            loadingDialog.dismissDialog();
            loadingDialog = null;
        }
    }

    @Override
    public void onDismiss(DialogContainer dialogContainer) {

    }
}
