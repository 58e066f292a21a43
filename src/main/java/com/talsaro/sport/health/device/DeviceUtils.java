/*
 * Detects the phone's brand and model once, when the lazily created singleton is first requested,
 * and writes both to the private device_utils preferences. The model string is normalized and
 * matched against the Model table, and the brand against Brand. isHuaweiPhone then tests the
 * matched model name against a comma-separated list fetched through NetworkHelper, and falls back
 * to the build product name.
 */
package com.talsaro.sport.health.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.report.NetworkHelper;

public class DeviceUtils {
    private static DeviceUtils instance;
    private Context context;
    private Model model;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private DeviceUtils(Context c) {
        context = c;
        prefs = context.getSharedPreferences("device_utils",
                Context.MODE_PRIVATE);
        saveDeviceInfo();
    }

    public static DeviceUtils getInstance() {
        if (instance == null) {
            instance = new DeviceUtils(AppContext.getContext());
        }
        return instance;
    }

    private void saveDeviceInfo() {
        // Spaces and hyphens are removed and the result is upper-cased, because Model.ofModel
        // matches by contains on upper-case names; "Mi Note-LTE" becomes "MINOTELTE" and maps to
        // kMiNote.
        String mod = Build.MODEL.replace(" ", "").replace("-", "")
                .toUpperCase();
        String brand = Brand.ofBrand(Build.BRAND.toUpperCase()).toString();
        model = Model.ofModel(mod);
        LogHelper.error("DeviceUtils","device model:"+mod);
        editor = prefs.edit();
        editor.putString("device_brand", brand);
        editor.putString("device_model", mod);
        editor.putString("phone_type", model.toString());
        editor.apply();
    }

    public Model getModel() {
        return model;
    }

    public boolean isHuaweiPhone(){
        String phoneType = getModel().toString();
        String huawei = NetworkHelper.getInstance().getString("huawei_phone", "huawei,kiw,h60,h30,PLK-TL01H,Che,EVATL00");
        // Entries are upper-cased and blank ones skipped, and each is searched case-sensitively
        // inside the matched Model name as stored.
        String[] arr = huawei.toUpperCase().split(",");
        boolean ret = false;
        for (String s1 : arr) {
            if (TextUtils.isEmpty(s1)) {
                continue;
            }
            if(phoneType.indexOf(s1) != -1){
                ret = true;
                break;
            }
        }
        if(!ret) {//check product
            if(Build.PRODUCT == null){
                ret = false;
            }else {
                if(Build.PRODUCT.startsWith("PLK")){
                    ret=true;
                }else {
                    ret = false;
                }
            }
        }
        return ret;
    }
}
