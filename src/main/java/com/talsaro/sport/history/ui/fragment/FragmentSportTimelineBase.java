/*
 * Shows a scrollable history of either step records or run records, chosen by setType before the
 * view is created, grouped by month under a pinned month header. Data is read backwards from the
 * newest record, a few months at a time, into a flat list where each month adds one header item
 * followed by its records. The adapter reads that same list by reference and binds each item into
 * a SportViewHolder. A scroll listener reads the item under the top edge through its view tag and
 * copies its month label and total into the sticky header, pushing the header up when the next
 * month arrives. A RecordHolder event on EventBus reloads the list from the newest record.
 */
package com.talsaro.sport.history.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sport.R;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sport.health.base.entity.holder.RecordHolder;
import com.talsaro.sport.health.base.entity.run.RunRecord;
import com.talsaro.sport.health.base.geo.RunnerDbHelper;
import com.talsaro.sport.health.base.steps.GroupRunStep;
import com.talsaro.sport.health.base.steps.StepDatabase;
import com.talsaro.sport.health.controller.RunFinisher;
import com.talsaro.sport.health.controller.RunNavigator;
import com.talsaro.sport.health.data.RunFormatUtils;
import com.talsaro.sport.history.ui.activity.ActivityInnerRecordReview;
import com.talsaro.sport.history.ui.activity.ActivityStepRecordReviewV2;
import com.talsaro.sport.history.ui.viewholder.SportViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentSportTimelineBase extends Fragment {

    /**
     * Values for sportType: 0 selects the step timeline and 1 the run timeline. Several methods
     * compare sportType against the literals 0 and 1 rather than these names.
     */
    public static final int sport_step = 0;
    public static final int sport_run = 1;

    /**
     * Item kinds stored in StepInfo.type and RunInfo.type and returned as view types. 0 marks the
     * synthetic month header item and 1 an ordinary record; the bind methods test type == 0 for
     * the header.
     */
    protected static final int DATA_NO_STICKY_HEAD = 1;
    protected static final int DATA_STICKY_HEAD = 0;

    /**
     * Must be set through setType before onCreateView, since view setup, the header unit text and
     * data loading all branch on it.
     */
    protected int sportType = 0;

    private RefreshLoadMoreRecyclerView dataRecylerView;
    private SportTimelineAdapter adapter;

    private LinearLayout emptyLayout;

    private Button sportTextView;
    private TextView hintTextView;

    private StepDatabase stepDBHelper;
    private StepDatabase.TimeRange maxMinTs;
    private RunnerDbHelper runnerDBHelperV2;

    private TextView monDataTextView, monTextView, monDataUnitTextView;
    /**
     * Millisecond times of the oldest and newest run record, read once in prePareRunData.
     */
    private long firstRecordTs,lastRecordTs;
    private View stickyHeaderView;
    private LinearLayoutManager linearLayoutManager;
    private int monthStepData;
    private double monthRunData;
    /**
     * Formats millisecond timestamps as year-month for the sticky header label.
     */
    private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");

    /**
     * Records added during the current page load; reset at the start of each page and compared
     * with preLoadDataMinCnt.
     */
    private int curStepPageLoadCnt = 0;
    private int curRunPageLoadCnt = 0;
    /**
     * A page is loaded in batches of this many months. Batches repeat until at least
     * preLoadDataMinCnt records are gathered or the floor is passed, so one page can hold more
     * than 30 records.
     */
    private final int preLoadMonthCnt = 3;
    private final int preLoadDataMinCnt = 30;
    /**
     * Run cursor: a millisecond time inside the next month to load, moving backwards. Loading
     * stops once it drops below minLoadRunDataTs.
     */
    private long curLoadRunDataTs = 0;
    private long minLoadRunDataTs =0;
    /**
     * Step cursor and floor, used the same way as the run pair above.
     */
    long stepCurTs = 0;
    long stepMinTs = 0;

    /**
     * Flat display lists in which each month adds one header item and then its records. The
     * adapter holds these same list objects, so they are changed in place rather than replaced.
     */
    List<StepInfo> stepList = new ArrayList<StepInfo>();
    private List<RunInfo> infoList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sport_timeline, null);

        // Must run first: it binds the views and fills the sticky header's unit text, which every
        // later step uses.
        getView(root);

        if(sportType == 1){
            dataRecylerView.setRunMode();
        }

        dataRecylerView.setEnableLoadMore(true);
        dataRecylerView.setEnableRefresh(false);
        dataRecylerView.setEnableOverScroll(false);
        dataRecylerView.setLoadingText(new String[]{getContext().getString(R.string.string_20000019)});
        dataRecylerView.setOnRefreshListener(new RefreshLoadMoreRecyclerView.OnRefreshListener() {
            @Override
            public void onRefeshData() {
                // Refresh is switched off below, so this only resets both indicators if it is
                // called anyway.
                dataRecylerView.setLoadingMore(false);
                dataRecylerView.setRefreshing(false);
            }

            @Override
            public void onLoadMoreData() {
                // Loads the next page only while the cursor is at or above the floor; once it
                // falls below, load-more is switched off. The list is handed to the adapter again
                // and fully redrawn.
                if(sportType == 0){
                    if(stepCurTs >= stepMinTs){
                        loadStepDataPrePage();
                        adapter.initStepData(stepList);
                        adapter.notifyDataSetChanged();
                    }else{
                        dataRecylerView.setEnableLoadMore(false);
                    }
                }else if(sportType == 1){
                    if(curLoadRunDataTs >= minLoadRunDataTs) {
                        loadRunDataPrePage();
                        adapter.initRunData(infoList);
                        adapter.notifyDataSetChanged();
                    }else{
                        dataRecylerView.setEnableLoadMore(false);
                    }
                }

                // Ends the loading indicator in every branch, including when nothing more was
                // loaded.
                dataRecylerView.setLoadingMore(false);
            }
        });

        // The adapter must exist before prePareData or prePareRunData, because both pass the list
        // to it.
        adapter = new SportTimelineAdapter(getContext());

        linearLayoutManager = new LinearLayoutManager(AppContext.getContext());
        dataRecylerView.setLayoutManager(linearLayoutManager);

        if(sportType == 0){
            prePareData();
        }else if(sportType == 1){
            prePareRunData();
        }

        // Runs after loading because it chooses between the empty layout and the list from the
        // list size.
        init();

        initEvent();

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so RecordHolder events arrive for the
        // fragment's whole lifetime rather than only while its view exists.
        EventBus.getDefault().register(this);
    }

    private void getView(View root){
        dataRecylerView = (RefreshLoadMoreRecyclerView)root.findViewById(R.id.recylerview_sport_timeline);
        emptyLayout = (LinearLayout)root.findViewById(R.id.ll_empty);
        sportTextView = (Button)root.findViewById(R.id.btn_sport);
        hintTextView = (TextView)root.findViewById(R.id.tv_sport_hint);
        stickyHeaderView =  root.findViewById(R.id.sport_data_head_view);

        // Called here because it needs stickyHeaderView from the lookup above.
        initHeadView();
    }

    private void initEvent(){
        sportTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the run timeline a new run is started first; in both cases the hosting
                // activity is closed.
                if(sportType == sport_run) {
                    RunNavigator.getInstance().startRunning(getActivity(), 0L);
                }
                getActivity().finish();
            }
        });

        dataRecylerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if(stickyHeaderView == null)
                    return;

                View underView;
                final SportData sportData;

                // Probes the point at the header's horizontal centre on the list's top edge; the
                // row found there decides which month the header shows.
                underView = recyclerView.findChildViewUnder(stickyHeaderView.getMeasuredWidth() / 2, 0);
                if(underView == null){
                    stickyHeaderView.setVisibility(View.GONE);
                    return;
                }
                // Tags are set by the bind methods to the StepInfo or RunInfo the row shows.
                sportData = (SportData)underView.getTag();

                if(underView == null || sportData == null)          return;

                stickyHeaderView.setVisibility(View.VISIBLE);
                stickyHeaderView.setTag(sportData);

                final int modeType = sportData.modeType;

                // The header text is filled 100 ms later from the captured item, using its month
                // total and month time. modeType picks the step or run formatter.
                underView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (modeType == 0) {
                            StepInfo stepInfo = (StepInfo) sportData;
                            setStepDataMore(stepInfo.step, stepInfo.monthStepInfo);
                        } else if (modeType == 1) {
                            RunInfo runInfo = (RunInfo) (sportData);
                            setRunDataMore(runInfo.runObject, runInfo.monDistance);
                        }
                    }
                }, 100);

                // item lying under the bottom edge of the sticky header
                View headView = recyclerView.findChildViewUnder(stickyHeaderView.getMeasuredWidth() / 2, stickyHeaderView.getMeasuredHeight());
                // Only rows carrying a content description from the bind methods take part: month
                // header rows have has_view and record rows have none_view.
                if(headView == null || headView.getContentDescription() == null)        return;

                switch (headView.getContentDescription().toString()) {
                    case "has_view":
                        // While the incoming month header's top lies inside the sticky header's
                        // height, the sticky header is shifted up by the overlap so it looks
                        // pushed out. Example: height 120 and top 40 give dy2 = -80. At top 0 or
                        // below the height, the shift is cleared.
                        int dy2 = headView.getTop() - stickyHeaderView.getMeasuredHeight();
                        if (headView.getTop() > 0 && headView.getTop() < stickyHeaderView.getMeasuredHeight()) {
                            stickyHeaderView.setTranslationY(dy2);
                        } else {
                            stickyHeaderView.setTranslationY(0);
                        }
                        break;
                    case "none_view":
                        stickyHeaderView.setTranslationY(0);
                        break;
                }
            }
        });
    }

    public void initHeadView(){
        monTextView = (TextView)stickyHeaderView.findViewById(R.id.tv_mon);
        monDataTextView = (TextView)stickyHeaderView.findViewById(R.id.tv_mon_data);
        RunFormatUtils.applyRegularTypeface(AppContext.getContext(), monDataTextView);

        monDataUnitTextView = (TextView)stickyHeaderView.findViewById(R.id.tv_mon_data_unit);
        // The unit label depends on sportType, so setType must have run already.
        switch (sportType){
            case 0:
                monDataUnitTextView.setText(getContext().getString(R.string.string_266));
                break;
            case 1:
                monDataUnitTextView.setText(getContext().getString(R.string.string_10000044));
                break;
            default:
                break;
        }
    }

    /**
     * Shows the month total as a plain number and formats the record's time, stored in seconds, as
     * year-month.
     */
    public void setStepDataMore(GroupRunStep stepObject, int monthStepInfo){
        monDataTextView.setText(String.valueOf(monthStepInfo));
        monTextView.setText(monthFormat.format(stepObject.getTime() * 1000L));
    }

    public void setRunDataMore(RunRecord runObject, double monDataInfo){
        // The summed distance is divided by 1000 before the view holder's shared format is
        // applied; for example 12345 becomes 12.345.
        monDataTextView.setText(SportViewHolder.decimalFormat.format(monDataInfo / 1000.0));
        monTextView.setText(monthFormat.format(runObject.getTime() * 1000L));
    }

    /**
     * Produces the same output as setRunDataMore.
     */
    public void setRideDataMore(RunRecord runObject, double monDataInfo){
        monDataTextView.setText(SportViewHolder.decimalFormat.format(monDataInfo / 1000.0));
        monTextView.setText(monthFormat.format(runObject.getTime() * 1000L));
    }

    /**
     * Delivered on the main thread whenever a RecordHolder is posted. It rebuilds the active list
     * from the newest record, redraws, and then refreshes the sticky header the same way the
     * scroll listener does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecordHolder recordHolder){
        if(sportType == 0){
            stepList.clear();
            prePareData();
        }else if(sportType == 1){
            // prePareRunData does not clear infoList itself, so this clear keeps old items from
            // staying in the list.
            infoList.clear();
            prePareRunData();
        }

        adapter.notifyDataSetChanged();

        View underView;
        final SportData sportData;

        // Same top-edge probe as in the scroll listener.
        underView = dataRecylerView.getRecyclerView().findChildViewUnder(stickyHeaderView.getMeasuredWidth() / 2, 0);
        if(underView == null){
            stickyHeaderView.setVisibility(View.GONE);
            return;
        }
        sportData = (SportData)underView.getTag();

        if(underView == null || sportData == null)          return;

        stickyHeaderView.setVisibility(View.VISIBLE);
        stickyHeaderView.setTag(sportData);

        final int modeType = sportData.modeType;

        underView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (modeType == 0) {
                    StepInfo stepInfo = (StepInfo) sportData;
                    setStepDataMore(stepInfo.step, stepInfo.monthStepInfo);
                } else if (modeType == 1) {
                    RunInfo runInfo = (RunInfo) (sportData);
                    setRunDataMore(runInfo.runObject, runInfo.monDistance);
                }
            }
        }, 100);
    }

    /**
     * With no records it hides the list and shows the empty layout with a hint and button text for
     * the type. The adapter is attached only when the list has items.
     */
    private void init(){

        switch (sportType){
            case sport_step:
                if(stepList.size() == 0){
                    String strHint = getContext().getString(R.string.string_760);
                    dataRecylerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    hintTextView.setText(String.format(getContext().getString(R.string.string_260), strHint));
                    sportTextView.setText(getContext().getString(R.string.string_317));
                }else
                    dataRecylerView.setAdapter(adapter);
                break;
            case sport_run:
                if(infoList.size() == 0){
                    String strHint = getContext().getString(R.string.string_761);
                    dataRecylerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    hintTextView.setText(String.format(getContext().getString(R.string.string_260), strHint));
                    sportTextView.setText(getContext().getString(R.string.string_10000047));
                }else
                    dataRecylerView.setAdapter(adapter);
                break;
            default:
                break;
        }
    }

    /**
     * Resets the step cursor to the newest end of the database's time range and the floor to its
     * start. It then loads the first page and hands the list to the adapter.
     */
    public void prePareData() {
        stepList.clear();
        stepDBHelper = StepDatabase.getInstance(AppContext.getContext());

        maxMinTs = stepDBHelper.queryTimeRange();

        stepCurTs = maxMinTs.endTime;
        stepMinTs = maxMinTs.startTime;
        // Raises the floor to 1396281600 when the stored start is at or below it, so older months
        // are never queried.
        stepMinTs = stepMinTs <= 1396281600 ? 1396281600 : stepMinTs;

        loadStepDataPrePage();

        adapter.initStepData(stepList);
    }


    /**
     * Walks backwards one month at a time: the cursor's month start and next month start bound the
     * query, then the cursor moves to one hour before that month start, which lands in the
     * previous month. Example: a cursor in mid-March queries March, then moves just before March
     * 1, so the next pass queries February. Empty months are skipped but still move the cursor.
     */
    private void loadStepDataPrePage(){
        curStepPageLoadCnt = 0;
        while(stepCurTs >= stepMinTs && curStepPageLoadCnt < preLoadDataMinCnt){

            for(int i = 0; i < preLoadMonthCnt; i++){

                // Rechecked inside the batch so a batch stops at the floor instead of querying
                // older months.
                if(stepCurTs < stepMinTs)
                    break;
                long curTs = DateUtil.getMonthStart(stepCurTs);
                getStepMonthData(curTs, DateUtil.getNextMonthStart(stepCurTs));

                stepCurTs = curTs - 3600 * 1000;
            }
        }
    }

    private void getStepMonthData(long startTime, long endTime){

        List<GroupRunStep> groupStepRecords = stepDBHelper.queryRecords(startTime, endTime);       // ms查询记录

        // A month with no records adds nothing, not even a header.
        if(groupStepRecords.size() <= 0)
            return;

        // Reverses the query's order; the record that ends up last is the one the header's month
        // is taken from.
        Collections.reverse(groupStepRecords);

        StepInfo stepInfo = new StepInfo();
        stepInfo.type = DATA_STICKY_HEAD;

        for(int i = 0; i < groupStepRecords.size(); i++) {
            GroupRunStep stepObject = groupStepRecords.get(i);
            // The month total is the sum of every record's steps; records of 4000, 6000 and 2500
            // steps give 12500.
            stepInfo.monthStepInfo += stepObject.getStep();

            if(i == groupStepRecords.size() - 1){
                // The header gets a synthetic record holding only a time: the last record's month
                // start, converted from seconds to milliseconds and back.
                GroupRunStep stepRecord = new GroupRunStep();
                stepRecord.setTime(DateUtil.getMonthStart(stepObject.getTime() * 1000L) / 1000L);
                stepInfo.step = stepRecord;
            }
        }

        // StepInfo.equals compares only step times, so a header for a month already in the list
        // causes the whole month to be skipped. This keeps repeated loads from duplicating it.
        if(stepList.contains(stepInfo))
            return;
        stepList.add(stepInfo);

        // Each record follows its header and carries the same month total, which the sticky header
        // shows when that record is at the top.
        for(int i = 0; i < groupStepRecords.size(); i++) {
            GroupRunStep stepObject = groupStepRecords.get(i);
            StepInfo stepInfo2 = new StepInfo();
            stepInfo2.step = stepObject;
            stepInfo2.monthStepInfo = stepInfo.monthStepInfo;
            stepInfo2.type = DATA_NO_STICKY_HEAD;

            stepList.add(stepInfo2);
        }

        // Only records count toward the page minimum, not the header.
        curStepPageLoadCnt += groupStepRecords.size();
    }

    /**
     * Must be called before the fragment's view is created.
     */
    public void setType(int type){
        this.sportType = type;
    }

    /**
     * Reads the oldest and newest run records through queryEdgeRecord, reusing one RunRecord as
     * output. Their times in seconds become the millisecond floor and cursor, and then the first
     * page is loaded.
     */
    public void prePareRunData() {
        runnerDBHelperV2 = RunnerDbHelper.getInstance();

        RunRecord runObject = new RunRecord();

        runnerDBHelperV2.queryEdgeRecord(true, 2L, runObject, new long[] {1L, 0L});
        firstRecordTs = runObject.getTime() * 1000L;
        minLoadRunDataTs = firstRecordTs;

        runnerDBHelperV2.queryEdgeRecord(false, 2L, runObject, new long[] {1L, 0L});
        lastRecordTs = runObject.getTime() * 1000L;
        curLoadRunDataTs = lastRecordTs;

        // The floor is never lower than 1396281600.
        minLoadRunDataTs = minLoadRunDataTs < 1396281600 ? 1396281600 : minLoadRunDataTs;

        loadRunDataPrePage();

        adapter.initRunData(infoList);
    }

    /**
     * Uses the same backward month walk as loadStepDataPrePage, but the cursor moves to one minute
     * before the month start.
     */
    private void loadRunDataPrePage(){
        curRunPageLoadCnt = 0;
        while(curLoadRunDataTs >= minLoadRunDataTs && curRunPageLoadCnt < preLoadDataMinCnt){

            for(int i = 0; i < preLoadMonthCnt; i++){

                if(curLoadRunDataTs < minLoadRunDataTs)
                    break;
                long curTs = DateUtil.getMonthStart(curLoadRunDataTs);
                getRunMonthData(curTs, DateUtil.getNextMonthStart(curLoadRunDataTs));

                curLoadRunDataTs = curTs - 60 * 1000;
            }
        }
    }

    private void getRunMonthData(long startTime, long endTime){
        // The millisecond month bounds are converted to seconds for the query; a null or empty
        // result adds nothing.
        List<RunRecord> groupRunRecords = runnerDBHelperV2.queryRecordsBySportType(startTime / 1000L, endTime / 1000L , new long[] {0L, 1L});

        if(groupRunRecords == null || groupRunRecords.isEmpty())
            return;

        RunInfo dataInfo = new RunInfo();

        dataInfo.type = DATA_STICKY_HEAD;
        dataInfo.monDistance = 0;


        for(int i = 0; i < groupRunRecords.size(); i++) {
            RunRecord runObject = groupRunRecords.get(i);

            // Sums the distance of every record in the month into the header's total.
            dataInfo.monDistance += runObject.getDistance();
            if(i == groupRunRecords.size() - 1){
                RunRecord runRecord = new RunRecord();
                runRecord.setTime(DateUtil.getMonthStart(runObject.getTime() * 1000L) / 1000L);
                dataInfo.runObject = runRecord;
            }
        }

        // RunInfo.equals compares only record times, so a month whose header time is already
        // present is skipped entirely.
        if(infoList.contains(dataInfo))
            return;
        infoList.add(dataInfo);

        for(int i = 0; i < groupRunRecords.size(); i++) {
            RunRecord runRecord = groupRunRecords.get(i);
            RunInfo dataInfo2 = new RunInfo();

            dataInfo2.runObject = runRecord;
            dataInfo2.type = DATA_NO_STICKY_HEAD;
            // Every record carries its month's total for the sticky header.
            dataInfo2.monDistance = dataInfo.monDistance;
            infoList.add(dataInfo2);
        }

        curRunPageLoadCnt += groupRunRecords.size();
    }

    /**
     * Reads the fragment's lists through the references given by initRunData and initStepData, so
     * changes the loaders make in place show after notifyDataSetChanged. Which list is used
     * depends on sportType.
     */
    public class SportTimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public Context context;
        public List<RunInfo> runList;
        public List<StepInfo> runStepList;

        public SportTimelineAdapter(Context context) {
            this.context = context;
        }

        public void initRunData(List<RunInfo> list){
            this.runList = list;
        }

        public void initStepData(List<StepInfo> list){
            this.runStepList = list;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // One layout serves both view types; the bind methods switch its header part on or
            // off.
            View view = LayoutInflater.from(context).inflate(R.layout.item_data_sporttimeline, null);

            return new SportViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


            switch (sportType) {
                case sport_step:
                    onBindViewHolderByStep(holder, runStepList, position);
                    break;
                case sport_run:
                    onBindViewHolderByRun(holder, runList, position);
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // The list for the active type must have been set before the adapter is attached.
            if(sportType == 0)
                return runStepList.size();
            else if(sportType == 1)
                return runList.size();
            else
                return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the item's type: 0 for a month header, 1 for a record.
            if(sportType == 0)
                return runStepList.get(position).type;
            else if(sportType == 1)
                return runList.get(position).type;
            else
                return 0;
        }
    }

    /**
     * Lets the scroll listener read a row's tag without knowing its class; modeType 0 means
     * StepInfo and 1 means RunInfo.
     */
    public abstract class SportData{
        public int modeType;
    }


    public class StepInfo extends SportData{

        int monthStepInfo;
        int type;
        GroupRunStep step;

        public StepInfo(){
            modeType = 0;
        }

        /**
         * Equality looks only at the record time, so two items with the same time are equal
         * whatever their type or totals. The loaders rely on this to find a month header that was
         * already added.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            StepInfo stepInfo = (StepInfo) o;

            if (step.getTime() != stepInfo.step.getTime()) return false;

            return true;
        }
    }

    private class RunInfo extends SportData{

        RunRecord runObject;
        double monDistance;
        int type;

        public RunInfo(){
            modeType = 1;
        }

        /**
         * As in StepInfo, only the record time decides equality.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            RunInfo runInfo = (RunInfo) o;

            if (runObject.getTime() != runInfo.runObject.getTime()) return false;

            return true;
        }
    }

    private void onBindViewHolderByStep(RecyclerView.ViewHolder holder, List<StepInfo> everyMonthInfos, int position) {

        // Skips positions past the end of the list.
        if (holder == null || everyMonthInfos == null || everyMonthInfos.isEmpty() || everyMonthInfos.size() <= position) {
            return;
        }
        final StepInfo info = everyMonthInfos.get(position);
        final GroupRunStep step = info.step;
        // Also skips items without a record.
        if (step == null) {
            return;
        }

        // The month total is recomputed from the database for the record's time in milliseconds
        // and written back into the item, replacing the sum computed while loading.
        monthStepData = stepDBHelper.sumStepsOfPeriod(step.getTime() * 1000L);

        info.monthStepInfo = monthStepData;
        // This tag and the content description below are what the scroll listener reads to drive
        // the sticky header.
        holder.itemView.setTag(info);

        SportViewHolder holderA = (SportViewHolder)holder;

        if (info.type == 0) {
            holderA.headStatusDisplay(true);
            holderA.setStepDataMore(step,monthStepData);
            holderA.setStepData(step, 0);
            holderA.itemView.setContentDescription("has_view");
        } else {
            holderA.headStatusDisplay(false);
            holderA.setStepData(step, 0);
            holderA.itemView.setContentDescription("none_view");
        }

        holderA.setOnItemListener(new SportViewHolder.OnItemListenner() {
            @Override
            public void onclick() {
                // Opens the step review for the start of that record's day, passing its step
                // count.
                toActivityStepReview(getActivity(), DateUtil.getDayStart(step.getTime() * 1000L), step.getStep(), false);
            }

            @Override
            public void onClickStckyHead() {
            }
        });
    }

    private void toActivityStepReview(Context context, long dayStart, int steps, boolean reward) {
        ActivityStepRecordReviewV2.open(context, dayStart, steps, reward);
    }

    private void onBindViewHolderByRun(RecyclerView.ViewHolder holder, List<RunInfo> everyMonthInfos, int position){

        if (holder == null || everyMonthInfos == null || everyMonthInfos.isEmpty() || everyMonthInfos.size() <= position) {
            return;
        }

        final RunInfo info = everyMonthInfos.get(position);
        if(info == null){
            return;
        }
        final RunRecord runObject = info.runObject;
        // Unlike the step path, the run total comes from the value summed while loading.
        monthRunData = info.monDistance;

        holder.itemView.setTag(info);

        SportViewHolder holderA = (SportViewHolder)holder;

        if (info.type == 0) {
            holderA.headStatusDisplay(true);
            holderA.setRunDataMore(runObject, monthRunData);
            holderA.setRunData(runObject, 0.0);
            holderA.itemView.setContentDescription("has_view");
        } else {
            holderA.headStatusDisplay(false);
            holderA.setRunData(runObject, 0.0);
            holderA.itemView.setContentDescription("none_view");
        }

        holderA.setOnItemListener(new SportViewHolder.OnItemListenner() {
            @Override
            public void onclick() {
                // Opens the record's review by its local id and kind.
                toActivityRunData(getContext(), runObject.getLocalId(), runObject.getKindId(), 0,false);
            }

            @Override
            public void onClickStckyHead() {
            }
        });
    }

    /**
     * kindId 1 opens ActivityInnerRecordReview; every other kind goes through RunFinisher with the
     * jump type and a null last argument.
     */
    public void toActivityRunData(Context context, long id, int kindId, int jumpType,boolean auto){
        if (kindId == 1) {
            ActivityInnerRecordReview.open(context, id, auto);
        } else {
            RunFinisher.getInstance().openRecordReview(context, id, kindId, jumpType, auto, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
