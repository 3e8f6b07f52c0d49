/*
 * Stateless predicate, shared through INSTANCE, that returns Boolean true exactly when its
 * argument is an ErrnoException; null gives false.
 */
package app.analytics;

import android.system.ErrnoException;

import kotlin.jvm.functions.Function1;

public final class ErrnoFilter implements Function1 {

    public static final ErrnoFilter INSTANCE = new ErrnoFilter();

    @Override
    public final Object invoke(Object value) {
        return value instanceof ErrnoException;
    }
}
