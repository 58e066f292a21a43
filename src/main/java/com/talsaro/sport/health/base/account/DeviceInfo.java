/*
 * Adds the device's model, unique id, SDK level, OS release and a fixed source tag to a request
 * parameter map, writing into the given map and returning it so calls can be chained.
 */
package com.talsaro.sport.health.base.account;

import android.os.Build;

import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.DeviceIdUtil;

public class DeviceInfo {

    public static ParamMap fillDeviceInfo(ParamMap paramMap) {
        // Spaces are stripped, so "AB 12" becomes "AB12".
        String phoneType = Build.MODEL.replaceAll(" ", "");
        int phoneSdk = Build.VERSION.SDK_INT;
        String phoneOs = Build.VERSION.RELEASE;

        paramMap.put("phone_type", phoneType);
        paramMap.put("device_id", DeviceIdUtil.getUniqueId(AppContext.getContext()));
        paramMap.put("sdk", Integer.toString(phoneSdk));
        paramMap.put("os", phoneOs);
        paramMap.put("source", "android_app");
        return paramMap;
    }

}
