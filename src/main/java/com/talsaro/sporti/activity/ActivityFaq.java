/*
 * Shows a help screen that first requests hot questions and lays them out as one flat list: a
 * header row, the hot questions, a contacts header, the contacts, plus feedback sorts. The first
 * row chosen from that list requests all questions and switches to a tabbed view with one tab per
 * category. The int state picks the page (0 list, 1 tabs, 4 feedback), and refreshState turns it
 * into a request or a local redraw. Each request raises pendingLoads and records loadingState, and
 * onRequest uses both to decide whether a reply may replace faqData. Back and the navigation
 * button return to state 0 before the screen can be left.
 */
package com.talsaro.sporti.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.talsaro.sport.popup.PopupHelper;
import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.FaqAdapter;
import com.talsaro.sporti.api.SupportApi;
import com.talsaro.sporti.bean.HelpInfo;
import com.talsaro.sporti.bean.QuestionItem;

import java.util.LinkedList;
import java.util.List;

public class ActivityFaq extends ActivitySportBase implements View.OnClickListener, BaseQuickAdapter.a_2, NetCallbacks.NetCallback, RequestCallback, FaqAdapter.ActionListener {

    private RecyclerView recyclerView;
    private TabLayout tabLayout;
    private TextView feedbackView;

    private FaqAdapter adapter;
    /**
     * The one list passed to the adapter in initViews; every page clears and refills this same
     * object and then calls notifyDataSetChanged, so it must not be reassigned.
     */
    private LinkedList<QuestionItem> items = new LinkedList<>();
    /**
     * Last accepted HelpInfo reply; null until the first one arrives, and both showTabs and
     * showFaqListPage read from it.
     */
    private HelpInfo faqData;
    //0-FAQ列表页  1-关于帮助页  4-反馈页
    private int state = 0;
    //最近一次列表请求对应的页面状态及未返回的列表请求数
    private int loadingState = 0;
    /**
     * Raised before each list request and lowered on each reply; e.g. two quick requests give 2,
     * the first reply drops it to 1 and is ignored, the second drops it to 0 and is drawn.
     */
    private int pendingLoads = 0;
    private PopupHelper popupWindow;

    private TextView helpfulView;
    private TextView helpfulNoView;

