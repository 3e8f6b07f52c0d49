package e0;

import kotlin.jvm.functions.Function1;

/**
 * Continuation frame that re-enters g_2.d with the saved result and label kept here.
 */
public final class c_2 extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Function1 a;
    public Object b;
    public int d;
    public final g_2 c;

    public c_2(g_2 owner, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        c = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.b = result;
        // The sign bit tells the resumed call to continue from its saved state.
        d |= 0x80000000;
        return c.d(null, 0.0F, null, this);
    }
}
