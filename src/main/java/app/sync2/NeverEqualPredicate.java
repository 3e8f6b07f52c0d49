/*
 * Two-argument function whose shared INSTANCE returns Boolean.FALSE for any pair, including two
 * identical arguments.
 */
package app.sync2;

import kotlin.jvm.functions.Function2;

public final class NeverEqualPredicate implements Function2 {

    public static final NeverEqualPredicate INSTANCE = new NeverEqualPredicate();

    @Override
    public final Object invoke(Object first, Object second) {
        return Boolean.FALSE;
    }
}
