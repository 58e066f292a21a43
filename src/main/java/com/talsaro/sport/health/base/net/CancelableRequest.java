/*
 * Wraps one ApiClient request so it can be cancelled. request starts the call and keeps it. The
 * completion callback clears it, fills the optional entity from the body on success, and passes
 * the code, message and entity on. cancel stops a call that is still in flight.
 */
package com.talsaro.sport.health.base.net;

import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.health.base.entity.json.JsonEntity;

import okhttp3.Call;

public class CancelableRequest implements CancelAble {
    Call call;


    public CancelAble request(String url, ParamMap params, final RequestCallback callback, final JsonEntity entity) {
        this.call = ApiClient.getInstance().request(url, params, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult ret) {
                // Cleared first, so a cancel after the request has finished does nothing.
                call = null;
                if (callback != null) {

                    // On failure, or with no callback, the entity is left unparsed.
                    if(ret.isSuccess() && entity != null)
                        entity.parseJson(ret.getBody());

                    callback.onRequest(ret.getCode(), ret.getMessage(), entity, CancelableRequest.this);
                }
            }
        });

        return this;
    }


    @Override
    public void cancel() {
        if (call != null)  {
            call.cancel();
            this.call = null;
        }
    }
}
