/*
 * Base type for a named authentication scheme that checks its name at construction; toString
 * yields the subclass's getAuthScheme.
 */
package http.auth;

import fs.a_2;

public abstract class AuthScheme {


    public final String authScheme;


    public AuthScheme(String authScheme) {
        this.authScheme = authScheme;
        // A scheme name failing the tokenPattern check throws a_2, naming the bad value.
        if (!HeaderTokens.tokenPattern.e(authScheme)) {
            throw new a_2("Invalid authScheme value: it should be token, but instead it is ".concat(authScheme));
        }
    }

    public abstract String getAuthScheme();

    @Override
    public final String toString() {
        return getAuthScheme();
    }
}
