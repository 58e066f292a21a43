/*
 * Shows the user's friends' sports ranking in a list that supports pull-to-refresh and load-more.
 * onCreateView sets up the list and the date tip, then calls loadRank. The refresh and load-more
 * callbacks also lead back to loadRank, which sends the user id, today's date and the page
 * counter. On success it hands the RankInfo to showRank, which adds the user's own row and marker
 * rows before giving the list to the adapter. Pull-to-refresh resets the page counter to 1, and
 * each successful response advances it. networkErrorShown lets the no-network screen open only
 * once until a request succeeds.
 */
package com.talsaro.sporti.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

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
import com.talsaro.sport.health.base.net.CancelableRequest;
import com.talsaro.sport.health.base.net.NetStatusObserver;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.ActivityFriendInterst;
import com.talsaro.sporti.activity.MainActivity;
import com.talsaro.sporti.adapter.FriendRankAdapter;
import com.talsaro.sporti.bean.RankInfo;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * DESC:排行榜
 */
public class FragmentFriendRank extends Fragment implements RefreshLoadMoreRecyclerView.OnRefreshListener {
    /**
     * Host activity, cast from getActivity, so the fragment must be attached to an
     * ActivitySportBase. Its showProgress and dismissProgress calls bracket every request.
     */
    private ActivitySportBase activity;

    private TextView tipView;
    private RefreshLoadMoreRecyclerView recyclerView;
    private FriendRankAdapter adapter;

    private RankInfo rankData;

    private static final String rankUrl = AppConfig.apiHost + "/friends/sports_rank";
    /**
     * Page sent with the next request. It starts at 1, pull-to-refresh resets it to 1, and it
     * advances only after a successful response, so load-more asks for the page after the last one
     * shown.
     */
    private int page = 1;

    /**
     * Set when the no-network screen has been opened, so that screen opens at most once until a
     * successful response clears the flag.
     */
    private boolean networkErrorShown = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.activity = (ActivitySportBase) getActivity();
        View view = inflater.inflate(R.layout.fragment_friend_rank, null);

        tipView = view.findViewById(R.id.friend_rank_tip);
        recyclerView = view.findViewById(R.id.friend_rank_recycleView);

        recyclerView.setEnableLoadMore(true);
        recyclerView.setEnableRefresh(true);
        recyclerView.setEnableOverScroll(true);
        recyclerView.setOnRefreshListener(this);
        recyclerView.getRecyclerView().setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // The tip shows the ranking label followed by today's date in parentheses, formatted by
        // the same DateUtil call that fills the request's local_date.
        String text = getString(R.string.string_107) + "(" + DateUtil.formatDate(new Date(), null) + ")";
        tipView.setText(text);

        loadRank();
        return view;
    }

    /**
     * Returns early when the view has not been built or the fragment is detached. When offline and
     * the error screen has not been shown yet, it stops the refresh spinner and opens that screen
     * instead of requesting. Once the flag is set, an offline call still sends the request and
     * leaves the callback to report the failure.
     */
    public void loadRank() {
        if (recyclerView == null || !isAdded()) return;
        if (!NetStatusObserver.getCurrentState().isConnected) {
            if (!networkErrorShown) {
                recyclerView.setRefreshing(false);
                networkErrorShown = true;
                ActivityNoNetworkError.start(activity, ActivityFriendInterst.class.getName());
                return;
            }
        }

        ParamMap map = new ParamMap();
        map.putLong("user_id", AccountHelper.getUid());
        map.putInt("type", 0);
        map.put("local_date", DateUtil.formatDate(new Date(), null));
        map.putInt("page", page);
        activity.showProgress();
        new CancelableRequest().request(rankUrl, map, new RequestCallback() {
            @Override
            public <T extends JsonEntity> void onRequest(int code, String msg, T entity, CancelAble cancelAble) {
                // Both spinners and the progress dialog are cleared before the code is checked, so
                // every response leaves the list idle.
                recyclerView.setRefreshing(false);
                recyclerView.setLoadingMore(false);
                activity.dismissProgress();
                if (code == 0) {
                    EventBus.getDefault().post("net_success");
                    networkErrorShown = false;
                    rankData = (RankInfo) entity;
                    showRank();
                    // The page advances after showRank, so showRank still sees the page that was
                    // just loaded, and page 1 there means a fresh list.
                    page ++;
                } else if (code == -52 && !networkErrorShown) {
                    networkErrorShown = true;
                    ActivityNoNetworkError.start(activity, MainActivity.class.getName());
                } else {
                    ToastUtils.showShortToast(AppContext.getContext(), msg);
                }
            }
        }, new RankInfo());
    }

    /**
     * Does nothing for a null response, an empty friend list or a missing own entry. A single
     * friend who is the user gets a type-2 row appended. With two or more friends on page 1, the
     * own entry goes first and a type-1 row second, so [A, B, C] becomes [me, type1, A, B, C].
     */
    private void showRank() {
        if (rankData == null || rankData.friends.isEmpty() || rankData.myInfo == null) return;
        if (rankData.friends.size() == 1) {// 没有好友数据
            if (rankData.friends.get(0).userId == rankData.myInfo.userId) {
                RankInfo.RankUser user = new RankInfo.RankUser();
                user.type = 2;
                rankData.friends.add(user);
            }
        } else {
            if (page == 1) {
                rankData.friends.add(0, rankData.myInfo);

                RankInfo.RankUser noFriend = new RankInfo.RankUser();
                noFriend.type = 1;
                rankData.friends.add(1, noFriend);
            }
        }

        // The first response creates the adapter. Later page-1 responses hand it the new list
        // through a, while other pages are appended to the list returned by g and redrawn with
        // notifyDataSetChanged.
        if (adapter == null) {
            adapter = new FriendRankAdapter(activity, 0);
            adapter.a(rankData.friends);
            recyclerView.setAdapter(adapter);
        } else {
            List<RankInfo.RankUser> originList = adapter.g();
            if (page == 1) {
                adapter.a(rankData.friends);
            } else {
                originList.addAll(rankData.friends);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefeshData() {
        if (recyclerView == null) return;
        recyclerView.setRefreshing(true);

        // Resetting to page 1 makes showRank insert the own row again and replace the shown list
        // rather than append to it.
        page = 1;
        loadRank();
    }

    @Override
    public void onLoadMoreData() {
        if (recyclerView == null) return;
        recyclerView.setLoadingMore(true);
        loadRank();
    }

}
