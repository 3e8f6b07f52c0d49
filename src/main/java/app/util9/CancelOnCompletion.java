/*
 * Callback that cancels its OkHttp call each time it is invoked, returning Unit.
 */
package app.util9;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CancelOnCompletion implements Function1 {
    public final int arity;
    public final okhttp3.Call service;

    /**
     * arity is stored only to drive the switch in invoke; it is not a parameter count.
     */
    public CancelOnCompletion(okhttp3.Call service, int arity) {
        this.arity = arity;
        this.service = service;
    }

    @Override
    public Object invoke(Object cause) {
        // Both branches call service.cancel() and return Unit. cause is ignored.
        switch (arity) {
    case 0:
        service.cancel();
        return Unit.INSTANCE;
        default:
        service.cancel();
        return Unit.INSTANCE;
        }
    }
}
