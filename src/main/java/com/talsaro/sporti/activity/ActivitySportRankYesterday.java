/*
 * Shows a ranking list from StepRankManager's week rank data, with likes off, pull-to-refresh and
 * load-more. The screen title is set to the data's rank date each time a refresh succeeds. Opening
 * the screen adds rankDataListener and requests a refresh, and only week results, type 1 for
 * refresh and type 2 for load more, change the list. The share button renders a card from the
 * user's week entry and shares it as a JPEG with request code 1000, and the matching result shows
 * a tip dialog. The listener is removed in onDestroy.
 */
package com.talsaro.sporti.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.talsaro.ad.base.ShareLauncher;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.ImageUtil;
import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.appconfig.StoragePaths;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.SportRankAdapter;
import com.talsaro.sporti.api.RankShareCard;
import com.talsaro.sporti.bean.RankUser;
import com.talsaro.sporti.dialog.ShareTipRuleDialog;
import com.talsaro.sporti.manager.StepRankManager;
import com.talsaro.sporti.statistics.StatsReporter;

import java.io.File;
import java.util.List;

public class ActivitySportRankYesterday extends ActivitySportBase {
    private RefreshLoadMoreRecyclerView recyclerView;
    private TextView shareButton;
    private SportRankAdapter adapter;
    private ShareTipRuleDialog shareDialog;
    /**
     * When true, the next onResume clears it and shows the share tip dialog exactly once.
     */
    private boolean pendingShare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage();
    }

    private void initPage() {
        initViews();
        initAdapter();
        loadRankData();
    }

    private void initViews() {
        setContentView(R.layout.activity_sport_rank);
        findViews();
        bindListeners();
    }

    private void findViews() {
        recyclerView = (RefreshLoadMoreRecyclerView) findViewById(R.id.activity_sport_rank_recyclerview);
        shareButton = (TextView) findViewById(R.id.activity_sport_rank_share);

    }

    private void bindListeners() {
        shareButton.setOnClickListener(shareClickListener);
    }

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_sport_rank_share:
                    shareRank();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Returns without feedback while the week data has no entry for the user. The card's date is
     * the data's own rank date, not today's date, and reportOption gets false.
     */
    private void shareRank() {
        if (StepRankManager.getInstance().getWeekRankData().getMyInfo() == null)
            return;
        // The received bitmap goes as a JPEG at quality 100 to the shared temp photo file. That
        // path is shared with request code 1000, which onActivityResult handles.
        RankShareCard RankShareCard = new RankShareCard() {
            @Override
            public void onShareBitmapReady(Bitmap b) {
                File tmpFile = StoragePaths.getTmpPhotoFile();
                ImageUtil.saveBitmap(b, tmpFile, Bitmap.CompressFormat.JPEG, 100);
                ShareLauncher.shareImage(ActivitySportRankYesterday.this, tmpFile.getAbsolutePath(), 1000);
            }
        };
        RankShareCard.setDate(StepRankManager.getInstance().getWeekRankData().getRankDate());
        RankShareCard.setNickname(StepRankManager.getInstance().getWeekRankData().getMyInfo().getNick());
        RankShareCard.setGender(StepRankManager.getInstance().getWeekRankData().getMyInfo().getSex());
        RankShareCard.setRank(StepRankManager.getInstance().getWeekRankData().getMyInfo().getRank());
        RankShareCard.setStepCount(StepRankManager.getInstance().getWeekRankData().getMyInfo().getSteps());
        RankShareCard.setLikes(StepRankManager.getInstance().getWeekRankData().getMyInfo().getLikeNum());
        RankShareCard.setAge(StepRankManager.getInstance().getWeekRankData().getMyInfo().getAge());
        RankShareCard.setInviteCode(StepRankManager.getInstance().getWeekRankData().getMyInfo().getInviteCode());
        RankShareCard.setCountry(StepRankManager.getInstance().getWeekRankData().getMyInfo().getCy());

        // A cached avatar file wins. Otherwise the uid's parity picks the icon: uid 7 gives the
        // first, uid 8 the second, and a negative odd uid the second, since -7 % 2 == -1. If the
        // sex is neither 0 nor 1, no avatar is set.
        if (!TextUtils.isEmpty(StepRankManager.getInstance().getCachedAvatarPath())) {
            RankShareCard.setAvatar(BitmapFactory.decodeFile(StepRankManager.getInstance().getCachedAvatarPath()));
        } else {
            boolean isOdd = AccountHelper.getUid() % 2 == 1;
            // gender: 0 = man, 1 = woman
            switch (StepRankManager.getInstance().getWeekRankData().getMyInfo().getSex()) {
                case 0: {
                    RankShareCard.setAvatar(BitmapFactory.decodeResource(getResources(),
                            isOdd ? R.mipmap.icon_sport_rank_man_1 : R.mipmap.icon_sport_rank_man_2));
                    break;
                }
                case 1: {
                    RankShareCard.setAvatar(BitmapFactory.decodeResource(getResources(),
                            isOdd ? R.mipmap.icon_sport_rank_woman_1 : R.mipmap.icon_sport_rank_woman_2));
                    break;
                }
                default:
                    break;
            }
        }
        RankShareCard.renderShareBitmap(this);
        StatsReporter.reportOption(false);
    }

    /**
     * The progress is shown before the request and is dismissed in onWeekRankResult on success or
     * failure. The listener is added before the refresh so its result reaches this screen.
     */
    private void loadRankData() {
        showProgress();
        StepRankManager.getInstance().addListener(rankDataListener);
        StepRankManager.getInstance().refreshWeekRankList();
    }

    /**
     * The layout manager must be set before the adapter is attached. Rows have likes off and use
     * non-daily mode, there is no header, and overscroll stays at the widget's default.
     */
    private void initAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SportRankAdapter(this) {
            @Override
            public boolean canLike() {
                return false;
            }

            @Override
            public boolean isDaily() {
                return false;
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshListener(refreshListener);
        recyclerView.setEnableRefresh(true);
        recyclerView.setEnableLoadMore(true);
    }

    /**
     * Both callbacks only start requests; the answers arrive through onWeekRankResult.
     */
    private RefreshLoadMoreRecyclerView.OnRefreshListener refreshListener =
            new RefreshLoadMoreRecyclerView.OnRefreshListener() {
                @Override
                public void onRefeshData() {
                    StepRankManager.getInstance().refreshWeekRankList();
                }

                @Override
                public void onLoadMoreData() {
                    StepRankManager.getInstance().loadMoreWeekRankList();
                }
            };

    // type: 1 = refresh, 2 = load more
    private StepRankManager.RankListener rankDataListener = new StepRankManager.RankListener() {
        // Day results are ignored on this screen.
        @Override
        public void onDayRankResult(boolean success, int type, String errMsg) {

        }

        @Override
        public void onWeekRankResult(boolean success, int type, String errMsg) {
            if (success) {
                switch (type) {
                    case 1: {
                        refreshRankList();
                        break;
                    }
                    case 2: {
                        loadMoreRankList();
                        break;
                    }
                }
            } else {
                ToastUtils.showShortToast(AppContext.getContext(), errMsg);
            }

            dismissProgress();
            switch (type) {
                case 1: {
                    recyclerView.setRefreshing(false);
                    break;
                }
                case 2: {
                    recyclerView.setLoadingMore(false);
                    break;
                }
            }
        }
    };

    /**
     * The dialog is created once with a rounded white background and reused, and it shows whatever
     * resultCode the share returns. The onResume path creates it without that background, so
     * whichever path runs first decides its look.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1000:
                if (shareDialog == null) {
                    shareDialog = new ShareTipRuleDialog(this);
                    shareDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_solid_white_radius_6);
                }
                StatsReporter.reportShareResult();
                shareDialog.show();
                break;
        }
    }


    public boolean getPendingShare() {
        return pendingShare;
    }

    public void setPendingShare(boolean pendingShare) {
        this.pendingShare = pendingShare;
    }

    /**
     * Clearing the flag before showing keeps a later resume from showing the dialog again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getPendingShare()) {
            setPendingShare(false);
            if (shareDialog == null) {
                shareDialog = new ShareTipRuleDialog(this);
            }
            StatsReporter.reportShareResult();
            shareDialog.show();
        }
    }

    /**
     * Replaces the adapter data with the manager's whole week list, redraws it, and retitles the
     * screen with the rank date.
     */
    public void refreshRankList() {
        dismissProgress();
        List<RankUser> lists = StepRankManager.getInstance().getWeekRankData().getRankUsers();
        adapter.setNewData(lists);
        adapter.notifyDataSetChanged();
        setTitle(StepRankManager.getInstance().getWeekRankData().getRankDate());
    }


    /**
     * Sets the adapter to the manager's current week list as a whole, without a full
     * notifyDataSetChanged.
     */
    public void loadMoreRankList() {
        dismissProgress();
        List<RankUser> lists = StepRankManager.getInstance().getWeekRankData().getRankUsers();
        adapter.setNewData(lists);
    }

    @Override
    public void onDestroy() {
        // The singleton manager would otherwise keep calling back into this destroyed screen.
        StepRankManager.getInstance().removeListener(rankDataListener);
        super.onDestroy();
    }
}
