/*
 * Shows today's step ranking in a refreshable, paged list whose rows and header are read from the
 * day rank data held by the StepRankManager singleton. Opening the screen registers
 * rankDataListener and requests a refresh, and each result redraws the list by its type: 1 for
 * refresh, 2 for load more. After a refresh, the rule dialog runs first and then the cheat
 * warning, which shows at most once per screen. The share button renders a card from the user's
 * own entry and shares it as a JPEG with request code 1000, and the matching result shows a tip
 * dialog. An EmptyHolder event on the EventBus starts a step push and a ribbon popup, and
 * onDestroy undoes both registrations.
 */
package com.talsaro.sporti.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.talsaro.ad.base.ShareLauncher;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.utils.ImageUtil;
import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.appconfig.StoragePaths;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.SportRankAdapter;
import com.talsaro.sporti.api.RankShareCard;
import com.talsaro.sporti.bean.CheatInfo;
import com.talsaro.sporti.bean.RankUser;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;
import com.talsaro.sporti.dialog.RankRuleDialog;
import com.talsaro.sporti.dialog.ShareTipRuleDialog;
import com.talsaro.sporti.holder.EmptyHolder;
import com.talsaro.sporti.manager.StepRankManager;
import com.talsaro.sporti.statistics.StatsReporter;
import com.talsaro.sporti.widget.FlutterView;
import com.talsaro.sporti.widget.SportRankTodayHeader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ActivitySportRank extends ActivitySportBase {
    private RefreshLoadMoreRecyclerView recyclerView;
    private TextView shareButton;
    private SportRankAdapter adapter;
    private SportRankTodayHeader todayHeader;
    private ShareTipRuleDialog shareDialog;
    /**
     * Set the first time showRankPrompt gets past its checks, so later refreshes on this screen
     * instance never show the cheat warning again.
     */
    private boolean promptShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage();
    }

    /**
     * The order matters: initAdapter uses the recyclerView that initViews looks up, and
     * loadRankData must come after the adapter and todayHeader exist because its results write to
     * both. The EventBus registration is undone in onDestroy.
     */
    private void initPage() {
        initViews();
        initAdapter();
        loadRankData();
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        setContentView(R.layout.activity_sport_rank);
        findViews();
        bindListeners();
        setTitle(getResources().getString(R.string.string_1388));
    }

    private void findViews() {
        recyclerView = (RefreshLoadMoreRecyclerView) findViewById(R.id.activity_sport_rank_recyclerview);
        shareButton = (TextView) findViewById(R.id.activity_sport_rank_share);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void bindListeners() {
        shareButton.setOnClickListener(shareClickListener);
    }

    /**
     * Dispatches by view id; only the share button's id does anything.
     */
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
     * Returns without feedback while today's data has no entry for the user, for example before
     * the first refresh succeeds. Each field is read again from the manager, and the card is only
     * rendered after every setter has run.
     */
    private void shareRank() {
        if (StepRankManager.getInstance().getDayRankData().getMyInfo() == null)
            return;
        // The bitmap handed to onShareBitmapReady is written as a JPEG at quality 100 to the
        // shared temp photo file, and that path is shared with request code 1000, which
        // onActivityResult matches.
        RankShareCard RankShareCard = new RankShareCard() {
            @Override
            public void onShareBitmapReady(Bitmap bitmap) {
                File tmpFile = StoragePaths.getTmpPhotoFile();
                ImageUtil.saveBitmap(bitmap, tmpFile, Bitmap.CompressFormat.JPEG, 100);
                ShareLauncher.shareImage(ActivitySportRank.this, tmpFile.getAbsolutePath(), 1000);
            }
        };
        RankShareCard.setDate(shareDate());
        RankShareCard.setNickname(StepRankManager.getInstance().getDayRankData().getMyInfo().getNick());
        RankShareCard.setGender(StepRankManager.getInstance().getDayRankData().getMyInfo().getSex());
        RankShareCard.setRank(StepRankManager.getInstance().getDayRankData().getMyInfo().getRank());
        RankShareCard.setStepCount(StepRankManager.getInstance().getDayRankData().getMyInfo().getSteps());
        RankShareCard.setLikes(StepRankManager.getInstance().getDayRankData().getMyInfo().getLikeNum());
        RankShareCard.setAge(StepRankManager.getInstance().getDayRankData().getMyInfo().getAge());

        RankShareCard.setCountry(StepRankManager.getInstance().getDayRankData().getMyInfo().getCy());
        RankShareCard.setInviteCode(StepRankManager.getInstance().getDayRankData().getMyInfo().getInviteCode());
        // A cached avatar file wins. Otherwise a built-in avatar is chosen by gender and by the
        // parity of the account uid. If the sex is neither 0 nor 1, no avatar is set at all.
        if (!TextUtils.isEmpty(StepRankManager.getInstance().getCachedAvatarPath())) {
            RankShareCard.setAvatar(BitmapFactory.decodeFile(StepRankManager.getInstance().getCachedAvatarPath()));
        } else {
            // Example: uid 7 gives 7 % 2 == 1, so the first icon of the pair; uid 8 gives the
            // second. Java's remainder keeps the sign, so a negative odd uid (-7 % 2 == -1) also
            // gets the second icon.
            boolean isOdd = AccountHelper.getUid() % 2 == 1;
            // gender: 0 = man, 1 = woman
            switch (StepRankManager.getInstance().getDayRankData().getMyInfo().getSex()) {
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
        // Reported with true here; the ranking screen backed by week data reports false.
        StatsReporter.reportOption(true);
    }

    /**
     * Formats the current moment as a four-digit year, month and day joined by slashes, using the
     * device's default time zone and locale.
     */
    private String shareDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * The listener is added before the refresh so the result reaches this screen. The progress
     * shown here is dismissed in onDayRankResult, on success and on failure alike.
     */
    private void loadRankData() {
        StepRankManager.getInstance().addListener(rankDataListener);
        StepRankManager.getInstance().refreshDayRankList();
        showProgress();
    }

    /**
     * Rows allow likes and use daily mode. Both pull-to-refresh and load-more are on, overscroll
     * is off, and the today header sits above the rows.
     */
    private void initAdapter() {
        adapter = new SportRankAdapter(this) {
            @Override
            public boolean canLike() {
                return true;
            }

            @Override
            public boolean isDaily() {
                return true;
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshListener(refreshListener);
        recyclerView.setEnableRefresh(true);
        recyclerView.setEnableLoadMore(true);
        recyclerView.setEnableOverScroll(false);
        todayHeader = new SportRankTodayHeader(this);
        adapter.addHeaderView(todayHeader);
    }

    /**
     * Neither callback touches the list directly; both answers come back through rankDataListener
     * with type 1 or 2.
     */
    private RefreshLoadMoreRecyclerView.OnRefreshListener refreshListener =
            new RefreshLoadMoreRecyclerView.OnRefreshListener() {
                @Override
                public void onRefeshData() {
                    StepRankManager.getInstance().refreshDayRankList();
                }

                @Override
                public void onLoadMoreData() {
                    StepRankManager.getInstance().loadMoreDayRankList();
                }
            };

    // type: 1 = refresh, 2 = load more
    private StepRankManager.RankListener rankDataListener = new StepRankManager.RankListener() {
        @Override
        public void onDayRankResult(boolean success, int type, String errMsg) {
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
                ToastUtils.showToastWithAppContext(errMsg);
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

        // Week results are ignored on this screen.
        @Override
        public void onWeekRankResult(boolean success, int type, String errMsg) {

        }
    };

    /**
     * Request code 1000 comes from the share launch. The tip dialog is built once with a rounded
     * white background and then reused, and it shows whatever resultCode the share returns. Other
     * request codes do nothing.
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

    /**
     * The prompts run before the header update. The adapter then takes the manager's whole current
     * day list and is told to redraw everything.
     */
    public void refreshRankList() {
        showPromptIfNeeded();
        todayHeader.updateHeader();
        List<RankUser> lists = StepRankManager.getInstance().getDayRankData().getRankUsers();
        adapter.setNewData(lists);
        adapter.notifyDataSetChanged();
    }

    /**
     * When showIfNeeded returns true, the cheat warning waits for the rule dialog's dismissal;
     * when it returns false, the warning is attempted at once. Either way showRankPrompt runs
     * after each refresh, and its own flag limits it to one display.
     */
    private void showPromptIfNeeded() {
        if (!RankRuleDialog.showIfNeeded(this, StepRankManager.getInstance().getDayRankData().getRuleMsgs(), false,
                new RankRuleDialog.DismissListener() {
                    @Override
                    public void onDismiss() {
                        showRankPrompt(StepRankManager.getInstance().getDayRankData().getCheatInfo());
                    }
                })) {
            showRankPrompt(StepRankManager.getInstance().getDayRankData().getCheatInfo());
        }
    }

    /**
     * Hands the adapter the manager's current day list as a whole rather than appending the new
     * page itself. No full notifyDataSetChanged is issued here.
     */
    public void loadMoreRankList() {
        dismissProgress();
        List<RankUser> lists = StepRankManager.getInstance().getDayRankData().getRankUsers();
        adapter.setNewData(lists);
    }

    /**
     * The singleton manager would otherwise keep calling this destroyed screen through
     * rankDataListener, and EventBus would keep delivering events to it.
     */
    @Override
    public void onDestroy() {
        StepRankManager.getInstance().removeListener(rankDataListener);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows progress, hands a step push to one runnable, and gives a second runnable, with 1500
     * ms, the job of dismissing that progress and showing the ribbon unless the screen has gone.
     */
    @Subscribe
    public void onEvent(EmptyHolder emptyHolder) {
        showProgress();
        com.litesuits.common.b.a_2.a(new Runnable() {
            @Override
            public void run() {
                DataSyncManager.getPushMgr().tryPushStep();
            }
        });

        com.litesuits.common.b.a_2.a(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                // The delayed runnable can outlive the screen, and the popup needs the live window
                // of recyclerView as its anchor.
                if (!isDestroyed()) {
                    showRibbonPopup();
                }
            }
        }, 1500L);
    }

    /**
     * Covers the screen with a transparent popup holding a FlutterView that has 16 items drawn
     * from four ribbon bitmaps. The popup is centred on recyclerView and torn down after 3000 ms.
     */
    private void showRibbonPopup() {
        FlutterView flutterView = new FlutterView(this);
        FrameLayout parentView = new FrameLayout(this);
        parentView.addView(flutterView);
        flutterView.setLayerType(View.LAYER_TYPE_NONE, null);
        flutterView.setFlutterBitmaps(R.mipmap.ic_achievement_ribbon_1,
                R.mipmap.ic_achievement_ribbon_2, R.mipmap.ic_achievement_ribbon_3, R.mipmap.ic_achievement_ribbon_4);
        flutterView.createItems(16);
        final PopupWindow popupWindow = new PopupWindow(parentView,
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // A background drawable, here fully transparent, is needed for PopupWindow to honour
        // outside touches. Being focusable lets the back key dismiss the popup early.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(recyclerView, Gravity.CENTER, 0, 0);
        flutterView.resume();
        com.litesuits.common.b.a_2.a(new Runnable() {
            @Override
            public void run() {
                // By the time this runs, the popup may already be gone or the screen destroyed, so
                // any throwable from the teardown is swallowed.
                try {
                    parentView.removeAllViews();
                    popupWindow.dismiss();
                } catch (Throwable ignored) {
                }
            }
        }, 3000L);
    }

    // cheat status: 0 = none, 1 and 2 = penalized
    private void showRankPrompt(CheatInfo cheatInfo) {
        // Does nothing for a missing info, a status of 0, or a warning already shown. Status 2
        // formats the title with the last cheat date and "7", status 1 with the date and "3". Any
        // other non-zero status still shows the dialog, but with no title set.
        if (cheatInfo == null)
            return;
        if (cheatInfo.getCheatStatus() == 0)
            return;
        if (promptShown)
            return;
        // The flag is set before the dialog is built, so even a status with no title uses up the
        // single display.
        promptShown = true;
        ConfirmInfoDialog confirmInfoDialog = new ConfirmInfoDialog(this);
        if (cheatInfo.getCheatStatus() == 2) {
            confirmInfoDialog.setTitleText(String.format(getString(R.string.string_1422),
                    cheatInfo.getLastCheatDate(), Integer.toString(7)));
        } else if (cheatInfo.getCheatStatus() == 1) {
            confirmInfoDialog.setTitleText(String.format(getString(R.string.string_1423),
                    cheatInfo.getLastCheatDate(), Integer.toString(3)));
        }
        confirmInfoDialog.setConfirmText(getString(R.string.string_1424));
        confirmInfoDialog.setCancelText(getString(R.string.string_229));
        confirmInfoDialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Confirming opens the FAQ screen; cancelling only closes the dialog.
                ActivityBase.open(ActivitySportRank.this, ActivityFaq.class);
            }
        });
        confirmInfoDialog.show();
    }
}
