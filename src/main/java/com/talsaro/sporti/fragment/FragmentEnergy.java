/*
 * Shows a paged friend ranking list for the current user, with pull-to-refresh and load-more. A
 * request sends the user id, today's date and pageIndex. A success binds the page and advances
 * pageIndex, and a refresh resets pageIndex to 1. On the first page, the user's own entry and a
 * type 1 row are put in front, and later pages are appended to the adapter's list. Network
 * failures open a no-network screen once, tracked by noNetworkShown until a later success clears
 * it.
 */
package com.talsaro.sporti.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

public class FragmentEnergy extends Fragment implements RefreshLoadMoreRecyclerView.OnRefreshListener {

    private RefreshLoadMoreRecyclerView recyclerView;
    private TextView tipView;
    /**
     * Built once when the class loads, so it uses apiHost as it is at that moment.
     */
    private static final String rankUrl = AppConfig.apiHost + "/friends/sports_rank";
    private FriendRankAdapter rankAdapter;
    private RankInfo rankData;
    /**
     * Page to request next. It starts at 1 and is incremented only after a successful response has
     * been bound.
     */
    private int pageIndex = 1;

    private boolean noNetworkShown;
    private ActivitySportBase sportActivity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sportActivity = (ActivitySportBase)getActivity();
        // Inflated with no parent, so the XML root's layout params are not applied.
        View rootView = inflater.inflate(R.layout.fragment_friend_rank,null);
        tipView = (TextView)rootView.findViewById(R.id.friend_rank_tip);
        recyclerView = (RefreshLoadMoreRecyclerView)rootView.findViewById(R.id.friend_rank_recycleView);
        recyclerView.setEnableLoadMore(true);
        recyclerView.setEnableRefresh(true);
        recyclerView.setEnableOverScroll(true);
        recyclerView.setOnRefreshListener(this);
        recyclerView.getRecyclerView().setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(sportActivity));

        String distanceTip = getString(R.string.string_107);
        Date date = new Date();
        String dateStr = DateUtil.formatDate(date,null);
        // The header is the label followed by today's formatted date in parentheses.
        distanceTip = distanceTip+"("+dateStr+")";
        tipView.setText(distanceTip);
        // The first page is requested as soon as the view is built.
        requestRank();

        return rootView;
    }

    public void requestRank(){
        // The no-network screen opens only when the device is offline and the screen is not
        // already shown. When offline with the screen already shown, the else branch still sends
        // the request.
        if (!NetStatusObserver.getCurrentState().isConnected && !noNetworkShown)
        {
            recyclerView.setRefreshing(false);
            setNoNetwork(true);
            ActivityNoNetworkError.start(sportActivity,ActivityFriendInterst.class.getName());
        }else{
            ParamMap params =  new ParamMap();
            params.putLong("user_id", AccountHelper.getUid());//	用户id
            params.putInt("type",0);
            params.put("local_date",DateUtil.formatDate(new Date(),null));
            params.putInt("page",pageIndex);
            sportActivity.showProgress();
            new CancelableRequest().request(rankUrl,params, new RequestCallback() {
                @Override
                public <T extends JsonEntity> void onRequest(int code, String msg, T entity, CancelAble handle) {
                    recyclerView.setRefreshing(false);
                    recyclerView.setLoadingMore(false);
                    sportActivity.dismissProgress();
                    if(code==0){
                        EventBus.getDefault().post("net_success");
                        setNoNetwork(false);
                        rankData = (RankInfo)entity;
                        bindRankList();
                        // Incremented after bindRankList, which relies on pageIndex still being 1
                        // for the first page.
                        pageIndex++;
                    }else{
                        // Code -52 opens the no-network screen once. Every other failure shows msg
                        // as a toast.
                        if(code==-52 && !noNetworkShown){
                            setNoNetwork(true);
                            ActivityNoNetworkError.start(sportActivity,MainActivity.class.getName());
                        }else{
                            ToastUtils.showShortToast(AppContext.getContext(), msg);
                        }
                    }
                }
            },new RankInfo());
        }
    }

    private void bindRankList(){
        //判断是否有数据
        if(rankData ==null || rankData.friends.isEmpty() || rankData.myInfo==null)
        {
            return;
        }
        // A single friend who is the user gets a type 2 row appended after them.
        if(rankData.friends.size()==1 ){
            boolean needAdd = rankData.friends.get(0).userId == rankData.myInfo.userId;
            if(needAdd){
                RankInfo.RankUser rankUser = new RankInfo.RankUser();
                rankUser.type = 2;
                rankData.friends.add(rankUser);
            }
        }else{
            // On the first page, the user's own entry goes to the top with a type 1 row below it:
            // friends [A, B, C] become [self, type 1, A, B, C].
            if(pageIndex == 1){
                rankData.friends.add(0,rankData.myInfo);
                RankInfo.RankUser rankUser = new RankInfo.RankUser();
                rankUser.type = 1;
                rankData.friends.add(1,rankUser);
            }
        }
        if(rankAdapter==null){
            rankAdapter = new FriendRankAdapter(sportActivity,0);
            rankAdapter.setData(rankData.friends);
            recyclerView.setAdapter(rankAdapter);
        }else{
            // Later pages are appended to the adapter's own list and redrawn, while a first page
            // replaces the list.
            List<RankInfo.RankUser> data = rankAdapter.getData();
            if(pageIndex==1){
                rankAdapter.setData(rankData.friends);
            }else{
                data.addAll(rankData.friends);
                rankAdapter.notifyDataSetChanged();
            }
        }


    }

    @Override
    public void onRefeshData() {
        // Does nothing until onCreateView has set recyclerView.
        if(recyclerView==null){
            return;
        }
        recyclerView.setRefreshing(true);
        // Reset before requesting, so the reply is treated as the first page.
        pageIndex = 1;
        requestRank();
    }

    @Override
    public void onLoadMoreData() {
        if(recyclerView==null){
            return;
        }
        recyclerView.setLoadingMore(true);
        // After the last success, pageIndex already points at the next page.
        requestRank();
    }

    private void setNoNetwork(boolean value){
        noNetworkShown = value;
    }

}
