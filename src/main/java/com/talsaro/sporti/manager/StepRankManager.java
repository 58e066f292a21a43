/*
 * Keeps one shared copy of the day and week step rankings, fetched page by page from a single
 * rank-list endpoint. Registered listeners are told when each reply has been processed. Each
 * request creates a RankResponseHandler that remembers the list type and page mode. The handler
 * parses the reply into the matching shared list, refreshes the cached avatar path from the day
 * data, then notifies listeners. Page mode 1 starts a list over; mode 2 pages on from the last
 * record id already held, so load-more calls rely on an earlier refresh.
 */
package com.talsaro.sporti.manager;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.net.download.FileDownloader;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.appconfig.StoragePaths;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sporti.bean.RankList;
import com.talsaro.sporti.bean.RankPage;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class StepRankManager {

    public static final String rankListUrl = AppConfig.apiHost + "/step_ranklist/get_rank_list";
    public static final String likeUrl = AppConfig.apiHost + "/step_ranklist/like";

    private RankPage dayRankData;

    private RankList weekRankData;

    /**
     * Null until cacheAvatar finds a current file or a download succeeds.
     */
    private String cachedAvatarPath;

    /**
     * A HashSet ignores a duplicate add, and the order of notifications is not fixed.
     */
    private Set<RankListener> listeners;

    public static StepRankManager instance;

    private StepRankManager() {
        dayRankData = new RankPage();
        weekRankData = new RankList();
        listeners = new HashSet<>();
    }

    /**
     * Created lazily. The second null check inside the lock stops a thread that waited there from
     * replacing an instance another thread has just created.
     */
    public static StepRankManager getInstance() {
        if (instance == null) {
            synchronized (StepRankManager.class) {
                if (instance == null) {
                    instance = new StepRankManager();
                }
            }
        }
        return instance;
    }

    public void refreshWeekRankList() {
        requestWeekRankList(1);
    }

    public void loadMoreWeekRankList() {
        requestWeekRankList(2);
    }

    public void refreshDayRankList() {
        requestDayRankList(1);
    }

    public void loadMoreDayRankList() {
        requestDayRankList(2);
    }

    /**
     * Week and day requests differ only in last_day_flag (1 for week, 0 for day) and in which held
     * list supplies last_record_id.
     */
    public void requestWeekRankList(int pageMode) {
        ParamMap map = new ParamMap();
        map.putLong("user_id", AccountHelper.getUid());
        map.put("local_date", DateUtil.formatDate(new Date(System.currentTimeMillis()), null));
        map.put("timezone", getTimezoneOffset());
        map.putInt("last_day_flag", 1);
        // 首次获取或者刷新传0，获取更多插传 更多的recordId
        long recordId = pageMode == 1 ? 0 : weekRankData.getLastRecordId();
        map.putLong("last_record_id", recordId);
        ApiClient.getInstance().request(rankListUrl, map, new RankResponseHandler(RankResponseHandler.TYPE_WEEK,
                pageMode));
    }

    public void requestDayRankList(int pageMode) {
        ParamMap map = new ParamMap();
        map.putLong("user_id", AccountHelper.getUid());
        map.put("local_date", DateUtil.formatDate(new Date(System.currentTimeMillis()), null));
        map.put("timezone", getTimezoneOffset());
        map.putInt("last_day_flag", 0);
        // 首次获取或者刷新传0，获取更多插传 更多的recordId
        long recordId = (pageMode == 1) ? 0 : dayRankData.getLastRecordId();
        map.putLong("last_record_id", recordId);
        ApiClient.getInstance().request(rankListUrl, map, new RankResponseHandler(RankResponseHandler.TYPE_DAY,
                pageMode));
    }

    /**
     * Returns the zone's standard UTC offset in whole hours. DST is not counted because only
     * ZONE_OFFSET is used. For UTC+8, the offset is 28,800,000 ms divided by 3,600,000, which
     * gives "8"; UTC-5 gives "-5".
     */
    public String getTimezoneOffset() {
        // Integer division truncates toward zero: UTC+5:30 is 19,800,000 ms, or 5.5 hours, and is
        // sent as "5".
        Calendar calendar = Calendar.getInstance();
        int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
        return String.valueOf(zoneOffset / (1000 * 60 * 60));
    }

    public RankPage getDayRankData() {
        return dayRankData;
    }

    public RankList getWeekRankData() {
        return weekRankData;
    }

    public void addListener(RankListener listener) {
        listeners.add(listener);
    }

    /**
     * Any throwable from the removal is swallowed, so calling this for an unknown listener has no
     * effect.
     */
    public void removeListener(RankListener listener) {
        try {
            listeners.remove(listener);
        } catch (Throwable t) {
        }
    }

    public interface RankListener {
        void onDayRankResult(boolean success, int mode, String message);

        void onWeekRankResult(boolean success, int mode, String message);
    }

    /**
     * As an inner class, it writes the outer lists directly. Its type and page mode are fixed at
     * creation, so each reply updates the list it was requested for, whatever order replies arrive
     * in.
     */
    public class RankResponseHandler implements NetCallbacks.NetCallback {

        private static final int TYPE_DAY = 0;
        private static final int TYPE_WEEK = 1;
        private int rankType;

        private int pageMode;

        public RankResponseHandler(int type, int pageMode) {
            this.rankType = type;
            this.pageMode = pageMode;
        }

        @Override
        public void onNetFinished(ApiResult result) {
            // A successful reply with no "data" object is reported to listeners as a failure with
            // the message "data null".
            if (result.isSuccess()) {
                JSONObject data = result.getBody().optJSONObject("data");
                if (data == null) {
                    notifyListeners(false, "data null");
                    return;
                }
                parseRankData(data);
                // Runs after week replies too, always reading the day data's own-user info.
                cacheAvatar();
                notifyListeners(true, null);
            } else {
                notifyListeners(false, result.getMessage());
            }
        }

        private void notifyListeners(boolean success, String message) {
            // Each listener gets only the day or the week callback, matching this handler's type,
            // with the handler's page mode.
            for (RankListener listener : listeners) {
                switch (rankType) {
                    case TYPE_DAY:
                        listener.onDayRankResult(success, pageMode, message);
                        break;
                    case TYPE_WEEK:
                        listener.onWeekRankResult(success, pageMode, message);
                        break;
                }
            }
        }

        private void parseRankData(JSONObject data) {
            switch (rankType) {
                case TYPE_DAY:
                    parseDayRankData(data);
                    break;
                case TYPE_WEEK:
                    parseWeekRankData(data);
                    break;
            }
        }

        private void parseDayRankData(JSONObject data) {
            if (dayRankData == null) {
                dayRankData = new RankPage();
            }
            // A page mode other than 1 or 2 parses nothing, yet listeners are still told of
            // success.
            switch (pageMode) {
                case 1:
                    dayRankData.loadRankUsers(data);
                    break;
                case 2:
                    dayRankData.parseNextPage(data);
                    break;
            }
        }

        private void parseWeekRankData(JSONObject data) {
            if (weekRankData == null) {
                weekRankData = new RankList();
            }
            switch (pageMode) {
                case 1:
                    weekRankData.loadRankUsers(data);
                    break;
                case 2:
                    weekRankData.loadMore(data);
                    break;
            }
        }

    }

    /**
     * With no own-user info in the day data, the path is left unchanged. A stale file is
     * downloaded, and the path is set only when that succeeds, so the getter may return an older
     * path or null meanwhile. Otherwise the existing file's path is used at once.
     */
    private void cacheAvatar() {
        if (dayRankData.getMyInfo() == null) {
            return;
        }
        String url = dayRankData.getMyInfo().getAvatar();
        File file = StoragePaths.getAvatarFile(url);
        FileDownloader downloader = new FileDownloader(url, file);
        if (downloader.isStale()) {
            downloader.addListener(new FileDownloader.CompleteListener() {
                @Override
                public void onComplete(FileDownloader downloader, ApiResult result) {
                    if (result.isSuccess()) {
                        cachedAvatarPath = downloader.getFile().getAbsolutePath();
                    }
                }
            });
            downloader.start();
        } else {
            cachedAvatarPath = file.getAbsolutePath();
        }
    }

    public String getCachedAvatarPath() {
        return cachedAvatarPath;
    }
}
