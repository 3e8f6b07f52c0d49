package app.ui.sheet2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

/**
 * Three-argument suspend lambda that passes the float value to callback and finishes without suspending.
 */
public final class FloatForwardingLambda extends kotlin.coroutines.jvm.internal.SuspendLambda implements Function3<Object, Object, Object, Object> {
    public float value;
    public final Function1 callback;

    public FloatForwardingLambda(Function1 function, Continuation continuation) {
        super(3, continuation);
        callback = function;
    }

    @Override
    public final Object invoke(Object scope, Object value, Object completion) {
        // Each call makes a new instance holding its own value in the value field, so calls never share state.
        float floatValue = ((Number) value).floatValue();
        FloatForwardingLambda lambda = new FloatForwardingLambda(callback, (Continuation) completion);
        lambda.value = floatValue;
        return lambda.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
        // The value reaches the callback boxed as a Float.
        callback.invoke(new Float(value));
        return Unit.INSTANCE;
    }
}
