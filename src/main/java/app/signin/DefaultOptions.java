/*
 * Singleton AuthOptions with no settings of its own. Any two DefaultOptions get the same equals
 * result from the same fixed checks, and hashCode hashes a constant array of false flags and
 * nulls.
 */
package app.signin;

import java.util.Arrays;

import gmsapi.AuthOptions;
import gmsinternal.ColorFilterWrapper;

public final class DefaultOptions implements AuthOptions {
    public static final DefaultOptions INSTANCE = new DefaultOptions();

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DefaultOptions)) {
            return false;
        }
        return ColorFilterWrapper.equal(null, null) && ColorFilterWrapper.equal(null, null) && ColorFilterWrapper.equal(null, null) && ColorFilterWrapper.equal(null, null) && ColorFilterWrapper.equal(null, null);
    }

    @Override
    public final int hashCode() {
        // The array never changes, so every instance returns the same hash.
        return Arrays.hashCode(new Object[]{Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null});
    }
}
