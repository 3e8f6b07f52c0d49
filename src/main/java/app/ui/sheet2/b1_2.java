package app.ui.sheet2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

/**
 * Three-argument suspend lambda that passes the float value to b and finishes without suspending.
 */
public final class b1_2 extends kotlin.coroutines.jvm.internal.SuspendLambda implements Function3<Object, Object, Object, Object> {
    public float a;
    public final Function1 b;

    public b1_2(Function1 function, Continuation continuation) {
        super(3, continuation);
        b = function;
    }

    @Override
    public final Object invoke(Object scope, Object value, Object completion) {
        // Each call makes a new instance holding its own value in a, so calls never share state.
        float floatValue = ((Number) value).floatValue();
        Continuation continuation = (Continuation) completion;
        b1_2 lambda = new b1_2(b, continuation);
        lambda.a = floatValue;
        return lambda.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
        float current = a;
        Float boxed = new Float(current);
        // The value reaches the callback boxed as a Float.
        b.invoke(boxed);
        return Unit.INSTANCE;
    }
}
