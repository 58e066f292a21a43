/*
 * Searches groups by keyword and shows the results in a paged list; tapping a row opens that
 * group's detail screen. The search button and the keyboard's search action both call
 * searchGroups, which resets to page 1 and calls GroupApi.searchGroup. onRequest appends each
 * non-empty page to results and advances page, or shows a single placeholder row when the first
 * page comes back empty. Refresh and load-more repeat the request with the same keyword, while the
 * text watcher and focus callbacks do nothing.
 */
package com.talsaro.sporti.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sport.health.activity.ActivityNoNetworkError;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.GroupAdapter;
import com.talsaro.sporti.api.GroupApi;
import com.talsaro.sporti.bean.GroupHomeInfo;
import com.talsaro.sporti.bean.GroupHomeInfo.GroupItem;
import com.talsaro.sporti.widget.SearchEditText;

import java.util.LinkedList;
import java.util.List;

public class ActivityGroupSearch extends ActivitySportBase implements TextWatcher, View.OnClickListener,
        TextView.OnEditorActionListener, BaseQuickAdapter.a_2, RefreshLoadMoreRecyclerView.OnRefreshListener,
        RequestCallback, SearchEditText.OnSearchFocusListener {
    private RefreshLoadMoreRecyclerView recyclerView;
    private GroupAdapter adapter;
    private SearchEditText searchEdit;

    /**
     * Holds all loaded pages; it is cleared on every new search and on refresh.
     */
    private LinkedList<GroupItem> results = new LinkedList<GroupItem>();

    /**
     * Next page to request. It is set to 1 for each search and advanced only after a non-empty
     * page, so after an empty page the next load-more asks for that same page again.
     */
    private int page = 0;
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_search);
        // Pads the content by the status bar height so it starts below the status bar.
        getContentView().setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);

        initViews();
        EventReporter.reportEvent(136, 6, 1, null);
    }

    private void initViews() {
        recyclerView = (RefreshLoadMoreRecyclerView) this.findViewById(R.id.search_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GroupAdapter(this);
        adapter.a(itemClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setRefreshable(false);
        // The load-more indicator starts on and is cleared by the first onRequest.
        recyclerView.setLoadingMore(true);
        recyclerView.setOnRefreshListener(this);

        searchEdit = (SearchEditText) this.findViewById(R.id.team_et_seach);
        searchEdit.setOnSearchFocusListener(this);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(this);

        ImageView back = (ImageView) this.findViewById(R.id.team_iv_back);
        TextView search = (TextView) this.findViewById(R.id.team_btn_seach);
        back.setOnClickListener(this);
        search.setOnClickListener(this);
    }

    public void requestSearch() {
        this.showProgress();
        GroupApi.searchGroup(this, keyword, page);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.team_iv_back:
                this.finish();
                break;
            case R.id.team_btn_seach:
                EventReporter.reportEvent(136, 7, 1, null);
                hideKeyboard();
                searchGroups();
                break;
            default:
                break;
        }
    }

    protected void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // 得到InputMethodManager的实例
        View view = this.getWindow().peekDecorView();
        // peekDecorView returns null before the window's decor exists, in which case the keyboard
        // is left alone.
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    view.getWindowToken(), 0);
        }
    }

    /**
     * An empty keyword clears the results without sending a request; any other keyword restarts
     * the list from page 1.
     */
    private void searchGroups() {
        keyword = searchEdit.getText().toString();
        if (!TextUtils.isEmpty(keyword)) {
            results.clear();
            page = 1;
            requestSearch();
        } else {
            results.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Both indicators and the progress view are stopped first, whatever the outcome.
     */
    @Override
    public <T extends JsonEntity> void onRequest(int errorCode, String error, T result, CancelAble action) {
        recyclerView.setRefreshing(false);
        recyclerView.setLoadingMore(false);
        this.dismissProgress();

        if (errorCode == 0) {
            if (result instanceof GroupHomeInfo) {
                GroupHomeInfo data = (GroupHomeInfo) result;
                // Example: pages 1 and 2 return groups, so page becomes 3; if page 3 comes back
                // empty, nothing is added and page stays 3.
                if (!data.myGroups.isEmpty()) {
                    adapter.setCreateEnabled(true);
                    adapter.setInviteEnabled(false);
                    adapter.setAdList(data.ads);
                    results.addAll(data.myGroups);
                    page++;

                } else if (page == 1) {
                    results.clear();
                    adapter.setCreateEnabled(false);
                    GroupItem noMatch = new GroupItem();
                    noMatch.type = 9;
                    noMatch.groupName = getString(R.string.string_614);
                    results.add(noMatch);
                }
                // The whole accumulated list is handed to the adapter after every successful
                // GroupHomeInfo reply.
                adapter.a((List<GroupItem>) results);
            }
        } else if (errorCode == -52) {
            ActivityNoNetworkError.start(this, MainActivity.class.getName());
        } else {
            ToastUtils.showShortToast(AppContext.getContext(), error);
        }
    }

    /**
     * Opens the detail screen only for rows whose groupId is positive.
     */
    private final BaseQuickAdapter.b_2 itemClickListener = new BaseQuickAdapter.b_2() {

        @Override
        public void b(BaseQuickAdapter adapter, View view, int position) {
            List<GroupItem> recommends = ActivityGroupSearch.this.adapter.g();
            if (recommends.get(position).groupId > 0)
                ActivityGroupDetail.start(ActivityGroupSearch.this, recommends.get(position).groupId);
        }
    };

    @Override
    public void a(BaseQuickAdapter adapter, View view, int position) {
        List<GroupItem> recommends = this.adapter.g();
        if (recommends.get(position).groupId > 0)
            ActivityGroupDetail.start(this, recommends.get(position).groupId);
    }

    /**
     * With no keyword nothing is requested; with one, results are cleared and page 1 is fetched
     * again.
     */
    @Override
    public void onRefeshData() {
        if (!TextUtils.isEmpty(keyword)) {
            recyclerView.setRefreshing(true);
            results.clear();
            page = 1;
            requestSearch();
        }
    }

    /**
     * Asks for the current page, which onRequest has already advanced past the last non-empty
     * page.
     */
    @Override
    public void onLoadMoreData() {
        if (!TextUtils.isEmpty(keyword)) {
            recyclerView.setLoadingMore(true);
            requestSearch();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Returning false lets the default editor action handling continue after the search starts.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                searchGroups();
                break;
        }
        return false;
    }

    @Override
    protected boolean hasNavigationBar() {
        return false;
    }

    @Override
    public void onSearchFocusChanged(View v, boolean hasFocus) {

    }
}
