/*
 * Account-manager authenticator that refuses every external request. Each bundle-returning
 * operation except hasFeatures answers with the shared error bundle; hasFeatures reports false and
 * the token label is null.
 */
package app.sso;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;

public final class SsoAccountAuthenticator extends AbstractAccountAuthenticator {
    // SSO accounts are managed by the app itself, so every external request is refused.
    public static Bundle errorBundle() {
        Bundle bundle = new Bundle();
        // The keys match AccountManager's error code and message keys, and 6 is its
        // unsupported-operation code. Callers therefore get a failed result rather than an intent
        // or a token.
        bundle.putInt("errorCode", 6);
        bundle.putString("errorMessage", "SSO 账号只能由应用内部维护");
        return bundle;
    }

    @Override
    public final Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        return errorBundle();
    }

    @Override
    public final Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return errorBundle();
    }

    @Override
    public final Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return errorBundle();
    }

    @Override
    public final Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return errorBundle();
    }

    @Override
    public final String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public final Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle bundle = new Bundle();
        // "booleanResult" is AccountManager's boolean result key; false means no requested feature
        // is present, whatever was asked.
        bundle.putBoolean("booleanResult", false);
        return bundle;
    }

    @Override
    public final Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return errorBundle();
    }

    /**
     * Keeps no state of its own; the context goes only to the base class.
     */
    public SsoAccountAuthenticator(Context context) {
        super(context);
    }
}
