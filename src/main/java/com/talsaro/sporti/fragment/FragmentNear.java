/*
 * Shows nearby users in a two-column grid, which can be topped by a recommended-user block and has
 * a banner row among the users. Two requests feed it. loadNearUsers fetches the nearby users and
 * ads into nearData. IntegralApi.getRecommend is given this fragment as its callback, so onRequest
 * fills recommendList. Both paths end in applyData and buildDisplayList, which merge the header,
 * recommended user, divider, users and banner into displayList for the adapter. page holds how
 * many top rows span both columns. Closing the block stores today's date, and no new
 * recommendation request is sent until that date differs.
 */
package com.talsaro.sporti.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sport.health.activity.ActivityNoNetworkError;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.location.SiteInfo;
import com.talsaro.sport.health.base.location.SiteInfoManager;
import com.talsaro.sport.health.base.net.CancelableRequest;
import com.talsaro.sport.health.base.net.NetStatusObserver;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.ActivityFriendInterst;
import com.talsaro.sporti.activity.ActivityUserinfo;
import com.talsaro.sporti.activity.MainActivity;
import com.talsaro.sporti.adapter.NearAdapter;
import com.talsaro.sporti.api.IntegralApi;
import com.talsaro.sporti.bean.HomeData;
import com.talsaro.sporti.holder.BooleanHolder;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：附近的人
 */

