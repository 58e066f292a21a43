/*
 * Exposes an account authenticator to the system through a bound service: onCreate builds one
 * AuthenticatorImpl and onBind hands out its binder. Every authenticator callback returns either
 * null or an empty Bundle. No account is created, confirmed or given a token through it, so the
 * service serves only to register an authenticator for the account type.
 */
package com.talsaro.sport.sport.run.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class AccountAuthService extends Service {
    /**
     * Created lazily and held per service instance; onCreate and onBind both go through
     * getAuthenticator so the binder is never taken from an empty field.
     */
    private AuthenticatorImpl authenticator;

    @Override
    public void onCreate() {
        authenticator = getAuthenticator();
    }

    /**
     * Creates the authenticator at most once per service instance, locking on the
     * AuthenticatorImpl class. The second null check inside the lock stops a caller that waited on
     * the lock from replacing an authenticator another caller has just built.
     */
    private AuthenticatorImpl getAuthenticator() {
        if (authenticator == null) {
            synchronized (AuthenticatorImpl.class) {
                if (authenticator == null) {
                    authenticator = new AuthenticatorImpl(this);
                }
            }
        }

        return authenticator;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // If onBind runs while the field is still empty, the authenticator is created here before
        // its binder is returned.
        return getAuthenticator().getIBinder();
    }

    public static class AuthenticatorImpl extends AbstractAccountAuthenticator {
        private final Context context;
        private AccountManager am;

        public AuthenticatorImpl(Context context) {
            super(context);
            this.context = context;
            am = AccountManager.get(this.context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            return null;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
            // The empty Bundle goes back to the caller as the result, carrying no account name and
            // no intent to launch, so no account is added.
            final Bundle bundle = new Bundle();
            return bundle;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
            // Hands back an empty result with no token in it.
            final Bundle bundle = new Bundle();
            return bundle;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
            return null;
        }
    }
}
