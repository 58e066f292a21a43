/*
 * Fetches step-sharing details for one day from the API and builds a list of share pictures for
 * display. The constructor and buildPicList both put the picture saved in preferences at the head
 * of picList. After each successful response one picture from the list is picked at random and
 * saved, so the next manager starts with it. The result and any message go to the listener set by
 * setListener, and release cancels a request that is still running.
 */
package com.talsaro.sport.health.data;

import android.text.TextUtils;

import com.talsaro.sport.common.base.ReleaseAble;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks.NetCallback;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.entity.run.share.ShareDetail;
import com.talsaro.sport.health.base.entity.run.StatusFlag;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.util.SdkLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import okhttp3.Call;

public class StepShareManager implements ReleaseAble{
    public ShareDetail shareInfo;
    public boolean success;

    Call call;

    StepInfoListener listener;

    public List<StatusFlag> picList = new ArrayList<>();

    /**
     * aLong is a time in milliseconds that sets both "ts" and the yyyyMMdd "day_id", in the
     * device's default time zone; a who_user of -1 means the signed-in user.
     */
    public void requestStepShareInfo(Long aLong, int stepNum, long who_user){
        ParamMap paramMap = new ParamMap();
        paramMap.putLong("user_id", AccountHelper.getUid());
        paramMap.putLong("ts", aLong);
        paramMap.putInt("steps", stepNum);
        if( who_user == -1)
            paramMap.putLong("who_user_id", AccountHelper.getUid());
        else
            paramMap.putLong("who_user_id", who_user);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        paramMap.put("day_id", format.format(new Date(aLong)));

        String url = AppConfig.getInstance().getApiHost() + "/sport/v2/get_step_share_info";

        // The call is kept so that release can cancel it.
        call = ApiClient.getInstance().post(url, paramMap, new NetCallback() {

            @Override
            public void onNetFinished(ApiResult result) {

                SdkLogger.logDebug("data11111 = " + result.getBody());

                if (result.isSuccess()) {
                    success = true;
                    // Only a successful response sets shareInfo and rebuilds picList; on failure
                    // the previous list stays as it was.
                    shareInfo = new ShareDetail(result.getBody());
                    buildPicList();
                    if (listener != null)
                        listener.onStepInfoLoadFinish(true, "");
                }
                else {
                    success = false;
                    if (listener != null)
                        listener.onStepInfoLoadFinish(false, result.getMessage());
                }
            }
        });

    }

    public StepShareManager(){
        // A saved picture is shown right away, before any request has finished.
        String savedPicture = loadSavedPicture();
        if(!TextUtils.isEmpty(savedPicture))
            picList.add(new StatusFlag(savedPicture, false));
    }

    private void buildPicList(){
        picList.clear();
        String savedPicture = loadSavedPicture();
        if(!TextUtils.isEmpty(savedPicture)){
            picList.add(new StatusFlag(savedPicture, false));
        }
        for(int i = 0; i < shareInfo.pics.size(); i++){
            // Skips the server's copy of the saved picture so it appears only once, at the head of
            // the list.
            if(shareInfo.pics.get(i).equals(savedPicture))
                continue;
            picList.add(new StatusFlag(shareInfo.pics.get(i), false));
        }
        saveRandomPicture();
    }

    private void saveRandomPicture(){
        if (picList == null || picList.size() == 0)
            return;
        // The remainder lies between -(size-1) and size-1, and abs turns it into a valid index;
        // for example nextInt -7 with size 3 gives -1, then index 1.
        int randomId = Math.abs(new Random().nextInt() % picList.size());
        String picUrl = picList.get(randomId).label;
        if(TextUtils.isEmpty(picUrl))
            return;
        DataSyncManager.getDefaultPrefs().edit().putString("step_share_random_pic", picUrl).apply();
    }

    private String loadSavedPicture(){
        // An empty string means no picture has been saved yet.
        String picUrl = DataSyncManager.getDefaultPrefs().getString("step_share_random_pic", "");
        return picUrl;
    }

    @Override
    public void release() {
        if (call != null){
            // Cancelling through OkHttp stops the request.
            call.cancel();
            call = null;
        }
    }

    public void setListener(StepInfoListener listener){
        this.listener = listener;
    }

    public interface StepInfoListener{
        void onStepInfoLoadFinish(boolean success, String errorMsg);
    }
}
