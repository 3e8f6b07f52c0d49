/*
 * Pairs a suspend lambda with a text label, both fixed at construction.
 */
package app.sync;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

public final class NamedCallback {
    public final SuspendLambda callback;
    public final String label;

    public NamedCallback(Function1 callback, String label) {
        this.label = label;
        // Throws ClassCastException unless the Function1 passed is a SuspendLambda.
        this.callback = (SuspendLambda) callback;
    }
}