public class FragmentNear extends Fragment implements BaseQuickAdapter.b_2,
        RefreshLoadMoreRecyclerView.OnRefreshListener, RequestCallback, NearAdapter.CloseListener {
    private ActivitySportBase activity;
    private RefreshLoadMoreRecyclerView recyclerView;
    private NearAdapter adapter;
    private GridLayoutManager gridLayoutManager;

    /**
     * Endpoint for the nearby user list, queried with the user id and the current site's
     * coordinates.
     */
    public static final String nearUserListUrl = AppConfig.apiHost + "/friends/nearby_user_list";
    private HomeData nearData;
    private boolean networkErrorShown = false;
    /**
     * Number of leading grid rows that span both columns. It is 0 without a recommendation block,
     * buildDisplayList sets it to 3 when the header, recommended user and divider are shown, and
     * onClose sets it back to 0.
     */
    private int page = 0;

    /**
     * recommendList holds users from the recommendation request, nearUsers the nearby users plus
     * the inserted banner row, displayList the rows given to the adapter, and bannerList the ads
     * passed to the adapter.
     */
    private LinkedList<HomeData.UserItem> recommendList = new LinkedList<>();
    private LinkedList<HomeData.UserItem> nearUsers = new LinkedList<>();
    private LinkedList<HomeData.UserItem> displayList = new LinkedList<>();
    private LinkedList<HomeData.AdItem> bannerList = new LinkedList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (ActivitySportBase) getActivity();
        View view = inflater.inflate(R.layout.fragment_near, null);
        recyclerView = (RefreshLoadMoreRecyclerView) view.findViewById(R.id.near_recyclerview);
        setupRecycler();
        loadNearUsers(true);
        return view;
    }

    private void setupRecycler() {
        // Two columns, so a row whose span size is 2 takes a full line.
        gridLayoutManager = new GridLayoutManager(AppContext.getContext(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setEnableLoadMore(false);
        recyclerView.setEnableRefresh(true);
        recyclerView.setEnableOverScroll(true);
        recyclerView.setOnRefreshListener(this);

        // Registration and adapter setup run only when the adapter is first created. A recreated
        // view reuses the adapter, and the fragment registers on EventBus once, matching the
        // single unregister in onDestroy.
        if (adapter == null) {
            EventBus.getDefault().register(this);
            adapter = new NearAdapter(activity);
            recyclerView.setAdapter(adapter);
            adapter.a((BaseQuickAdapter.b_2) this);
            adapter.setCloseListener((NearAdapter.CloseListener) this);
        }
    }

    private void setupSpanLookup() {
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Rows in the top block span both columns, for example positions 0 to 2 when page
                // is 3.
                if (position < page) return 2;
                if (nearData == null || nearData.ads.isEmpty()) return 1;
                int upBannerPosition = page + 4;
                LinkedList<HomeData.UserItem> dataList = nearData.resUsers;
                // With page 3 the banner sits at 3 + 4 = 7, right after the fourth user, and that
                // position spans both columns only when resUsers holds at least 7 users. With page
                // 0 the check is at position 4 and needs at least 4 users.
                if (dataList.size() >= upBannerPosition && position == upBannerPosition) return 2;
                // With fewer than four users, the row at index resUsers.size() - 1 spans both
                // columns.
                if (dataList.size() < 4 && position == dataList.size() - 1) return 2;
                return 1;
            }
        });
    }

    /**
     * Returns while no nearby data has arrived, so a recommendation result that comes first is
     * merged only once the nearby request succeeds. Clearing nearUsers before copying keeps each
     * rebuild to a single banner row.
     */
    private void applyData() {
        if (nearData == null) return;
        bannerList.clear();
        nearUsers.clear();

        bannerList.addAll(nearData.ads);
        nearUsers.addAll(nearData.resUsers);
        buildDisplayList();
    }

    /**
     * Rebuilds displayList from scratch: header at 0, recommended user at 1, divider at 2 when
     * recommendations exist, then the nearby users with the banner mixed in. The rebuilt list and
     * the ads are then handed to the adapter.
     */
    private void buildDisplayList() {
        displayList.clear();
        if (!recommendList.isEmpty()){
            HomeData.UserItem header = new HomeData.UserItem();
            header.type = 2;
            displayList.add(0, header);

            // Only the first recommended user goes into the grid, and its type is overwritten to 3
            // on the shared object. The full list reaches the adapter through setPeopleList in
            // onRequest.
            HomeData.UserItem rec = recommendList.get(0);
            rec.type = 3;
            displayList.add(1, rec);

            HomeData.UserItem divider = new HomeData.UserItem();
            divider.type = 4;
            displayList.add(2, divider);
            page = 3;
        }

        if (!bannerList.isEmpty()){
            HomeData.UserItem banner = new HomeData.UserItem();
            banner.type = 1;
            // The banner goes after the fourth user, or at the end of the list when there are
            // fewer than four.
            if (nearUsers.size() >= 4)
                nearUsers.add(4, banner);
            else
                nearUsers.add(banner);
        }
        // The span lookup is reinstalled after page has its new value, since getSpanSize reads
        // page on every call.
        setupSpanLookup();
        displayList.addAll(nearUsers);
        adapter.a((List) displayList);
        adapter.setAdList(bannerList);
    }

    /**
     * When offline and the error screen has not been shown, it opens that screen and stops.
     * Otherwise it may request recommendations, and when refresh is true it also requests the
     * nearby list.
     */
    public void loadNearUsers(boolean refresh) {
        if (recyclerView == null || !isAdded()) return;
        if (!NetStatusObserver.getCurrentState().isConnected && !networkErrorShown) {
            networkErrorShown = true;
            recyclerView.setRefreshing(false);
            ActivityNoNetworkError.start(activity, ActivityFriendInterst.class.getName());
            return;
        }

        // Runs for refresh and non-refresh calls alike, but only when the stored close date
        // differs from today. The fragment passes itself as the callback.
        if (isRecDateOutdated())
            IntegralApi.getRecommend(this, 1);

        // A non-refresh call, as sent by the refreshRecommend event, stops here and leaves the
        // nearby list as it is.
        if (!refresh) {
            recyclerView.setRefreshing(false);
            return;
        }

        ParamMap map = new ParamMap();
        map.putLong("user_id", AccountHelper.getUid());

        SiteInfo site = SiteInfoManager.getInstance().getSite();
        // Without a known site, the request is sent with longitude and latitude 0.
        double longitude = 0;
        double latitude = 0;
        if (site != null) {
            longitude = site.getLongitude();
            latitude = site.getLatitude();
        }
        map.putDouble("longitude", longitude);
        map.putDouble("latitude", latitude);
        new CancelableRequest().request(nearUserListUrl, map, new RequestCallback() {
            @Override
            public <T extends JsonEntity> void onRequest(int code, String msg, T entity, CancelAble cancelAble) {
                recyclerView.setRefreshing(false);
                if (code == 0) {
                    EventBus.getDefault().post("net_success");
                    if (networkErrorShown)
                        networkErrorShown = false;
                    nearData = (HomeData) entity;
                    applyData();

                    // Success posts BooleanHolder(true) after the grid is rebuilt. Code 1 posts
                    // BooleanHolder(false) and shows no toast.
                    EventBus.getDefault().post(new BooleanHolder(true));
                } else if (code == 1) {
                    networkErrorShown = true;
                    EventBus.getDefault().post(new BooleanHolder(false));
                } else if (code == -52 && !networkErrorShown) {
                    networkErrorShown = true;
                    ActivityNoNetworkError.start(activity, MainActivity.class.getName());
                } else {
                    networkErrorShown = true;
                    ToastUtils.showShortToast(AppContext.getContext(), msg);
                }
            }
        }, new HomeData());
    }

    /**
     * Ignores positions outside the list returned by g. Only type-0 rows report the event and open
     * that user's profile; header, recommendation, divider and banner rows do nothing here.
     */
    @Override
    public void b(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        List list = baseQuickAdapter.g();
        if (list == null || list.isEmpty() || position >= list.size()) return;
        HomeData.UserItem item = (HomeData.UserItem) list.get(position);
        if (item.type == 0) { // normal type
            EventReporter.reportEvent(128, 3, 1, null);
            ActivityUserinfo.start(activity, item.userId);
        }
    }

    /**
     * Delivered on the main thread, and only the exact string refreshRecomendEvent acts. It calls
     * loadNearUsers(false), so at most the recommendation request is sent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshRecommend(String event) {
        if ("refreshRecomendEvent".equals(event)) {
            recyclerView.setRefreshing(true);
            loadNearUsers(false);
        }
    }

    @Override
    public void onRefeshData() {
        recyclerView.setRefreshing(true);
        loadNearUsers(true);
    }

    @Override
    public void onLoadMoreData() {
    }

    /**
     * Handles the recommendation response. Code 0 replaces recommendList with the returned users
     * and passes it to the adapter. The grid is rebuilt only when users came back, so an empty
     * reply leaves the current grid unchanged. Other codes toast the message.
     */
    @Override
    public <T extends JsonEntity> void onRequest(int code, String msg, T entity, CancelAble cancelAble) {
        recyclerView.setRefreshing(false);
        if (code == 0) {
            HomeData remoteData = (HomeData) entity;
            LinkedList<HomeData.UserItem> userItems = remoteData.users;
            recommendList.clear();
            recommendList.addAll(userItems);
            adapter.setPeopleList(recommendList);
            if (!userItems.isEmpty())
                applyData();
        } else {
            ToastUtils.showShortToast(AppContext.getContext(), msg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The adapter is created in onCreateView, so this relies on the view having been created
        // at least once.
        adapter.stopAutoScroll();
    }

    /**
     * Stores the date the recommendation block was closed under deleteRectime, the value
     * isRecDateOutdated compares against.
     */
    private static void saveRecDate(String date) {
        AppContext.getDefaultPreferences().edit().putString("deleteRectime", date).apply();
    }

    private static String getRecDate() {
        return AppContext.getDefaultPreferences().getString("deleteRectime", "");
    }

    /**
     * Formats today with the same call used when saving, so any difference, such as a new day,
     * counts as outdated and allows a new recommendation request.
     */
    private boolean isRecDateOutdated() {
        String date = DateUtil.formatDate(new Date(System.currentTimeMillis()), null);
        String recDate = getRecDate();
        return !date.equals(recDate);
    }

    /**
     * Clears the recommendations and drops the first three displayList entries, where
     * buildDisplayList placed the header, recommended user and divider. It saves today's date so
     * no new recommendation request is sent today. Setting page to 0 stops the top rows from
     * spanning before the adapter receives the shortened lists.
     */
    @Override
    public void onClose() {
        recommendList.clear();
        for (int i = 0; i < 3; i++) {
            if (!nearUsers.isEmpty()) nearUsers.remove(0);
            if (!displayList.isEmpty()) displayList.remove(0);
        }
        saveRecDate(DateUtil.formatDate(new Date(System.currentTimeMillis()), null));
        page = 0;
        setupSpanLookup();
        adapter.pauseRecommendScroll();
        adapter.setPeopleList(recommendList);
        adapter.a((List) displayList);

        EventReporter.reportEvent(133, 14, 1, null);
    }

    /**
     * Exposes the error flag, which is set by a failed or offline load and cleared by a successful
     * nearby request.
     */
    public boolean isNetworkErrorShown() {
        return networkErrorShown;
    }

}
