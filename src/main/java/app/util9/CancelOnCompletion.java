package app.util9;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CancelOnCompletion implements Function1 {
    public final int arity;
    public final dy.j_2 service;

    public CancelOnCompletion(dy.j_2 service, int arity) {
        this.arity = arity;
        this.service = service;
    }

    @Override
    public Object invoke(Object p1) {
        // Both branches call service.d() and return Unit. p1 is ignored.
        switch (arity) {
    case 0:
        service.d();
        return Unit.INSTANCE;
        default:
        service.d();
        return Unit.INSTANCE;
        }
    }
}