    /**
     * Row chosen last; showTabs uses its id to pick the opening tab and the helpful buttons send
     * its id.
     */
    private QuestionItem selectedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feq);
        setTitle(R.string.string_529);

        initViews();
        loadFaqList();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.feq_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FaqAdapter();

        recyclerView.setAdapter(adapter);
        adapter.a((BaseQuickAdapter.a_2) this);
        adapter.a((List) items);
        adapter.setListener(this);

        tabLayout = findViewById(R.id.feq_tabLayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                items.clear();
                // Tab index equals the index into allQuestions because showTabs adds the tabs in
                // that order.
                items.addAll(faqData.allQuestions.get(tab.getPosition()).questions);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        feedbackView = findViewById(R.id.feq_feedback);
        feedbackView.setOnClickListener(this);
    }

    /**
     * Tags the request with page state 0 so onRequest can reject it if the page has changed by the
     * time it answers.
     */
    private void loadFaqList() {
        showProgress();
        loadingState = 0;
        pendingLoads++;
        SupportApi.getHotQuestions(this);
    }

    /**
     * Same as loadFaqList but tagged with state 1 and requesting every category.
     */
    private void loadHelpList() {
        showProgress();
        loadingState = 1;
        pendingLoads++;
        SupportApi.getAllQuestions(this);
    }

    /**
     * The feedback page is a single type 4 row drawn by the adapter; the feedback button is hidden
     * so it cannot be pressed again from here.
     */
    private void showFeedbackPage() {
        setTitle(R.string.string_537);
        feedbackView.setVisibility(View.GONE);

        items.clear();
        QuestionItem item = new QuestionItem(4);
        items.add(item);

        adapter.notifyDataSetChanged();
    }

    private void showContactPage() {
        setTitle(R.string.string_145);

        feedbackView.setVisibility(View.GONE);

        items.clear();
        QuestionItem item = new QuestionItem(5);
        items.add(item);
        adapter.notifyDataSetChanged();
    }

    /**
     * The tab bar is hidden because this page is one flat list; both header rows are type 1, and
     * the contacts header has no extra text.
     */
    private void showFaqListPage() {
        setTitle(R.string.string_529);

        feedbackView.setVisibility(View.VISIBLE);
        feedbackView.setText(R.string.string_537);

        tabLayout.setVisibility(View.GONE);

        items.clear();
        QuestionItem item = new QuestionItem(1);
        item.title = getString(R.string.string_530);
        item.extra = getString(R.string.string_531);

        items.add(item);
        items.addAll(faqData.hotQuestions);

        QuestionItem contactItem = new QuestionItem(1);
        contactItem.title = getString(R.string.string_532);
        items.add(contactItem);
        items.addAll(faqData.contacts);
        // Feedback sorts are handed over before the notify call so the redraw already sees them.
        adapter.setFeedbackItems(faqData.sorts);
        adapter.notifyDataSetChanged();
    }

    private void showTabs() {
        setTitle(R.string.string_530);
        items.clear();

        if (faqData.allQuestions.size() > 0) {
            // position stays 0 unless a later category holds the chosen id; e.g. a match in
            // category 2 sets position 2 and the outer check stops both loops, while a match in
            // category 0 gives the same result as no match.
            int position = 0;
            if (selectedItem.id != 0) {
                for (int i = 0; i < faqData.allQuestions.size(); i++) {
                    for (int j = 0; j < faqData.allQuestions.get(i).questions.size(); j++) {
                        if (selectedItem.id == faqData.allQuestions.get(i).questions.get(j).id) {
                            position = i;
                            break;
                        }
                    }
                    if (position != 0) {
                        break;
                    }
                }
            }

            // Tabs are rebuilt on every visit so repeated visits do not add duplicates.
            tabLayout.removeAllTabs();

            for (int i = 0; i < faqData.allQuestions.size(); i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(faqData.allQuestions.get(i).sortName);
                tabLayout.addTab(tab);
            }

            tabLayout.setVisibility(View.VISIBLE);

            // Rows are not added here; items was cleared above and is refilled by onTabSelected
            // when the tab becomes selected.
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (tab != null) {
                tab.select();
            }
        }

        adapter.notifyDataSetChanged();
    }


    /**
     * Only HelpInfo replies change the page; any other successful entity is accepted without
     * effect. Failures lower the counter and show the server's description as a toast.
     */
    @Override
    public <T extends JsonEntity> void onRequest(int statusCode, String description, T entity, CancelAble task) {
        // The progress indicator is dismissed on every reply, whether it succeeds, fails or turns
        // out stale.
        dismissProgress();
        if (statusCode == 0) {
            if (entity instanceof HelpInfo) {
                // The decrement runs before the state check so a stale reply still releases its
                // slot; a reply is drawn only when it is the last one outstanding and the page
                // still matches its tag.
                if (--pendingLoads > 0 || state != loadingState) {
                    return;
                }
                faqData = (HelpInfo) entity;
                if (state != 0) {
                    showTabs();
                } else {
                    showFaqListPage();
                }
            }
        } else {
            // The guard keeps the counter from going below zero when a failure comes from a
            // request that never raised it, such as markHelpful.
            if (pendingLoads > 0) {
                pendingLoads--;
            }
            ToastUtils.showShortToast(this, description);
        }
    }

    @Override
    public void onNetFinished(ApiResult result) {

    }


    @Override
    public void a(BaseQuickAdapter contact, View view, int position) {
        // From the list page the first choice starts the all-questions load and moves to state 1
        // at once, so a late hot-questions reply fails the state check.
        if (state == 0) {
            loadHelpList();
            state++;
        }

        // The row is read after the load starts; type 0 opens the answer popup, type 5 returns to
        // the list, and every other type only triggers the load above.
        selectedItem = items.get(position);

        switch (selectedItem.itemType) {
            case 0: {
                View contentView = LayoutInflater.from(this).inflate(R.layout.feq_content_pop_view, null);
                contentView.findViewById(R.id.ic_close).setOnClickListener(this);

                helpfulView = contentView.findViewById(R.id.helpful);
                helpfulNoView = contentView.findViewById(R.id.helpful_no);

                helpfulView.setOnClickListener(this);
                helpfulNoView.setOnClickListener(this);

                // Both icon levels are set back to their starting pair each time a popup is built,
                // so an earlier vote does not carry over.
                helpfulView.getCompoundDrawables()[1].setLevel(0);
                helpfulNoView.getCompoundDrawables()[1].setLevel(2);

                TextView textTitle = contentView.findViewById(R.id.text_title);
                textTitle.setText(selectedItem.title);

                TextView textInfo = contentView.findViewById(R.id.text_info);
                textInfo.setText(selectedItem.answer);

                // Full-screen, focusable popup that closes on an outside touch; it is shown only
                // while the activity is alive and not already showing.
                popupWindow = new PopupHelper.Builder(this)
                        .setContentView(contentView)
                        .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        .setFocusable(true)
                        .setAnimationStyle(R.anim.pop_slide_in_from_bottom)
                        .setBackgroundEnabled(true)
                        .setOutsideTouchable(true)
                        .build();

                if (!isFinishing() && popupWindow.getPopupWindow() != null && !popupWindow.getPopupWindow().isShowing()) {
                    // 始终定位到屏幕底部
                    popupWindow.showAtLocation(navigationBar(), Gravity.BOTTOM, 0, 0);
                }
            }
            break;
            case 5:
                // A type 5 row resets to the list page, which reloads hot questions instead of
                // reusing faqData.
                state = 0;
                refreshState();
                break;
            default:
                break;
        }
    }

    /**
     * States 0 and 1 start fresh requests, state 4 redraws locally, and any other value does
     * nothing.
     */
    private void refreshState() {
        switch (state) {
            case 0:
                loadFaqList();
                break;
            case 1:
                loadHelpList();

                break;
            case 4:
                showFeedbackPage();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feq_feedback:
                // Feedback opens only from the list page.
                if (state == 0) {//feedback
                    state = 4;
                    refreshState();
                    EventReporter.reportEvent(109, 2, 1, null);
                }
                break;
            case R.id.ic_close:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.helpful:
                // Sends 1 with the chosen row's id and swaps both icon levels; the reply comes
                // back through onRequest.
                helpfulView.getCompoundDrawables()[1].setLevel(1);
                helpfulNoView.getCompoundDrawables()[1].setLevel(2);
                SupportApi.markHelpful(this, selectedItem.id, 1);
                break;
            case R.id.helpful_no:
                helpfulView.getCompoundDrawables()[1].setLevel(0);
                helpfulNoView.getCompoundDrawables()[1].setLevel(3);
                SupportApi.markHelpful(this, selectedItem.id, 0);
                break;
        }
    }

    @Override
    public void onNavLeftBnClicked() {
        // Shares its rule with onBackPressed: any page other than the list returns to the list and
        // reloads it; only state 0 leaves the screen.
        if (state == 0) {
            super.onNavLeftBnClicked();
        } else {
            state = 0;
            refreshState();
        }
    }

    @Override
    public void onBackPressed() {
        if (state == 0) {
            super.onBackPressed();
        } else {
            state = 0;
            refreshState();
        }
    }


    @Override
    public void onAction(int type, int positon) {
        // Only the withdraw_exception_submit action is handled; it switches to the contact page,
        // and the position is not used.
        if (type == R.id.withdraw_exception_submit) {
            showContactPage();
        }
    }
}
