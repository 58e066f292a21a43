package com.talsaro.sport.health.base.net;

import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.health.base.entity.json.JsonEntity;

/*网络请求回调*/
public interface RequestCallback {

    <T extends JsonEntity> void onRequest(int code, String msg, T result, CancelAble task);
}
