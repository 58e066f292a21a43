/*
 * Share target for the line channel that also pins an explicit chat-selection activity, choosing
 * its class from the installed app's major version.
 */
package com.talsaro.sporti.share;

import android.content.ComponentName;
import android.content.pm.PackageInfo;

import com.talsaro.sport.common.uibase.AppContext;

public class LineShareTarget extends ShareTarget {

    @Override
    public ComponentName componentName() {
        // The version is checked on every call, so the choice follows the version installed at
        // share time.
        if (isLegacyLine()) {
            return new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity");
        } else {
            return new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity");
        }
    }

    @Override
    public ShareType channel() {
        return ShareType.line;
    }

    // LINE versions below 8 use a different chat selection activity
    private boolean isLegacyLine() {
        // Any failure, such as the package being absent, a null versionName or a non-numeric first
        // part, leaves this false and selects the newer activity.
        boolean legacyLine = false;
        try {
            PackageInfo info = AppContext.getContext().getPackageManager().getPackageInfo("jp.naver.line.android", 0);
            if (info != null) {
                String[] components = info.versionName.split("\\.");
                if (components.length > 0) {
                    // E.g. versionName "7.18.0" gives 7, which is below 8; "10.2.1" gives 10,
                    // which is not.
                    if (Integer.parseInt(components[0]) < 8) {
                        legacyLine = true;
                    }
                }
            }
        } catch (Throwable e) {
        }
        return legacyLine;
    }

    @Override
    public String packageName() {
        return "jp.naver.line.android";
    }
}
