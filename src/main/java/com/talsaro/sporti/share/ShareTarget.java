/*
 * Base for share channels. Each subclass supplies a package, an optional explicit component and a
 * channel, and shareTo turns an options map into an ACTION_SEND text intent. The intent is created
 * once per instance, and each shareTo call adds extras to it, so extras from earlier calls remain.
 * Results reach the callback as 0 with "OK", or as -1 with a message; the -1 reports happen only
 * when a top activity exists.
 */
package com.talsaro.sporti.share;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.litesuits.common.b.c;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sporti.R;

import java.util.HashMap;

public abstract class ShareTarget {
    protected Intent sendIntent;
    public ShareTarget() {
        sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
    }

    public abstract String packageName();
    public abstract ComponentName componentName();
    public abstract ShareType channel();
    public void shareTo(HashMap<String, Object> options, ShareCallback callback) {
        try {
            // target app not installed: report which app is missing
            if (!c.a(AppContext.getContext(), packageName()) && channel() != ShareType.system) {
                String appName = null;
                switch (channel()) {
                    case whatsapp:
                        appName = "WhatsApp";
                        break;
                    case instagram:
                        appName = "Instagram";
                        break;
                    case messenger:
                        appName = "Messenger";
                        break;
                    case line:
                        appName = "Line";
                        break;
                    // system and more leave appName null; only more can reach this branch, because
                    // system is excluded above.
                    default:
                        break;
                }
                if (ActivitySportBase.getTopActivity() != null) {
                    ShareCallback shareCallback = callback;
                    ActivityBase activity = ActivitySportBase.getTopActivity();
                    int n = -1;
                    shareCallback.onResult(n, activity.getString(R.string.string_281, appName));
                }
                return;
            }
            // options must map each key used here to a String or null, and forceDialog to a
            // Boolean; a wrong type or a missing forceDialog throws, and the catch reports -1.
            String subject = (String) options.get("subject");
            if (!TextUtils.isEmpty(subject)) {
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            String title = (String) options.get("title");
            String message = (String) options.get("message");
            String url = (String) options.get("url");
            if (!TextUtils.isEmpty(message)) {
                if (!TextUtils.isEmpty(url)) {
                    // E.g. message "Done" with url "u1" sends "Done u1"; with no message, the url
                    // alone is sent.
                    message += " " + url;
                }
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            } else if (!TextUtils.isEmpty(url)) {
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
            }
            boolean forceDialog = (boolean) options.get("forceDialog");
            Intent intent;
            // A null or empty packageName, as for system, leaves the intent open to any handler.
            if (!TextUtils.isEmpty(packageName())) {
                sendIntent.setPackage(packageName());
            }
            if (componentName() != null) {
                sendIntent.setComponent(componentName());
            }
            // The chooser is used only when forceDialog is true and a title is given; otherwise
            // the intent starts directly, and a start failure reaches the catch.
            if (forceDialog && !TextUtils.isEmpty(title)) {
                intent = Intent.createChooser(sendIntent, title);
                // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.getContext().startActivity(intent);
                callback.onResult(0, "OK");
            } else {
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.getContext().startActivity(sendIntent);
                callback.onResult(0, "OK");
            }
        } catch (Throwable e) {
            ActivityBase topActivity = ActivitySportBase.getTopActivity();
            if (topActivity != null) {
                callback.onResult(-1, topActivity.getString(R.string.string_777));
            }
        }
    }
}
