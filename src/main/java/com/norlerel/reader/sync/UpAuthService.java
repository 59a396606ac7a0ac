/*
 * Gives the system an account authenticator: onBind hands out the binder of an inner
 * AbstractAccountAuthenticator whose methods do no real account work. addAccount answers with an
 * empty Bundle and confirmCredentials with null. The remaining operations throw
 * UnsupportedOperationException.
 */
package com.norlerel.reader.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class UpAuthService extends Service {
    private AccountAuthenticator authenticator;

    public void onCreate() {
        authenticator = new AccountAuthenticator(this);
    }

    /**
     * Creates the authenticator on demand if onBind runs while the field is still null; otherwise
     * it returns the instance made in onCreate.
     */
    private AccountAuthenticator getAuthenticator(){
        if(authenticator == null)
            authenticator = new AccountAuthenticator(this);
        return authenticator;
    }

    public IBinder onBind(Intent intent) {
        return getAuthenticator().getIBinder();
    }

    class AccountAuthenticator extends AbstractAccountAuthenticator {
        public AccountAuthenticator(Context c) {
            super(c);
        }

        public final Bundle addAccount(AccountAuthenticatorResponse response,
                                       String accountType, String authTokenType, String[] requiredFeatures, Bundle bundle) {
            // The empty Bundle holds no account name and no intent, so no account data or screen
            // is returned to the caller.
            return new Bundle();
        }

        public final Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                               Bundle bundle) {
            return null;
        }

        public final Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            // This method and every one below it fail at once with UnsupportedOperationException.
            throw new UnsupportedOperationException();
        }

        public final Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                                         String authTokenType, Bundle bundle){
            throw new UnsupportedOperationException();
        }

        public final String getAuthTokenLabel(String authTokenType){
            throw new UnsupportedOperationException();
        }

        public final Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features){
            throw new UnsupportedOperationException();
        }

        public final Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                              String authTokenType, Bundle bundle){
            throw new UnsupportedOperationException();
        }
    }
}
