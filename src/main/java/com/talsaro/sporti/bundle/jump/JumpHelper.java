/*
 * Launches another screen from a URI string and reads back the account data it returns. jumpToPath
 * starts an activity for result with request code 1001 for path /main or 1002 for /sign.
 * handleResult, fed the same codes from onActivityResult, turns an OK result into a JumpResult.
 */
package com.talsaro.sporti.bundle.jump;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

/**
 * 跳转封装
 */

public class JumpHelper {

    public static void jumpToPath(Activity activity, String scheme) {
        if (TextUtils.isEmpty(scheme)) {
            return;
        }
        String path = extractPath(scheme);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Intent intent = new Intent();
        // The intent carries only the URI, so the system resolves the target activity from it.
        intent.setData(Uri.parse(scheme));

        // Path matching ignores case, and any other path launches nothing.
        if ("/main".equalsIgnoreCase(path)) {
            activity.startActivityForResult(intent, 1001);
        } else if ("/sign".equalsIgnoreCase(path)) {
            activity.startActivityForResult(intent, 1002);
        }
    }

    public static JumpResult handleResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK != resultCode) {
            return null;
        }
        // Both request codes read the same extras; any other code, or a result that is not OK,
        // gives null.
        if (requestCode == 1002) {
            return parseResult(data);
        } else if (requestCode == 1001) {
            return parseResult(data);
        }
        return null;
    }

    private static JumpResult parseResult(Intent data) {
        if (data == null) return null;
        JumpResult result = new JumpResult();
        // Missing long extras read as 0 and missing string extras as null.
        result.userId = data.getLongExtra("user_id", 0);
        result.deviceId = data.getStringExtra("device_id");
        result.token = data.getStringExtra("token");
        result.timestamp = data.getLongExtra("ts", 0);

        Log.e("JumpThirdApp", "handleReturnData, user_id::"
                + result.userId + ",deviceId:"
                + result.deviceId + ",ts:" + result.timestamp);
        return result;
    }

    /**
     * Returns the URI path, or "" if parsing throws. getPath can also return null, and the
     * caller's isEmpty check treats that as empty.
     */
    private static String extractPath(String scheme) {
        String path = "";
        try {
            Uri uri = Uri.parse(scheme);
            path = uri.getPath();
        } catch (Throwable ignored) {
        }
        return path;
    }

}
