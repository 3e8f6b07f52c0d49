/*
 * Holds a shared client-settings key; the static block builds profile and email scopes without
 * keeping references to them.
 */
package app.signin;

import com.google.android.gms.common.api.Scope;

import identity.ApiClientKey;

public abstract class Scopes {
    public static final ApiClientKey CLIENT_SETTINGS = new ApiClientKey(4);

    static {
        new Scope(1, "profile");
        new Scope(1, "email");
    }
}
