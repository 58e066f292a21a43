/*
 * Shows the group home screen as one RecyclerView whose rows are built from a main-page reply,
 * along with a separately fetched list of recommended groups. loadTeams requests the main page,
 * and onRequest rebuilds the row list. When no recommendations are cached, onRequest also triggers
 * loadRecommendations, whose reply comes back through the same onRequest and is told apart by
 * comparing its CancelAble with recommendRequest. The items and groups lists persist across
 * replies, so recommendations stay until a non-empty reply replaces them. Once a code -52 reply
 * has opened the no-network screen, retryPending makes loadTeams skip its own offline check.
 */
package com.talsaro.sporti.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.activity.ActivityNoNetworkError;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.net.NetStatusObserver;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.ActivityGroupDetail;
import com.talsaro.sporti.activity.ActivityGroupSearch;
import com.talsaro.sporti.activity.MainActivity;
import com.talsaro.sporti.adapter.GroupAdapter;
import com.talsaro.sporti.api.GroupApi;
import com.talsaro.sporti.bean.GroupHomeInfo;
import com.talsaro.sporti.widget.TeamRecyclerView;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTeam extends Fragment implements BaseQuickAdapter.OnItemChildClickListener, NetCallbacks.NetCallback, RequestCallback, GroupAdapter.OnRecommendClickListener {

    /**
     * Host activity, cast once in onCreateView; the progress dialog shown before each request is
     * dismissed through it in both callbacks.
     */
    private ActivitySportBase activity;
    private TeamRecyclerView recyclerView;
    private GroupAdapter adapter;
    /**
     * Set after a code -52 reply opens the no-network screen and cleared by the next successful
     * reply; while set, loadTeams sends its request even when the network state reads as
     * disconnected.
     */
    private boolean retryPending;
    /**
     * Rows handed to the adapter; cleared and refilled on each main-page reply, and left as is by
     * a recommendations reply.
     */
    private LinkedList<GroupHomeInfo.GroupItem> items = new LinkedList<>();
    /**
     * Cached recommended groups, replaced only by a reply that contains at least one; the adapter
     * receives it after every GroupHomeInfo reply.
     */
    public LinkedList<GroupHomeInfo.GroupItem> groups = new LinkedList<GroupHomeInfo.GroupItem>();
    /**
     * Handle of the latest recommendations request, compared by identity in onRequest; null until
     * loadRecommendations first runs.
     */
    private CancelAble recommendRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root
        // view.
        View view = inflater.inflate(R.layout.fragment_team, null);
        // Cast before initRecyclerView and loadTeams, which both use activity; a host that is not
        // an ActivitySportBase throws ClassCastException here.
        activity = (ActivitySportBase) getActivity();
        initRecyclerView(view);
        loadInitialData();
        return view;
    }

    private void initRecyclerView(View view) {
        recyclerView = (TeamRecyclerView) view.findViewById(R.id.team_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Pull-to-refresh, load-more and overscroll are all off, so the list is refilled only by
        // requests issued from code.
        recyclerView.setEnableLoadMore(false);
        recyclerView.setEnableRefresh(false);
        recyclerView.setEnableOverScroll(false);
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter and its three listeners are set up only when no adapter exists yet, so its
        // data and flags last as long as this fragment instance.
        if (adapter == null) {
            adapter = new GroupAdapter(activity);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(itemClickListener);
            adapter.setOnItemChildClickListener(FragmentTeam.this);
            adapter.setRecommendListener(FragmentTeam.this);
        }
    }

    private void loadInitialData() {
        loadTeams();
    }

    /**
     * Opens a group's detail page for a tapped row. Rows built locally in onRequest never set
     * groupId, and only rows whose groupId is above zero navigate.
     */
    private final BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
            List data = adapter.getData();
            if (((GroupHomeInfo.GroupItem) data.get(position)).groupId > 0) {
                ActivityGroupDetail.start(getActivity(),
                        ((GroupHomeInfo.GroupItem) data.get(position)).groupId);
            }
        }
    };

    public void loadTeams() {
        // Returns without requesting until the view exists and the fragment is attached, so it can
        // be called before the view is built or after detach.
        if (recyclerView == null || !isAdded())
            return;
        // Offline with no retry pending: stops the refresh indicator and opens the no-network
        // screen, naming MainActivity as the screen to return to, without sending a request.
        if (!NetStatusObserver.getCurrentState().isConnected && !retryPending) {
            recyclerView.setRefreshing(false);
            ActivityNoNetworkError.start(activity, MainActivity.class.getName());
            return;
        }
        activity.showProgress();
        // The return value is not kept; onRequest tells the replies apart only through
        // recommendRequest.
        GroupApi.fetchMainPage(FragmentTeam.this);
    }

    /**
     * Stores the handle so onRequest can recognise this reply; a later call replaces it, so only
     * the newest handle is matched. Unlike loadTeams, it does no connectivity check.
     */
    public void loadRecommendations() {
        activity.showProgress();
        recommendRequest = GroupApi.fetchRecommend(FragmentTeam.this);

    }

    /**
     * Callback for both the main page and recommendations. It returns early when detached, and
     * otherwise either rebuilds rows or refreshes the recommendation cache, then hands both lists
     * to the adapter.
     */
    @Override
    public <T extends JsonEntity> void onRequest(int code, String text, T data, CancelAble cancelAble) {
        // Dismissed before the attachment check, so the progress dialog closes even when the reply
        // arrives after the fragment has left its activity.
        activity.dismissProgress();
        if (getActivity() == null || !isAdded())
            return;
        if (code == 0) {
            // Posted on every successful reply while attached, whether it is the main page or
            // recommendations.
            EventBus.getDefault().post("net_success");
            if (retryPending) {
                retryPending = false;
            }
            // Successful replies of other types still clear retryPending but leave the list
            // untouched.
            if (data instanceof GroupHomeInfo) {
                GroupHomeInfo groupHomeInfo = (GroupHomeInfo) data;
                // A reply that carries recommendations, or answers the recommendations request, only
                // refreshes the groups list and leaves items untouched. Otherwise the rows are
                // rebuilt in a fixed order: an optional ad
                // row, then buttons, search, the my-groups header, either a placeholder or the
                // user's groups, and two trailing rows.
                if (groupHomeInfo.recommendGroups.size() != 0
                        || (recommendRequest != null && cancelAble == recommendRequest)) {
                    if (groupHomeInfo.recommendGroups.size() != 0) {
                        groups.clear();
                        groups.addAll(groupHomeInfo.recommendGroups);
                    }
                } else {
                    // Example: with ads present and two of the user's groups, the rows become ad,
                    // buttons, search, header, group, group, relaunch and end, eight in all. With
                    // no ads and no groups, they become buttons, search, header, placeholder,
                    // relaunch and end, six in all.
                    items.clear();
                    if (!groupHomeInfo.ads.isEmpty()) {
                        adapter.setAdList(groupHomeInfo.ads);
                        GroupHomeInfo.GroupItem ad = new GroupHomeInfo.GroupItem();
                        ad.type = 3;
                        items.add(ad);
                    }
                    GroupHomeInfo.GroupItem buttons = new GroupHomeInfo.GroupItem();
                    buttons.type = 8;
                    items.add(buttons);
                    GroupHomeInfo.GroupItem search = new GroupHomeInfo.GroupItem();
                    search.type = 1;
                    items.add(search);
                    GroupHomeInfo.GroupItem myGroups = new GroupHomeInfo.GroupItem();
                    myGroups.type = 2;
                    myGroups.groupName = getString(R.string.string_895);
                    items.add(myGroups);
                    if (groupHomeInfo.myGroups.isEmpty()) {
                        // With no own groups, create is disabled and setInviteEnabled is not
                        // called; otherwise create is enabled and invite follows canCreate.
                        adapter.setCreateEnabled(false);
                        GroupHomeInfo.GroupItem groupItem = new GroupHomeInfo.GroupItem();
                        groupItem.type = 5;
                        items.add(groupItem);
                    } else {
                        adapter.setCreateEnabled(true);
                        boolean inviteEnable = groupHomeInfo.canCreate;
                        adapter.setInviteEnabled(inviteEnable);
                        items.addAll(groupHomeInfo.myGroups);
                    }
                    GroupHomeInfo.GroupItem relaunch = new GroupHomeInfo.GroupItem();
                    relaunch.type = 7;
                    items.add(relaunch);
                    GroupHomeInfo.GroupItem end = new GroupHomeInfo.GroupItem();
                    end.type = 6;
                    items.add(end);
                    // Recommendations are fetched only when none are cached. Their reply returns
                    // through onRequest and takes the branch above; an empty one keeps the
                    // cached list.
                    if (groups.size() == 0 && cancelAble != recommendRequest) {
                        loadRecommendations();
                    }
                }
                // Runs after both branches, so a recommendations reply re-submits the unchanged
                // items together with the refreshed groups.
                adapter.setRecommendGroups(groups);
                adapter.setNewData(items);
            }
        } else {
            // Only the first -52 in a row opens the no-network screen. A further -52 while
            // retryPending is set, and every other error code, shows the server text as a toast.
            if (code == -52 && !retryPending) {
                retryPending = true;
                ActivityNoNetworkError.start(activity, MainActivity.class.getName());
            } else {
                ToastUtils.showShortToast(AppContext.getContext(), text);
            }
        }
    }

    /**
     * On success, shows a toast chosen by data.need_check and then reloads everything through
     * loadTeams. "0" gives one message; any other value, including a missing key that optString
     * turns into an empty string, gives the other.
     */
    @Override
    public void onNetFinished(ApiResult apiResult) {
        activity.dismissProgress();
        if (apiResult.isSuccess()) {
            try {
                // getJSONObject throws when "data" is missing or not an object; the catch then
                // skips both the toast and the reload.
                JSONObject object = apiResult.getBody().getJSONObject("data");
                String needCheck = object.optString("need_check");
                if ("0".equals(needCheck)) {
                    ToastUtils.showShortToast(activity, getString(R.string.string_935));
                } else {
                    ToastUtils.showShortToast(activity, getString(R.string.string_939));
                }
                loadTeams();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // On failure the server message is shown and the list is not reloaded.
            ToastUtils.showShortToast(activity, apiResult.getMessage());
        }
    }

    /**
     * Child views inside list rows, each reporting an event first: the search field opens group
     * search, and the refresh button fetches a new batch of recommendations.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        switch (view.getId()) {
            case R.id.team_et_seach:
                EventReporter.reportEvent(136, 2, 1, null);
                ActivityBase.open(activity, ActivityGroupSearch.class);
                break;
            case R.id.item_group_btn_fresh:
                EventReporter.reportEvent(136, 4, 1, null);
                loadRecommendations();
                break;
        }
    }

    /**
     * Listener registered with the adapter in initRecyclerView for taps inside a recommended
     * group. Join shows progress and sends the join request with this fragment as callback; the
     * icon opens that group's detail.
     */
    @Override
    public void onRecommendClick(int viewId, long groupId) {
        switch (viewId) {
            case R.id.recommend_team_btn_join:
                activity.showProgress();
                GroupApi.joinGroup(FragmentTeam.this, groupId);
                break;
            case R.id.recommend_team_group_icon:
                ActivityGroupDetail.start(activity, groupId);
                break;
        }
    }
}
