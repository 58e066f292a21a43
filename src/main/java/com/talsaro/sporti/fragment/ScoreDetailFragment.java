/*
 * Shows a paged list of score records of one type, with pull-to-refresh and load-more, and an
 * empty-state layout when the first page has no rows. onCreateView reads the type tag, builds the
 * list and makes the first request; loadData sends IntegralApi.getRecord with this fragment as
 * callback, so each response comes back through onRequest. pageIndex and dataList are shared
 * between loadData and onRequest to decide which page to ask for and whether to replace or append
 * rows. netFailed is shared with the EventBus handler so the no-network screen opens once until a
 * request succeeds.
 */
package com.talsaro.sporti.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sport.health.activity.ActivityNoNetworkError;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.net.NetStatusObserver;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.ActivityScoreDetail;
import com.talsaro.sporti.adapter.ScoreDetailAdapter;
import com.talsaro.sporti.api.IntegralApi;
import com.talsaro.sporti.bean.IntegralRecordList;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Must be hosted by an ActivitySportBase, because onCreateView casts the host activity to that
 * type.
 */
public class ScoreDetailFragment extends Fragment implements RefreshLoadMoreRecyclerView.OnRefreshListener, RequestCallback {

    /**
     * Record type sent with every request, read from the "tag" argument.
     */
    private int typeTag;
    private RefreshLoadMoreRecyclerView listView;
    private ScoreDetailAdapter adapter;
    private List<IntegralRecordList.IntegralRecord> dataList = new ArrayList<>();
    private ActivitySportBase activity;
    /**
     * Set when the no-network screen has been opened or a "net_fail" event arrived, and cleared on
     * the first successful response. While it is set, loadData sends the request even when
     * offline, and error -52 shows a toast instead of reopening the screen.
     */
    private boolean netFailed;
    private RelativeLayout noDataLayout;
    /**
     * Next page to request, starting at 1; onRequest advances it only after a non-empty page.
     */
    private int pageIndex = 1;
    private LoadStateListener listener;
    private final BaseQuickAdapter.b_2 itemClickListener = new BaseQuickAdapter.b_2() {
        @Override
        public void b(BaseQuickAdapter adapter2, View view, int position) {
        }
    };

