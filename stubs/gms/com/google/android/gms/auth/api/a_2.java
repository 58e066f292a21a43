// Stand-in for Google Sign-In's Auth entry point under its obfuscated name
// (com.google.android.gms.auth.api.a): e = GOOGLE_SIGN_IN_API, h = GoogleSignInApi.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public final class a_2 {
    public static final Api<GoogleSignInOptions> e = new Api<>("Auth.GOOGLE_SIGN_IN_API");
    public static final GoogleSignInApi h = new GoogleSignInApi();
}
