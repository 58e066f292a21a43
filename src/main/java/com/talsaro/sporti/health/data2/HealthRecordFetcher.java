/*
 * Fetches a user's examination records for a date range from the server and turns them into
 * HealthReport objects. fetchRecords posts the query through ApiClient. In the response callback
 * it parses each entry of data.health_infos with HealthInfoParser.fillHealthInfo, then hands the
 * examination count and the list to the caller's HealthRecordCallback. getInstance hands out one
 * shared instance, which keeps no per-request state.
 */
package com.talsaro.sporti.health.data2;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sporti.health.model.HealthReport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthRecordFetcher {

    private static final String RECORDS_URL = AppConfig.apiHost + "/ai_health_examination/get_health_examination_records";

    private static HealthRecordFetcher instance;

    private HealthRecordFetcher() {

    }

    public static HealthRecordFetcher getInstance() {
        if (instance == null) {
            synchronized (HealthRecordFetcher.class) {
                if (instance == null) {
                    instance = new HealthRecordFetcher();
                }
            }
        }
        return instance;
    }

    /**
     * oper, type, start and end are sent as given. The pay flag is read from the account's vip
     * value at the time of the call.
     */
    public void fetchRecords(String oper, String type, String start, String end, final HealthRecordCallback callback) {
        ParamMap params = new ParamMap();
        params.putLong("user_id", AccountHelper.getUid());
        params.put("oper_type", oper);
        params.putInt("pay_flag", AccountHelper.getVip());
        params.put("date_type", type);
        params.put("date_begin", start);
        params.put("date_end", end);

        ApiClient.getInstance().post(RECORDS_URL, params, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                if (apiResult.isSuccess()) {
                    JSONObject body = apiResult.getBody();
                    // If a successful response has no body or no data object, the method returns
                    // here and the caller gets neither onSuccess nor onFailure.
                    if (body == null) {
                        return;
                    }
                    JSONObject data = body.optJSONObject("data");
                    if (data == null) {
                        return;
                    }
                    List<HealthReport> list = new ArrayList<>();
                    // If health_infos is absent or an entry is not an object, the exception is
                    // logged and the reports parsed before that point are still delivered.
                    try {
                        JSONArray array = data.getJSONArray("health_infos");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                HealthReport item = new HealthReport();
                                HealthInfoParser.fillHealthInfo(item, array.getJSONObject(i));
                                list.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // optString gives an empty string rather than null when the count is missing,
                    // so onSuccess still runs.
                    String healthResult = data.optString("health_examination_num");
                    if (healthResult != null) {
                        callback.onSuccess(healthResult, list);
                    }
                } else {
                    callback.onFailure(apiResult.getMessage());
                }
            }
        });
    }

    public interface HealthRecordCallback {

        void onSuccess(String healthResult, List<HealthReport> records);

        void onFailure(String message);
    }
}