    /**
     * The tag goes into the arguments bundle, but the listener is only stored in a field of the
     * new instance.
     */
    public static ScoreDetailFragment newInstance(int tag, LoadStateListener listener){
        ScoreDetailFragment fragment = new ScoreDetailFragment();
        Bundle args = new Bundle();
        args.putInt("tag", tag);
        fragment.setArguments(args);
        fragment.setLoadStateListener(listener);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_score_detail, null);
        // Needs arguments from newInstance, since getArguments() would otherwise be null and
        // getInt would throw.
        activity = (ActivitySportBase) getActivity();
        Bundle bundle = getArguments();
        typeTag = bundle.getInt("tag");
        listView = view.findViewById(R.id.detail_score_list);
        noDataLayout = view.findViewById(R.id.layout_none_data);
        // initView must run before loadData, because loadData and the response handler use
        // listView and adapter.
        initView();
        loadData();
        return view;
    }

   /**
    * Swaps in a new linear layout manager whose vertical scrolling is fixed to enable, so it can
    * only be called after onCreateView has set listView.
    */
   public void setVerticalScrollEnabled(boolean enable) {
        LinearLayoutManager linear = new LinearLayoutManager(activity) {
                    @Override
                    public boolean canScrollVertically() {
                        return enable;
                    }
                };
        listView.setLayoutManager(linear);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy, so the bus stops delivering to
        // this fragment once it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String s) {
        if (s != null) {
            if (s.equalsIgnoreCase("net_fail")) {
                netFailed = true;
                loadData();
            }
        }
    }

    @Override
    public <T extends JsonEntity> void onRequest(int errcode, String msg, T data, CancelAble reqCall) {
        // Both spinners are stopped before any branch, so an error response or an empty page also
        // ends the refresh or load-more animation.
        listView.setRefreshing(false);
        listView.setLoadingMore(false);
        if (listener != null) {
            listener.onLoadStart();
        }
        if (errcode == 0) {
            // Posted on the default bus, so every registered String subscriber receives it, but
            // onEvent here ignores it.
            EventBus.getDefault().post("net_success");
            if (netFailed) {
                netFailed = false;
            }
            // The response is cast straight to IntegralRecordList, so the API must answer this
            // request with that type.
            IntegralRecordList recordList = (IntegralRecordList) data;
            LinkedList<IntegralRecordList.IntegralRecord> list = recordList.records;
            int total = recordList.getIntegral();
            if (listener != null) {
                listener.onLoadSuccess(total);
            }
            // An empty later page leaves the rows and pageIndex unchanged, so the next load-more
            // asks for the same page again. Only an empty first page swaps in the no-data layout.
            if (list.isEmpty()) {
                if (pageIndex == 1) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                return;
            }
            noDataLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // Page 1 replaces the rows and later pages append; the next load asks for the page after.
            if (pageIndex == 1) {
                dataList.clear();
            }
            pageIndex++;
            dataList.addAll(list);
            adapter.setData(dataList);
        } else if (errcode == -52 && !netFailed) {
            netFailed = true;
            ActivityNoNetworkError.start(activity, ActivityScoreDetail.class.getName());
        } else {
            ToastUtils.showShortToast(AppContext.getContext(), msg);
        }
    }

    private void initView() {
        listView.setEnableLoadMore(true);
        listView.setEnableRefresh(true);
        listView.setEnableOverScroll(true);
        listView.setOnRefreshListener(this);
        listView.getRecyclerView().setNestedScrollingEnabled(false);
        adapter = new ScoreDetailAdapter(activity);
        // The registered click listener has an empty body, so tapping a row does nothing.
        adapter.a(itemClickListener);
        listView.setLayoutManager(new LinearLayoutManager(activity));
        listView.setAdapter(adapter);
        // The adapter gets the same list instance that onRequest clears and fills.
        adapter.setData(dataList);
    }

    private void loadData() {
        // Offline and not yet flagged: stop the spinners, flag, and open the no-network screen
        // without sending a request. Offline but already flagged still sends the request.
        if (!NetStatusObserver.getCurrentState().isConnected && !netFailed) {
            listView.setLoadingMore(false);
            listView.setRefreshing(false);
            netFailed = true;
            ActivityNoNetworkError.start(activity, ActivityScoreDetail.class.getName());
        } else {
            if (listener != null) {
                // The listener hears onLoadEnd just before each request, and onLoadStart only when
                // the response arrives in onRequest.
                listener.onLoadEnd();
            }
            IntegralApi.getRecord(this, pageIndex, typeTag);
        }
    }

    @Override
    public void onRefeshData() {
        listView.setRefreshing(true);
        // Resetting to 1 makes the response clear dataList before adding rows. For example, after
        // pages 1 and 2, pageIndex is 3; refresh requests page 1, replaces the rows, and leaves
        // pageIndex at 2.
        pageIndex = 1;
        loadData();
    }

    @Override
    public void onLoadMoreData() {
        listView.setLoadingMore(true);
        // Requests the current pageIndex, which the last non-empty response already advanced past
        // the rows on screen.
        loadData();
    }

    /**
     * onLoadSuccess is called only for errcode 0, with recordList.getIntegral(), before the
     * empty-page check.
     */
    public interface LoadStateListener {
        void onLoadStart();
        void onLoadSuccess(int score);
        void onLoadEnd();
    }

    /**
     * The listener may be null; every call site checks for it first.
     */
    public void setLoadStateListener(LoadStateListener loadStateListener) {
        this.listener = loadStateListener;
    }
}
