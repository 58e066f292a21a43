/*
 * Reports an API call's outcome: an ApiResult, or a failure message.
 */
package com.talsaro.sport.health.util;

import com.talsaro.sport.common.net.ApiResult;

public interface ResultCallback{
    void onSuccess(ApiResult result);
    void onFailure(String e);
}
