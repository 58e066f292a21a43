/*
 * Runs a sign-in flow through one lazily created instance and reports the outcome to an AdEvents
 * listener. login builds the sign-in options with the server client id from resources and creates
 * a new client on the application context. It then stores the listener and starts the sign-in
 * activity with request code 1. The hosting activity passes its results to onActivityResult, which
 * handles only that code and hands a result with a non-null b() to handleSignInResult. On success
 * the id token and email are kept for getIdToken and getEmail, and logout acts on the last client
 * built by login.
 */
package com.talsaro.sport.health.base.account;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.f;
import com.google.android.gms.common.api.l;
import com.talsaro.ad.base.AdBase;
import com.talsaro.ad.base.AdEvents;
import com.talsaro.sport.R;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.log.DebugLog;

public class GoogleLogin extends AdBase implements f.c {

    private static GoogleLogin instance;

    private f client;
    private AdEvents callback;

    public static GoogleLogin getInstance() {
        if( instance == null ){
            instance = new GoogleLogin();
        }
        return instance;
    }

    private GoogleLogin(){
    }

    private void startSignIn(Activity activity){
        Intent signInIntent = com.google.android.gms.auth.api.a_2.h.a(client);
        // Request code 1 must match the check in onActivityResult; changing one without the other
        // drops every result.
        activity.startActivityForResult(signInIntent, 1);
    }

    public void login(Activity activity, AdEvents events) {
        GoogleSignInOptions options = new GoogleSignInOptions.a_2(GoogleSignInOptions.f)
                .b()
                .a(activity.getString(R.string.server_client_id))
                .d();
        // A new client is built on each login, replacing the one logout uses.
        client = new f.a_2(AppContext.getApplication())
                .a(com.google.android.gms.auth.api.a_2.e, options)
                .b();
        this.callback = events;

        startSignIn(activity);
    }


    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result returned from launching the sign-in Intent

        if (requestCode == 1) {
            com.google.android.gms.auth.api.signin.b_2 result = com.google.android.gms.auth.api.a_2.h.a(data);
            if( result != null && result.b() != null){
                handleSignInResult(result);
            }
        }
        // Always returns false, even when the result was handled.
        return false;
    }

    private void handleSignInResult(com.google.android.gms.auth.api.signin.b_2 result) {
        if (result.c()) {
            GoogleSignInAccount acct = result.a();

            // Token and email are stored before onLoginSuccess so the callback can read them through the
            // getters.
            idToken = acct.a();
            email = acct.b();

            callback.onLoginSuccess();
        } else {
            // The error text is result.b().toString(), which onActivityResult has already checked
            // is non-null.
            callback.onLoginError(result.b().toString());
        }
    }

    private String idToken;

    public String getIdToken() {
        return idToken;
    }

    private String email;

    public String getEmail() {
        return email;
    }

    // 连接失败
    @Override
    public void a(com.google.android.gms.common.b_2 connectionResult) {
        DebugLog.error("auth","onConnectionFailed -> " + connectionResult.e());
    }

    public void logout() {

        DebugLog.error("auth","google logout  isConnected ? " );
        // Does nothing if login was never called; a token and email from an earlier sign-in stay
        // set either way.
        if (client != null) {
            try {
                com.google.android.gms.auth.api.a_2.h.b(client).a(new l<Status>() {
                    @Override
                    public void a(Status status) {

                        Log.d("auth", "google log out status : " + status.toString());
                    }
                });
                Log.d("auth","google log out revokeAccess ");
                com.google.android.gms.auth.api.a_2.h.c(client);
            } catch (Exception e) {
                DebugLog.error("auth","google auth log out --> " +e.getMessage());
            }
        }
    }
}
