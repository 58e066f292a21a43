// Stand-in for the Facebook SDK's LoginManager under its obfuscated name (com.facebook.login.l).
// There is no Facebook here: a login succeeds only with the account a test hands in
// (setTestAccessToken), otherwise it is cancelled; the answer comes on the main thread.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.a_2;
import com.facebook.f;
import com.facebook.h;

import java.util.Collection;

/**
 * The activity, the permissions and the callback manager are ignored. The test token is read when
 * login is called, and with no callback registered the answer is dropped.
 */
public final class l {
    private static final l INSTANCE = new l();
    private static a_2 testAccessToken;

    private h<n> callback;

    /** For tests: the token the next login returns (null: the login is cancelled). */
    public static void setTestAccessToken(a_2 token) {
        testAccessToken = token;
    }

    /** getInstance */
    public static l d() {
        return INSTANCE;
    }

    /** registerCallback */
    public void a(f callbackManager, h<n> callback) {
        this.callback = callback;
    }

    /** logInWithReadPermissions */
    public void a(Activity activity, Collection<String> permissions) {
        final a_2 token = testAccessToken;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) {
                return;
            }
            if (token != null) {
                a_2.setCurrentAccessToken(token);
                callback.a(new n(token));
            } else {
                callback.a();
            }
        });
    }

    /** logOut */
    public void e() {
        a_2.setCurrentAccessToken(null);
    }
}
