// Stand-in for the Facebook SDK's AccessToken under its obfuscated name (com.facebook.a): the
// token of the logged-in user, set only by a stand-in login with a test account.
package com.facebook;

/**
 * The current token is held only in a static field and is not saved across launches.
 */
public final class a_2 {
    private static a_2 current;

    private final String token;
    private final String userId;

    public a_2(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    /** getCurrentAccessToken */
    public static a_2 a() {
        return current;
    }

    public static void setCurrentAccessToken(a_2 token) {
        current = token;
    }

    /** getToken */
    public String d() {
        return token;
    }

    /** getUserId */
    public String m() {
        return userId;
    }
}
