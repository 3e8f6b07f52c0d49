package app.ui.sheet2;

import kotlin.coroutines.Continuation;

/**
 * Continuation frame that re-enters o0_2.i with its saved result and label.
 */
public final class d_2 extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object a;
    public int b;

    @Override
    public final Object invokeSuspend(Object result) {
        this.a = result;
        // The sign bit tells the resumed call to continue from its saved state.
        b |= 0x80000000;
        return o0_2.i(null, null, this);
    }

    public d_2(Continuation continuation) {
        super(continuation);
    }
}
