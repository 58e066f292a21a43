// Stand-in for the Facebook SDK's LoginResult under its obfuscated name (com.facebook.login.n).
package com.facebook.login;

import com.facebook.a_2;

/**
 * Holds only the access token.
 */
public final class n {
    private final a_2 accessToken;

    public n(a_2 accessToken) {
        this.accessToken = accessToken;
    }

    public a_2 getAccessToken() {
        return accessToken;
    }
}
