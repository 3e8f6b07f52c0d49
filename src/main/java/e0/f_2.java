package e0;

/**
 * Continuation frame that re-enters the static g_2.c with its saved result and label.
 */
public final class f_2 extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object a;
    public int c;
    public final g_2 b;

    public f_2(g_2 owner, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        b = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.a = result;
        // The sign bit tells the resumed call to continue from its saved state.
        c |= 0x80000000;
        return g_2.c(b, null, 0.0F, 0.0F, null, this);
    }
}
