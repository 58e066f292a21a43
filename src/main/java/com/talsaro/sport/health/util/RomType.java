/*
 * Enumerates ROM kinds, each with a label. current() runs detection once and caches the result.
 * Detection checks DeviceUtils first and then the manufacturer name, compared case-insensitively,
 * and returns only kEmUI, kMiUI or kUnknow; kUnknow covers every other device.
 */
package com.talsaro.sport.health.util;

import android.os.Build;

import com.talsaro.sport.health.device.DeviceUtils;

public enum  RomType{
    kMiUI("MiUI"), kEmUI("EMUI"), kFlyme("Flyme"), kColorOS("ColorOS"), kCoolUI("CoolUI"),
    kFuntouchOS("FuntouchOS"), kIuniOS("IUNIOS"), kNubiaUI("nubiaUI"),
    kSmartisanOS("SmartisanOS"), kYunOS("YunOS"), kUnknow("unKnow");

    private String label;
    RomType(String label) {
        this.label = label;
    }

    private static RomType cached;

    public static RomType current() {
        if(null == cached) {
            cached = whichRomType();
        };
        return cached;
    }

    private static RomType whichRomType() {
        if(DeviceUtils.getInstance().isHuaweiPhone()){
            return kEmUI;
        }
        if(Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")){
            return kMiUI;
        };

        return kUnknow;
    }


}
