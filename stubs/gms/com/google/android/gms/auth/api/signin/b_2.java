// Stand-in for Google Sign-In's GoogleSignInResult under its obfuscated name
// (com.google.android.gms.auth.api.signin.b).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class b_2 {
    private final GoogleSignInAccount account;
    private final Status status;

    public b_2(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    /** getSignInAccount */
    public GoogleSignInAccount a() {
        return account;
    }

    /** getStatus */
    public Status b() {
        return status;
    }

    /** isSuccess */
    public boolean c() {
        return status.isSuccess();
    }
}
