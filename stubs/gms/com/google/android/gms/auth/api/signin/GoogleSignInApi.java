// Stand-in for Google Sign-In's GoogleSignInApi (com.google.android.gms.auth.api.signin), reached
// as Auth.GoogleSignInApi: the sign-in intent, its result (the account a test handed in, else
// cancelled), sign-out and revoke.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.f;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final int SIGN_IN_CANCELLED = 12501;

    /** getSignInIntent */
    public Intent a(f client) {
        return new Intent(ACTION_SIGN_IN).setPackage(client.getContext().getPackageName());
    }

    /** getSignInResultFromIntent */
    public b_2 a(Intent data) {
        // data is never read, unlike the real call, which takes the account from the returned
        // intent.
        GoogleSignInAccount account = GoogleSignInAccount.getTestAccount();
        if (account != null) {
            return new b_2(account, new Status(Status.SUCCESS, "signed in"));
        }
        return new b_2(null, new Status(SIGN_IN_CANCELLED, "sign in cancelled"));
    }

    /** signOut */
    public PendingResult<Status> b(f client) {
        // Always succeeds and clears nothing; the test account stays set.
        return new PendingResult<>(new Status(Status.SUCCESS, "signed out"));
    }

    /** revokeAccess */
    public PendingResult<Status> c(f client) {
        return new PendingResult<>(new Status(Status.SUCCESS, "access revoked"));
    }
}
