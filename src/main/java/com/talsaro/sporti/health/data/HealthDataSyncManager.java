/*
 * Pulls a user's health reports from the server into the local database. startSync runs
 * requestSyncInfo on a background pool and uses the syncing flag to block overlapping runs.
 * requestSyncInfo sends the id of the newest local report. The reply says whether new data exists
 * and where to begin. downloadPage then fetches, parses and saves one page at a time and calls
 * itself with the returned id until the id stops changing. Each shown end branch clears syncing
 * and notifies the listener if one is set.
 */
package com.talsaro.sporti.health.data;

import android.os.AsyncTask;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sporti.health.model.HealthReport;
import com.talsaro.sporti.health.data2.HealthInfoParser;
import com.talsaro.sporti.health.database.HealthDatabaseManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HealthDataSyncManager {

    /**
     * Created lazily on the first getInstance call and shared from then on.
     */
    private static HealthDataSyncManager instance;
    public static final String SYNC_INFO_URL = AppConfig.apiHost + "/data_sync/get_user_sync_info";
    public static final String SYNC_DATA_URL = AppConfig.apiHost + "/data_sync/sync_user_ai_health_data";

    /**
     * Set true by startSync and set false again in each completion or error branch of the two
     * network callbacks.
     */
    public boolean syncing;

    SyncListener listener;

    public interface SyncListener{
        void onSyncComplete();

        void onSyncError();
    }

    private HealthDataSyncManager(){
        syncing = false;
    }

    public static HealthDataSyncManager getInstance(){
        if (instance == null){
            instance = new HealthDataSyncManager();
        }
        return instance;
    }


    public void startSync(){
        if (syncing){
            return;
        }
        syncing = true;
        // The work runs off the calling thread because requestSyncInfo reads the local database
        // before posting.
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... unused) {
                requestSyncInfo();
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public void requestSyncInfo(){
        ParamMap syncInfoParam = new ParamMap();
        syncInfoParam.putLong("user_id", AccountHelper.getUid());
        syncInfoParam.put("device_id", ApiClient.deviceId);
        syncInfoParam.put("business", "ai_health");

        HealthReport report = HealthDatabaseManager.getInstance(AppContext.getContext()).getLatestRecord();
        // With no local report the request sends 0 as insert_lastid; otherwise it sends the newest
        // local report's id.
        if (report == null){
            syncInfoParam.putInt("insert_lastid", 0);
        }else{
            syncInfoParam.putLong("insert_lastid" , report.getReportId());
        }

        ApiClient.getInstance().post(SYNC_INFO_URL, syncInfoParam, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult result) {
                if (result.isSuccess()){
                    JSONObject jo = result.getBody();
                    if (jo == null){
                        if (listener!=null){
                            listener.onSyncError();
                        }
                        syncing = false;
                        return;
                    }
                    JSONObject dataObject = jo.optJSONObject("data");
                    String insertId = dataObject.optString("insert_id");
                    int flag = dataObject.optInt("insert_flag");
                    // Only insert_flag 1 starts paging, using the returned insert_id. Any other
                    // value ends the sync as complete without downloading.
                    if (flag == 1){
                        downloadPage(insertId);
                    }else{
                        if (listener!=null){
                            listener.onSyncComplete();
                        }
                        syncing = false;
                    }
                }else{
                    if (listener!=null){
                        listener.onSyncError();
                    }
                    syncing = false;
                }
            }
        });
    }



    /**
     * Requests one page of reports after insertId. The callback saves it and either finishes or
     * requests the next page, so a full sync is a chain of these calls.
     */
    public void downloadPage(String insertId){
        ParamMap uploadParams = new ParamMap();
        uploadParams.putLong("user_id", AccountHelper.getUid());
        uploadParams.put("oper_type", "insert");
        uploadParams.put("insert_id", insertId);
        ApiClient.getInstance().post(SYNC_DATA_URL, uploadParams, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult result) {
                if (result.isSuccess()){
                    JSONObject jo = result.getBody();
                    if (jo == null){
                        if (listener!=null){
                            listener.onSyncError();
                        }
                        syncing = false;
                        return;
                    }
                    JSONObject dataObject = jo.optJSONObject("data");
                    String lastId = dataObject.optString("insert_lastid");
                    JSONArray infoArray = dataObject.optJSONArray("infos");
                    if (infoArray == null){

                        if (listener!=null){
                            listener.onSyncError();
                        }
                        syncing = false;
                        return;
                    }
                    List<HealthReport> infoList = new ArrayList<>();
                    for (int i = 0 ; i < infoArray.length(); i++){
                        JSONObject report = infoArray.optJSONObject(i);

                        HealthReport entity = new HealthReport();
                        HealthInfoParser.fillHealthInfo(entity, report);
                        // Each downloaded report gets its update time as its create time and a
                        // report type of 2.
                        entity.setCreateTime(entity.getUpdateTime());
                        entity.setReportType( 2);
                        infoList.add(entity);
                    }
                    // Each page is saved before the next is requested, so pages already stored
                    // stay stored if a later page fails.
                    HealthDatabaseManager.getInstance(AppContext.getContext()).saveRecords(infoList);
                    // keep paging until the server reports no newer id
                    if (lastId.equals(insertId)){
                        if (listener!=null){
                            listener.onSyncComplete();
                        }
                        syncing = false;
                    }else{
                        // The chain continues from the newest id. For example, a request with
                        // "100" that returns insert_lastid "150" fetches again with "150". A page
                        // that returns "150" for "150" ends the sync.
                        downloadPage(lastId);
                    }
                }else{
                    if (listener!=null){
                        listener.onSyncError();
                    }
                    syncing = false;
                }
            }
        });
    }

}
