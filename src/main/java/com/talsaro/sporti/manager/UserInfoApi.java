/*
 * Posts profile changes for the signed-in user, namely name, birthday, gender, country and invite
 * code. Each goes to its own endpoint under AppConfig.apiHost, with user_id taken from
 * AccountHelper.
 */
package com.talsaro.sporti.manager;

import android.text.TextUtils;

import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;

import java.util.Date;

public class UserInfoApi {

    public static final String UPDATE_USER_INFO_URL = AppConfig.apiHost + "/sport/v2/update_user_info";

    private static final String SET_COUNTRY_URL = AppConfig.apiHost + "/sport/v2/set_country";

    private static final String UPLOAD_INVITE_CODE_URL = AppConfig.apiHost + "/sport/v2/upload_invite_code";

    /**
     * Only fields that carry a value are sent. Empty names are left out, a bd of 0 omits the
     * birthday, and a negative gender omits sex. For example, updateUserInfo(n, "", 0, -1, cb)
     * with a non-empty n sends only user_id and first_name.
     */
    public static void updateUserInfo(String name, String surname, long bd, int gender, NetCallbacks.NetCallback callback) {
        ParamMap p = new ParamMap();
        p.putLong("user_id", AccountHelper.getUid());
        if (!TextUtils.isEmpty(surname))
            p.put("family_name", surname);
        if (!TextUtils.isEmpty(name)) {
            p.put("first_name", name);
        }
        if (bd != 0) {
            // bd is read as milliseconds since the epoch. Passing null as the second argument
            // leaves the text format to DateUtil.
            p.put("birthday", DateUtil.formatDate(new Date(bd) , null));
        }

        if (gender >= 0) {
            p.putInt("sex", gender);
        }

        ApiClient.getInstance().post(UPDATE_USER_INFO_URL, p, callback);
    }

    /**
     * 设置国家
     */
    public static void setCountry(String code, NetCallbacks.NetCallback callback) {
        ParamMap p = new ParamMap();
        p.putLong("user_id", AccountHelper.getUid());
        // code is sent unchecked, even when it is null or empty.
        p.put("country", code);
        ApiClient.getInstance().post(SET_COUNTRY_URL, p, callback);
    }

    public static void uploadInviteCode(String code, NetCallbacks.NetCallback callback) {
        ParamMap p = new ParamMap();
        p.putLong("user_id", AccountHelper.getUid());
        p.put("code", code);

        ApiClient.getInstance().post(UPLOAD_INVITE_CODE_URL, p, callback);
    }
}
