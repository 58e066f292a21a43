// Stand-in for Google Sign-In's GoogleSignInAccount (com.google.android.gms.auth.api.signin): the
// signed-in account. There is no Google account here: sign-in succeeds only with an account a
// test hands in (setTestAccount), otherwise it ends cancelled.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private static GoogleSignInAccount testAccount;

    private final String idToken;
    private final String email;

    public GoogleSignInAccount(String idToken, String email) {
        this.idToken = idToken;
        this.email = email;
    }

    /** For tests: the account the next sign-in returns (null: sign-in is cancelled). */
    public static void setTestAccount(GoogleSignInAccount account) {
        testAccount = account;
    }

    static GoogleSignInAccount getTestAccount() {
        return testAccount;
    }

    /** getIdToken */
    public String a() {
        return idToken;
    }

    /** getEmail */
    public String b() {
        return email;
    }
}
